/*
 * Builds outgoing Bluetooth packets and decides whether and when each one is sent. `sendNewPacket`
 * is the entry point: it fills either the fixed 4-byte `PACKET_BASIC` or a freshly sized
 * `PACKET_LARGE`. It then either sends at once or schedules one delayed copy per targeted mini,
 * rewriting the target bytes just before each send. Every send passes through `finalSendPacket`,
 * which checks firmware versions per instruction and then the targeting rules in `sendTargetCheck`
 * before calling `bluetoothService.send`. Both buffers and the `_isBasicPacket`/`thisPacketMiniID`
 * fields are shared across calls. A new `sendNewPacket` therefore changes what still-pending
 * delayed sends transmit.
 */
package techpro.com.cq_android;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Map;

public class BluetoothPacketBuilder {
    /**
     * Rebuilt with an exact length on every large build; its header order must match the
     * `Constants.PACKET_INDEX_*` positions that `finalSendPacket` and `sendPacket` read and
     * overwrite.
     */
    private byte[] PACKET_LARGE;
    /**
     * Target given to the last `sendNewPacket`; `finalSendPacket` reads it only for the
     * gateway-settings instruction, whose packet has no target bytes.
     */
    private int thisPacketMiniID = 0;
    private ArrayList<Byte> temp_packet = new ArrayList<Byte>();

    private boolean _isBasicPacket = false;
    private byte[] PACKET_BASIC = { 0, 0, 0, 0};

    /**
     * Running stagger for per-mini sends, in milliseconds, reset for each fan-out in
     * `sendNewPacket`.
     */
    private int _timeDelay_PacketSend = 0;

    private MainActivity mainActivity;

    public BluetoothPacketBuilder(MainActivity act) {
        mainActivity = act;
    }

    //*** SENDING PACKETS
    //PACKET_BASIC contains 4 bytes: 1, inst, target mini ID high byte, target mini ID low byte
    private void sendBasicPacket() {
        if (mainActivity.mGlobals.DEBUG_TX) {
            mainActivity.mGlobals.debugPacketBytes("TX_B:", PACKET_BASIC, 1);
        }

        finalSendPacket(PACKET_BASIC);
    }

    //** sends PACKET_LARGE
    private void sendLargePacket() {
        if (mainActivity.mGlobals.DEBUG_TX) {
            mainActivity.mGlobals.debugPacketBytes("TX_L:", PACKET_LARGE, 1);
        }

        finalSendPacket(PACKET_LARGE);
    }

