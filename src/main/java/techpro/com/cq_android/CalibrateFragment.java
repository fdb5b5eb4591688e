/*
 * Shows the calibrate screen. It has one large button that sends a calibration command to the
 * targeted minis, and a bar with one tile per known mini. Each tile holds a spinner, the mini's
 * name and its calibration percentage. Android calls onAttach, which stores the MainActivity, then
 * onCreateView, which inflates the layout, then onActivityCreated, which sizes the containers,
 * wires the button and builds one tile per entry of mMachines.AllMyMinis. Each tile's spinner and
 * percentage views are kept in two maps keyed by mini id, so updateCalStatusPercentage can later
 * refresh one mini by id without searching the view tree.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

// display view for calibrate command
// send calibrate packet to the targeted minis and show each mini's calibration progress
public class CalibrateFragment extends Fragment {
    // Variables
    private MainActivity mainActivity;
    /**
     * When true, each lifecycle and setup method that checks it logs "Method Started" through
     * mainActivity.DEBUG. Left false, nothing is logged.
     */
    private boolean METHOD_TRACE_DEBUGGING = false;

    /* List of views/screens */
    private static RotateAnimation rotateAnim;
    /**
     * Found through the activity's view tree in setupUIElements, so it can only be looked up once
     * the inflated layout is attached, which holds by onActivityCreated.
     */
    private ImageButton calButton;

    /* Calibration Vars */
    public LinkedHashMap<Integer, TextView> MinisCalibrationPercentage = new LinkedHashMap<Integer, TextView>();
    /**
     * Both maps are filled together in addCalibrateButton, keyed by mini id.
     * updateCalStatusPercentage checks only the percentage map before using the spinner map, so
     * the two must always gain entries in pairs. Putting an id again replaces its earlier views.
     */
    public LinkedHashMap<Integer, ProgressBar> MinisCalibrationSpooler = new LinkedHashMap<Integer, ProgressBar>();

    /* Reference to Interface */
    private CalibrateFragmentInterface interfaceImplementor;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be MainActivity; any other host throws ClassCastException here, and every
        // later method depends on this field.
        mainActivity = (MainActivity) activity;
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would add it twice.
        return inflater.inflate(R.layout.fragment_calibrate, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
        // The order matters: setupUIElements must run before buildCalibrationStatus, and both use
        // findViewById on the activity, which only finds this layout once it is in the activity's
        // hierarchy.
        mainActivity.mGlobals.updateContainersUI();
        setupUIElements();
        buildCalibrationStatus();
    }

    private void setupUIElements() {
        // calibrate
        calButton = (ImageButton)mainActivity.findViewById(R.id.calButton);
        mainActivity.mGlobals.setButtonSize(calButton, 2);

        // calibrate animation
        rotateAnim = new RotateAnimation(0.0f,7200.0f, Animation.RELATIVE_TO_SELF,
                .5f, Animation.RELATIVE_TO_SELF, .5f);
        // With the 0 to 7200 degree range above, 20000 ms gives twenty full turns, one per second,
        // and the linear interpolator keeps that speed constant.
        rotateAnim.setDuration(20000);
        rotateAnim.setInterpolator(new LinearInterpolator());

        // calibrate button
        calButton.getLayoutParams().height = mainActivity.mGlobals.getSquareButtonSize();
        // Height and width get the same value, so the button stays square.
        calButton.getLayoutParams().width = mainActivity.mGlobals.getSquareButtonSize();
        calButton.setPadding(mainActivity.mGlobals.PADDING_LARGE_BTN_ICON, mainActivity.mGlobals.PADDING_LARGE_BTN_ICON,
                mainActivity.mGlobals.PADDING_LARGE_BTN_ICON, mainActivity.mGlobals.PADDING_LARGE_BTN_ICON);
        calButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no mini targeted, a dialog explains what to do and the method returns, so
                // no packet is sent.
                if (MainActivity.instance.mMachines.num_targeted_machines == 0) {
                    MainActivity.instance.mGlobals.dialog_question("No Minis Targeted", "To calibrate a Mini, please select " +
                            "the Mini you would like to calibrate from the bar at the bottom of the screen.", "OK", "", Constants.DIALOG_HANDLER_NONE);
                    return;
                }
                // calibrate command, broadcast to all targeted minis
                MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_CALIBRATION_COMMAND, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
            }
        });

        // Runs after the button is wired, so the title and label text sizes are applied to the
        // already inflated views.
        setupSizing();
    }

    private void setupSizing() {
        if (METHOD_TRACE_DEBUGGING) {
            mainActivity.DEBUG.log("Method Started");
        }
        // tool bar texts
        mainActivity.mGlobals.setTextSize(R.id.calibrate_on_page_title, R.dimen.text_size_l);
        mainActivity.mGlobals.setTextSize(R.id.calibrate_progress_title, R.dimen.text_size_m);
        mainActivity.mGlobals.setTextSize(R.id.calButtonLabel, R.dimen.text_size_s);
    }


    /**
     * Adds one tile per mini in AllMyMinis, in the map's iteration order, then fills every
     * percentage; an empty map leaves the bar empty. Calling it a second time would add duplicate
     * tiles to the bar while the maps keep only the newest views.
     */
    private void buildCalibrationStatus() {
        // add all current calibrator buttons
        for (Map.Entry<Integer, Mini> entry : mainActivity.mMachines.AllMyMinis.entrySet()) {
            addCalibrateButton(entry.getKey(), mainActivity.mMachines.AllMyMinis.get(entry.getKey()).getName());
        }
        updateCurrentCalibrationPercentages();
    }
    private void updateCurrentCalibrationPercentages() {
        // update all of the current calibrator buttons percentage based on mini being passed and updated
        for (Map.Entry<Integer, Mini> entry : mainActivity.mMachines.AllMyMinis.entrySet()) {
            updateCalStatusPercentage(entry.getKey());
        }
    }
    /**
     * Ids without a tile return early, for example a mini added after the screen was built. For an
     * id with a tile the mini must still be in AllMyMinis. Example: a percentage of 100 hides the
     * spinner and shows "100%"; 42 shows the spinner and "42%". Any value other than exactly 100,
     * even above 100, keeps the spinner visible.
     */
    public void updateCalStatusPercentage (int mID) {
        if (MinisCalibrationPercentage.get(mID) == null) {
            return;
        }
        if (mainActivity.mMachines.AllMyMinis.get(mID).calibration_percentage == 100) {
            startStopRotatingSpooler(mID, false);
        } else {
            startStopRotatingSpooler(mID, true);
        }
        MinisCalibrationPercentage.get(mID).setText(mainActivity.mMachines.AllMyMinis.get(mID).calibration_percentage + "%");
    }
    /**
     * GONE rather than INVISIBLE frees the spinner's layout space, so a finished mini's tile shows
     * only its name and percentage.
     */
    private void startStopRotatingSpooler (int mID, boolean start) {
        if (start) {
            MinisCalibrationSpooler.get(mID).setVisibility(View.VISIBLE);
        } else {
            MinisCalibrationSpooler.get(mID).setVisibility(View.GONE);
        }
    }

    // add button based on the passed in mID value
    private void addCalibrateButton(int mID, final String mName) {
        // Builds one vertical tile: spinner weight 20, name weight 40 and percentage weight 30 out
        // of a weight sum of 100. This leaves 10 unused. Called from onActivityCreated on the UI
        // thread, so each runOnUiThread block runs at once, in order.
        final LinearLayout calibrateBarButtonContainer = new LinearLayout(mainActivity);
        // The tile's view id is the mini id.
        calibrateBarButtonContainer.setId(mID);
        calibrateBarButtonContainer.setOrientation(LinearLayout.VERTICAL);
        calibrateBarButtonContainer.setWeightSum(100);
        // Integer division gives one fifth of CANVAS_WIDTH, e.g. 1080 gives 216 px, so five tiles
        // fill the bar's width.
        calibrateBarButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(mainActivity.mGlobals.CANVAS_WIDTH/5, LinearLayout.LayoutParams.MATCH_PARENT));
        calibrateBarButtonContainer.setClickable(true);
        calibrateBarButtonContainer.setGravity(Gravity.CENTER);
        // The empty tile joins the bar first. The second block then adds its children top to
        // bottom: spinner, name, percentage.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // find overall container
                LinearLayout buttonBarContainer = (LinearLayout) mainActivity.findViewById(R.id.calibrate_bar_buttons_container);
                // add a new calibrate button to the container
                buttonBarContainer.addView(calibrateBarButtonContainer);
            }
        });

        // create new progress bar
        final ProgressBar progressSpooler = new ProgressBar(mainActivity.getApplicationContext(), null,
                android.R.attr.progressBarStyle);
        progressSpooler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 20));
        // Starts visible; updateCurrentCalibrationPercentages right after hides it for minis
        // already at 100.
        progressSpooler.setVisibility(View.VISIBLE);

        // create new textView
        final TextView newTextView = new TextView(mainActivity.getApplicationContext());
        newTextView.setText(mName);
        newTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 40));
        newTextView.setText(mName);
        newTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        newTextView.setGravity(Gravity.CENTER);
        newTextView.setTextColor(mainActivity.mColors.BLUE);
        newTextView.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_m));

        // create new CAL percentage textview
        final TextView percentageTextView = new TextView(mainActivity.getApplicationContext());
        // Shows the mini's name only until buildCalibrationStatus calls updateCalStatusPercentage,
        // which replaces it with the "N%" text.
        percentageTextView.setText(mName);
        percentageTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 30));
        percentageTextView.setText(mName);
        percentageTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        percentageTextView.setTextColor(mainActivity.mColors.GREY);
        percentageTextView.setTextSize(mainActivity.mGlobals.getRealTextSize(R.dimen.text_size_s));

        // The maps are filled before the views are attached, so a lookup by id already finds the
        // views that this call's block attaches.
        MinisCalibrationSpooler.put(mID, progressSpooler);
        MinisCalibrationPercentage.put(mID, percentageTextView);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                calibrateBarButtonContainer.addView(progressSpooler);
                calibrateBarButtonContainer.addView(newTextView);
                calibrateBarButtonContainer.addView(percentageTextView);
            }
        });
    }

    public interface CalibrateFragmentInterface {
        void fromCalibrateFragment(String PID, byte[] PMESSAGE);
    }
}
