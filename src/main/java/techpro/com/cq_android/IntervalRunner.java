/*
 * Runs one timed sequence at a time (calling for Minis, adopting, disowning, a debug wait, the
 * setup wizard, or live game recording or playback) on a shared 50 ms tick, so 20 ticks make one
 * second. The constructor stores the target Mini, the interval kind and the wait flag in static
 * fields. It then runs the matching setup method, which performs the opening actions and sets the
 * run length, and starts a java.util.Timer whose task counts ticks and posts each one to
 * intervalHandler. The handler passes every tick to that kind's handle method, which fires steps
 * at fixed ticks until stopTimerInterval cancels the timer and runs the kind's finishing step. All
 * state is static and shared by every instance.
 */
package techpro.com.cq_android;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Instances hold no state of their own; constructing one only fills the static fields and starts
 * the run, so callers use it for its side effects.
 */
public class IntervalRunner {
    /**
     * The single Timer driving the current run; it is replaced each time a run starts and set to
     * null by both stop methods.
     */
    private static Timer _timerStatic = null;

    /**
     * Gates the step-by-step debug log calls in the handlers.
     */
    private static boolean TIMER_DEBUGGING = false;
    /**
     * True from timer start until a stop method runs; handlers check it to tell a live tick from a
     * message still queued after the stop.
     */
    private static boolean _isTimerRunning = false;
    /**
     * Ticks since the run started, raised by one every 50 ms on the timer thread; reset to 0 by
     * both stop methods and moved to 199 by checkFastWizardMiniResp.
     */
    public static int _timerCountStatic = 0;
    /**
     * Run length in ticks, set by the chosen setup method; if it stays 0, no timer is started.
     */
    private static int _timerCountMax = 0;
    /**
     * Selects the setup, tick handler and finishing branch; the stop methods leave it unchanged,
     * so a later stopTimerInterval call repeats the last kind's finishing step.
     */
    private static int _intervalID = 0;
    /**
     * Target Mini for adopt or disown, or XBEE_BROADCAST_ADDRESS to act on every discovered Mini;
     * stopTimerInterval resets it to 0.
     */
    private static int _miniID = 0;
    /**
     * Only read for calling: it holds back tick messages until tick 20 and skips the tick-5 call.
     */
    private static boolean _waitFirst = false;

    /**
     * Set from isUsingSetupWizard by the calling timeout just before the stop; the calling stop
     * branch clears it again when the wizard is in use.
     */
    public static boolean _fromWizard = false;

    /**
     * IDs adopted during a broadcast adopt at tick 10, used at tick 20 to pick which of AllMyMinis
     * go onto the machines list; the constructor clears it.
     */
    public static LinkedList<Integer> wizardTargets = new LinkedList<Integer>();
    /**
     * Number of entries in AllMyMinis counted at wizard tick 20; unlike the array below, it is not
     * capped at 5.
     */
    public static int setupTargetsCounter = 0;
    /**
     * Up to five Mini IDs, each asked for its status one second apart by the wizard; 0 marks an
     * empty slot and is skipped.
     */
    public static int[] wizardSetupTargets = new int[] {0,0,0,0,0};

    /**
     * Outside the setup wizard, any current run is stopped first, which also runs that run's
     * finishing step; inside the wizard the previous timer is not cancelled here. The fields must
     * be set before startIntervalRunner, which reads them.
     */
    public IntervalRunner(int miniID, int intervalID, boolean waitFirst){
        if (!MainActivity.instance.mGlobals.isUsingSetupWizard) {
            stopTimerInterval();
        }
        wizardTargets.clear();
        _intervalID = intervalID;
        _miniID = miniID;
        _waitFirst = waitFirst;
        startIntervalRunner();
    }

