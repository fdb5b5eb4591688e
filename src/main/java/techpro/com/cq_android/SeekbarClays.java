package techpro.com.cq_android;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Builds a time seek bar (0..TIME_END seconds) with start/mid/end labels, and moves its thumb in
 * step with the game recorder's current clay and time.
 */
public class SeekbarClays {

    /* Reference to main activity class on the GUI */
    private MainActivity mainActivity;

    /* Constructor: sets up a clay seekbar with the mainActivity reference */
    public SeekbarClays(MainActivity act){
        this.mainActivity = act;
        if(this.mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG) {
        }

        // actually setup the seekbar controller object and modify
        buildSeekBar(TIME_END);
    }

    /* Dynamically built seekbar */
    public DottedSeekBar seekBar;

    /* Global variables and objects here */
    public LinearLayout WHOLE_CONTAINER;
    public LinearLayout CENTER_CONTAINER;
    /**
     * The thumb position that fragment states 2 and 4 snap back to, and that
     * findAndHighlightClosestClay falls back to.
     */
    public int LAST_POSITION = 0;
    public int TIME_END = Constants.GAME_TIME_MAX; // all durations are currently stated as 60 seconds

    /* Redraw points from lists given list of integers */
    public void redrawPoints(int[] clay_time_points) {
        this.seekBar.setDots(clay_time_points);
    }

    /* Only update position of thumb */
    public void moveThumb(int newPosition){
        // Bounds are fixed at 0..60, matching TIME_END's initial value. Only the bar moves;
        // LAST_POSITION and the game state are left unchanged.
        if(newPosition > Constants.GAME_TIME_MAX) newPosition = Constants.GAME_TIME_MAX; // prevent time overflow
        if(newPosition < 0) newPosition = 0; // prevent negative
        seekBar.setProgress(newPosition);
    }

    /* Fully Move Thumb for user selected clay */
    public void fullMoveThumb(int progress, int clayNumber, boolean anglesToo){
        // overflow for time (greater than max potential time)
        if(progress > Constants.GAME_TIME_MAX) progress = Constants.GAME_TIME_MAX;
        // underflow for time (less than zero)
        if(progress < 0) progress = 0;
        // Must be updated before setProgress below, because a progress change can trigger the
        // listener, which may reset the thumb to LAST_POSITION.
        this.LAST_POSITION = progress; // update thumb position
        mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_clay_number = clayNumber;
        mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_time = progress;

        // update position and show thumb
        mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_thumb_position = progress;
        this.seekBar.showClayThumb();
        this.seekBar.setProgress(progress);

        // update time and clay number on UI
        mainActivity.FRAGMENT_GAME_RECORDER.updateTimeText(progress);
        mainActivity.FRAGMENT_GAME_RECORDER.updateClayNumberText(clayNumber);
        if(anglesToo) mainActivity.FRAGMENT_GAME_RECORDER.updateClayAnglesText(clayNumber);
    }

    /* This modifies the position of the seekbar thumb when user is dragging it.. */
    public void userMoveThumb(int progress){
        // overflow for time (greater than max potential time)
        if(progress > Constants.GAME_TIME_MAX) progress = Constants.GAME_TIME_MAX;
        // underflow for time (less than zero)
        if(progress < 0) progress = 0;
        this.LAST_POSITION = progress; // update thumb position
        mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_time = progress;

        // update position and show thumb
        mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_thumb_position  = progress;
        this.seekBar.showClayThumb();
        this.seekBar.setProgress(progress);

        // update time and clay number (if at) on UI
        mainActivity.FRAGMENT_GAME_RECORDER.updateTimeText(progress);
        userMoveClayUpdate(progress);
    }
    private void userMoveClayUpdate(int progress){
        // 0 means "not on a clay"; the text and angle updates below still run with 0 to clear the
        // display.
        int _clayNumber = 0;
        // updates clay number if the current seekbar thumb position is exactly on a clay point
        if(this.seekBar.numberOfPresentations > 0 && this.isAtExistingClay(progress)) {
            // intArrPositionOf is only reached after isAtExistingClay confirmed the time is
            // present. Example: clay_time_points {5,20,41} and progress 20 gives index 1, which is
            // clay 2.
            _clayNumber = mainActivity.mGlobals.intArrPositionOf(mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.clay_time_points, progress); // gets the index of the clay number being hovered over
            _clayNumber ++; // +1 since clay numbers start at 1
            mainActivity.FRAGMENT_GAME_RECORDER.targetTheProperMinis(_clayNumber);
        }
        mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_clay_number = _clayNumber;
        mainActivity.FRAGMENT_GAME_RECORDER.updateClayNumberText(_clayNumber);
        mainActivity.FRAGMENT_GAME_RECORDER.updateClayAnglesText(_clayNumber);
    }

