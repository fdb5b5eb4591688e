/*
 * Runs a single BLE GATT client connection to a gateway device and turns its GATT callbacks into
 * broadcasts that require the BLUETOOTH permission. A caller binds through LocalBinder, calls
 * initialize() to obtain the adapter, then connect(address). The GATT callback discovers services,
 * enables notifications on the receive characteristic and broadcasts ACTION_CONNECTED; after that,
 * send() writes to the send characteristic and incoming values arrive as ACTION_DATA_AVAILABLE
 * with the bytes in EXTRA_DATA. mBluetoothGatt and mBluetoothGattService are the shared state:
 * read() and send() do nothing until both are set, and close() clears both. RSSI readings land in
 * CURRENT_RSSI and are copied into the main activity's gateway object.
 */
package techpro.com.cq_android;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.UUID;

public class BluetoothService extends Service {
    private static final String TAG = "BS";
    /**
     * Gates only the per-method trace logs; error logs in this class are written regardless of
     * this flag.
     */
    private boolean DEBUG_METHODS = false;
    
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private Timer mRssiTimer;
    private String mBluetoothDeviceAddress;
    public BluetoothGatt mBluetoothGatt;
    private BluetoothGattService mBluetoothGattService;

    /**
     * Service and characteristic IDs the gateway exposes; 0x2902 is the standard Client
     * Characteristic Configuration descriptor, which is written to switch on notifications.
     */
    public static final UUID UUID_SERVICE = BluetoothHelper.sixteenBitUuid(0x2220);
    public static final UUID UUID_RECEIVE = BluetoothHelper.sixteenBitUuid(0x2221);
    public static final UUID UUID_SEND = BluetoothHelper.sixteenBitUuid(0x2222);
    public static final UUID UUID_DISCONNECT = BluetoothHelper.sixteenBitUuid(0x2223);
    public static final UUID UUID_CLIENT_CONFIGURATION = BluetoothHelper.sixteenBitUuid(0x2902);


