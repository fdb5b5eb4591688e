package techpro.com.cq_android;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/*
Holding class for all CQ crap
 */
public class Mini {
    /*DEBUG*/
    boolean METHOD_TRACE_DEBUGGING = false;
    /*DEBUG*/
    public String M_NAME = "CQ";
    public int M_ID = 1;
    public int M_PAN_ID = 220;
    /**
     * This stays "-" until a CSV packet supplies the serial. parseSN needs at least 16 characters,
     * so this default is never passed to it.
     */
    public String M_SN = "-";
    public String M_FIRMWARE = "";
    public String M_THROWER = "";
    public String M_ENCODER = "";
    public int M_FIRMWARE_MAIN_VERSION = 0;
    public int M_FIRMWARE_SUB_VERSION = 0;
    public int M_FIRMWARE_BUILD_VERSION = 0;
    public String M_MANUFACTURE_DATE = "";
    /**
     * This keeps the 4.2 default until a CSV packet arrives, or a status packet from firmware
     * newer than 3.2.3.
     */
    public float M_BATT_VOLTAGE = 4.2f;
    public int M_BATT_LEVEL = 1;
    /**
     * The v1 image is replaced only by parseSN, for firmware 2 and above with a known thrower
     * code.
     */
    public int M_IMAGE = R.drawable.prod_mini_v1;

    //mini device flags sent from firmware
    public boolean[] M_FLAGS = {false, false, false, false, false, false, false, false};

    //mini error flags sent from firmware
    public boolean[] M_ERROR_FLAGS = {true, true, true, true, true, true, true, true};


    //Xbee Data returned from Mini
    public XbeeData M_XBEE_DATA = new XbeeData();

    /**
     * This holds only the most recent error code set. Clearing an error flag later leaves this
     * value unchanged.
     */
    private int error_flag = Constants.SHUTDOWN_NOT; //last error code flagged
    private boolean error_flightController = false;
    public boolean is_currently_calibrating = false;
    public int calibration_percentage = 100; //calibration progress in percent
    private boolean error_motor_rotate = false;
    private boolean error_motor_tilt = false;
    private boolean error_motor_roll = false;
    private boolean error_motor_arm = false;
    private boolean error_absEncoder = false;
    private int mac_shutdown_reason = Constants.SHUTDOWN_NOT;
    private int mac_state = 0;
    private boolean is_armed = false;
    private boolean is_safety_flag_on = false;
    private int mac_num_commands_in_queue = 0;
    private int mac_battery_level = 5;
    private int clay_count = 0;
    /**
     * This is the default before setRSSI is first called. The status packet writes M_XBEE_DATA
     * instead of this field.
     */
    private int xbee_rssi = -40;
    private boolean error_sd_detect = false;
    private boolean error_sd_setup = false;
    private boolean error_sd_log = false;


    //NEW CSV FROM XBEE DATA FORMAT FOR THE HELL OF IT!
    public MiniData myData = new MiniData();
    private boolean is_at_new_location = false;
    private boolean is_targeted_for_commands = false;
    private boolean has_gui_bar = false;

    /**
     * The keys must run from 1 to 55 to match the loop bound in parseCSV_XBEE_MINI_XBEE_DATA.
     * Index 0 of each array is the label and index 1 is the latest value.
     */
    public HashMap<Integer, String[]> mini_full_data_vars = new HashMap<>();

