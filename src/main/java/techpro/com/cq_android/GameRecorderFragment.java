/*
 * Runs the game recorder screen as a four-state machine (new game, live recording, game loaded or
 * stopped, playing) held in FRAG_STATE, with the working Game in GAME_TEMP and a SeekbarClays
 * timeline rebuilt from that game's clay time points. onAttach stores the host MainActivity, and
 * onActivityCreated picks the starting state from GAME_LOADED_FROM_DB and the activity's
 * CURRENT_GAME. It then calls setupUIElements to find the widgets, wire the buttons and build the
 * seekbar, so updateUI from onResume and every later state change finds them ready. Button
 * handlers change FRAG_STATE and call updateUI, which sets button and field availability and
 * redraws the seekbar. While playing, playCheckShowThrow matches the thumb time against the clays,
 * animates each throw and, when enough machines are connected, targets them and sends a throw
 * packet; the field drawing from TTTBuilder exists only after continueTBuilder is given the field
 * size.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Fragment for recording, editing, saving, loading and playing back clay-throw games; almost every
 * method reaches the rest of the app through the mainActivity reference stored in onAttach.
 */
public class GameRecorderFragment extends Fragment {

    //PARENT ------------------------------------------------------------
    private MainActivity mainActivity;                                                 		//main parent entity connected to this fragment
    /**
     * View id of the clay marker most recently added by drawClayOnField; removeClayFromField looks
     * this id up to decide whether the field container has to be cleared.
     */
    private int UNIQUE_ID;

    /**
     * Read by updateUI, updateActiveBtns, updateFieldActivation, redrawSeekBar and quickUIUpdate
     * to choose their behaviour, so a change of state only shows on screen after one of those
     * runs. It is public, so code outside this class can read or set it.
     */
    public int FRAG_STATE = Constants.GR_FRAG_STATE_NEW_GAME; //1=uninitialized stop, 2=recording, 3=stopped, 4=playing

    //TIME RUNNERS -------------------------------------------------------
    public static IntervalRunner recordingGameIntervalRunner;                       	//primary game recording runnable timer function
    /**
     * Static like the recording runner; beginPlaying creates it and stopPlaying stops it and sets
     * it back to null, so a second stop skips the timer call.
     */
    public static IntervalRunner playingGameIntervalRunner; //primary game playing runnable timer function

    //GAME HANDLING ------------------------------------------------------
    public Game GAME_TEMP = new Game(); //temporary game saved here before being officially saved or loaded
    /**
     * Public so it can be raised before this fragment's views are built; onActivityCreated reads
     * it once, clears it and treats the current game as loaded.
     */
    public boolean GAME_LOADED_FROM_DB = false; //bool if there is a game being loaded from DB

    /**
     * Sets the record button's alpha while recording (full when true, 0.2 when false); it is reset
     * to true in the new-game state and by beginRecording.
     */
    public boolean recordingIconOn = true;
    /**
     * While true, the next updateUI in the new-game state builds a blank game and resets the
     * widgets, then clears the flag; continueNewClicked sets it again so that "New" always starts
     * from a clean game.
     */
    public boolean newGameFreshLoad = true;

    //WIDGETS ------------------------------------------------------------

    final String[] difficultyNames = {"Beginner", "Advanced", "Pro"};

    //Button functionality variables.
    private LinearLayout newFullBtn;
    private LinearLayout loadFullBtn;
    private LinearLayout saveFullBtn;
    private TextView saveGameText;
    private TextView loadGameText;
    private TextView newGameText;

    //Time slider is an instance of my custom Seekbar interfaced class called SeekbarClays
    private SeekbarClays SEEK_BAR;
    /**
     * Holds only the seekbar view: seekbarInitialization and redrawSeekBar empty it before adding
     * the rebuilt SEEK_BAR.WHOLE_CONTAINER.
     */
    private RelativeLayout SEEK_BAR_CONTAINER;

    /**
     * Only the length of this array is used here, as the loop bound in setupBtnColors and
     * updateActiveBtns. Those loops treat index i as the same button in BTNS and BTNS_StringIDs
     * and compare i with the Constants.GR_BTN_INDEX values, so all of these must keep one order.
     */
    final private int[] BTNS_IDs = {
            R.id.newBtn,
            R.id.loadBtn,
            R.id.recordBtn,
            R.id.stopBtn,
            R.id.playBtn,
            R.id.saveBtn,
            R.id.prevGameButton,
            R.id.nextGameButton,
            R.id.deleteBtn,
            R.id.addClayBtn,
            R.id.pauseBtn
    };

    /**
     * These are compile-time String constants, which lets the click switch in setupUIElements use
     * them as case labels; each must equal an entry of BTNS_StringIDs.
     */
    private final String BTN_NEW = "newBtn";
    private final String BTN_LOAD = "loadBtn";
    private final String BTN_RECORD = "recordBtn";
    private final String BTN_STOP = "stopBtn";
    private final String BTN_PLAY = "playBtn";
    private final String BTN_SAVE = "saveBtn";

    private final String BTN_PREV_GAME = "prevGameButton";
    private final String BTN_NEXT_GAME = "nextGameButton";
    private final String BTN_DELETE_CLAY = "deleteBtn";
    private final String BTN_ADD_CLAY = "addClayBtn";
    private final String BTN_PAUSE = "pauseBtn";
    /**
     * Each name is turned into a view id through mGlobals.getResId against R.id, so every name
     * must match a button id in the layout; the order matches BTNS.
     */
    private final String[] BTNS_StringIDs = {"newBtn", "loadBtn", "recordBtn", "stopBtn", "playBtn", "saveBtn", "prevGameButton",
            "nextGameButton", "deleteBtn", "addClayBtn", "pauseBtn"};
    /**
     * Filled by the lookup loop in setupUIElements; setupBtnColors and updateActiveBtns index
     * every entry directly, so all of them must be found before those run.
     */
    private ImageButton[] BTNS = {null, null, null, null, null, null, null, null, null, null, null};

    private Spinner diffDropDown;

    /**
     * These three fields show the current clay's rotate, roll and tilt in degrees; setupUIElements
     * bounds each one to its motor range, and continueTBuilder passes all three to the field
     * builder.
     */
    public EditTextCustom ftFieldRotDegree;
    public EditTextCustom ftFieldRolDegree;
    public EditTextCustom ftFieldTilDegree;

    public EditTextCustom game_name_field;

    /**
     * Parent view for the single clay marker drawn by drawClayOnField; removeClayFromField empties
     * it completely.
     */
    private RelativeLayout tttgrFieldContainer_222;
    private TextView timeText;
    private TextView clayTargetNumber;
    private TextView game_author_and_date;

    /**
     * Stays null until continueTBuilder runs; updateFieldActivation and updateClayAnglesText check
     * for that, but playCheckShowThrow and displayAnimatedThrow use it directly.
     */
    private TTTBuilder tttBuilder;

    //SEND Positions. These variables are manipulated by GAME PLAYING functions and then send in a bluetooth
    //code automatically to control the machines remotely based on throw data saved in a game.
    public int TTTCMD_POS_ROTATE = 0;
    public int TTTCMD_POS_ROLL = 0;
    public int TTTCMD_POS_TILT = 0;
    private GameRecorderFragmentInterface interfaceImplementor;
    /**
     * Name picked by loadPreviousGame or loadNextGame. It is kept in a field because
     * continueLoadSpecificGame may run later, after the unsaved-changes dialog is answered.
     */
    private String specificGameToLoad = "";

    /**
     * When true, the lifecycle and helper methods log "Method Started" through mainActivity.DEBUG.
     */
    private boolean METHOD_TRACE_DEBUGGING = false;

    //CIRCULAR INTERFACE for adjusting UI
    public interface GameRecorderFragmentInterface {
        void fromGameRecorderFragment(String msg, byte[] bytes);
    }