    /**
     * Starts at 4, which falls to the final `default` case, so an instruction missing from every
     * case list is silently dropped. Result 1 sends the packet, 2 shows the gateway-too-old
     * dialog, and 3 shows the mini-too-old dialog for the target.
     */
    private void finalSendPacket(byte[] pckt) {
        int FW_PERMISSION_PASS = 4;

        // For every other instruction, the target is re-read from the packet's own bytes, so
        // per-mini sends are version-checked against the mini their bytes were rewritten to.
        int thisPacket_targetMiniID = thisPacketMiniID;
        if(mainActivity.mGlobals.byteToInt(pckt[Constants.PACKET_INDEX_INSTRUCTION]) != Constants.XBEE_G_NEW_GATEWAY_SETTINGS) {
            thisPacket_targetMiniID = mainActivity.mGlobals.word(pckt[Constants.PACKET_INDEX_MACHINE_HIGH_BYTE], pckt[Constants.PACKET_INDEX_MACHINE_LOW_BYTE]);
        }

        switch(mainActivity.mGlobals.byteToInt(pckt[Constants.PACKET_INDEX_INSTRUCTION])) {
            //all, immediate and basic commands
            case Constants.XBEE_STATUS_UPDATE: case Constants.XBEE_SHUTDOWN_PROCESS: case Constants.XBEE_FIRE_COMMAND:
            case Constants.XBEE_NUDGE_COMMAND: case Constants.XBEE_SET_ALIGNMENT_COMMAND:
            case Constants.XBEE_CALIBRATION_COMMAND: case Constants.XBEE_TRAVEL_MODE_COMMAND:
            case Constants.XBEE_DEMO_MODE_COMMAND: case Constants.XBEE_ARM_SAFETY_FLAG_ON:
            case Constants.XBEE_ARM_SAFETY_FLAG_OFF: case Constants.XBEE_FINISHED_CALIBRATION:
            case Constants.XBEE_GATEWAY_STATUS: case Constants.XBEE_GET_STATUS_UPDATE:
            case Constants.XBEE_DISCOVERY_MODE_COMMAND: case Constants.XBEE_END_DISCOVERY:
            case Constants.XBEE_SET_PAN_TO_PREV_PANID: case Constants.XBEE_QUERY_GATEWAY_FOR_MACHINES:
            case Constants.XBEE_ADOPT_QUAIL: case Constants.XBEE_DISOWN_QUAIL: case Constants.XBEE_GATEWAY_HEARTBEAT:
            case Constants.XBEE_PPACKET_COMMAND: case Constants.XBEE_AUTOMATIC_FLURRY_MODE_COMMAND:
            case Constants.XBEE_SPACKET_COMMAND: case Constants.XBEE_STOP_COMMAND: case Constants.XBEE_BLE_DISCONNECT:
            case Constants.XBEE_SET_CHANNEL_MASK_COMMAND: case Constants.XBEE_NEW_CHANNEL_MASK_SCAN_COMPLETE_COMMAND:
            case Constants.XBEE_BROADCAST_NEW_CHANNEL_MASK_COMMAND:
            case Constants.XBEE_RETURN_CURRENT_CHANNEL_MASK_COMMAND: case Constants.XBEE_PAN_ID_CHANGE:
            case Constants.XBEE_RETURN_MACHINE_ID: case Constants.XBEE_IDENT_RESPONSE:
            case Constants.XBEE_PAN_ID_UPDATE_CONFIRMATION:
            case Constants.XBEE_QUAIL_DISTRESS_CALL: case Constants.XBEE_SET_MACHINE_NAME:
            case Constants.XBEE_DEBUG_DATA_REQUEST: case Constants.XBEE_CALIBRATION_UPDATE_NOTICE:
            case Constants.XBEE_CLAY_COUNT_RESPONSE: case Constants.XBEE_DEBUG_GATEWAY_TRANSMISSIONS_COMPLETE:
            case Constants.XBEE_DEBUG_BRAIN_TRANSMISSIONS_COMPLETE: case Constants.XBEE_SET_CLAY_COUNT:
            case Constants.XBEE_DEBUG_SD_READ_LAST_LOG_LN: case Constants.XBEE_DEBUG_SD_READ_LOG_FILE:
            case Constants.XBEE_MINI_XBEE_DATA: case Constants.XBEE_GATEWAY_DEAD_BATTERY:
            case Constants.XBEE_DEBUG_XB_DATA_RETURN: case Constants.XBEE_DEBUG_DEBUG_RETURN:
            case Constants.XBEE_DEFAULT_EEPROM: case Constants.XBEE_READ_EEPROM:
            case Constants.XBEE_LOG_STAMP_COMMAND: case Constants.XBEE_FLASH_EEPROM_WITH_DEFAULTS:
            case Constants.XBEE_DISCONNECT_COMMAND:
                FW_PERMISSION_PASS = 1;
                break;

            //newer than 3.4.0 (MINI)
            case Constants.XBEE_DEBUG_FLAG_ROTATE_SPEED: case Constants.XBEE_DEBUG_FLAG_ROTATE_POS:
            case Constants.XBEE_DEBUG_FLAG_ROLL_TILT_POS: case Constants.XBEE_DEBUG_FLAG_ROTATE_CURRENT:
            case Constants.XBEE_DEBUG_FLAG_ROLL_CURRENT: case Constants.XBEE_DEBUG_FLAG_TILT_CURRENT:
            if(mainActivity.mGlobals.isFWVersionLaterThan_MINI(3, 4, 0, thisPacket_targetMiniID)){
                    FW_PERMISSION_PASS = 1;
                } else {
                    //notify user targeted mini are too old
                    FW_PERMISSION_PASS = 3;
                }
                break;

            //newer than 3.0.2 (GATEWAY)
            case Constants.XBEE_RETURN_GATEWAY_DATA: case Constants.XBEE_GET_SYNCED_MINI_ID:
            case Constants.XBEE_UNSYNC_GATEWAY_BUTTONS: case Constants.XBEE_SYNC_GATEWAY_BUTTONS:
            case Constants.XBEE_G_XB_SETTINGS: case Constants.XBEE_DEBUG_DEBUG_RETURN_NO_CM_SCAN:
                if(mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3, 0, 2)) {
                    FW_PERMISSION_PASS = 1;
                } else {
                    //notify user gateway is too old
                    FW_PERMISSION_PASS = 2;
                }
                break;

            //newer than 3.1.0 (GATEWAY)
            case Constants.XBEE_RUN_NETWORK_SCAN:
                if(mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3, 1, 0)) {
                    FW_PERMISSION_PASS = 1;
                } else {
                    //notify user gateway is too old
                    FW_PERMISSION_PASS = 2;
                }
                break;