    public Mini(int mac_id, String mac_gui_name, int mac_firm_main, int mac_firm_sub, int mac_firm_build) {
        M_ID = mac_id;
        M_NAME = mac_gui_name;
        M_FIRMWARE_MAIN_VERSION = mac_firm_main;
        M_FIRMWARE_SUB_VERSION = mac_firm_sub;
        M_FIRMWARE_BUILD_VERSION = mac_firm_build;
        // For example, versions 2, 0 and 5 give "v2.0.5".
        M_FIRMWARE = "v" + Integer.toString(mac_firm_main) + "." + Integer.toString(mac_firm_sub) + "." + Integer.toString(mac_firm_build);

        //LIST OF MINI FULL DATA VARS (index -> {name, value})
        mini_full_data_vars.put(1, new String[]{"Log Stamp Flag", "-"});
        mini_full_data_vars.put(2, new String[]{"Timestamp", "-"});
        mini_full_data_vars.put(3, new String[]{"Serial Number", "-"});
        mini_full_data_vars.put(4, new String[]{"Battery Voltage", "-"});
        mini_full_data_vars.put(5, new String[]{"Clay Count", "-"});
        //---
        mini_full_data_vars.put(6, new String[]{"Last CMD Received", "-"});
        //---
        mini_full_data_vars.put(7, new String[]{"Machine State", "-"});
        mini_full_data_vars.put(8, new String[]{"Shutdown Reason", "-"});
        mini_full_data_vars.put(9, new String[]{"Machine Mode", "-"});
        mini_full_data_vars.put(10, new String[]{"Armed Status", "-"});
        mini_full_data_vars.put(11, new String[]{"Rotate Motor running", "-"});
        mini_full_data_vars.put(12, new String[]{"Tilt Motor running", "-"});
        mini_full_data_vars.put(13, new String[]{"Roll Motor running", "-"});
        mini_full_data_vars.put(14, new String[]{"Throw Completed", "-"});
        //---
        mini_full_data_vars.put(15, new String[]{"Current Rotate Angle", "-"});
        mini_full_data_vars.put(16, new String[]{"Rotate Goal Angle", "-"});
        mini_full_data_vars.put(17, new String[]{"Rotate Min", "-"});
        mini_full_data_vars.put(18, new String[]{"Rotate Max", "-"});
        mini_full_data_vars.put(19, new String[]{"Rotate Setpoint", "-"});
        mini_full_data_vars.put(20, new String[]{"Rotate Input", "-"});
        mini_full_data_vars.put(21, new String[]{"Rotate Output", "-"});
        mini_full_data_vars.put(22, new String[]{"Rotate Kp", "-"});
        mini_full_data_vars.put(23, new String[]{"Rotate Ki", "-"});
        mini_full_data_vars.put(24, new String[]{"Rotate Kd", "-"});
        mini_full_data_vars.put(25, new String[]{"Rotate PID Mode", "-"});
        mini_full_data_vars.put(26, new String[]{"Rotate PID Direction", "-"});
        //---
        mini_full_data_vars.put(27, new String[]{"Current Roll Angle", "-"});
        mini_full_data_vars.put(28, new String[]{"Roll Goal Angle", "-"});
        mini_full_data_vars.put(29, new String[]{"Roll Min", "-"});
        mini_full_data_vars.put(30, new String[]{"Roll Max", "-"});
        mini_full_data_vars.put(31, new String[]{"Roll Setpoint", "-"});
        mini_full_data_vars.put(32, new String[]{"Roll Input", "-"});
        mini_full_data_vars.put(33, new String[]{"Roll Output", "-"});
        mini_full_data_vars.put(34, new String[]{"Roll Kp", "-"});
        mini_full_data_vars.put(35, new String[]{"Roll Ki", "-"});
        mini_full_data_vars.put(36, new String[]{"Roll Kd", "-"});
        mini_full_data_vars.put(37, new String[]{"Roll PID Direction", "-"});
        //---
        mini_full_data_vars.put(38, new String[]{"Current Tilt Angle", "-"});
        mini_full_data_vars.put(39, new String[]{"Tilt Goal Angle", "-"});
        mini_full_data_vars.put(40, new String[]{"Tilt Min", "-"});
        mini_full_data_vars.put(41, new String[]{"Tilt Max", "-"});
        mini_full_data_vars.put(42, new String[]{"Tilt Range", "-"});
        mini_full_data_vars.put(43, new String[]{"Tilt Min RMin", "-"});
        mini_full_data_vars.put(44, new String[]{"Tilt Max RMin", "-"});
        mini_full_data_vars.put(45, new String[]{"Tilt Min RCen", "-"});
        mini_full_data_vars.put(46, new String[]{"Tilt Max RCen", "-"});
        mini_full_data_vars.put(47, new String[]{"Tilt Min RMax", "-"});
        mini_full_data_vars.put(48, new String[]{"Tilt Max RMax", "-"});
        mini_full_data_vars.put(49, new String[]{"Tilt Setpoint", "-"});
        mini_full_data_vars.put(50, new String[]{"Tilt Input", "-"});
        mini_full_data_vars.put(51, new String[]{"Tilt Output", "-"});
        mini_full_data_vars.put(52, new String[]{"Tilt Kp", "-"});
        mini_full_data_vars.put(53, new String[]{"Tilt Ki", "-"});
        mini_full_data_vars.put(54, new String[]{"Tilt Kd", "-"});
        mini_full_data_vars.put(55, new String[]{"Tilt PID Direction", "-"});
    }