    /**
     * getIntentFilter registers receivers for only the first three of these actions.
     */
    public static final String ACTION_CONNECTED = "com.rfduino.ACTION_CONNECTED";
    public static final String ACTION_DISCONNECTED = "com.rfduino.ACTION_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.rfduino.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.rfduino.EXTRA_DATA";
    public static final String ACTION_GATT_RSSI =
            "com.example.bluetooth.le.ACTION_GATT_RSSI";
    /**
     * Holds the latest value delivered to onReadRemoteRssi; read() returns this stored value.
     */
    public int CURRENT_RSSI;



    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {



            // Evaluating the log message calls readRemoteRssi, so every connection state change
            // also starts an RSSI request whose result arrives in onReadRemoteRssi.
            Log.e("BSonConnecStateChange()", "Method Called: " + gatt.readRemoteRssi());



            // A connection only starts service discovery; ACTION_CONNECTED waits until
            // onServicesDiscovered finds the service, whereas a disconnection is broadcast at
            // once.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e("BSonConnectStateChanged", "Connected to Crazy Quail Simblee.");

                // Attempts to discover services after successful connection.
                Log.i("BSonConnectStateChanged", "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e("BSonConnectStateChanged", "Disconnected from Crazy Quail Simblee.");
                broadcastUpdate(ACTION_DISCONNECTED);

            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            if (DEBUG_METHODS) { Log.i(TAG, "rssi = " + rssi); }
            CURRENT_RSSI = rssi;
            // Dereferences MainActivity.instance and its gateway, so both must exist whenever an
            // RSSI reading arrives.
            MainActivity.instance.mGateway.G_BLE_RSSI_APP_RX = CURRENT_RSSI;

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (DEBUG_METHODS) { Log.i("BSonServicesDiscovered(", "Method Called"); }
            // A failed discovery status is only logged: nothing is broadcast and no disconnect
            // happens, so listeners are not told.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Save reference to each characteristic.
                mBluetoothGattService = gatt.getService(UUID_SERVICE);

                // If the desired service is not found, display an error
                if (mBluetoothGattService == null) {
                    // A peer without the expected service counts as a failed connection: the app
                    // disconnects and asks the user whether to restart.
                    Log.e(TAG, "Bluetooth GATT service not found!");
                    MainActivity.instance.disconnectFromDevice();
                    MainActivity.instance.mGlobals.dialog_question("BLE Error", "There was a problem connecting to the gateway. Please try again.\n\n" +
                            "If this problem persists, restart the app. Would you like to restart the app now?", "Yes", "Cancel", Constants.DIALOG_HANDLER_APP_CRASH_PERFORM_RESTART);
                } else { // Find the RX characteristic, register to listen for changes
                    BluetoothGattCharacteristic receiveCharacteristic =
                            mBluetoothGattService.getCharacteristic(UUID_RECEIVE);

                    // Get the config descriptor for the RX characteristic
                    if (receiveCharacteristic != null) {
                        // Enable notifications for receive characteristic
                        BluetoothGattDescriptor receiveConfigDescriptor =
                                receiveCharacteristic.getDescriptor(UUID_CLIENT_CONFIGURATION);

                        // Notifications need both steps: the local enable routes updates to this
                        // callback, and writing the descriptor asks the peer to send them. Without
                        // the descriptor write, onCharacteristicChanged never fires.
                        if (receiveConfigDescriptor != null) {
                            // Enable notification for receive characteristic locally
                            gatt.setCharacteristicNotification(receiveCharacteristic, true);

                            // Write the descriptor
                            receiveConfigDescriptor
                                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(receiveConfigDescriptor);


                        } else {
                            Log.e(TAG, "Crazy Quail Simblee receive config descriptor not found!");
                            Log.i(TAG, "Crazy Quail Simblee receive config descriptor not found!");
                        }
                    } else

                    {
                        Log.e(TAG, "Crazy Quail Simblee receive characteristic not found!");
                        Log.i(TAG, "Crazy Quail Simblee receive characteristic not found!");
                    }

                    // Sent whenever the service exists, even if the notification setup above
                    // failed, so a listener can see "connected" and still receive no data.
                    broadcastUpdate(ACTION_CONNECTED);
                }
            } else {
                Log.i(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (DEBUG_METHODS) { Log.i("BSonCharacteriRead()", "Method Called"); }
            Log.e("BSonCharacteriRead()", "St: " + status);
            Log.e("BSonCharacteriRead()", "Ch: " + characteristic.getUuid());

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Read results go through the same UUID filter as notifications, so only values of
                // the receive characteristic are ever broadcast.
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (DEBUG_METHODS) { Log.i("BSonCharacteriChanged()", "Method Called"); }
            // The notification path: each value the peer pushes becomes one ACTION_DATA_AVAILABLE
            // broadcast.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    private void broadcastUpdate(final String action) {
        if (DEBUG_METHODS) { Log.i("BSbroadcastUpdate()", "Method Called"); }
        final Intent intent = new Intent(action);
        // Passing the permission limits delivery to receivers whose app holds BLUETOOTH.
        sendBroadcast(intent,"android.permission.BLUETOOTH");
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        if (DEBUG_METHODS) { Log.i("BSbroadcastUpdate()", "Method Called"); }
        // Updates from any other characteristic are dropped silently.
        if (UUID_RECEIVE.equals(characteristic.getUuid())) {
            final Intent intent = new Intent(action);
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
            sendBroadcast(intent,"android.permission.BLUETOOTH");
        }
    }

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Hands the running service instance to an in-process client, which then calls its methods
         * directly.
         */
        BluetoothService getService() {
            Log.i("BSgetService()", "Method Called");
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG_METHODS) { Log.i("BSonBind()", "Method Called"); }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DEBUG_METHODS) { Log.i("BSonUnbind()", "Method Called"); }
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        // Closing here means a later bind must go through connect() again, which builds a fresh
        // GATT client.
        return super.onUnbind(intent);
    }

    /**
     * Returns false if the system BluetoothManager or its adapter is unavailable. The manager is
     * cached after the first success, but the adapter is fetched again on every call. connect()
     * refuses to work until this has set mBluetoothAdapter.
     */
    public boolean initialize() {
        if (DEBUG_METHODS) { Log.i("BSinitialize()", "Method Called"); }
        boolean retrn = true;
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                Log.i(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            Log.i(TAG, "Unable to obtain a BluetoothAdapter.");
            retrn = false;
        }

        return retrn;
    }


    /**
     * Returns false only when the adapter is missing or the address is null. Otherwise it returns
     * the result of reconnecting, or true as soon as a new connectGatt is issued. The actual
     * connection is reported later through onConnectionStateChange, not through this return value.
     */
    public boolean connect(final String address) {
        if (DEBUG_METHODS) { Log.i("BSconnect()", "Method Called"); }
        boolean retrn = false;

        if (mBluetoothAdapter == null || address == null) {
            Log.i(TAG, "BluetoothAdapter not initialized or unspecified address.");
        } else {
            // Previously connected device.  Try to reconnect.
            if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                    && mBluetoothGatt != null) {
                Log.i(TAG, "Trying to use an existing mBluetoothGatt for connection.");

                // Reuses the client kept by disconnect(), so reconnecting to the same address
                // skips creating a new GATT object.
                retrn = mBluetoothGatt.connect();


            } else {
                final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // A GATT client left from another device is closed before it is replaced.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                //The autoConnect parameter to connectGatt() can be used to specify
                // that Android should connect to the remote device automatically
                // as soon as it becomes available.
                mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
                Log.i(TAG, "Trying to create a new connection.");
                // Remembered so that the next connect() to the same address takes the reuse branch
                // above.
                mBluetoothDeviceAddress = address;

                retrn = true;
            }
        }


