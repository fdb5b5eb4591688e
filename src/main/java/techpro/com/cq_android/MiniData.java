/*
 * Holds fixed display tables for a connected Mini, a Gateway and a Mini brain, plus drop-down
 * choices for editable settings, and the constructor fills all of them once. Each table maps a row
 * number, starting at 1, to a String array. The first entries of each array name the row, and the
 * later entries start as placeholders ("-" or empty) for read values. A row whose first element is
 * a two-letter command code can find its choices in xctu_DD_data under that same code. All four
 * maps are public and mutable, so every holder of an instance reads and changes the same arrays.
 */
package techpro.com.cq_android;

import java.util.HashMap;

public class MiniData {

    // MINI DATA STRUCTURES:
    // -------------------------------------------------------------------
    // Data values and names that will be shown changed on the app when connected to a Mini or Gateway
    // This is only for CSV pulled data or COM port response data like "ATBD":
    public HashMap<Integer, String[]> mini_data_and_xbee_settings = new HashMap<Integer, String[]>() ;
    /**
     * Gateway rows repeat the Mini rows at keys 1 to 19 and 22 to 27. They differ at keys 20 and
     * 21 and add a BLE RSSI row at 28, so one key does not always name the same setting in both
     * maps.
     */
    public HashMap<Integer, String[]> gateway_data_and_xbee_settings = new HashMap<Integer, String[]>() ;
    /**
     * Mini brain rows are all two-element {label, value} pairs numbered 1 to 55. Keys 15 to 26
     * cover rotate, 27 to 37 cover roll, and 38 to 55 cover tilt.
     */
    public HashMap<Integer, String[]> mini_brain_data_and_settings = new HashMap<Integer, String[]>();


    // DOP (Drop Down Options) Data values and names to be shown on Drop Down Menu:
    // These will show in the drop downs when selected. Key is the ACTUAL value name.
    public HashMap<String, String[]> xctu_DD_data = new HashMap<String, String[]>() ;

    // CONSTRUCTOR AREA:
    // --------------------------------------------------------------------
    public MiniData() {
        // The two setup calls fill separate maps and neither reads the other, so their order does
        // not matter. Both finish before the constructor returns, so every map is full as soon as
        // the object exists.
        setup_xctuDropDownDataValues();
        setup_csvPulledData();
    }

