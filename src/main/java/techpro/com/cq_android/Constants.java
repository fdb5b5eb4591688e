/*
 * Holds the app's fixed numeric and string codes in one class of static fields, so that other
 * classes can exchange plain ints and strings instead of objects. The codes cover screen and
 * dialog selectors, connection and recorder states, background task IDs, packet byte positions,
 * motor limits, shutdown reasons and the command bytes for the XBee link. Every field except
 * SCAN_PERIOD is static final, so the compiler copies these compile-time constants into each class
 * that reads them, and changing one value means rebuilding all of its users. Groups reuse the same
 * numbers, so a value only has meaning together with the group it is checked against.
 */
package techpro.com.cq_android;

public class Constants {



    //PERMANENT SETTINGS - NO USER INPUT//


    //---database name---//
    public static final String DEMO_GAME_WARMUP = "Warmup";
    public static final String GAME_2_NAME = "Game 2";
    public static final String GAME_3_NAME = "Game 3";


    //---battery levels---//
    public static final double GATEWAY_BATTERY_MAX = 4.2;
    public static final double GATEWAY_BATTERY_MIN = 2.8;

    public static final double MINI_BATTERY_MIN = 11.7; //units = volts
    public static final double MINI_BATTERY_MAX = 12.9; //units = volts

    /**
     * The icon scale runs from 1 to 5 lines, so even the lowest level draws one line rather than
     * none.
     */
    public static final int BATTERY_LEVEL_MAX = 5; //MAX AMOUNT OF LINES TO DRAW FOR BATTERY LEVEL ICON COMPLETE
    public static final int BATTERY_LEVEL_MIN = 1; //MIN AMOUNT OF LINES TO DRAW FOR BATTERY LEVEL ICON COMPLETE

    //Syncing
    public static final int INTERVAL_CALLING = 1;
    public static final int INTERVAL_WIZARD = 2;
    public static final int INTERVAL_ADOPTING = 3;
    public static final int INTERVAL_DISOWNING = 4;

    public static final int INTERVAL_DEBUGGING = 5;
    public static final int INTERVAL_RECORDING_GAME = 6;
    public static final int INTERVAL_PLAYING_GAME = 7;


    //Bluetooth Connection States

    public static final int STATE_APP_STARTING = 0;
    public static final int STATE_BLUETOOTH_OFF = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_DISCOVERING = 5;

    //Gateway SSID Selection States
    public static final int SSID_GATEWAY = 1;
    public static final int SSID_MINI = 2;


    //----LOGIC & CONSTANTS----//
    public static long SCAN_PERIOD = 3000;
    /**
     * The fragment flags are declared out of numeric order, but together they cover each value
     * from 0 to 14 exactly once, so a new flag needs 15 or higher to stay unique.
     */
    public static final int MINI_FRAGMENT_FLAG = 5;
    public static final int SPEED_CONTROL_FRAGMENT_FLAG = 1;
    public static final int POSITIONAL_CONTROL_FRAGMENT_FLAG = 2;
    public static final int AUTOMATIC_FRAGMENT_FLAG = 3;

    public static final int	TTT_FRAGMENT_FLAG = 4;
    public static final int	MACHINES_FRAGMENT_FLAG = 7;
    public static final int GAMES_FRAGMENT_FLAG = 8;
    public static final int	GAMES_BUILDER_FRAGMENT_FLAG = 9;
    public static final int LANGUAGE_FRAGMENT_FLAG = 6;
    public static final int	CALIBRATE_FRAGMENT_FLAG = 11;
    public static final int	GAME_RECORDER_FRAGMENT_FLAG = 10;
    public static final int NETWORK_FRAGMENT_FLAG = 13;
    public static final int CONNECT_FRAGMENT_FLAG = 0;
    public static final int GATEWAY_FRAGMENT_FLAG = 12;
    public static final int COMMANDS_FRAGMENT_FLAG = 14;

