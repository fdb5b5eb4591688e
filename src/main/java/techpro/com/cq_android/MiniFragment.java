/*
 * Shows one mini's details: the editable name, the serial text, battery and signal icons, and a
 * scrolling list of info, error, variable, Xbee and optional raw-debug rows. Every value is read
 * from mainActivity.mMachines.AllMyMinis under the key _MINI_ID. Once the host activity is
 * created, setupUIElements looks up the views, picks the targeted mini and calls updateSettings.
 * On the UI thread, updateSettings retargets that mini, refreshes the header through
 * updateLargeSettings and rebuilds the list with the add*Bar helpers. The name title either
 * submits a rename packet or cancels back to the stored name, and EDIT_NAME_HAS_FOCUS blocks
 * refreshes while the name is being typed.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MiniFragment extends Fragment {

    /**
     * Host activity captured in onAttach; every view lookup, dialog, packet send and machine
     * lookup below goes through it.
     */
    private MainActivity mainActivity;
    private boolean METHOD_TRACE_DEBUGGING = false;
    /**
     * Key into mMachines.AllMyMinis for the mini being shown; it starts at 0 and is reassigned by
     * selectMiniAndRefreshDetails and updateSettings.
     */
    public int _MINI_ID = 0;

    private ImageView m_display_batt_icon, m_display_signal_icon;
    private TextView m_display_batt_percentage, m_display_batt_voltage,
            m_display_signal_rssi_simblee, m_display_signal_rssi,
            m_sn_title;
    public EditTextCustom m_name_title;
    private LinearLayout mini_image_view, mini_info_scroll_view_container;

    /**
     * Holds the trimmed, truncated and filtered name from requestNameChange; it is assigned just
     * before the rename packet is sent.
     */
    public String NEW_MINI_NAME_REQUEST = "";

    private MiniFragmentInterface interfaceImplementor;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity that is
        // not a MainActivity.
        mainActivity = (MainActivity) activity;
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
    }

    /**
     * Callback shape taking a source label and a byte payload; the interfaceImplementor field is
     * typed with it.
     */
    public interface MiniFragmentInterface {
        void fromMiniFragment(String data_src, byte[] dataBytes);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mini, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        // This runs after onCreateView, so the inflated layout exists when setupUIElements looks
        // its views up through the activity.
        setupUIElements();
        // Called after the fragment's own views are bound, so the shared container refresh sees
        // this fragment fully set up.
        mainActivity.mGlobals.updateContainersUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first, so coming back to this screen re-requests
        // the BLE connection priority with true.
        mainActivity.mGlobals.updateBLEConnectionPriority(true);
    }

   /**
    * Written by the focus listener on m_name_title; while it is true, updateSettings returns at
    * once, so a refresh cannot overwrite text the user is typing.
    */
   private boolean EDIT_NAME_HAS_FOCUS = false;
    /**
     * Set only by addEditNameSettingBar, which keeps the EditText it builds here.
     */
    private EditText EDIT_NAME_EditText;

    private void setupUIElements() {
        // Views are found through the activity rather than the fragment view, so these ids must be
        // unique within the whole activity hierarchy.
        mini_image_view = (LinearLayout) mainActivity.findViewById(R.id.mini_image_view);
        mini_info_scroll_view_container = (LinearLayout) mainActivity.findViewById(R.id.mini_info_scroll_view_container);
        // FIELD_ID tags this custom EditText as the mini-name field.
        m_name_title = (EditTextCustom) mainActivity.findViewById(R.id.m_name_title); m_name_title.FIELD_ID = Constants.ET_ID_MINI_NAME;
        m_sn_title = (TextView) mainActivity.findViewById(R.id.m_sn_title);
        m_display_batt_icon = (ImageView) mainActivity.findViewById(R.id.m_display_batt_icon);
        m_display_batt_percentage = (TextView) mainActivity.findViewById(R.id.m_display_batt_percentage);
        m_display_batt_voltage = (TextView) mainActivity.findViewById(R.id.m_display_batt_voltage);
        m_display_signal_icon = (ImageView) mainActivity.findViewById(R.id.m_display_signal_icon);
        m_display_signal_rssi_simblee = (TextView) mainActivity.findViewById(R.id.m_display_signal_rssi_simblee);
        m_display_signal_rssi = (TextView) mainActivity.findViewById(R.id.m_display_signal_rssi);

        mainActivity.mGlobals.setEditTextSize(m_name_title, R.dimen.text_size_l);
        mainActivity.mGlobals.setTextSize(R.id.m_sn_title, R.dimen.text_size_s);

        mainActivity.mGlobals.setTextSize(R.id.m_display_batt_voltage, R.dimen.text_size_xs);
        mainActivity.mGlobals.setTextSize(R.id.m_display_batt_percentage, R.dimen.text_size_xs);
        mainActivity.mGlobals.setTextSize(R.id.m_display_signal_rssi_simblee, R.dimen.text_size_xs);
        mainActivity.mGlobals.setTextSize(R.id.m_display_signal_rssi, R.dimen.text_size_xs);

        mainActivity.mGlobals.setTextSize(R.id.m_display_batt_title, R.dimen.text_size_s);
        mainActivity.mGlobals.setTextSize(R.id.m_display_xbee_title, R.dimen.text_size_s);

        // Passing 1 means "no id given", so the currently targeted mini is looked up instead.
        selectMiniAndRefreshDetails(1);
        // When the gateway is not connected, the name-field listeners are set up here; when it is
        // connected, getMiniDataRequest is called instead.
        if (mainActivity.mGateway.isConnected) {
            getMiniDataRequest();
        } else {
            setupEditTextMiniName();
        }
    }
    /**
     * The value 1 is treated as "not set" on both ends: an argument of 1 goes through the
     * targeted-mini lookup, and a lookup result of 1 counts as no target and shows a dialog. Any
     * other argument is taken as the id directly. Only the branches that set getMiniDetailsFlag go
     * on to updateSettings.
     */
    public void selectMiniAndRefreshDetails(int miniID) {
        boolean getMiniDetailsFlag = false;

        if (miniID == 1) {
            //miniID was not set, get the selected miniFragment
            //make sure miniFragment exists!
            int temp_connected_minis = mainActivity.mMachines.getNumberOfConnectedMachines();
            // With no connected machines, the user is asked to connect minis and nothing is
            // refreshed.
            if (temp_connected_minis >= 1) {
                int targetedMini_temp = mainActivity.mMachines.getOneTargetedMini();
                if (targetedMini_temp == 1) {
                    mainActivity.mGlobals.dialog_need_minis_targeted();
                } else {
                    getMiniDetailsFlag = true;
                    _MINI_ID = targetedMini_temp;
                }
            } else {
                mainActivity.mGlobals.dialog_need_minis_connection();
            }
        } else {
            //miniID WAS set, this is a miniFragment_ID
            _MINI_ID = miniID;
            getMiniDetailsFlag = true;
        }

        if (getMiniDetailsFlag) {
            updateSettings(_MINI_ID);
        }
    }

    /**
     * _MINI_ID is assigned before the Runnable is posted, and the Runnable reads the field when it
     * runs, so a later call can change which mini it renders. The list is cleared first, so each
     * refresh replaces the rows instead of appending to them.
     */
    public void updateSettings(int newMiniID) {
        if (EDIT_NAME_HAS_FOCUS) { return; }
        _MINI_ID = newMiniID;

        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                mini_info_scroll_view_container.removeAllViews();
                // Every mini is untargeted first, so after this block at most the one mini shown
                // here is targeted again.
                mainActivity.mMachines.unTargetAllMinis();
                if (mainActivity.mMachines.AllMyMinis.containsKey(_MINI_ID)) {
                    mainActivity.mMachines.targetMini(_MINI_ID);
                    updateLargeSettings(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_BATT_LEVEL);
                } else {
                    // The current mini is gone, so try to target another one
                    boolean miniTargeted = mainActivity.mMachines.targetOneMini();
                    if (!miniTargeted) {
                        return;
                    } else {
                        int tempMiniID = mainActivity.mMachines.getOneTargetedMini();
                        if (!mainActivity.mMachines.AllMyMinis.containsKey(tempMiniID)) {
                            return;
                        } else {
                            _MINI_ID = tempMiniID;
                            updateLargeSettings(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_BATT_LEVEL);
                        }
                    }
                }

                // From here on, every row reads AllMyMinis.get(_MINI_ID), which holds a value
                // because both branches above return unless the key is present.
                if (mainActivity.mGateway.isConnected) {
                    addTitleBar("Mini Info", false, 0);
                    addSetting("ID:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ID);
                    addSetting("Thrower:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_THROWER);
                    addSetting("Encoder Type:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ENCODER);
                    // Error flag 0 marks a lost connection, so it is negated: false in
                    // M_ERROR_FLAGS[0] is shown as Connected: true.
                    addSetting("Connected:", !mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ERROR_FLAGS[0]);

                        // Shows the PAN ID in decimal, followed by its uppercase hex form from
                        // twoByteIntToHex inside "(0x...)".
                        String pan_str = Integer.toString(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_PAN_ID) + " (0x" + mainActivity.mGlobals.twoByteIntToHex(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_PAN_ID).toUpperCase() + ")";
                    addSetting("PAN ID:", pan_str);

                    addSetting("Firmware:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FIRMWARE);
                    // M_FLAGS holds armed at 0 and safety at 1; slots 2 to 4 are listed further
                    // down under Mini Errors as SD card errors.
                    addSetting("Is Armed:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FLAGS[0]);
                    addSetting("Safety On:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FLAGS[1]);
                    addSetting("Queued Commands:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).getNumCommandsInQueue());
                    addSetting("Clay Count:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).getClayCount());
                    addTitleBar("Mini Technical Details", false, 40);
                    addSetting("Machine State:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).getStateReadable());
                    addSetting("Shutdown Reason:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).getShutdownStatusReadable());
                    addTitleBar("Mini Errors", false, 40);
                    addSetting("IMU Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ERROR_FLAGS[1]);
                    addSetting("Calibration Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ERROR_FLAGS[2]);
                    addSetting("Rotate Motor Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ERROR_FLAGS[3]);
                    addSetting("Tilt Motor Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ERROR_FLAGS[4]);
                    addSetting("Roll Motor Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ERROR_FLAGS[5]);
                    addSetting("Arm Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ERROR_FLAGS[6]);
                    addSetting("ABS Encoder Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_ERROR_FLAGS[7]);
                        addSetting("SD Detect Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FLAGS[2]);
                    addSetting("SD Init Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FLAGS[3]);
                    addSetting("SD Logging Error:", mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FLAGS[4]);
                    addTitleBar("Mini Vars", false, 40);
                    // Adds entries 1 through 55 of mini_full_data_vars, using element 0 of each
                    // entry as the label and element 1 as the value. Entry 0 is never read here.
                    for (int i = 1; i < 56; i++) {
                        addSetting(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).mini_full_data_vars.get(i)[0], mainActivity.mMachines.AllMyMinis.get(_MINI_ID).mini_full_data_vars.get(i)[1]);
                    }
                    addTitleBar("Xbee Settings", false, 40);
                    addXbeeSettingsRows();
                    // The raw debug dump is added only in dev mode, as the last section.
                    if (mainActivity.mGlobals.dev_mode_activated) {
                        addTitleBar("Raw Data Output", false, 40);
                        addRawDataBar();
                    }

                } else {
                    if (mainActivity.mGateway.isConnected) {
                        mini_info_scroll_view_container.addView(mainActivity.mGlobals.buildEmptyListingContainer("This feature may not be supported by this gateway version"));
                    } else {
                        mini_info_scroll_view_container.addView(mainActivity.mGlobals.buildEmptyListingContainer("Please Connect to Gateway."));
                    }
                }
                // A blank row added at the end of every path that reaches here, including the
                // placeholder paths.
                addSetting(" ", " ");
            }
        });
    }

    // Serial number: six-digit mini ID, three-digit firmware parts, then MMyy of the manufacture date
    private String buildSN_MID() {
        String str = "";
        if (_MINI_ID < 10) {
            str += "00000";
        } else if (_MINI_ID < 100) {
            str += "0000";
        } else if (_MINI_ID < 1000) {
            str += "000";
        } else if (_MINI_ID < 10000) {
            str += "00";
        } else if (_MINI_ID < 100000) {
            str += "0";
        } else {
            str = "" + str;
        }
        str += Integer.toString(_MINI_ID);
        return str;
    }
    /**
     * Pads to three digits: 7 becomes "007" and 12 becomes "012". Values of 1000 or more are not
     * cut and come out longer.
     */
    private String buildSN_addFW(int versionNumber) {
        String str = "";
        if (versionNumber < 10) {
            str += "00";
        } else if (versionNumber < 100) {
            str += "0";
        }
        str += Integer.toString(versionNumber);
        return str;
    }
    /**
     * Joins the padded id, the main, sub and build firmware parts, and the date, e.g. id 42 with
     * firmware 1.2.3 gives "000042001002003" followed by the MMyy text. The stored date is parsed
     * as month, a hyphen, then year, and applyPattern reuses the same formatter to write it back
     * as a two-digit month and a two-digit year.
     */
    private String buildSN() {
        String finalSN = "";
        finalSN += buildSN_MID();
        finalSN += buildSN_addFW(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FIRMWARE_MAIN_VERSION);
        finalSN += buildSN_addFW(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FIRMWARE_SUB_VERSION);
        finalSN += buildSN_addFW(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_FIRMWARE_BUILD_VERSION);
        SimpleDateFormat sdf = new SimpleDateFormat("M-y");
        // If parsing fails, manufactureDate keeps the current date and that date is formatted instead.
        Date manufactureDate = new Date();
        try {
            manufactureDate = sdf.parse(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_MANUFACTURE_DATE);
        } catch (ParseException ex) {
            mainActivity.DEBUG.loge(ex.getStackTrace() + "*********************" + ex.getMessage());
        }
        sdf.applyPattern("MMyy");
        finalSN += sdf.format(manufactureDate);
        return finalSN;
    }


    private void addSetting(String settingName, String value) {
        addSettingBar(settingName, value);
    }
    private void addSetting(String settingName, int value) {
        addSettingBar(settingName, Integer.toString(value));
    }
    private void addSetting(String settingName, float value) {
        addSettingBar(settingName, Float.toString(value));
    }
    private void addSetting(String settingName, boolean value) {
        addSettingBar(settingName, (value) ? "true" : "false");
    }
    /**
     * Each row is a horizontal container whose weights add up to 100: 2 of margin, the label, the
     * value, then 2 of margin. Serial-number rows split the space 46/50; all other rows split it
     * 30/66.
     */
    private void addSettingBar(String settingName, String value) {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        if (settingName.equals("Serial Number:")) {
            settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(46.0f, settingName, true));
            settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(50.0f, value, false));
        } else {
            settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(30.0f, settingName, true));
            settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(66.0f, value, false));
        }
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        mini_info_scroll_view_container.addView(settingContainer);
    }

    /**
     * topPadding spaces a section from the one above it; callers pass 0 for the first title and 40
     * for the rest. With addButton the title takes 86 instead of 96, so the weights add up to 90
     * rather than 100.
     */
    private void addTitleBar(String settingName, boolean addButton, int topPadding) {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        settingContainer.setPadding(0, topPadding, 0, 0);
        if (addButton) {
            settingContainer.addView(mainActivity.mGlobals.buildTitleContainerH2(86.0f, settingName));
        } else {
            settingContainer.addView(mainActivity.mGlobals.buildTitleContainerH2(96.0f, settingName));
        }
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        mini_info_scroll_view_container.addView(settingContainer);
    }

    /**
     * Adds Xbee entries 1 through 22. Before entry 17 it inserts a "Xbee Diagnostics" title, so
     * entries 1 to 16 sit under Xbee Settings and 17 to 22 under Diagnostics.
     */
    public void addXbeeSettingsRows() {
        for (int i = 1; i < 23; i++) {
            if (i == 17) {
                addTitleBar("Xbee Diagnostics", false, 40);
            }
            addXbeeSettingBar(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_XBEE_DATA.xbee_full_data_mini.get(i));
        }
    }

    /**
     * Uses columns 0, 1 and 3 of the entry with weights 8/40/48, so the array needs at least four
     * elements; element 2 is not shown.
     */
    private void addXbeeSettingBar(String[] values) {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(8.0f, values[0], true));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(40.0f, values[1], true));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(48.0f, values[3], false));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        mini_info_scroll_view_container.addView(settingContainer);
    }

    private void addRawDataBar() {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        // The whole ALL_DEBUG_DATA_STRING goes into one cell with no label.
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(96.0f, mainActivity.mGlobals.ALL_DEBUG_DATA_STRING, false));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        mini_info_scroll_view_container.addView(settingContainer);
    }

    private void addEditNameSettingBar(String title, String placeholder) {
        LinearLayout settingContainer = mainActivity.mGlobals.buildListingContainer();
        settingContainer.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.button_games_list));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        settingContainer.addView(mainActivity.mGlobals.buildSettingTextContainer(40.0f, title, true));
        EDIT_NAME_EditText = mainActivity.mGlobals.buildEditTextContainer(placeholder);
        settingContainer.addView(mainActivity.mGlobals.buildSettingEditTextContainer(56.0f, EDIT_NAME_EditText));
        settingContainer.addView(mainActivity.mGlobals.buildTextContainer(2.0f, ""));
        mini_info_scroll_view_container.addView(settingContainer);
    }



    /**
     * May run more than once, because updateLargeSettings calls it on every refresh. The Android
     * set*Listener calls replace the previous listener, so repeated calls do not stack handlers.
     */
    private void setupEditTextMiniName() {
        m_name_title.setBackgroundColor(mainActivity.mColors.CLEAR);

        // Fires when the text field gains or loses focus.
        m_name_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the focus state into the flag that updateSettings checks before it
                // rebuilds anything.
                EDIT_NAME_HAS_FOCUS = hasFocus;
                if (EDIT_NAME_HAS_FOCUS) {
                }
            }
        });

        // Fires when an editor action occurs
        m_name_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                boolean returnValue = false;
                // Only the GO action submits the name; any other action returns false, so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    closeEditText(false);
                    returnValue = true;
                }
                return returnValue;
            }
        });

        // A tap anywhere on the fragment container cancels the edit and puts the stored name back.
        mainActivity.findViewById(R.id.fragment_mini_frag_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditText(true);
            }
        });

    }

    public void closeEditText(boolean cancelRequest) {
        editTextNameChange(cancelRequest);
    }
    /**
     * The checks run in this order: with no gateway or an unknown _MINI_ID, the field shows " ? "
     * whatever the request was. Otherwise a cancel puts back M_NAME, and anything else goes
     * through requestNameChange.
     */
    private void editTextNameChange(boolean cancelRequest) {

        if (!mainActivity.mGateway.isConnected || !mainActivity.mMachines.AllMyMinis.containsKey(_MINI_ID)) {
            mainActivity.DEBUG.loge("Not connected, Return Text Back to Normal");
            m_name_title.setText(" ? ");
            return;
        }

        if (cancelRequest) {
            mainActivity.DEBUG.loge("Return Text Back to Normal");
            m_name_title.setText(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_NAME);
        } else {
            mainActivity.DEBUG.loge("New Name Request!");
            requestNameChange();
        }

    }
    private void requestNameChange() {
        String enteredText = m_name_title.getText().toString();

        // The text is trimmed before it is cut to 12 characters and is not trimmed again after the
        // characters below are removed.
        enteredText = enteredText.trim();

        //limit the length to at most 12 characters
        if (enteredText.length() > 12) {
            enteredText = enteredText.substring(0,12);
        }

        //remove dang funny characters
        enteredText = enteredText.replace("~", "");
        enteredText = enteredText.replace("}", "");
        enteredText = enteredText.replace("{", "");
        enteredText = enteredText.replace("*", "");


        // An empty result or an unchanged name sends nothing and puts the stored name back in the
        // field.
        if (enteredText.length() < 1) {
            m_name_title.setText(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_NAME);
            return;
        } else if (enteredText.equals(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_NAME)) {
            m_name_title.setText(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_NAME);
            return;
        } else {
            NEW_MINI_NAME_REQUEST = enteredText;
            MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_SET_MACHINE_NAME, Constants.XBEE_TARGETED_MINI_ADDRESS, false, true);
            // The field keeps the requested text rather than M_NAME until a later refresh puts the
            // stored name back.
            m_name_title.setText(enteredText);
            return;
        }
    }

    /**
     * Order matters only in that setupEditTextMiniName runs last, after updateBattLevels has
     * already written M_NAME into the title. battLevel is used only to detect the 99 "unknown"
     * value.
     */
    public void updateLargeSettings(int battLevel) {
        updateXbeeSigLevels();
        updateBattLevels(battLevel);
        updateMiniImage();
        setupEditTextMiniName();
    }

    private void updateMiniImage() {
        try {
            mini_image_view.removeAllViews();
            // Uses getActivity() as the context. A missing mini or any error while building the
            // image is caught and logged, leaving the image area empty.
            mini_image_view.addView(new DrawImages(getActivity(), mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_IMAGE));
            if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Mini Image");
        } catch (Exception e) {
            mainActivity.DEBUG.loge("EXCPN: " + e.getMessage());
        }
    }

    private void updateBattLevels(int batt_level) {
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        // Sets the name and serial text before the try block, so an exception there is not caught
        // here.
        m_name_title.setText(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_NAME);
        m_sn_title.setText(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_SN);

        try {
            int drawable_icon = 0;
            // 99 means the battery level is unknown: both texts show "?" and the unknown icon is
            // used.
            if (batt_level == 99) {
                drawable_icon = R.drawable.ic_battery_unknown_blue;
                m_display_batt_percentage.setText("?");
                m_display_batt_voltage.setText("?");
            } else {
                double battPercentage;
                // The voltage is clamped to the battery range and mapped linearly onto 0 to 100,
                // so the minimum voltage gives 0% and the midpoint gives 50%.
                // DecimalFormat("##.##") keeps at most two decimals, e.g. 57.333 is shown as
                // "57.33%". The voltage text shows the raw, unclamped value.
                double clampedVoltage = mainActivity.mGlobals.constrain_double(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_BATT_VOLTAGE, Constants.MINI_BATTERY_MIN, Constants.MINI_BATTERY_MAX);
                battPercentage = mainActivity.mGlobals.map_double(clampedVoltage, Constants.MINI_BATTERY_MIN, Constants.MINI_BATTERY_MAX, 0.0f, 100.0f);
                m_display_batt_percentage.setText(new DecimalFormat("##.##").format(battPercentage) + "%");
                m_display_batt_voltage.setText(new DecimalFormat("##.##").format(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_BATT_VOLTAGE) + "v");
                // The icon comes from getBatteryLevel(), not from the percentage above. Levels 2
                // to 5 pick the 20, 50, 80 and 100 icons, and any other value falls to the empty
                // icon.
                int battLevel = mainActivity.mMachines.AllMyMinis.get(_MINI_ID).getBatteryLevel();
                switch (battLevel) {
                    case 2:
                        drawable_icon = R.drawable.ic_battery_20_blue;
                        break;
                    case 3:
                        drawable_icon = R.drawable.ic_battery_50_blue;
                        break;
                    case 4:
                        drawable_icon = R.drawable.ic_battery_80_blue;

                        break;
                    case 5:
                        drawable_icon = R.drawable.ic_battery_100_blue;
                        break;
                    default:
                        drawable_icon = R.drawable.ic_battery_0_blue;
                        break;
                }
            }

            // If anything above throws, this line is skipped and the previous icon stays.
            mainActivity.mGlobals.changeIcon(m_display_batt_icon, drawable_icon);
        } catch (Exception e) {
            mainActivity.DEBUG.loge(e.getMessage());
        }

    }

    private void updateXbeeSigLevels() {
        if (METHOD_TRACE_DEBUGGING) mainActivity.DEBUG.log("Method Started");
        try {
            int sig_icon = 0;
            // "M:" shows the mini's RSSI and "G:" the gateway's.
            m_display_signal_rssi.setText("M: " + Integer.toString(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_XBEE_DATA._XBEE_RSSI_));
            m_display_signal_rssi_simblee.setText("G: " + Integer.toString((mainActivity.mGateway.G_XBEE_DATA._XBEE_RSSI_)));
            // A mini RSSI of exactly 1 skips the average and shows the zero-signal icon.
            if (mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_XBEE_DATA._XBEE_RSSI_ == 1) {
                sig_icon = R.drawable.ic_signal_0_green;
            } else {
                // Averages the magnitudes with integer division and negates the result. For
                // example, mini -72 and gateway -85 give -(157/2) = -78, which is not below -80
                // but is below -70, so the two-bar icon is chosen.
                int avgSignal = -((Math.abs(mainActivity.mMachines.AllMyMinis.get(_MINI_ID).M_XBEE_DATA._XBEE_RSSI_) + Math.abs(mainActivity.mGateway.G_XBEE_DATA._XBEE_RSSI_)) / 2);
                if (avgSignal < -90) {
                    sig_icon = R.drawable.ic_signal_0_warning_green;
                } else if (avgSignal < -80) {
                    sig_icon = R.drawable.ic_signal_1_green;
                } else if (avgSignal < -70) {
                    sig_icon = R.drawable.ic_signal_2_green;
                } else if (avgSignal < -60) {
                    sig_icon = R.drawable.ic_signal_3_green;
                } else {
                    sig_icon = R.drawable.ic_signal_4_green;
                }
            }
            mainActivity.mGlobals.changeIcon(m_display_signal_icon, sig_icon);
        } catch (Exception e) {
            mainActivity.DEBUG.loge(e.getMessage());
        }
    }

    public void getMiniDataRequest() {
    }


    public void getMiniXbeeSimpleDataRequest() {
        // Sends the debug-return packet to the targeted mini address, then shows a dialog telling
        // the user the reply can take up to 30 seconds.
        MainActivity.instance.mGlobals.sendNewBLEPacket(Constants.XBEE_DEBUG_DEBUG_RETURN_NO_CM_SCAN, Constants.XBEE_TARGETED_MINI_ADDRESS, true, true);
        mainActivity.mGlobals.dialog_alert("Retrieving Data", "We are now collecting data from your Mini. This may take up to 30 seconds.");
    }

}
