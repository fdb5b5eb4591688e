/*
 * Turns comma-separated status packets from a radio module into display text stored in three row
 * tables, each keyed by field position. updateData picks a parser by the packet's instruction
 * byte. Each parser walks the fields from index 1 and fills column 3 of the row at the same index,
 * either from a dropdown label table, as verbatim text, or as decimal plus hex. The tables must be
 * seeded by setupDataValues, which the constructor runs, before any packet arrives. The parsers
 * also write shared state: _XBEE_RSSI_, the gateway firmware field, and UI refreshes through
 * MainActivity.instance.
 */
package techpro.com.cq_android;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class XbeeData {
    /**
     * Maps a row's code (column 0) to labels indexed by the numeric field value; for example "BD"
     * with value "7" gives "115200 [7]".
     */
    public HashMap<String,String[]> xctu_DD_data=new HashMap<String, String[]>();

    /**
     * Rows are {code, label, initial text, display value}, and only column 3 is overwritten by
     * parsing. Each key equals the field's position in a 0xDC packet.
     */
    public HashMap<Integer, String[]> xbee_data=new HashMap<Integer, String[]>();
    /**
     * Rows for 0xE8 packets. Rows 1–5, 20 and 28 hold a description in column 0 and an empty
     * label, so column 0 doubles as the lookup key.
     */
    public HashMap<Integer, String[]> xbee_full_data=new HashMap<Integer, String[]>();
    /**
     * Rows for 0xE5 packets, indexed after field 1 has been removed from the packet.
     */
    public HashMap<Integer, String[]> xbee_full_data_mini=new HashMap<Integer, String[]>();
    /**
     * Row codes whose field is copied as raw text with no number parsing. Dropdown lookup is
     * checked first, so a code listed in both would use its dropdown labels.
     */
    public LinkedList<String> char_arr_keys=new LinkedList<>();

    /**
     * Holds the negated RSSI reading: field "45" stores -45. It is written by 0xDC field 14 and
     * 0xE5 field 16, and the later packet wins.
     */
    public int _XBEE_RSSI_ =0;
    public XbeeData()
    {
        setupDataValues();
    }

    /**
     * Java bytes are signed, so 0xDC arrives as -36 (220 − 256). Any other instruction byte is
     * ignored without effect.
     */
    public void updateData(byte packetReceivedInst, String csvDataString)
    {
        switch (packetReceivedInst)
        {
            case -36://0xDC
                parseCSV_XBEE_G_XB_SETTINGS(csvDataString);
                // The settings view is rebuilt only while the gateway fragment is the one showing;
                // otherwise the new values are just stored.
                if(MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG ==Constants.GATEWAY_FRAGMENT_FLAG)
                    MainActivity.instance.FRAGMENT_GATEWAY.buildSettingsContainer();
                break;
            case -24://0xE8
                parseCSV_XBEE_DEBUG_XB_DATA_RETURN(csvDataString);
                if(MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG ==Constants.GATEWAY_FRAGMENT_FLAG)
                    MainActivity.instance.FRAGMENT_GATEWAY.buildSettingsContainer();
                break;
            case -27://0xE5
                parseCSV_XBEE_MINI_XBEE_DATA(csvDataString);
                // Unlike the other two cases, the mini settings page is refreshed whether or not
                // it is showing.
                MainActivity.instance.mGlobals.updateMiniSettingsPage(1);
                break;
        }
    }

    /**
     * Field 0 is skipped, so the packet can have at most 29 fields, one more than the rows. Each
     * row is looked up before any try block, so an extra field is not caught.
     */
    private void parseCSV_XBEE_DEBUG_XB_DATA_RETURN(String csv_str)
    {

        // String.split drops trailing empty fields, so "a,b,," yields two values and rows past
        // them keep their old text.
        List<String> vals = Arrays.asList(csv_str.split(","));

        for(int i=1;i<vals.size();i++) {
            if(xctu_DD_data.containsKey(xbee_full_data.get(i)[0]))
            {
                try {
                    // The field must parse as an int and fall inside the label array. A non-number
                    // or out-of-range value is caught and logged, and the row keeps its previous
                    // text.
                    int intVal=Integer.valueOf(vals.get(i));
                    String xctuDesc=xctu_DD_data.get(xbee_full_data.get(i)[0])[intVal];
                    xbee_full_data.get(i)[3] = xctuDesc;
                }catch (Exception e)
                {
                    MainActivity.instance.DEBUG.loge("ER Parsing Data: "+xbee_full_data.get(i)[0]+" -> "+e.getMessage());
                }
            }else if(char_arr_keys.contains(xbee_full_data.get(i)[0])){
                // Verbatim rows include the firmware, state and battery descriptions at positions
                // 1–5.
                xbee_full_data.get(i)[3]=vals.get(i);
                MainActivity.instance.DEBUG.loge("Data: "+xbee_full_data.get(i)[3]);
            }
            else{
                try {
                    int val=Integer.valueOf(vals.get(i));
                    // Field "26" becomes "26 (0x…)" with twoByteIntToHex's output uppercased. A
                    // non-numeric field is logged and leaves the row unchanged.
                    String hexStr = MainActivity.instance.mGlobals.twoByteIntToHex(val);
                    xbee_full_data.get(i)[3] = vals.get(i)+" (0x"+hexStr.toUpperCase()+")";
                }catch (Exception e)
                {
                    MainActivity.instance.DEBUG.loge("ER Parsing Data: "+xbee_full_data.get(i)[0]+" -> "+e.getMessage());
                }
            }
        }

        // Runs after the loop, so a packet with only field 0 still copies row 1's current text,
        // initially "-", into the gateway firmware.
        MainActivity.instance.mGateway.G_FIRMWARE =xbee_full_data.get(1)[3];
    }

    /**
     * Same three-way fill as the 0xE8 parser but against xbee_data, so the packet may have at most
     * 20 fields.
     */
    private void parseCSV_XBEE_G_XB_SETTINGS(String csv_str)
    {
        List<String> vals = Arrays.asList(csv_str.split(","));

        for(int i=1;i<vals.size();i++) {
            if(xctu_DD_data.containsKey(xbee_data.get(i)[0]))
            {
                try {
                    int intVal=Integer.valueOf(vals.get(i));
                    String xctuDesc=xctu_DD_data.get(xbee_data.get(i)[0])[intVal];
                    xbee_data.get(i)[3] = xctuDesc;
                }catch (Exception e)
                {
                    MainActivity.instance.DEBUG.loge("ER Parsing Data: "+xbee_data.get(i)[0]+" -> "+e.getMessage());
                }
            }else if(char_arr_keys.contains(xbee_data.get(i)[0])){
                xbee_data.get(i)[3]=vals.get(i);
            }
            else{
                try {
                    int val=Integer.valueOf(vals.get(i));
                    String hexStr = MainActivity.instance.mGlobals.twoByteIntToHex(val);
                    xbee_data.get(i)[3] = vals.get(i)+" (0x"+hexStr.toUpperCase()+")";

                    // Position 14 is the DB row. The RSSI is updated only when this field parses
                    // as a number, after its display text is set.
                    if(i==14)
                    {
                        _XBEE_RSSI_ = -val;
                    }
                }catch (Exception e)
                {
                    MainActivity.instance.DEBUG.loge("ER Parsing Data: "+xbee_data.get(i)[0]+" -> "+e.getMessage());
                }
            }
        }
    }

    private void parseCSV_XBEE_MINI_XBEE_DATA(String csv_str)
    {

        MainActivity.instance.DEBUG.loge(csv_str);
        // Arrays.asList is fixed-size and its remove throws, so the values are copied into a
        // LinkedList first.
        LinkedList<String> vals =new LinkedList<>( Arrays.asList(csv_str.split(",")));

        // Drops field 1 so the rest line up with the mini rows: "a,b,c" becomes "a,c", and "c"
        // fills row 1. The packet needs at least two fields or this remove throws.
        vals.remove(1);

        for(int i=1;i<vals.size();i++) {
            if(xctu_DD_data.containsKey(xbee_full_data_mini.get(i)[0]))
            {
                try {
                    int intVal=Integer.valueOf(vals.get(i));
                    String xctuDesc=xctu_DD_data.get(xbee_full_data_mini.get(i)[0])[intVal];
                    xbee_full_data_mini.get(i)[3] = xctuDesc;
                }catch (Exception e)
                {
                    MainActivity.instance.DEBUG.loge("ER Parsing Data: "+xbee_full_data_mini.get(i)[0]+" -> "+e.getMessage());
                }
            }else if(char_arr_keys.contains(xbee_full_data_mini.get(i)[0])){
                xbee_full_data_mini.get(i)[3]=vals.get(i);
            }
            else{
                try {
                    String thisVal= vals.get(i);
                    // The last field, position 22, may carry a trailing '*' that is stripped
                    // before parsing. "12*" becomes "12".
                    if(i==22)
                    {
                        //Filter the '*' in the last value
                        if(thisVal.contains("*"))
                        {
                            thisVal= thisVal.replace("*","");
                        }

                    }else if(i==16)
                    {
                        // A non-numeric field 16 throws here, before row 16's text is written, so
                        // both the RSSI and the row keep their old values.
                        _XBEE_RSSI_ = -Integer.valueOf(thisVal);
                    }
                    int val=Integer.valueOf(thisVal);
                    String hexStr = MainActivity.instance.mGlobals.twoByteIntToHex(val);
                    xbee_full_data_mini.get(i)[3] = thisVal+" (0x"+hexStr.toUpperCase()+")";
                }catch (Exception e)
                {
                    MainActivity.instance.DEBUG.loge("ER Parsing Data: "+xbee_full_data_mini.get(i)[0]+" -> "+e.getMessage());
                }
            }
        }

    }

    /**
     * Public and callable again: put replaces each row, but char_arr_keys gains duplicate entries
     * on every call, which contains() tolerates.
     */
    public void setupDataValues()
    {
        xbee_data.put(1,new String[]{"BD","Baud Rate","-","-"});
        xbee_data.put(2, new String[]{"BR", "Data Rate", "-", "-"});
        xbee_data.put(3, new String[]{"RR", "Unicast Retries", "-", "-"});
        xbee_data.put(4, new String[]{"MT", "Broadcast Multi-Transmits", "-", "-"});
        xbee_data.put(5, new String[]{"GT", "Guard Time", "-", "-"});
        xbee_data.put(6, new String[]{"AP", "API Enable", "-", "-"});
        xbee_data.put(7, new String[]{"AO", "API Options", "", ""});
        xbee_data.put(8, new String[]{"CE", "Routing / Messaging Mode", "", ""});
        xbee_data.put(9, new String[]{"FT", "Flow Control", "", ""});
        xbee_data.put(10, new String[]{"PL", "TX Power Level", "", ""});
        xbee_data.put(11, new String[]{"EE", "Encryption Enabled", "", ""});
        xbee_data.put(12, new String[]{"SM", "Sleep Mode", "", ""});
        xbee_data.put(13, new String[]{"ID", "PAN ID", "", ""});
        xbee_data.put(14, new String[]{"DB", "Last Packet RSSI", "", ""});
        xbee_data.put(15, new String[]{"ER", "Receive Error Count", "", ""});
        xbee_data.put(16, new String[]{"GD", "Good Packets Received", "", ""});
        xbee_data.put(17, new String[]{"EA", "MAC ACK Failure Count", "", ""});
        xbee_data.put(18, new String[]{"TR", "Transmission Failure Count", "", ""});
        xbee_data.put(19, new String[]{"UA", "Unicasts Attempted Count", "", ""});


        // Rows 1–5 are in char_arr_keys and copied verbatim. Rows 20 and 28 are not, so they go
        // through the decimal/hex path.
        xbee_full_data.put(1,new String[]{"Firmware Version","","-","-"});
        xbee_full_data.put(2, new String[]{"Previous Gateway State", "", "-", "-"});
        xbee_full_data.put(3, new String[]{"Shutdown Reason", "", "-", "-"});
        xbee_full_data.put(4, new String[]{"Battery Value", "", "-", "-"});
        xbee_full_data.put(5, new String[]{"Battery Level", "", "-", "-"});
        xbee_full_data.put(6,new String[]{"BD","Baud Rate","-","-"});
        xbee_full_data.put(7, new String[]{"BR", "Data Rate", "-", "-"});
        xbee_full_data.put(8,new String[]{"RR","Unicast Retries","-","-"});
        xbee_full_data.put(9, new String[]{"MT", "Broadcast Multi-Transmits", "-", "-"});
        xbee_full_data.put(10, new String[]{"GT", "Guard Time", "-", "-"});
        xbee_full_data.put(11, new String[]{"AP", "API Enable", "-", "-"});
        xbee_full_data.put(12, new String[]{"AO", "API Options", "", ""});
        xbee_full_data.put(13, new String[]{"CE", "Routing / Messaging Mode", "", ""});
        xbee_full_data.put(14, new String[]{"FT", "Flow Control", "", ""});
        xbee_full_data.put(15, new String[]{"PL", "TX Power Level", "", ""});
        xbee_full_data.put(16, new String[]{"EE", "Encryption Enabled", "", ""});
        xbee_full_data.put(17, new String[]{"SM", "Sleep Mode", "", ""});
        xbee_full_data.put(18, new String[]{"ID", "PAN ID", "", ""});
        xbee_full_data.put(19, new String[]{"CM", "Channel Mask", "", ""});
        xbee_full_data.put(20, new String[]{"Set Channel Mask Result", "", "", ""});
        xbee_full_data.put(21, new String[]{"ED", "Energy Detect", "", ""});
        xbee_full_data.put(22, new String[]{"DB", "Last Packet RSSI", "", ""});
        xbee_full_data.put(23, new String[]{"ER", "Receive Error Count", "", ""});
        xbee_full_data.put(24, new String[]{"GD", "Good Packets Received", "", ""});
        xbee_full_data.put(25, new String[]{"EA", "MAC ACK Failure Count", "", ""});
        xbee_full_data.put(26, new String[]{"TR", "Transmission Failure Count", "", ""});
        xbee_full_data.put(27, new String[]{"UA", "Unicasts Attempted Count", "", ""});
        xbee_full_data.put(28, new String[]{"BLE RSSI", "", "", ""});

        xbee_full_data_mini.put(1,new String[]{"BD","Baud Rate","-","-"});
        xbee_full_data_mini.put(2, new String[]{"BR", "Data Rate", "-", "-"});
        xbee_full_data_mini.put(3, new String[]{"RR", "Unicast Retries", "-", "-"});
        xbee_full_data_mini.put(4, new String[]{"MT", "Broadcast Multi-Transmits", "-", "-"});
        xbee_full_data_mini.put(5, new String[]{"GT", "Guard Time", "-", "-"});
        xbee_full_data_mini.put(6, new String[]{"AP", "API Enable", "-", "-"});
        xbee_full_data_mini.put(7, new String[]{"AO", "API Options", "", ""});
        xbee_full_data_mini.put(8, new String[]{"CE", "Routing / Messaging Mode", "", ""});
        xbee_full_data_mini.put(9, new String[]{"FT", "Flow Control", "", ""});
        xbee_full_data_mini.put(10, new String[]{"PL", "TX Power Level", "", ""});
        xbee_full_data_mini.put(11, new String[]{"EE", "Encryption Enabled", "", ""});
        xbee_full_data_mini.put(12, new String[]{"SM", "Sleep Mode", "", ""});
        xbee_full_data_mini.put(13, new String[]{"ID", "PAN ID", "", ""});
        xbee_full_data_mini.put(14, new String[]{"CM", "Channel Mask", "", ""});
        // This row reuses code "CM", so like row 14 it is copied as raw text.
        xbee_full_data_mini.put(15, new String[]{"CM", "Set Channel Mask Result", "", ""});
        xbee_full_data_mini.put(16, new String[]{"RSSI", "XBEE RSSI", "", ""});
        xbee_full_data_mini.put(17, new String[]{"DB", "Last Packet RSSI", "", ""});
        xbee_full_data_mini.put(18, new String[]{"ER", "Receive Error Count", "", ""});
        xbee_full_data_mini.put(19, new String[]{"GD", "Good Packets Received", "", ""});
        xbee_full_data_mini.put(20, new String[]{"EA", "MAC ACK Failure Count", "", ""});
        xbee_full_data_mini.put(21, new String[]{"TR", "Transmission Failure Count", "", ""});
        xbee_full_data_mini.put(22, new String[]{"UA", "Unicasts Attempted Count", "", ""});

        // Array position equals the value, so digit codes match their bracket; value 10 gives
        // "921600 [A]".
        xctu_DD_data.put("BD",new String[]{"1200 [0]","2400 [1]","4800 [2]","9600 [3]","19200 [4]","38400 [5]","57600 [6]","115200 [7]","230400 [8]","460800 [9]","921600 [A]"});
        xctu_DD_data.put("BR",new String[]{"10 kbps [0]","110kbps [1]","250kbps [2]"});
        xctu_DD_data.put("AP",new String[]{"Transparent Mode [0]","API Mode Without Escapes [1]","API Mode With Escapes [2]"});
        xctu_DD_data.put("AO",new String[]{"API Rx Indicator - 0x90 [0]","API Explicit Rx Indicator - 0x91 [1]","Legacy DigiMesh API Rx Indicator - 0x80 [2]"});
        // Placeholder "N/A" entries keep later indices aligned with their values, so value 6 still
        // maps to "Non-Routing Poller [6]".
        xctu_DD_data.put("CE",new String[]{"Standard Router [0]","Indirect Msg Coordinator [1]","Non-Routing Module [2]","Non-Routing Coordinator [3]","Indirect Msg Poller [4]","N/A [5]","Non-Routing Poller [6]"});
        xctu_DD_data.put("PL",new String[]{"0 dBm [0]","10 dBm [1]","13 dBm [2]"});
        xctu_DD_data.put("EE",new String[]{"Disabled [0]","Enabled [1]"});
        xctu_DD_data.put("SM",new String[]{"Normal [0]","Async. Pin Sleep [1]","N/A [2]","N/A [3]","Async. Cyclic Sleep [4]","Async. Cyclic Sleep Pin Wake [5]","N/A [6]","Sleep Support [7]","Synchronized Cyclic Sleep [8]"});

        // CM and ED are raw text, so any hex or non-numeric content is shown without int parsing.
        char_arr_keys.add("CM");//String
        char_arr_keys.add("ED");//String
        char_arr_keys.add("Firmware Version");
        char_arr_keys.add("Previous Gateway State");
        char_arr_keys.add("Shutdown Reason");
        char_arr_keys.add("Battery Value");
        char_arr_keys.add("Battery Level");
    }

}
