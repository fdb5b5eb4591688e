/*
 * Shows two lists of Minis, the ones already in the gateway's network (the calling list) and the
 * ones found on the discovery network, and switches the app between calling and discovery modes.
 * Nearly everything is static: setupUIElements stores the views in static fields, and the static
 * methods (mode switches, list building, wizard steps) reach them through those fields and
 * MainActivity.instance, so setupUIElements must run before any of them touch the UI. Mode is kept
 * in mGlobals.APP_STATE, and list building, click handling and opacity all branch on it. Adopting,
 * disowning, calling and wizard setup are handed to static IntervalRunner instances, while the
 * setup wizard chains wizardSetupMinis, wizard_searchDiscoveryPAN and the dialog answers across
 * both phases.
 */
package techpro.com.cq_android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.Map;
import java.util.Timer;

/*
 *
 * 		Machines Fragment
 *
 */

public class MachinesFragment extends Fragment {

	// Debugging
	private boolean METHOD_TRACE_DEBUGGING = false;							//	Flag for Debugger Logs
	/**
	 * Gates the click logging in the list and title listeners below.
	 */
	private static boolean MACHINES_DEBUGGING = false;						//	Flag for Debugger Logs
	/**
	 * Gates the wizard progress logging in the wizard methods.
	 */
	public static boolean WIZARD_DEBUGGING = true;
	
	// Interval Runner
	public static IntervalRunner callingIntervalRunner;
	/**
	 * Created by runDisownProcedures with the chosen Mini's ID. A new run replaces the reference,
	 * and cleanup sets all four runner references to null.
	 */
	public static IntervalRunner disownIntervalRunner;
	/**
	 * Created by runAdoptionProcedures, either with one discovered Mini's ID or with the broadcast
	 * address when the wizard adopts every discovered Mini.
	 */
	public static IntervalRunner adoptIntervalRunner;
	/**
	 * Created each time wizardSetupAllLocalMinis runs.
	 */
	public static IntervalRunner wizardSetupIntervalRunner;
	
	// UI
	private static LinearLayout machines_scroll_view_container;				//	Container for machines scroll
	/**
	 * These view fields stay null until setupUIElements fills them. The wipe methods check for
	 * null so they do nothing when called earlier.
	 */
	private static ScrollView machines_scroll_view;							//	Main machines scroll view
	/**
	 * The two scroll views are what showCallingMinisList and showDiscoveringMinisList hide or
	 * show, while the containers inside them hold the listing rows.
	 */
	private static ScrollView discovered_machines_scroll_view;				//	Discovered machines scroll view
	private static LinearLayout discovered_machines_scroll_view_container;	//	Container for discovered machines scroll
	/**
	 * Clicking either title container is how the user switches modes or refreshes;
	 * refreshListeners attaches the handlers.
	 */
	private static LinearLayout called_machines_title_container;			//	Container for calling refresh and title
	private static LinearLayout discovered_machines_title_container;		//	Container for discovered machines refresh and title
	/**
	 * Shown in place of a list whenever that list is empty.
	 */
	private static RelativeLayout calling_none_found_container;
	private static RelativeLayout discovering_none_found_container;
	public static ImageView calling_refresh_icon;							//	Icon for refreshing called minis
	public static ImageView discovering_refresh_icon;						//	Icon for refreshing discovered minis
	/**
	 * One animation object is shared by both refresh icons.
	 */
	private static RotateAnimation rotateAnim;								//	The rotation animation for refreshing
	
	// Vars
	private MainActivity mainActivity;
	private MachinesFragmentInterface interfaceImplementor;					//	Listener Interface
	/**
	 * Set by wizard_searchDiscoveryPAN and cleared by wizard_exit.
	 */
	private static boolean fromWizard = false;
	/**
	 * Selects which wizard phase wizardSetupMinis handles: false after the calling search, true
	 * after the discovery search.
	 */
	private static boolean fromDiscoveryWizard = false;
	private static boolean wizardTimerRunning = false;
	private static Timer wizardTimerStatic;
	private static int wizardCountStatic = 0;
	private static int wizardCountMax = 7;
	/**
	 * Records whether the calling search found any of the user's own Minis. It decides what the
	 * wizard offers once discovery finishes.
	 */
	public static boolean wizardFoundOurMinis = false;
	
	// Listing views (and their parents) removed after adopting or disowning a Mini
	private static View adopt_view;
	/**
	 * The adopt and disown pairs hold only the row from the most recent click. Each click
	 * overwrites them, and the remove methods read them later.
	 */
	private static ViewGroup adopt_viewParent;
	private static View disown_view;
	private static ViewGroup disown_viewParent;


	//
	//	@method getting a handle to instance of main activity
	//
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// The host activity has to be a MainActivity, or this cast throws. The reference is needed
		// by every instance method below.
		mainActivity = (MainActivity) activity;
		
