/*
 * Runs a background polling loop as an IntentService. A LOOP_START intent starts a 50 ms Timer,
 * and a LOOP_STOP intent clears a static flag that the timer task checks on its next tick. Each
 * tick, while the machines fragment is showing, it looks for minis that have no GUI bar yet and
 * broadcasts when it finds one. Every 60 ticks it asks the Bluetooth service for RSSI and
 * broadcasts that update. All loop state is static and all app access goes through
 * MainActivity.instance. Receivers register with getIntentFilter to get the broadcasts.
 */
package techpro.com.cq_android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BkgLoopService extends IntentService {
    private static final String ACTION_FOO = "techpro.com.cq_android.action.FOO";
    private static final String ACTION_BAZ = "techpro.com.cq_android.action.BAZ";

    private static final String START_BKG_LOOP = "techpro.com.cq_android.extra.PARAM1";
    private static final String END_BKG_LOOP = "techpro.com.cq_android.extra.PARAM2";

    private static Timer infiniteLoopTimerStatic;
    public static boolean infiniteLoopTimerRunning = false;
    private static int infiniteLoopCountStatic = 0;

    private static BkgLoopService BkgLoopServiceInstance;

    /**
     * Stores the newest service object in a static field when the system constructs it.
     */
    public BkgLoopService() {
        super("BkgLoopService");
        BkgLoopServiceInstance = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            try {
                // A null action makes the string switch throw a NullPointerException, which the
                // catch below prints.
                switch (action) {
                    case LOOP_START:
                        MainActivity.instance.DEBUG.loge("Start Infinite Loop");
                        startLoop();
                        break;
                    case LOOP_STOP:
                        MainActivity.instance.DEBUG.loge("Stop Infinite Loop");
                        // Stopping only clears the flag. The running task cancels itself on its
                        // next tick, up to 50 ms later.
                        infiniteLoopTimerRunning = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcast actions sent by the loop and listed in getIntentFilter; receivers match on these
     * strings.
     */
    public static final String ACTION_CALL_UPDATE_UI = "techpro.com.cq_android.ACTION_CALL_UPDATE_UI";
    public static final String ACTION_CALL_UPDATE_STOP_LOOP = "techpro.com.cq_android.ACTION_CALL_UPDATE_STOP_LOOP";
    public static final String ACTION_CALL_UPDATE_LOOP = "techpro.com.cq_android.ACTION_CALL_UPDATE_LOOP";
    public static final String ACTION_CALL_NEW_MINIS_AVAILABLE = "techpro.com.cq_android.ACTION_CALL_NEW_MINIS_AVAILABLE";
    public static final String ACTION_CALL_UPDATE_BLE_RSSI = "techpro.com.cq_android.ACTION_CALL_UPDATE_BLE_RSSI";

    public static final String EXTENDED_DATA_STATUS = "techpro.com.cq_android.STATUS";

    /**
     * Intent actions that onHandleIntent switches on to start or stop the loop.
     */
    public static final String LOOP_START = "techpro.com.cq_android.LOOP_START";
    public static final String LOOP_STOP = "techpro.com.cq_android.LOOP_STOP";

    private static void startLoop() {
        // Resets the tick count, so the 60-tick RSSI check counts from this start. The static
        // timer is cancelled and replaced on every start, so only one loop and thread remain.
        infiniteLoopCountStatic = 0;
        infiniteLoopTimerRunning = true;
        if (infiniteLoopTimerStatic != null) {
            infiniteLoopTimerStatic.cancel();
        }
        infiniteLoopTimerStatic = new Timer();
        infiniteLoopTimerStatic.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // cancel() stops later runs, but this run still finishes, so one last tick's
                // checks still happen after a stop.
                if (!infiniteLoopTimerRunning) {
                    cancel();
                    MainActivity.instance.DEBUG.log("STOP_LOOP");
                }

                infiniteLoopCountStatic++;

                // New-mini checks happen only while the machines fragment is the one showing, and
                // they repeat on every tick.
                if(MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG == Constants.MACHINES_FRAGMENT_FLAG){
                    if (checkForNewFoundMinis()) sendSelfBroadcast(ACTION_CALL_NEW_MINIS_AVAILABLE);
                }

                // Every 60 ticks (about 3 seconds at 50 ms)
                if (infiniteLoopCountStatic % 60 == 0) {
                    checkBLEConnectionState();
                }
            }
        }, 0, 50);
    }

    /**
     * In the discovering state it scans the discovered minis; in any other state it scans the
     * user's own minis. It returns true at the first mini whose getHasGUIBar is false, and false
     * if the chosen map is empty or every mini already has a bar.
     */
    private static boolean checkForNewFoundMinis(){
        if(MainActivity.instance.mGlobals.APP_STATE == Constants.STATE_DISCOVERING){
            for (Map.Entry<Integer, Mini> mini : MainActivity.instance.mMachines.AllDiscoveredMinis.entrySet()) {
                if(MainActivity.instance.mMachines.AllDiscoveredMinis.get(mini.getKey()).getHasGUIBar()) continue;
                MainActivity.instance.DEBUG.loge("NEW MINI: " + mini.getKey());
                return true;
            }
        }else{
            for (Map.Entry<Integer, Mini> mini : MainActivity.instance.mMachines.AllMyMinis.entrySet()) {
                if(MainActivity.instance.mMachines.AllMyMinis.get(mini.getKey()).getHasGUIBar() == false) return true;
            }
        }

        return false;
    }


    /**
     * RSSI is read only in the connected and discovering states. The UI broadcast is sent only
     * while the app is in the foreground.
     */
    private static void checkBLEConnectionState(){
        try {
            switch (MainActivity.instance.mGlobals.APP_STATE) {
                case Constants.STATE_CONNECTED:
                case Constants.STATE_DISCOVERING:
                    if (MainActivity.instance.bluetoothService != null) {
                        MainActivity.instance.bluetoothService.readRSSI();
                        if (MainActivity.instance.mGlobals.APP_FOREGROUND_STATE) sendSelfBroadcast(ACTION_CALL_UPDATE_BLE_RSSI);
                    }
                    break;
            }
        }catch(Exception e){
            // Any exception during the check shows a toast and then ends the whole process with
            // System.exit.
            MainActivity.instance.mGlobals.toast("CRASH_loop_checkRSSI");
            e.printStackTrace();
            System.runFinalization();
            System.exit(0);
        }
    }

    /**
     * Sends a broadcast through the application context that carries only the action, with no
     * extras or target component.
     */
    private static void sendSelfBroadcast(String currentAction) {
        Intent localIntent = new Intent();
        localIntent.setAction(currentAction);
        MainActivity.instance.getApplicationContext().sendBroadcast(localIntent);
    }


    public static IntentFilter getIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CALL_UPDATE_UI);
        intentFilter.addAction(ACTION_CALL_UPDATE_STOP_LOOP);
        intentFilter.addAction(ACTION_CALL_UPDATE_LOOP);
        intentFilter.addAction(ACTION_CALL_NEW_MINIS_AVAILABLE);
        intentFilter.addAction(ACTION_CALL_UPDATE_BLE_RSSI);

        return intentFilter;
    }

    /**
     * Starts this service with action Foo. The parameters are not used.
     *
     * @see IntentService
     */
    public static void startActionFoo(Context context, String param1, String param2) {
        // The parameters are not put into the intent, and onHandleIntent has no case for this
        // action, so the intent is ignored.
        Intent intent = new Intent(context, BkgLoopService.class);
        intent.setAction(ACTION_FOO);
        context.startService(intent);
    }

    /**
     * Starts this service with action Baz. The parameters are not used.
     *
     * @see IntentService
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        Intent intent = new Intent(context, BkgLoopService.class);
        intent.setAction(ACTION_BAZ);
        context.startService(intent);
    }


    /**
     * Nothing in this class calls it; if called, it throws UnsupportedOperationException.
     */
    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