    //Db save ER Codes
    public static final int GAMES_SAVE_ER_NAME_ALREADY_EXISTS = 1;
    public static final int GAMES_SAVE_ER_DETAILS_FAIL = 2;
    public static final int GAMES_SAVE_ER_COMMANDS_FAIL = 3;
    public static final int GAMES_SAVE_OK = 4;


    //Dialog Handler Codes
    public static final int DIALOG_HANDLER_NONE = 0; //no dialog is open
    /**
     * The dialog codes continue from 1 to 19 without gaps, and two of them use the shorter DIALOG_
     * prefix.
     */
    public static final int DIALOG_HANDLER_SETUP_WIZARD = 1;
    public static final int DIALOG_HANDLER_WIZARD_SEARCH_DISCOVERY = 2;
    public static final int DIALOG_HANDLER_WIZARD_NONE_FOUND_RESTART = 3;
    public static final int DIALOG_HANDLER_WIZARD_ADOPT_DISCOVERED_MINIS = 4;
    public static final int DIALOG_HANDLER_WIZARD_AUTO_BLE_AND_XBEE_SETUP = 5;
    public static final int DIALOG_HANDLER_SYNC_MINI = 6;
    public static final int DIALOG_HANDLER_APP_CRASH_PERFORM_RESTART = 7;
    public static final int DIALOG_HANDLER_BEGIN_NETWORK_SCAN = 8;
    public static final int DIALOG_HANDLER_NEED_GATEWAY_CONNECTION = 9;
    public static final int DIALOG_HANDLER_NEED_MINI_CONNECTION = 10;
    public static final int DIALOG_LONG_SCAN_NOTICE = 11;
    public static final int DIALOG_RESET_ALIGNMENT = 12;
    public static final int DIALOG_HANDLER_FAST_WIZARD = 13;
    public static final int DIALOG_HANDLER_OVERWRITE_GAME = 14;
    public static final int DIALOG_HANDLER_OVERWRITE_CLAY = 15;
    public static final int DIALOG_HANDLER_NEW_VERIFICATION = 16;
    public static final int DIALOG_HANDLER_LOAD_VERIFICATION = 17;
    public static final int DIALOG_HANDLER_NEXT_PREV_GAME_VERIFICATION = 18;
    public static final int DIALOG_HANDLER_BEGIN_AUTO_SETUP = 19;


    //Fragment Layout Handler Codes
    public static final int LAYOUT_ADOPTING = 2;
    public static final int LAYOUT_DISOWNING = 3;
    public static final int LAYOUT_RETRIEVING = 4;
    public static final int LAYOUT_SYNCHRONIZING = 5;
    public static final int LAYOUT_WIZ_SEARCHING = 6;
    public static final int LAYOUT_WIZ_DISCOVERING = 7;
    public static final int LAYOUT_WIZ_SETTING_UP = 8;
    public static final int LAYOUT_DEBUGGING = 9;
    public static final int LAYOUT_SCANNING_NETWORK = 10;


    //Game Recorder Fragment States & Buttons

    public static final int GR_FRAG_STATE_NEW_GAME = 1;
    public static final int GR_FRAG_STATE_LIVE_RECORDING = 2;
    public static final int GR_FRAG_STATE_GAME_LOADED = 3;
    public static final int GR_FRAG_STATE_GAME_PLAYING = 4;

    public static final int GAME_TIME_MAX = 60;


    //Game Recorder Button Array Indexes
    public static final int GR_BTN_INDEX_NEW = 0;
    public static final int GR_BTN_INDEX_LOAD = 1;
    public static final int GR_BTN_INDEX_RECORD = 2;
    public static final int GR_BTN_INDEX_STOP = 3;
    public static final int GR_BTN_INDEX_PLAY = 4;
    public static final int GR_BTN_INDEX_SAVE = 5;
    public static final int GR_BTN_INDEX_PREVIOUS_GAME = 6;
    public static final int GR_BTN_INDEX_NEXT_GAME = 7;
    public static final int GR_BTN_INDEX_DELETE_CLAY = 8;
    public static final int GR_BTN_INDEX_ADD_CLAY = 9;
    public static final int GR_BTN_INDEX_PAUSE = 10;