    /*
    PARSE XBEE DATA CSV STRING FOR VALUES
     */
    public void parseCSV_XBEE_MINI_XBEE_DATA(String xbee_csv_str) {
        //TODO: RIGHT NOW THERE ARE FLYING BY ERRORS.. MISSING DATA VALUES.. HOW CAN THIS BE HANDLED BETTER?
        int iTracker = 0;//safety tracker
        try {
            //populate data
            List<String> xbeeDataStr = Arrays.asList(xbee_csv_str.split(","));
            // Fields 1 to 55 are copied, so the CSV needs at least 56 comma-separated fields.
            // Field 0 is never stored. A short line throws partway through, and the catch below
            // ends the pass. Fields before the failing one keep their new values and later ones
            // keep their old values.
            for (int i = 1; i < 56; i++) {
                iTracker = i;
                // This writes into the value array held in the map rather than replacing the map
                // entry. Every key from 1 to 55 must exist, or get() returns null and the pass
                // aborts.
                mini_full_data_vars.get(i)[1] = xbeeDataStr.get(i);
                switch (i) {
                    case 3: // serial number
                        M_SN = xbeeDataStr.get(3);
                        // The CSV value is copied first so that parseSN works on the serial just
                        // received. parseSN throws on a serial shorter than 16 characters, and the
                        // catch below then skips the battery voltage and all later fields.
                        parseSN();
                        break;
                    case 4: // battery voltage
                        // This is a plain float string taken as volts, unlike the status packet,
                        // which sends hundredths.
                        M_BATT_VOLTAGE = Float.parseFloat(xbeeDataStr.get(4));
                        break;
                    default:
                        break;
                }


            }
        } catch (Exception e) {
            // iTracker holds the index being copied when the exception happened, so the log names
            // that field.
            DebugLog.loge("ER Parsing Mini Data: " + mini_full_data_vars.get(iTracker)[0] + " -> " + e.getMessage());
        }
    }

    /**
     * Parse serial number for values
     */
    private void parseSN() {
        //TODO: IS THIS ALWAYS RELIABLE? Can J always be in same position (no, look into different way to handle)
        //TODO: HOW DID I OVERLOOK THE v1 EASY ASSEMBLY ENCODER NAME, BETTER WAY TO HANDLE?
        char sNChars[] = M_SN.toCharArray();
        // The encoder version is read from the seventh character of the serial, index 6. A 'J'
        // there gives v2; anything else gives v1.
        if (M_SN.charAt(6) != 'J')
            M_ENCODER = "Joral v1";
        else
            M_ENCODER = "Joral v2";
        // Characters 10 to 15 of the serial form the thrower code, for example "M0200E". The code
        // is re-read from the serial on every call, so an earlier translated name is never fed
        // back into the switch.
        M_THROWER = M_SN.substring(10, 16);
        // Codes are translated only for main firmware 2 and above. An unlisted code keeps the raw
        // six characters, and M_IMAGE stays whatever it was before.
        if (M_FIRMWARE_MAIN_VERSION >= 2) {
            switch (M_THROWER) {
                case "M0100E":
                    M_THROWER = "MEC 100E (No Elevate)";
                    M_IMAGE = R.drawable.prod_mini_v2;
                    break;
                case "M0200E":
                    M_THROWER = "MEC 200E";
                    M_IMAGE = R.drawable.prod_mini_v2;
                    break;
                case "M0300E":
                    M_THROWER = "MEC 300E";
                    M_IMAGE = R.drawable.prod_mini_v2;
                    break;
                case "M0200Q":
                    M_THROWER = "MEC 200CQ";
                    M_IMAGE = R.drawable.prod_mini_v2;
                    break;
                case "M0300Q":
                    M_THROWER = "MEC 300CQ";
                    M_IMAGE = R.drawable.prod_mini_v2;
                    break;
                case "A0400E":
                    M_THROWER = "Atlas 400E";
                    M_IMAGE = R.drawable.prod_mini_v2;
                    break;
                case "A0400Q":
                    M_THROWER = "Atlas 400CQ";
                    M_IMAGE = R.drawable.prod_mini_v2;
                    break;
            }
        } else {
            M_IMAGE = R.drawable.prod_mini_v1;
        }
    }

