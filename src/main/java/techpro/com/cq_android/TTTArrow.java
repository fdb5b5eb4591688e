/*
 * Draws a circular seek bar around the centre of a field, turned so that it faces the point that
 * was tapped. The constructor stores the field centre and sizes the bar at 7.5 times the given
 * clay size. buildCircularSeekBar then sets the rotation, size, colour and centring, adds the bar
 * to a container chosen by the current fragment flag, and enables touch. The container used is
 * kept so that removeArrowBar or removeArrow can take the bar out later.
 */
package techpro.com.cq_android;

import android.view.View;
import android.widget.RelativeLayout;

import com.devadvance.circularseekbar.CircularSeekBar;

public class TTTArrow {
    private View newRollClay;
    private View newRollArrow;

    private float claySize = 0;
    private float arrowSize = 0;

    private MainActivity mainActivity;

    private RelativeLayout field;
    private RelativeLayout rollBarContainer;

    public CircularSeekBar rollBar;

    private float fieldCenterPosX = 0;
    private float fieldCenterPosY = 0;

    /**
     * Set as a side effect of getRotationAngle, and kept as the last computed angle.
     */
    public float rollAngle = 0;

    /**
     * For example, a cSize of 20 gives a square bar 150 units on a side.
     */
    public TTTArrow(MainActivity act, RelativeLayout tttFieldContainer, float posx, float posy, float cSize, float fieldCenterX, float fieldCenterY) {
        mainActivity = act;

        rollBar = new CircularSeekBar(mainActivity.getApplicationContext());

        field = tttFieldContainer;
        fieldCenterPosX = fieldCenterX;
        fieldCenterPosY = fieldCenterY;

        claySize = cSize;
        arrowSize = claySize * 7.5f;

        // The field centre must be stored before this call, because getRotationAngle reads it.
        buildCircularSeekBar(posx, posy, arrowSize);
    }

    private void buildCircularSeekBar(float clickedPosX, float clickedPosY, float size) {
        rollBar.setRotation(getRotationAngle(clickedPosX, clickedPosY));

        rollBar.setCircleSizeVar(size);

        // The float size is truncated to whole pixels, so 150.9 becomes 150.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)size, (int)size);
        // The bar sits centred in whichever container receives it, whatever point was tapped.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rollBar.setLayoutParams(layoutParams);

        rollBar.setCircleColor(mainActivity.mColors.BLUE);

        // Flags 4, 9 and 10 choose their own containers and record them in rollBarContainer for
        // later removal. Any other flag adds the bar to the field passed in, recorded likewise.
        if( mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.TTT_FRAGMENT_FLAG ){
            rollBarContainer = (RelativeLayout) mainActivity.findViewById(R.id.tttFieldContainer2);
            rollBarContainer.addView(rollBar);
        } else if ( mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAMES_BUILDER_FRAGMENT_FLAG ){
            rollBarContainer = (RelativeLayout) mainActivity.findViewById(R.id.tttgbFieldContainer2);
            rollBarContainer.addView(rollBar);
        } else if ( mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG ){
            rollBarContainer = (RelativeLayout) mainActivity.findViewById(R.id.tttgrFieldContainer2);
            rollBarContainer.addView(rollBar);
        } else {
            rollBarContainer = field;
            field.addView(rollBar);
        }

        rollBar.requestFocus();
        // Touch is turned on only after the bar is attached and focused.
        rollBar.setIsTouchEnabled(true);
    }

    /**
     * atan gives an angle from -90 to 90. Adding 90 on the right of the centre and subtracting 90
     * on the left yields 0 pointing up, 90 right, 180 down and -90 left, since screen y grows
     * downward. For example, a point 10 right and 10 above the centre gives atan(-1) = -45, plus
     * 90, which is 45.
     */
    public float getRotationAngle(float clickedPosX, float clickedPosY){

        rollAngle = 0;

        // A vertical line has no finite slope, so this case is handled first. A tap exactly at the
        // centre counts as above it and gives 0.
        if(clickedPosX == fieldCenterPosX)
        {
            if(clickedPosY > fieldCenterPosY)
                rollAngle = 180;
            else
                rollAngle = 0;
        }
        else
        {
            rollAngle = (float) Math.toDegrees(Math.atan(((clickedPosY - fieldCenterPosY) / (clickedPosX - fieldCenterPosX))));

            if( (clickedPosX - fieldCenterPosX) > 0 )
                rollAngle += 90;
            else
                rollAngle -= 90;
        }

        return rollAngle;
    }

    /**
     * Any exception is caught and logged, so this method can be called more than once without
     * failing.
     */
    public void removeArrowBar() {
        try {
            rollBarContainer.removeView(rollBar);
        } catch (Exception e) {
            mainActivity.DEBUG.loge("This was probably called twice... no big deal");
        }
    }

    /**
     * Same removal as removeArrowBar, with the same handling of exceptions.
     */
    public void removeArrow() {
        try {
            rollBarContainer.removeView(rollBar);
        } catch (Exception e) {
            mainActivity.DEBUG.loge("This was probably called twice... no big deal");
        }
    }

    /**
     * Clears the activity, field and bar references but leaves rollBarContainer set.
     */
    private void cleanupClass()
    {
        mainActivity = null;
        field = null;
        rollBar = null;
    }

}