    /**
     * The cast throws ClassCastException if the host is not a MainActivity; all later methods
     * depend on the mainActivity reference set here.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
        //return container
        return inflater.inflate(R.layout.fragment_game_recorder, container, false);
    }//onCreateView


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        mainActivity.mGlobals.updateContainersUI();
        mainActivity.mGlobals.beginImageBuilder(R.id.tttgrFieldContainer);

        // The purpose of this is to check if a game is passed to this fragment from the games
        // settings fragment so that it can immediately be loaded.
        if (GAME_LOADED_FROM_DB) {
            GAME_LOADED_FROM_DB = false;
            // Set before the existence check, so a game flagged as loaded from the database is
            // shown in the loaded state even when the checks below only log a problem.
            FRAG_STATE = Constants.GR_FRAG_STATE_GAME_LOADED; //skip the STATE 1 setups
            if (mainActivity.mGames.gameExists(mainActivity.mGames.CURRENT_GAME.getName())) {
                mainActivity.DEBUG.log("################################");
                mainActivity.DEBUG.log("game_name: " + mainActivity.mGames.CURRENT_GAME.game_name);
                mainActivity.DEBUG.log("game_author: " + mainActivity.mGames.CURRENT_GAME.game_author);
                mainActivity.DEBUG.log("game_difficulty_level: " + mainActivity.mGames.CURRENT_GAME.game_difficulty_level);
                mainActivity.DEBUG.log("number_of_machines: " + mainActivity.mGames.CURRENT_GAME.number_of_machines);
                mainActivity.DEBUG.log("number_of_clays: " + mainActivity.mGames.CURRENT_GAME.number_of_clays);
                mainActivity.DEBUG.log("total_run_time: " + mainActivity.mGames.CURRENT_GAME.total_run_time);
                mainActivity.DEBUG.log("creation_date: " + mainActivity.mGames.CURRENT_GAME.creation_date);
                mainActivity.DEBUG.log("################################");
            } else {
                if (FRAG_STATE == Constants.GR_FRAG_STATE_GAME_LOADED) {
                    // Diagnostics only: logs which of AllMyGames or gamesNamesList lacks the
                    // current game's name; the state stays GAME_LOADED either way.
                    if (mainActivity.mGames.AllMyGames.containsKey(mainActivity.mGames.CURRENT_GAME.getName())) {
                        if (mainActivity.mGames.gamesNamesList.contains(mainActivity.mGames.CURRENT_GAME.getName())) {
                        } else {

                            mainActivity.DEBUG.loge("Game not in gamesNamesList");
                        }
                    } else {

                        mainActivity.DEBUG.loge("Game not in AllMyGames");
                    }
                } else {
                    mainActivity.DEBUG.log("Game not being loaded. This is probably a new game");
                }
            }
        } else {
            // Without the flag, the screen starts as a new game unless an existing CURRENT_GAME is
            // found, in which case that game is shown again as loaded.
            FRAG_STATE = Constants.GR_FRAG_STATE_NEW_GAME;
            if ((mainActivity.mGames.CURRENT_GAME != null && mainActivity.mGames.gameExists(mainActivity.mGames.CURRENT_GAME.getName()))) {
                mainActivity.DEBUG.log("----------------------------------");
                mainActivity.DEBUG.log("game_name: " + mainActivity.mGames.CURRENT_GAME.game_name);
                mainActivity.DEBUG.log("game_author: " + mainActivity.mGames.CURRENT_GAME.game_author);
                mainActivity.DEBUG.log("game_difficulty_level: " + mainActivity.mGames.CURRENT_GAME.game_difficulty_level);
                mainActivity.DEBUG.log("number_of_machines: " + mainActivity.mGames.CURRENT_GAME.number_of_machines);
                mainActivity.DEBUG.log("number_of_clays: " + mainActivity.mGames.CURRENT_GAME.number_of_clays);
                mainActivity.DEBUG.log("total_run_time: " + mainActivity.mGames.CURRENT_GAME.total_run_time);
                mainActivity.DEBUG.log("creation_date: " + mainActivity.mGames.CURRENT_GAME.creation_date);
                mainActivity.DEBUG.log("----------------------------------");
                FRAG_STATE = Constants.GR_FRAG_STATE_GAME_LOADED;
            }
        }
        // Must run after FRAG_STATE is settled above, since it reads that state to fill GAME_TEMP
        // and choose the seekbar length.
        setupUIElements();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Builds a new TTTBuilder around the three angle fields and the field container, replacing any
     * earlier one. It calls updateFieldActivation before setupField so the builder starts active
     * or inactive to match the current state, then stores the size and attaches the touch
     * listener.
     */
    public void continueTBuilder(int width, int height) {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        tttBuilder = new TTTBuilder(
                mainActivity,
                (EditTextCustom) mainActivity.findViewById(R.id.ftFieldRotDegree),
                (EditTextCustom) mainActivity.findViewById(R.id.ftFieldRolDegree),
                (EditTextCustom) mainActivity.findViewById(R.id.ftFieldTilDegree),
                (RelativeLayout) mainActivity.findViewById(R.id.tttgrFieldContainer));
        updateFieldActivation();
        tttBuilder.testWidth = width;
        tttBuilder.testHeight = height;

        tttBuilder.setupField();
        tttBuilder.fieldTouchListener();

    }

    /**
     * HELPER : Sets up all UI elements of the fragment
     */
    private void setupUIElements() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        /**
         * This is a buggy area. DO NOT CHANGE UNLESS KNOW WHAT YOU'RE DOING
         * GAME_TEMP is used as a temporary game containing all the settings from the users preferences as well as
         * from loading games from the database.
         */
        //initialize the TEMP GAME each time
        GAME_TEMP = null;
        // A fresh Game for the new-game case. When a game is loaded, the next step swaps it for
        // the CURRENT_GAME object itself, so the field copies that follow assign each value onto
        // the same object.
        GAME_TEMP = new Game();
        if (FRAG_STATE == Constants.GR_FRAG_STATE_GAME_LOADED) {
            GAME_TEMP = mainActivity.mGames.CURRENT_GAME;
            GAME_TEMP.game_name = mainActivity.mGames.CURRENT_GAME.game_name;
            GAME_TEMP.game_author = mainActivity.mGames.CURRENT_GAME.game_author;
            GAME_TEMP.game_difficulty_level = mainActivity.mGames.CURRENT_GAME.game_difficulty_level;
            GAME_TEMP.number_of_machines = mainActivity.mGames.CURRENT_GAME.number_of_machines;
            GAME_TEMP.number_of_clays = mainActivity.mGames.CURRENT_GAME.number_of_clays;
            GAME_TEMP.total_run_time = mainActivity.mGames.CURRENT_GAME.total_run_time;
            GAME_TEMP.creation_date = mainActivity.mGames.CURRENT_GAME.creation_date;
            GAME_TEMP.is_demo_game = mainActivity.mGames.CURRENT_GAME.is_demo_game;

            // Puts the cursor at the end of the loaded game. For example, total_run_time 30 and
            // number_of_clays 4 give current time 30, clay id 4, current clay 4 and thumb position
            // 30.
            GAME_TEMP.game_current_time = GAME_TEMP.total_run_time;
            GAME_TEMP.game_clay_id = GAME_TEMP.number_of_clays;
            GAME_TEMP.game_current_clay_number = GAME_TEMP.game_clay_id;
            GAME_TEMP.game_current_thumb_position = GAME_TEMP.game_current_time;
        }

        tttgrFieldContainer_222 = (RelativeLayout) mainActivity.findViewById(R.id.tttgrFieldContainer_222);

        //EditText field for choosing the name of a new game.
        game_name_field = (EditTextCustom) mainActivity.findViewById(R.id.game_name_field);
        // Each custom field gets its own Constants id in FIELD_ID.
        game_name_field.FIELD_ID = Constants.ET_ID_GB_GAME_NAME;

        timeText = (TextView) mainActivity.findViewById(R.id.timeText);

        //Textfields for clay rotate, roll, and tilt values.
        ftFieldRotDegree = (EditTextCustom) mainActivity.findViewById(R.id.ftFieldRotDegree);
        ftFieldRotDegree.FIELD_ID = Constants.ET_ID_ROT_DEG;

        ftFieldRolDegree = (EditTextCustom) mainActivity.findViewById(R.id.ftFieldRolDegree);
        ftFieldRolDegree.FIELD_ID = Constants.ET_ID_ROL_DEG;

        ftFieldTilDegree = (EditTextCustom) mainActivity.findViewById(R.id.ftFieldTilDegree);
        ftFieldTilDegree.FIELD_ID = Constants.ET_ID_TIL_DEG;

        //TextField to get information from a specific game.
        game_author_and_date = (TextView) mainActivity.findViewById(R.id.game_author_and_date);

        clayTargetNumber = (TextView) mainActivity.findViewById(R.id.clayTargetNumber);

        SEEK_BAR_CONTAINER = (RelativeLayout) mainActivity.findViewById(R.id.seekbarContainer);

        //full functionality buttons
        saveGameText = (TextView) mainActivity.findViewById(R.id.saveGameText);
        loadGameText = (TextView) mainActivity.findViewById(R.id.loadGameText);
        newGameText = (TextView) mainActivity.findViewById(R.id.newGameText);
        newFullBtn = (LinearLayout) mainActivity.findViewById(R.id.newFullBtn);
        loadFullBtn = (LinearLayout) mainActivity.findViewById(R.id.loadFullBtn);
        saveFullBtn = (LinearLayout) mainActivity.findViewById(R.id.saveFullBtn);

        //set the edittext fields to show the correct text size
        mainActivity.mGlobals.setEditTextSize(ftFieldRotDegree, R.dimen.text_size_m);
        mainActivity.mGlobals.setEditTextSize(ftFieldRolDegree, R.dimen.text_size_m);
        mainActivity.mGlobals.setEditTextSize(ftFieldTilDegree, R.dimen.text_size_m);

        //set the settings buttons to show the correct text size