    /**
     * Parse incoming status packet from xbee
     * @param data - byte array data
     */
    public void updateDataFromStatusPacket(byte[] data) {
        //TODO: BACKWARDS COMPATIBLE ALREADY...?
        int i;
        // Bit i of byte 4 goes to M_ERROR_FLAGS[i]. Those flags start all true and stay that way
        // until the first status packet arrives.
        for (i = 0; i < 8; i++)
            M_ERROR_FLAGS[i] = MainActivity.instance.mGlobals.intToBoolean(MainActivity.instance.mGlobals.bitRead(data[4], i));
        setShutdownStatus(MainActivity.instance.mGlobals.byteToInt(data[5]));
        setState(MainActivity.instance.mGlobals.byteToInt(data[6]));
        for (i = 0; i < 8; i++)
            M_FLAGS[i] = MainActivity.instance.mGlobals.intToBoolean(MainActivity.instance.mGlobals.bitRead(data[7], i));
        setNumCommandsInQueue(MainActivity.instance.mGlobals.byteToInt(data[8]));
        setBatteryLevel(MainActivity.instance.mGlobals.byteToInt(data[9]));
        setClayCount(MainActivity.instance.mGlobals.word(data[10], data[11]));
        // The packet carries the signal strength without its sign, so a byte of 40 becomes -40.
        M_XBEE_DATA._XBEE_RSSI_ = -MainActivity.instance.mGlobals.byteToInt(data[12]);
        // Only firmware newer than 3.2.3 sends bytes 13 and 14. Older units keep the voltage from
        // the CSV or the 4.2 default. Packets shorter than 13 bytes, or shorter than 15 for newer
        // firmware, throw to the caller.
        if (MainActivity.instance.mGlobals.isFWVersionLaterThan_MINI(3, 2, 3, M_ID)) {
            int tempBatt = MainActivity.instance.mGlobals.word(data[13], data[14]);
            // The voltage arrives in hundredths, so a word of 420 becomes 4.20.
            M_BATT_VOLTAGE = (float) tempBatt / 100f;
        }
    }

    /**
     * Parse incoming identity packet
     * @param data - byte array data
     */
    public void updateDataFromIdentityPacket(byte[] data) {
        //mac_name
        StringBuilder nameStringBuilder = new StringBuilder();

        // The name occupies up to 12 bytes, positions 4 to 15. The length check guards only these
        // bytes.
        for (int i = 4; i <= 15; i++)
            if (i < data.length) {
                char c = MainActivity.instance.mGlobals.byteToAsciiChar(data[i]);
                // '*' characters are dropped, so a name padded with them keeps only its other
                // characters.
                if (Character.valueOf(c).compareTo(Character.valueOf('*')) != 0)
                    nameStringBuilder.append(c);
            }
        M_NAME = nameStringBuilder.toString();
        // The firmware bytes 16 to 18 are read without a length check, so a packet shorter than 19
        // bytes throws to the caller after M_NAME has already been replaced.
        M_FIRMWARE_MAIN_VERSION = MainActivity.instance.mGlobals.byteToInt(data[16]);
        M_FIRMWARE_SUB_VERSION = MainActivity.instance.mGlobals.byteToInt(data[17]);
        M_FIRMWARE_BUILD_VERSION = MainActivity.instance.mGlobals.byteToInt(data[18]);
        // This uses the same format as the constructor, so versions 3, 2 and 3 give "v3.2.3".
        M_FIRMWARE = "v" + Integer.toString(M_FIRMWARE_MAIN_VERSION) + "." + Integer.toString(M_FIRMWARE_SUB_VERSION) + "." + Integer.toString(M_FIRMWARE_BUILD_VERSION);
    }