    /* Checks if current position is a clay point */
    private boolean isAtExistingClay(int progress){
        return mainActivity.mGlobals.intArrContains(mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.clay_time_points,progress);
    }

    /* Returns the game time (return -5 is no clay there) is there is a clay in a range of +-1 time points to the designated time index */
    private int isClayNear(int progress){
        // is time is not an immediate clay point, check +-1 away from clays
        if(!mainActivity.mGlobals.intArrContains(mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.clay_time_points,progress)){
            if(mainActivity.mGlobals.intArrContains(mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.clay_time_points,(progress-1))) {
                progress -= 1;
            } else if(mainActivity.mGlobals.intArrContains(mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.clay_time_points,(progress+1))) {
                progress += 1;
            } else {
                progress = -5; // no clay points near
            }
        }
        return progress;
    }

    /* Dynamically assembles the seekbar */
    public void buildSeekBar(int maxVal) {

        // Build background
        buildBackground();

        // build actual seek bar element
        buildActualSeekBar(maxVal);

        // add labels
        buildSeekBarLabels();
    }

    /* Actually build the seekbar element (method) */
    private void buildActualSeekBar(int maxVal){
        // initialize actual seekbar and get first and only reference to it
        this.seekBar = new DottedSeekBar(mainActivity, maxVal);

        // add click listeners to react ot user clicks of seek bar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar thisSeekBar, int progress, boolean fromUser) {
                // case set up depending on fragment state
                switch(mainActivity.FRAGMENT_GAME_RECORDER.FRAG_STATE){
                    case Constants.GR_FRAG_STATE_NEW_GAME:
                        // fromUser filters out programmatic setProgress calls, so moving the thumb
                        // from code does not recurse into userMoveThumb.
                        if(fromUser) userMoveThumb(progress); // when the thumb moves, check to see if the time is on a clay
                        break;
                    case Constants.GR_FRAG_STATE_LIVE_RECORDING:
                        // reset the thumb to the last position
                        seekBar.setProgress(LAST_POSITION); // reset to last position on seekbar
                        break;
                    case Constants.GR_FRAG_STATE_GAME_PLAYING:
                        // reset the thumb to the last position
                        seekBar.setProgress(LAST_POSITION); // reset to last position on seekbar
                        break;
                    case Constants.GR_FRAG_STATE_GAME_LOADED:
                        if(fromUser) {
                            boolean isDemoGame = mainActivity.mGames.gamesNamesListDemos.contains(mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_name);
                            if(isDemoGame){
                                findAndHighlightClosestClay(progress);
                            } else {
                                userMoveThumb(progress);
                            }
                        }
                        break;
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // add seekbar to layout
        this.CENTER_CONTAINER.addView(this.seekBar);
    }

    /* Method for determining the closest clay to the touch location */
    /* If user touches too far away, do nothing, if it's too close to a clay, select it and update positions! */
    public void findAndHighlightClosestClay(int progress){
        // A tap at 0 with no dot at 0 selects time 0 with clay 0 (none).
        if((progress == 0) && (! mainActivity.mGlobals.intArrContains(seekBar.mDotsPositions,0))){
            this.fullMoveThumb(0, 0, true);
        } else {
            /* Find closest HIT, store HIT #, check to see if finger is within range... */
            int smallestDistanceBetweenThrows = 20;
            int _tempDistance = 0; // track distance from current point to next
            for(int tp = 0; tp < this.seekBar.numberOfPresentations; tp++){ // iterate over each clay point
                // The last dot has no next dot to measure a gap against. With a single dot the
                // radius stays 20/2 = 10.
                if(!(tp == (this.seekBar.numberOfPresentations-1))){ // too far out to look ahead for
                    _tempDistance = this.seekBar.mDotsPositions[(tp+1)] - this.seekBar.mDotsPositions[tp];
                    if(_tempDistance < smallestDistanceBetweenThrows) smallestDistanceBetweenThrows = _tempDistance;
                }
            }
            smallestDistanceBetweenThrows = smallestDistanceBetweenThrows/2; // we will select and move to that position only if it's far enough away from every other clay mini

            /* Check if distance from each HIT is good, if so move thumb and rest of fragment! */
            int clayNumberTracker = 1; // current clay under examination
            int touchDistance; // track distance from current point to next
            for (int clayTimePoint : this.seekBar.mDotsPositions){ // iterate over each clay point (clay numbers start at 1)
                // check if user has drug their finger to near an earlier history point!
                touchDistance = clayTimePoint - progress; // find distance that current seekbar is at when user taps
                // Clay numbers count from 1 in dot order. A non-matching dot later in the loop
                // calls setProgress(LAST_POSITION), which fullMoveThumb has already set to the
                // selected time, so a match is not undone.
                if((touchDistance <= smallestDistanceBetweenThrows) && (touchDistance >= -smallestDistanceBetweenThrows)) { // if user slides hits the scan position, then move thumb to proper position
                    this.fullMoveThumb(clayTimePoint,clayNumberTracker, true); // moves it directly on that clay
                } else {
                    this.seekBar.setProgress(this.LAST_POSITION); // set position to same as last position to stay stationary
                }
                clayNumberTracker++;
            }
        }
    }

    /* create dynamic labeling for seekbar */
    private void buildSeekBarLabels() {
        // create labeling container
        LinearLayout timeLabelContainer = new LinearLayout(mainActivity);
        timeLabelContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Takes 50 of CENTER_CONTAINER's weight sum of 100; the labels split their row 30/40/30.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0 , 50f); // dirty 50%
        timeLabelContainer.setLayoutParams(params2);
        timeLabelContainer.setWeightSum(100); // set to 100%

        // create three text views for each label start, mid, and end..
        TextView startTime = buildTextView(String.valueOf(0)+"s", -1, 30); // 30%
        // TIME_END/2 is integer division before rounding: 60 gives 30, and 61 would also give 30.
        TextView midTime = buildTextView(String.valueOf(Math.round(this.TIME_END/2))+"s", 0, 40); // 40%
        TextView endTime = buildTextView(String.valueOf(this.TIME_END)+"s", 1, 30); // 30%

        // add views to layout
        timeLabelContainer.addView(startTime);
        timeLabelContainer.addView(midTime);
        timeLabelContainer.addView(endTime);

        // add to main layout
        this.CENTER_CONTAINER.addView(timeLabelContainer);
    }

    /* Creates a standardized text view object for all time labels */
    private TextView buildTextView(String text, int alignmentChoice, int weight){
        TextView label = new TextView(mainActivity);
        label.setText(text);
        label.setTextColor(Colors.LIGHT_GREY_STATIC);
        // set alignment (based on case)
        switch(alignmentChoice){
            case -1: // ALIGN_START
                label.setTextAlignment(label.TEXT_ALIGNMENT_TEXT_START);
                break;
            case 0: // ALIGN_CENTER
                label.setTextAlignment(label.TEXT_ALIGNMENT_CENTER);
                break;
            case 1: // ALIGN_END
                label.setTextAlignment(label.TEXT_ALIGNMENT_TEXT_END);
                break;
        }
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        label.setLayoutParams(labelParams);
        mainActivity.mGlobals.setTextSize(label, R.dimen.text_size_xs);
        return label;
    }

    /* build container with standard dimensions and center panel fitted */
    private void buildBackground() {
        // build main container (vertical, all together in one center block)
        WHOLE_CONTAINER = new LinearLayout(mainActivity);
        WHOLE_CONTAINER.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        WHOLE_CONTAINER.setLayoutParams(params);
        WHOLE_CONTAINER.setWeightSum(1f); // set to 100%
        WHOLE_CONTAINER.setGravity(Gravity.CENTER_VERTICAL);

        // top half of background
        LinearLayout BKG_TOP_HALF = new LinearLayout(mainActivity);
        BKG_TOP_HALF.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0 , 0.5f); // 50% is vertical weight
        BKG_TOP_HALF.setLayoutParams(params2);
        BKG_TOP_HALF.setWeightSum(1f); // set to 100%

        /* Scan time center panel for seekbar / position labels */
        // left edge specific panel
        LinearLayout leftEdgePanel = new LinearLayout(mainActivity);
        leftEdgePanel.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT , 0.05f); // 5% is horizontal weight
        leftEdgePanel.setLayoutParams(params3);
        leftEdgePanel.setBackgroundColor(Colors.CLEAR_STATIC); // make it invisible

        // add center panel
        this.CENTER_CONTAINER = new LinearLayout(mainActivity);
        this.CENTER_CONTAINER.setOrientation(LinearLayout.VERTICAL);
        // The side panels (0.05 each) and the centre (0.90) add up to the weight sum of 1 set on
        // BKG_TOP_HALF.
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT , 0.90f); // 90% is horizontal weight
        this.CENTER_CONTAINER.setLayoutParams(params4);
        this.CENTER_CONTAINER.setWeightSum(100);

        // add right edge panel
        LinearLayout rightEdgePanel = new LinearLayout(mainActivity);
        rightEdgePanel.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT , 0.05f); // 5% is horizontal weight
        rightEdgePanel.setLayoutParams(params6);
        rightEdgePanel.setBackgroundColor(Colors.CLEAR_STATIC); // make it invisible
        /* End of building time panel section... */

        // add side panels and center panel to top half
        BKG_TOP_HALF.addView(leftEdgePanel);
        BKG_TOP_HALF.addView(this.CENTER_CONTAINER);
        BKG_TOP_HALF.addView(rightEdgePanel);
        this.WHOLE_CONTAINER.addView(BKG_TOP_HALF);
    }
}
