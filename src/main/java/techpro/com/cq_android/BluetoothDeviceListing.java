/*
 * Shows a dimmed, untitled list of the BLE devices in MainActivity.mDevices. If that list is
 * empty, it shows a single help row instead of device rows. Rows are built as name/address maps
 * and bound by BluetoothDeviceListingAdapter, with a different row layout and background for each
 * case. The static clickAdapter turns a row position into a device, hands it to
 * MainActivity.deviceChosen and closes the listing. The device list and the activity object are
 * static, so clickAdapter acts on whichever listing was created last.
 */
package techpro.com.cq_android;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothDeviceListing extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "DEVICE_CLASS";

    private BluetoothDeviceListingAdapter adapter;

    private ListView listView;
    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";

    /**
     * Static so that the static clickAdapter can index it. It is the same list object as
     * MainActivity.mDevices, not a copy.
     */
    private static ArrayList<BluetoothDevice> devices;

    private List<Map<String, String>> listItems = new ArrayList<>();
    private Map<String, String> map = null;

    private String DEVICE_NAME = "name";
    private String DEVICE_ADDRESS = "address";

    private static BluetoothDeviceListing BluetoothDeviceListingInstance;

    private LinearLayout devicesMainContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this step stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Dims whatever is behind the transparent window to 70 percent.
        getWindow().getAttributes().dimAmount = 0.7f;

        setContentView(R.layout.list_container_devices);

        BluetoothDeviceListingInstance = this;

        listView = (ListView) findViewById(R.id.listView);
        devicesMainContainer = (LinearLayout) findViewById(R.id.devicesMainContainer);
        // Sets the panel width to 88 percent of the canvas width in mGlobals, so a 1000-pixel
        // canvas gives 880.
        devicesMainContainer.getLayoutParams().width = (int) (MainActivity.instance.mGlobals.CANVAS_WIDTH * 0.88);


        devices = (ArrayList) MainActivity.mDevices;

        boolean foundDevices;
        // In the empty case the one row holds a title and the help text in the address slot. The
        // title bar is hidden and a different row layout is used.
        if (devices.size() <= 0) {
            Log.e(TAG, "No Devices Found. Size: " + devices.size());

            map = new HashMap<String, String>();
            map.put(DEVICE_NAME, "No Crazy Quail Gateways Found");
            map.put(DEVICE_ADDRESS, MainActivity.instance.mGlobals.getHTMLStringFromStringResource(R.string.HELP_BLE_CONNECT_MSG));
            listItems.add(map);

            adapter = new BluetoothDeviceListingAdapter(getApplicationContext(), listItems,
                    R.layout.list_no_bluetooth_device, new String[]{DEVICE_NAME, DEVICE_ADDRESS},
                    new int[]{R.id.deviceName, R.id.deviceAddr});

            findViewById(R.id.devicesTitleContainer).setVisibility(View.GONE);
            listView.setBackground(ContextCompat.getDrawable(MainActivity.instance, R.drawable.layout_top_rounded_corners_orange));

            foundDevices = false;
        }else {
            for (BluetoothDevice bt : devices) {
                map = new HashMap<String, String>();
                String foundName = bt.getName();
                // BluetoothDevice.getName returns null when no name is known, so such devices are
                // listed as "Unknown".
                if (foundName == null) map.put(DEVICE_NAME, "Unknown");
                else map.put(DEVICE_NAME, foundName);

                map.put(DEVICE_ADDRESS, bt.getAddress());
                // Rows are added in the same order as devices, so a row position is also an index
                // into devices.
                listItems.add(map);
            }

            adapter = new BluetoothDeviceListingAdapter(getApplicationContext(), listItems,
                    R.layout.list_bluetooth_device, new String[]{DEVICE_NAME, DEVICE_ADDRESS},
                    new int[]{R.id.deviceName, R.id.deviceAddr});

            findViewById(R.id.devicesTitleContainer).setVisibility(View.VISIBLE);
            listView.setBackground(ContextCompat.getDrawable(MainActivity.instance, R.drawable.layout_bottom_rounded_corners));

            ((TextView) findViewById(R.id.devicesTitle)).setTextSize(MainActivity.instance.mGlobals.getTextSize(R.dimen.text_size_l));
            ((TextView) findViewById(R.id.deviceConnect)).setTextSize(MainActivity.instance.mGlobals.getTextSize(R.dimen.text_size_s));

            foundDevices = true;
        }
        // Tells the adapter which of the two cases filled the list.
        adapter.setFoundDevice(foundDevices);
        // Blocking descendant focus keeps child views in a row from taking focus away from the row
        // itself.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setAdapter(adapter);

        if(devices.size() > 0) {}
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * The position must belong to a real device row. The help row shown for an empty list has no
     * device, so get would throw for it.
     */
    public static void clickAdapter(int _position) {
        MainActivity.instance.DEBUG.loge("Go: " + _position);
        MainActivity.instance.deviceChosen(devices.get(_position));
        // Finishes the listing through the static field that onCreate set.
        BluetoothDeviceListingInstance.finish();
    }


}
