/*
 * Wires the activity's toolbar, navigation drawer and navigation view, and gives the toolbar's
 * help button a click action that depends on the current fragment. Depending on that fragment, the
 * button shows a help dialog, asks to reset alignment, starts a data request with a spinning
 * button, or starts a network scan. Gateway connection state and firmware version decide which
 * request is sent. The spin settings are computed into fields just before each start, and
 * stopRotatingAnimation clears the spin.
 */
package techpro.com.cq_android;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;

public class Menu {
    /**
     * When true, setupSideNavMenu and setupMachinesButton log "Method Started" when they begin.
     */
    boolean METHOD_TRACE_DEBUGGING = true;
    private boolean dev_started = false;

    /**
     * These hold the degrees and duration last chosen by setupRotateAnim; an unmatched flag reuses
     * them.
     */
    private int rotateAnim_totalDegrees = 0;
    private int rotateAnim_rotateTime = 0;

    private MainActivity mainActivity;
    public Toolbar ACTION_BAR;
    public DrawerLayout NAV_DRAWER;
    private ActionBarDrawerToggle mDrawerToggle;
    public NavigationView NAV_VIEW;
    private RotateAnimation rotateAnim;


    /**
     * Uses findViewById, so the activity's layout must already be set before construction.
     */
    public Menu(MainActivity act) {
        mainActivity = act;
        ACTION_BAR = mainActivity.findViewById(R.id.toolbar);
        mainActivity.setSupportActionBar(ACTION_BAR);
        NAV_DRAWER = mainActivity.findViewById(R.id.drawer_layout);
    }
    /**
     * setupSideNavMenu already ends with setupMachinesButton, so the listener is set twice. The
     * second setOnClickListener replaces the first, leaving one listener.
     */
    public void setup() {
        setupSideNavMenu();
        setupMachinesButton();
    }


