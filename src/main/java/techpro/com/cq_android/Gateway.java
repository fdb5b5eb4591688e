/*
 * Holds the state of one gateway device (identity, firmware, signal, battery, network scan lists,
 * synced-mini values) and draws parts of it in the navigation drawer. The constructor only stores
 * the activity; setup() must run after the layout exists, because it looks up the drawer views
 * that every update method draws into and fills the two network lists.
 * updateGatewayUIConnectionStatus turns the app state into drawer colours and text and sets
 * isConnected. The battery icon is always derived from G_BATT_VOLTAGE through calculateBattLevel,
 * and the signal icon from an RSSI-style value. When the gateway settings screen is shown, its
 * large settings view is also updated.
 */
package techpro.com.cq_android;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class Gateway{

    /**
     * Used for view lookups, resources, the debug logger and access to the other fragments.
     */
    private MainActivity mainActivity;
    /**
     * When true, the update methods log "Method Started".
     */
    boolean METHOD_TRACE_DEBUGGING = false;

    // Gateway Properties
    public String G_NAME = "NA"; // Name
    public String G_MAC_ADDR = "-"; // MAC Address
    public int G_ID = 0; // ID
    public int G_PAN_ID = 0; // PAN ID
    public String G_FIRMWARE = ""; // Firmware Version
    public int G_FIRMWARE_MAIN_VERSION = 0; // Firmware Main Version
    public int G_FIRMWARE_SUB_VERSION = 0; // Firmware Sub-Version
    public int G_FIRMWARE_BUILD_VERSION = 0; // Firmware Build-Version
    public String G_MANUFACTURE_DATE = "11-11"; // Manufacture Date Info
    public int G_BLE_RSSI_APP_RX = 0; // Signal Level Between APP <--> Gateway
    public int G_BLE_RSSI_GATEWAY_RX = 0; // Signal Level Received By Gateway
    /**
     * The battery icon is computed from this field, so it must be updated before
     * updateBatteryLevel for the icon to change.
     */
    public float G_BATT_VOLTAGE = 4.2f; // Battery Voltage
    public boolean G_IS_CHARGING = false; // Is Adapter Powered?
    public int G_NUM_CONNECTED_MINIS = 0; // Number of Connected Minis

    public String NET_CURRENT_CM = "-"; // Current Channel Mask
    public String NET_RECC_CM = "-"; // RECC

    /**
     * Null until setup(), which fills it with 101 entries of "10".
     */
    public List<String> NET_ED_VALUES;

    /**
     * Null until setup(); filled as strings, not numbers.
     */
    public List<String> NET_BEST_CHANNELS_VALUES;

    // Gateway Status
    public boolean isConnected = false;
    public int G_SYNCED_MINI_ID = 1;
    public int G_SYNCED_MINI_XBEE_MSB = 1;
    public int G_SYNCED_MINI_XBEE_LSB = 1;
    /**
     * Seven entries; only the last starts true.
     */
    public boolean[] G_FLAGS = {false, false, false, false, false, false, true};
    public int G_SYNCED_MINI_STATE = Constants.SYNCED_MINI_NONE;

    // Gateway XBee Data
    public XbeeData G_XBEE_DATA = new XbeeData();

    // Gateway UI Elements
    private LinearLayout connectionStatusContainer;
    /**
     * These views are null until setupGatewayStatusBar runs; the update methods draw into them.
     */
    private TextView connectionStatusText;
    private View gateway_battery_level, gateway_conn_strength;

    /*
    Constructor
     */
    public Gateway(MainActivity mActivity){
        // No views are looked up here, so this object can be built before the layout exists.
        this.mainActivity = mActivity;
    }
    /**
     * Finds the drawer views first, then fills the two lists; calling it again replaces both lists
     * with fresh defaults.
     */
    public void setup(){
        setupGatewayStatusBar();

        // Setup ED-Value List
        NET_ED_VALUES = new LinkedList<>();
        // Indices 0 to 100 inclusive, each starting at "10".
        for (int i = 0; i < 101; i++) {
            NET_ED_VALUES.add(Integer.toString(10));
        }

        // Setup Best Channels List (even numbers 0-98)
        NET_BEST_CHANNELS_VALUES = new LinkedList<>();
        // The double i++ steps by two, giving "0", "2", … "98": 50 entries.
        for (int i = 0; i < 100; i++, i++) {
            NET_BEST_CHANNELS_VALUES.add(Integer.toString(i));
        }
    }
    /**
     * Only the value 99 of _battLvl changes what is drawn (the unknown icon); any other value
     * draws a level computed from G_BATT_VOLTAGE.
     */
    public void updateGatewayInfo(String _name, String _macAddr, int _connStr, int _battLvl){
        this.setGName( _name );
        this.setGMac( _macAddr );
        updateConnectionStrength(_connStr);
        updateBatteryLevel(_battLvl);
    }

    /*
    Get/Set Methods
     */
    public void setGName(String name) { G_NAME = name; }
    public String getGName(){ return G_NAME; }
    public void setGMac(String macAddr){ G_MAC_ADDR = macAddr; }
    public String getGMac(){ return G_MAC_ADDR; }

    /*
    Public Universal Methods
     */
    public void setupGatewayStatusBar(){
        // Setup Navigation Drawer Connection Status Bar
        connectionStatusContainer = (LinearLayout) mainActivity.findViewById(R.id.connectionStatusContainer);
        connectionStatusText = (TextView) mainActivity.findViewById(R.id.connectionStatus);

        gateway_battery_level = mainActivity.findViewById(R.id.gateway_battery_level);
        gateway_conn_strength = mainActivity.findViewById(R.id.gateway_conn_strength);
    }
    /**
     * Any APP_STATE not handled below leaves the drawer and isConnected unchanged;
     * STATE_CONNECTING changes the drawer but not isConnected.
     */
    public void updateGatewayUIConnectionStatus(){
        // Update navigation drawer connectionStatus text and color
        // change connection status text color in nav drawer
        switch (mainActivity.mGlobals.APP_STATE) {
            case Constants.STATE_APP_STARTING:
                // Startup only clears the flag; the drawer is left as is.
                isConnected = false;
                break;

            case Constants.STATE_BLUETOOTH_OFF:
                connectionStatusContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.lightgrey_tborder));
                connectionStatusText.setTextColor(mainActivity.mColors.BLACK);
                connectionStatusText.setText(mainActivity.getString(R.string.state_bluetooth_off));

                // The search buttons are only touched when the connect screen is the one shown.
                if(mainActivity.mGlobals.ON_FRAGMENT_FLAG==Constants.CONNECT_FRAGMENT_FLAG) mainActivity.FRAGMENT_CONNECT.updateSearchButtonsStatus(false);

                isConnected = false;
                break;

            case Constants.STATE_DISCONNECTED:
                // If any drawer update fails, the error is logged and the rest of the block,
                // including clearing isConnected, is skipped.
                try {
                    connectionStatusContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.lightgrey_tborder));
                    connectionStatusText.setTextColor(mainActivity.mColors.BLACK);
                    connectionStatusText.setText(mainActivity.getString(R.string.state_disconnected));

                    ((TextView) mainActivity.findViewById(R.id.connectedDeviceName)).setText(this.G_NAME);
                    ((TextView) mainActivity.findViewById(R.id.connectedDeviceStatus)).setText(this.G_MAC_ADDR);
                    ((TextView) mainActivity.findViewById(R.id.connectedDeviceStatus)).setTextColor(mainActivity.mColors.WHITE);

                    if(mainActivity.mGlobals.ON_FRAGMENT_FLAG==Constants.CONNECT_FRAGMENT_FLAG) mainActivity.FRAGMENT_CONNECT.updateSearchButtonsStatus(false);

                    isConnected = false;

                } catch (Exception e){
                    mainActivity.DEBUG.loge("Error: unable to update nav drawer connection status text color. DISCONNECTED");
                }
                break;

            case Constants.STATE_CONNECTING:
                connectionStatusContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.darkblue_tborder));
                connectionStatusText.setTextColor(mainActivity.mColors.WHITE);
                connectionStatusText.setText(mainActivity.getString(R.string.state_connecting));
                break;

            case Constants.STATE_CONNECTED:
                try {
                    connectionStatusContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.blue_tborder));
                    connectionStatusText.setTextColor(mainActivity.mColors.WHITE);
                    // Shows the connected text followed by " to " and the gateway name.
                    connectionStatusText.setText(mainActivity.getString(R.string.state_connected) + " to " + this.G_NAME);

                    ((TextView) mainActivity.findViewById(R.id.connectedDeviceName)).setText(this.G_NAME);
                    ((TextView) mainActivity.findViewById(R.id.connectedDeviceStatus)).setText(this.G_MAC_ADDR);
                    ((TextView) mainActivity.findViewById(R.id.connectedDeviceStatus)).setTextColor(mainActivity.mColors.WHITE);

                    if(mainActivity.mGlobals.ON_FRAGMENT_FLAG==Constants.CONNECT_FRAGMENT_FLAG) mainActivity.FRAGMENT_CONNECT.updateSearchButtonsStatus(true);

                    // 82 is not the error code 99, so the icon is drawn from the stored voltage,
                    // not from 82.
                    updateBatteryLevel(82);
                    // Set after the drawer updates, so an exception above leaves isConnected
                    // unchanged.
                    isConnected = true;
                    break;

                } catch (Exception e){
                    mainActivity.DEBUG.loge("Error: unable to update nav drawer connection status text color. CONNECTED");
                }
                break;
        }
    }
    public int calculateBattLevel(){ /* maps the battery voltage (2.8V-4.2V) to a level between 1 and 7 */
        // map_double's result is rounded to the nearest int, so a mapped 4.5 becomes 5 and 4.49
        // becomes 4.
        return Math.round((float) mainActivity.mGlobals.map_double((double) this.G_BATT_VOLTAGE, Constants.GATEWAY_BATTERY_MIN, Constants.GATEWAY_BATTERY_MAX, 1.0, 7.0));
    }
    /**
     * Also refreshes the gateway screen's battery level when that screen is shown, then picks the
     * signal icon from strength.
     */
    public void updateConnectionStrength(int strength){
        if(METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        try {
            if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GATEWAY_FRAGMENT_FLAG) {
                mainActivity.FRAGMENT_GATEWAY.updateLargeSettings(this.calculateBattLevel());
            }

            // no signal
            if (strength == 1) {
                gateway_conn_strength.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_signal_0));
            } // bad signal
            else if (strength < -90) {
                gateway_conn_strength.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_signal_0_warning));
            } // very poor signal
            else if (strength < -80) {
                gateway_conn_strength.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_signal_1));
            } // poor signal
            else if (strength < -70) {
                gateway_conn_strength.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_signal_2));
            } // decent signal
            else if (strength < -60) {
                gateway_conn_strength.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_signal_3));
            } else {
                gateway_conn_strength.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_signal_4));
            }
        } catch (Exception ex){
            // Any failure, such as the views not yet looked up, is logged and no icon is changed.
            mainActivity.DEBUG.loge(ex.getMessage());
        }
    }
    public void updateBatteryLevel(int _battLevel){
        if(METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");

        int battLevel;
        try {
            // 99 draws the unknown icon and passes 99 on to the gateway screen.
            if(_battLevel == 99){ // if error code
                // set battery to unknown
                gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_unknown));
                if(mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GATEWAY_FRAGMENT_FLAG){ mainActivity.FRAGMENT_GATEWAY.updateLargeSettings(99); }

            } else { // must be a valid value

                // the level shown is derived from the stored battery voltage (1 to 7)
                battLevel = calculateBattLevel();

                // Update the settings fragment
                if(mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GATEWAY_FRAGMENT_FLAG){ mainActivity.FRAGMENT_GATEWAY.updateLargeSettings(battLevel); }

                // if is charging
                if(this.G_IS_CHARGING) {
                    // The charging and non-charging switches map levels 2–7 the same way; any
                    // level outside 2–7, including 1, falls to the 20% icon.
                    switch (battLevel){
                        case 2: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_30_charging)); break;
                        case 3: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_50_charging)); break;
                        case 4: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_60_charging)); break;
                        case 5: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_80_charging)); break;
                        case 6: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_90_charging)); break;
                        case 7: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_100_charging)); break;
                        default: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_20_charging)); break;
                    }
                } else{
                    switch (battLevel){
                        case 2: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_30)); break;
                        case 3: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_50)); break;
                        case 4: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_60)); break;
                        case 5: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_80)); break;
                        case 6: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_90)); break;
                        case 7: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_100)); break;
                        default: gateway_battery_level.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_battery_20)); break;
                    }
                }
            }
        } catch (Exception ex){
            mainActivity.DEBUG.loge(ex.getMessage());
        }
    }
    public void runRFScan(){
        // gateway RF scan command
        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_RUN_NETWORK_SCAN, Constants.XBEE_BLE_ONLY_GATEWAY_COMM, true, true);

    }
}
