/*
 * An editable text field for the game-recorder and mini screens that can commit or undo an edit.
 * It remembers its text when it gains focus, commits on the keyboard's done action, and restores
 * the remembered text when back is pressed before the keyboard handles it. Where the text is
 * written depends on the shared screen flag and on the field's view id, and everything is reached
 * through the MainActivity singleton. Degree fields are parsed into an int clamped to the min and
 * max set by setIntMinMax, then written back with a degree symbol. The name field keeps only
 * letters, digits, '-', '_' and spaces, cut to 12 characters.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * This class subclasses EditText so it can save its text on the done action
 * and restore the starting text when back is pressed
 */

public class EditTextCustom extends AppCompatEditText {

    public String startingText = "";
    private int max = 0;
    private int min = 0;
    public int degIntValue = 0;
    public int FIELD_ID=0;
    Context context;

    private char[] allowedChars;

    public EditTextCustom(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // These characters are removed before parsing, so text such as "45°" parses as 45.
        allowedChars = new char[]{Constants.SYMBOL_DEGREE};
        setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveNewText();
                    hideKeyboard();
                }
                // Returning false leaves the default editor-action handling in place after the
                // save.
                return false;
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(final View view, boolean hasFocus) {
                if (hasFocus) {
                    // This snapshot is what cancelPressed restores and what saveNewText falls back
                    // to when an edit may not be applied.
                    startingText=((EditText) view).getText().toString();
                    final EditText thisET = (EditText) view;
                    // move the cursor to the end once the focus change has settled
                    postDelayed(new Runnable() {
                        @Override public void run() {
                            thisET.setSelection(thisET.getText().length());
                            DebugLog.loge("############## Focus "+thisET.getText().length());
                        }
                    }, 20L);
                }
            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean stateChanged = false;

        // Only back is consumed, by returning true, so the keyboard does not handle it itself;
        // every other key returns false and is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DebugLog.loge("BACK PRESSED");
            stateChanged = true;
            cancelPressed();
        }

