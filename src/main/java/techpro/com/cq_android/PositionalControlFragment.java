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
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment with up/down buttons and typed fields for three axes (rotation, roll, tilt); keeps each
 * axis's displayed degrees and its encoded command value in mPositionValues.
 */
public class PositionalControlFragment extends Fragment {

    // Standard Global Objects
    private MainActivity mainActivity; // reference to main activity
    private boolean METHOD_TRACE_DEBUGGING = false; // if true, logs each time a method is started
    private PositionalControlFragmentInterface interfaceImplementor; // interface that activity implements so can send info back to activity

    // UI Objects
    private HashMap<String,ImageButton> mButtons = new HashMap<>(); // HashMap storing view objects for image buttons
    private ArrayList<String> buttonIdentifiers = new ArrayList<>(); // label ids for buttons in hashmap
    private HashMap<String,EditText> mEditTexts = new HashMap<>(); // HashMap storing view objects for EditText elements
    private ArrayList<String> editTextIdentifiers = new ArrayList<>(); // utilizes label IDs from above linking directly to Edit Texts
    private HashMap<String,Integer> currentMotorPositionValues = new HashMap<>(); // HashMap storing value of current motor position (Edit Text field values)
    /**
     * Sentinel compared by reference (==), not equals(). Only the button listeners pass this exact
     * field, so a user typing "-111" still goes through the parse path.
     */
    private String incrementIndicator = "-111"; // flagged when button is incrementing EditText instead of clicking into it
    int tempPosVal= 0; // holds values that change during operation
    /**
     * Title labels that are resized in setupSizing().
     */
    private final int[] positionBtnsLabelIDs = new int[]{R.id.rotPosTitle, R.id.rollPosTitle, R.id.tiltPosTitle}; // label ids for position button titles

    // Positional Control Motor Values
    public HashMap<Integer,Integer> mPositionValues = new HashMap<>(); // create hashmap to store positional values

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is MainActivity; every later step
        // reads mGlobals and DEBUG through this reference.
        mainActivity = (MainActivity) activity; // set reference to main activity to global variable so all methods can access the main activity
        if(METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started"); // log
    }

