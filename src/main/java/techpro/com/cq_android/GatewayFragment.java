/*
 * Shows the details of the connected gateway and lets the user change which Mini the gateway's
 * buttons control. onAttach stores the hosting MainActivity. onActivityCreated then looks up the
 * header views and builds the scrolling list, so updateLargeSettings must not run before it. After
 * that, buildSettingsContainer and updateLargeSettings can be called again to redraw from the
 * fields in mainActivity.mGateway. The three sync buttons store a target in syncMiniID and open a
 * confirmation dialog, and runMiniSync later sends the matching BLE packet for that stored target.
 * The public request methods each send one BLE command to the gateway or to the targeted Mini.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GatewayFragment extends Fragment{

    /**
     * Controls the "Method Started" trace logs. While it is false, none of those log lines run.
     */
    private boolean        METHOD_TRACE_DEBUGGING = false;

    //Main Activity Reference:::
    private MainActivity         mainActivity;
    private GatewayFragmentInterface interfaceImplementor;
    /**
     * Callback contract for passing a tag and a raw byte payload out of this fragment.
     */
    public interface GatewayFragmentInterface {
        void fromGatewayFragment(String tag, byte[] data);
    }

    //Scroll View Container Layout (Holds all the list of text / settings):::
    private LinearLayout       gateway_image_view;
    /**
     * buildSettingsContainer empties this container and then adds every list row to it in display
     * order.
     */
    private LinearLayout       gateway_info_scroll_view_container;
    private TextView           g_name_title;
    /**
     * Despite its name, this view shows the serial-style string from buildSN, which
     * updateBattLevels sets.
     */
    private TextView           g_firmware_title;

    /**
     * These three battery views are set only in updateBattLevels.
     */
    private ImageView          g_display_batt_icon;
    private TextView           g_display_batt_percentage;
    private TextView           g_display_batt_voltage;

    /**
     * These BLE signal views are set in updateBLESigLevels. The icon reflects the app-side RSSI
     * only.
     */
    private ImageView          g_display_signal_icon;
    private TextView           g_display_signal_rssi_simblee;
    private TextView           g_display_signal_rssi;
    private TextView           g_display_signal_xbee_rssi_mini;

    /**
     * These XBee signal views are set in updateXbeeSigLevels.
     */
    private ImageView          g_display_xbee_signal_icon;
    private TextView           g_display_xbee_signal_rssi;

    //SYNCHED MINI CONFIG VALUES::
    private int []             syncBtnIDs    = {0,0,0};
    /**
     * Holds the pending sync choice between the confirmation dialog and runMiniSync: a targeted
     * mini ID, 254 for all minis, or 253 for clear. It must be set before the dialog opens, because
     * runMiniSync reads only this field.
     */
    public  int                syncMiniID    = 0;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MainActivity. Every later
        // callback and helper reads mainActivity, so it must be set here first.
        mainActivity = (MainActivity) activity;
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_gateway, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");
        // The views are found through mainActivity.findViewById, so they can only be found after
        // the fragment's view is part of the activity hierarchy. That is why this runs here and
        // not in onCreateView.
        setupUIElements();
        mainActivity.mGlobals.updateContainersUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This raises the BLE connection priority each time the screen comes to the front.
        mainActivity.mGlobals.updateBLEConnectionPriority(true);
    }

    /**
     * Looks up every header and list view, sizes their text, builds the list, and asks the gateway
     * for fresh data if it supports that request.
     */
    private void setupUIElements() {
        ////////////////////////////
        //Setup UI Elements:
        ////////////////////////////
        gateway_image_view                        = (LinearLayout)mainActivity.findViewById(R.id.gateway_image_view);
        gateway_info_scroll_view_container        = (LinearLayout)mainActivity.findViewById(R.id.gateway_info_scroll_view_container);

        g_name_title                              = (TextView)mainActivity.findViewById(R.id.g_name_title);
        g_firmware_title                          = (TextView)mainActivity.findViewById(R.id.g_firmware_title);

        g_display_batt_icon                       = (ImageView)mainActivity.findViewById(R.id.g_display_batt_icon);
        g_display_batt_percentage                 = (TextView)mainActivity.findViewById(R.id.g_display_batt_percentage);
        g_display_batt_voltage                    = (TextView)mainActivity.findViewById(R.id.g_display_batt_voltage);

        g_display_signal_icon                     = (ImageView)mainActivity.findViewById(R.id.g_display_signal_icon);
        g_display_signal_rssi_simblee             = (TextView)mainActivity.findViewById(R.id.g_display_signal_rssi_simblee);
        g_display_signal_rssi                     = (TextView)mainActivity.findViewById(R.id.g_display_signal_rssi);

        g_display_xbee_signal_icon                = (ImageView)mainActivity.findViewById(R.id.g_display_xbee_signal_icon);
        g_display_xbee_signal_rssi                = (TextView)mainActivity.findViewById(R.id.g_display_xbee_signal_rssi);

        try
        {
            // If any id is missing, setTextSize throws, the catch logs the error, and every call
            // after the failing one is skipped.
            mainActivity.mGlobals.setTextSize(R.id.g_name_title,             R.dimen.text_size_l);
            mainActivity.mGlobals.setTextSize(R.id.g_firmware_title,         R.dimen.text_size_s);

            mainActivity.mGlobals.setTextSize(R.id.g_display_batt_percentage,R.dimen.text_size_xs);
            mainActivity.mGlobals.setTextSize(R.id.g_display_batt_voltage,   R.dimen.text_size_xs);

            mainActivity.mGlobals.setTextSize(R.id.g_display_signal_rssi_simblee,   R.dimen.text_size_xs);
            mainActivity.mGlobals.setTextSize(R.id.g_display_signal_rssi,    R.dimen.text_size_xs);

            mainActivity.mGlobals.setTextSize(R.id.g_display_xbee_signal_rssi, R.dimen.text_size_xs);

            // These title views are only resized here and are not kept in fields.
            mainActivity.mGlobals.setTextSize(R.id.g_display_batt_title,  R.dimen.text_size_s);
            mainActivity.mGlobals.setTextSize(R.id.g_display_ble_title,   R.dimen.text_size_s);
            mainActivity.mGlobals.setTextSize(R.id.g_display_xbee_title,  R.dimen.text_size_s);

        }catch(NullPointerException e)
        {
            mainActivity.DEBUG.loge("Cant find element: " + e.getMessage());
            mainActivity.DEBUG.loge("::: " + e.getStackTrace());
        }

        ////////////////////////////
        //Setup Scroll View
        ////////////////////////////
        buildSettingsContainer();  //Builds Scroll View Container Listing

        // The request goes out after the list is built, so the list first shows whatever mGateway
        // already holds. Gateways at or below firmware 3.0.2 are not asked.
        if(mainActivity.mGateway.isConnected &&
                mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3,0,2))
        {
            getGatewayDataRequest();
        }
    }

    /**
     * Posts the rebuild to the UI thread, so callers on other threads can use it. Clearing the
     * container first means that repeated calls replace the rows instead of adding duplicates.
     */
    public void buildSettingsContainer() {
        MainActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gateway_info_scroll_view_container.removeAllViews();

                if(mainActivity.mGateway.isConnected)
                {
                    addTitleBar("Gateway Info", false, 0);
                    addSetting("ID:",              mainActivity.mGateway.G_ID);
                    // The PAN ID is shown in decimal, followed by the upper-cased result of
                    // twoByteIntToHex in parentheses. For example, 4660 is shown as 4660 with its
                    // hex form after it.
                    String pan_str = Integer.toString(mainActivity.mGateway.G_PAN_ID) + " (0x" + mainActivity.mGlobals.twoByteIntToHex(mainActivity.mGateway.G_PAN_ID).toUpperCase() + ")";
                    addSetting("PAN ID:",         pan_str);
                    addSetting("Firmware:",        mainActivity.mGateway.G_FIRMWARE);
                    addSetting("MAC:",             mainActivity.mGateway.G_MAC_ADDR);

                    // The stored manufacture date is parsed as month-hyphen-year. If parsing
                    // fails, d keeps the current time, so the row shows the current month and
                    // year.
                    SimpleDateFormat sdf = new SimpleDateFormat("M-y");
                    Date d = new Date();

                    try
                    {
                        d = sdf.parse(mainActivity.mGateway.G_MANUFACTURE_DATE);

                    }catch(ParseException ex)
                    {
                        mainActivity.DEBUG.loge(ex.getStackTrace() + "*********************" + ex.getMessage());
                    }

                    // The same formatter is reused to print the full month name and a four-digit
                    // year.
                    sdf.applyPattern("MMMM, yyyy");
                    addSetting("Man. Date:",  sdf.format(d));
                    addSetting("Number of Connected Minis:", mainActivity.mGateway.G_NUM_CONNECTED_MINIS);

                    addTitleBar("Gateway Flags", false, 40);
                    // Only flag indices 0 to 3 and 6 get rows. The other indices are not shown.
                    addSetting("SD Card Detect Error:",  mainActivity.mGateway.G_FLAGS[0]);
                    addSetting("SD Init Error:",         mainActivity.mGateway.G_FLAGS[1]);
                    addSetting("SD File Open Error:",    mainActivity.mGateway.G_FLAGS[2]);
                    addSetting("EEPROM Error/Default:",  mainActivity.mGateway.G_FLAGS[3]);
                    addSetting("CM Default Set:",        mainActivity.mGateway.G_FLAGS[6]);

                    if(mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3,0,2))
                    {
                        // addSettingBar finds the next row by its title string and puts the three
                        // sync buttons in place of a value column. That is why the value passed
                        // for it is empty.
                        addTitleBar("Gateway Mini-Sync", false, 40);
                        //And then add the Sync-All and Clear Sync buttons:
                        addSetting(getString(R.string.sync_bar_title),     "");
                        //sync status text:
                        switch(mainActivity.mGateway.G_SYNCED_MINI_STATE)
                        {
                            // If the state matches none of the three constants, no Sync Status row
                            // is added. The ID and address rows still follow.
                            case Constants.SYNCED_MINI_NONE:
                                addSetting("Sync Status:", "Default");
                                break;
                            case Constants.SYNCED_MINI_SINGLE:
                                addSetting("Sync Status:", "Single");
                                break;
                            case Constants.SYNCED_MINI_BROADCAST:
                                addSetting("Sync Status:", "Broadcast");
                                break;
                            default:
                                break;
                        }
                        addSetting("Synced Mini ID:", mainActivity.mGateway.G_SYNCED_MINI_ID);
                        // The hex is not zero-padded. For example, 255 shows as 0xFF and 10 shows
                        // as 0xA.
                        addSetting("Synced Mini MSB:", "0x" + Integer.toHexString(mainActivity.mGateway.G_SYNCED_MINI_XBEE_MSB).toUpperCase());
                        addSetting("Synced Mini LSB:", "0x" + Integer.toHexString(mainActivity.mGateway.G_SYNCED_MINI_XBEE_LSB).toUpperCase());
                    }

                    addTitleBar("Xbee Settings", false, 40);
                    // This adds rows 1 through 19 of the XBee data, and on newer firmware a
                    // diagnostics title partway through.
                    addXbeeSettingsRows();
                }
                else
                {
                    if(mainActivity.mGateway.isConnected)
                    {    //This fw doesn't support the Gateway Data Request Yet:
                        gateway_info_scroll_view_container.addView(mainActivity.mGlobals.buildEmptyListingContainer("This feature may not be supported by this gateway version"));
                    }else
                    {
                        gateway_info_scroll_view_container.addView(mainActivity.mGlobals.buildEmptyListingContainer("Please Connect to a Gateway"));
                    }
                }
                // A blank spacer row is added after either branch, so the list always ends with an
                // empty row.
                addSetting(" ",              " ");

            }
        });
    }

    /**
     * Left-pads G_ID with zeros to six digits. For example, 42 becomes "000042" and 123456 stays
     * as it is. Any value below 10, including a negative one, gets five zeros, so -5 becomes
     * "00000-5". Values of seven digits or more are returned without padding.
     */
    private String buildSN_MID()
    {
        String str = "";
        if(mainActivity.mGateway.G_ID < 10)
            str += "00000";
        else if(mainActivity.mGateway.G_ID < 100)
            str += "0000";
        else if(mainActivity.mGateway.G_ID < 1000)
            str += "000";
        else if(mainActivity.mGateway.G_ID < 10000)
            str += "00";
        else if(mainActivity.mGateway.G_ID < 100000)
            str += "0";
        else
            str += "";

        return str + Integer.toString(mainActivity.mGateway.G_ID);
    }

    /**
     * Left-pads a version number to three digits. For example, 7 becomes "007", 45 becomes "045",
     * and 300 stays "300". Values of 1000 or more keep all their digits, so the result gets
     * longer.
     */
    private String buildSN_addFW(int versionNumber)
    {
        String str = "";
        if(versionNumber < 10)
            str += "00";
        else if(versionNumber < 100)
            str += "0";

        return str += Integer.toString(versionNumber);
    }

    /**
     * Joins the six-digit ID, the main, sub and build firmware numbers at three digits each, and
     * the manufacture month and year at four digits. In-range values give 19 characters. For
     * example, ID 42 with firmware 3.0.2 starts with "000042003000002".
     */
    private String buildSN()
    {
        String finalSN = "";

        finalSN += buildSN_MID(); //Adds our ID, zero padded to 6 digits:
        finalSN += buildSN_addFW(mainActivity.mGateway.G_FIRMWARE_MAIN_VERSION); //Next its our main board main version, padded to 3 chars
        finalSN += buildSN_addFW(mainActivity.mGateway.G_FIRMWARE_SUB_VERSION); //Next its our main board sub version, padded to 3 chars
        finalSN += buildSN_addFW(mainActivity.mGateway.G_FIRMWARE_BUILD_VERSION); //Next its our main board build version, padded to 3 chars
        //Now for the Manufacture date, in Month-Year format:
        SimpleDateFormat sdf = new SimpleDateFormat("M-y");
        Date d = new Date();

        try
        {
            // If parsing fails, d stays at the current time, so the last four characters come from
            // the current month and year.
            d = sdf.parse(mainActivity.mGateway.G_MANUFACTURE_DATE);

        }catch(ParseException ex)
        {
            mainActivity.DEBUG.loge(ex.getStackTrace() + "*********************" + ex.getMessage());
        }
        // Two-digit month followed by two-digit year, with no separator.
        sdf.applyPattern("MMyy");
        finalSN += sdf.format(d);

        return finalSN;
    }

    /**
     * Every addSetting overload turns its value into a string and passes it to addSettingBar. A
     * boolean becomes "true" or "false", and a float uses Float.toString, so 3.5f becomes "3.5".
     */
    private void addSetting(String settingName, String value)
    {
        addSettingBar(settingName, value);
    }

    private void addSetting(String settingName, int value)
    {
        addSettingBar(settingName, Integer.toString(value));
    }

    private void addSetting(String settingName, float value)
    {
        addSettingBar(settingName, Float.toString(value));
    }

    private void addSetting(String settingName, boolean value)
    {
        addSettingBar(settingName, (value? "true" : "false"));
    }

    /**
     * Builds one list row as a 2-weight spacer, a name column, a value column and a closing
     * 2-weight spacer. A normal row uses 2+66+30+2 = 100. The "Serial Number:" row widens the
     * value to 50, giving 2+46+50+2. The sync row gives up the value column for three buttons of
     * 1+9 each, giving 2+66+30+2, and its value argument is ignored.
     */
    private void addSettingBar(String settingName, String value)
    {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        if(settingName.equals(getString(R.string.sync_bar_title)))
        {
            settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(66.0f, settingName, true));
            addSyncButtons(settingContainer);
        }
        else
        {
            if(settingName.equals("Serial Number:"))
            {
                settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(46.0f, settingName, true));
                settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(50.0f, value, false));
            }
            else
            {
                settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(66.0f, settingName, true));
                settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(30.0f, value, false));
            }

        }
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        gateway_info_scroll_view_container.addView(settingContainer);
    }

    /**
     * Adds a section heading row with weights 2+96+2 = 100. If addButton is true, the title
     * shrinks to 86 and 10 of the 100 are left unfilled, because this method adds no button.
     * topPadding goes to setPadding, so it is in pixels. Callers pass 0 for the first section and
     * 40 for later ones.
     */
    private void addTitleBar(String settingName, boolean addButton, int topPadding)
    {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2, ""));
        settingContainer.setPadding(0, topPadding, 0, 0);

        if(addButton)
        {
            settingContainer.addView(mainActivity.mGlobals.buildTitleContainerH2(86, settingName));
        }
        else
        {
            settingContainer.addView(mainActivity.mGlobals.buildTitleContainerH2(96, settingName));
        }
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2, ""));
        gateway_info_scroll_view_container.addView(settingContainer);
    }

    /**
     * Adds rows for indices 1 to 19, skipping index 0. On firmware later than 3.0.2 it reads
     * xbee_data and inserts the diagnostics heading before index 14. Otherwise it reads
     * xbee_full_data, where indices 1 to 5 use the two-column row and 6 to 19 use the three-column
     * row. Each lookup must return an array with at least four entries, because index 3 is always
     * read.
     */
    public void addXbeeSettingsRows()
    {
        for(int i = 1; i < 20; i ++)
        {
            if(mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3,0,2))
            {
                // The firmware check is repeated on each pass. The data set and the row layout
                // both depend on it.
                if(i == 14)
                    addTitleBar("Xbee Diagnostics", false, 40);

                addXbeeSettingBar(mainActivity.mGateway.G_XBEE_DATA.xbee_data.get(i));
            }
            else
            {
                if(i == 22)
                    addTitleBar("Xbee Diagnostics", false, 40);

                if(i < 6)
                {
                    addXbeeSettingBar2(mainActivity.mGateway.G_XBEE_DATA.xbee_full_data.get(i));
                }
                else
                {
                    addXbeeSettingBar(mainActivity.mGateway.G_XBEE_DATA.xbee_full_data.get(i));
                }
            }

        }
    }

    /**
     * Three-column row with weights 2+8+40+48+2 = 100. It shows values[0], values[1] and
     * values[3], and never reads values[2].
     */
    private void addXbeeSettingBar(String[] values)
    {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));

        //ValueDescription
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(8.0f, values[0], true));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(40.0f, values[1], true));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(48.0f, values[3], false));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        gateway_info_scroll_view_container.addView(settingContainer);
    }
    /**
     * Two-column row with weights 2+40+56+2 = 100. It shows values[0] and values[3].
     */
    private void addXbeeSettingBar2(String[] values)
    {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));

        //ValueDescription
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(40.0f, values[0], true));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(56.0f, values[3], false));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        gateway_info_scroll_view_container.addView(settingContainer);
    }

    /**
     * Refreshes the header area in this order: BLE signal, XBee signal, battery together with the
     * name and serial text, and then the product image. Only the battery icon uses batt_level.
     */
    public void updateLargeSettings(int batt_level)
    {
        updateBLESigLevels();
        updateXbeeSigLevels();
        updateBattLevels(batt_level);
        updateGatewayImage();
    }

    /**
     * Replaces the product image on each call, so repeated calls leave only one image. Any
     * exception is logged and not rethrown, for example a null container before setup or a null
     * getActivity() after detach.
     */
    private void updateGatewayImage()
    {
        try
        {
            gateway_image_view.removeAllViews();
            gateway_image_view.addView(new DrawImages(getActivity(), R.drawable.prod_gateway));
            if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Gateway Image");
        }catch(Exception e)
        {
            mainActivity.DEBUG.loge("EXCPN: " + e.getMessage());
        }
    }

    /**
     * Sets the name and serial header text, then the battery text and icon. The two header setText
     * calls are outside the try block, so an exception from them leaves the method.
     */
    private void updateBattLevels(int level)
    {
        int drawable_icon;
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");

        g_name_title.setText(mainActivity.mGateway.G_NAME);
        g_firmware_title.setText(buildSN());

        try
        {
            // A level of 99 marks the battery as unknown. Both labels become "?", and the charging
            // flag is not checked.
            if(level == 99)
            {
                drawable_icon = R.drawable.ic_battery_unknown_blue;
                g_display_batt_percentage.setText("?");
                g_display_batt_voltage.setText("?");
            }
            else
            {
                // The voltage is mapped from the range GATEWAY_BATTERY_MIN to GATEWAY_BATTERY_MAX
                // onto 0 to 100. "##.##" prints at most two decimals, so 87.456 becomes "87.46%"
                // and 100.0 becomes "100%".
                double battPercentage = mainActivity.mGlobals.map_double(mainActivity.mGateway.G_BATT_VOLTAGE, Constants.GATEWAY_BATTERY_MIN, Constants.GATEWAY_BATTERY_MAX, 0.0, 100.0);
                g_display_batt_percentage.setText(new DecimalFormat("##.##").format(battPercentage) + "%");
                g_display_batt_voltage.setText(new DecimalFormat("##.##").format(mainActivity.mGateway.G_BATT_VOLTAGE) + "v");

                // Charging and not charging use the same level-to-icon table and differ only in
                // the icon set. Levels 2 to 7 pick the 30 to 100 icons, and any other level, such
                // as 0, 1 or 8, falls to the 20 icon.
                if(mainActivity.mGateway.G_IS_CHARGING)
                {
                    switch(level)
                    {
                        case 2:
                            drawable_icon = R.drawable.ic_battery_30_charging_blue;
                            break;
                        case 3:
                            drawable_icon = R.drawable.ic_battery_50_charging_blue;
                            break;
                        case 4:
                            drawable_icon = R.drawable.ic_battery_60_charging_blue;
                            break;
                        case 5:
                            drawable_icon = R.drawable.ic_battery_80_charging_blue;
                            break;
                        case 6:
                            drawable_icon = R.drawable.ic_battery_90_charging_blue;
                            break;
                        case 7:
                            drawable_icon = R.drawable.ic_battery_100_charging_blue;
                            break;
                        default:
                            drawable_icon = R.drawable.ic_battery_20_charging_blue;
                            break;
                    }
                }
                else
                {
                    switch(level)
                    {
                        case 2:
                            drawable_icon = R.drawable.ic_battery_30_blue;
                            break;
                        case 3:
                            drawable_icon = R.drawable.ic_battery_50_blue;
                            break;
                        case 4:
                            drawable_icon = R.drawable.ic_battery_60_blue;
                            break;
                        case 5:
                            drawable_icon = R.drawable.ic_battery_80_blue;
                            break;
                        case 6:
                            drawable_icon = R.drawable.ic_battery_90_blue;
                            break;
                        case 7:
                            drawable_icon = R.drawable.ic_battery_100_blue;
                            break;
                        default:
                            drawable_icon = R.drawable.ic_battery_20_blue;
                            break;
                    }
                }
            }

            //Update the battery icon
            mainActivity.mGlobals.changeIcon(g_display_batt_icon, drawable_icon);

        }catch(Exception e)
        {
            mainActivity.DEBUG.loge(e.getMessage());
        }
    }

    /**
     Helper function to update BLE Signal levels
     **/
    private void updateBLESigLevels()
    {
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");
        int sig_icon;

        try
        {
            //Get the RSSI value from the gateway and the app
            int gBLERssi = mainActivity.mGateway.G_BLE_RSSI_GATEWAY_RX;
            int aBLERssi = mainActivity.mGateway.G_BLE_RSSI_APP_RX;

            //Set the Label value
            g_display_signal_rssi_simblee.setText("G: " + Integer.toString(gBLERssi));
            g_display_signal_rssi.setText("A: " + Integer.toString(aBLERssi));

            //Set the icon depending on the value
            if(mainActivity.mGateway.G_BLE_RSSI_APP_RX == 1)
            {
                sig_icon = R.drawable.ic_signal_0_blue;
            }
            else if(mainActivity.mGateway.G_BLE_RSSI_APP_RX < -90)
            {
                sig_icon = R.drawable.ic_signal_0_warning_blue;
            }
            else if(mainActivity.mGateway.G_BLE_RSSI_APP_RX < -80)
            {
                sig_icon = R.drawable.ic_signal_1_blue;
            }
            else if(mainActivity.mGateway.G_BLE_RSSI_APP_RX < -70)
            {
                sig_icon = R.drawable.ic_signal_2_blue;
            }
            else if(mainActivity.mGateway.G_BLE_RSSI_APP_RX < -60)
            {
                sig_icon = R.drawable.ic_signal_3_blue;
            }
            else
            {
                sig_icon = R.drawable.ic_signal_4_blue;
            }
            //Set the image of the icon
            mainActivity.mGlobals.changeIcon(g_display_signal_icon, sig_icon);
        }catch(Exception e)
        {
            mainActivity.DEBUG.loge(e.getMessage());
        }
    }

    /**
     * Uses the same rules and thresholds as the BLE icon, applied to the gateway's XBee RSSI, but
     * with the green icon set. For example, -85 gives one bar and -60 gives four.
     */
    private void updateXbeeSigLevels()
    {
        if(METHOD_TRACE_DEBUGGING)mainActivity.DEBUG.log("Method Started");

        int sig_icon;
        try
        {
            //Get RSSI from Xbee
            int gXBRssi = mainActivity.mGateway.G_XBEE_DATA._XBEE_RSSI_;

            //Set Label
            g_display_xbee_signal_rssi.setText("G: " + Integer.toString(gXBRssi));

            if(gXBRssi == 1)
            {
                sig_icon = R.drawable.ic_signal_0_green;
            }
            else if(gXBRssi < -90)
            {
                sig_icon = R.drawable.ic_signal_0_warning_green;
            }
            else if(gXBRssi < -80)
            {
                sig_icon = R.drawable.ic_signal_1_green;
            }
            else if(gXBRssi < -70)
            {
                sig_icon = R.drawable.ic_signal_2_green;
            }
            else if(gXBRssi < -60)
            {
                sig_icon = R.drawable.ic_signal_3_green;
            }
            else
            {
                sig_icon = R.drawable.ic_signal_4_green;
            }
            //Set Icon
            mainActivity.mGlobals.changeIcon(g_display_xbee_signal_icon, sig_icon);
        }catch(Exception e)
        {
            mainActivity.DEBUG.loge(e.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////// THE METHOD FOR ADDING THE CLEAR SYNCED MINIS / SYNC TO ALL MINIS BAR
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void addSyncButtons(LinearLayout parent_container)
    {
        // The loop runs once per entry in syncBtnIDs, which gives three buttons. Index 0 is sync
        // single, 1 is sync all and 2 is clear. Each button is added after a 1-weight spacer
        // inside a 9-weight container.
        for(int i = 0; i < syncBtnIDs.length; i++)
        {
            //Button containers
            RelativeLayout syncBtnContainer       = mainActivity.mGlobals.buildDeleteButtonContainer(9.0f); //Button container
            RelativeLayout syncBtnContainerSpacer = mainActivity.mGlobals.buildDeleteButtonContainer(1.0f); //Button container spacer

            //Mark the button matching the current sync state as active
            boolean isActive = false;
            // Only the button that matches G_SYNCED_MINI_STATE is shown as active. A state outside
            // the three constants leaves all three inactive.
            switch(i)
            {
                case 0:
                    if(mainActivity.mGateway.G_SYNCED_MINI_STATE == Constants.SYNCED_MINI_SINGLE)
                        isActive = true;
                    break;
                case 1:
                    if(mainActivity.mGateway.G_SYNCED_MINI_STATE == Constants.SYNCED_MINI_BROADCAST)
                        isActive = true;
                    break;
                case 2:
                    if(mainActivity.mGateway.G_SYNCED_MINI_STATE == Constants.SYNCED_MINI_NONE)
                        isActive = true;
                    break;
            }

            ImageButton tempSyncBtn = mainActivity.mGlobals.buildSyncButtonButton(syncBtnContainer, i, isActive);
            // The anonymous listener cannot capture the changing loop variable i, so a final copy
            // holds this button's index.
            final int tmpSyncID = i;

            //Now add the onclick listener to the button
            tempSyncBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each button only stores a choice and opens a dialog. Nothing is sent to the
                    // gateway until runMiniSync runs.
                    switch(tmpSyncID)
                    {
                        case 0:
                            sync_singleListener();
                            break;
                        case 1:
                            sync_allListener();
                            break;
                        case 2:
                            sync_clearListener();
                            break;
                    }
                }
            });

            //Add spacer into the parent layout view (Before the button)
            parent_container.addView(syncBtnContainerSpacer);
            //Add the button into the layout
            parent_container.addView(syncBtnContainer);
        }
    }

    private void sync_singleListener()
    {
        // Exactly one targeted Mini is required. Zero or several targets give the info dialog
        // instead.
        if(MainActivity.instance.mMachines.num_targeted_machines == 1)
        {
            //Lets get our targeted mini ID first:
            syncMiniID = mainActivity.mMachines.getOneTargetedMini();
            String miniName = "";
            // If the ID has no entry in AllMyMinis, the name stays empty and the dialog shows only
            // the ID in parentheses.
            if(mainActivity.mMachines.AllMyMinis.get(syncMiniID) != null)
            {
                miniName = mainActivity.mMachines.AllMyMinis.get(syncMiniID).getName();
            }
            MainActivity.instance.mGlobals.dialog_question("Synchronize Mini", "Are you sure you would like to synchronize " + miniName + "(" + syncMiniID + ") with the Gateway?\n\nIMPORTANT! Once this is done, no other Minis can be controlled with the gateway buttons until you sync another Mini, Sync All Minis, or Clear Synced Minis.", "Yes", "Cancel", Constants.DIALOG_HANDLER_SYNC_MINI);
        }
        else
        {
            // This path uses DIALOG_HANDLER_NONE and leaves syncMiniID unchanged.
            MainActivity.instance.mGlobals.dialog_question("Synchronize Mini", "Please target only 1 Mini, or ALL of the Minis you are connected to.", "OK", "", Constants.DIALOG_HANDLER_NONE);
        }
    }

    private void sync_allListener()
    {
        // Marks the choice as broadcast. runMiniSync matches this value against the same constant.
        syncMiniID = Constants.XBEE_BROADCAST_ADDRESS;
        MainActivity.instance.mGlobals.dialog_question("Synchronize All Minis", "Are you sure you would like to synchronize ALL Minis with the Gateway?\n\nIMPORTANT! This sets up the gateway so that it will control ALL Minis that are on the gateways network. The mobile app will not be needed to use the gateway buttons, but the buttons will command ALL minis on the network.", "Yes", "Cancel", Constants.DIALOG_HANDLER_SYNC_MINI);
    }

    private void sync_clearListener()
    {
        // 253 is the value that runMiniSync treats as clear.
        syncMiniID = 253;
        MainActivity.instance.mGlobals.dialog_question("Clear Synchronized Minis", "Are you sure you would like to clear all synchronized Minis from the Gateway?\n\nThe gateway will be returned to a state where the buttons will only work when Minis are connected through the app first. In this state the mobile device must be connected to any Minis you wish to control with the buttons on the gateway.", "Yes", "Cancel", Constants.DIALOG_HANDLER_SYNC_MINI);
    }

    /**
     * Carries out the sync choice stored in syncMiniID. The values 253 and 254 are reserved here for
     * clear and broadcast; every other value, including any real mini ID, goes to the default
     * branch. Every branch schedules the same delayed task (1, 3000) after sending.
     */
    public void runMiniSync()
    {
        switch(syncMiniID)
        {
            //Clear All Synced Minis
            case 253:
                // Clearing sends the unsync command over the gateway-only channel.
                MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_UNSYNC_GATEWAY_BUTTONS, Constants.XBEE_BLE_ONLY_GATEWAY_COMM, true, true);
                mainActivity.mGlobals.runDelayedBackgroundTask(Constants.TASK_ID_GET_SYNC_DATA, 3000);
                break;

            //Sync broadcast mode:
            case Constants.XBEE_BROADCAST_ADDRESS:
                // Broadcast sync sends the sync command over the gateway-only channel, with no
                // Mini address.
                MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_SYNC_GATEWAY_BUTTONS, Constants.XBEE_BLE_ONLY_GATEWAY_COMM, true, true);
                mainActivity.mGlobals.runDelayedBackgroundTask(Constants.TASK_ID_GET_SYNC_DATA, 3000);
                break;

            //Ok, just sync the targeted mini:
            default:
                // The packet is addressed with XBEE_TARGETED_MINI_ADDRESS. syncMiniID itself is
                // not passed to sendNewBLEPacket.
                MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_SYNC_GATEWAY_BUTTONS, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
                mainActivity.mGlobals.runDelayedBackgroundTask(Constants.TASK_ID_GET_SYNC_DATA, 3000);
                break;
        }
    }

    public void getCurrentlySyncedMini()
    {
        // Only sends the query. The reply is handled outside this class.
        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_GET_SYNCED_MINI_ID, Constants.XBEE_BLE_ONLY_GATEWAY_COMM, true, true);
    }

    public void getGatewayDataRequest()
    {
        // Asks the gateway for its data, the same request that setupUIElements sends on newer
        // firmware.
        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_RETURN_GATEWAY_DATA, Constants.XBEE_BLE_ONLY_GATEWAY_COMM, true, true);
    }

    public void getGatewayXbeeSimpleDataRequest()
    {
        // Asks the gateway for its XBee settings over the gateway-only channel.
        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_G_XB_SETTINGS, Constants.XBEE_BLE_ONLY_GATEWAY_COMM, true, true);
    }

    public void getFullDebugDataRequest()
    {
        // Only shows the warning dialog with DIALOG_LONG_SCAN_NOTICE. The request itself is sent
        // separately by sendGetFullDebugDataRequest.
        MainActivity.instance.mGlobals.dialog_question("Old Data Retrieval", "We've detected that you have an older Gateway. Retrieving the information on this screen is going to take a little longer than normal (up tp 3 minutes).\n\nDuring this time you will not be able to use your Gateway or Mini.\n\nWould you like to proceed with this process?", "Yes", "Cancel", Constants.DIALOG_LONG_SCAN_NOTICE);

    }

    public void sendGetFullDebugDataRequest()
    {
        // Unlike the gateway-only requests above, this debug request is addressed with
        // XBEE_TARGETED_MINI_ADDRESS.
        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_DEBUG_DEBUG_RETURN, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
    }
}