        return stateChanged;
    }

    public void cancelPressed(){
        hideKeyboard();
        // On the mini screen, the title field is always the one restored. On the game recorder,
        // FIELD_ID picks which field gets startingText back.
        switch (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG) {
            case Constants.MINI_FRAGMENT_FLAG:
                MainActivity.instance.FRAGMENT_MINI.m_name_title.setText(startingText);
                break;
            case Constants.GAME_RECORDER_FRAGMENT_FLAG:
                switch (FIELD_ID){
                    case Constants.ET_ID_GB_GAME_NAME:
                        MainActivity.instance.FRAGMENT_GAME_RECORDER.game_name_field.setText(startingText);
                        break;
                    case Constants.ET_ID_ROT_DEG:
                        MainActivity.instance.FRAGMENT_GAME_RECORDER.ftFieldRotDegree.setText(startingText);
                        break;
                    case Constants.ET_ID_ROL_DEG:
                        MainActivity.instance.FRAGMENT_GAME_RECORDER.ftFieldRolDegree.setText(startingText);
                        break;
                    case Constants.ET_ID_TIL_DEG:
                        MainActivity.instance.FRAGMENT_GAME_RECORDER.ftFieldTilDegree.setText(startingText);
                        break;
                }
                break;
        }
    }

    public void saveNewText() {
        // Edits are committed only on the game-recorder screen and not while it is live recording
        // or playing a game; otherwise done changes nothing and the typed text stays as it is.
        if (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG &&
                (MainActivity.instance.FRAGMENT_GAME_RECORDER.FRAG_STATE!=Constants.GR_FRAG_STATE_LIVE_RECORDING &&
                 MainActivity.instance.FRAGMENT_GAME_RECORDER.FRAG_STATE!=Constants.GR_FRAG_STATE_GAME_PLAYING)) {
            switch (this.getId()) {
                    case R.id.ftFieldRotDegree:
                    case R.id.ftFieldRolDegree:
                    case R.id.ftFieldTilDegree:
                        if (okToUpdateGameRecorder()) {
                            // A field holding only the placeholder symbol is kept as it is,
                            // becomes the new baseline, and skips clamping and the game update,
                            // because the break leaves the switch.
                            if (getText().toString().equals(Character.toString(Constants.SYMBOL_DEGREE_ALLOWED_PLACEHOLDER))) {
                                this.setText(Character.toString(Constants.SYMBOL_DEGREE_ALLOWED_PLACEHOLDER));
                                startingText=getText().toString();
                                break;
                            }
                            // stripDegreeValue has to run before updateGameEntry, because it sets
                            // the degIntValue that updateGameEntry sends to the recorder.
                            this.setText(stripDegreeValue(getText().toString()));
                            updateGameEntry(this.getId());
                        } else {
                            this.setText(startingText);
                        }
                        break;
                    case R.id.game_name_field:
                        if (okToUpdateGameRecorder()) {
                            startingText = safeChar(getText().toString(), 12);
                            this.setText(startingText);
                            MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_name = startingText;
                        } else {
                            this.setText(startingText);
                        }
                        break;
                }
        }
    }

    public static String safeChar(String input, int maxLength){
        // The nested loop keeps an input character only if it matches an entry here; anything else
        // is dropped. A null input throws a NullPointerException.
        final char[] ALLOWED_CHARACTERS ="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_ ".toCharArray();
        final char[] charArray = input.toString().toCharArray();
        StringBuilder result=new StringBuilder();
        for (char inputChar:charArray){
            for (char allowedChar:ALLOWED_CHARACTERS) {
                if (inputChar == allowedChar) {
                    result.append(allowedChar);
                }
            }
    }

        String cleanString=result.toString();
        // Truncation comes after filtering. "My Game!#2024xyz" filters to "My Game2024xyz" (14
        // characters) and is cut to "My Game2024x".
        if (cleanString.length()>maxLength){
            cleanString=cleanString.substring(0,maxLength);
        }
        return cleanString;
    }

    private boolean okToUpdateGameRecorder(){
        // Edits are allowed on a new game, or on a loaded game whose name is not in the demo games
        // list.
        return ((MainActivity.instance.FRAGMENT_GAME_RECORDER.FRAG_STATE==Constants.GR_FRAG_STATE_NEW_GAME) ||
                (MainActivity.instance.FRAGMENT_GAME_RECORDER.FRAG_STATE==Constants.GR_FRAG_STATE_GAME_LOADED &&
                        !MainActivity.instance.mGames.gamesNamesListDemos.contains(MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_name)) );
    }

    public void updateGameEntry(int fieldID){
        switch (fieldID){
            case R.id.game_name_field:
                if (okToUpdateGameRecorder()) {
                    startingText = safeChar(getText().toString(), 12);
                    this.setText(startingText);
                    MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_name = startingText;
                } else {
                    this.setText(startingText);
                }
                break;
            case R.id.ftFieldRotDegree:
                // Each degree field sends the clamped value stored by stripDegreeValue to its own
                // axis on the recorder.
                MainActivity.instance.FRAGMENT_GAME_RECORDER.forceAddClayRotateChange(degIntValue);
                break;
            case R.id.ftFieldRolDegree:
                MainActivity.instance.FRAGMENT_GAME_RECORDER.forceAddClayRollChange(degIntValue);
                break;
            case R.id.ftFieldTilDegree:
                MainActivity.instance.FRAGMENT_GAME_RECORDER.forceAddClayTiltChange(degIntValue);
                break;
        }

        // Making the committed text the new baseline means a later back press returns to this
        // value, not to the text from before the edit.
        startingText=this.getText().toString();
    }

    public void setIntMinMax(int min, int max){
        // Both bounds start at 0, so until this is called every parsed degree value clamps to 0.
        this.max=max;
        this.min=min;
    }

    public String stripDegreeValue(String str){
        String stripped="";
        try {
            // With bounds 0 and 360, "400°" parses to 400 and comes back as "360°". Text that
            // cannot be parsed, including an empty string, falls into the catch and becomes the
            // minimum.
            int input = Integer.parseInt(ignoreCertainCharacters(str));
            if (input > this.max) {
                this.degIntValue = this.max;
            } else if (input < this.min) {
                this.degIntValue = this.min;
            } else {
                this.degIntValue = input;
            }
            stripped= Integer.toString(this.degIntValue)+Constants.SYMBOL_DEGREE;
        } catch (NumberFormatException e){
            this.degIntValue=min;
            stripped= Integer.toString(min)+Constants.SYMBOL_DEGREE;
        }

        return stripped;
    }

    private String ignoreCertainCharacters(String str){
        String fixed=str;
        for (int i=0;i<allowedChars.length;i++){
            // replace removes every occurrence of each listed character, not only the first.
            fixed=fixed.replace(Character.toString(allowedChars[i]),"");
        }
        return fixed;
    }

    public void hideKeyboard(){
        // The window token is taken from a field on the current screen, so any other screen flag
        // hides nothing. Global focus is still cleared in every case.
        InputMethodManager imm = (InputMethodManager) MainActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG) {
            case Constants.MINI_FRAGMENT_FLAG:
                imm.hideSoftInputFromWindow(MainActivity.instance.FRAGMENT_MINI.m_name_title.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                MainActivity.instance.FRAGMENT_MINI.closeEditText(true);
                break;
            case Constants.GAME_RECORDER_FRAGMENT_FLAG:
                imm.hideSoftInputFromWindow(MainActivity.instance.FRAGMENT_GAME_RECORDER.game_name_field.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                break;
        }
        MainActivity.instance.mGlobals.clearFocus();
    }
}
