/*
 * Holds the app-wide state and helper methods that MainActivity and its fragments share through
 * one instance built with the activity. That state covers debug and wizard flags, the current
 * fragment flag, canvas and button sizes, and a buffer for multi-packet Bluetooth receptions.
 * setup() must run once the window exists, because the listing builders and button sizers read the
 * sizes it computes. Toasts, dialogs and the loading spinner are posted to the UI thread, and
 * dialog_question sends each button press to fragment methods according to a handler constant. The
 * rest converts bytes and text, compares firmware versions, builds list and settings rows in code,
 * and switches the main containers by ON_FRAGMENT_FLAG.
 */
package techpro.com.cq_android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Methods reach the activity either through the mainActivity field or through the static
 * MainActivity.instance, so both must be set before any of them runs.
 */
public class Globals {

    /*************************************************
     * DEBUGGING VARIABLES
     *************************************************/

    public boolean DEBUG_ENABLED = false;
    public boolean DEBUG_RX = false;
    public boolean DEBUG_TX = false;
    /**
     * Only gates the trace line at the start of setup(); the other debug flags are not read in
     * this class.
     */
    boolean METHOD_TRACE_DEBUGGING = false;


    /*************************************************
     * APP VARIABLES / FLAGS
     *************************************************/

    public int APP_STATE = Constants.STATE_APP_STARTING;
    /**
     * Starts true.
     */
    public boolean APP_FOREGROUND_STATE = true;

    // Tracks the current fragment on screen
    public int ON_FRAGMENT_FLAG = Constants.CONNECT_FRAGMENT_FLAG;

    // Toggle variables for "developer mode" easter egg
    public int dev_mode_activation_counter = 0;
    /**
     * Set by easterEggs on the tenth tap; nothing in this class sets it back to false.
     */
    public boolean dev_mode_activated = false;
    /**
     * Navigation menu item IDs that easterEggs makes visible once developer mode is reached. Any
     * ID added here must exist in the navigation menu, because findItem returns null for an
     * unknown ID and the setVisible call on it would then throw.
     */
    private int[] hidden_menu_items = {
            R.id.hidden_view_game_builder
    };
    public String APP_VERSION = "v0.0.1";
    // True while the recorder records a game live from the field
    public boolean GAME_RECORDING_IN_PROGRESS = false;

    /*************************************************
     * TEMP LAYOUT VARIABLES/STRINGS
     *************************************************/

    // Padding/Margin for Icons Displayed on Buttons
    public int PADDING_SMALL_BTN_ICON = 10;
    /**
     * Raw pixel counts passed straight to setPadding through setPadding_ImageButton;
     * getButtonPadding returns them unchanged, so they do not scale with screen density.
     */
    public int PADDING_SMED_BTN_ICON = 16;
    public int PADDING_MED_BTN_ICON = 18;
    public int PADDING_BTN_ICON = 20;
    public int PADDING_MLAR_ICON = 25;
    public int PADDING_LARGE_BTN_ICON = 30;
    public int PADDING_XLARGE_BTN_ICON = 40;

    // Sizes (in pixels) of the square buttons, calculated in setup()
    public double BUTTON_SQUARE_SIZE_XSMALL = 0;
    public double BUTTON_SQUARE_SIZE_SMALL = 0;
    public double BUTTON_SQUARE_SIZE_SCHMEDIUM = 0;
    public double BUTTON_SQUARE_SIZE_MEDIUM = 0;
    public double BUTTON_SQUARE_SIZE_LARGE = 0;

    // The usable size of the app screen (no app bar), calculated in setup()
    public int CANVAS_WIDTH = 0;
    public int CANVAS_HEIGHT = 0;

    byte [] tempHLByteData = new byte[2];

    /*************************************************
     * BLE CONNECTION VARIABLES
     *************************************************/

    public long timeBLEConnectionStarted = 0;


    /*************************************************
     * DEBUG VARIABLES
     *************************************************/

    // The loading spinner dialog shown throughout the app
    private Dialog mLoadingSpinnerDialog;

    public String ALL_DEBUG_DATA_STRING = "";


    /*************************************************
     * WIZARD VARIABLES
     *************************************************/

    public boolean isUsingSetupWizard = false;
    public boolean wizardMachineSetupFlag = false;
    /**
     * Set true when the fast wizard question is answered Yes, and set false on the No branch of
     * three wizard questions in dialog_question.
     */
    public boolean wizardFAST_WIZARDFlag = false;
    public boolean wizardFAST_WIZARD_MINI_FOUND_FLAG = false;
    public int wizardFAST_WIZARD_MINI_FOUND_ID = 0;
    public boolean wizardFAST_WIZARD_MINI_RESPONDED = false;
    int _image_building_next;


    /*************************************************
     * RECORDING METHOD GLOBAL VARIABLES
     *************************************************/

    public int TTT_FIELD_WIDTH = 0;
    public int TTT_FIELD_HEIGHT = 0;
    public float TTT_FIELD_CENTER_X = 0;
    public float TTT_FIELD_CENTER_Y = 0;

    public int TTTGB_FIELD_WIDTH = 0;
    public int TTTGB_FIELD_HEIGHT = 0;
    public float TTTGB_FIELD_CENTER_X = 0;
    public float TTTGB_FIELD_CENTER_Y = 0;

    public int TTTGR_FIELD_WIDTH = 0;
    public int TTTGR_FIELD_HEIGHT = 0;
    public float TTTGR_FIELD_CENTER_X = 0;
    public float TTTGR_FIELD_CENTER_Y = 0;


    /*************************************************
     * SERIAL DEBUG VARIABLES
     *************************************************/

    public int SERIAL_DEBUG_ROTATE_SPEED = 0;
    public int SERIAL_DEBUG_ROTATE_POSITION = 0;
    public int SERIAL_DEBUG_ROLLTILT_POSITION = 0;
    public int SERIAL_DEBUG_ROTATE_CURRENT = 0;
    public int SERIAL_DEBUG_ROLL_CURRENT = 0;
    public int SERIAL_DEBUG_TILT_CURRENT = 0;


    /*************************************************
     * DEMO GAME VARIABLES
     *************************************************/

    public ArrayList<String> DEMO_GAMES_NAMES = new ArrayList<>();


    /*************************************************
     * RECEIVING LARGE DATA VARIABLES
     *************************************************/

    // These are used for RXing many packets in one transmission
    public boolean receivingLargeRXTransmission_FLAG = false;
    public boolean receivingLargeRXTransmission_FINAL_PACKET_FLAG = false;
    /**
     * Holds the instruction byte from startLargeRXBuffer, widened to int with its sign.
     */
    public int receivingLargeRXTransmission_ID = 0;
    /**
     * Read by updateMiniSettingsPage when that method is passed miniID 1. resetLargeRXBuffer sets
     * it to zero, but startLargeRXBuffer leaves it as it was.
     */
    public int receivingLargeRXTransmission_miniID = 0;
    /**
     * Collects boxed bytes across the packets of one reception; its first element is always the
     * instruction byte added by startLargeRXBuffer.
     */
    public LinkedList<Byte> largeRXByteBufferList = new LinkedList<>();

    /**
     * Empties the collected bytes and zeroes the Mini ID. The receiving flag, the final-packet
     * flag and the instruction ID keep their values, so a caller that ends a reception must clear
     * receivingLargeRXTransmission_FLAG itself.
     */
    public void resetLargeRXBuffer () {
        largeRXByteBufferList.clear();
        receivingLargeRXTransmission_miniID = 0;
    }
    /**
     * Begins a fresh multi-packet reception: it raises the receiving flag, lowers the final-packet
     * flag and clears the list before adding the instruction byte, so the assembled data always
     * starts with that byte. The stored ID is the signed widening of the byte, so (byte) 0x90 is
     * kept as -112, not 144.
     */
    public void startLargeRXBuffer (byte inst) {
        receivingLargeRXTransmission_FLAG = true;
        receivingLargeRXTransmission_FINAL_PACKET_FLAG = false;
        receivingLargeRXTransmission_ID = inst;
        largeRXByteBufferList.clear();
        largeRXByteBufferList.add(inst);
    }


    /*************************************************
     * MAIN ACTIVITY METHODS / VARIABLE REF
     *************************************************/

    private MainActivity mainActivity;

    /**
     * The cast throws ClassCastException for any activity that is not MainActivity, so this class
     * can only be built by MainActivity.
     */
    public Globals(Activity act) {
        mainActivity = (MainActivity)act;
    }

    /**
     * Fills CANVAS_WIDTH, CANVAS_HEIGHT and the five square-button sizes. Until this runs they
     * stay 0, so buildListingContainer2, getSquareButtonSize and setButtonSize would all produce
     * zero sizes.
     */
    public void setup() {

        if (METHOD_TRACE_DEBUGGING) DebugLog.log("Method Started");

        // Get the screen size
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display's size in pixels; the action bar height is
        // subtracted from the height next.
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Get the device's actionbar height
        TypedValue tv = new TypedValue();
        // With resolveRefs set to true, tv.resourceId names the action-bar dimension, which
        // getDimensionPixelSize converts to pixels on the next line. The theme used here is the
        // application context's theme, not the activity's.
        mainActivity.getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

        // Set the usable height of the screen (no app bar)
        CANVAS_HEIGHT = metrics.heightPixels - mainActivity.getResources().getDimensionPixelSize(tv.resourceId);
        CANVAS_WIDTH = metrics.widthPixels;


        // Set the sizes (in pixels) of the square buttons
        BUTTON_SQUARE_SIZE_XSMALL = (CANVAS_WIDTH - 64)/8.0;
        BUTTON_SQUARE_SIZE_SMALL = (CANVAS_WIDTH - 64)/6.0;
        BUTTON_SQUARE_SIZE_SCHMEDIUM = (CANVAS_WIDTH - 64)/5.0;
        BUTTON_SQUARE_SIZE_MEDIUM = (CANVAS_WIDTH - 64)/4.0;
        BUTTON_SQUARE_SIZE_LARGE = (CANVAS_WIDTH - 64)/2.0;


        // The sizes are logged only when the activity's DEBUG object exists.
        if (mainActivity.DEBUG != null) DebugLog.loge("Screen Width: "+CANVAS_WIDTH+"\nScreen Height: "+CANVAS_HEIGHT);
    }

    /**
     * Counts taps toward developer mode. Taps 1 to 9 only log how many are left; the third tap,
     * for example, logs "Dev Mode in 7". From the tenth tap on, every call shows the activation
     * toast again and makes the hidden menu items visible again, because the counter is never
     * reset.
     */
    public void easterEggs () {
        dev_mode_activation_counter++;
        int tapsLeft = 0;
        if (dev_mode_activation_counter >= 10){
            // The toast(String) overload lets this exact text through even on the connect screen,
            // where other toasts are suppressed.
            toast(mainActivity.getString(R.string.DEV_MODE_ACTIVATED));
            dev_mode_activated = true;

            // The menu is fetched again from the navigation view before the hidden items are
            // switched on.
            mainActivity.thisMenu = mainActivity.mMenu.NAV_VIEW.getMenu();

            for (int i = 0; i < hidden_menu_items.length; i++) {
                mainActivity.thisMenu.findItem(hidden_menu_items[i]).setVisible(true);
            }
        } else {
            tapsLeft = 10 - dev_mode_activation_counter;
            DebugLog.loge("Dev Mode in " + tapsLeft);
        }
    }