    /**
     * Keys come from a counter that is reset to 0 at the start of each table and incremented
     * before every put, so each table has contiguous keys from 1 with no gaps, matching the
     * trailing "// n" notes. Inserting or removing a row renumbers every row after it, which
     * changes what any lookup by number finds. Putting the same key twice would quietly replace
     * the earlier row.
     */
    private void setup_csvPulledData() {
        int count = 0;

        count++; // 1
        // Keys 1 to 5 use the two-element shape {label, value}, unlike the command rows from key
        // 6. Code reading a row therefore has to check its length before taking index 2 or 3.
        mini_data_and_xbee_settings.put(count, new String[] {"Firmware Version",  "-"});
        count++; // 2
        mini_data_and_xbee_settings.put(count, new String[] {"Gateway State", "-"});
        count++; // 3
        mini_data_and_xbee_settings.put(count, new String[] {"Shutdown Reason", "-"});
        count++; // 4
        mini_data_and_xbee_settings.put(count, new String[] {"Battery Voltage", "-"});
        count++; // 5
        mini_data_and_xbee_settings.put(count, new String[] {"Battery Level", "-"});
        count++; // 6
        // From here each row is {command code, label, slot, slot}. Keys 6 to 11 start both slots
        // as "-", and keys 12 onward start them as empty strings.
        mini_data_and_xbee_settings.put(count, new String[] {"BD", "Baud Rate", "-", "-"});
        count++; // 7
        mini_data_and_xbee_settings.put(count, new String[] {"BR", "Data Rate", "-", "-"});
        count++; // 8
        mini_data_and_xbee_settings.put(count, new String[] {"RR", "Unicast Retries", "-", "-"});
        count++; // 9
        mini_data_and_xbee_settings.put(count, new String[] {"MT", "Broadcast Multi-Transmits", "-", "-"});
        count++; // 10
        mini_data_and_xbee_settings.put(count, new String[] {"GT", "Guard Time", "-", "-"});
        count++; // 11
        mini_data_and_xbee_settings.put(count, new String[] {"AP", "API Enable", "-", "-"});
        count++; // 12
        mini_data_and_xbee_settings.put(count, new String[] {"AO", "API Options", "", ""});
        count++; // 13
        mini_data_and_xbee_settings.put(count, new String[] {"CE", "Routing / Messaging Mode", "", ""});
        count++; // 14
        mini_data_and_xbee_settings.put(count, new String[] {"FT", "Flow Control", "", ""});
        count++; // 15
        mini_data_and_xbee_settings.put(count, new String[] {"PL", "TX Power Level", "", ""});
        count++; // 16
        mini_data_and_xbee_settings.put(count, new String[] {"EE", "Encryption Enabled", "", ""});
        count++; // 17
        mini_data_and_xbee_settings.put(count, new String[] {"SM", "Sleep Mode", "", ""});
        count++; // 18
        mini_data_and_xbee_settings.put(count, new String[] {"ID", "PAN ID", "", ""});
        count++; // 19
        mini_data_and_xbee_settings.put(count, new String[] {"CM", "Channel Mask", "", ""});
        count++; // 20
        // Keys 20 and 21 keep the four-element shape but have "-" in place of a command code, so
        // looking up their first element in xctu_DD_data finds no entry.
        mini_data_and_xbee_settings.put(count, new String[] {"-", "Set Channel Mask Result", "", ""});
        count++; // 21
        mini_data_and_xbee_settings.put(count, new String[] {"-", "XBEE RSSI Var", "", ""});
        count++; // 22
        mini_data_and_xbee_settings.put(count, new String[] {"DB", "Last Packet RSSI", "", ""});
        count++; // 23
        mini_data_and_xbee_settings.put(count, new String[] {"ER", "Receive Error Count", "", ""});
        count++; // 24
        mini_data_and_xbee_settings.put(count, new String[] {"GD", "Good Packets Received", "", ""});
        count++; // 25
        mini_data_and_xbee_settings.put(count, new String[] {"EA", "MAC ACK Failure Count", "", ""});
        count++; // 26
        mini_data_and_xbee_settings.put(count, new String[] {"TR", "Transmission Failure Count", "", ""});
        count++; // 27
        mini_data_and_xbee_settings.put(count, new String[] {"UA", "Unicasts Attempted Count", "", ""});


        // Gateway: -----------------------------------------

        count = 0;

        // The counter was reset just above, so gateway keys again start at 1 rather than
        // continuing from 27.
        count++; // 1
        gateway_data_and_xbee_settings.put(count, new String[] {"Firmware Version",  "-"});
        count++; // 2
        gateway_data_and_xbee_settings.put(count, new String[] {"Gateway State", "-"});
        count++; // 3
        gateway_data_and_xbee_settings.put(count, new String[] {"Shutdown Reason", "-"});
        count++; // 4
        gateway_data_and_xbee_settings.put(count, new String[] {"Battery Voltage", "-"});
        count++; // 5
        gateway_data_and_xbee_settings.put(count, new String[] {"Battery Level", "-"});
        count++; // 6
        gateway_data_and_xbee_settings.put(count, new String[] {"BD", "Baud Rate", "-", "-"});
        count++; // 7
        gateway_data_and_xbee_settings.put(count, new String[] {"BR", "Data Rate", "-", "-"});
        count++; // 8
        gateway_data_and_xbee_settings.put(count, new String[] {"RR", "Unicast Retries", "-", "-"});
        count++; // 9
        gateway_data_and_xbee_settings.put(count, new String[] {"MT", "Broadcast Multi-Transmits", "-", "-"});
        count++; // 10
        gateway_data_and_xbee_settings.put(count, new String[] {"GT", "Guard Time", "-", "-"});
        count++; // 11
        gateway_data_and_xbee_settings.put(count, new String[] {"AP", "API Enable", "-", "-"});
        count++; // 12
        gateway_data_and_xbee_settings.put(count, new String[] {"AO", "API Options", "", ""});
        count++; // 13
        gateway_data_and_xbee_settings.put(count, new String[] {"CE", "Routing / Messaging Mode", "", ""});
        count++; // 14
        gateway_data_and_xbee_settings.put(count, new String[] {"FT", "Flow Control", "", ""});
        count++; // 15
        gateway_data_and_xbee_settings.put(count, new String[] {"PL", "TX Power Level", "", ""});
        count++; // 16
        gateway_data_and_xbee_settings.put(count, new String[] {"EE", "Encryption Enabled", "", ""});
        count++; // 17
        gateway_data_and_xbee_settings.put(count, new String[] {"SM", "Sleep Mode", "", ""});
        count++; // 18
        gateway_data_and_xbee_settings.put(count, new String[] {"ID", "PAN ID", "", ""});
        count++; // 19
        gateway_data_and_xbee_settings.put(count, new String[] {"CM", "Channel Mask", "", ""});
        count++; // 20
        // Unlike Mini key 20, this row is a two-element {label, value} pair with no command slot,
        // so index 2 does not exist here.
        gateway_data_and_xbee_settings.put(count, new String[] {"Set Channel Mask Result", ""});

        count++; // 21
        // Key 21 holds the "ED" row here, where the Mini table has "XBEE RSSI Var" at the same
        // key.
        gateway_data_and_xbee_settings.put(count, new String[] {"ED", "Energy Detect", "", ""});
        count++; // 22
        gateway_data_and_xbee_settings.put(count, new String[] {"DB", "Last Packet RSSI", "", ""});
        count++; // 23
        gateway_data_and_xbee_settings.put(count, new String[] {"ER", "Receive Error Count", "", ""});
        count++; // 24
        gateway_data_and_xbee_settings.put(count, new String[] {"GD", "Good Packets Received", "", ""});
        count++; // 25
        gateway_data_and_xbee_settings.put(count, new String[] {"EA", "MAC ACK Failure Count", "", ""});
        count++; // 26
        gateway_data_and_xbee_settings.put(count, new String[] {"TR", "Transmission Failure Count", "", ""});
        count++; // 27
        gateway_data_and_xbee_settings.put(count, new String[] {"UA", "Unicasts Attempted Count", "", ""});
        count++; // 28 BLE RSSI value
        // This extra two-element row gives the gateway table 28 keys, against 27 in the Mini
        // table.
        gateway_data_and_xbee_settings.put(count, new String[] {"BLE RSSI", ""});

        // Mini Brain: -----------------------------------------

        count = 0;

        // Every brain row starts with an empty value rather than "-" as in the other two tables.
        // None of these rows carries a command code, so none has drop-down choices.
        count++; // 1
        mini_brain_data_and_settings.put(count, new String[] {"Log Stamp Flag",  ""});
        count++; // 2
        mini_brain_data_and_settings.put(count, new String[] {"Time Stamp",  ""});
        count++; // 3
        mini_brain_data_and_settings.put(count, new String[] {"Serial Number",  ""});
        count++; // 4
        mini_brain_data_and_settings.put(count, new String[] {"Batt Voltage",  ""});
        count++; // 5
        mini_brain_data_and_settings.put(count, new String[] {"Lifetime Clay Count",  ""});
        count++; // 6
        mini_brain_data_and_settings.put(count, new String[] {"Last CMD Received",  ""});
        count++; // 7
        mini_brain_data_and_settings.put(count, new String[] {"Machine State",  ""});
        count++; // 8
        mini_brain_data_and_settings.put(count, new String[] {"Shutdown Reason",  ""});
        count++; // 9
        mini_brain_data_and_settings.put(count, new String[] {"Machine Mode",  ""});
        count++; // 10
        mini_brain_data_and_settings.put(count, new String[] {"Armed Flag",  ""});
        count++; // 11
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Motor Running",  ""});
        count++; // 12
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Motor Running",  ""});
        count++; // 13
        mini_brain_data_and_settings.put(count, new String[] {"Roll Motor Running",  ""});
        count++; // 14
        mini_brain_data_and_settings.put(count, new String[] {"Finished Throw Flag",  ""});
        count++; // 15
        mini_brain_data_and_settings.put(count, new String[] {"Current Rotate Angle",  ""});
        count++; // 16
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Goal Angle",  ""});
        count++; // 17
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Min",  ""});
        count++; // 18
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Max",  ""});
        count++; // 19
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Setpoint",  ""});
        count++; // 20
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Input",  ""});
        count++; // 21
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Output",  ""});
        count++; // 22
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Kp",  ""});
        count++; // 23
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Ki",  ""});
        count++; // 24
        mini_brain_data_and_settings.put(count, new String[] {"Rotate Kd",  ""});
        count++; // 25
        mini_brain_data_and_settings.put(count, new String[] {"Rotate PID Mode",  ""});
        count++; // 26
        mini_brain_data_and_settings.put(count, new String[] {"Rotate PID Direction",  ""});

        count++; // 27
        // The roll group covers keys 27 to 37. It has no PID Mode row, so it is one row shorter
        // than the rotate group at keys 15 to 26.
        mini_brain_data_and_settings.put(count, new String[] {"Current Roll Position",  ""});
        count++; // 28
        mini_brain_data_and_settings.put(count, new String[] {"Roll Goal Position",  ""});
        count++; // 29
        mini_brain_data_and_settings.put(count, new String[] {"Roll Min",  ""});
        count++; // 30
        mini_brain_data_and_settings.put(count, new String[] {"Roll Max",  ""});
        count++; // 31
        mini_brain_data_and_settings.put(count, new String[] {"Roll Setpoint",  ""});
        count++; // 32
        mini_brain_data_and_settings.put(count, new String[] {"Roll Input",  ""});
        count++; // 33
        mini_brain_data_and_settings.put(count, new String[] {"Roll Output",  ""});
        count++; // 34
        mini_brain_data_and_settings.put(count, new String[] {"Roll Kp",  ""});
        count++; // 35
        mini_brain_data_and_settings.put(count, new String[] {"Roll Ki",  ""});
        count++; // 36
        mini_brain_data_and_settings.put(count, new String[] {"Roll Kd",  ""});
        count++; // 37
        mini_brain_data_and_settings.put(count, new String[] {"Roll PID Direction",  ""});


        count++; // 38
        // The tilt group covers keys 38 to 55. Besides its current min and max, it carries
        // separate min/max rows for three roll positions.
        mini_brain_data_and_settings.put(count, new String[] {"Current Tilt Position",  ""});
        count++; // 39
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Goal Position",  ""});
        count++; // 40
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Min (current)",  ""});
        count++; // 41
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Max(current)",  ""});
        count++; // 42
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Range Being Used",  ""});
        count++; // 43
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Min (Roll Min)",  ""});
        count++; // 44
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Max (Roll Min)",  ""});
        count++; // 45
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Min (Roll Center)",  ""});
        count++; // 46
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Max (Roll Center)",  ""});
        count++; // 47
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Min (Roll Max)",  ""});
        count++; // 48
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Max (Roll Max)",  ""});
        count++; // 49
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Setpoint",  ""});
        count++; // 50
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Input",  ""});
        count++; // 51
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Output",  ""});
        count++; // 52
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Kp",  ""});
        count++; // 53
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Ki",  ""});
        count++; // 54
        mini_brain_data_and_settings.put(count, new String[] {"Tilt Kd",  ""});
        count++; // 55
        mini_brain_data_and_settings.put(count, new String[] {"Tilt PID Direction",  ""});
    }

