/*
 * Runs the automatic-mode screen, which holds two counters: the number of clays (0 to 100) and the
 * interval between clays (2 to 15). Each counter has down and up buttons and an editable field.
 * Button presses and text confirmed with the keyboard's Go action both go through
 * updateAutomaticSelector. That method clamps the value, writes it back to the field and to
 * currentAutoFlurryValues, and publishes it in auto_num_clays or auto_interval_clays. Views are
 * found by string name through mGlobals.getResId on the host MainActivity, so the string constants
 * must match the layout's view ids.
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
import android.widget.TextView;

import java.util.HashMap;

public class AutomaticFragment extends Fragment {
    /**
     * When true, each lifecycle and setup method writes a "Method Started" line to the activity's
     * debug log.
     */
    private boolean METHOD_TRACE_DEBUGGING = false;
    private MainActivity mainActivity;

    private AutomaticFragmentInterface interfaceImplementor;

    /**
     * These names are layout view ids. They also encode the target counter in their first three
     * characters ("num" or "int") and the direction in characters 8 and 9 ("Up" or "Do"), which
     * updateAutomaticSelector reads by position.
     */
    private final String BTN_ATUO_NUM_CLAYS_DOWN = "numClaysDownBtn";
    private final String BTN_ATUO_NUM_CLAYS_UP = "numClaysUpBtn";
    private final String BTN_ATUO_INT_CLAYS_DOWN = "intClaysDownBtn";
    private final String BTN_ATUO_INT_CLAYS_UP = "intClaysUpBtn";

    private final String[] controlBtnsStrIDs = {BTN_ATUO_NUM_CLAYS_DOWN, BTN_ATUO_NUM_CLAYS_UP,
            BTN_ATUO_INT_CLAYS_DOWN, BTN_ATUO_INT_CLAYS_UP};

    private final String BTN_ATUO_EDIT_TXT_NUM = "numClaysSelector";
    private final String BTN_ATUO_EDIT_TXT_INT = "intClaysSelector";
    private final String[] editTxtStrIDs = {BTN_ATUO_EDIT_TXT_NUM, BTN_ATUO_EDIT_TXT_INT};

    /**
     * Last accepted value of each counter, keyed by its edit text id. setupUIElements seeds it,
     * and every update reads from it and writes back to it.
     */
    private HashMap<String, Integer> currentAutoFlurryValues = new HashMap<>();

    /**
     * Buttons pass this exact String object as the value, so updateAutomaticSelector can tell a
     * step request apart from typed text.
     */
    private final String incrementIndicator = "-111";

    public int auto_num_clays = 0;
    public int auto_interval_clays = 2;

    /**
     * Working value for the current update, held in a field rather than a local; each call
     * overwrites it.
     */
    int autoScreenTempPosVal = 0;

    public interface AutomaticFragmentInterface {
        void fromAutomaticFragment(String functionCall, byte[] packet);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a MainActivity or this cast throws. Every later callback reaches views
        // and globals through this reference.
        mainActivity = (MainActivity) activity;
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_automatic, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        // The setup looks views up through the activity, so it must run after the fragment's view
        // is in the activity's hierarchy, which is why it sits here and not in onCreateView.
        setupUIElements();
        mainActivity.mGlobals.updateContainersUI();
    }

    private void setupUIElements() {
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        for (int i = 0; i < controlBtnsStrIDs.length; i++) {
            final String btnStr = controlBtnsStrIDs[i];

            // Each button id is resolved from its name, sized, given equal icon padding on all
            // four sides, and given a click handler.
            mainActivity.mGlobals.setButtonSize(mainActivity.mGlobals.getResId(btnStr, R.id.class), 0);
            mainActivity.findViewById(mainActivity.mGlobals.getResId(btnStr, R.id.class)).setPadding(mainActivity.mGlobals.PADDING_BTN_ICON, mainActivity.mGlobals.PADDING_BTN_ICON,
                    mainActivity.mGlobals.PADDING_BTN_ICON, mainActivity.mGlobals.PADDING_BTN_ICON);
            mainActivity.findViewById(mainActivity.mGlobals.getResId(btnStr, R.id.class)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches make the same call, so every button press becomes a one-step
                    // change, with the direction taken from the button's name.
                    if(btnStr != BTN_ATUO_NUM_CLAYS_DOWN && btnStr != BTN_ATUO_NUM_CLAYS_UP){
                        updateAutomaticSelector(btnStr, incrementIndicator);
                    }else{
                        updateAutomaticSelector(btnStr, incrementIndicator);
                    }
                }
            });
        }

        for (int i = 0; i < editTxtStrIDs.length; i++) {
            final String editTxtStrID = editTxtStrIDs[i];
            EditText tempET = ((EditText) mainActivity.findViewById(mainActivity.mGlobals.getResId(editTxtStrID, R.id.class)));
            // Seeds the map with 0 for the number field and 2 for the interval field (index times
            // two). These match the starting values of the two public fields and the lower bounds
            // of the two ranges.
            currentAutoFlurryValues.put(editTxtStrID, i * 2);
            mainActivity.mGlobals.setEditTextSize(tempET, R.dimen.text_size_xxl);

            tempET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Go action is consumed. Returning false for any other action leaves
                    // it to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard before applying the typed text.
                        imm.hideSoftInputFromWindow(((EditText) mainActivity.findViewById(mainActivity.mGlobals.getResId(editTxtStrID, R.id.class))).getWindowToken(), 0);

                        updateAutomaticSelector(editTxtStrID, v.getText().toString());
                        mainActivity.mGlobals.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }

        setupSizing();
    }

    private void setupSizing() {
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        mainActivity.mGlobals.setTextSize(R.id.numClaysSelectorTitleText, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(R.id.intClaysSelectorTitleText, R.dimen.text_size_m);

        mainActivity.mGlobals.setTextSize(R.id.numClaysSelectorInstText, R.dimen.text_size_xs);
        mainActivity.mGlobals.setTextSize(R.id.intClaysSelectorInstText, R.dimen.text_size_xs);
    }

    /**
     * Sets one counter to the typed val, or for a button (val is incrementIndicator) steps it by one,
     * and clamps it to its range. The direction comes from the identifier: characters 8 and 9 of
     * "numClaysUpBtn" are "Up", so it goes up, and anything else goes down. The identifier must be
     * at least 10 characters long, or substring throws.
     */
    private void updateAutomaticSelector(String identifier, String val) {
        boolean increment = false;
        int targetETIndex = 0;
        int minValue = 0;
        int maxValue = 0;

        String checkForIncrement = new String(identifier.substring(8, 10));
        if (checkForIncrement.equals("Up")) increment = true;

        // The three-character prefix picks the range and the target field. An identifier with
        // neither prefix keeps index 0 and the range 0..0, so the number field is set to 0 while
        // neither public field changes.
        switch (identifier.substring(0, 3)) {
            case "num":
                mainActivity.DEBUG.loge("Val: " + val + ", identifier: " + identifier + ", NUM");
                minValue = 0;
                maxValue = 100;
                targetETIndex = 0;
                break;
            case "int":
                mainActivity.DEBUG.loge("Val: " + val + ", identifier: " + identifier + ", INT");
                minValue = 2;
                maxValue = 15;
                targetETIndex = 1;
                break;
        }

        // The map holds an Integer. This unboxing needs setupUIElements to have run first, or
        // there is no entry to read.
        autoScreenTempPosVal = currentAutoFlurryValues.get(editTxtStrIDs[targetETIndex]);

        // A button passes the sentinel object itself and falls through to the step branches. Text
        // from the field arrives as a separate String and is parsed.
        if (val != incrementIndicator) {
            // Text that is not a whole number keeps the stored value read above.
            try { autoScreenTempPosVal = Integer.parseInt(val); } catch (NumberFormatException e) { }
        }
        else if (increment) autoScreenTempPosVal++;
        else autoScreenTempPosVal--;

        // Clamping example: with the interval at 15, pressing up gives 16, which becomes 15.
        // Typing 200 into the number field becomes 100.
        if (autoScreenTempPosVal > maxValue) autoScreenTempPosVal = maxValue;
        else if (autoScreenTempPosVal < minValue) autoScreenTempPosVal = minValue;


        // The clamped value is written back both to the field and to the map, so the next press
        // steps from what is shown.
        EditText targetEditText = (EditText) mainActivity.findViewById(mainActivity.mGlobals.getResId(editTxtStrIDs[targetETIndex], R.id.class));
        targetEditText.setText(Integer.toString(autoScreenTempPosVal));
        currentAutoFlurryValues.put(editTxtStrIDs[targetETIndex], autoScreenTempPosVal);

        // Copies the value into the public field that matches the counter.
        switch (identifier.substring(0, 3)) {
            case "num":
                auto_num_clays = autoScreenTempPosVal;
                break;
            case "int":
                auto_interval_clays = autoScreenTempPosVal;
                break;
        }
        mainActivity.DEBUG.loge("Num: " + auto_num_clays + ", INT: " + auto_interval_clays);
    }

    private void preparePacket(int rotate, int roll, int tilt) {
    }

}
