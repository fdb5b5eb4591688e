package techpro.com.cq_android;

import android.content.Context;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;

import java.util.HashMap;

/**
 * Builds the TTT field view, turns touches on it into rotate, roll and tilt values, and throws
 * clay animations toward the touch. With fragment flag 10 the values are written to the
 * EditTextCustom fields; with any other flag they go to the TextView fields. Each constructor sets
 * only one of these two sets, so it suits only some fragments.
 */
public class TTTBuilder {

    private MainActivity mainActivity;
    private TextView _tttFieldRotDegree, _tttFieldRolDegree,_tttFieldTilDegree;
    private RelativeLayout tttFieldContainer_clays;
    public RelativeLayout tttFieldContainer;
    private boolean METHOD_TRACE_DEBUGGING = false, METHOD_TRACE_DEBUGGING_CLAY_REDRAW = false;
    private boolean IS_ACTIVE = true;

    private int rotateVal = 0, rollVal = 0, tiltVal = 0, xOffsetPos = 0, yOffsetPos = 0,
            fieldWidth = 0, fieldHeight = 0;

    float rollingAngle, maxAngle, minAngle, currentAngle;
    double currentPosition;
    private float fieldCenterX = 0, fieldCenterY = 0;
    float scaledSize, smallDimen, smallDimen2, percentRange, percentRange2;
    double distance, distance2;
    float _scaledSize, _smallDimen2, _percentRange2;
    double _distance2;
    public float widthDiff;
    float claySize;
    public int testWidth, testHeight;

    TTTArrow thisArrowInstance;
    private EditTextCustom tttFieldRotDegree,tttFieldRolDegree,tttFieldTilDegree;
    private double maxDistance = 0;
    private float minScaleSize = 0.2f; // this determines how small the clay will be when a shot is fired near the center
    public HashMap<Integer, Integer> mTTTPositionValues = new HashMap<Integer, Integer>();

    /**
     *
     * TTTBuilder constructor
     * @param activity = Current Context
     * @param rotDeg = rotate degree display
     * @param rolDeg = roll degree display
     * @param tilDeg = tilt degree display
     * @param tttFieldCont = field container
     * */
    public TTTBuilder(Context activity, TextView rotDeg, TextView rolDeg, TextView tilDeg, RelativeLayout tttFieldCont){
        // The cast throws a ClassCastException unless the context is a MainActivity.
        mainActivity = (MainActivity) activity;
        _tttFieldRotDegree = rotDeg;
        _tttFieldRolDegree = rolDeg;
        _tttFieldTilDegree = tilDeg;
        tttFieldContainer = tttFieldCont;
    }


    /**
     * TTTBuilder constructor
     * @param activity = Current Context
     * @param rotDeg = rotate degree display
     * @param rolDeg = roll degree display
     * @param tilDeg = tilt degree display
     * @param tttFieldCont = field container
     * @param tttFieldCont_clays = clay container
     * */
    public TTTBuilder(Context activity, TextView rotDeg, TextView rolDeg, TextView tilDeg, RelativeLayout tttFieldCont, RelativeLayout tttFieldCont_clays){
        mainActivity = (MainActivity) activity;
        _tttFieldRotDegree = rotDeg;
        _tttFieldRolDegree = rolDeg;
        _tttFieldTilDegree = tilDeg;
        tttFieldContainer = tttFieldCont;
        tttFieldContainer_clays = tttFieldCont_clays;
    }

    /**
     *
     * TTTBuilder constructor
     * @param activity = Current Context
     * @param rotDeg = rotate degree field
     * @param rolDeg = roll degree field
     * @param tilDeg = tilt degree field
     * @param tttFieldCont = field container
     * */
    public TTTBuilder(Context activity, EditTextCustom rotDeg, EditTextCustom rolDeg, EditTextCustom tilDeg, RelativeLayout tttFieldCont){
        // Only this constructor assigns FIELD_ID 2, 3 and 4 to the rotate, roll and tilt fields.
        mainActivity = (MainActivity) activity;
        tttFieldRotDegree = rotDeg;
        tttFieldRotDegree.FIELD_ID = Constants.ET_ID_ROT_DEG;
        tttFieldRolDegree = rolDeg;
        tttFieldRolDegree.FIELD_ID = Constants.ET_ID_ROL_DEG;
        tttFieldTilDegree = tilDeg;
        tttFieldTilDegree.FIELD_ID = Constants.ET_ID_TIL_DEG;
        tttFieldContainer = tttFieldCont;
    }