    /**
     * is the mac on a new target shot?
     * @param isOnTarget
     */
    public void setTargeted(boolean isOnTarget) {
        is_targeted_for_commands = isOnTarget;
    }

    /**
     * is the mac on a new target shot?
     * @return
     */
    public boolean getTargeted() {
        return is_targeted_for_commands;
    }

    /**
     * Set the id for this mac
     * @param macId
     */
    public void setID(int macId) {
        M_ID = macId;
    }

    /**
     * Get the id for this mac
     * @return
     */
    public int getID() {
        return M_ID;
    }

    /**
     * Set name for mac
     * @param name
     */
    public void setName(String name) {
        M_NAME = name;
    }

    /**
     * Get the name we want to call this shooter
     * @return
     */
    public String getName() {
        return M_NAME;
    }

    /**
     * Set the state of this mac
     * @param macState State ID
     */
    public void setState(int macState) {
        mac_state = macState;
    }

    /**
     * Get the state of this mini machine
     * @return
     */
    public int getState() {
        return mac_state;
    }

    /**
     * What is the readable state of this shooter?
     * @return
     */
    public String getStateReadable() {
        String readableState = "?";
        // Codes outside 1 to 14 give "?".
        switch (mac_state) {
            case 1:
                readableState = "Startup";
                break;
            case 2:
                readableState = "Shutdown";
                break;
            case 3:
                readableState = "Demo Mode";
                break;
            case 4:
                readableState = "Not Connected (Not Armed)";
                break;
            case 5:
                readableState = "Connected (Not Armed)";
                break;
            case 6:
                readableState = "Connected (Armed)";
                break;
            case 7:
                readableState = "Discovery Mode";
                break;
            case 8:
                readableState = "Stand Alone Mode";
                break;
            case 9:
                readableState = "Stand Alone Mode (Armed)";
                break;
            case 10:
                readableState = "Automatic Mode";
                break;
            case 11:
                readableState = "Calibrating";
                break;
            case 12:
                readableState = "Not Connected (Armed)";
                break;
            case 13:
                readableState = "Travel Mode";
                break;
            case 14:
                readableState = "Debug Data Mode";
                break;
        }
        return readableState;
    }

    /**
     * Boolean sent from firmware is it armed?
     * @param state
     */
    public void setArmedState(int state) {
        // Only 1 counts as armed; every other value, including negative ones, clears the state.
        if (state == 1)
            is_armed = true;
        else
            is_armed = false;
    }

    /**
     * Is this shooter currently armed or not?
     * @return
     */
    public boolean getArmedState() {
        return is_armed;
    }

    /**
     * Is the safety flag on or not?
     * @param state - int of boolean from firmware
     */
    public void setSafetyFlagState(int state) {
        // Only 1 turns the safety flag on.
        if (state == 1)
            is_safety_flag_on = true;
        else
            is_safety_flag_on = false;
    }

    /**
     * Is the safety flag on?
     * @return
     */
    public boolean getSafetyFlagState() {
        return is_safety_flag_on;
    }

    /**
     * is there an sd detect error?
     * @param state
     */
    public void setSDDetectError(int state) {
        // Only 1 sets the error.
        if (state == 1)
            error_sd_detect = true;
        else
            error_sd_detect = false;
    }

    /**
     * is there an sd detect error?
     * @return
     */
    public boolean getSDDetectError() {
        return error_sd_detect;
    }

