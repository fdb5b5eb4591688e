/*
 * Holds the go, throw, nudge and stop control buttons and turns taps into BLE command packets for
 * the targeted device, picking the command from whichever control screen is active. Once the
 * fragment's view is attached, onActivityCreated wires the click listeners, applies sizes and
 * padding through the host activity's globals, and then asks the globals to refresh the container
 * UI. Each handler switches on mGlobals.ON_FRAGMENT_FLAG and calls sendNewBLEPacket; stop also
 * resets the speed control screen's values before it sends.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

public class ButtonsFragment extends Fragment {

    private ButtonsFragmentInterface interfaceImplementor;
    private MainActivity mainActivity;
    private boolean METHOD_TRACE_DEBUGGING = false;

    //IDs for objects to be instantiated
    private final String BTN_GO 	= "goButton";
    private final String BTN_THROW 	= "throwButton";
    private final String BTN_NUDGE 	= "nudgeButton";
    private final String BTN_STOP	= "stopButton";

    /**
     * These arrays are kept in the same button order; controlBtnsStrIDs holds view ID names,
     * resolved into IDs at run time through getResId.
     */
    private final String[] controlBtnsStrIDs 	    = {BTN_GO, BTN_THROW, BTN_NUDGE, BTN_STOP};
    private final int[] controlBtnsIDs              = {R.id.goButton, R.id.throwButton, R.id.nudgeButton, R.id.stopButton};
    private final int[] controlBtnsLabelStrIDs  = {R.id.goButtonLabel, R.id.throwButtonLabel, R.id.nudgeButtonLabel, R.id.stopButtonLabel,};

    //CONSTRUCTOR
    public ButtonsFragment(){
        //empty constructor
    }//close constructor

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        this.mainActivity = (MainActivity) context;
        if(METHOD_TRACE_DEBUGGING){mainActivity.DEBUG.log("Method Started");}
    }//close onAttach

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(METHOD_TRACE_DEBUGGING){mainActivity.DEBUG.log("Method Started");}
        return inflater.inflate(R.layout.fragment_buttons, container, false);
    }//close onCreateView

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(METHOD_TRACE_DEBUGGING){mainActivity.DEBUG.log("Method Started");}
        // Runs here rather than in onCreateView because the buttons are looked up through the
        // activity's findViewById, which only finds them once this fragment's view is attached.
        setupUIElements();
        //update UI based on container states
        mainActivity.mGlobals.updateContainersUI();
    }//close onActivityCreated

    //SETTER METHODS
    private void setupUIElements(){
        if(METHOD_TRACE_DEBUGGING){mainActivity.DEBUG.log("Method Started");}

        //create onClickListeners
        for(final String btnStr : controlBtnsStrIDs) {
            // Each listener captures its own btnStr, so a single switch inside the listener can
            // route all four buttons.
            mainActivity.findViewById(mainActivity.mGlobals.getResId(btnStr, R.id.class)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Switching on these fields works because they are final fields set from
                    // string literals, which makes them constant expressions usable as case
                    // labels.
                    switch (btnStr)
                    {
                        case BTN_GO:
                            goButton();
                            break;

                        case BTN_THROW:
                            throwButton();
                            break;

                        case BTN_NUDGE:
                            nudgeButton();
                            break;

                        case BTN_STOP:
                            stopButton();
                            break;
                    }
                }
            });
        }//close create onClickListeners

        //UI element cosmetic configs
        for(int m = 0; m < controlBtnsStrIDs.length; m++) {
            // Resolves each button ID by name again and applies size setting 1 to all four
            // buttons.
            mainActivity.mGlobals.setButtonSize( mainActivity.mGlobals.getResId(controlBtnsStrIDs[m], R.id.class),  1);
        }
        for(int n = 0; n < controlBtnsLabelStrIDs.length; n++) {
            mainActivity.mGlobals.setTextSize( controlBtnsLabelStrIDs[n],  R.dimen.text_size_s);
        }
        for(int btnID : controlBtnsIDs ) {
            mainActivity.findViewById(btnID).setPadding( mainActivity.mGlobals.PADDING_LARGE_BTN_ICON, mainActivity.mGlobals.PADDING_LARGE_BTN_ICON,
                    mainActivity.mGlobals.PADDING_LARGE_BTN_ICON, mainActivity.mGlobals.PADDING_LARGE_BTN_ICON);
        }

    }//close setupUIElements()

    //BUTTON HANDLING METHODS
    public void goButton()
    {

        // Go sends a different command per screen: XBEE_SPACKET_COMMAND for speed control,
        // XBEE_PPACKET_COMMAND for positional control and XBEE_AUTOMATIC_FLURRY_MODE_COMMAND for
        // automatic. On any other screen, such as TTT, it sends nothing.
        switch ( mainActivity.mGlobals.ON_FRAGMENT_FLAG)
        {
            case Constants.SPEED_CONTROL_FRAGMENT_FLAG: //DIFFERENTIAL STEERING
                MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_SPACKET_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, false, true);
                break;
            case Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG: //SINGLE JOYSTICK MODE
                MainActivity.instance.mGlobals.sendNewBLEPacket( Constants.XBEE_PPACKET_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, false, true);
                break;
            case Constants.AUTOMATIC_FRAGMENT_FLAG: //FOURBAR
                MainActivity.instance.mGlobals.sendNewBLEPacket( Constants.XBEE_AUTOMATIC_FLURRY_MODE_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, false, true);
                break;
            default: break;
        }
    }

    //BUTTON HANDLING METHODS
    private void throwButton()
    {

        // Throw sends the same fire command on the speed and positional control screens; on all
        // other screens it sends nothing.
        switch ( mainActivity.mGlobals.ON_FRAGMENT_FLAG)
        {
            case Constants.SPEED_CONTROL_FRAGMENT_FLAG: //DIFFERENTIAL STEERING
                MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_FIRE_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
                break;
            case Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG: //SINGLE JOYSTICK MODE
                MainActivity.instance.mGlobals.sendNewBLEPacket( Constants.XBEE_FIRE_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
                break;
            default: break;
        }
    }

    //BUTTON HANDLING METHODS
    private void nudgeButton()
    {

        // Every case sends the same nudge command, so the switch only limits which of the four
        // screens may send it.
        switch ( mainActivity.mGlobals.ON_FRAGMENT_FLAG)
        {
            case Constants.SPEED_CONTROL_FRAGMENT_FLAG: //DIFFERENTIAL STEERING
                MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_NUDGE_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
                break;
            case Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG: //SINGLE JOYSTICK MODE
                MainActivity.instance.mGlobals.sendNewBLEPacket( Constants.XBEE_NUDGE_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
                break;
            case Constants.AUTOMATIC_FRAGMENT_FLAG: //FOURBAR
                MainActivity.instance.mGlobals.sendNewBLEPacket( Constants.XBEE_NUDGE_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
                break;
            case Constants.TTT_FRAGMENT_FLAG: //2BAR COMPLEX
                MainActivity.instance.mGlobals.sendNewBLEPacket( Constants.XBEE_NUDGE_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
                break;
            default: break;
        }
    }

    private void stopButton()
    {

        switch ( mainActivity.mGlobals.ON_FRAGMENT_FLAG)
        {
            // On the speed control screen only, the text fields are set to "0" and every stored
            // speed value and slider is set to 128 before stopping.
            case Constants.SPEED_CONTROL_FRAGMENT_FLAG: //DIFFERENTIAL STEERING
                for(EditText editText: mainActivity.FRAGMENT_SPEED_CONTROL.mEditTexts.values())
                    editText.setText("0");
                for(int key :mainActivity.FRAGMENT_SPEED_CONTROL.mSpeedValues.keySet()) {
                    mainActivity.FRAGMENT_SPEED_CONTROL.mSpeedValues.put(key, 128); //reset speeds
                }for(SeekBar seekBar: mainActivity.FRAGMENT_SPEED_CONTROL.mSliders.values())
                seekBar.setProgress(128);
                break;

            default: break;
        }

        // Sent after the switch, so stop goes out on every screen, including those with no reset
        // case.
        MainActivity.instance.mGlobals.sendNewBLEPacket( Constants.XBEE_STOP_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true); // stop packet, sent in every mode

    }

    /**
     * Callback contract that passes a tag and a raw packet out of this fragment.
     */
    public interface ButtonsFragmentInterface {
        public void fromButtonsFragment(String tag, byte[] packet);
    }//close interface
}//close class