    /**
     * TTTBuilder constructor
     * @param activity = Current Context
     * @param rotDeg = rotate degree field
     * @param rolDeg = roll degree field
     * @param tilDeg = tilt degree field
     * @param tttFieldCont = field container
     * @param tttFieldCont_clays = clay container
     * */
    public TTTBuilder(Context activity, EditTextCustom rotDeg, EditTextCustom rolDeg, EditTextCustom tilDeg, RelativeLayout tttFieldCont, RelativeLayout tttFieldCont_clays){
        mainActivity = (MainActivity) activity;
        tttFieldRotDegree = rotDeg;
        tttFieldRolDegree = rolDeg;
        tttFieldTilDegree = tilDeg;
        tttFieldContainer = tttFieldCont;
        tttFieldContainer_clays = tttFieldCont_clays;
    }

    /**
     * This method automatically sets the default values of 128 for the ttt rotate/roll/tilt.
     * They are only applied if the hash map does not contain a value for 1, 2 and 3 int's, which represent
     * the different axis of rotate, roll and tilt in the map.
     */
    private void resetPositionalValues() {
        // Keys 1, 2 and 3 hold rotate, roll and tilt. Only missing keys get 128; existing values
        // are kept.
        if (mTTTPositionValues.get(Constants.MOTOR_ID_ROTATE) == null){
            mTTTPositionValues.put(Constants.MOTOR_ID_ROTATE, 128);
        }
        if (mTTTPositionValues.get(Constants.MOTOR_ID_ROLL) == null){
            mTTTPositionValues.put(Constants.MOTOR_ID_ROLL, 128);
        }
        if (mTTTPositionValues.get(Constants.MOTOR_ID_TILT) == null){
            mTTTPositionValues.put(Constants.MOTOR_ID_TILT, 128);
        }
    }