    /**
     * Asks the Mini fragment to redraw its settings, but only when that fragment is on screen,
     * shows the same Mini, and that Mini is known and targeted. The first two checks run on the
     * calling thread; the map checks run later on the UI thread.
     */
    public void updateMiniSettingsPage (int miniID) {

        // A miniID of 1 means the Mini from the large RX transmission is used
        if (miniID == 1) {
            miniID = MainActivity.instance.mGlobals.receivingLargeRXTransmission_miniID;
        }
        // Checked on the calling thread, before posting, so the UI thread does no work for other
        // screens.
        if (ON_FRAGMENT_FLAG == Constants.MINI_FRAGMENT_FLAG) {
            if (MainActivity.instance.FRAGMENT_MINI._MINI_ID == miniID) {
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final variables, and miniID may have been reassigned above.
                final int _miniID = miniID;
                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the Runnable because the Mini map can change
                        // between posting and running; get() on a missing key would return null
                        // and the getTargeted call would throw.
                        if (MainActivity.instance.mMachines.AllMyMinis.containsKey(_miniID)) {
                            if (MainActivity.instance.mMachines.AllMyMinis.get(_miniID).getTargeted()) {
                                MainActivity.instance.FRAGMENT_MINI.updateSettings(_miniID);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares the connected Gateway's firmware against a minimum, part by part: main version
     * first, then sub version, then build. Equal versions count as later, so it works as "at
     * least". For example, 1.4.0 against a minimum of 1.3.9 returns true at the sub-version step,
     * while 1.4.0 against 1.4.1 returns false.
     */
    public boolean isFWVersionLaterThan_GATEWAY (int min_fw_v, int min_fw_s, int min_fw_b) {
        int fw_v = MainActivity.instance.mGateway.G_FIRMWARE_MAIN_VERSION;
        int fw_s = MainActivity.instance.mGateway.G_FIRMWARE_SUB_VERSION;
        int fw_b = MainActivity.instance.mGateway.G_FIRMWARE_BUILD_VERSION;

        // A higher main version decides the result without looking at the lower parts, so 2.0.0
        // passes a minimum of 1.9.9.
        if (fw_v > min_fw_v) {
            return true;
        } else if (fw_v == min_fw_v) {
            if (fw_s > min_fw_s) {
                return true;
            } else if (fw_s == min_fw_s) {
                if (fw_b >= min_fw_b) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same main, sub, build comparison as the Gateway check, on the firmware of the Mini
     * with the given ID. An ID that is not in AllMyMinis returns false, so an unknown Mini is
     * treated as too old.
     */
    public boolean isFWVersionLaterThan_MINI (int min_fw_v, int min_fw_s, int min_fw_b, int miniID) {
        if (MainActivity.instance.mMachines.AllMyMinis.containsKey(miniID)) {
            int fw_v = MainActivity.instance.mMachines.AllMyMinis.get(miniID).M_FIRMWARE_MAIN_VERSION;
            int fw_s = MainActivity.instance.mMachines.AllMyMinis.get(miniID).M_FIRMWARE_SUB_VERSION;
            int fw_b = MainActivity.instance.mMachines.AllMyMinis.get(miniID).M_FIRMWARE_BUILD_VERSION;

            if (fw_v > min_fw_v) {
                return true;
            } else if (fw_v == min_fw_v) {
                if (fw_s > min_fw_s) {
                    return true;
                } else if (fw_s == min_fw_s) {
                    if (fw_b >= min_fw_b) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Takes a string resource ID, not a number to print. It is posted to the UI thread because a
     * Toast must be created there, and it is suppressed while the connect screen is showing.
     */
    public void toast(int text) {
        if (mainActivity.mGlobals.ON_FRAGMENT_FLAG != Constants.CONNECT_FRAGMENT_FLAG) {
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The developer-mode text is compared ignoring case against the string resource on every call,
     * so that message gets through on the connect screen while every other text is dropped there.
     */
    public void toast(String text) {
        // If developer mode is being activated
        // Show the Toast, even if we aren't in a fragment
        if (mainActivity.mGlobals.ON_FRAGMENT_FLAG != Constants.CONNECT_FRAGMENT_FLAG || text.equalsIgnoreCase(mainActivity.getString(R.string.DEV_MODE_ACTIVATED))) {
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds a new non-cancellable dialog on every call and stores it in mLoadingSpinnerDialog,
     * replacing any earlier one. hideLoadingSpinnerDialog reaches only the dialog stored last, so
     * each show should be paired with a single hide.
     */
    public void showLoadingSpinnerDialog (int layoutID) {
        /*************************************************
         * Shows the dialog that is used
         * Throughout the app when the loading symbol must be shown
         *************************************************/

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Consume home and search key presses
                DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the key so the dialog does not pass it on; every
                        // other key, Back included, goes through the normal path, where
                        // setCancelable(false) blocks it.
                        if (keyCode == KeyEvent.KEYCODE_HOME
                                || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                };

                // Built with the static activity instance rather than the mainActivity field, so
                // both must point to the live activity.
                mLoadingSpinnerDialog = new AlertDialog.Builder(MainActivity.instance).create();
                mLoadingSpinnerDialog.setTitle("Spinner Titl");

                mLoadingSpinnerDialog.setCancelable(false);
                mLoadingSpinnerDialog.setOnKeyListener(keyListener);

                mLoadingSpinnerDialog.show();
                // The layout is set after show() because an AlertDialog installs its own content
                // when it is first shown, which would replace a view set earlier.
                mLoadingSpinnerDialog.setContentView(layoutID);


                // A transparent window background lets the custom spinner layout show without the
                // standard dialog frame behind it.
                mLoadingSpinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Colors.CLEAR_STATIC));
            }
        });

    }

    /**
     * Posted to the UI thread so it can be called from timers and background threads. It needs a
     * prior showLoadingSpinnerDialog, because the field starts as null.
     */
    public void hideLoadingSpinnerDialog () {
        /*************************************************
         * Hides the dialog that is used
         * Throughout the app when the loading symbol must be shown
         *************************************************/
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingSpinnerDialog.dismiss();
            }
        });
    }

    /**
     * Maps a Constants.LAYOUT_ value to its spinner layout. Values not listed here,
     * LAYOUT_DEBUGGING and LAYOUT_SCANNING_NETWORK among them, show nothing.
     */
    public void showLoadingSpinnerDialogForever(int layout) {
        /*************************************************
         * Convenience method for showing the loading spinner dialog
         * When a loading spinner must be shown until hideLoadingSpinnerDialog is manually called again
         *************************************************/
        switch (layout) {
            case Constants.LAYOUT_ADOPTING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_adopting_spinner);
            }
            break;
            case Constants.LAYOUT_DISOWNING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_disowning_spinner);
            }
            break;
            case Constants.LAYOUT_RETRIEVING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_retrieving_spinner);
            }
            break;
            case Constants.LAYOUT_SYNCHRONIZING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_sync_machine);
            }
            break;
            case Constants.LAYOUT_WIZ_SEARCHING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_wizard_searching);
            }
            break;
            case Constants.LAYOUT_WIZ_DISCOVERING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_wizard_discovering);
            }
            break;
            case Constants.LAYOUT_WIZ_SETTING_UP :
            {
                showLoadingSpinnerDialog(R.layout.dialog_wiz_setup);
            }
            break;
        }
    }

    /**
     * Shows the spinner for the layout constant and hides it after timeMillis. This list differs
     * from showLoadingSpinnerDialogForever: it has the debugging and network-scanning layouts but
     * not the two wizard search layouts.
     */
    public void showLoadingSpinnerDialogForTime (int timeMillis, int layout) {
        switch (layout) {
            case Constants.LAYOUT_ADOPTING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_adopting_spinner);
            }
            break;
            case Constants.LAYOUT_DISOWNING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_disowning_spinner);
            }
            break;
            case Constants.LAYOUT_RETRIEVING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_retrieving_spinner);
            }
            break;
            case Constants.LAYOUT_SYNCHRONIZING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_sync_machine);
            }
            break;
            case Constants.LAYOUT_WIZ_SETTING_UP :
            {
                showLoadingSpinnerDialog(R.layout.dialog_wiz_setup);
            }
            break;
            case Constants.LAYOUT_DEBUGGING :
            {
                showLoadingSpinnerDialog(R.layout.dialog_debugging);
            }
            break;
            case Constants.LAYOUT_SCANNING_NETWORK :
            {
                showLoadingSpinnerDialog(R.layout.dialog_scanning_spinner);
            }
            break;

        }

        // Add a timer to hide loading spinner after time
        Timer mTimer = new Timer();
        TimerTask mTimerTask;

        // The task runs on the Timer's own background thread; hideLoadingSpinnerDialog moves the
        // dismissal onto the UI thread itself.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                hideLoadingSpinnerDialog();
                // Cancelling after the single run ends the Timer's thread, so no idle thread is
                // left for each spinner shown.
                mTimer.cancel();
            }
        };
        // The delay is counted from this call, so for a 60000 ms request the dialog is hidden
        // about a minute after it was asked for.
        mTimer.schedule(mTimerTask, timeMillis);

    }

    /**
     * Only Yes does anything: DIALOG_RESET_ALIGNMENT leads to
     * FRAGMENT_COMMANDS.requestResetAlignment in dialog_question. The negative switch has no case
     * for it, so Cancel just closes the dialog.
     */
    public void dialog_request_reset_alignment () {
        // Ask the user if they would like to reset the alignment
        mainActivity.mGlobals.dialog_question("Reset Alignment", "This will reset the 0\u00b0 rotate position reference for the targeted Mini(s).\n\nTo align the machine(s) correctly, please make sure they are facing directly away from you. (The LED puck on the Mini should be facing towards you)\n\nIf you would like to reset this positioning now, select 'Yes'", "Yes", "Cancel", Constants.DIALOG_RESET_ALIGNMENT);
    }

    /**
     * Suppressed while the setup wizard is running, so the wizard flow is not interrupted by this
     * alert.
     */
    public void dialog_gateway_too_old () {
        /*************************************************
         * Shows a dialog informing the user that we cannot do certain functions
         * Because their Gateway firmware is out of date
         *************************************************/
        if (!MainActivity.instance.mGlobals.isUsingSetupWizard) {
            // The title is the resource text with the Gateway's firmware string appended.
            mainActivity.mGlobals.dialog_alert(mainActivity.getString(R.string.GATEWAY_VERSION_TITLE) + mainActivity.mGateway.G_FIRMWARE, mainActivity.getString(R.string.GATEWAY_VERSION_NOT_SUPPORTED_MESSAGE));
        }
    }

    /**
     * The miniID must be a key in AllMyMinis; get() returns null for an unknown ID and reading
     * M_FIRMWARE from it throws.
     */
    public void dialog_mini_too_old (int miniID) {
        /*************************************************
         * Shows a dialog informing the user that we cannot do certain functions
         * Because their Mini firmware is out of date
         *************************************************/
        mainActivity.mGlobals.dialog_alert(mainActivity.getString(R.string.MINI_VERSION_TITLE) + mainActivity.mMachines.AllMyMinis.get(miniID).M_FIRMWARE, mainActivity.getString(R.string.MINI_VERSION_NOT_SUPPORTED_MESSAGE));
    }

    /**
     * Not shown on the connect screen, where the user is already able to connect. Yes goes to the
     * connect fragment through DIALOG_HANDLER_NEED_GATEWAY_CONNECTION; No does nothing.
     */
    public void dialog_need_gateway_connection () {
        if (ON_FRAGMENT_FLAG != Constants.CONNECT_FRAGMENT_FLAG) {
            // Ask the user if they would like to connect to a Gateway
            mainActivity.mGlobals.dialog_question("Gateway Not Connected", "You must be connected to a Crazy Quail Gateway to use this feature.\n\nWould you like to connect to a Gateway now?", "Yes", "No", Constants.DIALOG_HANDLER_NEED_GATEWAY_CONNECTION);
        }
    }

    /**
     * With no Gateway connected, the Gateway question is shown first, because Minis can only be
     * reached through it. Yes moves to the machines fragment.
     */
    public void dialog_need_minis_connection () {
        if (mainActivity.mGateway.isConnected) {
            // Ask the user if they would like to connect to a Mini
            mainActivity.mGlobals.dialog_question("No Minis Connected", "You must be connected to a Crazy Quail Mini to use this feature.\n\nWould you like to connect to a Mini now?", "Yes", "No", Constants.DIALOG_HANDLER_NEED_MINI_CONNECTION);
        } else {
            dialog_need_gateway_connection();
        }
    }

    /**
     * Uses the cancellable help dialog, since there is nothing to route. It falls back to the
     * Gateway question when no Gateway is connected.
     */
    public void dialog_need_minis_targeted () {
        if (mainActivity.mGateway.isConnected) {
            mainActivity.mGlobals.dialog_help("No Minis Targeted", "Please select a Mini to target for this command. You can target a Mini by tapping the button with the Mini's name on it at the bottom of this screen.\n\nOrange means the Mini is being targeted.");
        } else {
            dialog_need_gateway_connection();
        }
    }

    /**
     * Unlike dialog_alert, this dialog keeps the default cancellable setting, so Back or a tap
     * outside also closes it.
     */
    public void dialog_help(String title, String message) {
        // AlertDialogs can only be shown/created on the UI thread
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built with MainActivity.instance as context; dialogs need an activity context,
                // not the application context.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.instance);

                // Setting Dialog Title
                alertDialog.setTitle(title);

                // Setting Dialog Message
                alertDialog.setMessage(message);

                // Setting OK Button
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Showing Alert Message
                alertDialog.show();
            }
        });
    }

    /**
     * Always returns true as soon as the dialog is posted; it does not wait for the user to press
     * Ok.
     */
    public boolean dialog_alert(String title, String message) {
        // AlertDialogs can only be shown/created on the UI thread
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.instance);

                // Setting Dialog Title
                alertDialog.setTitle(title);

                // Setting Dialog Message
                alertDialog.setMessage(message);

                // The dialog cannot be cancelled
                alertDialog.setCancelable(false);

                // Setting OK Button
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // Showing Alert Message
                alertDialog.show();
            }
        });

        return true;
    }

    /**
     * Shows a non-cancellable Yes/No dialog whose buttons act according to responseHandler. It
     * returns true at once, before any choice, so callers cannot use the result to learn the
     * answer. A handler with no case in a switch makes that button simply close the dialog.
     */
    public boolean dialog_question (String title, String message, String positiveBtnText, String negativeBtnText, int responseHandler) {
        /*************************************************
         * Creates a dialog that automatically handles what to do when
         * either response is selected
         *************************************************/
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder questionDialog = new AlertDialog.Builder(MainActivity.instance);

                // Setting Dialog Title
                questionDialog.setTitle(title);

                // Setting Dialog Message
                questionDialog.setMessage(message);

                // The dialog cannot be cancelled
                questionDialog.setCancelable(false);


                // Setting Positive Button
                questionDialog.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // responseHandler is captured from the method's parameter; each case calls
                        // straight into an activity or fragment method, so those fragments must
                        // already exist when the button is pressed.
                        switch (responseHandler) {
                            case Constants.DIALOG_HANDLER_SETUP_WIZARD:
                                // Start the setup wizard
                                mainActivity.startSetupWizard(true);
                            break;

                            case Constants.DIALOG_HANDLER_WIZARD_NONE_FOUND_RESTART:
                                // Find all Minis
                                MachinesFragment.wizardDiscoverMinis(true);
                            break;
                            case Constants.DIALOG_HANDLER_WIZARD_ADOPT_DISCOVERED_MINIS:
                                // Adopt all Minis
                                MachinesFragment.wizardAdoptMinis(true);
                            break;

                            case Constants.DIALOG_HANDLER_WIZARD_AUTO_BLE_AND_XBEE_SETUP:
                                // Yes asks the connect fragment to search for a single Mini, the
                                // same as DIALOG_HANDLER_BEGIN_AUTO_SETUP below.
                                mainActivity.FRAGMENT_CONNECT.askForSingleMiniSearch();
                            break;

                            case Constants.DIALOG_HANDLER_SYNC_MINI :
                                mainActivity.FRAGMENT_GATEWAY.runMiniSync();
                            break;

                            case Constants.DIALOG_HANDLER_APP_CRASH_PERFORM_RESTART :
                                // Quit the current application, hard
                                MainActivity.instance.restartApp();
                            break;

                            case Constants.DIALOG_HANDLER_BEGIN_NETWORK_SCAN :
                                // Show the scanning spinner and run an RF scan
                                showLoadingSpinnerDialogForTime(60000, Constants.LAYOUT_SCANNING_NETWORK);
                                mainActivity.mGateway.runRFScan();
                            break;

                            case Constants.DIALOG_HANDLER_NEED_GATEWAY_CONNECTION:
                                // Does not navigate when the connect fragment is already on
                                // screen, so the same fragment is not loaded twice.
                                if (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG != Constants.CONNECT_FRAGMENT_FLAG) {
                                    MainActivity.instance.mGlobals.goToFragment(R.id.nav_connect, Constants.CONNECT_FRAGMENT_FLAG);
                                }
                            break;

                            case Constants.DIALOG_HANDLER_NEED_MINI_CONNECTION:
                                // Does not navigate when the machines fragment is already on
                                // screen.
                                if (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG != Constants.MACHINES_FRAGMENT_FLAG) {
                                    MainActivity.instance.mGlobals.goToFragment(R.id.settings_machines, Constants.MACHINES_FRAGMENT_FLAG);
                                }
                            break;

                            case Constants.DIALOG_LONG_SCAN_NOTICE :
                                // Ask the gateway for debug data
                                MainActivity.instance.FRAGMENT_GATEWAY.sendGetFullDebugDataRequest();
                            break;

                            case Constants.DIALOG_RESET_ALIGNMENT :
                                MainActivity.instance.FRAGMENT_COMMANDS.requestResetAlignment();
                            break;

                            case Constants.DIALOG_HANDLER_FAST_WIZARD:
                                // Find all Minis with the fast wizard
                                wizardFAST_WIZARDFlag = true;
                                mainActivity.FRAGMENT_CONNECT.scanButtonRun(true);
                            break;

                            case Constants.DIALOG_HANDLER_OVERWRITE_GAME :
                            {
                                // From the game recorder, the user has opted to overwrite a game
                                mainActivity.FRAGMENT_GAME_RECORDER.overwriteGame();
                            }
                            break;

                            case Constants.DIALOG_HANDLER_NEW_VERIFICATION :
                            {
                                // From the game recorder, the user has opted to start creating a new game
                                mainActivity.FRAGMENT_GAME_RECORDER.continueNewClicked();
                            }
                            break;

                            case Constants.DIALOG_HANDLER_LOAD_VERIFICATION :
                            {
                                // From the game recorder, the user has opted to load a game
                                mainActivity.FRAGMENT_GAME_RECORDER.continueLoadGame();
                            }
                            break;

                            case Constants.DIALOG_HANDLER_NEXT_PREV_GAME_VERIFICATION :
                            {
                                // From the game recorder, the user has opted to load a specific game
                                mainActivity.FRAGMENT_GAME_RECORDER.continueLoadSpecificGame();
                            }
                            break;

                            case Constants.DIALOG_HANDLER_BEGIN_AUTO_SETUP:
                                mainActivity.FRAGMENT_CONNECT.askForSingleMiniSearch();
                            break;
                        }
                    }
                });

                // Setting Negative Button
                questionDialog.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No-button handling. Only the wizard and auto-setup handlers appear here;
                        // every other question does nothing on No.
                        switch (responseHandler) {
                            case Constants.DIALOG_HANDLER_SETUP_WIZARD:
                                // Skip the setup wizard
                                mainActivity.startSetupWizard(false);
                                break;

                            case Constants.DIALOG_HANDLER_WIZARD_NONE_FOUND_RESTART:
                                MachinesFragment.wizardDiscoverMinis(false);
                            break;
                            case Constants.DIALOG_HANDLER_WIZARD_ADOPT_DISCOVERED_MINIS:
                                MachinesFragment.wizardAdoptMinis(false);
                            break;

                            case Constants.DIALOG_HANDLER_WIZARD_AUTO_BLE_AND_XBEE_SETUP:
                                // No on this question clears the fast-wizard flag and scans with
                                // false, while Yes asks for a single-Mini search instead.
                                wizardFAST_WIZARDFlag = false;
                                mainActivity.FRAGMENT_CONNECT.scanButtonRun(false);
                            break;

                            case Constants.DIALOG_HANDLER_FAST_WIZARD:
                                wizardFAST_WIZARDFlag = false;
                                mainActivity.FRAGMENT_CONNECT.scanButtonRun(true);
                            break;
                            case Constants.DIALOG_HANDLER_BEGIN_AUTO_SETUP:
                                // Declining auto setup only clears the flag; no scan starts.
                                wizardFAST_WIZARDFlag = false;
                            break;

                            default :

                            break;
                        }
                    }
                });


                // Showing Alert Message
                questionDialog.show();
            }
        });
        return true;
    }

    /**
     * new Handler() binds to the Looper of the calling thread, so this must be called on a thread
     * that has one, and the task runs on that thread after the delay.
     */
    public void runDelayedBackgroundTask (int taskID, int delayTime_ms) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (taskID) {
                    case Constants.TASK_ID_GET_SYNC_DATA:
                        MainActivity.instance.FRAGMENT_GATEWAY.getCurrentlySyncedMini();
                    break;
                }
            }
        }, delayTime_ms);
    }


    public void sendPacketInBackgroundThread(byte [] pckt, int delayTime_ms) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, delayTime_ms);
    }

    /**
     * The Handler is created inside the UI-thread Runnable, so it binds to the main Looper and the
     * task runs on the UI thread. The delay starts when that Runnable runs, not when this method
     * is called. Unknown task IDs do nothing.
     */
    public void runDelayedFrontendTask (int taskID, int delayTime_ms) {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Handler handler = new Handler();
                Runnable delayedTask = new Runnable() {

                    @Override
                    public void run() {
                        switch (taskID) {
                            case Constants.TASK_ID_GET_SYNC_DATA:
                                MainActivity.instance.FRAGMENT_GATEWAY.getCurrentlySyncedMini();
                            break;

                            case Constants.TASK_ID_UPDATE_ADD_CLAY_SLIDER:
                                mainActivity.FRAGMENT_GAME_RECORDER.updateAddClayDelayedUpdateSlider();
                            break;

                            case Constants.TASK_ID_SEND_SAFETY_OFF_FLAG:
                                mainActivity.FRAGMENT_GAME_RECORDER.setSafetyFlagsOnOff(false);
                            break;
                        }
                    }
                };

                handler.postDelayed(delayedTask, delayTime_ms);
            }
        });
    }

    /**
     * Maps x linearly from one range to another, as a double. For example, x = 5 from 0..10 to
     * 0..100 gives 50.0. x may lie outside the input range and is then mapped outside the output
     * range; equal in_min and in_max divide by zero and give Infinity or NaN.
     */
    public double map_double(double x, double in_min, double in_max, double out_min, double out_max)
    {
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }

    /**
     * Integer version: the division truncates toward zero. map(512, 0, 1023, 0, 100) computes
     * 51200 / 1023 = 50. Equal in_min and in_max throw ArithmeticException, and a product above
     * Integer.MAX_VALUE overflows before the division.
     */
    public int map(int x, int in_min, int in_max, int out_min, int out_max)
    {
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }

    /**
     * Same integer map, then adds one to results strictly between out_min and out_max, except 0
     * and 50. For example, x = 30 from 0..100 to 0..255 maps to 7650 / 100 = 76 and returns 77,
     * while either end of the output range is returned unchanged.
     */
    public int map_off_by_1_fix(int x, int in_min, int in_max, int out_min, int out_max) {
        int mappedValue = (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
        if((mappedValue > out_min) && (mappedValue < out_max)){
            // Bump values strictly inside the output range up by one, except 50 and 0
            if (mappedValue != 50 && mappedValue != 0) {
                mappedValue++;
            }
        }
        return mappedValue;
    }

    /**
     * Clamps x into [min, max]. The min check runs first, so if min is greater than max the result
     * is always max: constrain_double(5, 10, 3) raises 5 to 10, then lowers it to 3.
     */
    public double constrain_double(double x, double min, double max) {
        if (x < min) {
            x = min;
        }
        if (x > max) {
            x = max;
        }
        return x;
    }

    /**
     * Integer clamp with the same order of checks: constrain(300, 0, 255) returns 255 and
     * constrain(-4, 0, 255) returns 0.
     */
    public int constrain(int x, int min, int max) {
        if (x < min) {
            x = min;
        }
        if (x > max) {
            x = max;
        }
        return x;
    }

    /**
     * Drives navigation as if the drawer item had been tapped, then marks the item as checked.
     * ON_FRAGMENT_FLAG is written last, so code running inside onNavigationItemSelected still sees
     * the previous fragment's flag. A menuItemID missing from the nav menu gives findItem a null
     * item.
     */
    public void goToFragment (int menuItemID, int fragmentFlag) {
        // Manually handle navigation update/action-bar code
        mainActivity.onNavigationItemSelected(mainActivity.mMenu.NAV_VIEW.getMenu().findItem(menuItemID));

        // Update the Nav Drawer to be hightlighted correctly
        mainActivity.mMenu.NAV_VIEW.setCheckedItem(menuItemID);

        mainActivity.mGlobals.ON_FRAGMENT_FLAG = fragmentFlag;
    }

    /**
     * Uses the device's Android ID as the author name; if the settings lookup returns null, "CQ"
     * is used instead.
     */
    public String getUserAuthor() {
        // Use the device's Android ID as the author name
        String username = Settings.Secure.getString(mainActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (username == null) {
            username = "CQ";
        }
        return username;
    }

    private String getUsername() {
        AccountManager manager = AccountManager.get(MainActivity.instance);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> usernames = new LinkedList<>();

        for (Account account : accounts) {
            usernames.add(account.name);
        }
        return null;
    }

    /**
     * Formats the current instant in UTC with the default locale's full month name. HH is the
     * 24-hour clock; getSimpleTimeStamp reads back only the date.
     */
    public String getTodayTimeStamp() {
        // The pattern spells the full month name in the default locale, and getSimpleTimeStamp
        // parses with the same pattern and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d yyyy HH:mm:ss z");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = new Date();

        return sdf.format(date);
    }

    /**
     * null, "today", "" and " " all stand for today. A string that does not parse in the "MMMM d
     * yyyy HH:mm:ss z" pattern also falls back to today after its stack trace is printed. The
     * result is "M/d/yyyy" in the device's default time zone, not in UTC like getTodayTimeStamp.
     */
    public String getSimpleTimeStamp(String complexTimestamp) {
        // This checks to make sure we can properly parse the Date value
        // If we are not given one, or the game cannot be parsed, give the user today's day
        if (complexTimestamp == null || complexTimestamp.equals("today") || complexTimestamp.equals("") || complexTimestamp.equals(" ")) {
            complexTimestamp = getTodayTimeStamp();
        }

        // Parsed with the default locale's month names, so the text must use the same language as
        // the device's current locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d yyyy HH:mm:ss z");
        Date myDate = null;
        try {
            // The z field read from the text gives the zone, so the parsed instant matches the UTC
            // time written by getTodayTimeStamp. Text that does not parse leaves myDate null and
            // is handled below.
            myDate = sdf.parse(complexTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Get just the M/D/Y (don't get xx:xx:xx TIME_ZONE
        SimpleDateFormat timeFormat = new SimpleDateFormat("M/d/yyyy");

        String _timeStamp;

        if (myDate == null) {
            myDate = new Date();
            _timeStamp = timeFormat.format(myDate);
        } else {
            _timeStamp = timeFormat.format(myDate);
        }

        return _timeStamp;
    }

    /**
     * Joins the first three elements of the array with the delimiter, for example {1, 2, 3} and
     * "," give "1,2,3". The array must have at least three elements.
     */
    public String intArrayToStringDelSeparated (int [] array, String delimiter) {
        String str = "";
        for (int i = 0; i < 3; i++) {
            str += Integer.toString(array[i]);
            if (i < (array.length - 1)) {
                str += delimiter;
            }
        }
        return str;
    }

    /**
     * Reverse of intArrayToStringDelSeparated for exactly three numbers. split treats the
     * delimiter as a regular expression, so "." or "|" must be escaped. Fewer than three parts
     * throws ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and parts
     * after the third are ignored.
     */
    public int [] stringDelSeparatedToIntArr (String str, String delimiter) {
        String [] strArr = str.split(delimiter);
        int tempMachinesArr[] = {0,0,0};
        for (int i = 0; i < 3; i++) {
            tempMachinesArr[i] = Integer.parseInt(strArr[i]);
        }
        return tempMachinesArr;
    }

    /**
     * Joins every element with the delimiter, with none after the last: [4, 7, 9] and "," give
     * "4,7,9". An empty list gives an empty string.
     */
    public String intArrListToStringDelSeparated (ArrayList<Integer> list, String delimiter) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            str += Integer.toString(list.get(i));
            if (i < (list.size() - 1)) {
                str += delimiter;
            }
        }
        return str;
    }

    /**
     * Parses every part of str, split by the delimiter as a regular expression. "4,7,9" gives [4,
     * 7, 9], and trailing empty parts are dropped by split, so "4,7," gives [4, 7]. An empty
     * string splits into one empty part, and parseInt on it throws NumberFormatException.
     */
    public ArrayList<Integer> stringDelSeparatedToIntArrayList (String str, String delimiter) {
        String[] strArr = str.split(delimiter);
        ArrayList<Integer> tempMachinesList = new ArrayList<>();
        for (int i = 0; i < strArr.length; i++) {
            tempMachinesList.add(Integer.parseInt(strArr[i]));
        }
        return tempMachinesList;
    }

    public int booleanToInt(boolean bool) {
        return bool ? 1 : 0;
    }

    /**
     * Only 1 maps to true; 0, 2 and negative values all give false.
     */
    public boolean intToBoolean(int value) {
        return value == 1;
    }

    /**
     * Shows a 32-bit int in decimal and as eight big-endian hex digits. 258 splits into the bytes
     * 00 00 01 02 and gives identifier + "258 (0x00000102)"; -1 gives "-1 (0xFFFFFFFF)". It is
     * static but reads MainActivity.instance.mGlobals, so the activity must exist first.
     */
    public static String int4ByteToHexString (String identifier, int fourByteInt) {
        byte [] bytees = ByteBuffer.allocate(4).putInt(fourByteInt).array();

        StringBuilder hexString = new StringBuilder();
        hexString.append("0x");

        for(int x = 0; x < 4; x++){
            // Pad every byte to two hex digits
            if (bytees[x] == 0) {
                hexString.append("00");
            } else if (MainActivity.instance.mGlobals.byteToInt(bytees[x])  <= MainActivity.instance.mGlobals.byteToInt(15)) {
                hexString.append("0");
                hexString.append(String.format("%X", bytees[x]));
            } else {
                hexString.append(String.format("%X", bytees[x]));
            }
        }

        return identifier + fourByteInt + " (" + hexString.toString() + ")";
    }

    /**
     * Under a minute the seconds are padded to two digits: 5 gives "0:05" and 42 gives "0:42".
     * From a minute on, the seconds are padded too and minutes are taken modulo an hour: 65 gives
     * "1:05", 120 gives "2:00", 150 gives "2:30" and 3720 gives "2:00".
     */
    public String secondsIntToStringTime (int seconds) {
        String returnTime;
        if (seconds < 60) {
            if (seconds < 10) {
                returnTime = "0:0" + Integer.toString(seconds);
            } else {
                returnTime = "0:" + Integer.toString(seconds);
            }
        } else {
            // Over a minute
            int _seconds = seconds % 60;
            String secondsStr = Integer.toString(_seconds);
            if (_seconds < 10) {
                secondsStr = "0" + secondsStr;
            }

            returnTime = Integer.toString((seconds % 3600) / 60) + ":" + secondsStr;
        }

        return returnTime;
    }

    /**
     * Returns bit number bit of value, counting from the least significant bit: 0b00000101 with
     * bit 2 gives 1 and with bit 1 gives 0. Meant for bits 0 to 7.
     */
    public int bitRead (byte value, int bit) {
        return ((value >> bit) & 0x01);
    }

    /**
     * Gives the character for printable ASCII codes 32 to 126 and a fixed placeholder character
     * for anything else. A byte passed in is widened with its sign, so bytes 0x80 to 0xFF arrive
     * as negative values and get the placeholder.
     */
    public char byteToAsciiChar (int mByte) {
         if (mByte < 32 || mByte > 126){
             return 42;
         } else {
             return (char)mByte;
         }
    }

    /**
     * Two upper-case hex digits followed by a space, for example 0x0A gives "0A " and (byte) 0xFF
     * gives "FF ". Callers that add their own separator get two spaces.
     */
    public String byteToHex (byte mByte) {
        return String.format("%02X ", mByte);
    }

    /**
     * No padding and lower case: 0x0A05 gives "a05", and a negative int gives eight digits, such
     * as "ffffffff" for -1.
     */
    public String twoByteIntToHex (int mInt) {
        return Integer.toHexString(mInt);
    }

    /**
     * Bits 8 to 15 of the int: 0x1234 gives 0x12. Bits above 16 are dropped, so 0x12345 gives
     * 0x23.
     */
    public byte highByte (int twoByteInt) {
        return (byte)((twoByteInt >> 8) & 0xFF);
    }

    /**
     * Bits 0 to 7: 0x1234 gives 0x34. The cast keeps the bit pattern, so 200 becomes the Java byte
     * -56, which is still 0xC8.
     */
    public byte lowByte (int twoByteInt) {
        return (byte)(twoByteInt & 0xFF);
    }

    /**
     * Masks to the unsigned value 0 to 255, so a byte -1 widened to an int gives 255.
     */
    public int byteToInt(int mByte) {
        return mByte & 0xFF;
    }

    /**
     * Joins two bytes into an unsigned 16-bit value, high byte first. The masks undo sign
     * extension of byte arguments: word((byte) 0xFF, (byte) 0x01) gives 0xFF01 = 65281, not a
     * negative number.
     */
    public int word(int high, int low) {
        return (high & 0xFF) << 8 | (low & 0xFF);
    }

    /**
     * Reads the first four bytes as a big-endian int: {0x00, 0x00, 0x01, 0x02} gives 258. The top
     * byte lands in the sign bit, so {0xFF, 0xFF, 0xFF, 0xFF} gives -1. Arrays shorter than four
     * throw ArrayIndexOutOfBoundsException.
     */
    public int word4Bytes(byte[] bytes) {
        return (bytes[3] & 0xFF) | (bytes[2] & 0xFF) << 8 | (bytes[1] & 0xFF) << 16 | (bytes[0]  & 0xFF) << 24;
    }

    /**
     * Numbers up to 255 keep their low byte, so 200 becomes 0xC8. Anything larger becomes 0, so
     * 256 gives 0, not 0x00 taken from its low bits. Negative numbers also pass the check and keep
     * their low byte: -1 gives 0xFF.
     */
    public byte intToUnsignedByte (int num) {
        return (num <= 255) ? lowByte(num) : (byte) 0;
    }

    /**
     * Equal only if both arrays are non-null, have the same length and match at every index. Two
     * null arrays count as unequal. The loop keeps going after a mismatch so that every differing
     * index is logged.
     */
    public boolean compareIntArrays(int [] array1, int [] array2){
        boolean areEqual = true;
        // null checks
        if (array1 == null || array2 == null) {
            DebugLog.loge("3");
            areEqual = false;
        } else {
            // arrays have same length
            if (array1.length != array2.length) {
                DebugLog.loge("1");
                areEqual = false;
            } else {

                for (int i = 0; i < array2.length; i++) {
                    if (array2[i] != array1[i]) {
                        DebugLog.loge("2: " + i);
                        areEqual = false;
                    }
                }
            }
        }
        return areEqual;
    }

    /**
     * Same rules as the int[] overload. intValue() is called on every element, so a null element
     * throws NullPointerException rather than counting as a difference.
     */
    public boolean compareIntArrays(Integer [] array1, Integer [] array2){
        boolean areEqual = true;
        // null checks
        if (array1 == null || array2 == null) {
            DebugLog.loge("23");
            areEqual = false;
        } else {
            // arrays have same length
            if (array1.length != array2.length) {
                DebugLog.loge("21");
                areEqual = false;
            } else {

                for (int i = 0; i < array2.length; i++) {
                    if (array2[i].intValue() != array1[i].intValue()) {
                        DebugLog.loge("22: " + i);
                        areEqual = false;
                    }
                }
            }
        }
        return areEqual;
    }

    /**
     * Builds a new BluetoothPacketBuilder for every packet. The cast keeps only the low byte of
     * inst, so 300 would be sent as 44.
     */
    public void sendNewBLEPacket (int inst, int targetMiniID, boolean isBasicPacket, boolean isComplete) {
        /*************************************************
         * CALL THIS METHOD TO SEND BLE DATA TO THE GATEWAY FROM ANYWHERE
         *************************************************/
        new BluetoothPacketBuilder(MainActivity.instance).sendNewPacket((byte)inst, targetMiniID, isBasicPacket, isComplete);
    }

    /**
     * Changes the connection priority only when a Bluetooth service exists, and logs the new
     * priority only when the request returns true.
     */
    @SuppressWarnings("MissingPermission")
    public void updateBLEConnectionPriority (boolean isHigh) {
        if (mainActivity.bluetoothService != null) {
            if (mainActivity.bluetoothService.requestConnectionPriority(isHigh)) {
                if (isHigh) {
                    DebugLog.loge("Connection Priority High");
                } else {
                    DebugLog.loge("Connection Priority Balanced");
                }
            }
        }
    }

    /**
     * The packet must reach the machine high and low byte indexes, or the first log line throws.
     * It then logs every byte as hex and as its unsigned value.
     */
    public void debugPacket(byte [] packet) {
        DebugLog.loge(byteToHex(packet[Constants.PACKET_INDEX_MACHINE_HIGH_BYTE])+ " "+byteToHex(packet[Constants.PACKET_INDEX_MACHINE_LOW_BYTE])+" -> " + word(packet[Constants.PACKET_INDEX_MACHINE_HIGH_BYTE], packet[Constants.PACKET_INDEX_MACHINE_LOW_BYTE]));
        for (int i = 0; i < packet.length; i++) {
            DebugLog.loge("["+i+"]: "+byteToHex(packet[i])+" | "+byteToInt(packet[i]));
        }
    }

    /**
     * Packets under four bytes are logged as plain hex with no heading or machine word. Longer
     * ones start with the heading and the 16-bit machine word, then every byte in the chosen
     * format. An outputType other than 1, 2 or 3 logs only the spaces.
     */
    public void debugPacketBytes(String heading, byte [] packet, int outputType) {
        /*************************************************
         * 1 - HEX
         * 2 - DEC
         * 3 - ASCII CHAR
         *************************************************/
        if (packet.length < 4) {
            StringBuilder pcktShortBytes = new StringBuilder();
            for (int i = 0; i < packet.length; i++) {
                pcktShortBytes.append(byteToHex(packet[i]));
                pcktShortBytes.append(" ");
            }
            DebugLog.loge(pcktShortBytes.toString());
        } else {

            StringBuilder pcktBytes = new StringBuilder();
            if (packet.length >= 4) {
                pcktBytes.append(heading).append(word(packet[Constants.PACKET_INDEX_MACHINE_HIGH_BYTE], packet[Constants.PACKET_INDEX_MACHINE_LOW_BYTE]));
            } else {
                pcktBytes.append(heading).append("0000");
            }
            pcktBytes.append(" -> ");
            for (int i = 0; i < packet.length; i++) {
                switch (outputType) {
                    case 1: {
                        pcktBytes.append(byteToHex(packet[i]));
                    }
                    break;
                    case 2: {
                        pcktBytes.append(byteToInt(packet[i]));
                    }
                    break;
                    case 3: {
                        pcktBytes.append(byteToAsciiChar(packet[i]));
                    }
                    break;
                }
                pcktBytes.append(" ");
            }
            DebugLog.loge(pcktBytes.toString());
        }
    }

    /**
     * Each element is logged on its own line as identifier[index] value; the three overloads below
     * do the same for other element types.
     */
    public void debugArrayContentsInt(ArrayList<Integer> list, String identifier) {
        for (int i = 0; i < list.size(); i++) {
            DebugLog.loge(identifier+"["+i+"] " + list.get(i));
        }
    }

    public void debugArrayContentsStr(ArrayList<String> list, String identifier) {
        for (int i = 0; i < list.size(); i++) {
            DebugLog.loge(identifier+"["+i+"] " + list.get(i));
        }
    }

    public void debugArrayContents(int [] list, String identifier) {
        for (int i = 0; i < list.length; i++) {
            DebugLog.loge(identifier+"["+i+"] " + list[i]);
        }
    }

    public void debugArrayContents(String [] list, String identifier) {
        for (int i = 0; i < list.length; i++) {
            DebugLog.loge(identifier+"["+i+"] " + list[i]);
        }
    }

    /**
     * Reads a static int field named resName from class c, typically a generated R inner class, so
     * getResId("ic_help", R.drawable.class) returns that drawable's ID. The object passed to
     * getInt is ignored for a static field. A missing name or any other failure prints the stack
     * trace and returns -1.
     */
    public int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Makes the first case-insensitive match of each phrase bold and leaves later matches plain.
     * For "Tap Connect now" and "connect", the lower-cased texts give index 4, so characters 4 to
     * 10, "Connect", get a bold span. Empty and whitespace-only phrases are skipped, and a phrase
     * not found is ignored.
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String text, String... textToBold){
        SpannableStringBuilder builder=new SpannableStringBuilder(text);

        for (String textItem : textToBold) {
            if (textItem.length() > 0 && !textItem.trim().equals("")) {
                //for counting start/end indexes
                String testText = text.toLowerCase(Locale.US);
                String testTextToBold = textItem.toLowerCase(Locale.US);

                int startingIndex = testText.indexOf(testTextToBold);
                int endingIndex = startingIndex + testTextToBold.length();

                if (startingIndex >= 0 && endingIndex >= 0) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
                }
            }
        }

        return builder;
    }

    public String getHTMLStringFromStringResource (int resourceID) {
        Spanned htmlText;
        // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlText = Html.fromHtml(mainActivity.getString(resourceID), Html.FROM_HTML_MODE_COMPACT);
        } else {
            htmlText = Html.fromHtml(mainActivity.getString(resourceID));
        }

        // toString() on the Spanned keeps only the plain text, so bold and other markup from the
        // HTML is not in the returned String.
        String __htmlText = htmlText.toString();

        // Apply additional bolding manually
        if (resourceID == R.string.HELP_CONNECT_MSG) {
            makeSectionOfTextBold(__htmlText, mainActivity.getString(R.string.HELP_CONNECT_BOLD_1));
        }

        return __htmlText;
    }

    /**
     * Moves focus away from the current view by requesting it on the connection status container,
     * which therefore must be focusable.
     */
    public void clearFocus () {
        mainActivity.findViewById(R.id.connectionStatusContainer).requestFocus();
    }

    /**
     * Scans the whole array even after a match. An empty array gives false.
     */
    public boolean intArrContains (int [] array, int key) {
        boolean isFound = false;
        for (int element: array) {
            if (element == key) {
                isFound = true;
            }
        }
        return isFound;
    }

    /**
     * Returns the index of the first match, e.g. {4, 7, 9} and 7 gives 1. A key not in the array,
     * or an empty array, gives -1.
     */
    public int intArrPositionOf (int [] array, int key) {
        int tracker = -1;
        boolean isFound = false;
        for (int element: array) {
            if (!isFound) {
                tracker++;
            }
            if (element == key) {
                isFound = true;
                break;
            }
        }
        return isFound ? tracker : -1;
    }

    /**
     * Uses equals on each element, and a null key matches a null element.
     */
    public boolean strArrcontains(final String[] array, final String key) {
        return Arrays.asList(array).contains(key);
    }

    /**
     * The weight sum of 100 turns the children's weights into percentages of the row.
     * addSettingBar, for example, adds 2 + 30 + 66 + 2 = 100. The caller adds the title, icon and
     * button children and attaches the row.
     */
    public LinearLayout buildListingContainer () {
        /*************************************************
         * This creates the container around a
         * title, author information, and play button
         *************************************************/
        // Build the layout around this text
        LinearLayout _listing_container = new LinearLayout(mainActivity);

        // Directions are left to right ->
        _listing_container.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams gParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _listing_container.setLayoutParams(gParams);

        _listing_container.setGravity(Gravity.CENTER);

        // Let the columns fill the width of the screen
        _listing_container.setWeightSum(100);

        _listing_container.setClickable(true);

        _listing_container.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));

        return _listing_container;
    }

    public LinearLayout buildListingContainer2 () {
        /*************************************************
         * This creates the container around a
         * title, author information, and play button
         * With a fixed height of an eighth of the canvas
         *************************************************/
        // Build the layout around this text
        LinearLayout _listing_container = new LinearLayout(mainActivity);

        // Directions are left to right ->
        _listing_container.setOrientation(LinearLayout.HORIZONTAL);

        // The fixed height is an eighth of CANVAS_HEIGHT, so setup() must have run: a 1680 px
        // canvas gives 210 px rows, and before setup() the rows have height 0.
        LinearLayout.LayoutParams gParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (CANVAS_HEIGHT / 8));
        _listing_container.setLayoutParams(gParams);

        _listing_container.setGravity(Gravity.CENTER);

        // Let the columns fill the width of the screen
        _listing_container.setWeightSum(100);

        _listing_container.setClickable(true);

        _listing_container.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));

        return _listing_container;
    }

    public LinearLayout buildEmptyListingContainer (String text) {
        /*************************************************
         * This creates the container around a single text notice
         * that advises the user to do something (or tells them there are no saved games)
         *************************************************/
        // Build the layout around this text
        LinearLayout _listing_container = new LinearLayout(mainActivity);

        // Directions are left to right ->
        _listing_container.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams gParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _listing_container.setLayoutParams(gParams);

        _listing_container.setGravity(Gravity.CENTER);

        // Let the columns fill the width of the screen
        _listing_container.setWeightSum(100);


        // Make the title
        RelativeLayout _text_container;
        _text_container = new RelativeLayout(mainActivity);
        // Weight 100 out of the row's 100 lets this single text take the full width.
        _text_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 100));

        _text_container.setPadding(0, 30, 0, 30);
        _text_container.setGravity(Gravity.CENTER_VERTICAL);

        TextView _text_view;
        _text_view = new TextView(mainActivity);
        _text_view.setText(" "+ text);
        _text_view.setTextColor(Colors.GREY_STATIC);
        _text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_xl));

        _text_container.addView(_text_view);

        _text_view.setGravity(Gravity.CENTER);
        _text_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        _text_view.setTypeface(null, Typeface.ITALIC);

        _listing_container.addView(_text_container);

        return  _listing_container;
    }

    /**
     * The width of 0 with a weight lets the parent LinearLayout share out the space, so the result
     * must be added to a horizontal LinearLayout. The 30 px padding is in pixels, not dp.
     */
    public RelativeLayout buildTitleContainerH1 (float containerWeight, String text) {
        /*************************************************
         * This creates the large text title
         * This does NOT attach it to a container
         *************************************************/

        // Make the title
        RelativeLayout _title_container;
        _title_container = new RelativeLayout(mainActivity);
        _title_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));

        _title_container.setPadding(0, 30, 0, 30);
        _title_container.setGravity(Gravity.CENTER_VERTICAL);

        TextView _title;
        _title = new TextView(mainActivity);
        _title.setText(text);
        _title.setTextColor(Colors.BLUE_STATIC);
        // Tablets use their own dimen. Any text size below goes through getRealTextSize so that
        // setTextSize, which reads scaled pixels, ends up at the dimen's size.
        if (isTablet()) {
            _title.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_l_tablet));
        } else {
            _title.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_l));
        }

        _title_container.addView(_title);

        _title.setGravity(Gravity.CENTER_VERTICAL);
        _title.setSingleLine();
        _title.setEllipsize(TextUtils.TruncateAt.END);

        return  _title_container;
    }

    public RelativeLayout buildTitleContainerH2 (float containerWeight, String text) {
        /*************************************************
         * This creates the medium text title
         * This does NOT attach it to a container
         *************************************************/

        // Make the title
        RelativeLayout _title_container;
        _title_container = new RelativeLayout(mainActivity);
        _title_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));
        _title_container.setPadding(0, 30, 0, 30);
        _title_container.setGravity(Gravity.CENTER_VERTICAL);

        TextView _title;
        _title = new TextView(mainActivity);
        _title.setText(text);
        _title.setTextColor(Colors.BLUE_STATIC);
        if (isTablet()) {
            _title.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_m_tablet));
        } else {
            _title.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_m));
        }

        _title_container.addView(_title);

        _title.setGravity(Gravity.CENTER_VERTICAL);
        _title.setSingleLine();
        _title.setEllipsize(TextUtils.TruncateAt.END);

        return  _title_container;
    }

    /**
     * The title and the "author - M/d/yyyy" line share one RelativeLayout; the date text comes
     * from getSimpleTimeStamp, so a missing or unreadable date shows today's date.
     */
    public RelativeLayout buildGameListingTitleContainer (float containerWeight, String text, String author, String date) {
        /*************************************************
         * This creates the GAME TITLE inside a single container
         * The author and date are shown beneath the title (in a smaller text size)
         *************************************************/

        // Make the title
        RelativeLayout _title_container;
        _title_container = new RelativeLayout(mainActivity);
        _title_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));
        _title_container.setPadding(0, 30, 0, 30);
        _title_container.setGravity(Gravity.CENTER_VERTICAL);

        TextView _title;
        _title = new TextView(mainActivity);
        _title.setText(text);
        _title.setTextColor(Colors.BLUE_STATIC);
        if (isTablet()) {
            _title.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_m_tablet));
        } else {
            _title.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_m));
        }

        _title_container.addView(_title);

        _title.setGravity(Gravity.CENTER_VERTICAL);
        _title.setSingleLine();
        _title.setEllipsize(TextUtils.TruncateAt.END);
        // The title needs an ID before the BELOW rule is built, because the rule stores that ID;
        // without it the date would overlap the title.
        _title.setId(View.generateViewId());

        _title.setPadding(0, 0, 0, 10);
        RelativeLayout.LayoutParams pBELOW2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pBELOW2.addRule(RelativeLayout.BELOW, _title.getId());

        TextView _date;
        _date = new TextView(mainActivity);
        _date.setText(author+ " - "+getSimpleTimeStamp(date));
        _date.setTextColor(Colors.GREY_STATIC);
        if (isTablet()) {
            _date.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_xxs_tablet));
        } else {
            _date.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_xxs));
        }

        _title_container.addView(_date);

        _date.setGravity(Gravity.CENTER_VERTICAL);
        _date.setSingleLine();
        _date.setEllipsize(TextUtils.TruncateAt.END);
        _date.setLayoutParams(pBELOW2);

        _date.setId(View.generateViewId());



        return  _title_container;
    }

    /**
     * Same title as buildGameListingTitleContainer without the author and date line. The generated
     * ID gives callers a way to place other views below it.
     */
    public RelativeLayout buildNewGameListingTitleContainer (float containerWeight, String text) {
        /*************************************************
         * This creates the GAME TITLE inside a single container
         *************************************************/
        // Make the title
        RelativeLayout _title_container;
        _title_container = new RelativeLayout(mainActivity);
        _title_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));
        _title_container.setPadding(0, 30, 0, 30);
        _title_container.setGravity(Gravity.CENTER_VERTICAL);

        TextView _title;
        _title = new TextView(mainActivity);
        _title.setText(text);
        _title.setTextColor(Colors.BLUE_STATIC);
        if (isTablet()) {
            _title.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_m_tablet));
        } else {
            _title.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_m));
        }

        _title_container.addView(_title);

        _title.setGravity(Gravity.CENTER_VERTICAL);
        _title.setSingleLine();
        _title.setEllipsize(TextUtils.TruncateAt.END);
        _title.setId(View.generateViewId());

        return  _title_container;
    }

    /**
     * The right padding of 5 px and the list-title background set it apart from the plain text
     * containers; the leading space and 20 px left padding inset the text.
     */
    public RelativeLayout buildScrollTitleContainer (float containerWeight, String text) {
        /*************************************************
         * This creates the title bar of a scrolled list
         *************************************************/

        // Make the title
        RelativeLayout _text_container;
        _text_container = new RelativeLayout(mainActivity);
        _text_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));
        _text_container.setPadding(0, 30, 5, 30);
        _text_container.setGravity(Gravity.CENTER_VERTICAL);

        _text_container.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_machines_list_title));

        TextView _text_view;
        _text_view = new TextView(mainActivity);
        _text_view.setText(" "+ text);
        _text_view.setTextColor(Colors.DARK_GREY_STATIC);
        _text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_l));

        _text_view.setPadding(20, 0, 0, 0);

        _text_container.addView(_text_view);

        _text_view.setGravity(Gravity.CENTER_VERTICAL);

        return  _text_container;
    }

    /**
     * The text gets a leading space. The TextView keeps wrap-content width inside the
     * RelativeLayout, so the text sits at the left of its share of the row.
     */
    public RelativeLayout buildTextContainer (float containerWeight, String text) {
        /*************************************************
         * This creates a text container
         * Allows for one text element to take up only the center amount of space
         * Rather than the full width since Setting Text Containers are gravity right, while the main title is gravity left
         *************************************************/

        // Make the title
        RelativeLayout _text_container;
        _text_container = new RelativeLayout(mainActivity);
        _text_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));

        _text_container.setPadding(0, 30, 5, 30);
        _text_container.setGravity(Gravity.CENTER_VERTICAL);

        TextView _text_view;
        _text_view = new TextView(mainActivity);
        _text_view.setText(" "+ text);
        _text_view.setTextColor(Colors.GREY_STATIC);
        if (isTablet()) {
            _text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s_tablet));
        } else {
            _text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s));
        }

        _text_container.addView(_text_view);

        _text_view.setGravity(Gravity.CENTER_VERTICAL);

        return  _text_container;
    }

    /**
     * Same as buildTextContainer except the typeface is set to bold after the size.
     */
    public RelativeLayout buildBoldTextContainer (float containerWeight, String text) {
        /*************************************************
         * This creates a bold text container
         * Allows for one text element to take up only the center amount of space
         * Rather than the full width since Setting Text Containers are gravity right, while the main title is gravity left
         *************************************************/

        // Make the title
        RelativeLayout _text_container;
        _text_container = new RelativeLayout(mainActivity);
        _text_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));

        _text_container.setPadding(0, 30, 5, 30);
        _text_container.setGravity(Gravity.CENTER_VERTICAL);

        TextView _text_view;
        _text_view = new TextView(mainActivity);
        _text_view.setText(" "+ text);
        _text_view.setTextColor(Colors.GREY_STATIC);
        if (isTablet()) {
            _text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s_tablet));
        } else {
            _text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s));
        }
        _text_view.setTypeface(null, Typeface.BOLD);


        _text_container.addView(_text_view);

        _text_view.setGravity(Gravity.CENTER_VERTICAL);

        return  _text_container;
    }

    /**
     * A title stays at wrap-content width and is drawn bold. A value is stretched to the full
     * container width, so its right gravity lines it up with the right edge; without the
     * MATCH_PARENT params the gravity would have no effect.
     */
    public RelativeLayout buildSettingTextContainer (float containerWeight, String text, boolean isTitle) {
        /*************************************************
         * This creates a setting text container
         * Titles are bold, values are gravity right
         *************************************************/

        // Make the title
        RelativeLayout _text_container;
        _text_container = new RelativeLayout(mainActivity);
        _text_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));

        _text_container.setPadding(0, 30, 5, 30);
        _text_container.setGravity(Gravity.CENTER_VERTICAL);

        TextView _text_view;
        _text_view = new TextView(mainActivity);
        _text_view.setText(" "+ text);
        _text_view.setTextColor(Colors.GREY_STATIC);
        if (isTablet()) {
            _text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s_tablet));
        } else {
            _text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s));
        }

        _text_container.addView(_text_view);

        if (isTitle) {
            _text_view.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            _text_view.setGravity(Gravity.RIGHT);

            _text_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        return  _text_container;
    }

    /**
     * Set to IME_ACTION_GO, so the keyboard shows a Go key and the caller's editor action listener
     * decides what Go does. The length filter stops input at 12 characters, and text passed in
     * longer than that is cut to 12 as well.
     */
    public EditText buildEditTextContainer (String text) {
        /*************************************************
         * This creates an EditText with a length limit of 12 characters
         *************************************************/

        EditText _edit_text_view;
        _edit_text_view = new EditText(mainActivity);
        _edit_text_view.setText(text);
        _edit_text_view.setTextColor(Colors.GREY_STATIC);
        if (isTablet()) {
            _edit_text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s_tablet));
        } else {
            _edit_text_view.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s));
        }
        _edit_text_view.setGravity(Gravity.RIGHT);
        _edit_text_view.setImeOptions(EditorInfo.IME_ACTION_GO);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(12);
        _edit_text_view.setFilters(FilterArray);

        _edit_text_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));


        return  _edit_text_view;
    }

    /**
     * The caller builds the EditText, usually with buildEditTextContainer, and this wraps it in a
     * weighted cell for a LinearLayout row.
     */
    public RelativeLayout buildSettingEditTextContainer (float containerWeight, EditText editTxt) {
        /*************************************************
         * This creates the container around a setting EditText
         *************************************************/

        RelativeLayout _text_container;
        _text_container = new RelativeLayout(mainActivity);
        _text_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, containerWeight));

        _text_container.setPadding(0, 30, 5, 30);
        _text_container.setGravity(Gravity.CENTER_VERTICAL);

        _text_container.addView(editTxt);

        return  _text_container;
    }

    /**
     * The icon is set as the button's background, so it stretches to whatever size the button ends
     * up, unlike buildIconContainer2, which uses the image slot with FIT_CENTER.
     */
    public RelativeLayout buildIconContainer (float containerSize, int icon) {
        /*************************************************
         * This creates a single icon that is put next to the listings text
         *************************************************/
        // Make the background container
        RelativeLayout _icon_container;
        _icon_container = new RelativeLayout(mainActivity);
        _icon_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, containerSize));
        _icon_container.setPadding(0, 30, 5, 30);
        _icon_container.setGravity(Gravity.CENTER);


        ImageButton _icon;
        _icon = new ImageButton(mainActivity);
        _icon.setBackgroundResource(icon);
        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconlayoutParams.gravity = Gravity.CENTER;
        _icon.setLayoutParams(iconlayoutParams);

        _icon_container.addView(_icon);

        return  _icon_container;
    }

    public LinearLayout buildIconContainer2 (float containerSize, int icon) {
        /*************************************************
         * This creates a single icon that is put next to the listings text
         *************************************************/
        // Make the background container
        LinearLayout _icon_container;
        _icon_container = new LinearLayout(mainActivity);
        _icon_container.setOrientation(LinearLayout.HORIZONTAL);
        _icon_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, containerSize));
        _icon_container.setPadding(0, 0, 0, 0);
        _icon_container.setGravity(Gravity.CENTER);


        ImageButton _icon;
        _icon = new ImageButton(mainActivity);
        // As the image rather than the background, with a transparent background, so FIT_CENTER
        // keeps the icon's proportions inside the full-size button.
        _icon.setImageResource(icon);
        _icon.setBackgroundColor(Colors.CLEAR_STATIC);
        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _icon.setLayoutParams(iconlayoutParams);
        _icon.setPadding(0, 0, 0, 0);
        _icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        _icon_container.addView(_icon);

        return  _icon_container;
    }

    /**
     * An empty weighted cell; buildDeleteButtonButton fills it.
     */
    public RelativeLayout buildDeleteButtonContainer (float containerSize) {
        /*************************************************
         * This is the container of the delete button
         *************************************************/
        RelativeLayout _delete_btn_container;

        // Make the background container
        _delete_btn_container = new RelativeLayout(mainActivity);
        _delete_btn_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, containerSize));
        _delete_btn_container.setGravity(Gravity.CENTER);

        return _delete_btn_container;
    }

    /**
     * Adds the button to the given container and also returns it, so the caller can attach a click
     * listener.
     */
    public ImageButton buildDeleteButtonButton (RelativeLayout delete_btn_container) {
        /*************************************************
         * This is the delete button, shown with a disconnect icon
         *************************************************/
        ImageButton _delete_button;

        _delete_button = new ImageButton(mainActivity);

        _delete_button.setImageResource(R.drawable.ic_disconnect);

        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconlayoutParams.gravity = Gravity.CENTER;

        _delete_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _delete_button.setAdjustViewBounds(true);
        // The small raw-pixel padding keeps the icon inside the button's background shape.
        setPadding_ImageButton(_delete_button, PADDING_SMALL_BTN_ICON);

        _delete_button.setLayoutParams(iconlayoutParams);

        _delete_button.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_delete_game));

        delete_btn_container.addView(_delete_button);

        return  _delete_button;
    }

    public ImageButton buildAdoptButtonButton (RelativeLayout btn_container) {
        /*************************************************
         * This is the adopt button, shown with a plus icon
         *************************************************/
        ImageButton _adopt_button;
        _adopt_button = new ImageButton(mainActivity);

        _adopt_button.setImageResource(R.drawable.ic_plus);

        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconlayoutParams.gravity = Gravity.CENTER;

        _adopt_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _adopt_button.setAdjustViewBounds(true);
        setPadding_ImageButton(_adopt_button, PADDING_SMALL_BTN_ICON);

        _adopt_button.setLayoutParams(iconlayoutParams);
        _adopt_button.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_adopt_mini));
        btn_container.addView(_adopt_button);

        return  _adopt_button;
    }

    /**
     * btnID picks the icon and margins: 0 gets the outer left margin, 1 margins on both sides, 2
     * and 4 the outer right margin. Any other ID, 3 included, leaves the button with no image and
     * no margins. isActive chooses the orange background, otherwise blue.
     */
    public ImageButton buildSyncButtonButton (RelativeLayout btn_container, int btnID, boolean isActive) {
        /*************************************************
         * This is a sync button, orange when active, blue otherwise
         *************************************************/
        ImageButton _sync_button;

        _sync_button = new ImageButton(mainActivity);

        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        switch (btnID) {
            case 0:
                _sync_button.setImageResource(R.drawable.ic_sync_g1);
                iconlayoutParams.setMargins(0, 10, 5, 10);
            break;
            case 1:
                _sync_button.setImageResource(R.drawable.ic_sync_ga);
                iconlayoutParams.setMargins(5, 10, 5, 10);
            break;
            case 2:
                _sync_button.setImageResource(R.drawable.ic_sync_gd);
                iconlayoutParams.setMargins(5, 10, 0, 10);
            break;
            case 4:
                _sync_button.setImageResource(R.drawable.ic_sync_gd);
                iconlayoutParams.setMargins(5, 10, 0, 10);
            break;
        }

        iconlayoutParams.gravity = Gravity.CENTER;
        _sync_button.setLayoutParams(iconlayoutParams);
        int btnBkg = R.drawable.button_blue;
        if (isActive) {
            btnBkg = R.drawable.button_orange;
        }
        _sync_button.setBackground(ContextCompat.getDrawable(mainActivity, btnBkg));
        btn_container.addView(_sync_button);

        return  _sync_button;
    }

    /**
     * The 20 px margins on every side leave the icon smaller than its cell, on a clear background.
     */
    public ImageButton buildXbeeRefreshSettingsButton (RelativeLayout btn_container, int icon) {
        /*************************************************
         * This is a clear button showing the given icon
         *************************************************/
        ImageButton _refresh_button;

        _refresh_button = new ImageButton(mainActivity);

        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        _refresh_button.setImageResource(icon);
        int margin = 20;
        iconlayoutParams.setMargins(margin, margin, margin, margin);


        iconlayoutParams.gravity = Gravity.CENTER;
        _refresh_button.setLayoutParams(iconlayoutParams);
        _refresh_button.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_clear));
        btn_container.addView(_refresh_button);

        return  _refresh_button;
    }

    public ImageButton buildSingleCenterButton (RelativeLayout btn_container, int icon) {
        /*************************************************
         * Builds a single orange button with the given icon
         *************************************************/
        ImageButton _button;
        _button = new ImageButton(mainActivity);

        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconlayoutParams.setMargins(0, 10, 0, 10);

        // Bottom gravity here, while buildSingleCenterButtonWithContainer below uses center
        // gravity.
        iconlayoutParams.gravity = Gravity.BOTTOM;
        _button.setLayoutParams(iconlayoutParams);

        _button.setScaleType(ImageView.ScaleType.FIT_CENTER);

        _button.setImageResource(icon);
        _button.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_orange));
        btn_container.addView(_button);

        return  _button;
    }


    /**
     * Builds the container and the orange button together and returns only the container, so a
     * caller that needs the button must find it inside the container.
     */
    public RelativeLayout buildSingleCenterButtonWithContainer (int icon, float buttonSize) {
        /*************************************************
         * Builds a single orange button with the given icon
         * Inside its own container
         *************************************************/

        RelativeLayout _btn_container;
        // Make the background container
        _btn_container = new RelativeLayout(mainActivity);
        _btn_container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, buttonSize));
        _btn_container.setGravity(Gravity.CENTER);

        ImageButton _button;
        _button = new ImageButton(mainActivity);

        LinearLayout.LayoutParams iconlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconlayoutParams.setMargins(0, 10, 0, 10);

        iconlayoutParams.gravity = Gravity.CENTER;
        _button.setLayoutParams(iconlayoutParams);

        _button.setScaleType(ImageView.ScaleType.FIT_CENTER);

        _button.setImageResource(icon);
        _button.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_orange));

        _btn_container.addView(_button);

        return _btn_container;
    }

    /**
     * ContextCompat.getDrawable on Lollipop and later, the older Resources.getDrawable(int) before
     * it.
     */
    public void changeIcon (ImageView container, int drawable_icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.setImageDrawable(ContextCompat.getDrawable(mainActivity, drawable_icon));
        } else {
            container.setImageDrawable(MainActivity.instance.getResources().getDrawable(drawable_icon));
        }
    }

    public void changeIcon (ImageButton container, int drawable_icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.setImageDrawable(ContextCompat.getDrawable(mainActivity, drawable_icon));
        } else {
            container.setImageDrawable(MainActivity.instance.getResources().getDrawable(drawable_icon));
        }
    }

    /**
     * SRC_IN replaces the icon's colours with newColor and keeps its transparency. The button must
     * already hold an image, because getDrawable() would return null.
     */
    public void setIconColor (ImageButton btn, int newColor) {
        btn.getDrawable().setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
    }

    public void setIconColor (ImageView btn, int newColor) {
        btn.getDrawable().setColorFilter(newColor, PorterDuff.Mode.SRC_IN);
    }

    /**************************
     * BUILD SETTINGS
     *************************/

    public void addSetting (String settingName, String value, LinearLayout thisLayout) {
        addSettingBar(settingName, value, thisLayout);
    }

    /**
     * Integer and float values are turned into text before the shared row builder, for example
     * 2.5f shows as "2.5".
     */
    public void addSetting (String settingName, int value, LinearLayout thisLayout) {
        addSettingBar(settingName, Integer.toString(value), thisLayout);
    }

    public void addSetting (String settingName, float value, LinearLayout thisLayout) {
        addSettingBar(settingName, Float.toString(value), thisLayout);
    }

    public void addSetting (String settingName, boolean value, LinearLayout thisLayout) {
        addSettingBar(settingName, value ? "true" : "false", thisLayout);
    }

    /**
     * Each call adds one row to thisLayout: a 2% spacer, a bold name at 30%, the value
     * right-aligned at 66% and a closing 2% spacer.
     */
    public void addSettingBar (String settingName, String value, LinearLayout thisLayout) {
        // Builds the bar that displays the setting's name + value with certain divider widths

        // Create the container that will hold each setting
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));

        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2f, ""));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(30f, settingName, true));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(66f, value, false));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2f, ""));

        // Add this row to the layout that is scrolled
        thisLayout.addView(settingContainer);
    }

    /**
     * With addButton the title takes 86 instead of 96, so the row's weights add up to 90 of 100
     * and leave 10% for a button the caller adds. topPadding is in pixels.
     */
    public void addTitleBar (String settingName, boolean addButton, int topPadding, LinearLayout thisLayout) {
        // Creates a title bar for a settings category

        // Create the container that will hold this
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));

        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2f, ""));
        settingContainer.setPadding(0, topPadding, 0, 0);

        // if addButton is true, leave extra space on the right
        // (so a button can be added)
        if (addButton) {
            settingContainer.addView(mainActivity.mGlobals.buildTitleContainerH2(86f, settingName));
        } else {
            settingContainer.addView(mainActivity.mGlobals.buildTitleContainerH2(96f, settingName));
        }

        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2f, ""));

        // Add this row to the layout that is scrolled
        thisLayout.addView(settingContainer);
    }

    /**
     * The display density factor, for example 2.0 on a screen with twice the baseline pixel
     * density.
     */
    public float getScreenDensity() {
        return mainActivity.getResources().getDisplayMetrics().density;
    }

    /**
     * getDimension returns pixels, and dividing by density gives a number that setTextSize, which
     * reads scaled pixels, turns back into the intended size. A 16sp dimen at density 2 and the
     * default font scale gives 32 px from getDimension and 16 here.
     */
    public float getRealTextSize (int dimen) {
        /*************************************************
         * Returns the actual text size based on the screen density of the device
         *************************************************/
        return (mainActivity.getResources().getDimension(dimen) / getScreenDensity());
    }

    /**
     * Divides by density: 300 px at density 3 gives 100 dp.
     */
    public float getDpFromPixels(int px) {
        /*************************************************
         * Converts a pixel value that is NOT a Dimen to dp
         *************************************************/
        return px / getScreenDensity();
    }

    public float getDpFromPixels(float px) {
        /*************************************************
         * Converts a pixel value that is NOT a Dimen to dp
         *************************************************/
        return px / getScreenDensity();
    }

    /**
     * Multiplies by density: 10 dp at density 2.5 gives 25 px.
     */
    public float getPixelsFromDp(int dp) {
        return dp * getScreenDensity();
    }

    public float getPixelsFromDp(float dp) {
        return dp * getScreenDensity();
    }

    public int getButtonPadding (int paddingVal) {
        // Returns the padding unchanged
        return paddingVal;
    }

    public void setPadding_ImageButton(ImageButton btn, int padding) {
        /*************************************************
         * Sets the padding for ImageButton drawable resources
         *************************************************/
        btn.setPadding(padding, padding, padding, padding);
    }

    /**
     * Counts both the large and the xlarge screen-size buckets as tablets; normal and small
     * screens are phones.
     */
    public boolean isTablet() {
        // Used To Check if app is on a TABLET
        boolean xlarge = ((mainActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((mainActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }


    /**************************
     * GTTT RECORD METHODS
     *************************/

    public int getSquareButtonSize () {
        // Truncated from the double: 203.2 on a 1080 px canvas gives 203. It stays 0 until setup()
        // has run.
        return (int)BUTTON_SQUARE_SIZE_SCHMEDIUM;
    }

    /**
     * Half the schmedium size, truncated once after dividing: 203.2 / 2 = 101.6 gives 101.
     */
    public int getTinySquareButtonSize () {
        return (int)(BUTTON_SQUARE_SIZE_SCHMEDIUM / 2);
    }


    /**************************
     * TEXT SIZE METHODS
     *************************/


    public void setTextSize (int element, int dimen){
        /*************************************************
         * Sets the text size of the view with the given id,
         * swapping in the tablet dimen on tablets
         *************************************************/

        try
        {
            // Each phone text dimen listed has a tablet equal; dimens not listed, text_size_xxs
            // among them, are used as given. This table is repeated in getTextSize and
            // setEditTextSize, so a new size must be added to all four.
            if (isTablet()) {
                // Tablet Overrides
                switch (dimen) {
                    case R.dimen.text_size_edit_text : {
                        dimen = R.dimen.text_size_edit_text_tablet;
                    }
                    break;

                    case R.dimen.text_size_l : {
                        dimen = R.dimen.text_size_l_tablet;
                    }
                    break;

                    case R.dimen.text_size_m : {
                        dimen = R.dimen.text_size_m_tablet;
                    }
                    break;

                    case R.dimen.text_size_s : {
                        dimen = R.dimen.text_size_s_tablet;
                    }
                    break;

                    case R.dimen.text_size_xl : {
                        dimen = R.dimen.text_size_xl_tablet;
                    }
                    break;

                    case R.dimen.text_size_xs : {
                        dimen = R.dimen.text_size_xs_tablet;
                    }
                    break;

                    case R.dimen.text_size_xxl : {
                        dimen = R.dimen.text_size_xxl_tablet;
                    }
                    break;

                    case R.dimen.text_size_xxxl : {
                        dimen = R.dimen.text_size_xxxl_tablet;
                    }
                    break;
                }
            }

            // findViewById returns null for an ID that is not in the layout. The
            // NullPointerException from setTextSize is caught and logged, but a view that is not a
            // TextView throws ClassCastException, which is not caught.
            TextView _thisView = (TextView)mainActivity.findViewById(element);
            _thisView.setTextSize(mainActivity.mGlobals.getRealTextSize(dimen));
            // Sets the style back to normal while keeping the current font family, which clears
            // any bold or italic.
            _thisView.setTypeface(_thisView.getTypeface(), Typeface.NORMAL);
        } catch (NullPointerException e) {
            DebugLog.loge("TextView Sizing Fail: " + e.getMessage());
            DebugLog.loge(":::" + e.getStackTrace());
        }
    }

    /**
     * Same tablet swap as the ID version, applied to a TextView the caller already holds; a null
     * tv is caught and logged.
     */
    public void setTextSize (TextView tv, int dimen){
        /*************************************************
         * Sets the text size of the given TextView,
         * swapping in the tablet dimen on tablets
         *************************************************/

        try
        {
            if (isTablet()) {
                // Tablet Overrides
                switch (dimen) {
                    case R.dimen.text_size_edit_text : {
                        dimen = R.dimen.text_size_edit_text_tablet;
                    }
                    break;

                    case R.dimen.text_size_l : {
                        dimen = R.dimen.text_size_l_tablet;
                    }
                    break;

                    case R.dimen.text_size_m : {
                        dimen = R.dimen.text_size_m_tablet;
                    }
                    break;

                    case R.dimen.text_size_s : {
                        dimen = R.dimen.text_size_s_tablet;
                    }
                    break;

                    case R.dimen.text_size_xl : {
                        dimen = R.dimen.text_size_xl_tablet;
                    }
                    break;

                    case R.dimen.text_size_xs : {
                        dimen = R.dimen.text_size_xs_tablet;
                    }
                    break;

                    case R.dimen.text_size_xxl : {
                        dimen = R.dimen.text_size_xxl_tablet;
                    }
                    break;

                    case R.dimen.text_size_xxxl : {
                        dimen = R.dimen.text_size_xxxl_tablet;
                    }
                    break;
                }
            }

            tv.setTextSize(mainActivity.mGlobals.getRealTextSize(dimen));
        } catch (NullPointerException e) {
            DebugLog.loge("TextView Sizing Fail: " + e.getMessage());
            DebugLog.loge(":::" + e.getStackTrace());
        }
    }

    /**
     * Returns the scaled-pixel number getRealTextSize gives for the dimen, after the tablet swap,
     * ready to pass to setTextSize on another view.
     */
    public float getTextSize (int dimen){
        /*************************************************
         * This takes in a dimen resource
         * And returns its equivalent text size
         *************************************************/
        try
        {
            if (isTablet()) {
                // Tablet Overrides
                switch (dimen) {
                    case R.dimen.text_size_edit_text : {
                        dimen = R.dimen.text_size_edit_text_tablet;
                    }
                    break;

                    case R.dimen.text_size_l : {
                        dimen = R.dimen.text_size_l_tablet;
                    }
                    break;

                    case R.dimen.text_size_m : {
                        dimen = R.dimen.text_size_m_tablet;
                    }
                    break;

                    case R.dimen.text_size_s : {
                        dimen = R.dimen.text_size_s_tablet;
                    }
                    break;

                    case R.dimen.text_size_xl : {
                        dimen = R.dimen.text_size_xl_tablet;
                    }
                    break;

                    case R.dimen.text_size_xs : {
                        dimen = R.dimen.text_size_xs_tablet;
                    }
                    break;

                    case R.dimen.text_size_xxl : {
                        dimen = R.dimen.text_size_xxl_tablet;
                    }
                    break;

                    case R.dimen.text_size_xxxl : {
                        dimen = R.dimen.text_size_xxxl_tablet;
                    }
                    break;
                }
            }

            return mainActivity.mGlobals.getRealTextSize(dimen);
        } catch (NullPointerException e) {
            DebugLog.loge("TextView Sizing Fail: " + e.getMessage());
            DebugLog.loge(":::" + e.getStackTrace());
        }

        // Reached only when the try block threw; it computes the size again from dimen, which may
        // already have been swapped to the tablet value.
        return mainActivity.mGlobals.getRealTextSize(dimen);
    }

    /**
     * Same tablet swap and sizing as setTextSize(TextView, int), with its own log text for
     * failures.
     */
    public void setEditTextSize (EditText element, int dimen){
        /*************************************************
         * Sets the text size of the given EditText,
         * swapping in the tablet dimen on tablets
         *************************************************/

        try
        {
            if (isTablet()) {
                // Tablet Overrides
                switch (dimen) {
                    case R.dimen.text_size_edit_text : {
                        dimen = R.dimen.text_size_edit_text_tablet;
                    }
                    break;

                    case R.dimen.text_size_l : {
                        dimen = R.dimen.text_size_l_tablet;
                    }
                    break;

                    case R.dimen.text_size_m : {
                        dimen = R.dimen.text_size_m_tablet;
                    }
                    break;

                    case R.dimen.text_size_s : {
                        dimen = R.dimen.text_size_s_tablet;
                    }
                    break;

                    case R.dimen.text_size_xl : {
                        dimen = R.dimen.text_size_xl_tablet;
                    }
                    break;

                    case R.dimen.text_size_xs : {
                        dimen = R.dimen.text_size_xs_tablet;
                    }
                    break;

                    case R.dimen.text_size_xxl : {
                        dimen = R.dimen.text_size_xxl_tablet;
                    }
                    break;

                    case R.dimen.text_size_xxxl : {
                        dimen = R.dimen.text_size_xxxl_tablet;
                    }
                    break;
                }
            }
            element.setTextSize(mainActivity.mGlobals.getRealTextSize(dimen));
        } catch (NullPointerException e) {
            DebugLog.loge("EditText Sizing Fail: " + e.getMessage());
            DebugLog.loge(":::" + e.getStackTrace());
        }
    }

    /**
     * The cast throws ClassCastException if the view is not an ImageButton; only a null ID lookup
     * is caught in the other overload.
     */
    public void setButtonSize (int btnID, int size) {
        ImageButton btn;
        try
        {
            btn = (ImageButton)mainActivity.findViewById(btnID);
            setButtonSize(btn, size);
        } catch (NullPointerException e) {
            DebugLog.loge("ImageButton Sizing Fail: " + e.getMessage());
            DebugLog.loge(":::" + e.getStackTrace());
        }
    }

    public void setButtonSize (ImageButton btn, int size) {
        /**
         * SIZES
         * 0 - XSMALL
         * 1 - SMALL
         * 2 - SCHMEDIUM
         * 3 - MEDIUM
         **/
        int thisBtnSize = (int)mainActivity.mGlobals.BUTTON_SQUARE_SIZE_XSMALL;

        // Any size outside 0 to 3 keeps the XSMALL default set above. The last case needs no break
        // because nothing follows it. On a 1080 px canvas, 1 gives 169 and 3 gives 254.
        switch (size) {
            case 0 : {
                thisBtnSize = (int)mainActivity.mGlobals.BUTTON_SQUARE_SIZE_XSMALL;
            }
            break;

            case 1 : {
                thisBtnSize = (int)mainActivity.mGlobals.BUTTON_SQUARE_SIZE_SMALL;
            }
            break;
            case 2 : {
                thisBtnSize = (int)mainActivity.mGlobals.BUTTON_SQUARE_SIZE_SCHMEDIUM;
            }
            break;

            case 3 : {
                thisBtnSize = (int)mainActivity.mGlobals.BUTTON_SQUARE_SIZE_MEDIUM;
            }

        }

        // The button's current layout params are changed in place, so the button must already have
        // params, from XML or from an earlier setLayoutParams. A null button or null params lands
        // in the catch and is only logged.
        try
        {
            btn.getLayoutParams().height = thisBtnSize;
            btn.getLayoutParams().width = thisBtnSize;
        } catch (Exception e) {
            DebugLog.loge("ImageView Size Fail: " + e.getMessage());
            DebugLog.loge(":::" + e.getStackTrace());
        }
    }

    /**
     * Waits for the first draw pass, when the container has been measured, then passes its
     * measured width and height to the matching fragment. Called before layout, getMeasuredWidth
     * would still be 0.
     */
    public void beginImageBuilder (int parentContainerID) {
        // Wait until the container is measured, then continue building with its size
        final View parentContainer = mainActivity.findViewById(parentContainerID);
        ViewTreeObserver vto = parentContainer.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {

                // Make sure we do this only ONE TIME
                parentContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                // Unknown container IDs do nothing, but the listener has already been removed, so
                // it will not fire again.
                switch (parentContainerID) {
                    case R.id.tttFieldContainer : {
                        MainActivity.instance.FRAGMENT_TTT.continueTBuilder(parentContainer.getMeasuredWidth(), parentContainer.getMeasuredHeight());
                    }
                    break;

                    case R.id.tttgbFieldContainer : {
                        MainActivity.instance.FRAGMENT_GBTTT.continueTBuilder(parentContainer.getMeasuredWidth(), parentContainer.getMeasuredHeight());
                    }
                    break;

                    case R.id.tttgrFieldContainer : {
                        MainActivity.instance.FRAGMENT_GAME_RECORDER.continueTBuilder(parentContainer.getMeasuredWidth(), parentContainer.getMeasuredHeight());
                    }
                    break;
                }

                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    /**
     * Sets which top-level containers are visible and how tall they are for the current
     * ON_FRAGMENT_FLAG, then which action buttons appear and what the Go label says. The empty
     * case blocks fall through to the next case. A flag with no case leaves the layout as it was.
     */
    public void updateContainersUI () {
        /*************************************************
         * This updates the UIS main containers and layouts on screen
         * according to the current fragment
         *************************************************/

        try{
            // MACHINES CONTAINER
            // CONTENT CONTAINER
            switch (ON_FRAGMENT_FLAG) {
                // Connect, games and network screens hide the Mini bar and the buttons, and the
                // content takes the weight given for a screen without the machines bar.
                case Constants.CONNECT_FRAGMENT_FLAG : {}
                case Constants.GAMES_FRAGMENT_FLAG : {}
                case Constants.NETWORK_FRAGMENT_FLAG : {
                    showMachinesContainer(false);
                    showButtonsContainer(false);
                    setContainerWeight(R.id.fragment_container, R.string.size_fragment_container_without_machines_bar, true);
                }
                break;

                // Control screens split the height between content and buttons by weights read
                // from string resources, 65 and 35 here, and 76 and 24 for the TTT screen below.
                case Constants.SPEED_CONTROL_FRAGMENT_FLAG : {}
                case Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG : {}
                case Constants.AUTOMATIC_FRAGMENT_FLAG : {
                    showMachinesContainer(true);
                    showButtonsContainer(true);
                    setContainerWeight(R.id.fragment_container, R.string.size_65_percent_860, true);
                    setContainerWeight(R.id.fragment_container_2, R.string.size_35_percent_860, true);
                }
                break;

                case Constants.TTT_FRAGMENT_FLAG : {
                    showMachinesContainer(true);
                    showButtonsContainer(true);
                    setContainerWeight(R.id.fragment_container, R.string.size_76_percent_860, true);
                    setContainerWeight(R.id.fragment_container_2, R.string.size_24_percent_860, true);
                }
                break;

                // These screens show the Mini bar but no action buttons, and the content takes the
                // full weight.
                case Constants.MINI_FRAGMENT_FLAG : {}
                case Constants.MACHINES_FRAGMENT_FLAG : {}
                case Constants.GAMES_BUILDER_FRAGMENT_FLAG : {}
                case Constants.GAME_RECORDER_FRAGMENT_FLAG : {}
                case Constants.CALIBRATE_FRAGMENT_FLAG : {}
                case Constants.GATEWAY_FRAGMENT_FLAG : {}
                case Constants.COMMANDS_FRAGMENT_FLAG : {
                    showMachinesContainer(true);
                    showButtonsContainer(false);
                    setContainerWeight(R.id.fragment_container, R.string.size_100_percent_860, true);
                }
                break;

                default : {
                }

            }

            // BUTTONS CONTAINER
            switch (ON_FRAGMENT_FLAG) {
                // Speed and positional control show all four buttons and differ only in the Go
                // label. Automatic and TTT hide Throw. The games builder changes only the label
                // and leaves the visible buttons as they were.
                case Constants.SPEED_CONTROL_FRAGMENT_FLAG : {
                    showMainButtons(true, true, true, true);

                    setTextOnButton(R.id.goButtonLabel, "Run");
                }
                break;

                case Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG : {
                    showMainButtons(true, true, true, true);

                    setTextOnButton(R.id.goButtonLabel, "Go");
                }
                break;

                case Constants.AUTOMATIC_FRAGMENT_FLAG : {}
                case Constants.TTT_FRAGMENT_FLAG : {
                    showMainButtons(true, false, true, true);

                    setTextOnButton(R.id.goButtonLabel, "Play");
                }
                break;

                case Constants.GAMES_BUILDER_FRAGMENT_FLAG : {
                    setTextOnButton(R.id.goButtonLabel, "Play");
                }
                break;


                default: {
                    // Do nothing
                }
            }
        } catch (Exception e) {
            DebugLog.loge("FAIL to edit buttons fragment");
        }

        // Runs outside the try block, so it still runs after a layout failure above.
        updateActionBarHelpBtn();
    }

    /**
     * With outter true, weight is a string resource ID whose text is parsed as a float, for
     * example a resource holding "65". With outter false, the int itself is the weight. Height 0
     * with a weight only works inside a vertical LinearLayout.
     */
    public void setContainerWeight(int containerID, int weight, boolean outter) {

        if (outter) {
            mainActivity.findViewById(containerID).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, Float.parseFloat(mainActivity.getString(weight))));
        } else {
            mainActivity.findViewById(containerID).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden container gives up its space to the content.
     */
    public void showButtonsContainer(boolean show) {
        if (show) {
            mainActivity.findViewById(R.id.fragment_container_2).setVisibility(View.VISIBLE);
        } else {
            mainActivity.findViewById(R.id.fragment_container_2).setVisibility(View.GONE);
        }
    }

    /**
     * Hides all four button cells and their container when every argument is false. Otherwise the
     * weight sum equals the number of buttons shown, for example showMainButtons(true, false,
     * true, true) gives 3.
     */
    public void showMainButtons(boolean showGo, boolean showThrow, boolean showNudge, boolean showStop) {
        if (showGo || showThrow || showNudge || showStop) {
            // Show the layout, and add the weights for each button shown
            int newWeight = 0;

            if (showGo) {
                mainActivity.findViewById(R.id.goButtonContainer).setVisibility(View.VISIBLE);
                newWeight++;
            } else {
                mainActivity.findViewById(R.id.goButtonContainer).setVisibility(View.GONE);
            }

            if (showThrow) {
                mainActivity.findViewById(R.id.throwButtonContainer).setVisibility(View.VISIBLE);
                newWeight++;
            } else {
                mainActivity.findViewById(R.id.throwButtonContainer).setVisibility(View.GONE);
            }

            if (showNudge) {
                mainActivity.findViewById(R.id.nudgeButtonContainer).setVisibility(View.VISIBLE);
                newWeight++;
            } else {
                mainActivity.findViewById(R.id.nudgeButtonContainer).setVisibility(View.GONE);
            }

            if (showStop) {
                mainActivity.findViewById(R.id.stopButtonContainer).setVisibility(View.VISIBLE);
                newWeight++;
            } else {
                mainActivity.findViewById(R.id.stopButtonContainer).setVisibility(View.GONE);
            }

            mainActivity.findViewById(R.id.allButtonsContainer).setVisibility(View.VISIBLE);
            ((LinearLayout)mainActivity.findViewById(R.id.allButtonsContainer)).setWeightSum(newWeight);
        } else {
            mainActivity.findViewById(R.id.allButtonsContainer).setVisibility(View.GONE);
        }
    }

    /**
     * The ID must name a TextView, such as the Go button label; a missing view throws
     * NullPointerException.
     */
    public void setTextOnButton (int buttonID, String newText) {
        ((TextView)mainActivity.findViewById(buttonID)).setText(newText);
    }

    /**
     * GONE removes the Mini bar from the layout entirely, so the content below moves up.
     */
    public void showMachinesContainer(boolean show) {
        if (show) {
            mainActivity.findViewById(R.id.machinesTopContainer).setVisibility(View.VISIBLE);
        } else {
            mainActivity.findViewById(R.id.machinesTopContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the action-bar button's icon for the current screen: help for most screens,
     * rotate-align for TTT and the games builder, refresh for Mini, Gateway and network. Other
     * flags keep the previous icon, and a failure is only logged.
     */
    public void updateActionBarHelpBtn () {
        try
        {
            switch (ON_FRAGMENT_FLAG) {
                case Constants.CONNECT_FRAGMENT_FLAG : {}
                case Constants.SPEED_CONTROL_FRAGMENT_FLAG : {}
                case Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG : {}
                case Constants.AUTOMATIC_FRAGMENT_FLAG : {}
                case Constants.MACHINES_FRAGMENT_FLAG : {}
                case Constants.GAMES_FRAGMENT_FLAG : {}
                case Constants.GAME_RECORDER_FRAGMENT_FLAG : {}
                case Constants.CALIBRATE_FRAGMENT_FLAG : {}
                case Constants.COMMANDS_FRAGMENT_FLAG : {
                    changeIcon((ImageButton)mainActivity.findViewById(R.id.help_menu_button), R.drawable.ic_help);
                }
                break;

                case Constants.TTT_FRAGMENT_FLAG : {}
                case Constants.GAMES_BUILDER_FRAGMENT_FLAG : {
                    changeIcon((ImageButton)mainActivity.findViewById(R.id.help_menu_button), R.drawable.ic_rotate_align);
                }
                break;

                case Constants.MINI_FRAGMENT_FLAG : {}
                case Constants.GATEWAY_FRAGMENT_FLAG : {}
                case Constants.NETWORK_FRAGMENT_FLAG : {
                    changeIcon((ImageButton)mainActivity.findViewById(R.id.help_menu_button), R.drawable.ic_refresh_w);
                }
                break;

                default : {

                }
            }
        } catch (Exception e) {
            DebugLog.loge("FAIL to edit buttons fragment");
        }
    }

    /**
     * Collects the IDs of targeted Minis in the map's iteration order. It returns just the
     * broadcast address when no Gateway is connected, when fewer Minis are connected than the
     * recorder's current game needs, or when none is targeted. The recorder fragment and its
     * GAME_TEMP must exist, because the condition reads number_of_machines.
     */
    public ArrayList<Integer> getTargetedMinis () {
        ArrayList<Integer> _targetedMinis = new ArrayList<>();
        // Get all of the current targeted Minis
        // Default to broadcast (254) when none are targeted or not enough machines are connected
        if (mainActivity.mGateway.isConnected && (mainActivity.mMachines.num_connected_machines >= mainActivity.FRAGMENT_GAME_RECORDER.GAME_TEMP.number_of_machines)) {
            // Keys are not read here; each ID comes from the Mini's own getID().
            for (Map.Entry<Integer, Mini> entry : mainActivity.mMachines.AllMyMinis.entrySet()) {
                if (entry.getValue().getTargeted()) {
                    _targetedMinis.add(entry.getValue().getID());
                }
            }

            // An empty result is never returned: with nothing targeted the broadcast address is
            // the only entry.
            if(_targetedMinis.size() <= 0) {
                _targetedMinis.add(Constants.XBEE_BROADCAST_ADDRESS);
            }
        } else {
            _targetedMinis.add(Constants.XBEE_BROADCAST_ADDRESS);
        }

        return _targetedMinis;
    }
}