    //Background tasks
    public static final int TASK_ID_GET_SYNC_DATA = 1;
    public static final int TASK_ID_GATEWAY_XBEE_SIMPLE_DATA = 2;
    public static final int TASK_ID_BUILD_IMAGE = 3;
    public static final int TASK_ID_UPDATE_LOADED_GAME_DATA = 4;

    public static final int TASK_ID_UPDATE_ADD_CLAY_SLIDER = 5;
    public static final int TASK_ID_SEND_SAFETY_OFF_FLAG = 6;



    // --- ICONS ---//
    public static final int BUTTON_SMALL_ICON_TOP_BOT_PADDING = 30;
    public static final int BUTTON_SMALL_ICON_SIDES_PADDING = 5;



    //Syncing State buttons
    //Syncing questions
    public static final int SYNCED_MINI_NONE = 2;
    public static final int SYNCED_MINI_SINGLE = 3;
    public static final int SYNCED_MINI_BROADCAST = 4;


    //Settings Fragment Etext ID's (string id - 1)
    public final static int ET_ID_GB_GAME_NAME = 1;
    public final static int ET_ID_ROT_DEG = 2;
    public final static int ET_ID_ROL_DEG = 3;
    public final static int ET_ID_TIL_DEG = 4;
    public final static int ET_ID_MINI_NAME = 5;




    //PACKET STUFF//

    public static final int PACKET_INDEX_COMPLETEFLAG = 0;
    public static final int PACKET_INDEX_INSTRUCTION = 1;
    public static final int PACKET_INDEX_MACHINE_HIGH_BYTE = 2;
    public static final int PACKET_INDEX_MACHINE_LOW_BYTE = 3;


    //Motor ID's
    public static final int MOTOR_ID_ROTATE = 1;
    public static final int MOTOR_ID_ROLL = 2;
    public static final int MOTOR_ID_TILT = 3;

    /**
     * This value equals XBEE_ALL_MACHINES and XBEE_BROADCAST_ADDRESS; all three are 254.
     */
    public final static int MACHINE_ID_ALL_MACHINES = 254;

    //MOTOR LIMITS (Default motors ARE NOT AT THESE LIMITS - these are only fail safe checks)

    public static final int MOTOR_DEG_RANGE_ROTATE_MAX = 360;
    public static final int MOTOR_DEG_RANGE_ROTATE_MIN = 0;
    public static final int MOTOR_DEG_RANGE_ROLL_MAX = 30;
    public static final int MOTOR_DEG_RANGE_ROLL_MIN = -30;
    public static final int MOTOR_DEG_RANGE_TILT_MAX = 60;
    public static final int MOTOR_DEG_RANGE_TILT_MIN = 40;

    public static final int MINI_STATE_TARGETED = 1;
    public static final int MINI_STATE_NOT_TARGETED = 2;


    //Arduino Error Codes For Shutting Down
    public static final int SHUTDOWN_MOTOR_ROTATE = 1;
    public static final int SHUTDOWN_MOTOR_TILT = 2;
    public static final int SHUTDOWN_MOTOR_ROLL = 3;
    public static final int SHUTDOWN_MOTOR_ARM = 77;
    public static final int SHUTDOWN_ABS_ENCODER = 99;
    public static final int SHUTDOWN_FLIGHT_CONTROLLER = 88;
    public static final int SHUTDOWN_NOT = -1;


    /**
     * This shares 99 with SHUTDOWN_ABS_ENCODER, so one switch cannot list both as case labels, and
     * an equality test cannot tell them apart.
     */
    public static final int SHUTDOWN_PROCEDURED_CALLED = 99; //internal
    public static final int SHUTDOWN_BATTERY_DEAD = 101;




