/*
 * Resolves the app's colour resources to ARGB ints once, when built with the MainActivity. It
 * stores them in instance fields and also in static copies that code without an instance can read;
 * ClayOnScreen, for one, reads RED_STATIC. The static copies stay 0 until a Colors is constructed,
 * and each construction overwrites them. The static set has two extra light greys that the
 * instance set lacks.
 */
package techpro.com.cq_android;

import android.support.v4.content.ContextCompat;

public class Colors {
    /**
     * Read through an instance, e.g. mainActivity.mColors.BLUE, after MainActivity has constructed
     * this class.
     */
    public int BLUE, DARK_BLUE, GREEN, DARK_GREEN, ORANGE, DARK_ORANGE;
    public int WHITE, LIGHT_GREY, DARK_GREY, GREY, BLACK, CLEAR;
    public int RED;

    /**
     * Before any constructor runs these are 0, which as ARGB is fully transparent black. A view
     * that reads one too early therefore draws nothing visible rather than failing.
     */
    public static int BLUE_STATIC, DARK_BLUE_STATIC, GREEN_STATIC, DARK_GREEN_STATIC, ORANGE_STATIC, DARK_ORANGE_STATIC;
    public static int WHITE_STATIC, LIGHT_GREY_STATIC, X_LIGHT_GREY_STATIC, XX_LIGHT_GREY_STATIC, DARK_GREY_STATIC, GREY_STATIC, BLACK_STATIC, CLEAR_STATIC;
    public static int RED_STATIC;

    /**
     * Every value comes from the application context, so the object keeps no reference to the
     * activity after construction.
     */
    public Colors(MainActivity mainActivity) {
        BLUE = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.blue);
        DARK_BLUE = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.darkblue);
        GREEN = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.green);
        DARK_GREEN = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.darkgreen);
        ORANGE = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.orange);
        DARK_ORANGE = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.darkorange);
        WHITE = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.white);
        LIGHT_GREY = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.lightgrey);
        DARK_GREY = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.darkgrey);
        GREY = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.grey);
        BLACK = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.black);
        CLEAR = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.clear);
        RED = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.red);

        // The statics use the same resource ids as the instance fields above, so after
        // construction each static equals its instance counterpart, e.g. BLUE_STATIC equals BLUE.
        BLUE_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.blue);
        DARK_BLUE_STATIC  = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.darkblue);
        GREEN_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.green);
        DARK_GREEN_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.darkgreen);
        ORANGE_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.orange);
        DARK_ORANGE_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.darkorange);
        WHITE_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.white);
        LIGHT_GREY_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.lightgrey);
        X_LIGHT_GREY_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.xlightgrey);
        XX_LIGHT_GREY_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.xxlightgrey);
        DARK_GREY_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.darkgrey);
        GREY_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.grey);
        BLACK_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.black);
        CLEAR_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.clear);
        RED_STATIC = ContextCompat.getColor(mainActivity.getApplicationContext(), R.color.red);
    }
}
