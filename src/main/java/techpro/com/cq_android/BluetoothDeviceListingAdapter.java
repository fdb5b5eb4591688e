/*
 * Adapts a list of Bluetooth device maps into rows, resizing their text for tablet or phone
 * screens. When `foundDevice` is set, each row also gets a signal-strength icon chosen from the
 * RSSI that `MainActivity.instance.foundDevicesRSSI` holds for the row's address text. A click on
 * such a row hands its position to `BluetoothDeviceListing.clickAdapter`. Otherwise the row is
 * treated as a title row with different view IDs.
 */
package techpro.com.cq_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class BluetoothDeviceListingAdapter extends SimpleAdapter {
    private Context ctx;

    /**
     * Chooses which view IDs `getView` looks up, so it must match the row layout passed to the
     * constructor, and it must be set before rows are drawn.
     */
    private boolean foundDevice = false;

    public void setFoundDevice(boolean found) {
        foundDevice = found;
    }

    public BluetoothDeviceListingAdapter(Context c, List<Map<String, String>> data, int resource, String[] from, int[] to) {
        super(c, data, resource, from, to);
        ctx = c;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The superclass binds the map values into the row first, so the address text read below
        // already holds this row's address.
        View returnView = super.getView(position, convertView, parent);

        if(foundDevice) {
            TextView deviceName = (TextView) returnView.findViewById(R.id.deviceName);
            setTextSize(deviceName, R.dimen.text_size_m);

            TextView deviceAddr = (TextView) returnView.findViewById(R.id.deviceAddr);
            setTextSize(deviceAddr, R.dimen.text_size_s);

            //set rssi signal icon
            ImageButton deviceConnectLogo = (ImageButton) returnView.findViewById(R.id.deviceConnectLogo);
            // Fallback icon for when there is no RSSI map or no entry for this address.
            int SIGNAL_ICON = R.drawable.ic_signal_3_blue;
            if(MainActivity.instance.foundDevicesRSSI != null) {
                // The displayed address text is the lookup key, so it must match the RSSI map's
                // keys exactly.
                String thisDeviceAddr = deviceAddr.getText().toString();
                if (thisDeviceAddr != null) {
                    if(MainActivity.instance.foundDevicesRSSI.get(thisDeviceAddr) != null) {
                        SIGNAL_ICON = getSignalIcon(MainActivity.instance.foundDevicesRSSI.get(thisDeviceAddr));
                    }
                }
            }

            MainActivity.instance.mGlobals.changeIcon(deviceConnectLogo, SIGNAL_ICON);
            MainActivity.instance.mGlobals.setPadding_ImageButton(deviceConnectLogo, 5);

            View foundBLEDeviceBtn = returnView.findViewById(R.id.foundBLEDeviceContainer);
            // A new listener is set each time a row is drawn, so a recycled row view always
            // reports its current position.
            foundBLEDeviceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BluetoothDeviceListing.clickAdapter(position);
                }
            });
        } else {
            TextView devicesTitle = (TextView) returnView.findViewById(R.id.devicesTitle);
            setTextSize(devicesTitle, R.dimen.text_size_m);

            TextView deviceAddr = (TextView) returnView.findViewById(R.id.deviceAddr);
            setTextSize(deviceAddr, R.dimen.text_size_s);
        }

        return returnView;
    }

    /**
     * Maps RSSI in dBm to five icons by strict lower bounds; for example -75 is not below -80 but
     * is below -70, giving signal 2, and exactly -90 gives signal 1.
     */
    public int getSignalIcon(int rssi) {
        if(rssi < -90) {
            return R.drawable.ic_signal_0_warning_blue;
        } else if(rssi < -80) {
            return R.drawable.ic_signal_1_blue;
        } else if(rssi < -70) {
            return R.drawable.ic_signal_2_blue;
        } else if(rssi < -60) {
            return R.drawable.ic_signal_3_blue;
        } else {
            return R.drawable.ic_signal_4_blue;
        }
    }

    /**
     * Swaps a phone text dimension for its tablet counterpart when the device is a tablet. Any
     * other dimension passes through unchanged. A null view or null global state is logged instead
     * of crashing row drawing.
     */
    public void setTextSize(TextView tv, int dimen) {
        try {
            //get device type
            boolean isTablet = MainActivity.instance.mGlobals.isTablet();
            if(isTablet) {
                switch(dimen) {
                    case R.dimen.text_size_xxxl: dimen = R.dimen.text_size_xxxl_tablet; break;
                    case R.dimen.text_size_xxl: dimen = R.dimen.text_size_xxl_tablet; break;
                    case R.dimen.text_size_xl: dimen = R.dimen.text_size_xl_tablet; break;
                    case R.dimen.text_size_l: dimen = R.dimen.text_size_l_tablet; break;
                    case R.dimen.text_size_m: dimen = R.dimen.text_size_m_tablet; break;
                    case R.dimen.text_size_s: dimen = R.dimen.text_size_s_tablet; break;
                    case R.dimen.text_size_xs: dimen = R.dimen.text_size_xs_tablet; break;
                    case R.dimen.text_size_edit_text: dimen = R.dimen.text_size_edit_text_tablet; break;
                }
            }

            tv.setTextSize(MainActivity.instance.mGlobals.getRealTextSize(dimen));
        } catch (NullPointerException e) {
            MainActivity.instance.DEBUG.loge("TextView Sizing Fail: " + e.getMessage());
            MainActivity.instance.DEBUG.loge(":::" + android.util.Log.getStackTraceString(e));
        }
    }
}
