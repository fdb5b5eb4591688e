/*
 * Runs one throw of a clay target as soon as it is constructed. buildClay makes a centred view of
 * claySize with the clay drawable and adds it to the container for the current screen, chosen by
 * ON_FRAGMENT_FLAG. animateClay then plays growing, moving by (toX, toY), spinning and fading in
 * and out together over about 1100 ms. When the set ends, the listener removes the view from the
 * container it joined and drops the instance's references, so each instance throws once and is
 * then spent.
 */
package techpro.com.cq_android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * Handles all sole interactions with Clay Targets
 * that require animations and moving Clay Targets in
 * Android Views / UI
 */

public class ClayThrowAnimation {
    // Variables
    public View newClayView;
    // time to pop off the screen
    private int fullAnimationTimeMS = 1100;
    // default size
    private float claySize = 100;
    // parent fragment that started this (TTTFragment,,,)
    private MainActivity mainActivity;
    /**
     * The fallback container, used only when no known screen flag matches. rollBarContainer then
     * stays null, and onAnimationEnd relies on that null to remove the view from this one instead.
     */
    private RelativeLayout field;
    private RelativeLayout rollBarContainer;

    private AnimatorSet fullAnimation;

    /**
     * toX and toY are offsets in pixels from the clay's centred start, since they become
     * translation values.
     */
    public ClayThrowAnimation(MainActivity act, RelativeLayout tttFieldContainer, float toX, float toY, float cSize) {
        mainActivity = act;
        field = tttFieldContainer;
        claySize = cSize;

        buildClay();
        // Must follow buildClay, because every animator targets newClayView.
        animateClay(toX, toY, 0);


    }

    private void buildClay() {
        // Create New Clay View
        newClayView = new View(mainActivity.getApplicationContext());
        // claySize is truncated to whole pixels, e.g. 100.7 becomes 100.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)claySize, (int)claySize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        newClayView.setLayoutParams(layoutParams);

        newClayView.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_claytarget));

        // Add to screen
        if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.TTT_FRAGMENT_FLAG) {
            // On each of the three known screens, the clay goes into that screen's second field
            // container, looked up from the activity, rather than the passed field.
            rollBarContainer = (RelativeLayout) mainActivity.findViewById(R.id.tttFieldContainer2);
            rollBarContainer.addView(newClayView);
        } else if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAMES_BUILDER_FRAGMENT_FLAG) {
            rollBarContainer = (RelativeLayout) mainActivity.findViewById(R.id.tttgbFieldContainer2);
            rollBarContainer.addView(newClayView);
        } else if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG) {
            rollBarContainer = (RelativeLayout) mainActivity.findViewById(R.id.tttgrFieldContainer2);
            rollBarContainer.addView(newClayView);
        } else {
            field.addView(newClayView);
        }
    }
    private void animateClay(float destx, float desty, int roll) {
        fullAnimation = new AnimatorSet();
        fullAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // All four animations start together. The set ends once the longest, the 1100 ms grow,
        // move and spin, finishes.
        fullAnimation.play(growObjectAnimation())
                .with(moveObjectAnimation(destx, desty))
                .with(rotateObjectAnimation(destx))
                .with(fadeInOutObjectAnimation());

        fullAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // remove the clay from whichever container it was added to
                if (rollBarContainer != null) {
                    rollBarContainer.removeView(newClayView);
                } else {
                    field.removeView(newClayView);
                }
                // Runs after the removal, which still needs newClayView and field.
                cleanupClass();
            }
        });
        fullAnimation.start();
    }

    private AnimatorSet fadeInOutObjectAnimation() {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(newClayView, "alpha", 0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(fullAnimationTimeMS/5);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(newClayView, "alpha", 1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        // With integer division, 1100/10 is 110. The fade-in lasts 220 ms; the fade-out then waits
        // 440 ms and lasts 330 ms. The clay is fully faded at 990 ms, before the 1100 ms movement
        // stops.
        fadeOut.setStartDelay(fullAnimationTimeMS/10*4);
        fadeOut.setDuration(fullAnimationTimeMS/10*3);

        AnimatorSet animateFading = new AnimatorSet();
        animateFading.play(fadeOut).after(fadeIn);

        return animateFading;
    }
    private void curveObjectAnimation(final float destinationX, final float destinationY) {
    }
    /**
     * A single target value animates from the view's current rotation, 0 for a new view, to 900
     * degrees, which is two and a half turns. A leftward throw, with negative destinationX, spins
     * the other way.
     */
    private ObjectAnimator rotateObjectAnimation(float destinationX) { // Animation of Pigeon
        float rotateDir = 900;
        if (destinationX < 0) {
            rotateDir *= -1;
        }
        ObjectAnimator rotate = ObjectAnimator.ofFloat(newClayView, "rotation", rotateDir);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setDuration(fullAnimationTimeMS);

        return rotate;
    }
    private AnimatorSet moveObjectAnimation(float destinationX, float destinationY) { // Animation of Pigeon
        // Translation starts at 0, the centred position, so the destination is relative to the
        // centre, not absolute.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(newClayView, "translationX", 0, destinationX);
        moveX.setInterpolator(new AccelerateDecelerateInterpolator());
        moveX.setDuration(fullAnimationTimeMS);

        ObjectAnimator moveY = ObjectAnimator.ofFloat(newClayView, "translationY", 0, destinationY);
        moveY.setInterpolator(new AccelerateDecelerateInterpolator());
        moveY.setDuration(fullAnimationTimeMS);

        AnimatorSet animateMovement = new AnimatorSet();
        animateMovement.play(moveX).with(moveY);

        return animateMovement;
    }
    private AnimatorSet growObjectAnimation() { // Animation of Pigeon
        // Starts at a tenth of full size, e.g. 10 px for a claySize of 100, and grows to full size
        // over the whole throw.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(newClayView, "scaleX", 0.1f, 1);
        scaleUpX.setInterpolator(new DecelerateInterpolator());
        scaleUpX.setDuration(fullAnimationTimeMS);

        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(newClayView, "scaleY", 0.1f, 1);
        scaleUpY.setInterpolator(new DecelerateInterpolator());
        scaleUpY.setDuration(fullAnimationTimeMS);

        AnimatorSet animateScaleUp = new AnimatorSet();
        animateScaleUp.play(scaleUpX).with(scaleUpY);

        return animateScaleUp;
    }
    /**
     * Nulls the references so the finished instance holds no activity or views; any use of these
     * fields after the animation ends would throw NullPointerException.
     */
    private void cleanupClass() {
        mainActivity = null;
        field = null;
        newClayView = null;
    }
}
