/*
 * Holds one static BLE scan callback for Lollipop and later. Each single scan result's device and
 * signal strength go to MainActivity.instance.addFoundBLEDevice. Batch results and scan failures
 * are only logged, and only when BLE_SCAN_DEBUGGING is on. Every method reads
 * MainActivity.instance, so that instance must be set before any result arrives.
 */
package techpro.com.cq_android;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BLEScanners_LolliPop {
    public static ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if(MainActivity.instance.BLE_SCAN_DEBUGGING) MainActivity.instance.DEBUG.loge("#######onLeScan2 Callback");
            if(MainActivity.instance.BLE_SCAN_DEBUGGING) MainActivity.instance.DEBUG.loge("#######callbackType: " + String.valueOf(callbackType));
            if(MainActivity.instance.BLE_SCAN_DEBUGGING) MainActivity.instance.DEBUG.loge("#######result: " + result.toString());

            BluetoothDevice device = result.getDevice();
            // The RSSI from the same result goes with the device, so the activity gets the device
            // and its signal strength in one call.
            MainActivity.instance.addFoundBLEDevice(device, result.getRssi());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult sr : results) {
                if(MainActivity.instance.BLE_SCAN_DEBUGGING) MainActivity.instance.DEBUG.loge("######ScanResult - Results: " + sr.toString());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if(MainActivity.instance.BLE_SCAN_DEBUGGING) MainActivity.instance.DEBUG.loge("######Scan Failed, Error Code: : " + errorCode);
        }
    };

}
