package techpro.com.cq_android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * The scan callback for phones before Lollipop (BluetoothAdapter.startLeScan). Like
 * BLEScanners_LolliPop, it relies on MainActivity.instance already being set.
 */
class BLEScanners_KitKat {
    public static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if(MainActivity.instance.BLE_SCAN_DEBUGGING) MainActivity.instance.DEBUG.loge("#######onLeScan Callback");
            MainActivity.instance.addFoundBLEDevice(device, rssi);
        }
    };

}