    /**
     * Builds and displays the main TTT skeet field image
     */
    public void setupField() {

        if (METHOD_TRACE_DEBUGGING){mainActivity.DEBUG.log("Method Started");}
        final DrawImages DIField = new DrawImages(mainActivity, R.drawable.ttt_field);
        final View tttField = DIField.getGlideImage(R.drawable.ttt_field, testWidth, testHeight);

        //check to see if the layout has been created so we can set center of the field image to position
        tttField.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //Remove the listener before proceeding
                        tttField.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        widthDiff = (testWidth - DIField.tttFieldSize) / 2;

                        //Only calculate the field width, height and x/y coordinates if they haven't already been set per fragment
                        if ((mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.TTT_FRAGMENT_FLAG && mainActivity.mGlobals.TTT_FIELD_WIDTH == 0) ||
                                (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAMES_BUILDER_FRAGMENT_FLAG && mainActivity.mGlobals.TTTGB_FIELD_WIDTH == 0) ||
                                (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG && mainActivity.mGlobals.TTTGR_FIELD_WIDTH == 0)) {

                            fieldHeight = testHeight;
                            fieldWidth = testWidth;
                            fieldCenterX = tttField.getX();
                            fieldCenterY = tttField.getY();

                            //store these values in globals for the current fragment
                            if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.TTT_FRAGMENT_FLAG) {
                                mainActivity.mGlobals.TTT_FIELD_HEIGHT = fieldHeight;
                                mainActivity.mGlobals.TTT_FIELD_WIDTH = fieldWidth;
                                mainActivity.mGlobals.TTT_FIELD_CENTER_X = fieldCenterX;
                                mainActivity.mGlobals.TTT_FIELD_CENTER_Y = fieldCenterY;
                            } else if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAMES_BUILDER_FRAGMENT_FLAG) {
                                mainActivity.mGlobals.TTTGB_FIELD_HEIGHT = fieldHeight;
                                mainActivity.mGlobals.TTTGB_FIELD_WIDTH = fieldWidth;
                                mainActivity.mGlobals.TTTGB_FIELD_CENTER_X = fieldCenterX;
                                mainActivity.mGlobals.TTTGB_FIELD_CENTER_Y = fieldCenterY;
                            } else if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG) {
                                mainActivity.mGlobals.TTTGR_FIELD_HEIGHT = fieldHeight;
                                mainActivity.mGlobals.TTTGR_FIELD_WIDTH = fieldWidth;
                                mainActivity.mGlobals.TTTGR_FIELD_CENTER_X = fieldCenterX;
                                mainActivity.mGlobals.TTTGR_FIELD_CENTER_Y = fieldCenterY;
                            }
                        } else {
                            if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.TTT_FRAGMENT_FLAG) {
                                fieldHeight = mainActivity.mGlobals.TTT_FIELD_HEIGHT;
                                fieldWidth = mainActivity.mGlobals.TTT_FIELD_WIDTH;
                                fieldCenterX = mainActivity.mGlobals.TTT_FIELD_CENTER_X;
                                fieldCenterY = mainActivity.mGlobals.TTT_FIELD_CENTER_Y;
                            } else if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAMES_BUILDER_FRAGMENT_FLAG) {
                                fieldHeight = mainActivity.mGlobals.TTTGB_FIELD_HEIGHT;
                                fieldWidth = mainActivity.mGlobals.TTTGB_FIELD_WIDTH;
                                fieldCenterX = mainActivity.mGlobals.TTTGB_FIELD_CENTER_X;
                                fieldCenterY = mainActivity.mGlobals.TTTGB_FIELD_CENTER_Y;
                            } else if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG) {
                                fieldHeight = mainActivity.mGlobals.TTTGR_FIELD_HEIGHT;
                                fieldWidth = mainActivity.mGlobals.TTTGR_FIELD_WIDTH;
                                fieldCenterX = mainActivity.mGlobals.TTTGR_FIELD_CENTER_X;
                                fieldCenterY = mainActivity.mGlobals.TTTGR_FIELD_CENTER_Y;
                            }
                        }
                    }
                }
        );

        tttFieldContainer.addView(tttField);

        // This runs right after the view is added, without waiting for the layout listener above.
        resetPositionalValues();
    }

    /**
     * Sets different states for the touch listener
     * */
    public void setActive( boolean isActive ){
        // Both the clickable flag and IS_ACTIVE are switched, since the touch listener checks
        // IS_ACTIVE on its own.
        tttFieldContainer.setClickable(isActive);
        IS_ACTIVE = isActive;
    }

    /**
     *
     * Sets multiple event listeners to ttt field container
     *
     * */
    public void fieldTouchListener(){

        if (METHOD_TRACE_DEBUGGING){mainActivity.DEBUG.log("Method Started");}

        tttFieldContainer.setOnTouchListener(new View.OnTouchListener() {
            float startingXPos = 0, startingYPos = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false while inactive leaves the event unconsumed. Otherwise true is
                // returned even after a caught error, so the later MOVE and UP events of the
                // gesture still arrive.
                if (!IS_ACTIVE){
                    return false;
                } else {

                    try {
                        //arrows spawn position
                        float touchX = event.getX();
                        float touchY = event.getY();

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        }

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:
                                //Set arrow's starting position
                                startingXPos = event.getX();
                                startingYPos = event.getY();

                                // The offsets are stored here so they are ready when a throw is
                                // recorded on UP.
                                calculateTouchedPositions(startingXPos, startingYPos);

                                //Create the arrow in the layout
                                thisArrowInstance = new TTTArrow(mainActivity, tttFieldContainer, touchX, touchY,
                                        getScaledSize(touchX, touchY, fieldCenterX, fieldCenterY),
                                        fieldCenterX,
                                        fieldCenterY);

                                calculateRotatePos(touchX, touchY);
                                calculateTiltPos(touchX, touchY);

                                //Set progress of roll bar
                                thisArrowInstance.rollBar.setProgress(127);

                                //Update the display
                                calculateRollPos(thisArrowInstance.rollBar);

                                break;

                            // MOVE and UP use the arrow created on DOWN and the start point saved
                            // there.
                            case MotionEvent.ACTION_MOVE:
                                //Update progress of roll bar
                                setRollbarProgress(thisArrowInstance.rollBar, startingXPos, startingYPos, touchX, touchY);

                                //Update the display
                                calculateRollPos(thisArrowInstance.rollBar);
                                break;

                            case MotionEvent.ACTION_UP:

                                // No packet is sent on fragments 9 and 10, but the throw animation
                                // below still runs on every fragment.
                                if (mainActivity.mGlobals.ON_FRAGMENT_FLAG != Constants.GAME_RECORDER_FRAGMENT_FLAG && mainActivity.mGlobals.ON_FRAGMENT_FLAG != Constants.GAMES_BUILDER_FRAGMENT_FLAG) {
                                    preparePacket(rotateVal, rollVal, tiltVal);
                                }
                                //Throw clay instance
                                runThrowAnimation(startingXPos, startingYPos, false);

                                if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG) {

                                    // States 1 and 3 add the clay at once. State 2 records the
                                    // throw with its time, offsets and targeted minis. Other
                                    // states only animate.
                                    switch (mainActivity.FRAGMENT_GAME_RECORDER.FRAG_STATE){

                                        // recorder states that add the clay directly
                                        case Constants.GR_FRAG_STATE_NEW_GAME:
                                        case Constants.GR_FRAG_STATE_GAME_LOADED:
                                            mainActivity.FRAGMENT_GAME_RECORDER.forceAddClay(rotateVal, rollVal, tiltVal);
                                            break;

                                        // recording state
                                        case Constants.GR_FRAG_STATE_LIVE_RECORDING:
                                            // The recorder timer count is divided by 20 and
                                            // rounded, so a count of 130 gives 7.
                                            int currentTime = (int) Math.round( mainActivity.FRAGMENT_GAME_RECORDER.recordingGameIntervalRunner._timerCountStatic / 20.0 );
                                            mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.addThrow(
                                                    rotateVal,
                                                    rollVal,
                                                    tiltVal,
                                                    currentTime,
                                                    mainActivity.mGlobals.getTargetedMinis(),
                                                    xOffsetPos,
                                                    yOffsetPos,
                                                    false
                                            );
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                break;

                            default:
                                break;

                        }

                    } catch (Exception e) {
                        mainActivity.DEBUG.loge("TTT arrow/clay error: " + e.getMessage());
                        e.getStackTrace();
                    }

                }

                return true;

            }
        });



    }

    /**
     *
     * @param xPos = Clay's X destination from arrow touch position
     * @param yPos = Clay's Y destination from arrow touch position
     *
     * */
    public void runThrowAnimation(float xPos, float yPos, boolean createArrow) {

        // When createArrow is false, the arrow's bar is removed before the clay is thrown.
        if (!createArrow) {
            thisArrowInstance.removeArrowBar();
        }
        // The destinations are offsets of the touch from the field position, not absolute points.
        ClayThrowAnimation clayMove = new ClayThrowAnimation(mainActivity, tttFieldContainer,
                getDestination(fieldCenterX, xPos),
                getDestination(fieldCenterY, yPos),
                getClaySize(xPos, yPos, fieldCenterX, fieldCenterY));
    }


    /**
     * Calculates the offset of the clicked point from the center of the field, in the negative
     * or positive direction (depending on where clicked), between -500 and 500
     * @param touchedXPos
     * @param touchedYPos
     */
    private void calculateTouchedPositions(float touchedXPos, float touchedYPos) {

        //min of height and width should be used
        int fieldSize = fieldHeight;

        // Offsets are measured against the smaller field side and capped at half of it, so each
        // axis runs from -500 to 500. Right and below are positive; left and above are negative.
        // Example: with a 1000 px side, a touch 250 px right of center gives 250.
        if (fieldWidth < fieldHeight) {fieldSize = fieldWidth;}

        int percentXOffset;

        if (touchedXPos == fieldCenterX) {
            percentXOffset = 0;
        } else {

            double percentLeft, percentRight;
            float _offX = (fieldCenterX - touchedXPos);

            if (_offX < 0) {
                percentRight = (Math.abs(_offX) / fieldSize);
                if (percentRight > 0.5) {
                    percentRight = 0.5;
                }
                percentXOffset = (int) (percentRight * 1000);

            } else {
                percentLeft = (_offX / fieldSize);
                if (percentLeft > 0.5) {
                    percentLeft = 0.5;
                }
                percentXOffset = (int) -(percentLeft * 1000);
            }
        }

        int percentYOffset;

        if (touchedYPos == fieldCenterY) {
            percentYOffset = 0;
        } else {

            double percentBottom, percentTop;
            float _offY = (fieldCenterY - touchedYPos);

            if (_offY < 0) {
                percentBottom = (Math.abs(_offY) / fieldSize);
                if (percentBottom > 0.5) {
                    percentBottom = 0.5;
                }
                percentYOffset = (int) (percentBottom * 1000);

            } else {
                percentTop = (_offY / fieldSize);
                if (percentTop > 0.5) {
                    percentTop = 0.5;
                }
                percentYOffset = (int) -(percentTop * 1000);
            }
        }

        xOffsetPos = percentXOffset;
        yOffsetPos = percentYOffset;

    }


    /**
     *
     * Updates the roll value and display from the roll bar position
     *
     * @param rollArrow = roll bar on screen
     *
     * */
    private void calculateRollPos(CircularSeekBar rollArrow) {

        rollVal = rollArrow.getProgress();

        // A progress of 0 is read as the centered roll 127 rather than the low end, and anything
        // above 255 is clamped. The shown degrees span -30 to 30 over 1..255.
        if (rollVal > 255) {rollVal = 255;} else if (rollVal == 0 ) {rollVal = 127;} else if (rollVal < 1) {rollVal = 1;}

        if ( mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG ) {
            tttFieldRolDegree.setText( Integer.toString( mainActivity.mGlobals.map_off_by_1_fix( rollVal , 1, 255, Constants.MOTOR_DEG_RANGE_ROLL_MIN , Constants.MOTOR_DEG_RANGE_ROLL_MAX ) ) + "°" );
        } else {
            _tttFieldRolDegree.setText( Integer.toString( mainActivity.mGlobals.map_off_by_1_fix( rollVal , 1, 255, Constants.MOTOR_DEG_RANGE_ROLL_MIN , Constants.MOTOR_DEG_RANGE_ROLL_MAX ) ) + "°" );
        }

    }


    /**
     *
     * Sets the roll bar progress from the arrow's angle within the min/max range
     *
     * @param rollArrow = roll bar on screen
     * @param startX = starting X point
     * @param startY = starting Y point
     * @param currentX = current X arrow point
     * @param currentY = current Y arrow point
     *
     * */
    private void setRollbarProgress(CircularSeekBar rollArrow, float startX, float startY, float currentX, float currentY) {

        // The roll window spans 60 degrees either side of the angle where the drag started, so 120
        // degrees of turning are mapped onto the progress range 1..255.
        minAngle = getRotAngle(startX, startY)  - 60;
        maxAngle = getRotAngle(startX, startY)  + 60;
        currentAngle = getRotAngle(currentX, currentY);

        // Starts below the center are the ones whose window can cross the ±180 seam of
        // getRotAngle. Example: a start at -170 in the lower left gives a window of -230 to -110,
        // so a current angle of 170 is moved to -190 to stay inside it.
        if ( (startX < fieldCenterX) && (startY > fieldCenterY) ) {

            //window crosses -180, so wrap a positive current angle into it for mapping
            if (minAngle < -180 && currentAngle > 0) {
                currentAngle = -(360 - Math.abs(currentAngle));
            }

        } else if ( (startX > fieldCenterX) && (startY > fieldCenterY) ) {

            //window crosses 180, so wrap a negative current angle into it for mapping
            if (maxAngle > 180 && currentAngle < 0) {
                currentAngle = (360 - Math.abs(currentAngle));
            }
        }


        currentPosition = mainActivity.mGlobals.map_double(currentAngle, minAngle, maxAngle, 1, 255);

        //constrain
        if (currentPosition > 255) {
            currentPosition = 255;
        } else if (currentPosition < 1) {
            currentPosition = 1;
        }

        //update the progress
        rollArrow.setProgress((int) (currentPosition) );

    }

    /**
     *
     * @param xPos = X Position
     * @param yPos = Y Position
     *
     * */
    private void calculateRotatePos( float xPos, float yPos ){

        // The cast drops the fraction toward zero. 0 is lifted to 1 and negative angles wrap into
        // 181..359 (for example, -90 becomes 270), so the stored rotate value never holds 0.
        rotateVal = (int) getRotAngle(xPos, yPos);

        if (rotateVal == 0) {
            rotateVal = 1;
        } else if (rotateVal < 0) {
            rotateVal = 360 - Math.abs(rotateVal);
        }

        if ( mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG ) {
            tttFieldRotDegree.setText(Integer.toString( mainActivity.mGlobals.constrain( rotateVal , Constants.MOTOR_DEG_RANGE_ROTATE_MIN , Constants.MOTOR_DEG_RANGE_ROTATE_MAX ) ) + "°");
        } else {
            _tttFieldRotDegree.setText(Integer.toString( mainActivity.mGlobals.constrain( rotateVal , Constants.MOTOR_DEG_RANGE_ROTATE_MIN , Constants.MOTOR_DEG_RANGE_ROTATE_MAX ) ) + "°");
        }

    }


    /**
     *
     * Calculates and returns the rotate angle on dialog
     *
     * @param clickedPosX = X clicked area of top down view field
     * @param clickedPosY = Y clicked area of top down view field
     *
     * */
    public float getRotAngle( float clickedPosX, float clickedPosY ){

        rollingAngle = 0;

        // A touch on the vertical center line is handled on its own because the atan below would
        // divide by zero. A touch straight above, or on, the center gives 0; one straight below
        // gives 180.
        if (clickedPosX == fieldCenterX){

            if (clickedPosY > fieldCenterY){

                rollingAngle = 180;

            } else{

                rollingAngle = 0;

            }

        } else{

            // Screen y grows downward, so adding 90 on the right and subtracting 90 on the left
            // gives 0 straight up, 90 right, 180 down and about -90 left. The result runs from
            // just above -180 to 180. Example: a touch 50 px right of and 50 px below the center
            // gives atan(1) = 45, then 135.
            rollingAngle = (float) Math.toDegrees( Math.atan( (clickedPosY - fieldCenterY) /
                    (clickedPosX - fieldCenterX)));

            if ((clickedPosX - fieldCenterX) > 0){

                rollingAngle = rollingAngle + 90;

            } else{

                rollingAngle = rollingAngle - 90;

            }

        }

        return rollingAngle;

    }


    /**
     *
     * Updates the tilt value and display from the arrow's distance from center of field
     *
     * @param xPos = touched X position
     * @param yPos = touched Y position
     *
     * */
    private void calculateTiltPos( float xPos, float yPos ){

        // The scaled size at point (1,1) serves as the full-scale value, and the touch's scaled
        // size is compared with it. Both come from getScaledSize, so both are capped at a tenth of
        // the larger field side.
        maxDistance = getScaledSize(1,1,fieldCenterX, fieldCenterY);
        double currentDistance = getScaledSize(xPos, yPos, fieldCenterX, fieldCenterY);

        if (METHOD_TRACE_DEBUGGING_CLAY_REDRAW) {mainActivity.DEBUG.loge("TD: " + currentDistance);}
        // Tilt is kept within 1..255 and shown as 40 to 60 degrees.
        tiltVal = (int) mainActivity.mGlobals.map_double(currentDistance, 0, maxDistance, 1, 255);

        if (tiltVal > 255){
            tiltVal = 255;
        } else if ( tiltVal < 1){
            tiltVal = 1;
        }

        if ( mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG ) {
            tttFieldTilDegree.setText( Integer.toString( mainActivity.mGlobals.map_off_by_1_fix( tiltVal , 1, 255, Constants.MOTOR_DEG_RANGE_TILT_MIN , Constants.MOTOR_DEG_RANGE_TILT_MAX ) ) + "°" );
        } else {
            _tttFieldTilDegree.setText( Integer.toString( mainActivity.mGlobals.map_off_by_1_fix( tiltVal , 1, 255, Constants.MOTOR_DEG_RANGE_TILT_MIN , Constants.MOTOR_DEG_RANGE_TILT_MAX ) ) + "°" );
        }

    }

    public PointF getXYOfClay(int rotAngle, int roll, double tiltAngle) {

        PointF clayOnScreenCoordinates = new PointF();

        double _maxDistance =getScaledSize(1,1,fieldCenterX, fieldCenterY);
        _maxDistance = _maxDistance * mainActivity.mGlobals.getDpFromPixels(3);
        // A tilt of 1 places the clay at 2 % of the maximum distance, and 255 places it at the
        // full distance.
        double _tiltPixelDistance = mainActivity.mGlobals.map_double(tiltAngle, 1, 255, _maxDistance * 0.02, _maxDistance);

        _tiltPixelDistance = mainActivity.mGlobals.getPixelsFromDp((float) _tiltPixelDistance);


        // This turns the rotate value (0 up, 90 right) into the math convention, where 0 points
        // along +x. Since screen y grows downward, 270 gives a sine of -1 and lands above the
        // center. Example: rotate 0 becomes 270 (above), and rotate 180 becomes 90 (below).
        int angleDegrees;
        if (rotAngle >= 90) {
            angleDegrees = (rotAngle - 90);
        } else {
            angleDegrees = 360 - (90 - (rotAngle));
        }

        clayOnScreenCoordinates.x = (float) (fieldCenterX + (_tiltPixelDistance * Math.cos((angleDegrees * Math.PI) / 180)));
        clayOnScreenCoordinates.y = (float) (fieldCenterY + (_tiltPixelDistance * Math.sin( (angleDegrees * Math.PI) / 180)));

        return clayOnScreenCoordinates;

    }

    /**
     *
     * Returns a scale size proportional to arrow's distance from center of field
     *
     * @param posx = X position of field's edging
     * @param posy = Y position of field's edging
     * @param fieldCenterX = X center position
     * @param fieldCenterY = Y center position
     * @return proportional scaling size
     */
    private float getScaledSize( float posx,
                                float posy,
                                float fieldCenterX,
                                float fieldCenterY) {

        // This picks the larger of height and width, while getClaySize picks the smaller.
        if (fieldHeight > fieldWidth) {
            smallDimen2 = fieldHeight;
        } else {
            smallDimen2 = fieldWidth;
        }

        //Pythagorean theorem
        distance2 = Math.sqrt(
                Math.pow((posx - fieldCenterX), 2) +
                        Math.pow((posy - fieldCenterY), 2)
        );

        //Get the % of the distance that the field edge is away from the center
        percentRange2 = (float) (distance2 * 2) / (smallDimen2) * 1.5f;

        if (percentRange2 >= 1) {

            scaledSize = smallDimen2 / 10;

        //new minimum clay size (as the min clay size was getting too small and unrecognizable)
        } else if (percentRange2 < minScaleSize) {
            scaledSize = ((smallDimen2 * minScaleSize) / 10);

        } else {
            scaledSize = ((smallDimen2 * percentRange2) / 10);
        }

        return scaledSize;

    }

    /**
     *
     * Returns a scale size proportional to arrow's distance from center of field
     *
     * @param posx = X position of field's edging
     * @param posy = Y position of field's edging
     * @param fieldCenterX = X center position
     * @param fieldCenterY = Y center position
     * @return proportional scaling size
     */
    private float getScaledSize2( float posx,
                                  float posy,
                                  float fieldCenterX,
                                  float fieldCenterY) {

        if (fieldHeight < fieldWidth) {
            _smallDimen2 = fieldHeight;
        } else {
            _smallDimen2 = fieldWidth;
        }

        //Pythagorean theorem
        _distance2 = Math.sqrt(
                Math.pow((posx - fieldCenterX), 2) +
                        Math.pow((posy - fieldCenterY), 2)
        );

        //Get the % of the distance that the field edge is away from the center
        _percentRange2 = (float) (_distance2 * 2) / (_smallDimen2) * 1.5f;

        if (_percentRange2 >= 1) {

            _scaledSize = _smallDimen2 / 10;

        //New minimum clay size (as the min clay size was getting too small and unrecognizable)
        } else if (_percentRange2 < minScaleSize) {
            _scaledSize = ((_smallDimen2 * minScaleSize) / 10);
        } else {
            _scaledSize = ((_smallDimen2 * _percentRange2) / 10);
        }

        return _scaledSize;

    }

    /**
     *
     * Returns a scale size proportional to arrow's distance from center of field
     *
     * @param posx = X position of field's edging
     * @param posy = Y position of field's edging
     * @param fieldCenterX = X center position
     * @param fieldCenterY = Y center position
     * @return proportional scaling size
     */
    private float getClaySize(float posx,
                               float posy,
                               float fieldCenterX,
                               float fieldCenterY){

        // The smaller side is used here, so on a non-square field the clay size differs from the
        // arrow size for the same touch. With a 600 px side, the clay ranges from 12 to 60 px.
        if ( fieldHeight < fieldWidth ) {
            smallDimen = fieldHeight;
        } else{
            smallDimen = fieldWidth;
        }

        //Pythagorean theorem
        distance = Math.sqrt(
                Math.pow((posx - fieldCenterX), 2) +
                        Math.pow((posy - fieldCenterY), 2)
        );

        //Get the % of the distance that the field edge is away from the center
        percentRange = (float) (distance * 2) / (smallDimen) * 1.5f;

        if (percentRange >= 1 ){
            //if one end goes past the edge of the field
            claySize = smallDimen / 10;

        //New minimum clay size (as the min clay size was getting too small and unrecognizable)
        } else if (percentRange < minScaleSize) {
            claySize = ((smallDimen * minScaleSize) / 10);

        } else {
            claySize = ((smallDimen * percentRange) / 10);
        }

        return claySize;

    }

    /**
     *
     * Compares arrow position and field position then returns destination of arrow drag animation
     *
     * @param startPos = Arrow's starting position start
     * @param endPos = Arrow's ending position
     *
     * */
    private float getDestination( float startPos, float endPos ){

        // Example: a start of 300 and an end of 450 give 150; an end before the start gives a
        // negative value.
        return endPos - startPos;

    }

    /**
     *
     * Simulates a touch at a fixed point after one second: shows an arrow and throws a clay
     *
     * */
    private void touchScreen() {

        // This is a one-shot timer: nothing happens per tick, and the simulated touch fires once
        // after one second.
        final CountDownTimer delayedTouchTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                //no tick
            }

            public void onFinish() {

                float x = 400;
                float y = 200;

                //Create the arrow
                TTTArrow thisArrowInstance = new TTTArrow(mainActivity, tttFieldContainer, x, y,
                        getScaledSize(x, y, fieldCenterX, fieldCenterY),
                        fieldCenterX,
                        fieldCenterY);
                thisArrowInstance.removeArrow();
                //Create tiny clay animation
                ClayThrowAnimation clayMove = new ClayThrowAnimation(mainActivity, tttFieldContainer,
                        getDestination(fieldCenterX, x),
                        getDestination(fieldCenterY, y),
                        getClaySize(x, y, fieldCenterX, fieldCenterY));
            }
        };
        delayedTouchTimer.start();

    }


    /**
     * Enqueues BLE packet
     *
     * @param rotateValue = rotate value
     * @param rollValue = roll value
     * @param tiltValue = tilt value
     */
    private void preparePacket(int rotateValue, int rollValue, int tiltValue){
        mainActivity.FRAGMENT_TTT.ttt_rotate_pos = rotateValue;
        mainActivity.FRAGMENT_TTT.ttt_roll_pos = rollValue;

        // Tilt is mapped from 1..255 onto the reversed range 255..1 before sending, while rotate
        // and roll are stored unchanged.
        mainActivity.FRAGMENT_TTT.ttt_tilt_pos = mainActivity.mGlobals.map(tiltValue,1,255,255,1);

        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_PPACKET_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, false, true);
    }

}