    //Permission Checking
    public static final int PERMISSION_MINI_STATUS_PCKT_BATT_V = 1;
    public static final int PERMISSION_SETTINGS_UPDATE_MINI = 2;
    public static final int PERMISSION_SETTINGS_UPDATE_GATEWAY = 3;



    //Xbee commands
    public static final int XBEE_DISCONNECT_COMMAND = 254; //disconnect from mini will be second byte
    public static final int XBEE_STATUS_UPDATE = 1;

    public static final int XBEE_FIRE_COMMAND = 4;
    public static final int XBEE_NUDGE_COMMAND = 5;

    public static final int XBEE_SET_ALIGNMENT_COMMAND = 7;

    public static final int XBEE_TRAVEL_MODE_COMMAND = 10;
    public static final int XBEE_SYNC_GATEWAY_BUTTONS  = 219;
    public static final int XBEE_UNSYNC_GATEWAY_BUTTONS  = 217;
    /**
     * 255 is the top of the unsigned byte range, one above the all-machines value.
     */
    public static final int XBEE_TARGETED_MINI_ADDRESS = 255;
    public static final int XBEE_ALL_MACHINES = 254;







    public static final int XBEE_SHUTDOWN_PROCESS = 2;
    public static final int XBEE_ARM_SAFETY_FLAG_ON = 12;
    public static final int XBEE_ARM_SAFETY_FLAG_OFF = 13;
    public static final int XBEE_FINISHED_CALIBRATION = 14;
    public static final int XBEE_BROADCAST_ADDRESS = 0xFE; //254
    public static  final int XBEE_QUERY_GATEWAY_FOR_MACHINES = 35;
    public static final int XBEE_GATEWAY_BATTERY_LEVEL_UPDATE = 230;

    //Logic and configuration
    public static final int XBEE_BLE_ONLY_GATEWAY_COMM = 253;
    public static final int XBEE_FLASH_EEPROM_WITH_DEFAULTS = 0xFD;  //253
    /**
     * These descend from 0xFC: 0xFC is 252, 0xFB is 251 and 0xFA is 250.
     */
    public static final int XBEE_LOG_STAMP_COMMAND = 0xFC;
    public static final int XBEE_READ_EEPROM = 0xFB;
    public static final int XBEE_DEFAULT_EEPROM = 0xFA;



    //Calibration
    public static final int XBEE_CALIBRATION_COMMAND = 9;
    public static final int XBEE_DEMO_MODE_COMMAND = 11;
    public static final int XBEE_PPACKET_COMMAND = 100;
    /**
     * The codes 0xB0 to 0xB5 are 176 to 181, one consecutive block that runs across this group and
     * the next.
     */
    public static final int XBEE_PAN_ID_CHANGE = 0xB0;
    public static final int XBEE_RETURN_MACHINE_ID = 0xB1;
    public static final int XBEE_IDENT_RESPONSE = 0xB2;

    public static final int XBEE_PAN_ID_UPDATE_CONFIRMATION = 0xB3;

    // --- Quail Interactions
    public static final int XBEE_QUAIL_DISTRESS_CALL = 0xB4;
    public static final int XBEE_SET_MACHINE_NAME = 0xB5;




    public static final int XBEE_CALIBRATION_UPDATE_NOTICE = 197;
    public static final int XBEE_WATCHDOG_WARNING = 200;




    public static final int XBEE_AUTOMATIC_FLURRY_MODE_COMMAND = 101;
    public static final int XBEE_SPACKET_COMMAND = 102;

    //ROTATION DIRECTION
    public static final int XBEE_STOP_COMMAND = 136;

    //--- MASKING ---//
    public static final int XBEE_SET_CHANNEL_MASK_COMMAND = 161;
    public static final int XBEE_BROADCAST_NEW_CHANNEL_MASK_COMMAND = 163;