        return retrn;
    }

    /**
     * Keeps mBluetoothGatt alive so connect() can reuse it; the callback then broadcasts
     * ACTION_DISCONNECTED. Use close() to release the client.
     */
    public void disconnect() {
        if (DEBUG_METHODS) { Log.i("BSdisconnect()", "Method Called"); }
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.i(TAG, "BluetoothAdapter not initialized");
        } else {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Calling this a second time does nothing, because the client is already null.
     */
    public void close() {
        if (DEBUG_METHODS) { Log.i("BSclose()", "Method Called"); }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // Clearing the references makes read(), send() and disconnect() skip their work and
            // makes connect() create a new connection, whose read() and send() wait for its own
            // service discovery.
            mBluetoothGatt = null;
            mBluetoothGattService = null;
        }
    }

    // Reads the value from the RFduino RX characteristic.  This won't do anything if the RX
    // characteristic hasn't been set yet.
    public int read() {
        if (DEBUG_METHODS) { Log.i("BSread()", "Method Called"); }

        int rssi = 0;

        // Before service discovery has stored the service, this returns 0 and sends no request.
        if (mBluetoothGatt == null || mBluetoothGattService == null) {
            Log.i(TAG, "BluetoothGatt not initialized");
            rssi = 0;
        } else {
            BluetoothGattCharacteristic receiveCharacteristic =
                    mBluetoothGattService.getCharacteristic(UUID_RECEIVE);

            // Both requests are asynchronous: the characteristic value comes back as a broadcast
            // from onCharacteristicRead, and the RSSI comes back in onReadRemoteRssi. The value
            // returned is therefore the reading stored before this call, which is 0 if none has
            // arrived yet.
            mBluetoothGatt.readCharacteristic(receiveCharacteristic);
            mBluetoothGatt.readRemoteRssi();
            rssi = CURRENT_RSSI;

        }

        return rssi;
    }

    /**
     * Requires mBluetoothGatt to be set; the result arrives asynchronously in CURRENT_RSSI.
     */
    public void readRSSI() {
        mBluetoothGatt.readRemoteRssi();
    }

    // Sends data to the RFduino TX characteristic.  This won't do anything if the TX characteristic
    // hasn't been set yet.
    public boolean send(byte[] data) {
        boolean status = false;

        if (mBluetoothGatt != null && mBluetoothGattService != null) {
            BluetoothGattCharacteristic sendCharacteristic =
                    mBluetoothGattService.getCharacteristic(UUID_SEND);

            if (sendCharacteristic == null) {
                Log.e(TAG, "Send characteristic not found");
                status = false;
            } else {
                sendCharacteristic.setValue(data);
                // With no-response writes the peer sends no acknowledgement, so a true status
                // means only that the write was started.
                sendCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                status = mBluetoothGatt.writeCharacteristic(sendCharacteristic);
            }
        } else {
            Log.e(TAG, "BluetoothGatt not initialized");
            status = false;
        }

        return status;
    }

    /**
     * Receivers registered with this filter get connection, disconnection and data broadcasts.
     */
    public static IntentFilter getIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothService.ACTION_CONNECTED);
        intentFilter.addAction(BluetoothService.ACTION_DISCONNECTED);
        intentFilter.addAction(BluetoothService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Holds the outcome of the last priority request the stack answered; it is left unchanged when
     * the request is never made.
     */
    boolean requestPriorityResult = false;

    /**
     * Returns true only when the stack accepts the priority change. It returns false on SDKs below
     * Lollipop, when the gateway is not connected, when there is no GATT client, when the request
     * is refused, or when an exception is caught and logged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean requestConnectionPriority(boolean isHigh){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if(MainActivity.instance.mGateway.isConnected && mBluetoothGatt != null){
                    try{
                        if(isHigh){
                            requestPriorityResult = mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

                            if(!requestPriorityResult){
                                MainActivity.instance.DEBUG.loge("FAILURE TO CHANGE CONN PRIORITY TO HIGH ");
                                return false;
                            }
                        } else{
                            requestPriorityResult = mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);

                            if(!requestPriorityResult){
                                MainActivity.instance.DEBUG.loge("FAILURE TO CHANGE CONN PRIORITY TO BALANCED ");
                                return false;
                            }
                        }

                        return true;
                    }catch(Exception ex){
                        MainActivity.instance.DEBUG.loge(ex.getMessage());
                        ex.printStackTrace();
                    }

                } else if (mBluetoothGatt != null){
                    MainActivity.instance.DEBUG.loge("GATEWAY NOT CONNECTED");
                } else{
                    MainActivity.instance.DEBUG.loge("GATT IS NULL");
                }
            } else{
                MainActivity.instance.DEBUG.loge("SDK TOO LOW");
            }

        return false;
    }

}