    /**
     * is there an sd setup error?
     * @param state
     */
    public void setSDSetupError(int state) {
        if (state == 1)
            error_sd_setup = true;
        else
            error_sd_setup = false;
    }
    public boolean getSDSetupError() {
        return error_sd_setup;
    }

    /**
     * is there an sd error logging files?
     * @param state
     */
    public void setSDLogError(int state) {
        if (state == 1)
            error_sd_log = true;
        else
            error_sd_log = false;
    }
    public boolean getSDLogError() {
        return error_sd_log;
    }
    /**
     * Set what is the status behind a shutdown
     * @param status
     */
    public void setShutdownStatus(int status) {
        mac_shutdown_reason = status;
    }

    /**
     * Get the shutdown status of this mac
     * @return
     */
    public int getShutdownStatus() {
        return mac_shutdown_reason;
    }

    /**
     * Get what the readable shutdown status is
     * @return
     */
    public String getShutdownStatusReadable() {
        String readableStatus = "?";

        // Codes that are not listed here give "?".
        switch (mac_shutdown_reason) {
            case Constants.SHUTDOWN_NOT:  // default on powerup
                readableStatus = "Not Shutdown";
                break;
            // Both -1, the power-up default, and 0xFF read as "Not Shutdown".
            case 0xFF:  // normal run
                readableStatus = "Not Shutdown";
                break;
            case Constants.SHUTDOWN_MOTOR_ROTATE: // motor error rotate
                readableStatus = "Rotate Motor Error";
                break;
            case Constants.SHUTDOWN_MOTOR_TILT: // motor error tilt
                readableStatus = "Tilt Motor Error";
                break;
            case Constants.SHUTDOWN_MOTOR_ROLL: // motor error roll
                readableStatus = "Roll Motor Error";
                break;
            case 5: // motor error arm motor, disconnect and manual throw
                readableStatus = "Arm Error";
                break;
            case Constants.SHUTDOWN_PROCEDURED_CALLED:
                readableStatus = "Shutdown Called";
                break;
            // 0x65 is 101, the same code that setBatteryLevel stores in error_flag at level 1.
            case Constants.SHUTDOWN_BATTERY_DEAD:
                readableStatus = "Dead Battery";
                break;
            case 103: // flight controller error. Rotor error
                readableStatus = "Flight Controller Error";
                break;
            case 104: // abs encoder problem
                readableStatus = "ABS Encoder Error";
                break;
            case 105: // travel mode called
                readableStatus = "Travel Mode Called";
                break;
        }
        return readableStatus;
    }

    /**
     * outgoing commands remaining in queue
     * @param numThrows
     */
    public void setNumCommandsInQueue(int numThrows) {
        mac_num_commands_in_queue = numThrows;
    }

    /**
     * How many commands do we have left in this throwing queue
     * @return
     */
    public int getNumCommandsInQueue() {
        return mac_num_commands_in_queue;
    }

    /**
     * Read battery level from incoming status packet
     * @param level
     */
    public void setBatteryLevel(int level) {
        mac_battery_level = level;
        // Level 1 flags error 101, which is shown as "Dead Battery". Leaving level 1 does not
        // clear error_flag.
        if (mac_battery_level == 1) {
            error_flag = Constants.SHUTDOWN_BATTERY_DEAD;
        }
    }

    /**
     * what is the battery level?
     * @return
     */
    public int getBatteryLevel() {
        return mac_battery_level;
    }

    public String getFirmware() {
        return M_FIRMWARE;
    }

    /**
     * is there a flight controller error in this mini?
     * @param isError
     */
    public void setFlightControllerError(int isError) {
        if (isError == 1) {
            error_flightController = true;
            // Each set*Error(1) overwrites error_flag with its own code, so when several errors
            // are set, only the last call's code remains.
            error_flag = Constants.SHUTDOWN_FLIGHT_CONTROLLER;
        } else {
            error_flightController = false;
        }
    }

    /**
     * Is there an absolute encoder error in this mini?
     * @param isError
     */
    public void setAbsEncoderError(int isError) {
        if (isError == 1) {
            error_absEncoder = true;
            error_flag = Constants.SHUTDOWN_ABS_ENCODER;
        } else {
            error_absEncoder = false;
        }
    }

