/*
 * Main screen of the app: it hosts the navigation drawer, swaps the screen fragments, finds and
 * connects to a Bluetooth LE gateway, and routes the gateway's data and the background loop's
 * events. A scan request from ConnectFragment starts scanLeDevice; matching devices collect in
 * mDevices and foundDevicesRSSI, and after SCAN_PERIOD a timer either opens the device listing or
 * passes the wizard's device to deviceChosen. deviceChosen binds BluetoothService, whose
 * connection callback connects to the device. Its broadcasts then drive updateState and updateUi,
 * which start or stop BkgLoopService, while received bytes go to bluetoothPacketParser on a
 * background task. The static instance, mGlobals.APP_STATE and ON_FRAGMENT_FLAG are shared with
 * receivers, tasks and helper classes, and the receivers are registered in onStart and
 * unregistered in onStop.
 */
package techpro.com.cq_android;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The activity serves as the drawer's item listener and as ConnectFragment's callback target
 * through fromConnectFragment. It also implements the pre-Lollipop LE scan callback, but its
 * onLeScan is empty.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BluetoothAdapter.LeScanCallback, ConnectFragment.ConnectFragmentInterface {

    /**
     * Set near the end of onCreate, also when the activity is restored. Static so receivers,
     * background tasks and posted runnables can reach the activity.
     */
    public static MainActivity instance = null;

    //used for debugging by intercepting and logging when methods are called
    private boolean METHOD_TRACE_DEBUGGING = false;

    //show process of connecting to ble device
    public boolean BLE_DEBUGGING = false;

    //show cycle of the ble scan
    public boolean BLE_SCAN_DEBUGGING = false;

    //instance of the debug class
    public DebugLog DEBUG = new DebugLog();

    /*
        Instances of fragments created in onCreate
    */
    public ConnectFragment FRAGMENT_CONNECT;
    /**
     * Each screen fragment is created once in onCreate and reused for every later navigation, so
     * switching back to a screen shows the same fragment object again.
     */
    public SpeedControlFragment FRAGMENT_SPEED_CONTROL;
    public PositionalControlFragment FRAGMENT_POSITIONAL_CONTROL;
    public ButtonsFragment FRAGMENT_BUTTONS;
    public AutomaticFragment FRAGMENT_AUTOMATIC;
    public TTTFragment FRAGMENT_TTT;
    public GamesFragment FRAGMENT_GAMES;
    public GameBuilderFragment FRAGMENT_GBTTT;
    public GameRecorderFragment FRAGMENT_GAME_RECORDER;
    public MachinesFragment FRAGMENT_MACHINES;
    public MiniFragment FRAGMENT_MINI;
    public CalibrateFragment FRAGMENT_CALIBRATE;
    public GatewayFragment FRAGMENT_GATEWAY;
    public NetworkFragment FRAGMENT_NETWORK;
    public CommandsFragment FRAGMENT_COMMANDS;
    /**
     * Holds the fragment most recently placed in fragment_container. Navigation decisions compare
     * mGlobals.ON_FRAGMENT_FLAG instead, and on a restored activity this field stays null until
     * the user navigates.
     */
    public Fragment currentFragment;

    /**
     * These helpers are each built in onCreate with this activity passed in. Their setup methods
     * run only after all of them and all fragments exist.
     */
    public Globals mGlobals;
    public Colors mColors;
    public Gateway mGateway;
    public Machines mMachines;
    public Games mGames;
    /**
     * Built first in onCreate. Its NAV_DRAWER and NAV_VIEW are used by onNavigationItemSelected
     * and onBackPressed, and its animation is stopped when leaving the gateway or mini screen.
     */
    public Menu mMenu;
    /**
     * The non-cancelable loading dialog shown during a scan. showRoundProcessDialog replaces it
     * each time, and the scan timer dismisses it.
     */
    public Dialog mDialog;


    /**
     * Empty: scanLeDevice passes BLEScanners_KitKat.mLeScanCallback to the adapter, not this
     * activity, so results reach addFoundBLEDevice by that route.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {}
    /*
        Bound instance of the BluetoothService class
    */
    public BluetoothService bluetoothService;
    /*
        Gateway device chosen for the connection
     */
    public BluetoothDevice bluetoothDevice;
    /*
        GATT handle for the connected device
     */
    public BluetoothGatt bluetoothGatt;
    /*
        Used to parse data received from peripheral that is smaller or larger than 20bytes
    */
    public
    BluetoothPacketParser bluetoothPacketParser;
    /*
        Used to build data to be sent to peripheral that is smaller or larger than 20bytes
    */
    public
    BluetoothPacketBuilder bluetoothPacketBuilder;
    /*
        Used to interact with the Intent.ACTION states
     */
    private BluetoothAdapter bluetoothAdapter;
    /*
        Request codes for interactions with other activities
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_ENABLE_GPS = 2;
    /**
     * Shares the value 1 with REQUEST_ENABLE_BT without conflict, because permission results
     * arrive in onRequestPermissionsResult and activity results in onActivityResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /*
        Used for loop based background operations
    */
    private Intent bkgLoopIntent;


    /*****************************************************************************
     * LIFECYCLE EVENTS
     *****************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");

        // Created before the permission request and the rest of setup, so the drawer objects exist
        // before any fragment or helper setup uses them.
        mMenu = new Menu(this);

        //prevent device from dimming / locking
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On Android 6 and later the location permission is requested here. Any exception is only
        // logged, so the rest of onCreate still runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                androidMPermissionRequest();
            }
        } catch (Exception e) {
            DEBUG.loge("BLE Permission Failed");
        }

        // Created on the main thread. scanLeDevice posts its delayed scan-stop runnable to this
        // handler, so a scan cannot start before onCreate reaches this line.
        mHandler = new Handler();

        FRAGMENT_CONNECT = new ConnectFragment();

        /*
            GLOBALS
        */
        mGlobals = new Globals(this);

        // mGlobals is set up before the fragments and the other helpers are constructed.
        mGlobals.setup();

        /*
            All fragments
        */
        FRAGMENT_CONNECT = new ConnectFragment();
        FRAGMENT_SPEED_CONTROL = new SpeedControlFragment();
        FRAGMENT_POSITIONAL_CONTROL = new PositionalControlFragment();
        FRAGMENT_BUTTONS = new ButtonsFragment();
        FRAGMENT_AUTOMATIC = new AutomaticFragment();
        FRAGMENT_TTT = new TTTFragment();
        FRAGMENT_GAMES = new GamesFragment();
        FRAGMENT_GBTTT = new GameBuilderFragment();
        FRAGMENT_GAME_RECORDER = new GameRecorderFragment();
        FRAGMENT_MACHINES = new MachinesFragment();
        FRAGMENT_MINI = new MiniFragment();
        FRAGMENT_CALIBRATE = new CalibrateFragment();
        FRAGMENT_GATEWAY = new GatewayFragment();
        FRAGMENT_NETWORK = new NetworkFragment();
        FRAGMENT_COMMANDS = new CommandsFragment();

        //Colors
        mColors = new Colors(this);

        //Gateway
        mGateway = new Gateway(this);

        //Machines
        mMachines = new Machines( this );

        // Constructing Games completes the helper set; the setup calls below run in the order
        // menu, gateway, machines, games.
        mGames = new Games( this );

        /*
            Set up Navigation onAppCreate.
        */
        mMenu.setup();

        // Gateway, machines and games setup run after the menu and after every fragment exists, so
        // any of them can reach the FRAGMENT_ fields.
        mGateway.setup();

        mMachines.setup();

        mGames.setup();

        /*
            Start on the connect screen
         */
        mGlobals.ON_FRAGMENT_FLAG = Constants.CONNECT_FRAGMENT_FLAG;

        /*
            Update containers on app set up with connection status and name
         */
        mGlobals.updateContainersUI();

        //Instantiate REQUIRED Bluetooth Adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //instantiate bluetoothPacketParser
        bluetoothPacketParser = new BluetoothPacketParser( this );

        //instantiate bluetoothPacketBuilder
        bluetoothPacketBuilder = new BluetoothPacketBuilder( this );

        /*
            Set font sizes for global UI elements
         */
        mGlobals.setTextSize(R.id.connectionStatus, R.dimen.text_size_s);
        // Font sizes for the status bar and the action bar title, which stay on screen across
        // fragment swaps.
        mGlobals.setTextSize(R.id.actionbar_title, R.dimen.text_size_m);

        //request the user to enable Bluetooth
        if (!bluetoothAdapter.isEnabled()) {
            // The system shows its enable-Bluetooth prompt, and the answer comes back through
            // onActivityResult with REQUEST_ENABLE_BT.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // On Android 6 and later this asks the user to turn on location services when every
        // provider is off.
        setupGpsandWifi();

        // Assigned before the early return below, so a restored activity also sets it, and after
        // every helper is built, so code reaching through instance finds them.
        instance = this;

        //Prevent launching of new intents and fragments if they already were. Runs on restore etc.
        if (findViewById(R.id.fragment_container) != null) {
            // On restore the FragmentManager re-attaches the saved fragments itself. Adding the
            // connect fragment again here would put a second one in the container.
            if (savedInstanceState != null) {
                return;
            }

            currentFragment = FRAGMENT_CONNECT;
            // The connect fragment receives the launching intent's extras as its arguments.
            currentFragment.setArguments(getIntent().getExtras());

            //add the default fragment in the 'fragment_container' View of 'activity_main'
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, currentFragment).commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");

        // Register for broadcasts on BluetoothAdapter state change and RFDuino receiver/connection
        registerReceiver(scanModeReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The receivers registered here are unregistered in onStop. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(rfduinoReceiver, BluetoothService.getIntentFilter());

        // BkgLoopReceiver takes loop events from BkgLoopService only while the activity is
        // started.
        registerReceiver(BkgLoopReceiver, BkgLoopService.getIntentFilter());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");

        // updateGatewayBatteryLevelUI checks this flag and skips UI work while the activity is in
        // the background.
        mGlobals.APP_FOREGROUND_STATE = true;

        /*
         *    Update the state to reflect whether BLE is enabled and prepare the LE scanner
         */
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // The state leaves STATE_APP_STARTING only on the first resume. Later resumes keep
            // whatever connection state the receivers have set.
            if (mGlobals.APP_STATE == Constants.STATE_APP_STARTING) {
                updateState(Constants.STATE_DISCONNECTED, "onResume()");
            }

            // The scanner, settings and filters are prepared here and when Bluetooth turns on
            // (scanModeReceiver), only while Bluetooth is on. scanLeDevice on API 21+ uses them.
            // The empty filter list reports every device, and addFoundDevice does the name
            // filtering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
                settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                filters = new ArrayList<ScanFilter>();
            }


        } else {
            if (mGlobals.APP_STATE == Constants.STATE_APP_STARTING) {
                updateState(Constants.STATE_BLUETOOTH_OFF, "onResume()");
            }
        }

        // Reset on every resume, so a connection made after returning from another activity does
        // not continue the setup wizard in updateUi.
        wizard_for_ble = false;

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");

        mGlobals.APP_FOREGROUND_STATE = false;

        // Only the machines screen needs cleanup on pause. Calling mode is left only while a
        // gateway is connected.
        switch (mGlobals.ON_FRAGMENT_FLAG) {

            // Cleanup MachinesFragment
            case Constants.MACHINES_FRAGMENT_FLAG:
                if (mGateway.isConnected)
                    FRAGMENT_MACHINES.enterCallingMode(false, false);
                break;
        }
        // Machine cleanup runs on every pause with a connected gateway, whatever screen is
        // showing.
        if (mGateway.isConnected)
            FRAGMENT_MACHINES.cleanup();

        // The stop call is guarded by the adapter check because mLEScanner is prepared only while
        // Bluetooth is on.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
            scanLeDevice( false );

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");

        // A second stop in case the activity stops without a pause that stopped the scan.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
            scanLeDevice( false );

        // Each receiver is unregistered exactly once here, matching its registration in onStart.
        unregisterReceiver(scanModeReceiver);
        unregisterReceiver(rfduinoReceiver);
        unregisterReceiver(BkgLoopReceiver);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in three separate try blocks (close service, unbind, close GATT), so a
        // failure in one step does not skip the others.
        super.onDestroy();

        // Close BluetoothService
        if (bluetoothService != null) {
            try {
                // Ends the BluetoothService connection before the service is unbound.
                bluetoothService.close();
            } catch (Exception e) {
                DEBUG.loge("Problem closing Bluetooth Service");
                DEBUG.loge("Msg: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Unbind BluetoothServiceConnection
        if (bluetoothServiceConnection != null) {
            try {
                // Android throws IllegalArgumentException when this connection was never bound,
                // such as when no device was chosen. The catch turns that into a log entry.
                unbindService(bluetoothServiceConnection);
            } catch (Exception e) {
                DEBUG.loge("Problem unbinding Bluetooth Service Connection");
                DEBUG.loge("Msg: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Cleanup bluetoothGatt
        try {
            // The GATT handle is taken from the service rather than from this activity's
            // bluetoothGatt field, and cleared once closed.
            if (bluetoothService.mBluetoothGatt != null) {
                bluetoothService.mBluetoothGatt.close();
                bluetoothService.mBluetoothGatt = null;
            }
        } catch (Exception e) {
            DEBUG.loge("Problem closing Bluetooth Gatt");
            DEBUG.loge("Msg: " + e.getMessage());
            e.printStackTrace();
        }

    }


    /*****************************************************************************
     * BLUETOOTH
     *****************************************************************************/

    /*
     * Service connection
     */
    public final ServiceConnection bluetoothServiceConnection = new ServiceConnection() {

        // Runs after deviceChosen binds the service. bluetoothDevice was set there before binding,
        // so its address is available here.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            if (BLE_DEBUGGING)
                DEBUG.loge("Service CONNECTING");

            // The LocalBinder hands back the service object itself, so later send, read and close
            // calls go straight to it.
            bluetoothService = ((BluetoothService.LocalBinder) service).getService();

            // Only when initialize succeeds is a connect attempted. STATE_CONNECTING is set only
            // when connect returns true, and STATE_CONNECTED follows later from the
            // ACTION_CONNECTED broadcast.
            if (bluetoothService.initialize()) {

                if (bluetoothService.connect(bluetoothDevice.getAddress()))
                    updateState(Constants.STATE_CONNECTING, "bluetoothServiceConnection()");

            } else {
                if (BLE_DEBUGGING)
                    DEBUG.loge("ERROR INITIALIZING BluetoothService");
            }
        }

        // Android calls this when the service's process goes away unexpectedly, not on a normal
        // unbind, so the app resets to the disconnected state.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (BLE_DEBUGGING)
                DEBUG.loge("Service DISCONNECTED");

            disconnectFromDevice();
        }
    };

    /*
        BROADCASTRECEIVER
     */
    private final BroadcastReceiver rfduinoReceiver = new BroadcastReceiver() {

        // Turns BluetoothService broadcasts into app actions: connection start, disconnect
        // cleanup, and handling of received packets.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (METHOD_TRACE_DEBUGGING)
                DEBUG.log("Method Started");

            final String action = intent.getAction();

            if (BluetoothService.ACTION_CONNECTED.equals(action)) {

                // updateUi compares this timestamp with the current time to decide whether a fresh
                // connection should continue the setup wizard.
                mGlobals.timeBLEConnectionStarted = System.currentTimeMillis();
                updateState(Constants.STATE_CONNECTED, "BR1 onReceive()");

            } else if (BluetoothService.ACTION_DISCONNECTED.equals(action)) {

                disconnectFromDevice();

            } else if (BluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {

                if (METHOD_TRACE_DEBUGGING)
                    DEBUG.log("Method Started");

                // Each received chunk gets its own task. With execute, Android 3.0 and later run
                // such tasks one at a time in submission order, so packets reach the parser in
                // arrival order.
                new BLEReceiverTask().execute(intent.getByteArrayExtra(BluetoothService.EXTRA_DATA));

            }
        }
    };

    /*
        BROADCASTRECEIVER
     */
    private final BroadcastReceiver scanModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (METHOD_TRACE_DEBUGGING)
                DEBUG.log("Method Started");

            // The default 0 matches neither STATE_ON nor STATE_OFF, and the turning-on and
            // turning-off states are ignored here.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (state == BluetoothAdapter.STATE_ON) {

                // Bluetooth coming on puts the app in the disconnected state. Through updateUi
                // this also sends LOOP_STOP to the background loop service.
                updateState(Constants.STATE_DISCONNECTED, "BR2 onReceive()");

                // Prepares the LE scanner as onResume does, which found Bluetooth off if it was.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
                    settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build();
                    filters = new ArrayList<ScanFilter>();
                }

            } else if (state == BluetoothAdapter.STATE_OFF) {

                // The status bar shows Bluetooth off. In updateUi this state changes nothing
                // besides the status refresh.
                updateState(Constants.STATE_BLUETOOTH_OFF, "BR2 onReceive()");

            }
        }
    };

    /**
     * Receives BkgLoopService's loop events and runs them on the UI thread, because they update
     * views and fragments.
     */
    private final BroadcastReceiver BkgLoopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String intAction = intent.getAction();

            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ACTION_CALL_UPDATE_LOOP and ACTION_CALL_UPDATE_UI are accepted but do
                    // nothing here.
                    switch (intAction){
                        case BkgLoopService.ACTION_CALL_UPDATE_LOOP:
                            break;
                        case BkgLoopService.ACTION_CALL_UPDATE_UI:
                            break;
                        case BkgLoopService.ACTION_CALL_UPDATE_BLE_RSSI:
                            // The strength shown comes from the RSSI value already stored on
                            // mGateway, not from the intent.
                            instance.mGateway.updateConnectionStrength( instance.mGateway.G_BLE_RSSI_APP_RX );
                            break;
                        case BkgLoopService.ACTION_CALL_UPDATE_STOP_LOOP:
                            // Clears the service's static running flag directly from the activity.
                            BkgLoopService.infiniteLoopTimerRunning = false;
                            break;
                        case BkgLoopService.ACTION_CALL_NEW_MINIS_AVAILABLE:
                            // The machines fragment is asked to check for newly reported minis.
                            FRAGMENT_MACHINES.checkForNewMinis();
                            break;
                    }
                }
            });

        }
    };

    /*
     * Update the Bluetooth state.
     */
    private void updateState(final int newState, String sender) {

        // Every APP_STATE change goes through this method, so the UI is always refreshed after it.
        // The sender text only labels the log line.
        DEBUG.log(" updateState: " +
                "STATE_CHANGE - " + "newState: " + newState + ", sender: " + sender);

        mGlobals.APP_STATE = newState;

        updateUi();

    }

    /*
        START SETUP WIZARD
    */
    public void startSetupWizard(boolean resp) {

        // true marks the wizard as active and opens the machines screen. onNavigationItemSelected
        // reads the flag when the user leaves that screen.
        if ( resp ) {

            mGlobals.isUsingSetupWizard = true;
            mGlobals.goToFragment(R.id.settings_machines, Constants.MACHINES_FRAGMENT_FLAG);

        } else {

            mGlobals.isUsingSetupWizard = false;

        }

    }

   /*
       INTERNAL RESTART
    */
    public void restartApp() {

        // Restarts by scheduling a launch of this activity about 100 ms ahead with AlarmManager
        // and then ending the process. FLAG_CANCEL_CURRENT replaces any pending intent already
        // held under the same request code.
        Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // RTC alarms use wall-clock time and do not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);

    }
    
    /*****************************************************************************
     * UI
     *
     * (also see values/styles.xml for color details)
     *****************************************************************************/

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Only the disconnected and connected states change services and gateway data. Every state,
     * including Bluetooth off and connecting, ends with the status bar refresh. Any exception is
     * logged, and the remaining steps of that call are skipped.
     */
    private void updateUi() {

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");

        try {

            switch (mGlobals.APP_STATE) {

                case Constants.STATE_DISCONNECTED:

                    // startService hands the LOOP_STOP action to BkgLoopService, creating the
                    // service if it is not running, so the stop request works even when the loop
                    // never started.
                    bkgLoopIntent = new Intent(this, BkgLoopService.class);
                    bkgLoopIntent.setAction(BkgLoopService.LOOP_STOP);
                    startService( bkgLoopIntent );

                    mGateway.updateGatewayInfo("No Device Detected", "-", 1, 99);
                    mGateway.isConnected = false;

                    // Machine counts are zeroed because no gateway is connected to report them.
                    mMachines.num_targeted_machines = 0;
                    mMachines.num_connected_machines = 0;

                    break;

                case Constants.STATE_CONNECTED:

                    bkgLoopIntent = new Intent(this, BkgLoopService.class);
                    bkgLoopIntent.setAction(BkgLoopService.LOOP_START);
                    // LOOP_START begins the background loop only once the link is up.
                    startService( bkgLoopIntent );

                    // Name and address come from the device chosen in deviceChosen, and the third
                    // argument is whatever bluetoothService.read() returns at connect time.
                    mGateway.updateGatewayInfo(bluetoothDevice.getName(), bluetoothDevice.getAddress(), bluetoothService.read(), 5 );

                    /*
                        Continue with the setup wizard when the connection was just made
                        from a wizard scan.
                     */
                    if ( ( ( System.currentTimeMillis() - mGlobals.timeBLEConnectionStarted ) < 1000 )
                            && wizard_for_ble )
                        startSetupWizard( true );

                    // The connected flag is set before the gateway data request, so code run from
                    // that request sees the gateway as connected.
                    mGateway.isConnected = true;

                    FRAGMENT_GATEWAY.getGatewayDataRequest();

                    break;
            }

            // Runs for every state, after the switch has updated mGateway.
            mGateway.updateGatewayUIConnectionStatus();

        } catch (Exception e) {

            DEBUG.loge("Error updating gateway status bar to CONNECTED");

        }

    }


    /*****************************************************************************
     * INTERFACES
     *
     * Used to receive interface events from other classes.
     ****************************************************************************/

    @Override
    public void fromConnectFragment(String method, byte[] data) {

        // Receives ConnectFragment requests by name. The meaning of data depends on the method: a
        // mode flag for "scan", the bytes to send for "send", and nothing used for
        // "disconnectBLE".
        DEBUG.log("Data: " + method);

        switch (method) {

            case "scan":

                // scan data[0] will be 1 for auto wizard, and 0 for manual setup
                if ( data[0] == 1 ) {

                    // Read later by the scan timer below and by updateUi to decide whether to
                    // auto-connect and continue the wizard.
                    wizard_for_ble = true;

                } else {

                    wizard_for_ble = false;

                }

                // The first manual search on Android 6+ is shorter, all others use the full period
                foundDevicesRSSI.clear();
                // searchCount counts scans for the life of this activity, so only the first scan
                // can be short. For example, a first manual scan on Android 6+ lasts 1000 ms, a
                // first wizard scan 3000 ms, and every later scan 3000 ms. SCAN_PERIOD is set
                // before scanLeDevice and the timer below read it, so the scan stop and the
                // result handling share one period.
                searchCount++;
                if ( searchCount < 2 ) {
                    if ( wizard_for_ble )
                        Constants.SCAN_PERIOD = 3000;
                    else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                        Constants.SCAN_PERIOD = 1000;
                    else
                        Constants.SCAN_PERIOD = 3000;
                } else {
                    Constants.SCAN_PERIOD = 3000;
                }

                // mDevices is cleared along with wizard_chosen_device, so a device seen in an
                // earlier scan can never be auto-chosen from this one.
                mDevices.clear();
                wizard_chosen_device = null;

                // Start scanning
                scanLeDevice(true);

                // The loading dialog goes up after the scan starts and stays until the timer below
                // dismisses it.
                showRoundProcessDialog(MainActivity.this, R.layout.animation_loading_dialog);

                // A copy taken now, so the timer sees the mode of this scan even if onResume
                // resets wizard_for_ble in the meantime.
                final boolean _wizard_for_ble = wizard_for_ble;
                // The TimerTask runs on the Timer's own background thread, not the UI thread, once
                // SCAN_PERIOD has passed.
                Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // One run only: the Timer's thread ends with it.
                        mTimer.cancel();

                        // A manual scan, or a wizard scan with no match, opens the device list. A
                        // wizard scan with matches connects straight to wizard_chosen_device,
                        // which is the last matching device found; if devices A and then B match,
                        // B is used.
                        if ( !_wizard_for_ble || wizard_chosen_device == null ) {

                            // The listing activity is started before the scan stops and the dialog
                            // closes.
                            Intent deviceListIntent = new Intent(getApplicationContext(), BluetoothDeviceListing.class);

                            startActivity(deviceListIntent);

                            mDialog.dismiss();

                            // Stop scanning
                            if (bluetoothAdapter != null &&
                                    bluetoothAdapter.isEnabled()) {
                                // Stops the scan at once. The runnable posted by scanLeDevice also
                                // stops it when SCAN_PERIOD ends.
                                scanLeDevice(false);
                            }


                        } else {

                            mDialog.dismiss();

                            mGlobals.toast("Connecting to: " + wizard_chosen_device.getName());

                            // The wizard's mini-discovery flags are cleared before connecting, so
                            // the new gateway's wizard starts from no mini found.
                            instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_FLAG = false;
                            instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_ID = 0;
                            instance.mGlobals.wizardFAST_WIZARD_MINI_RESPONDED = false;

                            deviceChosen( wizard_chosen_device );

                        }
                    }
                }, Constants.SCAN_PERIOD);

                break;

            case "send":

                DEBUG.log("Call BS");

                // The bytes are passed to the service as given, with no packet building here.
                bluetoothService.send(data);
                break;

            case "disconnectBLE":

                disconnectFromDevice();

                break;

            default:

                DEBUG.loge("No Method Found:" + method);
                break;
        }
    }


    /*****************************************************************************
     * CONTROLS
     *
     * Used to control application outcome by changes in UI.
     ****************************************************************************/

    public void machinesButtonClicked(View v) {
        // Opens the mini screen through the same navigation path as the drawer.
        mGlobals.goToFragment(R.id.settings_mini, Constants.MINI_FRAGMENT_FLAG);
    }


    /*****************************************************************************
     * DRAWER NAVIGATION
     *
     * see: activity_main.xml
     * see: menu_drawer.xml
     *****************************************************************************/
    public android.view.Menu thisMenu;

    public MenuItem fbItem;

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Keeps the menu object and returns true so the options menu is shown; nothing is inflated
        // into it here.
        thisMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings action is consumed without doing anything; any other item goes to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");

        // The method first runs cleanup for the screen being left, comparing the current
        // ON_FRAGMENT_FLAG with the chosen id, and then shows the chosen screen. Reselecting the
        // current screen skips both.
        int id = item.getItemId();

        // leaving the machines screen: stop calling mode and, in the setup wizard, target all untargeted minis
        if ( ( mGlobals.ON_FRAGMENT_FLAG == Constants.MACHINES_FRAGMENT_FLAG )
                && id != R.id.settings_machines ) {

            // Calling mode is left only when a gateway is connected.
            if ( mGateway.isConnected ) {

                FRAGMENT_MACHINES.enterCallingMode(false, false);

            }

            if ( mGlobals.isUsingSetupWizard ) {

                // In the wizard, every mini not yet targeted is targeted by clicking its button.
                // The key is checked again before the click, and only untargeted minis are
                // clicked; with minis 3 (targeted) and 7 (untargeted), only button 7 is clicked.
                if (mMachines.AllMyMinis != null && mMachines.AllMyMinis.size() >= 1) {

                    for (Map.Entry<Integer, Mini> entry : mMachines.AllMyMinis.entrySet()) {
                        final int _miniID = entry.getKey();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                if (mMachines.AllMyMinis.containsKey(_miniID)) {
                                    if (!mMachines.AllMyMinis.get(_miniID).getTargeted())
                                        mMachines.MinisButtons.get(_miniID).performClick();
                                }

                            }
                        });
                    }

                }

                // Leaving the machines screen always ends the wizard.
                mGlobals.isUsingSetupWizard = false;

            }

            // Connection priority is lowered when leaving the machines, gateway, mini or network
            // screen.
            mGlobals.updateBLEConnectionPriority( false );

        }

        // Leaving the gateway or mini screen stops the menu's refresh animation.
        if ( ( mGlobals.ON_FRAGMENT_FLAG == Constants.GATEWAY_FRAGMENT_FLAG
                && id != R.id.settings_gateway )
                || ( mGlobals.ON_FRAGMENT_FLAG == Constants.MINI_FRAGMENT_FLAG
                && id != R.id.settings_mini ) ) {

            // stop refresh animation
            mMenu.stopRotatingAnimation();


        }

        if ( mGlobals.ON_FRAGMENT_FLAG == Constants.GATEWAY_FRAGMENT_FLAG
                && id != R.id.settings_gateway ) {

            mGlobals.updateBLEConnectionPriority(false);

        }

        if ( mGlobals.ON_FRAGMENT_FLAG == Constants.MINI_FRAGMENT_FLAG
                && id != R.id.settings_mini ) {

            mGlobals.updateBLEConnectionPriority(false);

        }

        if ( mGlobals.ON_FRAGMENT_FLAG == Constants.NETWORK_FRAGMENT_FLAG
                && id != R.id.settings_network ) {

            mGlobals.updateBLEConnectionPriority(false);

        }

        if ( mGlobals.ON_FRAGMENT_FLAG == Constants.GAME_RECORDER_FRAGMENT_FLAG
                && id != R.id.nav_game_recorder ) {

            // Leaving the recorder stops its interval runner if one exists, and always clears the
            // recording flag.
            if ( FRAGMENT_GAME_RECORDER.recordingGameIntervalRunner != null ) {
                FRAGMENT_GAME_RECORDER.recordingGameIntervalRunner.stopTimerIntervalSimple();
            }

            mGlobals.GAME_RECORDING_IN_PROGRESS = false;

        }

        // msg only feeds the trace log at the end; it does not change the result.
        String msg = "Error";

        //get item.getItemId() from appropriate R.layout.menu in /res
        switch (id) {

            // use this for anything - service - that is not a true top level
            // fragment and requires non-standard headers
            case R.id.dev_hidden:

                // This item neither swaps fragments nor closes the drawer (see the check after the
                // switch).
                mGlobals.easterEggs();

                break;

            case R.id.hidden_view_game_builder:

                // Each screen case follows the same steps: act only when not already on that
                // screen, set the action bar title, replace the fragment under a tag, commit, and
                // record the new flag.
                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.GAMES_BUILDER_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_tttgb);

                    msg = getString(R.string.screen_tttgb);

                    currentFragment = FRAGMENT_GBTTT;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "tttgb_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.GAMES_BUILDER_FRAGMENT_FLAG;
                }

                break;

            case R.id.nav_auto:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.AUTOMATIC_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_automatic);

                    msg = getString(R.string.screen_automatic);

                    currentFragment = FRAGMENT_AUTOMATIC;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The buttons fragment goes into the second container in the same transaction,
                    // so both containers change together on commit. The automatic, positional,
                    // speed and throw screens do this; the other screens only replace
                    // fragment_container.
                    transaction.replace(R.id.fragment_container_2, FRAGMENT_BUTTONS, "buttons_fragment");
                    transaction.replace(R.id.fragment_container, currentFragment, "automatic_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.AUTOMATIC_FRAGMENT_FLAG;

                }

                break;

            case R.id.nav_commands:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.COMMANDS_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_commands);

                    msg = getString(R.string.screen_commands);

                    currentFragment = FRAGMENT_COMMANDS;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "commands_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.COMMANDS_FRAGMENT_FLAG;
                }

                break;

            case R.id.nav_connect:

                // Get the appropriate fragment and replace our current
                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.CONNECT_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText("");

                    msg = getString(R.string.screen_connect);

                    currentFragment = FRAGMENT_CONNECT;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "connect_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.CONNECT_FRAGMENT_FLAG;

                }

                break;

            case R.id.nav_game_recorder:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.GAME_RECORDER_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.record_a_game);

                    msg = getString(R.string.record_a_game);

                    currentFragment = FRAGMENT_GAME_RECORDER;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "game_rec_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.GAME_RECORDER_FRAGMENT_FLAG;
                }

                break;

            case R.id.nav_positional_control:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_positional_control);

                    msg = getString(R.string.screen_positional_control);

                    currentFragment = FRAGMENT_POSITIONAL_CONTROL;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container_2, FRAGMENT_BUTTONS, "buttons_fragment");
                    transaction.replace(R.id.fragment_container, currentFragment, "positional_control_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG;

                }

                break;

            case R.id.nav_speed_control:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.SPEED_CONTROL_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_speed_control);
                    msg = getString(R.string.screen_speed_control);

                    currentFragment = FRAGMENT_SPEED_CONTROL;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container_2, FRAGMENT_BUTTONS, "buttons_fragment");
                    transaction.replace(R.id.fragment_container, currentFragment, "speed_control_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.SPEED_CONTROL_FRAGMENT_FLAG;

                }

                break;

            case R.id.nav_throw:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.TTT_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_ttt);

                    msg = getString(R.string.screen_ttt);

                    currentFragment = FRAGMENT_TTT;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container_2, FRAGMENT_BUTTONS, "buttons_fragment");
                    transaction.replace(R.id.fragment_container, currentFragment, "ttt_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.TTT_FRAGMENT_FLAG;

                }

                break;

            case R.id.settings_calibrate:

                // msg is set before the check, so reselecting calibrate while already on it still
                // logs a label.
                msg = "Calibrate";

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.CALIBRATE_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_calibration);

                    msg = getString(R.string.screen_calibration);

                    currentFragment = FRAGMENT_CALIBRATE;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "calibration_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.CALIBRATE_FRAGMENT_FLAG;

                }

                break;

            case R.id.settings_games:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.GAMES_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_games);

                    msg = getString(R.string.screen_games);

                    currentFragment = FRAGMENT_GAMES;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "games_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.GAMES_FRAGMENT_FLAG;

                }

                break;

            case R.id.settings_gateway:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.GATEWAY_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_gateway);

                    msg = getString(R.string.screen_gateway);

                    currentFragment = FRAGMENT_GATEWAY;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "gateway_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.GATEWAY_FRAGMENT_FLAG;

                }

                break;

            case R.id.settings_machines:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.MACHINES_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_machines);

                    msg = getString(R.string.screen_machines);

                    currentFragment = FRAGMENT_MACHINES;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "machines_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.MACHINES_FRAGMENT_FLAG;

                }

                break;

            case R.id.settings_mini:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.MINI_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_mini);

                    msg = getString(R.string.screen_mini);

                    currentFragment = FRAGMENT_MINI;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "mini_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.MINI_FRAGMENT_FLAG;

                }

                break;

            case R.id.settings_network:

                if ( mGlobals.ON_FRAGMENT_FLAG != Constants.NETWORK_FRAGMENT_FLAG ) {

                    ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.screen_network);

                    msg = getString(R.string.screen_network);

                    currentFragment = FRAGMENT_NETWORK;

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, currentFragment, "network_fragment");

                    transaction.commit();

                    mGlobals.ON_FRAGMENT_FLAG = Constants.NETWORK_FRAGMENT_FLAG;

                }

                break;

            case R.id.settings_privacy_policy:

                msg = "Calibrate";

                // Opens the document in an external viewer; the current fragment and
                // ON_FRAGMENT_FLAG stay unchanged.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(("http://app-vendor.example/images/apps/Android_Privacy_Policy.pdf")));
                startActivity(browserIntent);

                break;

            default:

                // Unknown ids only produce a log message when tracing is on; the drawer still
                // closes.
                msg = "Menu Item click NOT HANDLED: " + item.getItemId();

                break;

        }

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Message: " + msg);

        // The drawer stays open only for the hidden developer item.
        if (id != R.id.dev_hidden) {
            mMenu.NAV_DRAWER.closeDrawer(GravityCompat.START);
        }

        // Returning true marks the item as handled and shows it selected in the drawer.
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. On the connect screen it asks before closing the
        // activity; on any other screen it returns to the connect screen.
        if (mMenu.NAV_DRAWER.isDrawerOpen(GravityCompat.START)) {

            mMenu.NAV_DRAWER.closeDrawer(GravityCompat.START);

        } else {

            if (mGlobals.ON_FRAGMENT_FLAG == Constants.CONNECT_FRAGMENT_FLAG) {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.warning_exit_title)
                        .setCancelable( false )
                        .setMessage(R.string.warning_exit_details)
                        .setPositiveButton(R.string.feedback_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the activity is finished; the process and any bound service
                                // are handled by the normal lifecycle from here.
                                MainActivity.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.feedback_cancel, null)
                        .show();

            } else {

                // Navigation back goes through onNavigationItemSelected, so the same leave-screen
                // cleanup runs as for a drawer tap.
                onNavigationItemSelected(mMenu.NAV_VIEW.getMenu().findItem(R.id.nav_connect));
                mMenu.NAV_VIEW.setCheckedItem(R.id.nav_connect);
                mGlobals.ON_FRAGMENT_FLAG = Constants.CONNECT_FRAGMENT_FLAG;
            }
        }
    }


    /*****************************************************************************
     * DEVICE SCANNING
     *****************************************************************************/

    private android.os.Handler mHandler;
    /**
     * RSSI of each matched device, keyed by address in discovery order, recorded when first seen
     * and cleared at the start of every scan.
     */
    public LinkedHashMap<String, Integer> foundDevicesRSSI = new LinkedHashMap<>();

    /**
     * Counts scan requests for the life of this activity object; only a count below 2 gives the
     * shorter first scan.
     */
    private int searchCount = 0;
    /**
     * Set by each scan request, reset in onResume, and read by updateUi to continue the wizard
     * after an auto-connect.
     */
    public boolean wizard_for_ble = false;


    /*****************************************************************************
     * KITKAT BLUETOOTH LE
     * LOLLIPOP BLUETOOTH LE
     *****************************************************************************/

    public void scanLeDevice(final boolean enable) {

        if (BLE_SCAN_DEBUGGING)
            DEBUG.loge("scanLeDevice(): This SDK: " + Build.VERSION.SDK_INT);

        // Starting a scan also posts its own stop to mHandler. SCAN_PERIOD is read when the stop
        // is posted, so it must be set before this call.
        if (enable) {

            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        bluetoothAdapter.stopLeScan(BLEScanners_KitKat.mLeScanCallback);
                    } else {
                        mLEScanner.stopScan(BLEScanners_LolliPop.mScanCallback);
                    }
                }
            }, Constants.SCAN_PERIOD);

            // Before Lollipop only devices advertising the service UUID are found
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Pre-Lollipop results arrive through BLEScanners_KitKat.mLeScanCallback.
                bluetoothAdapter.startLeScan(new UUID[]{BluetoothService.UUID_SERVICE}, BLEScanners_KitKat.mLeScanCallback);
            } else {

                // offer an app restart if the scanner fails to start
                try {
                    // On Lollipop and later the scanner, filters and settings are the ones
                    // prepared in onResume or when Bluetooth turned on.
                    mLEScanner.startScan(filters, settings, BLEScanners_LolliPop.mScanCallback);
                } catch (Exception e) {
                    DEBUG.loge(e.getMessage());
                    e.printStackTrace();
                    // The restart offer needs mGlobals for its dialog; without it the failure is
                    // only logged.
                    if (mGlobals != null) {
                        mGlobals.dialog_question("BLE Scanner Error", "We're sorry :( There appears to be an issue with the Bluetooth scanner. Restarting the app should solve this issue.\n\n" +
                                "Would you like to restart the app now?", "Yes", "Cancel", Constants.DIALOG_HANDLER_APP_CRASH_PERFORM_RESTART);
                    }
                }
            }

        } else {

            // Stops with the same callback object used to start, so the running scan is the one
            // stopped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                bluetoothAdapter.stopLeScan(BLEScanners_KitKat.mLeScanCallback);
            } else {
                mLEScanner.stopScan(BLEScanners_LolliPop.mScanCallback);
            }
        }
    }

    /**
     * Matched devices in discovery order. It is static, so it stays with the class rather than one
     * activity object, and it is cleared at the start of each scan.
     */
    public static List<BluetoothDevice> mDevices = new ArrayList<>();

    /**
     * Entry point for scan results. The work is moved to the UI thread, so mDevices and
     * foundDevicesRSSI are changed only there.
     */
    public void addFoundBLEDevice(BluetoothDevice device, int rssi) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (device != null)
                    addFoundDevice(device, rssi);

            }
        });

    }

    public void addFoundDevice(BluetoothDevice device, int rssi) {


        // A device is kept only if it is new, has a name of at least four characters, and the
        // name's first two characters are "CQ". For example, "CQ12" is kept, "CQ1" is too short,
        // and "XQ12" fails the prefix. indexOf uses BluetoothDevice.equals, which compares
        // addresses, so a repeated sighting is skipped and the first RSSI stays.
        if (device != null
                && mDevices.indexOf(device) == -1
                && device.getName() != null
                && device.getName().length() > 3
                && device.getName().substring(0, 2).equals("CQ")) {

            instance.DEBUG.log("##### BLE DEVICE NAME: " + device.getName() + ", RSSI: " + rssi);

            foundDevicesRSSI.put(device.getAddress(), rssi);
            mDevices.add( device );

            // Overwritten by each new match, so the wizard auto-connects to the last matching
            // device found.
            wizard_chosen_device = device;

        }
    }

    private BluetoothLeScanner mLEScanner;
    private ScanSettings settings;
    private List<ScanFilter> filters;

    private BluetoothDevice wizard_chosen_device;
    /**
     * Stores the device before binding, because onServiceConnected reads its address.
     * BIND_AUTO_CREATE creates the service if needed, and the connection continues asynchronously
     * in bluetoothServiceConnection.
     */
    public void deviceChosen( BluetoothDevice device ) {

        if (BLE_DEBUGGING)
            DEBUG.loge("DEVICE CHOSEN");

        bluetoothDevice = device;

        // start Service for bluetooth processing
        Intent rfduinoIntent = new Intent(this, BluetoothService.class);
        bindService(rfduinoIntent, bluetoothServiceConnection, BIND_AUTO_CREATE);

        return;

    }


    /*****************************************************************************
     * BLE HELPERS
     *****************************************************************************/

    /*
     * Called when the Gateway disconnects or a disconnect is requested.
     */
    public void disconnectFromDevice() {

        // Reached from the ACTION_DISCONNECTED broadcast, from onServiceDisconnected and from
        // ConnectFragment's "disconnectBLE". The UI reset runs on the UI thread, while the close,
        // unbind and navigation run on the calling thread. An exception there, such as unbinding a
        // service that is not bound, is logged and skips the remaining steps.
        try {

            if (BLE_DEBUGGING)
                DEBUG.loge("DEVICE DISCONNECTED");

            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    instance.mGlobals.toast("Disconnected from Gateway");

                    // Both known and discovered minis are wiped, because they belong to the
                    // gateway that is gone.
                    FRAGMENT_MACHINES.wipeAllMyMinis();
                    FRAGMENT_MACHINES.wipeAllDiscoveredMinis();

                    instance.mGateway.isConnected = false;

                    // Through updateUi this also sends LOOP_STOP and resets the gateway info and
                    // machine counts.
                    updateState(Constants.STATE_DISCONNECTED, "onServiceDisconnected()");
                }
            });

            // Close the connection and unbind the service
            bluetoothService.close();
            unbindService(bluetoothServiceConnection);

            // The user is returned to the connect screen unless already there.
            if ( mGlobals.ON_FRAGMENT_FLAG != Constants.CONNECT_FRAGMENT_FLAG )
                mGlobals.goToFragment( R.id.nav_connect, Constants.CONNECT_FRAGMENT_FLAG );

        } catch (Exception e) {

            DEBUG.loge("Problem disconnecting");
            DEBUG.loge("Msg: " + e.getMessage());
            e.printStackTrace();

        }
    }

    /*
     * Device functions.
     */
    public void sendToBLEDevice(View v) {

        if (METHOD_TRACE_DEBUGGING)
            DEBUG.log("Method Started");
        /*
            Send a fixed message as bytes
         */
        String msg = "1";
        // Sends the single character "1" as bytes in the platform charset; for this ASCII text it
        // is one byte.
        bluetoothService.send(msg.getBytes()); //send packet to RFDuino
    }

    public void updateGatewayBatteryLevelUI() {

        // Battery UI is updated only while the activity is in the foreground, on the UI thread,
        // always with the fixed argument 1.
        if ( mGlobals.APP_FOREGROUND_STATE ) {

            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.mGateway.updateBatteryLevel(1);
                }
            });

        }

    }

    /**
     * A static nested task that reaches the activity through the static instance. Only the first
     * array passed to execute is handled.
     */
    private static class BLEReceiverTask extends AsyncTask<byte[], Void, Void> {

        @Override
        protected Void doInBackground(byte[]... data) {
            // When DEBUG_RX is on, the raw bytes are logged before parsing.
            if (instance.mGlobals.DEBUG_RX)
                instance.mGlobals.debugPacketBytes("RX:", data[0], 1);
            instance.bluetoothPacketParser.receivePacket(data[0]);
            return null;
        }
    }

    /* Handle Android M type permissions
    */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void androidMPermissionRequest() {

        // The explanation dialog is shown only while the permission is missing. The system request
        // is made from its dismiss listener, so the prompt appears after the user closes the
        // explanation.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("This app needs location access");
            builder.setCancelable(false);
            builder.setMessage("Please grant location access so this app can detect beacons.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                }
            });
            builder.show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the location request code is handled; other codes fall through with no action.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                // Denial shows a notice, and dismissing it ends the process, so the app does not
                // keep running without location access.
                // An interrupted request gives empty results; onCreate asks again next time.
                if (grantResults.length == 0) {
                    return;
                }
                // Only one permission is requested, so the first entry of grantResults is its
                // answer.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DEBUG.log("coarse location permission granted");
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setCancelable(false);
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            System.exit(0);
                        }

                    });
                    builder.show();
                }
                return;
        }
    }


    /*
        Receive callbacks from other activities run by this activity. Used to determine if
        Bluetooth was turned on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (BLE_DEBUGGING)
            DEBUG.loge("Turn On Bluetooth Request Callback");

        // Only the enable-Bluetooth request is handled here. Accepting moves the app to the
        // disconnected state, ready to scan.
        if (requestCode == REQUEST_ENABLE_BT) {

            if (resultCode == RESULT_OK) {

                updateState(Constants.STATE_DISCONNECTED, "EnableBLERequestActivity");

            } else {

                updateState(Constants.STATE_BLUETOOTH_OFF, "EnableBLERequestActivity");
                // On refusal the state shows Bluetooth off, and an alert explains that Bluetooth
                // is required.
                mGlobals.dialog_alert(getString(R.string.BLE_REQUIRED_TITLE), getString(R.string.BLE_REQUIRED_EXPLAINATION));

            }

        }

    }

    /**
     * Only the location check runs, and only on Android 6 and later.
     */
    private void setupGpsandWifi() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            enableGPSRequest();

    }

    /**
     * Asks only when Wi-Fi is on. Yes turns Wi-Fi off through WifiManager, and No does nothing.
     */
    private void disableWifiRequest() {

        final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            AlertDialog.Builder wifiDialog = new AlertDialog.Builder(this);
            wifiDialog.setTitle("Disable Wifi");
            wifiDialog.setCancelable(false);
            wifiDialog.setMessage("Disabling Wifi has been proven to improve BLE connections and transmissions. Would you like to disable Wifi?");
            wifiDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    wifi.setWifiEnabled(false);
                }
            });

            wifiDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });
            wifiDialog.show();
        }

    }

    /**
     * Each provider check sits in its own try, so an exception leaves that flag false. The dialog
     * appears only when both the GPS and network providers are off.
     */
    private void enableGPSRequest() {

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        if (!gps_enabled && !network_enabled) {

            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Enable GPS");
            dialog.setCancelable(false);
            dialog.setMessage("We've detected that you are running an Android version of 6 or later. In these versions, GPS is often required to successfully connect to BLE devices. " +
                    "Would you like to turn on your location services now?");

            dialog.setPositiveButton("Enable Location Services", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Opens the system location settings; no result is awaited, and the providers
                    // are not checked again here.
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });

            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining leaves location off and only shows a toast.
                    mGlobals.toast("Gateway connection issues may exist");
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the full-screen loading dialog and stores it in mDialog for the scan timer to
     * dismiss.
     */
    public void showRoundProcessDialog(Context mContext, int layout) {

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes HOME and SEARCH key events; back is already blocked
                // because the dialog is not cancelable.
                return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        };

        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable( false );
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();

        // The custom layout is set after show, because AlertDialog installs its own content when
        // it is first shown and would otherwise replace this one.
        mDialog.setContentView(layout);

        // A clear window background, so only the layout's own drawing is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Colors.CLEAR_STATIC));
    }

}
