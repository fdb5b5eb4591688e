package techpro.com.cq_android;

import android.animation.AnimatorSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds the state for a Clay Target popup animation
 * in Android Views / UI
 */

public class ClayPopupAnimation {
    // Variables
    public View newClayView;
    // time to pop off the screen
    private int fullAnimationTimeMS = 1100;
    // default size
    private float claySize = 100;
    // parent fragment that started this (TTTFragment,,,)
    private MainActivity mainActivity;
    private RelativeLayout field;
    private RelativeLayout rollBarContainer;

    private AnimatorSet fullAnimation;

    // Constructor
    public ClayPopupAnimation(MainActivity act, RelativeLayout tttFieldContainer, float atX, float atY, float cSize) {
        mainActivity = act;
        field = tttFieldContainer;
        claySize = cSize;
    }
}