            //newer than 3.2.3 (MINI)
            case Constants.XBEE_WATCHDOG_WARNING:
                // The mini check runs first, so an old mini is reported even when the gateway is
                // also too old; the packet passes only when both are new enough.
                if(mainActivity.mGlobals.isFWVersionLaterThan_MINI(3, 2, 3, thisPacket_targetMiniID)) {
                    if(mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3, 1, 0)) {
                        FW_PERMISSION_PASS = 1;
                    } else {
                        //notify user gateway is too old
                        FW_PERMISSION_PASS = 2;
                    }
                } else {
                    //notify user targeted mini are too old
                    FW_PERMISSION_PASS = 3;
                }
                break;

            //newer than 3.1.1 (GATEWAY)
            case Constants.XBEE_G_NEW_GATEWAY_SETTINGS: case Constants.XBEE_G_OTA_BEGIN:
                if(mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(3, 1, 1)) {
                    FW_PERMISSION_PASS = 1;
                } else {
                    //notify user gateway is too old
                    FW_PERMISSION_PASS = 2;
                }
                break;

            //newer than 2.9.10 (GATEWAY)
            case Constants.XBEE_GATEWAY_BATTERY_LEVEL_UPDATE:
                if(mainActivity.mGlobals.isFWVersionLaterThan_GATEWAY(2, 9, 10)) {
                    FW_PERMISSION_PASS = 1;
                } else {
                    //notify user gateway is too old
                    FW_PERMISSION_PASS = 2;
                }
                break;

            //newer than 3.2.3 (MINI) *** not in use
            case 999:
                if(mainActivity.mGlobals.isFWVersionLaterThan_MINI(3, 2, 3, thisPacket_targetMiniID)) {
                    FW_PERMISSION_PASS = 1;
                } else {
                    //notify user targeted mini are too old
                    FW_PERMISSION_PASS = 3;
                }
                break;
            default:
                break;
        }

        //ignoring above rules, command 165 is always allowed while ON_FRAGMENT_FLAG is 0
        if(mainActivity.mGlobals.byteToInt(pckt[Constants.PACKET_INDEX_INSTRUCTION]) == Constants.XBEE_RETURN_GATEWAY_DATA) {
            if(mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.CONNECT_FRAGMENT_FLAG) {
                FW_PERMISSION_PASS = 1;
            }
        }

        switch(FW_PERMISSION_PASS) {
            case 1:
                // On the machines fragment, the targeting rules are skipped entirely.
                if(mainActivity.mGlobals.ON_FRAGMENT_FLAG == Constants.MACHINES_FRAGMENT_FLAG) {
                    mainActivity.bluetoothService.send(pckt);
                } else {
                    //restrict any android commands with bad targets
                    if(sendTargetCheck(thisPacket_targetMiniID)) {
                        mainActivity.bluetoothService.send(pckt);
                    }
                }
                break;

            case 2:
                //notify user gateway is too old
                mainActivity.mGlobals.dialog_gateway_too_old();
                break;

            case 3:
                //notify user targeted mini are too old
                mainActivity.mGlobals.dialog_mini_too_old(thisPacket_targetMiniID);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true for a gateway-only target while the gateway is connected, for a broadcast
     * target when any mini is known, or for any other target while at least one mini is targeted.
     * Every false result shows a dialog, except for a basic end-of-discovery packet, which fails
     * without one. The special case reads the shared `_isBasicPacket` and `PACKET_BASIC`, so it
     * reflects the latest `sendNewPacket` call.
     */
    private boolean sendTargetCheck(int targetMini) {
        boolean okToSend = false;

        mainActivity.DEBUG.loge("TM: " + targetMini);

        //pass test #1 if it's a gateway command
        if (mainActivity.mGateway.isConnected && targetMini == Constants.XBEE_BLE_ONLY_GATEWAY_COMM) {
            mainActivity.DEBUG.loge("*1*");
            okToSend = true;
        } else {
            //*** Target General Target (targets to MiniID = 254) === 254
            if (mainActivity.mMachines.AllMyMinis.size() >= 1) { //MINIS CONNECTED
                if(targetMini == Constants.XBEE_BROADCAST_ADDRESS) {
                    mainActivity.DEBUG.loge("*3*");
                    okToSend = true;
                } else {
                    if(mainActivity.mMachines.num_targeted_machines >= 1) { //at least one mini targeted
                        mainActivity.DEBUG.loge("*2*");
                        okToSend = true;
                    } else { //minis are connected, but a machine is not being targeted to send

                        //*** special rule here! basic packet with instruction 33 is not sent and shows no dialog
                        if(_isBasicPacket && (PACKET_BASIC[Constants.PACKET_INDEX_INSTRUCTION] == Constants.XBEE_END_DISCOVERY)) {
                            mainActivity.DEBUG.loge("*5*");
                        } else {
                            mainActivity.DEBUG.loge("*4*");
                            //notify client they need to target machines
                            mainActivity.mGlobals.dialog_need_minis_targeted();
                        }
                    }
                }
            }

            else { //MINIS ARE *NOT* CONNECTED
                //*** special rule here! basic packet with instruction 33 is not sent and shows no dialog
                if(_isBasicPacket && (PACKET_BASIC[Constants.PACKET_INDEX_INSTRUCTION] == Constants.XBEE_END_DISCOVERY)) {
                    mainActivity.DEBUG.loge("*6*");

                } else {
                    //notify client they need to connect machines
                    mainActivity.mGlobals.dialog_need_minis_connection();
                    mainActivity.DEBUG.loge("*7*");
                }
            }
        }

        if(mainActivity.mGlobals.DEBUG_TX) {
            mainActivity.DEBUG.loge("BLE-TX-" + okToSend);
        }

        return okToSend;
    }

    //*** called to send packets from everywhere in program
    public void sendNewPacket(final byte inst, int targetMiniID, boolean isBasicPacket, boolean isComplete) {
        // Stored before anything else so that `finalSendPacket` and `sendTargetCheck` see this
        // call's target and packet kind.
        thisPacketMiniID = targetMiniID;
        _isBasicPacket = isBasicPacket;

        mainActivity.DEBUG.loge("TM1: " + thisPacketMiniID);

        // Without a gateway connection nothing is built or sent, and both buffers keep their
        // previous contents.
        if(mainActivity.mGateway.isConnected) {
            if(isBasicPacket) {
                buildBasicPacket(inst, targetMiniID);
            } else {
                buildLargePacket(isComplete, inst, targetMiniID);
            }

            // Base spacing in milliseconds; per-mini sends use three times this value.
            int timeDelay_PacketSync = 20;

            //check for any commands intended for wide target, ignore any targeting
            //*** 254=general command for all minis in range
            if(targetMiniID != Constants.XBEE_BROADCAST_ADDRESS && targetMiniID != Constants.XBEE_BLE_ONLY_GATEWAY_COMM) {
                //instructions 36, 38 and 21 go directly to the given mini ID
                if(mainActivity.mGlobals.byteToInt(inst) == Constants.XBEE_ADOPT_QUAIL
                        || mainActivity.mGlobals.byteToInt(inst) == Constants.XBEE_DISOWN_QUAIL
                        || mainActivity.mGlobals.byteToInt(inst) == Constants.XBEE_GET_STATUS_UPDATE) {
                    // The negative delay is clamped to zero by `Handler`, so this posts the send
                    // to run as soon as possible, addressed to exactly the given ID.
                    sendPacket(isBasicPacket, targetMiniID, -timeDelay_PacketSync);
                } else {
                    if(mainActivity.mMachines.num_targeted_machines >= 1) {
                        //send command to each targeted mini
                        _timeDelay_PacketSend = -timeDelay_PacketSync*3;

                        //get info about each mini connected
                        for(Map.Entry<Integer, Mini> entry : MainActivity.instance.mMachines.AllMyMinis.entrySet()) {
                            // Reads the targeted flag through a lookup by the mini's own ID, so a
                            // mini whose ID is not a key of `AllMyMinis` would give null here.
                            if(mainActivity.mMachines.AllMyMinis.get(entry.getValue().getID()).getTargeted()) {
                                //delay each send further than the previous one
                                _timeDelay_PacketSend += timeDelay_PacketSync*3;

                                sendPacket(isBasicPacket, entry.getValue().getID(), _timeDelay_PacketSend);
                            }
                        }
                    } else {
                        //no machines are targeted
                        sendTargetCheck(targetMiniID);
                    }
                }
            } else {
                // Broadcast and gateway-only packets go out once with the target bytes from the
                // build, without per-mini rewriting.
                if(isBasicPacket) {
                    sendBasicPacket();
                } else {
                    sendLargePacket();
                }
            }
        } else {
            //notify user gateway is not connected when any other fragment is active
            if(mainActivity.mGlobals.ON_FRAGMENT_FLAG != Constants.CONNECT_FRAGMENT_FLAG) {
                mainActivity.mGlobals.dialog_need_gateway_connection();
            }
        }
    }

    /**
     * Posting via `runOnUiThread` creates each `Handler` on the main thread, whose `Looper` it
     * needs. Each delayed runnable writes `miniID` into the shared buffer's target bytes and then
     * sends it. Consecutive delayed sends therefore reuse one buffer, with only the target
     * differing.
     */
    private void sendPacket(final boolean isBasicPacket, final int miniID, final int timeDelay) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isBasicPacket) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            PACKET_BASIC[Constants.PACKET_INDEX_MACHINE_HIGH_BYTE] = MainActivity.instance.mGlobals.highByte(miniID);
                            PACKET_BASIC[Constants.PACKET_INDEX_MACHINE_LOW_BYTE] = MainActivity.instance.mGlobals.lowByte(miniID);
                            sendBasicPacket();
                        }
                    }, timeDelay);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            PACKET_LARGE[Constants.PACKET_INDEX_MACHINE_HIGH_BYTE] = mainActivity.mGlobals.highByte(miniID);
                            PACKET_LARGE[Constants.PACKET_INDEX_MACHINE_LOW_BYTE] = mainActivity.mGlobals.lowByte(miniID);
                            sendLargePacket();
                        }
                    }, timeDelay);
                }
            }
        });
    }

    //*** HELPER FUNCTIONS TO BUILD PACKET
    private void buildBasicPacket(byte inst, int targetMiniID) {
        // The complete flag is always 1 for basic packets; only large packets can be marked
        // incomplete.
        PACKET_BASIC[Constants.PACKET_INDEX_COMPLETEFLAG] = 1;
        PACKET_BASIC[Constants.PACKET_INDEX_INSTRUCTION] = inst;
        PACKET_BASIC[Constants.PACKET_INDEX_MACHINE_HIGH_BYTE] = mainActivity.mGlobals.highByte(targetMiniID);
        PACKET_BASIC[Constants.PACKET_INDEX_MACHINE_LOW_BYTE] = mainActivity.mGlobals.lowByte(targetMiniID);
    }

    /**
     * Header order is complete flag, instruction, then the target high and low bytes, followed by
     * an instruction-specific payload. An instruction with no payload case yields a header-only
     * packet.
     */
    private void buildLargePacket(boolean isComplete, byte inst, int targetMiniID) {
        temp_packet = new ArrayList<Byte>();

        //every packet starts the same here:
        if(isComplete) {
            temp_packet.add((byte) 1);
        } else {
            temp_packet.add((byte) 0);
        }

        temp_packet.add(inst);

        //instruction 221 carries no target mini ID
        if (mainActivity.mGlobals.byteToInt(inst) != Constants.XBEE_G_NEW_GATEWAY_SETTINGS) {
            temp_packet.add(mainActivity.mGlobals.highByte(targetMiniID));
            temp_packet.add(mainActivity.mGlobals.lowByte(targetMiniID));
        }

        switch(mainActivity.mGlobals.byteToInt(inst)) {
            //Command: Control Manual Control ('100')
            case Constants.XBEE_PPACKET_COMMAND:
                boolean dbg_positionControl_2 = false;
                boolean dbg_positionControl_4 = false;
                boolean dbg_positionControl_10 = false;

                // The payload source depends on the active fragment; on any other fragment nothing
                // is appended and the packet is header-only.
                switch (mainActivity.mGlobals.ON_FRAGMENT_FLAG) {
                    case Constants.POSITIONAL_CONTROL_FRAGMENT_FLAG: dbg_positionControl_2 = true; break;
                    case Constants.TTT_FRAGMENT_FLAG: dbg_positionControl_4 = true; break;
                    case Constants.GAME_RECORDER_FRAGMENT_FLAG: dbg_positionControl_10 = true; break;
                }

                if(dbg_positionControl_2) { //Position Control (2)
                    int position_rotate;
                    position_rotate = mainActivity.FRAGMENT_POSITIONAL_CONTROL.mPositionValues.get(Constants.MOTOR_ID_ROTATE);

                    // Payload is rotate as two bytes (high, low), then roll and tilt as one byte
                    // each, four bytes in all.
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.highByte(position_rotate)));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.lowByte(position_rotate)));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.FRAGMENT_POSITIONAL_CONTROL.mPositionValues.get(Constants.MOTOR_ID_ROLL)));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.FRAGMENT_POSITIONAL_CONTROL.mPositionValues.get(Constants.MOTOR_ID_TILT)));
                } else if(dbg_positionControl_4) { //Training with Trigger (4)
                    //send to machine
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.highByte(mainActivity.FRAGMENT_TTT.ttt_rotate_pos)));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.lowByte(mainActivity.FRAGMENT_TTT.ttt_rotate_pos)));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.FRAGMENT_TTT.ttt_roll_pos));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.FRAGMENT_TTT.ttt_tilt_pos));
                } else if (dbg_positionControl_10) {
                    //send to machine
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.highByte(mainActivity.FRAGMENT_GAME_RECORDER.TTTCMD_POS_ROTATE)));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.lowByte(mainActivity.FRAGMENT_GAME_RECORDER.TTTCMD_POS_ROTATE)));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.FRAGMENT_GAME_RECORDER.TTTCMD_POS_ROLL));
                    temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.FRAGMENT_GAME_RECORDER.TTTCMD_POS_TILT));
                }
                break;

            //Command: Control Automatic ('101')
            case Constants.XBEE_AUTOMATIC_FLURRY_MODE_COMMAND:
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.FRAGMENT_AUTOMATIC.auto_num_clays));

                //intervals above 2 are sent one higher
                int fixedInterval = mainActivity.FRAGMENT_AUTOMATIC.auto_interval_clays;
                // For example, an interval of 2 is sent as 2, while 3 is sent as 4.
                if(fixedInterval > 2) {
                    fixedInterval += 1;
                }

                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(fixedInterval));
                break;

            //Command: Control Speed Control ('102')
            case Constants.XBEE_SPACKET_COMMAND:
                int speed_rotate, speed_roll, speed_tilt;

                speed_rotate = mainActivity.FRAGMENT_SPEED_CONTROL.mSpeedValues.get(Constants.MOTOR_ID_ROTATE);
                speed_roll = mainActivity.FRAGMENT_SPEED_CONTROL.mSpeedValues.get(Constants.MOTOR_ID_ROLL);
                speed_tilt = mainActivity.FRAGMENT_SPEED_CONTROL.mSpeedValues.get(Constants.MOTOR_ID_TILT);

                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(speed_rotate));
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(speed_roll));
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(speed_tilt));
                break;

            //Mini's Name Changed ('181')
            case Constants.XBEE_SET_MACHINE_NAME:
                if(mainActivity.FRAGMENT_MINI.NEW_MINI_NAME_REQUEST.length() > 0) {
                    // Each char is cast to a byte, keeping only its low 8 bits, so characters
                    // above 255 are altered. An empty name adds no payload.
                    char[] newNameArr = mainActivity.FRAGMENT_MINI.NEW_MINI_NAME_REQUEST.toCharArray();
                    for (int i = 0; i < newNameArr.length; i++) {
                        temp_packet.add((byte)newNameArr[i]);
                    }
                }
                break;

            //Serial Console Rotate Roll Tilt Values ('49', '50', '52', '53', '54', '55')
            case Constants.XBEE_DEBUG_FLAG_ROTATE_SPEED:
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.SERIAL_DEBUG_ROTATE_SPEED));
                break;

            case Constants.XBEE_DEBUG_FLAG_ROTATE_POS:
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.SERIAL_DEBUG_ROTATE_POSITION));
                break;

            case Constants.XBEE_DEBUG_FLAG_ROLL_TILT_POS:
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.SERIAL_DEBUG_ROLLTILT_POSITION));
                break;

            case Constants.XBEE_DEBUG_FLAG_ROTATE_CURRENT:
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.SERIAL_DEBUG_ROTATE_CURRENT));
                break;

            case Constants.XBEE_DEBUG_FLAG_ROLL_CURRENT:
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.SERIAL_DEBUG_ROLL_CURRENT));
                break;

            case Constants.XBEE_DEBUG_FLAG_TILT_CURRENT:
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(mainActivity.mGlobals.SERIAL_DEBUG_TILT_CURRENT));
                break;

            //Command ('221'): fixed bytes followed by the gateway PAN ID
            case Constants.XBEE_G_NEW_GATEWAY_SETTINGS:
                // Six payload bytes follow: two zero bytes, two fixed bytes, then the PAN ID split
                // into high and low bytes.
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(0x00));
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(0x00));

                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(0x01));
                temp_packet.add(mainActivity.mGlobals.intToUnsignedByte(0x9E));

                int newGatewayPANID = 0x019E;
                temp_packet.add(mainActivity.mGlobals.highByte(newGatewayPANID));
                temp_packet.add(mainActivity.mGlobals.lowByte(newGatewayPANID));
                break;

            default:
                break;
        }

        //convert from byte arraylist to byte array
        PACKET_LARGE = new byte[temp_packet.size()];
        int i = 0;
        for (byte b: temp_packet) {
            PACKET_LARGE[i++] = b; //Unbox.
        }
    }
}