    /**
     * Is there a motor rotate error in this mini?
     * @param isError
     */
    public void setMotorRotateError(int isError) {
        if (isError == 1) {
            error_motor_rotate = true;
            error_flag = Constants.SHUTDOWN_MOTOR_ROTATE;
        } else {
            error_motor_rotate = false;
        }
    }

    /**
     * Is there a motor tilt error in this mini?
     * @param isError
     */
    public void setMotorTiltError(int isError) {
        if (isError == 1) {
            error_motor_tilt = true;
            error_flag = Constants.SHUTDOWN_MOTOR_TILT;
        } else {
            error_motor_tilt = false;
        }
    }

    /**
     * Is there a motor roll error in this mini?
     * @param isError
     */
    public void setMotorRollError(int isError) {
        if (isError == 1) {
            error_motor_roll = true;
            error_flag = Constants.SHUTDOWN_MOTOR_ROLL;
        } else {
            error_motor_roll = false;
        }
    }

    /**
     * Is there a motor arm error in this mini
     * @param isError
     */
    public void setMotorArmError(int isError) {
        if (isError == 1) {
            error_motor_arm = true;
            error_flag = Constants.SHUTDOWN_MOTOR_ARM;
        } else {
            error_motor_arm = false;
        }
    }

    /**
     * Is there an error here?
     * @return
     */
    public int getError() {
        return error_flag;
    }

    /**
     * Set if the machine is currently calibrating or not
     * @param isCalibrating
     */
    public void setIsCalibrating(int isCalibrating) {
        // Only 1 counts as calibrating.
        if (isCalibrating == 1) {
            is_currently_calibrating = true;
        } else {
            is_currently_calibrating = false;
        }
    }

    /**
     * Set the calibration percentage and if it is currently in the process of calibrating
     * @param percentage
     */
    public void setCalibrationPercentage(int percentage) {
        // A report of 0 is stored as 1 and still counts as calibrating.
        if (percentage == 0) {
            is_currently_calibrating = true;
            calibration_percentage = 1;
        } else if (percentage < 100) {
            is_currently_calibrating = true;
            calibration_percentage = percentage;
        } else {
            // Any value of 100 or more ends calibrating and is stored as 100.
            is_currently_calibrating = false;
            calibration_percentage = 100;
        }

        // 11: calibrate fragment is currently shown
        if (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG == Constants.CALIBRATE_FRAGMENT_FLAG) {
            //TODO: SHOULD MAKE THIS UI UPDATE ON MASS... SITTING HERE RIGHT NOW JUST NEXT TO DEVICES
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fragment views must be touched on the UI thread, while this method runs on
                    // the caller's thread.
                    MainActivity.instance.FRAGMENT_CALIBRATE.updateCalStatusPercentage(M_ID);
                }
            });
        }

    }

    /**
     * Set the current clay count of the machine
     * @param clayCount
     */
    public void setClayCount(int clayCount) {
        clay_count = clayCount;
    }

    /**
     * Get the clay count
     * @return
     */
    public int getClayCount() {
        return clay_count;
    }

    /**
     * Set the signal strength which was transferred in the header of the packet
     * @param rssi
     */
    public void setRSSI(int rssi) {
        xbee_rssi = rssi;
    }

    /**
     * Get the signal strength of mini
     * @return
     */
    public int getRssi() {
        return xbee_rssi;
    }

    /**
     * Set pan id for this device
     * @param panid
     */
    public void setPANID(int panid) {
        M_PAN_ID = panid;
    }

    /**
     * what is the panid for this device
     * @return
     */
    public int getPANID() {
        return M_PAN_ID;
    }

    /**
     * set whether or not we want to display the quickgui bar for this device
     * @param wantGUIBarDisplay
     */
    public void setHasGUIBar(boolean wantGUIBarDisplay) {
        has_gui_bar = wantGUIBarDisplay;
    }

    /**
     * do we have a gui bar display for this device?
     * @return
     */
    public boolean getHasGUIBar() {
        return has_gui_bar;
    }

}