        mainActivity.mGlobals.setTextSize(clayTargetNumber, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(game_name_field, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(timeText, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(game_author_and_date, R.dimen.text_size_xs);
        mainActivity.mGlobals.setTextSize((TextView) mainActivity.findViewById(R.id.newGameText), R.dimen.text_size_s);
        mainActivity.mGlobals.setTextSize((TextView) mainActivity.findViewById(R.id.loadGameText), R.dimen.text_size_s);
        mainActivity.mGlobals.setTextSize(saveGameText, R.dimen.text_size_s);
        mainActivity.mGlobals.setTextSize(loadGameText, R.dimen.text_size_s);
        mainActivity.mGlobals.setTextSize(newGameText, R.dimen.text_size_s);

        //set the min and max values of the degree boxes
        ftFieldRotDegree.setIntMinMax(Constants.MOTOR_DEG_RANGE_ROTATE_MIN, Constants.MOTOR_DEG_RANGE_ROTATE_MAX);
        ftFieldRolDegree.setIntMinMax(Constants.MOTOR_DEG_RANGE_ROLL_MIN, Constants.MOTOR_DEG_RANGE_ROLL_MAX);
        ftFieldTilDegree.setIntMinMax(Constants.MOTOR_DEG_RANGE_TILT_MIN, Constants.MOTOR_DEG_RANGE_TILT_MAX);

        //spinner class / drop down menu for selecting level of difficulty
        diffDropDown = (Spinner) mainActivity.findViewById(R.id.diffDropDown);
        //attach custom adapter
        int flags[] = {R.drawable.ic_new_gauge_1, R.drawable.ic_new_gauge_2, R.drawable.ic_new_gauge_3};
        ImageSpinnerAdapter customAdapter = new ImageSpinnerAdapter(mainActivity.getApplicationContext(), flags, difficultyNames);
        diffDropDown.setAdapter(customAdapter);
        // Stored levels are 1-based (the listener writes position + 1), so a loaded game's level 2
        // selects position 1, "Advanced". A new game passes its raw level value instead.
        if (FRAG_STATE == Constants.GR_FRAG_STATE_GAME_LOADED) {
            diffDropDown.setSelection(GAME_TEMP.game_difficulty_level - 1);
        } else {
            diffDropDown.setSelection(GAME_TEMP.game_difficulty_level);
        }
        // ###returns changes to the difficulty level of the new game
        diffDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Converts spinner position 0..2 into difficulty level 1..3 on GAME_TEMP.
                GAME_TEMP.game_difficulty_level = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // *** HOW TO MAKE ENTIRE LAYOUT CLICKABLE ***
        newFullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newClicked();
            }
        });
        loadFullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGame();
            }
        });
        saveFullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveThisGame();
            }
        });

        //ONLY ASSIGNS ON CLICKS TO BTNS THAT DONT HAVE FULL CLICKABLE LINEAR LAYOUTS
        for (int z = 0; z < BTNS_StringIDs.length; z++) {
            final String btnStr = BTNS_StringIDs[z];
            BTNS[z] = (ImageButton) mainActivity.findViewById(mainActivity.mGlobals.getResId(btnStr, R.id.class));
            // Both operands come from string literals in this class, which Java interns, so the
            // reference test matches exactly the three names new, load and save.
            if (BTNS[z] != null && (btnStr != BTN_NEW && btnStr != BTN_LOAD && btnStr != BTN_SAVE)) {
                BTNS[z].setOnClickListener(new View.OnClickListener() {
                    //###OnClick (Arrays)
                    @Override
                    public void onClick(View v) {
                        // New, load and save never reach this switch because they are filtered out
                        // above; a name with no case does nothing.
                        switch (btnStr) {
                            case BTN_RECORD: recordClicked(); break;
                            case BTN_STOP  : stopClicked(); break;
                            case BTN_PLAY  : playClicked(); break;
                            case BTN_PREV_GAME: loadPreviousGame(); break;
                            case (BTN_NEXT_GAME): loadNextGame(); break;
                            case (BTN_DELETE_CLAY): deleteClay(); break;
                            case (BTN_ADD_CLAY): addClay(); break;
                            case (BTN_PAUSE): pauseGame(); break;
                        }
                    }
                });
            }
        }

        // Must follow the lookup loop, because setupBtnColors colours the entries of BTNS.
        setupBtnColors();

        // A loaded game's seekbar spans its current time, which is set to total_run_time above; a
        // new game gets the full GAME_TIME_MAX range.
        if (FRAG_STATE == Constants.GR_FRAG_STATE_GAME_LOADED) {
            setupSeekbar(GAME_TEMP.game_current_time);
        } else {
            setupSeekbar(Constants.GAME_TIME_MAX);
        }
    }//setup

    /**
     * Public wrapper that builds a new seekbar of the given length in place of the old one.
     */
    public void setupSeekbar(int maxSize) {
        seekbarInitialization(maxSize);
    }

    /**
     * HELPER : Sets the initial colors of each button within the games fragment.
     */
    private void setupBtnColors() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        for (int i = 0; i < BTNS_IDs.length; i++) {
            int newColor = Colors.BLUE_STATIC;
            switch(i) {
                case Constants.GR_BTN_INDEX_NEW: newColor = Colors.BLUE_STATIC; break;
                case Constants.GR_BTN_INDEX_LOAD: newColor = Colors.BLUE_STATIC; break;
                case Constants.GR_BTN_INDEX_RECORD: newColor = Colors.RED_STATIC; break;
                case Constants.GR_BTN_INDEX_STOP: newColor = Colors.DARK_GREY_STATIC; break;
                case Constants.GR_BTN_INDEX_PLAY: newColor = Colors.GREEN_STATIC; break;
                case Constants.GR_BTN_INDEX_SAVE: newColor = Colors.BLUE_STATIC; break;
                case Constants.GR_BTN_INDEX_PREVIOUS_GAME: newColor = Colors.LIGHT_GREY_STATIC; break;
                case Constants.GR_BTN_INDEX_NEXT_GAME: newColor = Colors.LIGHT_GREY_STATIC; break;
                case Constants.GR_BTN_INDEX_DELETE_CLAY: newColor = Colors.BLUE_STATIC; break;
                case Constants.GR_BTN_INDEX_ADD_CLAY: newColor = Colors.BLUE_STATIC; break;
                case Constants.GR_BTN_INDEX_PAUSE: newColor = Colors.BLUE_STATIC; break;
            }
            //lets build some custom button / icon colors. The following buttons have a different style.
            if (i != Constants.GR_BTN_INDEX_DELETE_CLAY && i != Constants.GR_BTN_INDEX_ADD_CLAY) {
                mainActivity.mGlobals.setIconColor(BTNS[i], newColor);
            }
        }
    }

    /**
     * MAIN : Updates all UI elements with the current STATE of the fragment and the currently loaded GAME_TEMP.
     */
    public void updateUI() {
        //### UPDATE UI METHOD (RUNS EVERY TIME A STATE CHANGE OCCURS)
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        updateActiveBtns();

        switch(FRAG_STATE) {
            case Constants.GR_FRAG_STATE_NEW_GAME: //uninitialized stop
                mainActivity.mGlobals.GAME_RECORDING_IN_PROGRESS = false;
                // The fresh path runs once per "New": the flag is cleared here and set again by
                // continueNewClicked.
                if (newGameFreshLoad) {
                    newGameFreshLoad = false;

                    // RESET AND PRIME THE GAME_TEMP
                    GAME_TEMP = null;
                    GAME_TEMP = new Game();

                    //now prime the new clean game
                    GAME_TEMP.game_name = "New Game";
                    GAME_TEMP.game_author = mainActivity.mGlobals.getUserAuthor();
                    GAME_TEMP.game_clay_id = 0;
                    GAME_TEMP.game_difficulty_level = 1;
                    GAME_TEMP.number_of_machines = 0;
                    GAME_TEMP.number_of_clays = 0;
                    GAME_TEMP.total_run_time = 0;
                    GAME_TEMP.creation_date = mainActivity.mGlobals.getSimpleTimeStamp("today");
                    GAME_TEMP.clay_time_points = new int[0];
                    GAME_TEMP.game_current_time = 0;
                    GAME_TEMP.game_current_clay_number = 0;
                    GAME_TEMP.game_current_thumb_position = 0;

                    //CLEAN THE UI FOR THE NEW GAME
                    //clean up the stuff on the actual UI for the new game
                    game_name_field.setText(GAME_TEMP.game_name);
                    updateAuthorAndDate(true);
                    diffDropDown.setSelection(GAME_TEMP.game_difficulty_level - 1);
                    // Both seekbar limits go to 0 (the run time just set) before the thumb is
                    // moved with zero time and zero clays, which empties the timeline.
                    SEEK_BAR.LAST_POSITION = GAME_TEMP.total_run_time;
                    SEEK_BAR.TIME_END = GAME_TEMP.total_run_time;
                    SEEK_BAR.fullMoveThumb(GAME_TEMP.total_run_time, GAME_TEMP.number_of_clays, true);
                    // updateTimeText also copies SEEK_BAR.TIME_END back into
                    // GAME_TEMP.total_run_time, so it rewrites the run time as well as showing it.
                    updateTimeText(GAME_TEMP.total_run_time);
                    // In the new-game state redrawSeekBar sets TIME_END to GAME_TIME_MAX and moves
                    // the thumb back to 0, which makes the full recording range available again.
                    redrawSeekBar();
                    SEEK_BAR.seekBar.setEnabled(true);

                } else {
                    updateNameAndDifficultySelections();
                    updateAuthorAndDate(false);
                    updateTimeText(GAME_TEMP.total_run_time);
                    // A game without clays keeps whatever seekbar it already has, and only an
                    // error line is logged.
                    if (GAME_TEMP.number_of_clays > 0) {
                        redrawSeekBar();
                        SEEK_BAR.seekBar.setEnabled(true);
                        SEEK_BAR.LAST_POSITION = GAME_TEMP.total_run_time;
                        SEEK_BAR.TIME_END = GAME_TEMP.total_run_time;
                        SEEK_BAR.fullMoveThumb(GAME_TEMP.total_run_time, GAME_TEMP.number_of_clays, true);
                    } else {
                        
                        mainActivity.DEBUG.loge("Throws: " + "No Throws Recorded");
                    }
                }
                break;
            // While recording the user cannot drag the thumb; it follows
            // game_current_thumb_position and number_of_clays.
            case Constants.GR_FRAG_STATE_LIVE_RECORDING: //recording
                redrawSeekBar();
                SEEK_BAR.seekBar.setEnabled(false);
                SEEK_BAR.fullMoveThumb(GAME_TEMP.game_current_thumb_position, GAME_TEMP.number_of_clays, false); //UPADTE CLAYS ON SCREEN
                break;
            case Constants.GR_FRAG_STATE_GAME_LOADED: //stop

                if (FRAG_STATE == Constants.GR_FRAG_STATE_GAME_LOADED) {
                    // Shows the angles of GAME_TEMP.game_current_clay_number, which
                    // setupUIElements sets to the last clay of a loaded game.
                    updateClayAnglesText(GAME_TEMP.game_current_clay_number);
                }

                updateNameAndDifficultySelections();
                updateAuthorAndDate(false);
                updateTimeText(GAME_TEMP.total_run_time);
                if (GAME_TEMP.number_of_clays > 0) {
                    redrawSeekBar();
                    SEEK_BAR.seekBar.setEnabled(true);
                    SEEK_BAR.LAST_POSITION = GAME_TEMP.total_run_time;
                    SEEK_BAR.TIME_END = GAME_TEMP.total_run_time;
                    SEEK_BAR.fullMoveThumb(GAME_TEMP.total_run_time, GAME_TEMP.number_of_clays, true);
                    // Goes through the activity's FRAGMENT_GAME_RECORDER reference.
                    // targetTheProperMinis returns early unless the gateway is connected and
                    // enough machines are present.
                    mainActivity.FRAGMENT_GAME_RECORDER.targetTheProperMinis(GAME_TEMP.game_current_clay_number);
                } else {
                    
                    mainActivity.DEBUG.loge("Throws: " + "No Throws Recorded");
                }
                break;
            // Playing locks the seekbar just as recording does; the thumb is moved by code, not by
            // the user.
            case Constants.GR_FRAG_STATE_GAME_PLAYING: //start playing game
                redrawSeekBar();
                SEEK_BAR.seekBar.setEnabled(false);
                SEEK_BAR.fullMoveThumb(GAME_TEMP.game_current_thumb_position, GAME_TEMP.number_of_clays, false); //UPADTE CLAYS ON SCREEN
                break;
        }
    }

    /**
     * A lighter refresh than updateUI: it skips the button and field pass and acts only in the
     * recording and playing states. In playing it hands off to playCheckShowThrow, which moves the
     * thumb and fires any throw due.
     */
    public void quickUIUpdate() {
        switch(FRAG_STATE) {
            case Constants.GR_FRAG_STATE_LIVE_RECORDING: //recording
                redrawSeekBar();
                SEEK_BAR.seekBar.setEnabled(false);
                SEEK_BAR.fullMoveThumb(GAME_TEMP.game_current_thumb_position, GAME_TEMP.number_of_clays, false);
                break;
            case Constants.GR_FRAG_STATE_GAME_PLAYING: //start playing game
                redrawSeekBar();
                SEEK_BAR.seekBar.setEnabled(false);
                MainActivity.instance.FRAGMENT_GAME_RECORDER.playCheckShowThrow();
                break;
        }
    }

    /**
     * MAIN : Segment of the updateUI callback which sets the alphas and the activeness of each of the btns
     *        within the fragment.
     */
    private void updateActiveBtns() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        for (int i = 0; i < BTNS_IDs.length; i++) {
            //individual button settings per state
            switch(FRAG_STATE) {
                // The save index has no case in any of these per-button switches; the save button
                // is set in the field block further down.
                case Constants.GR_FRAG_STATE_NEW_GAME: //uninitialized stop
                    switch(i) {
                        case Constants.GR_BTN_INDEX_NEW:
                        case Constants.GR_BTN_INDEX_LOAD:
                        case Constants.GR_BTN_INDEX_STOP:
                        case Constants.GR_BTN_INDEX_PLAY:
                        case Constants.GR_BTN_INDEX_DELETE_CLAY:
                        case Constants.GR_BTN_INDEX_ADD_CLAY:
                            //for all the variables on this level light them up
                            BTNS[i].setAlpha(1.0F);
                            BTNS[i].setClickable(true);
                            break;
                        // Entering the new-game state resets the record icon to fully visible.
                        case Constants.GR_BTN_INDEX_RECORD: //record btn blinks on its own
                            recordingIconOn = true;
                            BTNS[i].setAlpha(1.0F);
                            BTNS[i].setClickable(true);
                            break;
                        case Constants.GR_BTN_INDEX_PREVIOUS_GAME:
                        case Constants.GR_BTN_INDEX_NEXT_GAME:
                        case Constants.GR_BTN_INDEX_PAUSE:
                            //for all other variables on this level light them low
                            BTNS[i].setAlpha(0.2F);
                            BTNS[i].setClickable(false);
                            break;
                    }
                    break;
                // During recording only the stop button can be tapped.
                case Constants.GR_FRAG_STATE_LIVE_RECORDING: //recording start
                    switch(i) {
                        case Constants.GR_BTN_INDEX_NEW:
                        case Constants.GR_BTN_INDEX_LOAD:
                        case Constants.GR_BTN_INDEX_PLAY:
                        case Constants.GR_BTN_INDEX_PREVIOUS_GAME:
                        case Constants.GR_BTN_INDEX_NEXT_GAME:
                        case Constants.GR_BTN_INDEX_PAUSE:
                        case Constants.GR_BTN_INDEX_ADD_CLAY:
                        case Constants.GR_BTN_INDEX_DELETE_CLAY:
                            //for all other variables on this level light them low
                            BTNS[i].setAlpha(0.2F);
                            BTNS[i].setClickable(false);
                            break;
                        // During recording the alpha follows recordingIconOn; a second tap is
                        // not taken.
                        case Constants.GR_BTN_INDEX_RECORD: //record btn persists
                            if (recordingIconOn) {
                                BTNS[i].setAlpha(1.0F);
                            } else {
                                BTNS[i].setAlpha(0.2F);
                            }
                            BTNS[i].setClickable(false);
                            break;
                        case Constants.GR_BTN_INDEX_STOP:
                            //for all the variables on this level light them up
                            BTNS[i].setAlpha(1.0F);
                            BTNS[i].setClickable(true);
                            break;
                    }
                    break;
                // Previous and next depend on neighbours in allGamesNamesList. Add and delete clay
                // are turned off for demo games, judged by GAME_TEMP.is_demo_game == 1.
                case Constants.GR_FRAG_STATE_GAME_LOADED: //stopped
                    switch(i) {
                        case Constants.GR_BTN_INDEX_NEW:
                        case Constants.GR_BTN_INDEX_LOAD:
                        case Constants.GR_BTN_INDEX_STOP:
                        case Constants.GR_BTN_INDEX_PLAY:
                            //for all the variables on this level light them up
                            BTNS[i].setAlpha(1.0F);
                            BTNS[i].setClickable(true);
                            break;
                        case Constants.GR_BTN_INDEX_RECORD: //record btn non persist
                        case Constants.GR_BTN_INDEX_PAUSE:
                            //for all other variables on this level light them low
                            BTNS[i].setAlpha(0.2F);
                            BTNS[i].setClickable(false);
                            break;
                        case Constants.GR_BTN_INDEX_PREVIOUS_GAME:
                            if (hasPreviousGame()) {
                                BTNS[i].setAlpha(1.0F);
                                BTNS[i].setClickable(true);
                            } else {
                                BTNS[i].setAlpha(0.2F);
                                BTNS[i].setClickable(false);
                            }
                            break;
                        case Constants.GR_BTN_INDEX_NEXT_GAME:
                            if (hasNextGame()) {
                                BTNS[i].setAlpha(1.0F);
                                BTNS[i].setClickable(true);
                            } else {
                                BTNS[i].setAlpha(0.2F);
                                BTNS[i].setClickable(false);
                            }
                            break;
                        case Constants.GR_BTN_INDEX_ADD_CLAY:
                        case Constants.GR_BTN_INDEX_DELETE_CLAY:
                            if (GAME_TEMP.is_demo_game == 1) {
                                BTNS[i].setAlpha(0.2F);
                                BTNS[i].setClickable(false);
                            } else {
                                BTNS[i].setAlpha(1.0F);
                                BTNS[i].setClickable(true);
                            }
                            break;
                    }
                    break;
                // During playback only stop can be tapped, which makes stopClicked the only way
                // out of this state from these buttons.
                case Constants.GR_FRAG_STATE_GAME_PLAYING: //play start
                    switch(i) {
                        case Constants.GR_BTN_INDEX_NEW:
                        case Constants.GR_BTN_INDEX_LOAD:
                        case Constants.GR_BTN_INDEX_RECORD:
                        case Constants.GR_BTN_INDEX_PLAY:
                        case Constants.GR_BTN_INDEX_PREVIOUS_GAME:
                        case Constants.GR_BTN_INDEX_NEXT_GAME:
                        case Constants.GR_BTN_INDEX_PAUSE:
                        case Constants.GR_BTN_INDEX_ADD_CLAY:
                        case Constants.GR_BTN_INDEX_DELETE_CLAY:
                            //for all the variables on this level light them low
                            BTNS[i].setAlpha(0.2F);
                            BTNS[i].setClickable(false);
                            break;
                        case Constants.GR_BTN_INDEX_STOP:
                            //light the stop btn up
                            BTNS[i].setAlpha(1.0F);
                            BTNS[i].setClickable(true);
                            break;
                    }
                    break;
            }
            //individual field settings per state
            switch(FRAG_STATE) {
                case Constants.GR_FRAG_STATE_NEW_GAME:
                    //name selector
                    game_name_field.setFocusableInTouchMode(true);
                    game_name_field.setAlpha(1f);
                    //difficulty selector
                    diffDropDown.setEnabled(true);
                    diffDropDown.setAlpha(1f);
                    //rotate field
                    ftFieldRotDegree.setFocusableInTouchMode(true);
                    ftFieldRotDegree.setAlpha(1f);
                    //roll field
                    ftFieldRolDegree.setFocusableInTouchMode(true);
                    ftFieldRolDegree.setAlpha(1f);
                    //tilt field
                    ftFieldTilDegree.setFocusableInTouchMode(true);
                    ftFieldTilDegree.setAlpha(1f);
                    //save btn and text
                    BTNS[Constants.GR_BTN_INDEX_SAVE].setClickable(true);
                    BTNS[Constants.GR_BTN_INDEX_SAVE].setAlpha(1.0F);
                    saveGameText.setAlpha(1.0F);
                    //load btn and text
                    BTNS[Constants.GR_BTN_INDEX_LOAD].setClickable(true);
                    BTNS[Constants.GR_BTN_INDEX_LOAD].setAlpha(1.0F);
                    loadGameText.setAlpha(1.0F);
                    //new btn and text
                    BTNS[Constants.GR_BTN_INDEX_NEW].setClickable(true);
                    BTNS[Constants.GR_BTN_INDEX_NEW].setAlpha(1.0F);
                    newGameText.setAlpha(1.0F);
                    break;
                case Constants.GR_FRAG_STATE_LIVE_RECORDING:
                    //name selector
                    game_name_field.setFocusableInTouchMode(false);
                    game_name_field.setAlpha(0.2F);
                    //difficulty selector
                    diffDropDown.setEnabled(false);
                    diffDropDown.setAlpha(0.2F);
                    //rotate field
                    ftFieldRotDegree.setFocusableInTouchMode(false);
                    ftFieldRotDegree.setAlpha(1.0F);
                    //roll field
                    ftFieldRolDegree.setFocusableInTouchMode(false);
                    ftFieldRolDegree.setAlpha(1.0F);
                    //tilt field
                    ftFieldTilDegree.setFocusableInTouchMode(false);
                    ftFieldTilDegree.setAlpha(1.0F);
                    //save btn and text
                    BTNS[Constants.GR_BTN_INDEX_SAVE].setClickable(false);
                    BTNS[Constants.GR_BTN_INDEX_SAVE].setAlpha(0.2F);
                    saveGameText.setAlpha(0.2F);
                    //new btn and text
                    BTNS[Constants.GR_BTN_INDEX_NEW].setClickable(false);
                    BTNS[Constants.GR_BTN_INDEX_NEW].setAlpha(0.2F);
                    newGameText.setAlpha(0.2F);
                    //load btn and text
                    BTNS[Constants.GR_BTN_INDEX_LOAD].setClickable(false);
                    BTNS[Constants.GR_BTN_INDEX_LOAD].setAlpha(0.2F);
                    loadGameText.setAlpha(0.2F);
                    break;
                // Here demo status is judged by the name being in gamesNamesListDemos, while the
                // add and delete buttons above use the is_demo_game flag.
                case Constants.GR_FRAG_STATE_GAME_LOADED:
                    //name selector
                    game_name_field.setAlpha(1.0F);
                    //difficulty selector
                    diffDropDown.setAlpha(1.0F);
                    //rotate field
                    ftFieldRotDegree.setAlpha(1.0F);
                    //roll field
                    ftFieldRolDegree.setAlpha(1.0F);
                    //tilt field
                    ftFieldTilDegree.setAlpha(1.0F);
                    //load btn and text
                    BTNS[Constants.GR_BTN_INDEX_LOAD].setClickable(true);
                    BTNS[Constants.GR_BTN_INDEX_LOAD].setAlpha(1.0F);
                    loadGameText.setAlpha(1.0F);
                    //new btn and text
                    BTNS[Constants.GR_BTN_INDEX_NEW].setClickable(true);
                    BTNS[Constants.GR_BTN_INDEX_NEW].setAlpha(1.0F);
                    newGameText.setAlpha(1.0F);
                    if (mainActivity.mGames.gamesNamesListDemos.contains(GAME_TEMP.game_name)) {
                        //prevent user from changing information about the Demo Games
                        //name selector
                        game_name_field.setFocusableInTouchMode(false);
                        //rotate field
                        ftFieldRotDegree.setFocusableInTouchMode(false);
                        //roll field
                        ftFieldRolDegree.setFocusableInTouchMode(false);
                        //tilt field
                        ftFieldTilDegree.setFocusableInTouchMode(false);
                        //difficulty selector
                        diffDropDown.setEnabled(false);
                        //save btn and text
                        BTNS[Constants.GR_BTN_INDEX_SAVE].setClickable(false);
                        BTNS[Constants.GR_BTN_INDEX_SAVE].setAlpha(0.2F);
                        saveGameText.setAlpha(0.2F);
                    } else {
                        //user can change information about non-demo games
                        //name selector
                        game_name_field.setFocusableInTouchMode(true);
                        //rotate field
                        ftFieldRotDegree.setFocusableInTouchMode(true);
                        //roll field
                        ftFieldRolDegree.setFocusableInTouchMode(true);
                        //tilt field
                        ftFieldTilDegree.setFocusableInTouchMode(true);
                        //difficulty selector
                        diffDropDown.setEnabled(true);
                        //save btn and text
                        BTNS[Constants.GR_BTN_INDEX_SAVE].setClickable(true);
                        BTNS[Constants.GR_BTN_INDEX_SAVE].setAlpha(1.0F);
                        saveGameText.setAlpha(1.0F);
                    }
                    break;
                case Constants.GR_FRAG_STATE_GAME_PLAYING:
                    //name selector
                    game_name_field.setFocusableInTouchMode(false);
                    game_name_field.setAlpha(1.0F);
                    //difficulty selector
                    diffDropDown.setEnabled(false);
                    diffDropDown.setAlpha(1.0F);
                    //rotate field
                    ftFieldRotDegree.setFocusableInTouchMode(false);
                    ftFieldRotDegree.setAlpha(1.0F);
                    //roll field
                    ftFieldRolDegree.setFocusableInTouchMode(false);
                    ftFieldRolDegree.setAlpha(1.0F);
                    //tilt field
                    ftFieldTilDegree.setFocusableInTouchMode(false);
                    ftFieldTilDegree.setAlpha(1.0F);
                    //save btn and text
                    BTNS[Constants.GR_BTN_INDEX_SAVE].setClickable(false);
                    BTNS[Constants.GR_BTN_INDEX_SAVE].setAlpha(0.2F);
                    saveGameText.setAlpha(0.2F);
                    //new btn and text
                    BTNS[Constants.GR_BTN_INDEX_NEW].setClickable(false);
                    BTNS[Constants.GR_BTN_INDEX_NEW].setAlpha(0.2F);
                    newGameText.setAlpha(0.2F);
                    //load btn and text
                    BTNS[Constants.GR_BTN_INDEX_LOAD].setClickable(false);
                    BTNS[Constants.GR_BTN_INDEX_LOAD].setAlpha(0.2F);
                    loadGameText.setAlpha(0.2F);
                    break;
            }
            updateFieldActivation();
        }
    }

    /**
     * tttBuilder stays null until continueTBuilder runs, hence each check. The field takes touches
     * while new or recording, and while stopped unless the game is a demo.
     */
    public void updateFieldActivation() {
        switch(FRAG_STATE) {
            case Constants.GR_FRAG_STATE_NEW_GAME:
                if (tttBuilder != null) {
                    tttBuilder.setActive(true);
                }
                break;
            case Constants.GR_FRAG_STATE_LIVE_RECORDING:
                if (tttBuilder != null) {
                    tttBuilder.setActive(true);
                }
                break;
            case Constants.GR_FRAG_STATE_GAME_LOADED:
                if (tttBuilder != null) {
                    // Uses the same name test as updateActiveBtns, so a demo game's field cannot
                    // be touched while it is loaded.
                    if (mainActivity.mGames.gamesNamesListDemos.contains(GAME_TEMP.game_name)) {
                        tttBuilder.setActive(false);
                    } else {
                        tttBuilder.setActive(true);
                    }
                }
                break;
            case Constants.GR_FRAG_STATE_GAME_PLAYING:
                if (tttBuilder != null) {
                    tttBuilder.setActive(false);
                }
                break;
        }
    }

    /**
     * Shows currentPosition and SEEK_BAR.TIME_END, both formatted by secondsIntToStringTime with "
     * / " between them. It also writes TIME_END into GAME_TEMP.total_run_time, so callers change
     * the game's run time as well.
     */
    public void updateTimeText(int currentPosition) {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        GAME_TEMP.total_run_time = SEEK_BAR.TIME_END;

        //get the time in seconds
        timeText.setText(mainActivity.mGlobals.secondsIntToStringTime(currentPosition) + " / " + mainActivity.mGlobals.secondsIntToStringTime(SEEK_BAR.TIME_END));
    }

    /**
     * Shows "clay / total", for example "3/7" for the third of seven clays.
     */
    public void updateClayNumberText(int thisClayNumber) {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        clayTargetNumber.setText(thisClayNumber + "/" + GAME_TEMP.number_of_clays);
    }

    /**
     * Treats clayPositions as keyed 1..size. A number at or below 0 (when key 0 is absent) or
     * above the size means no clay at this point: the fields show "-", the marker is removed and,
     * unless recording, all machines are untargeted. Otherwise the angles are shown and the marker
     * is drawn.
     */
    public void updateClayAnglesText(int thisClayNumber) {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        if (thisClayNumber <= 0 && !GAME_TEMP.clayPositions.containsKey(0)) {
            //###this happens when you are in between clay points. Such as when you move between to clay presentations.
            ftFieldRotDegree.setText("-");
            ftFieldRolDegree.setText("-");
            ftFieldTilDegree.setText("-");
            removeClayFromField();
            // Targeting is left as it is during live recording; in every other state it is cleared
            // along with the display.
            if (FRAG_STATE != Constants.GR_FRAG_STATE_LIVE_RECORDING) {
                mainActivity.mMachines.unTargetAllMinis();
            }
        } else {
            if (thisClayNumber > GAME_TEMP.clayPositions.size()) {
                //this happens when the latest clay exists at the very end of the game.
                //such as the fact that a game might be 30 secs but the latest existing clay is at 25sec.
                ftFieldRotDegree.setText("-");
                ftFieldRolDegree.setText("-");
                ftFieldTilDegree.setText("-");
                removeClayFromField();
                if (FRAG_STATE != Constants.GR_FRAG_STATE_LIVE_RECORDING) {
                    mainActivity.mMachines.unTargetAllMinis();
                }
            } else {
                // Rotate is stored in degrees and only constrained to the rotate range. Roll and
                // tilt are stored on a 1..255 scale and passed to map_off_by_1_fix together with
                // that source range and the motor degree range.
                ftFieldRotDegree.setText(Integer.toString(mainActivity.mGlobals.constrain(GAME_TEMP.clayPositions.get(thisClayNumber)[0], Constants.MOTOR_DEG_RANGE_ROTATE_MIN, Constants.MOTOR_DEG_RANGE_ROTATE_MAX)) + "°");
                ftFieldRolDegree.setText(Integer.toString(mainActivity.mGlobals.map_off_by_1_fix(GAME_TEMP.clayPositions.get(thisClayNumber)[1], 1, 255, Constants.MOTOR_DEG_RANGE_ROLL_MIN, Constants.MOTOR_DEG_RANGE_ROLL_MAX)) + "°");
                ftFieldTilDegree.setText(Integer.toString(mainActivity.mGlobals.map_off_by_1_fix(GAME_TEMP.clayPositions.get(thisClayNumber)[2], 1, 255, Constants.MOTOR_DEG_RANGE_TILT_MIN, Constants.MOTOR_DEG_RANGE_TILT_MAX)) + "°");

                //The purpose of this check is to make sure that the short game TBuilder game that is built by the user
                //does not crash when looking for the first clay position programmed.
                if (tttBuilder != null) {
                    // The marker needs the field builder and a clay under key 1; its position
                    // comes from getXYOfClay applied to the current clay's three stored values.
                    if (GAME_TEMP.clayPositions.size() >= 1) {
                        if (GAME_TEMP.clayPositions.get(1) != null) {
                            PointF xyPos = tttBuilder.getXYOfClay(
                                    GAME_TEMP.clayPositions.get(thisClayNumber)[0],
                                    GAME_TEMP.clayPositions.get(thisClayNumber)[1],
                                    GAME_TEMP.clayPositions.get(thisClayNumber)[2]);
                            drawClayOnField((double) xyPos.x, (double) xyPos.y);
                        }
                    }
                }
            }
        }
    }

    public void updateNameAndDifficultySelections() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        game_name_field.setText(GAME_TEMP.game_name);
        //if this is a demo game we need to change the style
        if (GAME_TEMP.is_demo_game == 1) {
            game_name_field.setTypeface(null, Typeface.ITALIC);
        } else {
            game_name_field.setTypeface(null, Typeface.NORMAL);
        }
        diffDropDown.setSelection(GAME_TEMP.game_difficulty_level - 1);
    }

    /**
     * With dateNow true, creation_date is first stamped with getTodayTimeStamp, so the label shows
     * the author and the new date.
     */
    public void updateAuthorAndDate(boolean dateNow) {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        if (dateNow) {
            GAME_TEMP.creation_date = mainActivity.mGlobals.getTodayTimeStamp();
        }
        game_author_and_date.setText(GAME_TEMP.game_author + " - " + mainActivity.mGlobals.getSimpleTimeStamp(GAME_TEMP.creation_date));
    }

    //draws the clay marker at the given x and y position on the field
    public void drawClayOnField(double x, double y) {
        // The marker size is 20 dp converted to pixels for this screen.
        float maxSize = mainActivity.mGlobals.getPixelsFromDp(20);

        ClayOnScreen thisClay = new ClayOnScreen(mainActivity, (float) x, (float) y, (int) maxSize);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        thisClay.setLayoutParams(lp);

        //remove the old clay
        removeClayFromField();

        // A new generated id each time lets removeClayFromField find exactly this marker later.
        UNIQUE_ID = View.generateViewId();
        thisClay.setId(UNIQUE_ID);
        if (tttgrFieldContainer_222 != null) {
            tttgrFieldContainer_222.addView(thisClay);
        }
    }

    public void removeClayFromField() {
        if (tttgrFieldContainer_222 != null) {
            // When no view with UNIQUE_ID is in the container, nothing is removed.
            View clayView = tttgrFieldContainer_222.findViewById(UNIQUE_ID);
            if (clayView != null) {
                // This clears every child of the container, not just the marker. The container
                // must hold nothing but the clay marker.
                tttgrFieldContainer_222.removeAllViews();
            }
        }
    }

    /**
     * Creates a new SeekbarClays on each call and puts its view in place of whatever the container
     * held.
     */
    private void seekbarInitialization(int maxSize) {
        //CALL THE INITIAL SEEKBAR SETUP
        SEEK_BAR = new SeekbarClays(mainActivity);
        SEEK_BAR.buildSeekBar(maxSize);
        SEEK_BAR_CONTAINER.removeAllViews();
        SEEK_BAR_CONTAINER.addView(SEEK_BAR.WHOLE_CONTAINER);
    }

    /**
     * RESPONDS AND REFIGURES THE SEEKBAR BASED ON THE NUMBER OF POINTS OF REFERENCE, THE NUMBER OF
     * POINTS, AND THE IMPORTANCE LEVEL OF EACH POINT OF REFERENCE.
     */
    public void redrawSeekBar() {
        // Recomputes clay_time_points from the game's clays before the seekbar length is derived
        // from them.
        GAME_TEMP.calculateClayPoints();
        // TIME_END takes the last time point only when there are at least two entries: [0, 5, 12]
        // gives 12, while a single entry [7] gives 0.
        if (GAME_TEMP.clay_time_points.length - 1  > 0) {
            SEEK_BAR.TIME_END = GAME_TEMP.clay_time_points[GAME_TEMP.clay_time_points.length-1];
        } else {
            SEEK_BAR.TIME_END = 0;
        }

        //we need check if its free style record mode we can go up to the max_time value. user could be physically throwing the clays.
        if(FRAG_STATE == Constants.GR_FRAG_STATE_LIVE_RECORDING || FRAG_STATE == Constants.GR_FRAG_STATE_NEW_GAME) {
            SEEK_BAR.TIME_END = Constants.GAME_TIME_MAX;
        } else if(FRAG_STATE == Constants.GR_FRAG_STATE_GAME_PLAYING) {
            SEEK_BAR.TIME_END = GAME_TEMP.total_run_time;
        }

        //we need to ensure that the last known position is still valid and doesnt exceed the max time value.
        //we need to ensure that the last known time is as least as high you have been with the thumb. and the thumb doesnt exceed the timeChunk
        if(SEEK_BAR.LAST_POSITION > SEEK_BAR.TIME_END) {
            SEEK_BAR.LAST_POSITION = SEEK_BAR.TIME_END;
        }

        // The old bar gets the new maximum; the container is then emptied and the bar rebuilt with
        // the same length before the clay points are drawn on it.
        SEEK_BAR.seekBar.setMax(SEEK_BAR.TIME_END);
        //upadte the game length now that we have an updated handler for the time per chunk
        SEEK_BAR_CONTAINER.removeAllViews();
        SEEK_BAR.buildSeekBar(SEEK_BAR.TIME_END);
        SEEK_BAR_CONTAINER.addView(SEEK_BAR.WHOLE_CONTAINER);
        SEEK_BAR.redrawPoints(GAME_TEMP.clay_time_points);

        // Only in the new-game and loaded states is the thumb sent back to 0 and the nearest clay
        // highlighted; recording and playing keep their moving thumb.
        if( FRAG_STATE != Constants.GR_FRAG_STATE_LIVE_RECORDING && FRAG_STATE != Constants.GR_FRAG_STATE_GAME_PLAYING) {
            //we can update the clay presentation to position 0 and repaint it
            SEEK_BAR.moveThumb(0);
            SEEK_BAR.findAndHighlightClosestClay(0);
        }
    }

    /** END OF SEEKBAR BUILDER
     *
     */

    /* Save THIS Game TO DB
     * Called by the save button on the Games frame
     */
    public void saveThisGame() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        if (mainActivity.mGames.gamesNamesListDemos.contains(GAME_TEMP.getName())) {
            //display error dialog notifying the user that they cannot overwrite demo games
            mainActivity.mGlobals.dialog_alert("Demo Game", "This is a demo game. You cannot overwrite a demo game. Please change the name to save this as a new game.");
        } else {
            if (GAME_TEMP.getName().equals("New Game")) {
                mainActivity.mGlobals.dialog_alert("Name Your Game", "You cannot save a game with this name. Please choose a new name for your game.");
            } else {
                if (GAME_TEMP.number_of_clays > 0) {
                    // Writes GAME_TEMP's name and level back into the widgets, so the saved values
                    // are those already held in GAME_TEMP, not text typed into the field.
                    updateNameAndDifficultySelections();

                    if(FRAG_STATE == Constants.GR_FRAG_STATE_GAME_LOADED) {
                    }
                    if (mainActivity.mGames.AllMyGames.containsKey(GAME_TEMP.getName())) {
                        if (mainActivity.mGames.hasGameChanged(GAME_TEMP)) {
                            // The answer comes back through the handler constant
                            // DIALOG_HANDLER_OVERWRITE_GAME; overwriteGame below performs the
                            // replacement.
                            mainActivity.mGlobals.dialog_question("Overwrite Game?", "A game with the name " + GAME_TEMP.game_name + " already exists. Each game you create must have a unique name.\n\nWould you like to overwrite the existing game with this one?", "Yes", "No", Constants.DIALOG_HANDLER_OVERWRITE_GAME);
                        } else {
                            mainActivity.mGlobals.toast("Game Hasn't Changed");
                        }
                    } else {
                        mainActivity.mGames.saveNewGame(GAME_TEMP);
                    }

                } else {
                    mainActivity.mGlobals.dialog_alert("Empty Game", "You must add at least 1 clay presentation to your game before it can be saved.");
                }
            }
        }
    }

    /**
     * Replaces the stored game of the same name with GAME_TEMP through mGames.
     */
    public void overwriteGame() {
        mainActivity.mGames.overwriteGame(GAME_TEMP);
    }

    /* Starts the process which will reset the current to a blank fresh one
     */
    public void newClicked() {
        // Asks for confirmation only when the game has at least one clay and differs from the
        // stored copy; otherwise it resets at once.
        if (GAME_TEMP.number_of_clays > 0 && mainActivity.mGames.hasGameChanged(GAME_TEMP)) {
            mainActivity.mGlobals.dialog_question("Changes Not Saved", "You have made changes to the game \"" + GAME_TEMP.game_name + "\" and they have not been saved. Starting a new game will remove all the changes you have made to this game.\n\nWould you still like to start a new game?", "Yes", "No", Constants.DIALOG_HANDLER_NEW_VERIFICATION);
        } else {
            continueNewClicked();
        }
    }

    /* Resets to a fresh state
     */
    public void continueNewClicked() {
        //put back to the default setup state
        FRAG_STATE = Constants.GR_FRAG_STATE_NEW_GAME;
        removeClayFromField();
        newGameFreshLoad = true;

        //stop the interval timer
        if (recordingGameIntervalRunner != null) {
            recordingGameIntervalRunner.stopTimerIntervalSimple();
        }

        //UPDATE THE WHOLE UI
        updateUI();
    }

    /* Loads and swaps to the LIST of Saved Games
     */
    public void loadGame() {
        // Same unsaved-changes guard as newClicked; a "Yes" is routed through
        // DIALOG_HANDLER_LOAD_VERIFICATION.
        if (GAME_TEMP.number_of_clays > 0 && mainActivity.mGames.hasGameChanged(GAME_TEMP)) {
            mainActivity.mGlobals.dialog_question("Changes Not Saved", "You have made changes to the game \"" + GAME_TEMP.game_name + "\" and they have not been saved. Loading a new game will remove all the changes you have made to this game.\n\nWould you still like to load a new game?", "Yes", "No", Constants.DIALOG_HANDLER_LOAD_VERIFICATION);
        } else {
            continueLoadGame();
        }
    }

    /* Swaps to loading a different game after confirming certain behaviors and dialog popups.
     */
    public void continueLoadGame() {
        // Stops any recording and puts this fragment back in the new-game state before switching
        // to the saved-games list fragment.
        if (recordingGameIntervalRunner != null) {
            recordingGameIntervalRunner.stopTimerIntervalSimple();
        }
        removeClayFromField();
        FRAG_STATE = Constants.GR_FRAG_STATE_NEW_GAME;
        mainActivity.mGlobals.GAME_RECORDING_IN_PROGRESS = false;
        mainActivity.mGlobals.goToFragment(R.id.settings_games, Constants.GAMES_FRAGMENT_FLAG);
    }

    /* Loads the current game based on a list of games that are listed after additional save button clicks
     */
    public void loadPreviousGame() {
        // Steps one place back in allGamesNamesList: with [A, B, C] and B current (index 1), A is
        // loaded.
        if (hasPreviousGame()) {
            int currentGameIndex = mainActivity.mGames.allGamesNamesList.indexOf(GAME_TEMP.game_name);

            specificGameToLoad = mainActivity.mGames.allGamesNamesList.get(currentGameIndex - 1);
            loadSpecifiedGame();
        }
    }

    private boolean hasPreviousGame() {
        int currentGameIndex = mainActivity.mGames.allGamesNamesList.indexOf(GAME_TEMP.game_name);

        // True only when the current name sits at index 1 or later; a name not in the list gives
        // -1 and so false.
        if (currentGameIndex >= 1 && currentGameIndex != -1) {
            return true;
        } else {
            return false;
        }
    }

    public void loadNextGame() {
        if (hasNextGame()) {
            int currentGameIndex = mainActivity.mGames.allGamesNamesList.indexOf(GAME_TEMP.game_name);

            specificGameToLoad = mainActivity.mGames.allGamesNamesList.get(currentGameIndex + 1);
            loadSpecifiedGame();
        }
    }

    private boolean hasNextGame() {
        int currentGameIndex = mainActivity.mGames.allGamesNamesList.indexOf(GAME_TEMP.game_name);

        // With three names, index 1 passes (2 >= 2) and index 2 fails (2 >= 3); a name not in the
        // list gives -1 and false.
        if (mainActivity.mGames.allGamesNamesList.size() - 1 >= currentGameIndex + 1 && currentGameIndex != -1) {
            return true;
        } else {
            return false;
        }
    }

    private void loadSpecifiedGame() {
        // Same unsaved-changes check as new and load; a "Yes" comes back through
        // DIALOG_HANDLER_NEXT_PREV_GAME_VERIFICATION.
        if (GAME_TEMP.number_of_clays > 0 && mainActivity.mGames.hasGameChanged(GAME_TEMP)) {
            mainActivity.mGlobals.dialog_question("Changes Not Saved", "You have made changes to the game \"" + GAME_TEMP.game_name + "\" and they have not been saved. Loading a new game will remove all the changes you have made to this game.\n\nWould you still like to load a new game?", "Yes", "No", Constants.DIALOG_HANDLER_NEXT_PREV_GAME_VERIFICATION);
        } else {
            continueLoadSpecificGame();
        }
    }

    public void continueLoadSpecificGame() {
        // Reloads every game from the database first, so AllMyGames reflects stored data rather
        // than unsaved edits.
        mainActivity.mGames.DB_Helper.loadAllGames();
        if (specificGameToLoad != null) {
            if (mainActivity.mGames.AllMyGames.containsKey(specificGameToLoad)) {
                removeClayFromField();
                // CURRENT_GAME and GAME_TEMP become the same object, and refreshGameInUI(-1)
                // redisplays it. A name missing from AllMyGames changes nothing.
                mainActivity.mGames.CURRENT_GAME = mainActivity.mGames.AllMyGames.get(specificGameToLoad);
                GAME_TEMP = mainActivity.mGames.AllMyGames.get(specificGameToLoad);
                GAME_TEMP.refreshGameInUI(-1);
            }
        }
    }

    public void deleteClay() {
        // Looks for a clay at the thumb's time, but removes by game_current_clay_number, so the
        // two must point to the same clay.
        if (GAME_TEMP.hasClayAtTime(GAME_TEMP.game_current_thumb_position)) {
            GAME_TEMP.removeThrow(GAME_TEMP.game_current_clay_number);
        } else {
            mainActivity.mGlobals.toast("No Clay to Remove");
        }
    }

    public void addClay() {
        if (GAME_TEMP.hasClayAtTime(GAME_TEMP.game_current_thumb_position)) {
            mainActivity.mGlobals.toast("Clay Already Exists");
        } else {
            // A new clay starts at rotate 0 with roll and tilt at 128, the midpoint of the 1..255
            // storage scale ((1 + 255) / 2).
            forceAddClay(0, 128, 128);
        }
    }

    /**
     * Constrains the typed rotate to the motor range. If a clay exists at the thumb, its roll and
     * tilt are kept; otherwise the new clay gets the 128 midpoints.
     */
    public void forceAddClayRotateChange(int _rotate) {
        if (!GAME_TEMP.hasClayAtTime(GAME_TEMP.game_current_thumb_position)) {
            forceAddClay(MainActivity.instance.mGlobals.constrain(_rotate, Constants.MOTOR_DEG_RANGE_ROTATE_MIN, Constants.MOTOR_DEG_RANGE_ROTATE_MAX), 128, 128);
        } else {
            forceAddClay(MainActivity.instance.mGlobals.constrain(_rotate, Constants.MOTOR_DEG_RANGE_ROTATE_MIN, Constants.MOTOR_DEG_RANGE_ROTATE_MAX),
                    GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[1],
                    GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[2]);
        }
    }

    public void forceAddClayRollChange(int _roll) {
        if (!GAME_TEMP.hasClayAtTime(GAME_TEMP.game_current_thumb_position)) {
            // Roll arrives in degrees and is mapped into the 1..255 storage scale; the other two
            // values come from the existing clay or fall back to the defaults 0 and 128.
            forceAddClay(0, mainActivity.mGlobals.map(_roll, Constants.MOTOR_DEG_RANGE_ROLL_MIN, Constants.MOTOR_DEG_RANGE_ROLL_MAX, 1, 255), 128);
        } else {
            forceAddClay(GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[0],
                    mainActivity.mGlobals.map(_roll, Constants.MOTOR_DEG_RANGE_ROLL_MIN, Constants.MOTOR_DEG_RANGE_ROLL_MAX, 1, 255),
                    GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[2]);
        }
    }

    public void forceAddClayTiltChange(int _tilt) {
        if (!GAME_TEMP.hasClayAtTime(GAME_TEMP.game_current_thumb_position)) {
            // Tilt is mapped from degrees into 1..255 like roll; the rotate and roll of an
            // existing clay are kept.
            forceAddClay(0, 128, MainActivity.instance.mGlobals.map(_tilt, Constants.MOTOR_DEG_RANGE_TILT_MIN, Constants.MOTOR_DEG_RANGE_TILT_MAX, 1, 255));
        } else {
            forceAddClay(GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[0],
                    GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[1],
                    MainActivity.instance.mGlobals.map(_tilt, Constants.MOTOR_DEG_RANGE_TILT_MIN, Constants.MOTOR_DEG_RANGE_TILT_MAX, 1, 255));
        }
    }

    /**
     * The thumb position at the moment of adding, kept for the delayed slider update, because the
     * immediate thumb position can change before that runs.
     */
    int newSliderPosition = 0;
    public void forceAddClay(int _rotate, int _roll, int _tilt) {
        newSliderPosition = GAME_TEMP.game_current_thumb_position;
        // Records the throw at the current thumb time for the machines mGlobals reports as
        // targeted.
        GAME_TEMP.addThrow(_rotate, _roll, _tilt,
                GAME_TEMP.game_current_thumb_position,
                mainActivity.mGlobals.getTargetedMinis(), 0, 0, true);
        // Schedules a front-end task 50 ms later; updateAddClayDelayedUpdateSlider moves the thumb
        // to the position saved above.
        mainActivity.mGlobals.runDelayedFrontendTask(Constants.TASK_ID_UPDATE_ADD_CLAY_SLIDER, 50);
    }

    public void updateAddClayDelayedUpdateSlider() {
        SEEK_BAR.userMoveThumb(newSliderPosition);
    }

    /**
     * Only shows a toast; the pause button is not clickable in any state that updateActiveBtns
     * sets.
     */
    public void pauseGame() {
        mainActivity.mGlobals.toast("Pause Game");
    }

    /** end of BUTTON resposnes and page loaders
     *
     */



    /**
     * DATA RECORDING TASKS
     *
     */

    //resets the game and launches the recording interval runner
    public void beginRecording() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        GAME_TEMP = null;
        GAME_TEMP = new Game();
        recordingIconOn = true;

        recordingGameIntervalRunner = new IntervalRunner(0, Constants.INTERVAL_RECORDING_GAME, false);
        mainActivity.mGlobals.GAME_RECORDING_IN_PROGRESS = true;
        FRAG_STATE = Constants.GR_FRAG_STATE_LIVE_RECORDING;

        //UPDATE THE UI
        updateUI();
    }

    /**
     * Stops the recording game artificially.
     */
    public void endRecording() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        if (recordingGameIntervalRunner != null) {
            //stop the interval timer
            recordingGameIntervalRunner.stopTimerInterval();
        } else {
            if (GAME_TEMP.number_of_clays == 0) {
                newClicked();
            } else {
                finalizeRecording();
            }
        }
    }

    /**
     * Stamps the creation date, clears the global recording flag and switches to the loaded state
     * so the new recording can be played, edited or saved.
     */
    public void finalizeRecording() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        /**
         * At this point, we should kick the user out to stage 3 (STOP) where they can decide what to do with this game
         */

        updateAuthorAndDate(true);
        mainActivity.mGlobals.GAME_RECORDING_IN_PROGRESS = false;
        FRAG_STATE = Constants.GR_FRAG_STATE_GAME_LOADED;
        updateUI();
    }

    public void recordClicked() {
        // The marker is cleared first because beginRecording replaces GAME_TEMP with an empty
        // game.
        removeClayFromField();
        beginRecording();
    }

    /**
     * Decides what stop means: end a recording if the global flag is set, end playback if playing,
     * and otherwise broadcast a stop command to the machines.
     */
    public void stopClicked() {
        removeClayFromField();
        if (mainActivity.mGlobals.GAME_RECORDING_IN_PROGRESS) {
            endRecording();
        } else {
            if (FRAG_STATE == Constants.GR_FRAG_STATE_GAME_PLAYING) {
                stopPlaying();
            } else {
                sendStopCommand();
            }
        }
    }

    /**
     * updateUI runs before the clay counter is reset to 1, so the first redraw uses the old
     * counter. Then the thumb is placed at game_current_thumb_position with clay 1.
     */
    public void beginPlaying() {
        playingGameIntervalRunner = new IntervalRunner(0, Constants.INTERVAL_PLAYING_GAME, false);
        mainActivity.mGlobals.GAME_RECORDING_IN_PROGRESS = false;
        FRAG_STATE = Constants.GR_FRAG_STATE_GAME_PLAYING;

        //UPDATE THE UI
        updateUI();
        GAME_TEMP.game_current_clay_number = 1;
        removeClayFromField();
        SEEK_BAR.fullMoveThumb(GAME_TEMP.game_current_thumb_position, GAME_TEMP.game_current_clay_number, false);
    }

    /**
     * Stops and drops the playback timer, then returns to the loaded state so the buttons and
     * seekbar are usable again.
     */
    public void stopPlaying() {
        if (playingGameIntervalRunner != null) {
            //stop the interval timer
            playingGameIntervalRunner.stopTimerIntervalSimple();
            playingGameIntervalRunner = null;
        }

        /**
         * At this point, we should kick the user out to stage 3 (STOP) where they can decide what to do with this game
         */
        FRAG_STATE = Constants.GR_FRAG_STATE_GAME_LOADED;

        //UPDATE THE UI
        updateUI();
    }

    public void playClicked() {
        removeClayFromField();
        beginPlaying();
    }



    /**
     * only called when playing a recorded game.
     */
    public void playCheckShowThrow() {
        SEEK_BAR.fullMoveThumb(GAME_TEMP.game_current_thumb_position, GAME_TEMP.game_current_clay_number, false); //UPADTE CLAYS ON SCREEN
        //now check for throw at this exact point

        if (GAME_TEMP != null) {
            if (GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)!= null) {
                //hasClayAtPoint
                if (GAME_TEMP.hasClayAtTime(GAME_TEMP.game_current_thumb_position)) {
                    if (mainActivity.mGateway.isConnected) {
                        if (mainActivity.mMachines.num_connected_machines >= GAME_TEMP.number_of_machines) {
                            sendThrowCommand(GAME_TEMP.game_current_clay_number);
                        }
                    }
                    updateClayAnglesText(GAME_TEMP.game_current_clay_number);
                    displayAnimatedThrow(tttBuilder.getXYOfClay(
                            GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[0],
                            GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[1],
                            GAME_TEMP.clayPositions.get(GAME_TEMP.game_current_clay_number)[2]));
                    GAME_TEMP.game_current_clay_number++;
                }
            }
        }

        // For the warm-up demo game only: at time 0 the safety flag goes on, and at the last
        // second the off message is scheduled 2000 ms later. The public flags stop repeats while
        // they stay true.
        if (GAME_TEMP.game_name.equals(Constants.DEMO_GAME_WARMUP)) {
            if (GAME_TEMP.game_current_thumb_position == 0) {
                if (!sendOnFlag) {
                    sendOnFlag = true;
                    setSafetyFlagsOnOff(true);
                }
            } else {
                if (GAME_TEMP.game_current_thumb_position == GAME_TEMP.total_run_time) {
                    if (!sendOffFlag) {
                        sendOffFlag = true;
                        mainActivity.mGlobals.runDelayedFrontendTask(Constants.TASK_ID_SEND_SAFETY_OFF_FLAG, 2000);

                    }
                }
            }
        }
    }
    public boolean sendOnFlag = false;
    public boolean sendOffFlag = false;

    /**
     * Sends the arm-safety on or off packet to the targeted machine address.
     */
    public void setSafetyFlagsOnOff(boolean isON) {
        if (isON) {
            MainActivity.instance.mGlobals.sendNewBLEPacket(
                    Constants.XBEE_ARM_SAFETY_FLAG_ON, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
        } else {
            MainActivity.instance.mGlobals.sendNewBLEPacket(
                    Constants.XBEE_ARM_SAFETY_FLAG_OFF, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
        }
    }

    public void displayAnimatedThrow(PointF xyPos) {
        // Plays the throw animation on the field at the given screen point.
        tttBuilder.runThrowAnimation(xyPos.x, xyPos.y, true);
    }

    public void sendStopCommand() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }

        // Uses the broadcast address, so every machine receives the stop.
        MainActivity.instance.mGlobals.sendNewBLEPacket(
                Constants.XBEE_STOP_COMMAND, Constants.XBEE_BROADCAST_ADDRESS, true, true);
    }

    /**
     * forcefully sets the packet bytes so it can be sent to the TTT machine
     * only when playing a recorded game.
     */
    public void sendThrowCommand(int clay_id) {
        // Stored rotate and roll values go out as they are; only tilt is converted.
        TTTCMD_POS_ROTATE = GAME_TEMP.clayPositions.get(clay_id)[0];
        TTTCMD_POS_ROLL = GAME_TEMP.clayPositions.get(clay_id)[1];

        //the tilt value range is inverted before it is sent
        TTTCMD_POS_TILT = mainActivity.mGlobals.map(
                GAME_TEMP.clayPositions.get(clay_id)[2],
                1, 255, 255, 1);

        // Targeting must happen before the send, because the packet goes to the targeted-machine
        // address.
        targetTheProperMinis(clay_id);
        MainActivity.instance.mGlobals.sendNewBLEPacket(
                Constants.XBEE_PPACKET_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, false, true);
    }

    public void targetTheProperMinis(int clay_id) {
        // Does nothing unless the gateway is connected and at least as many machines are connected
        // as the game needs.
        if (!mainActivity.mGateway.isConnected || mainActivity.mMachines.num_connected_machines < GAME_TEMP.number_of_machines) {
            return;
        }

        if (clay_id != -1) {
            //we first untarget all machines
            mainActivity.mMachines.unTargetAllMinis();
            //which machines to target?
            for (int i = 0; i < GAME_TEMP.clayMachineIndexes.get(clay_id).size(); i++) {
                int thisMiniIndex = GAME_TEMP.clayMachineIndexes.get(clay_id).get(i);
                // An index of -1 in a clay's list means every machine: all are targeted and the
                // loop ends.
                if (thisMiniIndex == -1) {
                    mainActivity.mMachines.targetAllMinis();
                    return;
                } else {
                    //we need to get the random ID linked to this thisMiniIndex
                    int thisMiniID = mainActivity.mMachines.AllMyMinisArray.get(thisMiniIndex);
                    mainActivity.mMachines.targetMini(thisMiniID);
                }
            }
        } else {
            
            mainActivity.DEBUG.loge("WE SHOULD NOT BE HERE!!!!");
        }
    }

}