    // This sub is used for drop down values only
    public void setup_xctuDropDownDataValues() {

        // Each array lists choices in code order, so a choice's position equals the value in its
        // brackets: positions 0 to 9 carry [0] to [9], and position 10 carries [A]. Map keys match
        // the command codes in the first element of Mini and gateway rows. Calling this method
        // again re-puts the same eight keys with fresh arrays, replacing entries rather than
        // duplicating them.
        xctu_DD_data.put("BD", new String[] {"1200 [0]", "2400 [1]", "4800 [2]", "9600 [3]",
                "19200 [4]", "38400 [5]", "57600 [6]", "115200 [7]", "230400 [8]", "460800 [9]", "921600 [A]"}) ;
        // Only codes [0] to [2] are listed, so a read value outside that range has no matching
        // label here.
        xctu_DD_data.put("BR", new String[] {"10 kbps [0]", "110kbps [1]", "250kbps [2]"}) ;
        xctu_DD_data.put("AP", new String[] {"Transparent Mode [0]", "API Mode Without Escapes [1]",
                "API Mode With Escapes [2]"}) ;
        xctu_DD_data.put("AO", new String[] {"API Rx Indicator - 0x90 [0]", "API Explicit Rx Indicator - 0x91 [1]",
                "Legacy DigiMesh API Rx Indicator - 0x80 [2]"}) ;
        // The "N/A [5]" entry fills position 5 so that "Non-Routing Poller [6]" stays at index 6.
        xctu_DD_data.put("CE", new String[] {"Standard Router [0]", "Indirect Msg Coordinator [1]", "Non-Routing Module [2]",
                "Non-Routing Coordinator [3]", "Indirect Msg Poller [4]", "N/A [5]", "Non-Routing Poller [6]"}) ;
        xctu_DD_data.put("PL", new String[] {"0 dBm [0]", "10 dBm [1]", "13 dBm [2]"}) ;
        xctu_DD_data.put("EE", new String[] {"Disabled [0]", "Enabled [1]"}) ;
        // The N/A entries fill positions 2, 3 and 6 so that each later choice sits at the index
        // given in its brackets, for example "Async. Cyclic Sleep [4]" at index 4.
        xctu_DD_data.put("SM", new String[] {"Normal [0]", "Async. Pin Sleep [1]", "N/A [2]",
                "N/A [3]", "Async. Cyclic Sleep [4]", "Async. Cyclic Sleep Pin Wake [5]",
                "N/A [6]", "Sleep Support [7]", "Synchronized Cyclic Sleep [8]"}) ;
    }

}
