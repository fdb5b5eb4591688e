/*
 * Runs the connect screen. It inflates its layout, then, once the host activity exists, looks up
 * the scan and auto-setup buttons and the status text in that activity, sizes them through
 * mainActivity.mGlobals, and shows the app version. Button taps either send a named command to the
 * host through ConnectFragmentInterface ("disconnectBLE" or "scan" with a one-byte flag) or open a
 * dialog or another fragment. updateSearchButtonsStatus switches the scan button between its
 * disconnect and search looks and hides or shows the auto-setup container. The UI fields stay null
 * until onActivityCreated has run, so callers of updateSearchButtonsStatus depend on that order.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ConnectFragment extends Fragment {
	
	/**
	 * Callback into the host activity; it is the same object as mainActivity, cast to the
	 * interface in onAttach.
	 */
	private ConnectFragmentInterface mToConnectFragment;

    private MainActivity mainActivity;
    /**
     * While false, every "Method Started" log call is skipped; setting it true logs each lifecycle
     * step through mainActivity.DEBUG.
     */
    private boolean METHOD_TRACE_DEBUGGING = false;
    
    //Declare UI Elements
    public ImageButton scanButton, auto_button;
    public TextView connectionStatusText;
    public RelativeLayout manualSetupButtonContainer;
    public RelativeLayout autoSetupButtonContainer;
    
    /**
     * Rebuilt on every fadeLayout call, so only the most recent fade is kept here.
     */
    AlphaAnimation fadeAnimation;
	/**
	 * Assigned only by slideLayout.
	 */
	BaseViewAnimator slideAnimation;

	

    @Override
    public void onAttach (Context activity) {
        super.onAttach(activity);
        // The host must be a MainActivity that also implements ConnectFragmentInterface, or these
        // casts throw ClassCastException; the cast comes before the debug log because the log goes
        // through mainActivity.
        mainActivity = (MainActivity) activity;
        if (METHOD_TRACE_DEBUGGING)
        	mainActivity.DEBUG.log("Method Started");

        //Interface Communication
        mToConnectFragment = (ConnectFragmentInterface) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
    	if (METHOD_TRACE_DEBUGGING)
    		mainActivity.DEBUG.log("Method Started");
	    
	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container itself.
	    return inflator.inflate(R.layout.fragment_connect, container, false);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	if (METHOD_TRACE_DEBUGGING)
    		mainActivity.DEBUG.log("Method Started");
    	
		// setupUIElements must run before setupButtonListeners, which attaches listeners to the
		// fields it fills; otherwise those calls hit null references.
		setupUIElements();
		mainActivity.mGlobals.updateContainersUI();
		mainActivity.mGateway.updateGatewayUIConnectionStatus();
		setupButtonListeners();
	}
    
    
    
    private void setupUIElements() {
    	if (METHOD_TRACE_DEBUGGING)
    		mainActivity.DEBUG.log("Method Started");
    	
    	//Display the main logo
    	LinearLayout mainLogo = (LinearLayout) getActivity().findViewById(R.id.mainlogocontainer);
	    // Any failure while drawing the logo, including a missing container, is logged and
	    // swallowed so the rest of the setup still runs.
	    try
	    {
		    mainLogo.addView(new DrawImages(getActivity(), R.drawable.targetsystemslogo_remote));
		    if (METHOD_TRACE_DEBUGGING)
		    	mainActivity.DEBUG.log("Main Logo 4");
	    }
	    catch (Exception e)
	    {
		    DebugLog.loge("Exception: " + e.getMessage());
	    }

	    
    	// These views are found through the activity, not the fragment's own view, which works
    	// because the fragment view is already in the activity hierarchy by onActivityCreated.
    	scanButton = (ImageButton) mainActivity.findViewById(R.id.scan_button);
    	auto_button = (ImageButton) mainActivity.findViewById(R.id.auto_button);
    	manualSetupButtonContainer = (RelativeLayout) mainActivity.findViewById(R.id.manualSetupButtonContainer);
    	autoSetupButtonContainer = (RelativeLayout) mainActivity.findViewById(R.id.autoSetupButtonContainer);
    	mainActivity.mGlobals.setButtonSize(scanButton, 2);
		mainActivity.mGlobals.setButtonSize(auto_button, 2);
		mainActivity.mGlobals.setPadding_ImageButton(scanButton, mainActivity.mGlobals.PADDING_XLARGE_BTN_ICON);
		mainActivity.mGlobals.setPadding_ImageButton(auto_button, mainActivity.mGlobals.PADDING_XLARGE_BTN_ICON);
    	mainActivity.mGlobals.setTextSize(R.id.connect_searchtext, R.dimen.text_size_s);
    	mainActivity.mGlobals.setTextSize(R.id.auto_button_text, R.dimen.text_size_s);
    	mainActivity.mGlobals.setTextSize(R.id.versiontext, R.dimen.text_size_xs);
    	connectionStatusText = (TextView)getActivity().findViewById(R.id.connectionStatus);
    	
    	//Get version to show in the version text
		try
	    {
			// If the package name lookup fails, APP_VERSION keeps whatever value it already had,
			// and that value is then shown below.
			PackageManager packageManager = mainActivity.getApplicationContext().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(mainActivity.getApplicationContext().getPackageName(), 0);
			mainActivity.mGlobals.APP_VERSION = packageInfo.versionName;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
		    DebugLog.loge("Exception: " + e.getMessage());
		}
		
		((TextView)mainActivity.findViewById(R.id.versiontext)).setText(mainActivity.mGlobals.APP_VERSION);
    }
    
    
    
    //Update search buttons based on the connection status
    public void updateSearchButtonsStatus(boolean enable) {
    	// true gives the connected look: an orange disconnect button and a hidden auto-setup
    	// container; false restores the green search button and shows the container again.
    	if (enable)
    	{
    		//Change the button image
    		scanButton.setImageResource(R.drawable.ic_disconnect);
    		// setBackground can replace the view's padding with the drawable's, so the icon
    		// padding is applied again right after it.
    		scanButton.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_orange));
    		mainActivity.mGlobals.setPadding_ImageButton(scanButton, mainActivity.mGlobals.PADDING_XLARGE_BTN_ICON);
    		
    		//Change the button text
        	((TextView)mainActivity.findViewById(R.id.connect_searchtext)).setText("Disconnect");
        	
        	
    		//Fade the button out
    		fadeLayout(autoSetupButtonContainer, false);
    		
    		
    	}
    	else
    	{
    		//Change the button image
    		scanButton.setImageResource(R.drawable.ic_search);
    		scanButton.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_green));
    		mainActivity.mGlobals.setPadding_ImageButton(scanButton, mainActivity.mGlobals.PADDING_XLARGE_BTN_ICON);

    		//Change the button text
        	((TextView)mainActivity.findViewById(R.id.connect_searchtext)).setText(R.string.manual_setup);
    		
    		
    		//Fade the button in
        	fadeLayout(autoSetupButtonContainer, true);
        	
    	}
    }
    
    
    //Fade an element in or out
    private void fadeLayout(final RelativeLayout layout, final boolean fadeIn) {
    	// Fading in runs alpha from 0 to 1; fading out runs it from 1 to 0.
    	if (fadeIn)
    	{
    		fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
		}
    	else
    	{
		    fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
    	}
		
		// A 1 ms duration makes the change effectively instant, and fillAfter keeps the final
		// alpha; the visibility change in onAnimationEnd is what actually removes the layout from,
		// or returns it to, the screen.
		fadeAnimation.setDuration(1);
		fadeAnimation.setFillAfter(true);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (fadeIn)
				{
					layout.setVisibility(View.VISIBLE);
				}
    			else
    			{
    				layout.setVisibility(View.GONE);
    			}
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		
		// setAnimation only attaches the animation; it starts when the view is next drawn, not at
		// this call.
		layout.setAnimation(fadeAnimation);
		
    }
    
    
    /**
     * Builds, but does not start, an animator that fades the target out while sliding it right to
     * the parent's right edge, e.g. parent width 1080 and target left 200 give a translationX from
     * 0 to 880.
     */
    private void slideLayout(final View layout, final boolean fadeIn) {
    	slideAnimation = new BaseViewAnimator()
		{
		@Override
		protected void prepare(View target)
		{
		ViewGroup parent = (ViewGroup) target.getParent();
		int width = parent.getWidth() - target.getLeft();

		getAnimatorAgent()
				.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1, 0),
						ObjectAnimator.ofFloat(target, "translationX", 0, width));
		}
		};
    }
    
    
    
    //Setup button listeners
  	private void setupButtonListeners() {
  		if (METHOD_TRACE_DEBUGGING)
  			mainActivity.DEBUG.log("Method Started");
        
    	
        //SCAN BUTTON listener
        scanButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
    			// A tap while connected asks the host to disconnect; otherwise it starts a manual
    			// scan with the fast-wizard flag cleared.
    			if (mainActivity.mGlobals.APP_STATE == Constants.STATE_CONNECTED)
    			{
    				//Disconnect BLE
    				mToConnectFragment.fromConnectFragment("disconnectBLE", null);
    			}
    			else
    			{
	            	//Manually connect to gateway
		            mainActivity.mGlobals.wizardFAST_WIZARDFlag = false;
		            // false sends a scan with the 0x00 flag, meaning no single-machine shortcut.
		            scanButtonRun(false);
    			}
            }
        });
        
        
      //AUTO NETWORK SETUP button listener
        auto_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The user's answer is routed back by the DIALOG_HANDLER_BEGIN_AUTO_SETUP code,
				// not handled in this listener.
				mainActivity.mGlobals.dialog_question("Auto Setup", "This process will automatically connect to your Gateway and Mini machine(s).\n\nThis will connect to the first gateway that is found so be sure to turn off all other gateways you may have.\n\nBefore selecting 'Continue', make sure your gateway and machine(s) are powered on and that their LED's indicate they are in Stable Mode (Blue), Connected Mode (Green), or Discovery Mode (Blue and White).\n\nClick 'Continue' to proceed with the auto setup or click 'Cancel' to exit.", "Continue", "Cancel", Constants.DIALOG_HANDLER_BEGIN_AUTO_SETUP);
			}
		});

        connectionStatusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the status text opens the gateway settings fragment.
				mainActivity.mGlobals.goToFragment(R.id.settings_gateway, Constants.GATEWAY_FRAGMENT_FLAG);
			}
		});
        
    }
    
    
    public void askForSingleMiniSearch() {
    	// The Yes/No answer comes back under DIALOG_HANDLER_FAST_WIZARD for the caller to act on.
    	mainActivity.mGlobals.dialog_question("Quick Auto-Setup", "If you are looking to connect to just 1 Mini, then select 'Yes'.\n\nThis will drastically speed up the connection process.", "Yes", "No", Constants.DIALOG_HANDLER_FAST_WIZARD);
    }
    
    public void scanButtonRun(boolean connectSingleMach) {
    	// One-byte payload for the host: 0x01 asks for a single-machine search, 0x00 for a normal
    	// scan.
    	byte[] dataResp = {0};
	    if (connectSingleMach)
	    {
		    dataResp[0] = 0x01;
	    }
	    else
	    {
		    dataResp[0] = 0x00;
	    }
	    mToConnectFragment.fromConnectFragment("scan", dataResp);
    }
    
    
    /**
     * The method string names the action, and data may be null, as it is for "disconnectBLE".
     */
    public interface ConnectFragmentInterface {
        public void fromConnectFragment(String method, byte[] data);
    }

} //EOC