		if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");

	}

	//
	//	@method inflate view
	//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_machines, container, false);
	}

	//
	//	@method do the setting up of the UI when the activity has been created
	//
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");

		// The UI setup happens here and not in onCreateView because the views are looked up
		// through the activity's findViewById, which only sees them once the fragment's view is in
		// the activity's hierarchy.
		setupUIElements();
	}
	
	//
	//	@method On Resume
	//
	@Override
	public void onResume(){
		super.onResume();

		// This runs on every resume, not only the first one.
		mainActivity.mGlobals.updateBLEConnectionPriority(true);
	}

	//
	//	@method get references to UI elements and add any required listeners
	//
	private void setupUIElements(){

		//	Update Containers UI
		mainActivity.mGlobals.updateContainersUI();
		
		//	Reference UI
		machines_scroll_view = (ScrollView) mainActivity.findViewById(R.id.machines_scroll_view);
		// All lookups go through the activity, so the IDs must be unique across the activity's
		// whole layout.
		discovered_machines_scroll_view = (ScrollView) mainActivity.findViewById(R.id.discovered_machines_scroll_view);
		machines_scroll_view_container = (LinearLayout) mainActivity.findViewById(R.id.machines_scroll_view_container);
		discovered_machines_scroll_view_container = (LinearLayout) mainActivity.findViewById(R.id.discovered_machines_scroll_view_container);
		called_machines_title_container = (LinearLayout) mainActivity.findViewById(R.id.called_machines_title_container);
		discovered_machines_title_container = (LinearLayout) mainActivity.findViewById(R.id.discovered_machines_title_container);
		calling_refresh_icon = (ImageView) mainActivity.findViewById(R.id.calling_refresh_icon);
		discovering_refresh_icon = (ImageView) mainActivity.findViewById(R.id.discovering_refresh_icon);
		
		calling_none_found_container = (RelativeLayout) mainActivity.findViewById(R.id.calling_none_found_container);
		discovering_none_found_container = (RelativeLayout) mainActivity.findViewById(R.id.discovering_none_found_container);
		
		

		//	Set text size
		mainActivity.mGlobals.setTextSize(R.id.my_machines_refresh_title, R.dimen.text_size_m);
		mainActivity.mGlobals.setTextSize(R.id.disc_machines_refresh_title, R.dimen.text_size_m);

		//	Add animation and restart elements
		refreshListeners();
		// 7200 degrees over 20000 ms gives 20 turns at one turn per second, pivoting on the icon's
		// centre. No repeat is set, so the spin stops after 20 s unless it is restarted.
		rotateAnim = new RotateAnimation(0.0f, 7200.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(20000);
		rotateAnim.setInterpolator(new LinearInterpolator());
		// The icon spins only outside the setup wizard, which shows a spinner dialog instead, and
		// only while the gateway is connected.
		if (!mainActivity.instance.mGlobals.isUsingSetupWizard) { if (mainActivity.instance.mGateway.isConnected) startRotatingCallRefresh(); }
		// The own list is cleared first, and callingMachinesRequest then clears the discovered
		// list too, so both lists start empty before the new search.
		wipeAllMyMinis();
		callingMachinesRequest();
	}
	
	//
	//	@method Calling Machines Request
	//
	protected static void callingMachinesRequest() {
		
		// The discovered list is wiped even when the gateway is not connected. Without a
		// connection nothing else happens and no runner starts.
		wipeAllDiscoveredMinis();
		if (MainActivity.instance.mGateway.isConnected) {
			// Brings the calling list to full opacity and dims the discovered list.
			opacitySwap(false);
			beginCallingTimer(false);
			if (MainActivity.instance.mGlobals.isUsingSetupWizard) {
				MainActivity.instance.mGlobals.showLoadingSpinnerDialogForever(Constants.LAYOUT_WIZ_SEARCHING);
			}
		}
	}



	//
	//	@method Begin The Calling Timer
	//
	private static void beginCallingTimer(boolean waitFirst) {
		// Stops the previous calling runner before the reference is overwritten, so a mode switch
		// or refresh leaves only one runner referenced.
		if (callingIntervalRunner != null) callingIntervalRunner.stopTimerIntervalSimple();
		callingIntervalRunner = new IntervalRunner(0, Constants.INTERVAL_CALLING, waitFirst);
	}
	
	//
	//	@method Check if we found new minis while in discovery mode
	//
	public static void checkForNewMinis(){
		
		// APP_STATE picks which map is scanned. A row is added only for a Mini whose hasGUIBar is
		// false, and addMiniToMachinesList sets it to true, so repeated calls add only new
		// arrivals. For example, with three Minis of which two already have rows, one row is
		// added.
		if (MainActivity.instance.mGlobals.APP_STATE == Constants.STATE_DISCOVERING) {
			//	We are in the discovery state, so add the new DISCOVERED minis to the list
			for ( Map.Entry<Integer, Mini> item : MainActivity.instance.mMachines.AllDiscoveredMinis.entrySet() ) {
				// addMiniToMachinesList reads APP_STATE again to pick its map and list, so the
				// state must not change while this loop runs.
				if (MainActivity.instance.mMachines.AllDiscoveredMinis.get(item.getKey()).getHasGUIBar() == false)
					addMiniToMachinesList(item.getKey());
			}
		}
		else {
			//	We are in the calling state, so add new minis to list
			for ( Map.Entry<Integer, Mini> item : MainActivity.instance.mMachines.AllMyMinis.entrySet() ) {
				if (MainActivity.instance.mMachines.AllMyMinis.get(item.getKey()).getHasGUIBar() == false) {
					addMiniToMachinesList(item.getKey());
					// In the fast wizard, the flag is set for every new Mini but only the first ID
					// is stored. A stored ID of 0 counts as none yet, so later Minis don't
					// overwrite it.
					if (MainActivity.instance.mGlobals.wizardFAST_WIZARDFlag) {
						MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_FLAG = true;
						if (MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_ID == 0) {
							MainActivity.instance.DEBUG.loge("Fast Find!");
							MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_ID = item.getKey();
						}
					}
				}
			}
		}
		
	}


	//
	//	@method Start Rotation Refresh
	//
	private static void startRotatingCallRefresh(){
		// Needs setupUIElements to have run, since both the icon and rotateAnim are set there.
		calling_refresh_icon.startAnimation(rotateAnim);
	}
	public static void stopRotatingCallRefresh(){
		calling_refresh_icon.clearAnimation();
	}

	//
	//	@method	Start Rotation Refresh
	//
	private static void startRotatingDiscoveryRefresh(){
		discovering_refresh_icon.startAnimation(rotateAnim);
	}
	public static void stopRotatingDiscoveryRefresh(){
		discovering_refresh_icon.clearAnimation();
	}
	
	//
	//	@method Synchronize My Minis
	//
	public static void synchronizeMyMinis() {
		// The spinner is given 5000 ms per own Mini. For example, 3 Minis give 15000 ms.
		int timeToSync = MainActivity.instance.mMachines.AllMyMinis.size() * 5000;
		MainActivity.instance.mGlobals.showLoadingSpinnerDialogForTime(timeToSync, Constants.LAYOUT_SYNCHRONIZING);
		for ( Map.Entry<Integer, Mini> item : MainActivity.instance.mMachines.AllMyMinis.entrySet() ) {
		}
	}
	
	//
	//	@method	Enter "Calling" mode
	//
	public static void enterCallingMode(boolean startCalling, boolean enteringCalling) {
		
		// Stop animating
		if (!MainActivity.instance.mGlobals.isUsingSetupWizard) {
			// Outside the wizard, both icons stop spinning and the calling runner is stopped
			// before the mode changes. Inside the wizard, these are left alone.
			stopRotatingDiscoveryRefresh();
			stopRotatingCallRefresh();
			MainActivity.instance.DEBUG.loge("1");
			stopCallingMachines();
		}
		// The end-discovery broadcast is sent on every call, whether or not discovery was running.
		endDiscovery();
		// enteringCalling true means coming back from discovery: the lists swap opacity, and if
		// startCalling is also true, calling restarts with waitFirst true. Otherwise this is a
		// refresh while already calling: there is no opacity swap, and a true startCalling
		// restarts calling with waitFirst false. Either way, APP_STATE ends as CONNECTED or
		// DISCONNECTED depending on the gateway, never DISCOVERING.
		if (enteringCalling) {					// Switch Opacity Values
			opacitySwap(false);
			if (startCalling) {
				if (!MainActivity.instance.mGlobals.isUsingSetupWizard) {
					stopRotatingDiscoveryRefresh();
					startRotatingCallRefresh();
				}
				else MainActivity.instance.mGlobals.showLoadingSpinnerDialogForever(Constants.LAYOUT_WIZ_SEARCHING);
				beginCallingTimer(true);
			}
		}
		else {
			// For example, clicking the calling title while calling gives enterCallingMode(true,
			// false): the runner stops, discovery ends, the call icon spins, and a fresh runner
			// starts.
			if (startCalling) {
				stopRotatingDiscoveryRefresh();
				startRotatingCallRefresh();
				beginCallingTimer(false);
			}
		}
		//	Update the app state
		if (MainActivity.instance.mGateway.isConnected)	MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_CONNECTED;
		else MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_DISCONNECTED;
	}
	
	//
	//	@method	Cleanup
	//
	public static void cleanup() {
		// Only the static references are cleared here. Whatever a runner does when stopped is not
		// triggered by this method.
		callingIntervalRunner = null;
		disownIntervalRunner = null;
		adoptIntervalRunner = null;
		wizardSetupIntervalRunner = null;
		// Also tells the gateway, by broadcast, to leave discovery mode.
		endDiscovery();
	}
	
	//
	//	@method	Enter "Discovery" mode
	//
	private static void enterDiscoveryMode(boolean enteringDiscovery, boolean wizardDiscoverStart) {
		
		//	Animate
		if (MainActivity.instance.mGlobals.isUsingSetupWizard) {
			// The wizard shows a discovering spinner dialog in place of the icon animation.
			MainActivity.instance.mGlobals.showLoadingSpinnerDialogForever(Constants.LAYOUT_WIZ_DISCOVERING);
		}
		else {
			stopRotatingDiscoveryRefresh();
			stopRotatingCallRefresh();
			startRotatingDiscoveryRefresh();
		}
		// When the wizard starts discovery, the explicit stop is skipped. beginCallingTimer below
		// still stops the old calling runner before replacing it.
		if (!wizardDiscoverStart)
			stopCallingMachines();
		
		// enteringDiscovery true broadcasts begin-discovery, sets the state, restarts the runner
		// with waitFirst true and dims the calling list. False is a refresh while already
		// discovering, which only restarts the runner with waitFirst false.
		if (enteringDiscovery) {
			beginDiscovery();
			MainActivity.instance.mGlobals.APP_STATE = Constants.STATE_DISCOVERING;
			beginCallingTimer(true);
			opacitySwap(true);
		}
		else {
			beginCallingTimer(false);
		}
	}
	
	//	@method Stops our IntervalRunner for calling
	public static void stopCallingMachines() {
		// Stops only the runner currently referenced. beginCallingTimer stops the old one, without
		// its completion actions, before replacing the reference.
		if (callingIntervalRunner != null)
			callingIntervalRunner.stopTimerInterval();
	}
	
	//
	//	@method Warn Wizard User About New Minis
	//
	public static void wizardSetupMinis() {
		
		// Second wizard phase, reached after wizard_searchDiscoveryPAN has run discovery.
		if (fromDiscoveryWizard) {
			
			// If nothing was discovered, the wizard goes on with the user's own Minis when any
			// were found. If none were, it returns to calling mode and asks whether to search
			// again. The handler constant tags the user's answer.
			if (MainActivity.instance.mMachines.AllDiscoveredMinis.size() < 1) {
				if (WIZARD_DEBUGGING) MainActivity.instance.DEBUG.loge("No Minis Found on the discovery PAN");
				if (wizardFoundOurMinis) wizardSetupAllLocalMinis();
				else {
					enterCallingMode(false, true);
					MainActivity.instance.mGlobals.dialog_question("No Minis Found", "We were unable to locate any Minis. Please make sure your Minis are powered on, and the LED is pulsating blue or blue and white.\n\nWould you like us to search again?", "Yes", "No", Constants.DIALOG_HANDLER_WIZARD_NONE_FOUND_RESTART);
				}
			}
			else {
				// The wording depends on whether own Minis were found, but both versions list the
				// discovered names and ask the same adoption question under the adoption handler
				// constant.
				StringBuilder nextSetpDescription = new StringBuilder();
				if (wizardFoundOurMinis) {
					nextSetpDescription.append("We found the following Minis on your network:\n\n");
					nextSetpDescription.append(buildMiniNamesList(true));
					nextSetpDescription.append("\n\nWe also found the following Minis on the discovery network:\n\n");
					nextSetpDescription.append(buildMiniNamesList(false));
					nextSetpDescription.append("\n\nWould you like to adopt all the discovered Minis so that you can control them? You will only be able to control the Minis in your network.");
				}
				else {
					nextSetpDescription.append("We did not find any Minis on your network, but we did find the following Minis on the discovery network:\n\n");
					nextSetpDescription.append(buildMiniNamesList(false));
					nextSetpDescription.append("\n\nWould you like to adopt all the discovered Minis so that you can control them? Be aware that if you select no, you will not be able to control any Minis at this time.");
				}
				MainActivity.instance.mGlobals.dialog_question("Minis Discovered!", nextSetpDescription.toString(), "Yes", "No", Constants.DIALOG_HANDLER_WIZARD_ADOPT_DISCOVERED_MINIS);
			}
		}
		else {
			// First wizard phase. Without own Minis, the wizard goes to discovery. With them, the
			// fast wizard skips discovery once a Mini was flagged, and otherwise discovery runs as
			// well.
			if (MainActivity.instance.mMachines.AllMyMinis.size() < 1) {
				wizardFoundOurMinis = false;
				wizard_searchDiscoveryPAN();
			}
			else {
				wizardFoundOurMinis = true;
				if (MainActivity.instance.mGlobals.wizardFAST_WIZARDFlag && MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_FLAG) wizardSetupAllLocalMinis();
				else wizard_searchDiscoveryPAN();
			}
		}
	}
	
	//	@method Build a list of mini names (local or discovered) as a string
	public static String buildMiniNamesList(boolean localMinis) {
		// Entries are joined with ", ". The local list ends with no separator, while the
		// discovered list ends with a single space. For example, discovered Minis A and B give "A,
		// B ", and an empty map gives an empty string.
		StringBuilder namesList = new StringBuilder();
		int numMinisCounter = 0;

		if (localMinis) {
			for ( Map.Entry<Integer, Mini> item : MainActivity.instance.mMachines.AllMyMinis.entrySet() ) {
				namesList.append(MainActivity.instance.mMachines.AllMyMinis.get(item.getKey()).getName());
				numMinisCounter++;
				if (numMinisCounter < MainActivity.instance.mMachines.AllMyMinis.size()) namesList.append(", ");
			}
		}
		else {
			for ( Map.Entry<Integer, Mini> item : MainActivity.instance.mMachines.AllDiscoveredMinis.entrySet() ) {
				namesList.append(MainActivity.instance.mMachines.AllDiscoveredMinis.get(item.getKey()).getName());
				numMinisCounter++;
				if (numMinisCounter < MainActivity.instance.mMachines.AllDiscoveredMinis.size()) namesList.append(", ");
				else namesList.append(" ");
			}
		}
		
		return namesList.toString();
	}
	
	//	@method Search Discovery Network
	public static void wizard_searchDiscoveryPAN() {
		// This branch only affects logging; both paths start discovery the same way.
		if (wizardFoundOurMinis) {
			if (WIZARD_DEBUGGING) MainActivity.instance.DEBUG.loge("Found Minis in our network, begin discovering Minis too");
		} else {
			if (WIZARD_DEBUGGING) MainActivity.instance.DEBUG.loge("No Minis in our network, begin discovering Minis");
		}
		// Setting both flags makes the next wizardSetupMinis call take the discovery branch.
		// enterDiscoveryMode(true, true) then starts discovery without the separate calling stop.
		fromWizard = true;
		fromDiscoveryWizard = true;
		// Discover The Minis
		enterDiscoveryMode(true, true);
	}
	// Discover Minis Again - called by wizard
	public static void wizardDiscoverMinis(boolean restart) {
		// A restart goes back to the first wizard phase: it clears the phase flag, wipes the own
		// list and searches again, just as the initial setup does. Otherwise, the wizard exits.
		if (restart) {
			MainActivity.instance.mGlobals.hideLoadingSpinnerDialog();
			MainActivity.instance.mGlobals.isUsingSetupWizard = true;
			fromDiscoveryWizard = false;
			wipeAllMyMinis();
			callingMachinesRequest();
		}
		else {
			MainActivity.instance.mGlobals.hideLoadingSpinnerDialog();
			wizard_exit();
		}
	}
	// Questionnaire from minis discovered
	public static void wizardAdoptMinis(boolean adopt) {
		if (adopt) {
			if (WIZARD_DEBUGGING) MainActivity.instance.DEBUG.loge("Adopt all Discovered Minis");
			// Passing the broadcast address as the Mini ID makes a single adoption run cover every
			// discovered Mini.
			runAdoptionProcedures(Constants.XBEE_BROADCAST_ADDRESS);
		}
		else wizardSetupAllLocalMinis();
	}
	
	//
	//	@method 	Wait while setting up a list of local minis to run through
	//
	public static void wizardSetupAllLocalMinis() {
		
		if (WIZARD_DEBUGGING) MainActivity.instance.DEBUG.loge("wizardSetupAllLocalMinis()");
		// Each call creates a new wizard runner and overwrites the reference.
		wizardSetupIntervalRunner = new IntervalRunner(0, Constants.INTERVAL_WIZARD, false);
		
	}
	// Exit Wizard
	public static void wizard_exit() {
		// Leaves wizardFoundOurMinis unchanged; only the wizard flags are cleared.
		fromWizard = false;
		MainActivity.instance.mGlobals.isUsingSetupWizard = false;
		fromDiscoveryWizard = false;
	}

	//
	//	@method Attach listeners to UI elements
	//
	private static void refreshListeners(){

		//
		//	CALL
		//		@method Refresh Button Listener
		//
		called_machines_title_container.setOnClickListener(
			new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
	            	if (MACHINES_DEBUGGING) MainActivity.instance.DEBUG.loge("TITLE CALL CLICKED: " + MainActivity.instance.mGlobals.APP_STATE);
	            	// While discovering, a click on the calling title returns to calling mode
	            	// without starting a new calling cycle. Otherwise the click refreshes calling.
	            	if (MainActivity.instance.mGlobals.APP_STATE == Constants.STATE_DISCOVERING) enterCallingMode(false, true);
		            else {
		            	enterCallingMode(true, false);
		            }
	            }
			}
		);

		//
		//	DESC
		//		@method Refresh Button Listener
		//
		discovered_machines_title_container.setOnClickListener(
				new View.OnClickListener() {
					@Override
		            public void onClick(View v) {
		            	if (MACHINES_DEBUGGING) MainActivity.instance.DEBUG.loge("TITLE DESC CLICKED: " + MainActivity.instance.mGlobals.APP_STATE);
		            	// Outside discovery, the click enters discovery. During discovery, it
		            	// restarts the runner without broadcasting begin-discovery again.
		            	if (MainActivity.instance.mGlobals.APP_STATE != Constants.STATE_DISCOVERING) enterDiscoveryMode(true, false);
		            	else enterDiscoveryMode(false, false);
		            }
				}
			);
		
	}

	//
	//	@method Listener for Machine Click
	//
	private static void setCalledMachineClickListener(final LinearLayout _miniListContainer, final int _mac_id){		
		// The whole row is clickable. During discovery the calling list is dimmed, and a click
		// only switches back to calling mode.
		_miniListContainer.setOnClickListener(
				new View.OnClickListener() {
					@Override
		            public void onClick(View v) {
		            	
		            	if (MACHINES_DEBUGGING) MainActivity.instance.DEBUG.loge(_mac_id + " Clicked - CALL");
		            	
		            	if (MainActivity.instance.mGlobals.APP_STATE == Constants.STATE_DISCOVERING) enterCallingMode(false, true);
		            	else {
				            // The ID is set before navigating so the Mini fragment opens on this
				            // Mini. Every other Mini is untargeted first, so only this one stays
				            // targeted.
				            MainActivity.instance.FRAGMENT_MINI._MINI_ID = _mac_id;
				    		
				            MainActivity.instance.mMachines.unTargetAllMinis();
				            MainActivity.instance.mMachines.targetMini(_mac_id);
			            	MainActivity.instance.mGlobals.goToFragment(R.id.settings_mini, Constants.MINI_FRAGMENT_FLAG);
		            	}
		            	
		            	
		            }
				}
			);
	}

	//
	//	@method Adopt Button Listener
	//
	private static void setAdoptButtonListener(final ImageButton btn, final int _mac_id){	
		btn.setOnClickListener(
				new View.OnClickListener() {
					@Override
		            public void onClick(View v) {
		            	if (MACHINES_DEBUGGING) MainActivity.instance.DEBUG.loge(_mac_id + " Clicked - DESC");
		            	// The discovery spin and the calling runner are stopped before the state
		            	// check, even when the click then re-enters discovery.
		            	stopRotatingDiscoveryRefresh();
		            	stopCallingMachines();
		            	if (MainActivity.instance.mGlobals.APP_STATE == Constants.STATE_DISCOVERING) {
		            		
		                	// Walks up from the button through its button container to the listing
		                	// row, whose parent is the discovered list container. This relies on
		                	// the structure built by buildMiniAdoptBtn and addMiniToMachinesList.
		                	adopt_viewParent = (ViewGroup) v.getParent().getParent().getParent();
		                	adopt_view = (ViewGroup) v.getParent().getParent();

		                	//	Adopt Dialog Box
		                	new AlertDialog.Builder(MainActivity.instance)
		                		.setTitle("Adopt Mini: " + MainActivity.instance.mMachines.AllDiscoveredMinis.get(_mac_id).getName() + " (" + _mac_id + ")")
		                		.setMessage("Would you like to bring this Mini into your gateways network?")
		                		.setPositiveButton(R.string.feedback_yes, new DialogInterface.OnClickListener() {		
		                			@Override
		                			public void onClick(DialogInterface dialog, int which) {
		    			            	// Yes starts the adoption runner for this Mini. Cancel
		    			            	// closes the dialog with calling still stopped.
		    			            	runAdoptionProcedures(_mac_id);
		                			}
		                		})
		                		.setCancelable(false)
		                		.setNegativeButton(R.string.feedback_cancel,null)
		                		.show();
		            	}
		            	else enterDiscoveryMode(true, false);
		            }
				}
			);
	}
	//
	//	@method Delete Button Listener
	//
	private static void setDeleteButtonListener(final ImageButton btn, final int _mac_id){	
		btn.setOnClickListener(
				new View.OnClickListener() {
					@Override
		            public void onClick(View v) {
		            	if (MACHINES_DEBUGGING) MainActivity.instance.DEBUG.loge(_mac_id + " Disown Clicked");
		            	// Disown buttons live in the calling list, so during discovery a click
		            	// only returns to calling mode.
		            	if (MainActivity.instance.mGlobals.APP_STATE == Constants.STATE_DISCOVERING) enterCallingMode(false, true);
		            	else {
		            		stopRotatingCallRefresh();
		            		stopCallingMachines();
		                	// Same walk-up as the adopt listener: from the button, through its
		                	// button container, to the row, then the calling list container.
		                	disown_viewParent = (ViewGroup) v.getParent().getParent().getParent();
		                	disown_view = (View) v.getParent().getParent();

		                	//	Dialog Box
		                	new AlertDialog.Builder(MainActivity.instance)
		                		.setTitle("Disown Mini: " + MainActivity.instance.mMachines.AllMyMinis.get(_mac_id).getName() + " (" + _mac_id + ")")
		                		.setMessage("Are you sure you want to disown this Mini?")
		                		.setCancelable(false)
		                		.setPositiveButton(R.string.feedback_yes, new DialogInterface.OnClickListener() {		
		                			@Override
		                			public void onClick(DialogInterface dialog, int which) {
		    			            	// The dialog cannot be dismissed by tapping outside, so
		    			            	// the user must choose yes or cancel.
		    			            	runDisownProcedures(_mac_id);
		                			}
		                		})
		                		.setNegativeButton(R.string.feedback_cancel, null)
		                		.show();
		            	}
		            }
				}
			);
	}

	//
	//	@method Run Disown Procedures
	//
	private static void runDisownProcedures(int miniID){
		//	Timed task for disowning
		disownIntervalRunner = new IntervalRunner(miniID, Constants.INTERVAL_DISOWNING, false);
	}
	
	//
	//	@method Remove Mini From List
	//
	public static void removeMiniFromCalledList(){
		// Removes the row saved by the latest disown click. If no disown click has happened yet,
		// these fields are still null.
		disown_viewParent.removeView(disown_view);
		//	Check for any minis left
    	if (machines_scroll_view_container.getChildCount() <= 0){
    		// When the last row is gone, the list is replaced by the "none found" view.
    		showCallingMinisList(false);
    	}
	}

	//
	//	@method Run Adoption Procedures
	//
	private static void runAdoptionProcedures(int miniID){
		//	Timed task for adopting
		adoptIntervalRunner = new IntervalRunner(miniID, Constants.INTERVAL_ADOPTING, false);
	}
	
	//
	//	@method Remove Mini From List
	//
	public static void removeMiniFromDiscoveredList(){
    	// Removes the row saved by the latest adopt click.
    	adopt_viewParent.removeView(adopt_view);
		//	Check for any minis left
    	if (discovered_machines_scroll_view_container.getChildCount() <= 0){
    		showDiscoveringMinisList(false);
    	}
	}

	//
	//	@method Reset the UI for a new machine list view
	//
	public static void wipeAllMyMinis(){

		// Nothing happens, not even clearing the map, unless both the bar buttons container and
		// the fragment's list container exist.
		if (MainActivity.instance.findViewById(R.id.machines_bar_buttons_container) != null && machines_scroll_view_container != null){
			// The map and the rows are cleared together. New entries then come in with hasGUIBar
			// false and get fresh rows from checkForNewMinis.
			MainActivity.instance.mMachines.AllMyMinis.clear();

	    	if ( ((LinearLayout)MainActivity.instance.findViewById(R.id.machines_bar_buttons_container)).getChildCount() > 0 ){
	    		((LinearLayout)MainActivity.instance.findViewById(R.id.machines_bar_buttons_container)).removeAllViews();
	    	}
	    	if ( machines_scroll_view_container.getChildCount() > 0 ){
	    		machines_scroll_view_container.removeAllViews();
	    	}
	
			// The Mini button collection is cleared as well, once the bar buttons are removed.
			MainActivity.instance.mMachines.MinisButtons.clear();
			
	    	//	Show the "none found" view instead of the list
	    	showCallingMinisList(false);
		}

	}
	//
	//	@method Reset the UI for a new machine list view
	//
	public static void wipeAllDiscoveredMinis(){

		// Needs only the discovered container, which setupUIElements sets.
		if (discovered_machines_scroll_view_container != null){
			MainActivity.instance.mMachines.AllDiscoveredMinis.clear();
	    	if ( discovered_machines_scroll_view_container.getChildCount() > 0 ){
	    		discovered_machines_scroll_view_container.removeAllViews();
	    	}
			
	    	//	Show the "none found" view instead of the list
	    	showDiscoveringMinisList(false);
		}

	}

	//
	//	@method Add a mini to the list
	//
	public static void addMiniToMachinesList(int macID){

		String _mac_fv;
		String _mac_name;
		String _mac_id;

		//	Show the list that the mini is added to
		if (MainActivity.instance.mGlobals.APP_STATE != Constants.STATE_DISCOVERING) {
			showCallingMinisList(true);
		}
		else showDiscoveringMinisList(true);
		
		//
		//	Create the container for the mini within this list
		//
		LinearLayout miniListingContainer = MainActivity.instance.mGlobals.buildListingContainer();
		// An empty text container serves as top spacing, matching the bottom padding added later.
		miniListingContainer.addView(MainActivity.instance.mGlobals.buildTextContainer(2, ""));

		//
		//	MINI NAME
		//
		if (MainActivity.instance.mGlobals.APP_STATE != Constants.STATE_DISCOVERING) _mac_name = MainActivity.instance.mMachines.AllMyMinis.get(macID).getName();
		else _mac_name = MainActivity.instance.mMachines.AllDiscoveredMinis.get(macID).getName();
		// The ID must be a key in the chosen map, or the lookup returns null and getName throws.
		// checkForNewMinis meets this by iterating that map.
		miniListingContainer.addView(MainActivity.instance.mGlobals.buildTitleContainerH1(30, _mac_name));

		//
		//	MINI ID
		//
		miniListingContainer.addView(MainActivity.instance.mGlobals.buildBoldTextContainer(10, "ID:"));
		// The ID shown comes from the Mini's getID, not from the map key passed in.
		if (MainActivity.instance.mGlobals.APP_STATE != Constants.STATE_DISCOVERING) _mac_id = Integer.toString(MainActivity.instance.mMachines.AllMyMinis.get(macID).getID());
		else _mac_id = Integer.toString(MainActivity.instance.mMachines.AllDiscoveredMinis.get(macID).getID());
		miniListingContainer.addView(MainActivity.instance.mGlobals.buildTextContainer(15, _mac_id));

		//
		//	MINI FIRMWARE
		//
		miniListingContainer.addView(MainActivity.instance.mGlobals.buildIconContainer(10, R.drawable.ic_cpu));
		if (MainActivity.instance.mGlobals.APP_STATE != Constants.STATE_DISCOVERING) _mac_fv = MainActivity.instance.mMachines.AllMyMinis.get(macID).getFirmware();
		else _mac_fv = MainActivity.instance.mMachines.AllDiscoveredMinis.get(macID).getFirmware();
		miniListingContainer.addView(MainActivity.instance.mGlobals.buildTextContainer(15, _mac_fv));

		//
		//	Add bottom padding to the container
		//
		miniListingContainer.addView(MainActivity.instance.mGlobals.buildTextContainer(8, ""));

		//
		//	Add the adopt or delete button and listeners, then add the container to the view
		//
		if (MainActivity.instance.mGlobals.APP_STATE == Constants.STATE_DISCOVERING) {
			// Discovered rows get an adopt button and no row click. Calling rows get a disown
			// button plus a row click that opens the Mini.
			setAdoptButtonListener(
					buildMiniAdoptBtn(miniListingContainer),
					macID);
			discovered_machines_scroll_view_container.addView(miniListingContainer);
		}
		else {
			setDeleteButtonListener(
					buildMiniDisownBtn(miniListingContainer),
					macID);
			setCalledMachineClickListener(miniListingContainer, macID);
			// The row is added to its list only after its listeners are set.
			machines_scroll_view_container.addView(miniListingContainer);
		}

		//	Mark the mini as having a GUI bar
		if (MainActivity.instance.mGlobals.APP_STATE != Constants.STATE_DISCOVERING) MainActivity.instance.mMachines.AllMyMinis.get(macID).setHasGUIBar(true);
		else MainActivity.instance.mMachines.AllDiscoveredMinis.get(macID).setHasGUIBar(true);

	}

	//
	//	@method Build Delete Button
	//
	private static ImageButton buildMiniDisownBtn(LinearLayout parent_container){
		// Builds a button container, has mGlobals create the delete button for it, and appends the
		// container to the row. The returned button is what setDeleteButtonListener wires up.
		RelativeLayout delBtnContainer = MainActivity.instance.mGlobals.buildDeleteButtonContainer(10);
		ImageButton delBtn = MainActivity.instance.mGlobals.buildDeleteButtonButton(delBtnContainer);
		parent_container.addView(delBtnContainer);
		return delBtn;
	}
	
	//
	//	@method Build Adopt Button
	//
	private static ImageButton buildMiniAdoptBtn(LinearLayout parent_container){
		// Adopt uses the same container builder as delete; only the button inside differs.
		RelativeLayout adoptBtnContainer = MainActivity.instance.mGlobals.buildDeleteButtonContainer(10);
		ImageButton adoptBtn = MainActivity.instance.mGlobals.buildAdoptButtonButton(adoptBtnContainer);
		parent_container.addView(adoptBtnContainer);
		return adoptBtn;
	}
	
	//
	//	@method	Switch Opacities
	//
	public static void opacitySwap(final boolean goToDiscoveryMode) {
		// Posted to the UI thread so callers on other threads can switch modes safely.
		MainActivity.instance.runOnUiThread(new Runnable() {
			@Override
	        public void run() {
	    		if (goToDiscoveryMode){
	    			// An alpha of 0.3 dims whichever list is inactive, and the active list goes to
	    			// full opacity.
	    			machines_scroll_view_container.setAlpha(0.3f);
	    			called_machines_title_container.setAlpha(0.3f);
	    			discovered_machines_scroll_view_container.setAlpha(1);
	    			discovered_machines_title_container.setAlpha(1);
	    		}
	    		else {
	    			machines_scroll_view_container.setAlpha(1);
	    			called_machines_title_container.setAlpha(1);
	    			discovered_machines_scroll_view_container.setAlpha(0.3f);
	    			discovered_machines_title_container.setAlpha(0.3f);
	    		}
	    	}
		});
	}
	
	//
	//	@method	Switch show status
	//
	private static void showCallingMinisList(boolean show) {
		// The list and its "none found" view are shown one at a time, never both.
		if (show) {
			machines_scroll_view.setVisibility(View.VISIBLE);
			calling_none_found_container.setVisibility(View.GONE);
		}
		else {
			machines_scroll_view.setVisibility(View.GONE);
			calling_none_found_container.setVisibility(View.VISIBLE);
		}
	}
	private static void showDiscoveringMinisList(boolean show) {
		// Same switch for the discovered list and its "none found" view.
		if (show) {
			discovered_machines_scroll_view.setVisibility(View.VISIBLE);
			discovering_none_found_container.setVisibility(View.GONE);
		}
		else {
			discovered_machines_scroll_view.setVisibility(View.GONE);
			discovering_none_found_container.setVisibility(View.VISIBLE);
		}
	}

	//
	//	@method Disown a connected Mini
	//
	public static void disownConnectedMini(int miniID) {
		// Sends the disown command addressed to this Mini's ID.
		MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_DISOWN_QUAIL, miniID, true, true);
	}
	//
	//	@method Adopt a discovered Mini
	//
	public static void adoptDiscoveredMini(int miniID) {
		// Sends the adopt command to the given ID, which the wizard sets to the broadcast address
		// to adopt all Minis.
		MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_ADOPT_QUAIL, miniID, true, true);
	}
	
	//	@method Begin/End Discovery
	public static void beginDiscovery() {
		// Sent to the broadcast address, so the request is not tied to any one Mini.
		MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_DISCOVERY_MODE_COMMAND, Constants.XBEE_BROADCAST_ADDRESS, true, true);
	}
	public static void endDiscovery() {
		MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_END_DISCOVERY, Constants.XBEE_BROADCAST_ADDRESS, true, true);
	}
	//	@method Call
	public static void callForMinis() {
		// Asks the gateway, via broadcast, which Minis are in its network. The replies fill
		// AllMyMinis, which checkForNewMinis turns into rows.
		MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_QUERY_GATEWAY_FOR_MACHINES, Constants.XBEE_BROADCAST_ADDRESS, true, true);
	}


	//
	//	Listener Interface for messaging from the machines fragment
	//
	public interface MachinesFragmentInterface{
		/**
		 * A signal string plus a byte array. interfaceImplementor is declared with this type.
		 */
		public void fromMachinesFragment(String signal, byte[] param);
	}

}