    /* Setup UI Elements and Variables */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started"); // log
        return inflater.inflate(R.layout.fragment_positional_control, container, false); // return inflated view
    }
    /**
     * Views are looked up through mainActivity.findViewById, so this setup has to wait until the
     * inflated layout is part of the activity; it cannot run in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); // super
        if(METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started"); // log
        setupUIElements(); // setup all UI elements and hashmaps
        setupButtonListeners(); // setup all button click listeners
        mainActivity.mGlobals.updateContainersUI(); // update UI for proper resolution scaling
        // Also called inside setupUIElements(); it only fills keys that are missing, so the second
        // call changes nothing.
        resetPositionalValues();
    }

    /* UI Setup: Setup all UI elements and hashmaps */
    private void setupUIElements(){
        if(METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started"); // log
        // Create mappings between button object ID and button object in hashmap
        buttonIdentifiers.add("rotPosDownBtn"); // add identifier to ArrayList
        mButtons.put(buttonIdentifiers.get(0), (ImageButton) mainActivity.findViewById(R.id.rotPosDownBtn)); // add to hashmap
        buttonIdentifiers.add("rotPosUpBtn"); // add identifier to ArrayList
        mButtons.put(buttonIdentifiers.get(1), (ImageButton) mainActivity.findViewById(R.id.rotPosUpBtn)); // add to hashmap
        buttonIdentifiers.add("rolPosDownBtn"); // add identifier to ArrayList
        mButtons.put(buttonIdentifiers.get(2), (ImageButton) mainActivity.findViewById(R.id.rolPosDownBtn)); // add to hashmap
        buttonIdentifiers.add("rolPosUpBtn"); // add identifier to ArrayList
        mButtons.put(buttonIdentifiers.get(3), (ImageButton) mainActivity.findViewById(R.id.rolPosUpBtn)); // add to hashmap
        buttonIdentifiers.add("tilPosDownBtn"); // add identifier to ArrayList
        mButtons.put(buttonIdentifiers.get(4), (ImageButton) mainActivity.findViewById(R.id.tilPosDownBtn)); // add to hashmap
        buttonIdentifiers.add("tilPosUpBtn"); // add identifier to ArrayList
        mButtons.put(buttonIdentifiers.get(5), (ImageButton) mainActivity.findViewById(R.id.tilPosUpBtn)); // add to hashmap
        // Create mappings between Edit Text object ID and Edit Text object in hashmap
        editTextIdentifiers.add("rotPosSelector"); // add identifier to ArrayList
        mEditTexts.put(editTextIdentifiers.get(0), (EditText) mainActivity.findViewById(R.id.rotPosSelector)); // add to hashmap
        editTextIdentifiers.add("rolPosSelector"); // add identifier to ArrayList
        mEditTexts.put(editTextIdentifiers.get(1), (EditText) mainActivity.findViewById(R.id.rolPosSelector)); // add to hashmap
        editTextIdentifiers.add("tilPosSelector"); // add identifier to ArrayList
        mEditTexts.put(editTextIdentifiers.get(2), (EditText) mainActivity.findViewById(R.id.tilPosSelector)); // add to hashmap
        // Create mappings to track current motor position values through the Edit Texts (stored 1:1)
        currentMotorPositionValues.put(editTextIdentifiers.get(0), 0); // set initial value to zero for rotator
        currentMotorPositionValues.put(editTextIdentifiers.get(1), 0); // set initial value to zero for roll
        // Tilt starts at 50, the midpoint of its 40..60 clamp; rotation and roll start at 0.
        currentMotorPositionValues.put(editTextIdentifiers.get(2), 50); // set initial value to 50 for tilt (range 40 to 60)
        resetPositionalValues();
        setupSizing(); // call method to resize all buttons and labels
    }
    /*setup sizing data dynamically rather than laying out UI then resizing (since difficult to use
    layout editor before we "know" what resolution our UI will be */
    private void setupSizing() {
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started"); // log
        for (int labelID : positionBtnsLabelIDs) {
            // resize all labels here
            mainActivity.mGlobals.setTextSize(labelID, R.dimen.text_size_m);
        }
        for (String btnIdentifier : buttonIdentifiers) {
            // resize all buttons here
            mainActivity.mGlobals.setButtonSize(mButtons.get(btnIdentifier), 0); // 0 = non squarebtn
            mButtons.get(btnIdentifier).setPadding(mainActivity.mGlobals.PADDING_BTN_ICON, mainActivity.mGlobals.PADDING_BTN_ICON, mainActivity.mGlobals.PADDING_BTN_ICON, mainActivity.mGlobals.PADDING_BTN_ICON); // buttons automatically have padding, set to lower (adjusted as a function of resolution in Globals)
        }
        for (String btnIdentifier : editTextIdentifiers) {
            mainActivity.mGlobals.setEditTextSize(mEditTexts.get(btnIdentifier), R.dimen.text_size_edit_text); // set edit text padding and text size (defined as a function of resolution in global vars)
        }
    }

    /**
     * Must run after setupUIElements(), since it iterates the identifier lists and looks up views
     * that are filled there.
     */
    private void setupButtonListeners(){
        if(METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started"); // log
            // Setup button listeners for position buttons
            for(String btnIdentifier: buttonIdentifiers){ // get each element of button identifiers array list
                mButtons.get(btnIdentifier).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateMotorPosition(btnIdentifier, incrementIndicator); // updates the position WITHOUT reading edit text (since it's not being updated on button click..
                    }
                });
            }
            // Setup Listeners for Position Indicators (Edit Texts)
            for(String editTxtIdentifier: editTextIdentifiers){ // get each element of edit text identifiers array list
                // Handle enter key press event (when user enters text directly) //
                mEditTexts.get(editTxtIdentifier).setOnEditorActionListener(new EditText.OnEditorActionListener() { // handles ACTION_GO (when they press enter)
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false; // default event not handled until specified below
                        // Other editor actions return false so the system handles them by default;
                        // only GO commits the typed value.
                        if (actionId == EditorInfo.IME_ACTION_GO) { // event specifies enter key is pressed
                            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mEditTexts.get(editTxtIdentifier).getWindowToken(), 0); // close keyboard
                            updateMotorPosition(editTxtIdentifier, v.getText().toString()); // extract new text value here and update motor/values
                            mainActivity.mGlobals.clearFocus(); // remove focus using global method
                            handled = true; // event was handled (return true)
                        }
                        return handled; // return whether or not event was handled here (bool)
                    }
                });
            }
    }

    /* Methods for Updating Motor / Servo Positions */
    private void updateMotorPosition(String identifier, String val){
        /* Update Position of Motor/Servo
         * 1. Determine which axis (rotation, roll, tilt) and its min/max values
         * 2. Get last value (found in hashmap)
         * 3. Update value based on clicked button (if +, last value +1, and visa versa) (or string value for EditText if that was edited)
         * 4. Clamp if exceeds min/max values
         * 5. Set new value to text view
         * 6. Update stored motor position values
         */
        int minValue = 0;
        int maxValue = 0;
        // An unknown prefix leaves min and max at 0, so any value clamps to 0.
        switch(identifier.substring(0, 3)){
            // Rotator Buttons (Up and Down, same ID prefix: 'rot')
            case "rot":
                maxValue = Constants.MOTOR_DEG_RANGE_ROTATE_MAX; // specify maximum
                minValue = Constants.MOTOR_DEG_RANGE_ROTATE_MIN; // specify min value
                break;
            // Roll Axis Buttons (Up and Down, same ID prefix: 'rol')
            case "rol":
                maxValue = Constants.MOTOR_DEG_RANGE_ROLL_MAX; // specify maximum
                minValue = Constants.MOTOR_DEG_RANGE_ROLL_MIN; // specify min value
                break;
            // Tilt Axis Buttons (Up and Down, same ID prefix: 'til')
            case "til":
                maxValue = Constants.MOTOR_DEG_RANGE_TILT_MAX; // specify maximum
                minValue = Constants.MOTOR_DEG_RANGE_TILT_MIN; // specify min value
                break;
        }

        // Removes the "°" that this method appends on display. Re-committing a field that shows
        // "45°" then parses as 45.
        val = val.replace('°', ' ').trim();

        // if button has been pressed (not editText), get axis value and +/-
        if(val == incrementIndicator){
            // "rotPosDownBtn".substring(0,6) + "Selector" = "rotPosSelector". The stored value is
            // used, not the field text, so uncommitted typing is ignored on a button press.
            tempPosVal = currentMotorPositionValues.get(identifier.substring(0,6) + "Selector"); // get position value of associated motor
            // substring(6,8) gives "Up" or "Do". Anything other than "Up" decrements.
            String dirBtn = new String(identifier.substring(6,8)); // string value indicates id button: Up or Down
            if(dirBtn.equals("Up")) tempPosVal++;
            else tempPosVal--;
        }
        else {
            try { tempPosVal = Integer.parseInt(val); } // get integer value from Edit Text field
            catch (NumberFormatException e) { tempPosVal = currentMotorPositionValues.get(identifier); } // not a whole number: keep the last committed value
        }

        // Ensures proper min and max bounds
        if(tempPosVal > maxValue) tempPosVal = maxValue;
        else if(tempPosVal < minValue) tempPosVal = minValue;

        // Update text of associated edit text (with proper encoding)
        if(val == incrementIndicator ){
            // Button path: write to the field derived from the button name, because identifier is
            // the button here.
            mEditTexts.get(identifier.substring(0,6) + "Selector").setText(Integer.toString(tempPosVal) + "°"); // sets text in EditText field
            currentMotorPositionValues.put(identifier.substring(0,6) + "Selector", tempPosVal); // update current motor position
        }
        else {
            mEditTexts.get(identifier).setText(Integer.toString(tempPosVal) + "°"); // sets text in EditText field
            currentMotorPositionValues.put(identifier, tempPosVal); // update current motor position
        }

        /* Update motor position values */
        switch(identifier.substring(0,3)) {
            case "rot":
                int newRotPosition = mainActivity.mGlobals.constrain(tempPosVal, Constants.MOTOR_DEG_RANGE_ROTATE_MIN, Constants.MOTOR_DEG_RANGE_ROTATE_MAX); // constrain new position to 0-360
                mPositionValues.put(Constants.MOTOR_ID_ROTATE, newRotPosition); // update
                break;
            case "rol":
                int newRollPosition = mainActivity.mGlobals.map(tempPosVal, Constants.MOTOR_DEG_RANGE_ROLL_MIN, Constants.MOTOR_DEG_RANGE_ROLL_MAX, 1, 255); // calculate new position to command and scale to 8 bit value
                mPositionValues.put(Constants.MOTOR_ID_ROLL, newRollPosition); // update
                break;
            case "til":
                int newTiltPosition = mainActivity.mGlobals.map(tempPosVal, Constants.MOTOR_DEG_RANGE_TILT_MIN, Constants.MOTOR_DEG_RANGE_TILT_MAX, 1, 255); // calculate new position to command and scale to 8 bit value
                mPositionValues.put(Constants.MOTOR_ID_TILT, newTiltPosition); // update
                break;
        }

        // Recomputes the same mPositionValues entry as the switch above, using the clamped value.
        setPositionalValues(identifier.substring(0,3),tempPosVal); // use intermediate method to assign values
    }

    private void preparePacket(int rotate, int roll, int tilt){

    }

    // Positional control fragment interface for sending messages back to activity
    public interface PositionalControlFragmentInterface {
        // Send Data Command (will be converted to a String message, byte array, int array, etc..)
        void fromPositionalControlFragment(String cmdTag, byte[] dataSeries); // sending byte array so we can add integers with no issue, or just send a simple command w/o data
    }

    /* Methods for fetching and setting up positional values */
    private void setPositionalValues(String motor, int newValue){
        // use motor to determine which number to apply to, apply new encoded value based on new tempValue
        switch (motor) {
            case "rot":
                int newRotPosition = mainActivity.mGlobals.constrain(newValue, Constants.MOTOR_DEG_RANGE_ROTATE_MIN, Constants.MOTOR_DEG_RANGE_ROTATE_MAX); // constrain new position to 0-360
                mPositionValues.put(Constants.MOTOR_ID_ROTATE, newRotPosition); // update
                break;
            case "rol":
                int newRollPosition = mainActivity.mGlobals.map(newValue, Constants.MOTOR_DEG_RANGE_ROLL_MIN, Constants.MOTOR_DEG_RANGE_ROLL_MAX, 1, 255); // calculate new position to command and scale to 8 bit value
                mPositionValues.put(Constants.MOTOR_ID_ROLL, newRollPosition); // update
                break;
            case "til":
                int newTiltPosition = mainActivity.mGlobals.map(newValue, Constants.MOTOR_DEG_RANGE_TILT_MIN, Constants.MOTOR_DEG_RANGE_TILT_MAX, 1, 255); // calculate new position to command and scale to 8 bit value
                mPositionValues.put(Constants.MOTOR_ID_TILT, newTiltPosition); // update
                break;
        }
    }

    /* Set default motor positional values where none are stored */
    private void resetPositionalValues(){
        // Initial command values: rotation 0, roll and tilt 128.
        if(mPositionValues.get(Constants.MOTOR_ID_ROTATE) == null) mPositionValues.put(Constants.MOTOR_ID_ROTATE, 0); // rot initial position
        if(mPositionValues.get(Constants.MOTOR_ID_ROLL) == null) mPositionValues.put(Constants.MOTOR_ID_ROLL, 128); // roll initial position
        if(mPositionValues.get(Constants.MOTOR_ID_TILT) == null) mPositionValues.put(Constants.MOTOR_ID_TILT, 128); // tilt initial position
    }



}