    /**
     * Each setup method both performs its kind's opening actions and sets _timerCountMax; an
     * interval ID with no case leaves it at 0, so nothing is scheduled.
     */
    private static void startIntervalRunner(){
        _timerCountMax = 0;
        switch (_intervalID) {
            case Constants.INTERVAL_CALLING:
                setupCallingTimer();
                break;
            case Constants.INTERVAL_WIZARD:
                setupWizardTimer();
                break;
            case Constants.INTERVAL_ADOPTING:
                setupAdoptingTimer();
                break;
            case Constants.INTERVAL_DISOWNING:
                setupDisowningTimer();
                break;
            case Constants.INTERVAL_DEBUGGING:
                setupDebuggingTimer();
                break;
            case Constants.INTERVAL_RECORDING_GAME:
                setupLiveRecordingTimer();
                break;
            case Constants.INTERVAL_PLAYING_GAME:
                setupLivePlayingTimer();
                break;
        }
        if (_timerCountMax > 0) {
            _isTimerRunning = true;
            _timerCountStatic = 0;
            _timerStatic = new Timer();
            // Copied into a final local so the task keeps testing the kind it was started for,
            // even if _intervalID changes later.
            final int intervalID = _intervalID;
            // Runs on the Timer's own thread, first at once and then every 50 ms; it only counts
            // and posts, and the work is done in intervalHandler. Each message carries the tick in
            // arg1.
            _timerStatic.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    _timerCountStatic++;
                    // Only calling stops itself from the timer thread; every other kind relies on
                    // its handler to call stopTimerInterval at its final tick.
                    if (intervalID == Constants.INTERVAL_CALLING) {
                        // With a maximum of 500, the stop comes on tick 501, about 25 seconds in.
                        // The message sent after it has arg1 0 and arrives with _isTimerRunning
                        // false, so handleCalling only stops the refresh animations.
                        if (_timerCountStatic > _timerCountMax) {
                            if (MainActivity.instance.mGlobals.isUsingSetupWizard) {
                                _fromWizard = true;
                            }
                            else {
                                _fromWizard = false;
                            }
                            stopTimerInterval();
                            intervalHandler.obtainMessage(1).sendToTarget();
                        } else if (_waitFirst) {
                            // With _waitFirst nothing is posted for ticks 1 to 19, so
                            // handleCalling first sees tick 20, one second in.
                            if (_timerCountStatic >= 20) {
                                intervalHandler.obtainMessage(1, _timerCountStatic, 0).sendToTarget();
                            }
                        } else {
                            intervalHandler.obtainMessage(1, _timerCountStatic, 0).sendToTarget();
                        }
                    }
                    else {
                        intervalHandler.obtainMessage(1, _timerCountStatic, 0).sendToTarget();
                    }
                }
            }, 0, 50);
        }
    }

    /**
     * Cancels the timer, then runs the finishing step for the current _intervalID: wizard Mini
     * setup after calling, wizard exit after the wizard, setup of all local Minis after a
     * broadcast adopt, discarding or finalizing a recording, or stopping playback. Disowning and
     * debugging have no finishing step. It is called from the timer thread on the calling timeout
     * and from the handlers otherwise.
     */
    public static void stopTimerInterval(){
        _timerCountStatic = 0;
        if (_isTimerRunning) {
            if (_timerStatic != null) {
                _timerStatic.cancel();
            }
            _isTimerRunning = false;
        }
        // Set to null even when no timer was running, so the field never keeps a cancelled timer.
        _timerStatic = null;

        switch (_intervalID) {
            case Constants.INTERVAL_CALLING:
                if(MainActivity.instance.mGlobals.isUsingSetupWizard) {
                    _fromWizard = false;
                    if (MainActivity.instance.mGlobals.isUsingSetupWizard) {
                        MainActivity.instance.mGlobals.hideLoadingSpinnerDialog();
                        MainActivity.instance.FRAGMENT_MACHINES.wizardSetupMinis();
                    }
                }
                break;
            case Constants.INTERVAL_WIZARD:
                // The flag is set at wizard tick 40 or by checkFastWizardMiniResp; a wizard
                // stopped before either skips the exit and the move to the throw screen.
                if (MainActivity.instance.mGlobals.wizardMachineSetupFlag) {
                    MainActivity.instance.mGlobals.wizardMachineSetupFlag = false;
                    MainActivity.instance.mGlobals.hideLoadingSpinnerDialog();
                    MainActivity.instance.FRAGMENT_MACHINES.wizard_exit();
                    MainActivity.instance.mGlobals.goToFragment(R.id.nav_throw, Constants.TTT_FRAGMENT_FLAG);
                }
                break;
            case Constants.INTERVAL_ADOPTING:
                // Only a broadcast adopt goes on to set up all local Minis; a single adopt ends
                // with no further step.
                if (_miniID == Constants.XBEE_BROADCAST_ADDRESS) {
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Next, setup all Minis");
                    }
                    MainActivity.instance.FRAGMENT_MACHINES.wizardSetupAllLocalMinis();
                }
                break;
            case Constants.INTERVAL_RECORDING_GAME:
                // A recording with no clays is dropped by starting a new one; otherwise it is
                // finalized.
                if (MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.number_of_clays == 0) {
                    MainActivity.instance.FRAGMENT_GAME_RECORDER.newClicked();
                }
                else {
                    MainActivity.instance.FRAGMENT_GAME_RECORDER.finalizeRecording();
                }
                break;
            case Constants.INTERVAL_PLAYING_GAME:
                MainActivity.instance.FRAGMENT_GAME_RECORDER.stopPlaying();
        }

        // Cleared last because the adopting branch above still reads it.
        _miniID = 0;
    }

    /**
     * Same timer shutdown and counter reset as stopTimerInterval, but with no finishing step and
     * with _miniID kept, for callers that only want the ticks to stop.
     */
    public static void stopTimerIntervalSimple(){
        _timerCountStatic = 0;
        if (_isTimerRunning) {
            if (_timerStatic != null) {
                _timerStatic.cancel();
            }
            _isTimerRunning = false;
        }
        _timerStatic = null;
    }

    /**
     * Length is the game's total_run_time in seconds times 20 ticks; for example, 15 seconds gives
     * 300 ticks. The send flags are reset, and initialUpdate is armed so that the first tick
     * refreshes the UI.
     */
    private static void setupLivePlayingTimer(){
        _timerCountMax = MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.total_run_time * 20;
        MainActivity.instance.FRAGMENT_GAME_RECORDER.sendOnFlag = false;
        MainActivity.instance.FRAGMENT_GAME_RECORDER.sendOffFlag = false;
        initialUpdate = true;
    }


    /**
     * Forces a UI update on the first playback tick handled, which is rarely a multiple of 20.
     */
    private static boolean initialUpdate = true;

    /**
     * Reads the live _timerCountStatic rather than the posted tick, so a message handled late sees
     * the newer count.
     */
    private static void handleLivePlayingAction(){
        if (_isTimerRunning) {
            // Updates once per second: tick 40 gives game_current_time 2, with the thumb at the
            // same position.
            if (_timerCountStatic % 20 == 0 || initialUpdate) {
                initialUpdate = false;
                MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_time = _timerCountStatic / 20;
                MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_thumb_position = MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_time;
                MainActivity.instance.FRAGMENT_GAME_RECORDER.quickUIUpdate();
            }
            // Runs one extra second past the game length: with 300 ticks, playback stops on the
            // first handled tick above 320. A message queued after the stop takes the else branch
            // and runs stopTimerInterval again.
            if (_timerCountStatic > (_timerCountMax + 20)) {
                stopTimerInterval();
            }
        }
        else {
            stopTimerInterval();
        }
    }

    /**
     * The handler stops on the first tick above 1200, so a recording cannot pass one minute.
     */
    private static void setupLiveRecordingTimer(){
        _timerCountMax = 1200; // 1200 / 20 = 60sec
    }

    private static void handleLiveRecordingAction(){
        if (_isTimerRunning) {
            if (_timerCountStatic % 20 == 0){
                MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_time = _timerCountStatic / 20;
                MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_thumb_position = MainActivity.instance.FRAGMENT_GAME_RECORDER.GAME_TEMP.game_current_time;
            }
            // Every 10 ticks (half a second) the record icon flips, so it blinks once a second,
            // while updateUI runs on every tick.
            if (_timerCountStatic % 10 == 0){
                MainActivity.instance.FRAGMENT_GAME_RECORDER.recordingIconOn = !MainActivity.instance.FRAGMENT_GAME_RECORDER.recordingIconOn;
            }
            MainActivity.instance.FRAGMENT_GAME_RECORDER.updateUI();
            if (_timerCountStatic > _timerCountMax) {
                stopTimerInterval();
            }
        }
        else {
            stopTimerInterval();
        }
    }

    /**
     * Starts or ends discovery according to APP_STATE before the 25-second call window opens.
     */
    private static void setupCallingTimer(){
        if (!MainActivity.instance.mGlobals.isUsingSetupWizard) {
            stopTimerInterval();
        }
        if (MainActivity.instance.mGlobals.APP_STATE == Constants.STATE_DISCOVERING) {
            MainActivity.instance.FRAGMENT_MACHINES.beginDiscovery();
        }
        else {
            MainActivity.instance.FRAGMENT_MACHINES.endDiscovery();
        }

        _timerCountMax = 500; // 500 / 20 = 25sec
    }

    /**
     * Cases match the exact tick each message was posted for, so a late message still runs its
     * step. Any tick not listed polls for new Minis.
     */
    private static void handleCalling(int tick){
        if (_isTimerRunning) {
            switch (tick) {
                // Tick 5 is a quarter second in; with _waitFirst it is never posted, because
                // messages only start at tick 20.
                case 5:
                    if (!_waitFirst) {
                        MainActivity.instance.FRAGMENT_MACHINES.callForMinis();
                    }
                    break;
                // Repeat calls go out at 3, 12 and 17.5 seconds.
                case 60:
                case 240:
                case 350:
                    MainActivity.instance.FRAGMENT_MACHINES.callForMinis();
                    break;
                default:
                    MainActivity.instance.FRAGMENT_MACHINES.checkForNewMinis();
                    // In the fast wizard the window closes as soon as the wanted Mini is found,
                    // and the calling stop branch then starts wizardSetupMinis.
                    if (MainActivity.instance.mGlobals.isUsingSetupWizard) {
                        if (MainActivity.instance.mGlobals.wizardFAST_WIZARDFlag
                                && MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_FLAG) {
                            stopTimerInterval();
                        }
                    }
            }
        }
        else {
            // Reached by the arg1-0 message posted at timeout, or by any message handled after a
            // stop.
            MainActivity.instance.FRAGMENT_MACHINES.stopRotatingDiscoveryRefresh();
            MainActivity.instance.FRAGMENT_MACHINES.stopRotatingCallRefresh();
        }
    }

    /**
     * The 2000 ms spinner matches the 40 ticks of 50 ms each. The disown starts here, before the
     * timer; the handler sends the disown command at tick 10.
     */
    private static void setupDisowningTimer(){
        MainActivity.instance.mGlobals.showLoadingSpinnerDialogForTime(2000,Constants.LAYOUT_DISOWNING);
        MainActivity.instance.FRAGMENT_MACHINES.disownConnectedMini(_miniID);
        _timerCountMax = 40;
    }

    /**
     * Steps fire half a second apart at ticks 10, 20, 30 and 40, and all other ticks do nothing;
     * each tick number is posted once per run, so each step runs once.
     */
    private static void handleDisowning(int tick){
        switch (tick) {
            case 10:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.log("SEND Disown CMD");
                }
                MainActivity.instance.mMachines.disownMini(_miniID);
                break;
            case 20:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.log("Remove from Called List");
                }
                MainActivity.instance.FRAGMENT_MACHINES.removeMiniFromCalledList();
                break;
            case 30:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.log("Add to Discovery list");
                }
                // APP_STATE reads as discovering only while wipeAllMyMinis runs, then is set from
                // the gateway connection.
                MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_DISCOVERING;
                MainActivity.instance.FRAGMENT_MACHINES.wipeAllMyMinis();
                if (MainActivity.instance.mGateway.isConnected) {
                    MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_CONNECTED;
                }
                else {
                    MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_DISCONNECTED;
                }
                break;
            case 40:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.log("End Disown Timer");
                }
                stopTimerInterval();
                break;
        }
    }

    /**
     * Only logs at its steps; its visible effect is the 2-second spinner and the stop at tick 40.
     */
    private static void setupDebuggingTimer(){
        MainActivity.instance.mGlobals.showLoadingSpinnerDialogForTime(2000,Constants.LAYOUT_DEBUGGING);
        _timerCountMax = 40;
    }

    private static void handleDebugging(int tick){
        switch (tick) {
            case 10:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.loge("Call to get debug data");
                }
                break;
            case 20:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.loge("Waiting");
                }
                break;
            case 30:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.loge("Updateing Data");
                }
                break;
            case 40:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.log("End Debugging Timer");
                }
                stopTimerInterval();
                break;
        }
    }

    private static void setupAdoptingTimer(){
        // The 1900 ms spinner ends just before the 40-tick (2-second) run does.
        MainActivity.instance.mGlobals.showLoadingSpinnerDialogForTime(1900,Constants.LAYOUT_ADOPTING);
        if (_miniID == Constants.XBEE_BROADCAST_ADDRESS) {
            int delayTime = 0;
            // Each discovered Mini gets its adopt command 50 ms after the previous one, so three
            // Minis are sent at 50, 100 and 150 ms. Each Handler posts to the Looper of the thread
            // running this setup.
            for(Map.Entry<Integer, Mini> entry : MainActivity.instance.mMachines.AllDiscoveredMinis.entrySet()) {
                delayTime += 50;
                final int thisMiniID = entry.getKey();
                Handler sendAdoptCMDHandler = new Handler();
                sendAdoptCMDHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.FRAGMENT_MACHINES.adoptDiscoveredMini(thisMiniID);
                    }
                }, delayTime);
            }
        }
        else {
            MainActivity.instance.FRAGMENT_MACHINES.adoptDiscoveredMini(_miniID);
        }
        _timerCountMax = 40;
    }

    /**
     * Broadcast and single adopts share one tick plan: adopt into AllMyMinis at tick 10, clear the
     * discovered entries at 20, add to the machines list at 30 (a broadcast does this at 20), and
     * stop at 40.
     */
    private static void handleAdopting(int tick){
        switch (tick) {
            case 10:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.loge("ADD Mini to My Mini List");
                }
                if (_miniID == Constants.XBEE_BROADCAST_ADDRESS) {
                    // Loops over a copy of the keys, so changes adoptMini may make to
                    // AllDiscoveredMinis do not disturb the loop.
                    for(Integer discoveredID : new LinkedList<>(MainActivity.instance.mMachines.AllDiscoveredMinis.keySet())) {
                        MainActivity.instance.mMachines.adoptMini(discoveredID);
                        wizardTargets.add(discoveredID);
                    }
                }
                else {
                    MainActivity.instance.mMachines.adoptMini(_miniID);
                }
                break;
            case 20:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.loge("REMOVE from Discovered List");
                }
                if (_miniID == Constants.XBEE_BROADCAST_ADDRESS) {
                    // APP_STATE is held at connected while the adopted Minis are added, then set
                    // back to discovering before the discovered list is wiped. Only Minis
                    // collected in wizardTargets at tick 10 are added.
                    MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_CONNECTED;
                    for(Map.Entry<Integer, Mini> entry : MainActivity.instance.mMachines.AllMyMinis.entrySet()) {
                        if (wizardTargets.contains(entry.getKey())) {
                            MainActivity.instance.FRAGMENT_MACHINES.addMiniToMachinesList(entry.getKey());
                            MainActivity.instance.mMachines.buildMiniBarButton(entry.getKey());
                        }
                    }
                    MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_DISCOVERING;
                    MainActivity.instance.FRAGMENT_MACHINES.wipeAllDiscoveredMinis();
                }
                else {
                    MainActivity.instance.FRAGMENT_MACHINES.removeMiniFromDiscoveredList();
                }
                break;
            case 30:
                if (_miniID != Constants.XBEE_BROADCAST_ADDRESS) {
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Add to My Machines list");
                    }
                    MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_CONNECTED;
                    MainActivity.instance.FRAGMENT_MACHINES.addMiniToMachinesList(_miniID);
                    MainActivity.instance.mMachines.buildMiniBarButton(_miniID);
                    MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_DISCOVERING;
                }
                break;
            case 40:
                if (TIMER_DEBUGGING) {
                    MainActivity.instance.DEBUG.loge("End Timer");
                }
                stopTimerInterval();
                break;
                default:
                    // Ends the run if a tick past 40 arrives without tick 40 having stopped it.
                    if (tick > _timerCountMax ) {
                        stopTimerInterval();
                    }
        }
    }

    /**
     * In the fast wizard with a Mini found, the spinner has no time limit; otherwise it lasts
     * 10000 ms, the full 200 ticks.
     */
    private static void setupWizardTimer(){
        if (MainActivity.instance.mGlobals.wizardFAST_WIZARDFlag && MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_FLAG) {
            MainActivity.instance.mGlobals.showLoadingSpinnerDialogForever(Constants.LAYOUT_WIZ_SETTING_UP);
        }
        else {
            MainActivity.instance.mGlobals.showLoadingSpinnerDialogForTime(10000,Constants.LAYOUT_WIZ_SETTING_UP);
        }
        _timerCountMax = 200;
    }

    /**
     * Works on a one-second beat: tick 20 ends discovery and picks targets, ticks 40 to 120 ask
     * one target each for its status, tick 140 asks the rest, and tick 200 stops. Every other tick
     * checks whether a fast-wizard Mini has answered.
     */
    private static void handleWizard(int tick){
        switch (tick) {
            case 20:
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.log("End Discovery & opacitySwap()");
                    }
                    MainActivity.instance.FRAGMENT_MACHINES.endDiscovery();
                    MainActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            MainActivity.instance.FRAGMENT_MACHINES.opacitySwap(false);
                        }
                    });

                    setupTargetsCounter = 0;
                    wizardSetupTargets = new int[] {0,0,0,0,0};
                    // Takes the first five IDs in AllMyMinis' iteration order, while the counter
                    // keeps counting past five. With seven Minis, the slots hold five IDs,
                    // setupTargetsCounter ends at 7, and the other two are asked at tick 140.
                    for(Map.Entry<Integer, Mini> entry : MainActivity.instance.mMachines.AllMyMinis.entrySet()) {
                        if (setupTargetsCounter < 5) {
                            wizardSetupTargets[setupTargetsCounter] = entry.getKey();
                        }
                        setupTargetsCounter++;
                    }

                    if (MainActivity.instance.mGlobals.wizardFAST_WIZARDFlag && MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_FLAG) {
                        setupMiniStatusCall(MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_ID);
                    }
                    break;
                case 40:
                    // Setting the flag here lets the stop at tick 200 exit the wizard and open the
                    // throw screen.
                    MainActivity.instance.mGlobals.wizardMachineSetupFlag = true;
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Call Machine 1: " + wizardSetupTargets[0]);
                    }
                    if (wizardSetupTargets[0] != 0) {
                        setupMiniStatusCall(wizardSetupTargets[0]);
                    }
                    break;
                case 60:
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Call Machine 2: " + wizardSetupTargets[1]);
                    }
                    if (wizardSetupTargets[1] != 0) {
                        setupMiniStatusCall(wizardSetupTargets[1]);
                    }
                    break;
                case 80:
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Call Machine 3: " + wizardSetupTargets[2]);
                    }
                    if (wizardSetupTargets[2] != 0) {
                        setupMiniStatusCall(wizardSetupTargets[2]);
                    }
                    break;
                case 100:
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Call Machine 4: " + wizardSetupTargets[3]);
                    }
                    if (wizardSetupTargets[3] != 0) {
                        setupMiniStatusCall(wizardSetupTargets[3]);
                    }
                    break;
                case 120:
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Call Machine 5: " + wizardSetupTargets[4]);
                    }
                    if (wizardSetupTargets[4] != 0) {
                        setupMiniStatusCall(wizardSetupTargets[4]);
                    }
                    break;
                case 140:
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Call all other machines");
                    }

                    for(Map.Entry<Integer, Mini> entry : MainActivity.instance.mMachines.AllMyMinis.entrySet()) {
                        // skip the minis already called one by one above
                        boolean alreadyCalled = false;
                        for (int target : wizardSetupTargets) {
                            if (target == entry.getKey()) {
                                alreadyCalled = true;
                                break;
                            }
                        }
                        if (!alreadyCalled) {
                            setupMiniStatusCall(entry.getKey());
                        }
                    }
                    break;
                case 200:
                    if (TIMER_DEBUGGING) {
                        MainActivity.instance.DEBUG.loge("Complete Wizard");
                    }
                    stopTimerInterval();
                    break;
                default:
                    checkFastWizardMiniResp();
            }
    }

    /**
     * Every wizard status request goes through here to the Mini with that ID.
     */
    private static void setupMiniStatusCall(int miniID) {
        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_GET_STATUS_UPDATE, miniID, true, true);
    }

    /**
     * Once the fast-wizard Mini has responded, the setup flag is set and the counter jumps to 199.
     * The next tick is then 200, so the wizard stops early with the full exit.
     */
    private static void checkFastWizardMiniResp() {
        if (MainActivity.instance.mGlobals.wizardFAST_WIZARDFlag && MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_FLAG) {
            if (MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_RESPONDED) {
                MainActivity.instance.mGlobals.wizardMachineSetupFlag = true;
                _timerCountStatic = 199;
            }
        }
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the Looper of the thread
     * that initializes this class; the timer thread only posts to it. Dispatch uses the current
     * _intervalID rather than the kind the message was posted for, and passes arg1 as the tick,
     * which recording and playback ignore.
     */
    private static Handler intervalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (_intervalID) {
                case (Constants.INTERVAL_CALLING):
                    handleCalling(msg.arg1);
                    break;
                case (Constants.INTERVAL_WIZARD):
                    handleWizard(msg.arg1);
                    break;
                case (Constants.INTERVAL_ADOPTING):
                    handleAdopting(msg.arg1);
                    break;
                case (Constants.INTERVAL_DISOWNING):
                    handleDisowning(msg.arg1);
                    break;
                case (Constants.INTERVAL_DEBUGGING):
                    handleDebugging(msg.arg1);
                    break;
                case (Constants.INTERVAL_RECORDING_GAME):
                    handleLiveRecordingAction();
                    break;
                case (Constants.INTERVAL_PLAYING_GAME):
                    handleLivePlayingAction();
                    break;
            }
        }
    };
}
