package techpro.com.cq_android;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class BluetoothPacketParser {
    private boolean DEBUG_MINI_DEBUG_DATA_BYTES = true; // LOG ALL LARGE PACKET DATA COMING FROM GATEWAY.

    private MainActivity mainActivity;

    private byte[] tempPacket;
    private byte[] tempPacket2;
    private byte[] fullPacket;

    private LinkedHashMap<Integer, LinkedList<byte[]>> incommingQueue = new LinkedHashMap<>();

    public BluetoothPacketParser(MainActivity act)
    {
        mainActivity = act;
    }

    public void receivePacket(byte[] packet)
    {
        if (packet != null && packet.length > 0)
        {
            // While a large transmission is open, every packet is treated as a raw chunk. Its byte
            // 1 is not read as a type and no length check applies.
            if (mainActivity.mGlobals.receivingLargeRXTransmission_FLAG)
            {
                // Current USE to get all the bytes needed for large packet.
                addRXDataToBuffer(packet);
            }
            else
            {
                // miniID 0 and lenRequired 1000 are the defaults. A type not matched below fails
                // the length check and is logged as corrupt.
                int miniID = 0;
                int lenRequired = 1000;
                String packetErrDesc = "";
                boolean isValidPacket = false;

                // Get Mini ID for Mini Packets
                if (packet.length >= 4)
                {
                    isValidPacket = true;
                    // Bytes 2-3 form the mini ID. Packets shorter than 4 bytes are dropped without
                    // a log.
                    miniID = mainActivity.mGlobals.word(packet[Constants.PACKET_INDEX_MACHINE_HIGH_BYTE], packet[Constants.PACKET_INDEX_MACHINE_LOW_BYTE]);
                }

                if (isValidPacket)
                {
                    // Byte 1 is the packet type.
                    switch (mainActivity.mGlobals.byteToInt(packet[Constants.PACKET_INDEX_INSTRUCTION]))
                    {

                        case Constants.XBEE_STATUS_UPDATE: // STATUS PACKET (submitteds MINI data )

                            // Newer mini firmware sends a longer status packet
                            if (mainActivity.mMachines.AllMyMinis.containsKey(miniID) && mainActivity.mGlobals.isFWVersionLaterThan_MINI(3, 2, 3, miniID))
                            {
                                lenRequired = 15;
                            }
                            else{
                                // A mini not yet in AllMyMinis is held to 13 bytes, since its
                                // firmware version is not checked.
                                lenRequired = 13;
                            }
                            packetErrDesc = "Status Packet";
                            break;
                        case Constants.XBEE_RETURN_GATEWAY_DATA: // (165 OR A5) GATEWAY SUBMITTING BATTERY INFO

                            // 19 bytes, so parseGatewayData can read up to index 18 and the
                            // battery bytes at 13-16.
                            lenRequired = 19;
                            packetErrDesc = "Gateway Data/Batt Packet";
                            break;
                        case Constants.XBEE_GATEWAY_BATTERY_LEVEL_UPDATE: // (230 or E6) GATEWAY SUBMIT BATTERY INFO

                            // 6 bytes covers the battery bytes at 2-5 read by the old-packet
                            // branch.
                            lenRequired = 6;
                            packetErrDesc = "OLD Gateway Data/Batt Packet";
                            break;
                        case Constants.XBEE_RUN_NETWORK_SCAN: // (166 OR A6) GATEWAY SUBMITTING RUN NETWORK SCAN
                            lenRequired = 4;
                            packetErrDesc = "Gateway Run Network Scan";
                            break;
                        case Constants.XBEE_DEBUG_GATEWAY_TRANSMISSIONS_COMPLETE: // Gateway submitting data finished debugging
                            lenRequired = 4;
                            packetErrDesc = "Debugging Complete Packet";
                            break;
                        case Constants.XBEE_GET_SYNCED_MINI_ID: // (215 or D7) GATEWAY SUBMITTING SYNCED MINI DATA
                            // parseSyncedMiniData reads up to index 11.
                            lenRequired = 12;
                            packetErrDesc = "Gateway Synced Mini Data Packet";
                            break;
                        case Constants.XBEE_IDENT_RESPONSE: // (178 OR B2) MINI SUBMITTING IDENTITY INFO (INFO IN RESPONSE TO REQUEST PACKET)
                            // parseMiniIdentityPacket reads up to index 18.
                            lenRequired = 20;
                            // Logged before the length check, so short identity packets appear
                            // here and again as corrupt.
                            DebugLog.loge("RX Identity Packet: " + miniID + " | " + packet.length);
                            packetErrDesc = "Identity Packet";
                            break;
                        case Constants.XBEE_PAN_ID_UPDATE_CONFIRMATION: // (179 OR B3) GATEWAY SUBMITTING THAT MACHINE PAN ID HAS BEEN UPDATED
                            lenRequired = 4;
                            packetErrDesc = "Machine PAN ID Successfully Updated";
                            break;
                        case Constants.XBEE_MINI_XBEE_DATA: // (229 OR E5) GATEWAY SUBMITTING ALL MINI DATA
                            lenRequired = 4;
                            packetErrDesc = "Mini XB Data Packet";
                            break;
                        case Constants.XBEE_DEBUG_DEBUG_RETURN: //(233 OR E9) GATEWAY SUBMITTING MINI MACHINE DATA
                            lenRequired = 4;
                            packetErrDesc = "Mini Machine Data Packet";
                            break;
                        case Constants.XBEE_G_XB_SETTINGS: // (220 or DC) GATEWAY SUBMITTING BASIC XBEE INFO (Network SSID, etc)
                            lenRequired = 4;
                            packetErrDesc = "BASIC XBEE DATA FROM GATEWAY Packet";
                            break;
                        case Constants.XBEE_DEBUG_XB_DATA_RETURN: // (232 or E8) GATEWAY SUBMITTING XBEE INFO
                            lenRequired = 4;
                            packetErrDesc = "Gateway XBEE Data Packet";
                            break;
                        case Constants.XBEE_CALIBRATION_UPDATE_NOTICE:
                            // parseMiniCalibrationUpdatePacket reads index 4.
                            lenRequired = 5;
                            packetErrDesc = "Calibrate Update Packet";
                            break;
                        case Constants.XBEE_FINISHED_CALIBRATION: // Calibrate complete
                            lenRequired = 4;
                            packetErrDesc = "Calibrate Finished Packet";
                            break;
                        default:
                            lenRequired = 1000;
                            packetErrDesc = "Unknown Packet";
                            break;
                    }

                    // Longer packets pass; extra bytes are ignored by the parsers.
                    if (packet.length >= lenRequired)
                    {
                        isValidPacket = true; // IT IS ALL GOOD!
                    }
                    else
                    {
                        isValidPacket = false;
                        DebugLog.loge("Corrupt "+packetErrDesc+", Len: "+packet.length);
                        mainActivity.mGlobals.debugPacket(packet);
                    }
                }

                // Both switches must list the same type codes. A code given a length above but
                // missing below passes the check and is then ignored without a log.
                if (isValidPacket)
                {

                    // Parse the packet.

                    switch (mainActivity.mGlobals.byteToInt(packet[Constants.PACKET_INDEX_INSTRUCTION]))
                    {
                        case Constants.XBEE_STATUS_UPDATE: // STATUS PACKET (submitteds MINI data )
                            parseMiniStatusPacket(miniID, packet);
                            MainActivity.instance.mGlobals.updateMiniSettingsPage(miniID);
                            break;
                        case Constants.XBEE_GATEWAY_BATTERY_LEVEL_UPDATE: // GATEWAY Data (battery life) (OLD PACKET)
                            parseBatteryData(packet, false);
                            // The gateway settings view is rebuilt only while screen 12 is shown,
                            // posted so it runs on the main thread whatever thread delivered the
                            // packet.
                            if(mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GATEWAY_FRAGMENT_FLAG)
                            {
                                MainActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.FRAGMENT_GATEWAY.buildSettingsContainer();
                                    }
                                });
                            }
                            break;
                        case Constants.XBEE_RETURN_GATEWAY_DATA: // GATEWAY Data (battery life) (NEW PACKET)
                            parseBatteryData(packet, true);

                            parseGatewayData(miniID, packet);
                            if(mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GATEWAY_FRAGMENT_FLAG)
                            {
                                MainActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.FRAGMENT_GATEWAY.buildSettingsContainer();
                                    }
                                });
                            }
                            break;
                        case Constants.XBEE_GET_SYNCED_MINI_ID: // (215 or D7) GATEWAY SUBMITTING SYNCED MINI DATA
                            parseSyncedMiniData(miniID, packet);
                            if(mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.GATEWAY_FRAGMENT_FLAG)
                            {
                                MainActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.FRAGMENT_GATEWAY.buildSettingsContainer();
                                    }
                                });
                            }
                            break;
                        case Constants.XBEE_RUN_NETWORK_SCAN: // (166 or A6) GATEWAY SUBMITTING NETWORK SCAN DATA
                            mainActivity.mGlobals.receivingLargeRXTransmission_miniID = miniID;
                            mainActivity.mGlobals.startLargeRXBuffer((byte) Constants.XBEE_RUN_NETWORK_SCAN);
                            // The header packet itself is the first chunk. If its byte 0 is not 0,
                            // the transmission opens and closes inside this call.
                            addRXDataToBuffer(packet);
                            break;
                        case Constants.XBEE_IDENT_RESPONSE: // (178 OR B2) MINI SUBMITTING IDENTITY INFO (INFO IN RESPONSE TO REQUEST PACKET)
                            parseMiniIdentityPacket(miniID,packet);
                            MainActivity.instance.mGlobals.updateMiniSettingsPage(miniID);
                            break;
                        case Constants.XBEE_DEBUG_GATEWAY_TRANSMISSIONS_COMPLETE: // Gateway submitting that debugging has completed

                            mainActivity.mMenu.stopRotatingAnimation();
                            break;
                        // As with E9, the stored mini ID is what the E5 handler uses to find the
                        // mini when the buffer completes.
                        case Constants.XBEE_MINI_XBEE_DATA: // (229 OR E5) GATEWAY SUBMITTING MINI XBEE DATA
                            // Start collecting the batches of data
                            mainActivity.mGlobals.receivingLargeRXTransmission_miniID = miniID;
                            mainActivity.mGlobals.startLargeRXBuffer((byte) Constants.XBEE_MINI_XBEE_DATA);
                            addRXDataToBuffer(packet);
                            break;
                        case Constants.XBEE_DEBUG_DEBUG_RETURN: //(233 OR E9) GATEWAY SUBMITTING MINI MACHINE DATA
                            // The mini ID must be stored before addRXDataToBuffer. A single-chunk
                            // transmission is handled within that call, and the E9 handler reads
                            // this ID.
                            mainActivity.mGlobals.receivingLargeRXTransmission_miniID = miniID;
                            mainActivity.mGlobals.startLargeRXBuffer((byte) Constants.XBEE_DEBUG_DEBUG_RETURN);
                            addRXDataToBuffer(packet);
                            MainActivity.instance.mGlobals.updateMiniSettingsPage(miniID);
                            break;
                        case Constants.XBEE_G_XB_SETTINGS: // (220 OR DC) GATEWAY SUBMITTING MINI BASIC XBEE DATA
                            // Start collecting the batches of data
                            mainActivity.mGlobals.startLargeRXBuffer((byte) Constants.XBEE_G_XB_SETTINGS);
                            addRXDataToBuffer(packet);
                            mainActivity.mMenu.stopRotatingAnimation();
                            break;
                        case Constants.XBEE_DEBUG_XB_DATA_RETURN: // (232 OR E8) GATEWAY SUBMITTING XBEE DATA

                            mainActivity.mGlobals.startLargeRXBuffer((byte) Constants.XBEE_DEBUG_XB_DATA_RETURN);
                            addRXDataToBuffer(packet);
                            break;
                        case Constants.XBEE_CALIBRATION_UPDATE_NOTICE:
                            parseMiniCalibrationUpdatePacket(miniID, packet);
                            MainActivity.instance.mGlobals.updateMiniSettingsPage(miniID);
                            break;
                        case Constants.XBEE_FINISHED_CALIBRATION: // Calibrate complete
                            MainActivity.instance.mGlobals.updateMiniSettingsPage(miniID);
                            break;
                    }
                }
            }
        }
    }


    // --------- PARSE OBJECT METHODS
    public void parseMiniIdentityPacket(int miniID, byte[] packet)
    {


        // In discovery state (APP_STATE 5) only the discovered list is added to, and nothing is
        // updated. Otherwise a known mini is updated and an unknown one is added to AllMyMinis.
        boolean addThisMini = true; // marker to tell us whether to attempt addinga  new mini
        boolean updateThisMini = false; // if we are not adding a mini then make sure i update this mini instead.
        char byteChar;
        StringBuilder miniNameBuilder = new StringBuilder();
        // Check if we were in discovery state (scanning for minis when they respond, OR
        // connected state (searching for identity data)

        if (mainActivity.mGlobals.APP_STATE == Constants.STATE_DISCOVERING)
        {
            // The app is trying to discover minis!
            if (!mainActivity.mMachines.AllDiscoveredMinis.containsKey(miniID))
            {
                // add the mini we found, the list was not cleared on reset, so no worries (only update or add)
                // continue as normal.
            }
            else
            {
                // already in the list. dont add it.
                addThisMini = false;
            }
            // Discovery never updates an existing mini.
            updateThisMini = false; // only update minis in the AllMyMinis list (not discovered ones)
        }
        else
        {
            // The app is checking for minis AFTER being connected (only "MY" minis should respond)
            // only update or add minis to the AllMyMinis list NOT the discovered list.
            if (!mainActivity.mMachines.AllMyMinis.containsKey(miniID))
            {
                // nothing to do yet
            }
            else
            {
                // already in the list. dont add it (its just an update)
                addThisMini = false;
                updateThisMini = true;
            }
        }

        // **** 1. IF MINI IS FOUND IN OUR LIST, THEN UPDATE EXISTING MINI
        // **** 2. ELSE CREATE A NEW MINI AND ADD IT TO THE LIST.
        if (addThisMini){

            // In discovery, a mini already in AllMyMinis is not added to the discovered list even
            // when absent from it.
            miniNameBuilder.setLength(0);
            // Name is the 12 bytes 4-15. Every '*' is dropped wherever it appears, so
            // "AB*C********" gives "ABC".
            for (int i = 4; i < 16; i++) // bytes 4-15
            {
                byteChar = mainActivity.mGlobals.byteToAsciiChar(packet[i]);

                // Skip '*' padding characters in the name
                if (Character.valueOf(byteChar).compareTo(Character.valueOf('*')) != 0)
                {
                    miniNameBuilder.append(byteChar);
                }
            }

            // **** 3. ADD A NEW MINI OBJECT
            if (mainActivity.mGlobals.APP_STATE == Constants.STATE_DISCOVERING)
            {
                // We are in discovery (only add to disocvered list)
                if (!mainActivity.mMachines.AllMyMinis.containsKey(miniID))
                {
                    // **** 3. ADD A NEW MINI OBJECT
                    // ADD TO DISCOVERY LIST (wizard state or "find my mini" in menu.
                    mainActivity.mMachines.foundMini(miniID, miniNameBuilder.toString(),packet[16],packet[17],packet[18]);

                }
            }
            else
            {
                if (!mainActivity.mMachines.AllMyMinis.containsKey(miniID))
                {
                    // **** 3. ADD A NEW MINI OBJECT
                    // We have requested the minis to respond (only "MY" minis will repond)
                    mainActivity.mMachines.addMini(miniID, miniNameBuilder.toString(),packet[16],packet[17],packet[18]);
                }
            }



        }
        else if (!addThisMini)
        {
            // Only reached in connected state for a mini already in AllMyMinis.
            if (updateThisMini)
            {
                // We need to update the existing minis data with this new info
                if (mainActivity.mMachines.AllMyMinis.containsKey(miniID))
                {
                    // The whole packet is passed; the mini reads its own offsets.
                    mainActivity.mMachines.AllMyMinis.get(miniID).updateDataFromIdentityPacket(packet);
                }
            }
        }
    }
    public void parseMiniStatusPacket(int miniID, byte[] packet)
    {
        // Status packets from minis not in AllMyMinis are ignored.
        if (mainActivity.mMachines.AllMyMinis.containsKey(miniID))
        {
            mainActivity.mMachines.AllMyMinis.get(miniID).updateDataFromStatusPacket(packet);

            // IF IN SETUP WIZARD AND WIZARD SETTINGS SAY TO CONNECT TO THIS WHEN POSSIBLE,
            // AND DEBUGGING THE WIZARD IS ON,
            // MARK THE FOUND MINI AS RESPONDED, THEN CONNECT TO THE MINI
            if(mainActivity.mGlobals.isUsingSetupWizard && mainActivity.mGlobals.wizardMachineSetupFlag)
            {
                if ( MachinesFragment.WIZARD_DEBUGGING == true )
                {
                    if ( MainActivity.instance.mGlobals.wizardFAST_WIZARDFlag == true )
                    {
                        if (MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_FOUND_FLAG)
                        {
                            if ( miniID == mainActivity.mGlobals.wizardFAST_WIZARD_MINI_FOUND_ID)
                            {
                                // IS IN SETUP WIZARD, AND WE ARE WORKING ON A MINI THAT'S JUST FOUND.
                                MainActivity.instance.mGlobals.wizardFAST_WIZARD_MINI_RESPONDED = true;
                            }
                        }
                    }
                }

                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again on the UI thread because the map can change between
                        // posting and running.
                        if (mainActivity.mMachines.AllMyMinis.containsKey(miniID))
                        {
                            // Clicks only an untargeted mini, so repeated status packets do not
                            // click it again.
                            if (!mainActivity.mMachines.AllMyMinis.get(miniID).getTargeted())
                            {
                                mainActivity.mMachines.MinisButtons.get(miniID).performClick();
                            }
                        }
                    }
                });

            }
        }

    }
    public void parseMiniCalibrationUpdatePacket(int miniID, byte[] packet)
    {
        if (mainActivity.mMachines.AllMyMinis.containsKey(miniID))
        {
            // Values above 100 are ignored and the previous percentage is kept.
            if (mainActivity.mGlobals.byteToInt(packet[4]) <= 100)
            {
                mainActivity.mMachines.AllMyMinis.get(miniID).setCalibrationPercentage(mainActivity.mGlobals.byteToInt(packet[4]));
            }
        }
    }
    public void parseSyncedMiniData(int miniID, byte[] packet)
    {
        // miniID comes from bytes 2-3. The mini is recorded whether or not it is in AllMyMinis.
        mainActivity.mGateway.G_SYNCED_MINI_ID = miniID;

        byte[] tmpMSBBytes = {packet[4],packet[5],packet[6],packet[7]};
        mainActivity.mGateway.G_SYNCED_MINI_XBEE_MSB = mainActivity.mGlobals.word4Bytes(tmpMSBBytes);

        byte[] tmpLSBBytes = {packet[8],packet[9],packet[10],packet[11]};
        mainActivity.mGateway.G_SYNCED_MINI_XBEE_LSB = mainActivity.mGlobals.word4Bytes(tmpLSBBytes);

        // Uses the same state values as updateSyncState. ID 1 gives 2, ID 254 gives 4, any other
        // ID gives 3.
        if (mainActivity.mGateway.G_SYNCED_MINI_ID == 1)
        {
            mainActivity.mGateway.G_SYNCED_MINI_STATE = Constants.SYNCED_MINI_NONE;
        }
        else if (mainActivity.mGateway.G_SYNCED_MINI_ID == Constants.XBEE_BROADCAST_ADDRESS) {
            mainActivity.mGateway.G_SYNCED_MINI_STATE = Constants.SYNCED_MINI_BROADCAST;
        }
        else
        {
            mainActivity.mGateway.G_SYNCED_MINI_STATE = Constants.SYNCED_MINI_SINGLE;
        }


    }

    /**
     * gatewayID is bytes 2-3 of the packet. Called after parseBatteryData for the same packet.
     */
    public void parseGatewayData(int gatewayID, byte[] packet)
    {
        //  get the firmware and date
        //  parse the flag bits
        //  pull out PAN ID and Connected Mini Count
        //  and the BLE and XBee RSSI values.
        mainActivity.mGateway.G_ID = gatewayID;
        mainActivity.mGateway.G_FIRMWARE_MAIN_VERSION = mainActivity.mGlobals.byteToInt(packet[4]);
        mainActivity.mGateway.G_FIRMWARE_SUB_VERSION = mainActivity.mGlobals.byteToInt(packet[5]);
        mainActivity.mGateway.G_FIRMWARE_BUILD_VERSION = mainActivity.mGlobals.byteToInt(packet[6]);
        // Bytes 4, 5, 6 reading 3, 2, 4 give "3.2.4".
        mainActivity.mGateway.G_FIRMWARE = Integer.toString(mainActivity.mGlobals.byteToInt(packet[4]))+"."+Integer.toString(mainActivity.mGlobals.byteToInt(packet[5]))+"."+Integer.toString(mainActivity.mGlobals.byteToInt(packet[6]));
        // Bytes 7 and 8 reading 3 and 21 give "3-21".
        mainActivity.mGateway.G_MANUFACTURE_DATE = Integer.toString(mainActivity.mGlobals.byteToInt(packet[7]))+"-"+Integer.toString(mainActivity.mGlobals.byteToInt(packet[8]));
        parseGatewayFlagBits(packet[9]);
        mainActivity.mGateway.G_PAN_ID = mainActivity.mGlobals.word(packet[10], packet[11]);
        mainActivity.mGateway.G_NUM_CONNECTED_MINIS = mainActivity.mGlobals.byteToInt(packet[12]);
        // Stored negated, so a byte read as 70 is kept as -70. The same applies to the XBee RSSI
        // below.
        mainActivity.mGateway.G_BLE_RSSI_GATEWAY_RX = -mainActivity.mGlobals.byteToInt(packet[17]);

        mainActivity.mGateway.G_XBEE_DATA._XBEE_RSSI_ = -mainActivity.mGlobals.byteToInt(packet[18]);

        // Refreshes the open mini page for the mini it currently shows, not for gatewayID.
        if (MainActivity.instance.mGlobals.ON_FRAGMENT_FLAG == Constants.MINI_FRAGMENT_FLAG)
            MainActivity.instance.mGlobals.updateMiniSettingsPage(MainActivity.instance.FRAGMENT_MINI._MINI_ID);
    }

    public void parseGatewayFlagBits(byte flags)
    {
        // Only bits 0-6 are read, so bit 7 never reaches G_FLAGS.
        for (int i = 0; i < 7; i++)
        {
            mainActivity.mGateway.G_FLAGS[i] = mainActivity.mGlobals.bitRead(flags, i) != 0;

            // Update sync state from the the broadcast/sync values
            if (i == 5)
                updateSyncState(mainActivity.mGateway.G_FLAGS[4], mainActivity.mGateway.G_FLAGS[5]);

        }

    }

    /**
     * Broadcast wins over single. Neither set gives 2, single only gives 3, broadcast gives 4.
     */
    public void updateSyncState(boolean flag_BROADCAST, boolean flag_SINGLE)
    {

        if (!flag_BROADCAST && !flag_SINGLE)
        {
            mainActivity.mGateway.G_SYNCED_MINI_STATE = Constants.SYNCED_MINI_NONE;
        }
        else if (!flag_BROADCAST && flag_SINGLE)
        {
            mainActivity.mGateway.G_SYNCED_MINI_STATE = Constants.SYNCED_MINI_SINGLE;
        }
        else if (flag_BROADCAST)
        {
            mainActivity.mGateway.G_SYNCED_MINI_STATE = Constants.SYNCED_MINI_BROADCAST;
        }
    }

    public void parseBatteryData(byte[] packet, boolean isNewPacket)
    {

        byte vByte1, vByte2, vByte3, vByteIsCharging;
        StringBuilder latestVoltage = new StringBuilder();

        if (isNewPacket)
        {
            vByte1 =            packet[13];
            vByte2 =            packet[14];
            vByte3 =            packet[15];
            vByteIsCharging =   packet[16];
        }
        else
        {
            vByte1 =            packet[2];
            vByte2 =            packet[3];
            vByte3 =            packet[4];
            vByteIsCharging =   packet[5];
        }

        // Three ASCII digits form the voltage around a fixed point, so '3','9','2' gives "3.92".
        latestVoltage.append(mainActivity.mGlobals.byteToAsciiChar(vByte1));
        latestVoltage.append('.');
        latestVoltage.append(mainActivity.mGlobals.byteToAsciiChar(vByte2));
        latestVoltage.append(mainActivity.mGlobals.byteToAsciiChar(vByte3));

        float newVoltage = 0;
        try {
            newVoltage = Float.parseFloat(latestVoltage.toString());

            // The parsed value is passed through constrain_double with bounds 2.8 and 4.2 before
            // being stored.
            newVoltage = (float) (mainActivity.mGlobals.constrain_double(newVoltage, Constants.GATEWAY_BATTERY_MIN, Constants.GATEWAY_BATTERY_MAX));
            mainActivity.mGateway.G_BATT_VOLTAGE = newVoltage;
        }
        catch (java.lang.NumberFormatException e)
        {
            DebugLog.loge("Error converting voltage ("+latestVoltage.toString()+") to Float: "+e.getMessage());
            // An unparsable reading stores 4.2.
            mainActivity.mGateway.G_BATT_VOLTAGE = 4.2f;
        }

        int gatewayChargingFlag = mainActivity.mGlobals.byteToInt(vByteIsCharging);
        // 0 means charging; any other value means not charging.
        if (gatewayChargingFlag == 0)
        {
            mainActivity.mGateway.G_IS_CHARGING = true;
        }
        else
        {
            mainActivity.mGateway.G_IS_CHARGING = false;
        }

        // Called after both voltage and charging state are set for this packet.
        mainActivity.updateGatewayBatteryLevelUI();


    }




    // --------- DATA COLLECTION METHODS
    public void addRXDataToBuffer(byte[] packet)
    {
        // we process byte data, adding it to the large RX buffer

        // Loop through each byte of the data
        boolean bufferContinues = false;
        // Every chunk is logged in hex behind a fixed "0000 -> " prefix. The same text is added to
        // ALL_DEBUG_DATA_STRING in dev mode.
        if (DEBUG_MINI_DEBUG_DATA_BYTES) {
            DebugLog.loge("*** RAW BYTES ***");
            StringBuilder pcktBytes = new StringBuilder();
            pcktBytes.append("0000");
            pcktBytes.append(" -> ");
            for (int i = 0; i < packet.length; i++)
            {
                pcktBytes.append(mainActivity.mGlobals.byteToHex(packet[i]));
                pcktBytes.append(" ");
            }
            DebugLog.loge(pcktBytes.toString());

            if (mainActivity.mGlobals.dev_mode_activated)
            {
                mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "*** RAW BYTES ***";
                mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + pcktBytes.toString();
                mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
            }
        }
        // Byte 0 of every chunk is a continuation marker and is never stored: 0 means more chunks
        // follow, anything else ends the transmission. All later bytes are appended, so chunk [00
        // E5 41 42] adds E5 41 42 and keeps collecting.
        for (int i = 0; i < packet.length; i++)
        {
            // If first byte is 0, then continue on. if first byte is NOT 0
            // then buffer stops.
            if (i == 0)
            {
                if (packet[0] == 0)
                    bufferContinues = true;
                else
                {
                    // IF FIRST BYTE IS NOT ZERO, STOP LARGE RX TRANSMISSION
                    mainActivity.mGlobals.receivingLargeRXTransmission_FLAG = false;
                    bufferContinues = false;
                }
            }
            else
            {
                if (bufferContinues)
                {
                    mainActivity.mGlobals.largeRXByteBufferList.add(packet[i]);
                }
                else
                {
                    // only record if no large transmission is in progress.
                    if (!mainActivity.mGlobals.receivingLargeRXTransmission_FLAG)
                        mainActivity.mGlobals.largeRXByteBufferList.add(packet[i]);
                }

            }

        }

        // On the final chunk the whole buffer is dispatched once and then reset. If nothing was
        // buffered, it is only reset.
        if (!bufferContinues)
        {
            if (mainActivity.mGlobals.largeRXByteBufferList.isEmpty())
            {
                mainActivity.mGlobals.resetLargeRXBuffer();
            }
            else
            {
                // buffer complete, use it now
                handleLrgPcktbuff(mainActivity.mGlobals.largeRXByteBufferList.get(0));
                mainActivity.mGlobals.resetLargeRXBuffer();
            }
        }

    }
    /**
     * inst is buffer index 0. For a transmission started by a header packet, that is the header's
     * byte 1, its type code.
     */
    private void handleLrgPcktbuff(byte inst)
    {
        // The string covers every buffered byte from index 0, including the instruction byte, and
        // is passed to the handlers that way.
        StringBuilder asciiBuff = new StringBuilder();
        for (int i = 0; i < mainActivity.mGlobals.largeRXByteBufferList.size(); i++)
        {
            asciiBuff.append(mainActivity.mGlobals.byteToAsciiChar(mainActivity.mGlobals.largeRXByteBufferList.get(i)));
        }
            // A code not listed here is dropped. The caller still resets the buffer.
            switch(inst)
            {
                case (byte)Constants.XBEE_RUN_NETWORK_SCAN: // NETWORK SCAN DATA
                    parseNetworkScanData();
                break;
                case (byte)Constants.XBEE_G_XB_SETTINGS: // BASIC XBEE DATA FOR GATEWAY
                    mainActivity.mGateway.G_XBEE_DATA.updateData((byte)Constants.XBEE_G_XB_SETTINGS, asciiBuff.toString());

                    if (DEBUG_MINI_DEBUG_DATA_BYTES) {
                        DebugLog.loge("*** XBEE DATA FOR GATEWAY ***");
                        DebugLog.loge(asciiBuff.toString());

                        if (mainActivity.mGlobals.dev_mode_activated)
                        {
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "*** XBEE DATA FOR GATEWAY ***";
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + asciiBuff.toString();
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                        }
                    }
                    break;
                case (byte)Constants.XBEE_MINI_XBEE_DATA: // XBEE DATA
                    // The ID was recorded when the transmission started. Data for a mini not in
                    // AllMyMinis is logged but not stored.
                    int _thisMID = mainActivity.mGlobals.receivingLargeRXTransmission_miniID;

                    if (mainActivity.mMachines.AllMyMinis.containsKey(_thisMID))
                    {
                        mainActivity.mMachines.AllMyMinis.get(_thisMID).M_XBEE_DATA.updateData((byte)Constants.XBEE_MINI_XBEE_DATA, asciiBuff.toString());

                    }

                    if (DEBUG_MINI_DEBUG_DATA_BYTES) {
                        DebugLog.loge("*** XBEE DATA FOR " + _thisMID + " ***");
                        DebugLog.loge(asciiBuff.toString());

                        if (mainActivity.mGlobals.dev_mode_activated)
                        {
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "*** XBEE DATA FOR "+_thisMID+" ***";
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + asciiBuff.toString();
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                        }
                    }
                    break;
                case (byte)Constants.XBEE_DEBUG_XB_DATA_RETURN: // GATEWAY XBEE DATA
                    mainActivity.mGateway.G_XBEE_DATA.updateData((byte)Constants.XBEE_DEBUG_XB_DATA_RETURN, asciiBuff.toString());

                    if (DEBUG_MINI_DEBUG_DATA_BYTES) {
                        DebugLog.loge("*** ALL DATA ***");
                        DebugLog.loge(asciiBuff.toString());

                        if (mainActivity.mGlobals.dev_mode_activated)
                        {
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "*** ALL DATA ***";
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + asciiBuff.toString();
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                        }
                    }
                    break;
                case (byte)Constants.XBEE_DEBUG_DEBUG_RETURN: // MACHINE DATA
                    if (mainActivity.mMachines.AllMyMinis.containsKey(mainActivity.mGlobals.receivingLargeRXTransmission_miniID))
                    {
                        // PARSE CSV Data for Mini XBee
                        mainActivity.mMachines.AllMyMinis.get(mainActivity.mGlobals.receivingLargeRXTransmission_miniID).parseCSV_XBEE_MINI_XBEE_DATA(asciiBuff.toString());
                    }

                    if (DEBUG_MINI_DEBUG_DATA_BYTES) {
                        DebugLog.loge("*** MACHINE DATA FOR " + mainActivity.mGlobals.receivingLargeRXTransmission_miniID + " ***");
                        DebugLog.loge(asciiBuff.toString());

                        if (mainActivity.mGlobals.dev_mode_activated)
                        {
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "*** MACHINE DATA FOR "+mainActivity.mGlobals.receivingLargeRXTransmission_miniID+" ***";
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + asciiBuff.toString();
                            mainActivity.mGlobals.ALL_DEBUG_DATA_STRING = mainActivity.mGlobals.ALL_DEBUG_DATA_STRING + "\n";
                        }
                    }
                    break;
            }
    }


    // PARSE NETWORK SCAN DATA FROM THE LARGE PACKET BUFFER
    private void parseNetworkScanData()
    {
        StringBuilder CURRENT_CM = new StringBuilder();
        StringBuilder ED_READINGS = new StringBuilder();
        StringBuilder BEST_CHANNELS = new StringBuilder();
        StringBuilder NEW_CM = new StringBuilder();


        // Fixed layout after the two leading bytes. Indices 2-27 are current channel mask
        // characters (26), 29-129 are ED readings (101) and 131-180 are best channels (50). Index
        // 182 to the end is the new mask. Indices 28, 130 and 181 are skipped.
        for (int i = 2; i < mainActivity.mGlobals.largeRXByteBufferList.size(); i++)
        {
            // Work out what data we are uing
            if (i <= 28)
            {
                // Get Current Channel Mask Value
                if (i != 28)
                    CURRENT_CM.append(mainActivity.mGlobals.byteToAsciiChar(mainActivity.mGlobals.largeRXByteBufferList.get(i)));
            }
            else if (i <= 130)
            {
                // Get ED Values List
                if (i != 130)
                {

                    ED_READINGS.append(mainActivity.mGlobals.byteToInt(mainActivity.mGlobals.largeRXByteBufferList.get(i)));
                    ED_READINGS.append(",");
                }
            }
            else if (i <= 181)
            {
                // Get Best Channels List
                if (i != 181)
                {
                    BEST_CHANNELS.append(mainActivity.mGlobals.byteToInt(mainActivity.mGlobals.largeRXByteBufferList.get(i)));
                    BEST_CHANNELS.append(",");
                }
            }
            else
            {
                // Get New Channel Mask value
                NEW_CM.append(mainActivity.mGlobals.byteToAsciiChar(mainActivity.mGlobals.largeRXByteBufferList.get(i)));
            }
        }

        mainActivity.mGateway.NET_CURRENT_CM = CURRENT_CM.toString();
        mainActivity.mGateway.NET_RECC_CM = NEW_CM.toString();
        DebugLog.loge("NEW CM: "+mainActivity.mGateway.NET_RECC_CM);
        // split drops the trailing empty field, so "5,7," gives [5, 7]. A buffer too short to
        // reach this range gives "", which splits to a one-element list holding "".
        mainActivity.mGateway.NET_ED_VALUES = Arrays.asList(ED_READINGS.toString().split(","));
        mainActivity.mGateway.NET_BEST_CHANNELS_VALUES = Arrays.asList(BEST_CHANNELS.toString().split(","));

        //ALL DATA RECEIVED
        for(int i = 0; i < mainActivity.mGateway.NET_BEST_CHANNELS_VALUES.size(); i++)
        {
            DebugLog.loge(mainActivity.mGateway.NET_BEST_CHANNELS_VALUES.get(i));
        }

        // The graph refresh runs only while screen 13 is shown, on the main thread.
        if (mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.NETWORK_FRAGMENT_FLAG)
        {
            MainActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    DebugLog.loge("Updating Graph");
                    mainActivity.FRAGMENT_NETWORK.updateData();

                }
            });
        }


    }

}