    public static final int XBEE_NEW_CHANNEL_MASK_SCAN_COMPLETE_COMMAND = 162;
    public static final int XBEE_RETURN_CURRENT_CHANNEL_MASK_COMMAND = 164;
    public static final int XBEE_RETURN_GATEWAY_DATA = 165;
    public static final int XBEE_RUN_NETWORK_SCAN = 166;


    //--- ADOPTING/DISOWNING/DISCOVERY ---//
    public static final int XBEE_DISCOVERY_MODE_COMMAND = 0x20; //32
    public static final int XBEE_END_DISCOVERY = 0x21; //33
    public static final int XBEE_SET_PAN_TO_PREV_PANID = 34;
    public static final int XBEE_ADOPT_QUAIL = 0x24;
    public static final int XBEE_DISOWN_QUAIL = 0x26;

    //---BLE ---//
    public static final int XBEE_BLE_DISCONNECT = 153;


    //--- Debugging ---//
    public static final int XBEE_GET_STATUS_UPDATE = 21;
    public static final int XBEE_GATEWAY_HEARTBEAT = 85;
    public static final int XBEE_GATEWAY_STATUS = 17; //results with ssid
    public static final int XBEE_DEBUG_DATA_REQUEST = 193; //results with xb_rupdate_rq
    public static final int XBEE_CLAY_COUNT_RESPONSE = 199; //returns int with number

    public static final int XBEE_DEBUG_GATEWAY_TRANSMISSIONS_COMPLETE = 209;
    public static final int XBEE_DEBUG_BRAIN_TRANSMISSIONS_COMPLETE = 210;

    /**
     * 0xE1 and 0xE2 are 225 and 226, 0xE4 and 0xE5 are 228 and 229, and 0xE8 and 0xE9 are 232 and
     * 233. The gaps at 230 and 231 hold the gateway battery update and dead battery codes.
     */
    public static final int XBEE_DEBUG_SD_READ_LAST_LOG_LN = 0xE1;
    public static final int XBEE_DEBUG_SD_READ_LOG_FILE = 0xE2;

    public static final int XBEE_DEBUG_XB_DATA_RETURN = 0xE8;
    public static final int XBEE_DEBUG_DEBUG_RETURN = 0xE9;
    public static final int XBEE_DEBUG_DEBUG_RETURN_NO_CM_SCAN = 0xE4;
    public static final int XBEE_MINI_XBEE_DATA = 0xE5; //live data transmission

    public static final int XBEE_GATEWAY_DEAD_BATTERY = 231;

    //Debug flags
    public static final int XBEE_DEBUG_FLAG_ROTATE_SPEED = 0x31;
    public static final int XBEE_DEBUG_FLAG_ROTATE_POS = 0x32;
    public static final int XBEE_DEBUG_FLAG_ROLL_TILT_POS = 0x34;
    public static final int XBEE_DEBUG_FLAG_ROTATE_CURRENT = 0x35;
    public static final int XBEE_DEBUG_FLAG_ROLL_CURRENT = 0x36;
    public static final int XBEE_DEBUG_FLAG_TILT_CURRENT = 0x37;

    //----GATEWAY COMMANDS---//
    public static final int XBEE_G_XB_SETTINGS = 220;
    public static final int XBEE_G_NEW_GATEWAY_SETTINGS = 221;
    public static final int XBEE_G_OTA_BEGIN = 222;

    public static final int XBEE_GET_SYNCED_MINI_ID = 215;
    public static final int XBEE_SET_CLAY_COUNT = 218;



    //--- UNICODE CHARACTERS --//

    public static final char SYMBOL_DEGREE = '\u00B0';
    public static final char SYMBOL_DEGREE_ALLOWED_PLACEHOLDER = '-';

    /**
     * The separator contains no regex metacharacters, so String.split matches it literally:
     * "a__,__b".split(STR_SEPERATOR) gives "a" and "b". Any field text that contains this sequence
     * would also be cut in two.
     */
    public static final String STR_SEPERATOR = "__,__";

    public void Constants() {}

}
