/*
 * Drives three motor sliders (rotate, roll and tilt) and the speed text box paired with each.
 * After inflation, onActivityCreated finds the views, puts them in maps keyed by name, sizes them
 * and then attaches the listeners. Dragging a slider writes a signed speed into its box and stores
 * the raw progress per motor ID in mSpeedValues; releasing it calls the go button. Typing a number
 * and pressing Go moves the slider to match. A progress of 128 is the stop point, and the code
 * assumes this midpoint throughout.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeedControlFragment extends Fragment
{
    private MainActivity mainActivity;
    private SpeedControlFragmentInterface interfaceImplementor;
    private boolean METHOD_TRACE_DEBUGGING = false;
    /**
     * Slider keys are the names in seekBarIdentifiers. Each edit-text key is the slider key plus
     * "Speed", and updateSliderSpeed depends on that naming.
     */
    public HashMap<String, SeekBar> mSliders = new HashMap<>();
    private ArrayList<String> seekBarIdentifiers = new ArrayList<>();
    public HashMap<String, EditText> mEditTexts = new HashMap<>();
    private ArrayList<String> editTextIdentifiers = new ArrayList<>();
    /**
     * Holds raw slider progress rather than RPM, keyed by motor ID constant, where 128 means
     * stopped.
     */
    public HashMap<Integer, Integer> mSpeedValues = new HashMap<>();

    /**
     * These are scratch fields that each update overwrites; no value carries meaning between
     * calls.
     */
    int speedRPM = 0;
    int newRPM = 0;
    int sliderSpeed = 0;

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // The host activity must be a MainActivity, or this cast throws a ClassCastException.
        mainActivity = (MainActivity) activity;
        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_speed_control, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");

        // setupUIElements must fill the maps before setupButtonListeners walks them. Lookups
        // through the activity work here because the fragment's view is in the window by this
        // callback.
        setupUIElements();
        mainActivity.mGlobals.updateContainersUI();
        setupButtonListeners();
    }

    private void setupUIElements()
    {
        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");

        // Each get(n) reads back the name just added only because the lists start empty. This
        // keeps the list order and the map keys matched.
        seekBarIdentifiers.add("rotateSlider");
        mSliders.put(seekBarIdentifiers.get(0), (SeekBar) mainActivity.findViewById(R.id.rotateSlider));
        seekBarIdentifiers.add("rollSlider");
        mSliders.put(seekBarIdentifiers.get(1), (SeekBar) mainActivity.findViewById(R.id.rollSlider));
        seekBarIdentifiers.add("tiltSlider");
        mSliders.put(seekBarIdentifiers.get(2), (SeekBar) mainActivity.findViewById(R.id.tiltSlider));

        editTextIdentifiers.add("rotateSliderSpeed");
        mEditTexts.put(editTextIdentifiers.get(0), (EditText) mainActivity.findViewById(R.id.rotateSliderSpeed));
        editTextIdentifiers.add("rollSliderSpeed");
        mEditTexts.put(editTextIdentifiers.get(1), (EditText) mainActivity.findViewById(R.id.rollSliderSpeed));
        editTextIdentifiers.add("tiltSliderSpeed");
        mEditTexts.put(editTextIdentifiers.get(2), (EditText) mainActivity.findViewById(R.id.tiltSliderSpeed));

        // All three motors start at the stop value. Only this map is set; the sliders' own
        // progress is not changed here.
        mSpeedValues.put(Constants.MOTOR_ID_ROTATE, 128);
        mSpeedValues.put(Constants.MOTOR_ID_ROLL, 128);
        mSpeedValues.put(Constants.MOTOR_ID_TILT, 128);

        setupSizing();
    }

    private void setupSizing()
    {
        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");

        mainActivity.mGlobals.setTextSize(R.id.rotateSliderTitle, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(R.id.rollSliderTitle, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(R.id.tiltSliderTitle, R.dimen.text_size_m);

        // The speed boxes take their own edit-text dimension through setEditTextSize. The titles
        // and increment labels are sized by view ID.
        for(String editTxtIdentifier : editTextIdentifiers)
        {
            mainActivity.mGlobals.setEditTextSize(mEditTexts.get(editTxtIdentifier), R.dimen.text_size_edit_text);
        }

        mainActivity.mGlobals.setTextSize(R.id.rotateSliderIncrements, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(R.id.rollSliderIncrements, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(R.id.tiltSliderIncrements, R.dimen.text_size_m);
    }

    private void setupButtonListeners()
    {
        if(METHOD_TRACE_DEBUGGING)
            mainActivity.DEBUG.log("Method Started");


        // Each anonymous listener captures its loop's identifier, so every slider reports under
        // its own key.
        for(String seekBarIdentifier : seekBarIdentifiers)
        {
            mSliders.get(seekBarIdentifier).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The command goes out once, when the finger lifts, rather than on every
                    // progress step.
                    mainActivity.FRAGMENT_BUTTONS.goButton();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is ignored, so a call to setProgress in code also lands here and
                    // rewrites the box and mSpeedValues.
                    updateSliderSpeed(seekBarIdentifier, progress);
                }
            });
        }

        for(String editTxtIdentifier : editTextIdentifiers)
        {
            mEditTexts.get(editTxtIdentifier).setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;
                    // Only the Go action is consumed. Returning false for any other action leaves
                    // it to the default editor handling.
                    if(actionId== EditorInfo.IME_ACTION_GO)
                    {
                        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEditTexts.get(editTxtIdentifier).getWindowToken(), 0); // Close the keyboard

                        updateSliderPosition(editTxtIdentifier, v.getText().toString());

                        handled = true;
                    }

                    return handled;
                }
            });
        }
    }

    /**
     * The RPM is the distance from 128, rescaled by mGlobals.map onto a range of 24. For example,
     * progress 200 gives a distance of 72, passed with ranges 0..128 and 0..24; progress 128 gives
     * exactly 0.
     */
    private void updateSliderSpeed(String motor, int speed)
    {
        if(speed == 128)
            speedRPM = 0;
        else
        if(speed < 128)
        {
            speedRPM = 128 - speed;
            speedRPM = mainActivity.mGlobals.map(speedRPM,0,-128, 0,-24);
        }
        else
        {
            speedRPM = speed - 128;
            speedRPM = mainActivity.mGlobals.map(speedRPM,0,128, 0,24);
        }

        // The minus sign comes from the raw progress being below 128, not from the sign of
        // speedRPM.
        if(speed < 128)
            mEditTexts.get(motor + "Speed").setText("-" + Integer.toString(speedRPM));
        else
            mEditTexts.get(motor + "Speed").setText(Integer.toString(speedRPM));

        // Record motor speeds.
        switch(motor)
        {
            case "rotateSlider":
                mSpeedValues.put(Constants.MOTOR_ID_ROTATE, speed); break;
            case "rollSlider":
                mSpeedValues.put(Constants.MOTOR_ID_ROLL, speed); break;
            case "tiltSlider":
                mSpeedValues.put(Constants.MOTOR_ID_TILT, speed); break;
        }

    }

    /**
     * motor is an edit-text key, and substrPos is the length of its slider key.
     * "rotateSliderSpeed" cut to 12 characters gives "rotateSlider", and the roll and tilt keys
     * cut to 10 give "rollSlider" and "tiltSlider".
     */
    private void updateSliderPosition(String motor, String speed)
    {
        int maxVal = 0;
        int substrPos = 0;

        switch(motor)
        {
            case "rotateSliderSpeed":
                maxVal = 24;
                substrPos = 12;
                break;
            case "rollSliderSpeed":
            case "tiltSliderSpeed":
                maxVal = 24;
                substrPos = 10;
            break;
        }

        // Empty or non-numeric text changes nothing and the box shows the slider's speed again.
        // Values are then clamped to 0..maxVal, so "-5" becomes 0 and "30" becomes 24.
        try
        {
            newRPM = Integer.parseInt(speed);
        }
        catch(NumberFormatException e)
        {
            // The current slider progress is sent back through updateSliderSpeed, which rewrites
            // the box with the speed the slider already shows.
            updateSliderSpeed(motor.substring(0,substrPos), mSliders.get(motor.substring(0,substrPos)).getProgress());
            mainActivity.mGlobals.clearFocus();
            return;
        }

        if(newRPM > maxVal)
            newRPM = maxVal;
        else
        if(newRPM < 0)
            newRPM = 0;

        // The clamped RPM is scaled from 0..maxVal onto the forward half of the slider, 128 (stopped)
        // to 255, and rounded.
        sliderSpeed = (int)Math.round(mainActivity.mGlobals.map_double(newRPM, 0,maxVal,128,255));
        // setProgress fires onProgressChanged, which rewrites the box from the rounded progress
        // and records the new progress in mSpeedValues.
        mSliders.get(motor.substring(0,substrPos)).setProgress(sliderSpeed);
        // This runs after setProgress so the box ends up showing the clamped number that was
        // typed, not the value read back from the slider.
        mEditTexts.get(motor).setText(Integer.toString(newRPM));

        mainActivity.mGlobals.clearFocus();
    }

    /**
     * Callback shape for passing a function-type string and a raw byte payload.
     */
    public interface SpeedControlFragmentInterface
    {
        void fromSpeedControlFragment(String functionType, byte[] dataArray);
    }
}
