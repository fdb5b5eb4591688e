package techpro.com.cq_android;

import android.app.Application;
import android.content.Context;

/**
 * This is a class that I can expand on to control all of my DEBUG logs within the application
 */
public class DebugLog extends Application {

    /**
     * Both log methods have empty bodies, so every DebugLog call, error ones included, produces no
     * output.
     */
    public static final boolean DEBUG = false;

    private MainActivity mainActivity;
    protected Context context;

    /**
     * Error-level log call; currently does nothing
     * @param message       Message to be passed to the log call
     */
    public static void loge(String message) {
    }

    /**
     * Generic debug log call; currently does nothing
     * @param message       Message to be passed to the log call
     */
    public static void log(String message) {
    }
}