    public void setupSideNavMenu() {
        if (METHOD_TRACE_DEBUGGING ) mainActivity.DEBUG.log("Method Started");

        // Setup Nav Drawer
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                mainActivity,                           /* host Activity */
                NAV_DRAWER,                             /* DrawerLayout object */
                ACTION_BAR,                             /* Menu Nav Drawer */
                R.string.navigation_drawer_open,        /* "open drawer" description */
                R.string.navigation_drawer_close) {     /* "close drawer" description */

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mainActivity.mGlobals.APP_STATE == Constants.STATE_CONNECTED) {
                }
            }
        };
        // Set the drawer toggle as the DrawerListener
        toggle.syncState();
        // syncState aligns the toggle icon with the drawer's current state before the toggle
        // starts listening to drawer events.
        NAV_DRAWER.addDrawerListener(toggle);

        // Setup Nav Views
        NAV_VIEW = mainActivity.findViewById(R.id.nav_view);
        // Item selections go to the activity; the connect item starts out checked.
        NAV_VIEW.setNavigationItemSelectedListener(mainActivity);
        NAV_VIEW.setCheckedItem(R.id.nav_connect);

        setupMachinesButton();
    }

    public void setupMachinesButton() {
        if (METHOD_TRACE_DEBUGGING ) mainActivity.DEBUG.log("Method Started");
        // Machines Button
        final ImageButton  actionBarRightBtn = mainActivity.findViewById(R.id.help_menu_button);
        // Any exception from the click action is caught and logged, so a failed request cannot
        // crash the click handler.
        actionBarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {callHelpButton(actionBarRightBtn);} catch (Exception e) { mainActivity.DEBUG.loge("Machines button clicked crashed"); }
            }
        });
    }

    public void callHelpButton(ImageButton thisBtn) {
        try{
            // Dispatches on the fragment currently shown; unlisted fragments do nothing.
            switch(mainActivity.mGlobals.ON_FRAGMENT_FLAG) {
                case Constants.CONNECT_FRAGMENT_FLAG:
                    mainActivity.mGlobals.dialog_help(mainActivity.getString(R.string.HELP_CONNECT_TITLE), mainActivity.mGlobals.getHTMLStringFromStringResource(R.string.HELP_CONNECT_MSG));
                    break;
                case Constants.TTT_FRAGMENT_FLAG: // FRAGMENT_SETTINGS
                    mainActivity.mGlobals.dialog_request_reset_alignment();
                    break;
                case Constants.MINI_FRAGMENT_FLAG: // FRAGMENT_MINI_UNIQUE
                    if (mainActivity.mGateway.isConnected) {
                        // Gateways newer than 3.0.2 get a mini-specific request. Older ones fall
                        // back to the gateway's full debug request, timed with the gateway spin
                        // settings.
                        if (mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3, 0, 2)) {
                            mainActivity.FRAGMENT_MINI.getMiniXbeeSimpleDataRequest();
                            setupRotateAnim(Constants.MINI_FRAGMENT_FLAG);
                            thisBtn.startAnimation(rotateAnim);
                        } else {
                            mainActivity.FRAGMENT_GATEWAY.getFullDebugDataRequest();
                            setupRotateAnim(Constants.GATEWAY_FRAGMENT_FLAG);
                            thisBtn.startAnimation(rotateAnim);
                        }
                    } else {
                        mainActivity.mGlobals.dialog_need_gateway_connection();
                    }
                    break;
                case Constants.GATEWAY_FRAGMENT_FLAG:
                    if (mainActivity.mGateway.isConnected) {
                        if (mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3, 0, 2)) {
                            mainActivity.FRAGMENT_GATEWAY.getGatewayXbeeSimpleDataRequest();
                            setupRotateAnim(Constants.GATEWAY_FRAGMENT_FLAG);
                            thisBtn.startAnimation(rotateAnim);
                        } else {
                            mainActivity.FRAGMENT_GATEWAY.getFullDebugDataRequest();
                            setupRotateAnim(Constants.GATEWAY_FRAGMENT_FLAG);
                            thisBtn.startAnimation(rotateAnim);
                        }
                    } else {
                        mainActivity.mGlobals.dialog_need_gateway_connection();
                    }
                    break;
                case Constants.NETWORK_FRAGMENT_FLAG:
                    if (mainActivity.mGateway.isConnected) {
                        // A network scan needs gateway firmware newer than 3.1.0, and it starts no
                        // spin.
                        if (mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3, 1, 0)) {
                            mainActivity.FRAGMENT_NETWORK.requestToBeginNetworkScan();
                        } else {
                            mainActivity.mGlobals.dialog_gateway_too_old();
                        }
                    } else {
                        mainActivity.mGlobals.dialog_need_gateway_connection();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            mainActivity.DEBUG.loge("FAIL to edit buttons fragment" + e.getMessage());
            mainActivity.DEBUG.loge(":::" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * The rotation pivots on the button's center, and the linear interpolator gives a constant
     * speed. Example for old firmware: 21600 degrees over 60000 ms is 360 degrees per second for a
     * full minute.
     */
    private void setupRotateAnim(int fragFlag) {
        switch (fragFlag) {
            case Constants.MINI_FRAGMENT_FLAG:
                if (mainActivity.mGlobals.isFWVersionLaterThan_MINI(3, 2, 3, mainActivity.FRAGMENT_MINI._MINI_ID)) {
                    // newer way: one rotation per second for 47 seconds
                    rotateAnim_totalDegrees = 188*3*30;
                    rotateAnim_rotateTime  =  47000;
                } else {
                    // the old way, which will spin the wheel for 60 seconds
                    rotateAnim_totalDegrees = 360*60;
                    rotateAnim_rotateTime  =  60000;
                }
                break;
            case Constants.GATEWAY_FRAGMENT_FLAG:
                if (mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3, 0, 2)) {
                    // Newer gateways get a single one-second turn.
                    rotateAnim_totalDegrees = 360;
                    rotateAnim_rotateTime  =  1000;
                } else {
                    // the old way, which will spin the wheel for 60 seconds
                    rotateAnim_totalDegrees = 360*60;
                    rotateAnim_rotateTime = 60000;
                }
                break;
        }
        rotateAnim = new RotateAnimation(0, rotateAnim_totalDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(rotateAnim_rotateTime);
        rotateAnim.setInterpolator(new LinearInterpolator());
    }
    public void stopRotatingAnimation() {
        // Clearing the animation touches a view, so it is posted to the UI thread.
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.findViewById(R.id.help_menu_button).clearAnimation();
            }
        });
    }
}
