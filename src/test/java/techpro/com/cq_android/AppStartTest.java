package techpro.com.cq_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnConnectAndOpensEveryDrawerScreen() {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.mGlobals.ON_FRAGMENT_FLAG);
        assertNotNull(main.findViewById(R.id.scan_button));

        int[][] screens = {
                {R.id.nav_speed_control, 1}, {R.id.nav_positional_control, 2}, {R.id.nav_auto, 3},
                {R.id.nav_throw, 4}, {R.id.settings_mini, 5}, {R.id.settings_machines, 7},
                {R.id.settings_games, 8}, {R.id.hidden_view_game_builder, 9}, {R.id.nav_game_recorder, 10},
                {R.id.settings_calibrate, 11}, {R.id.settings_gateway, 12}, {R.id.settings_network, 13},
                {R.id.nav_commands, 14}, {R.id.nav_connect, 0}};
        for (int[] screen : screens) {
            main.onNavigationItemSelected(main.mMenu.NAV_VIEW.getMenu().findItem(screen[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen[1], main.mGlobals.ON_FRAGMENT_FLAG);
        }

        BluetoothDeviceListing listing = Robolectric.buildActivity(BluetoothDeviceListing.class,
                new Intent(main, BluetoothDeviceListing.class)).setup().get();
        ListView list = listing.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.deviceName);
        assertEquals("No Crazy Quail Gateways Found", name.getText().toString());
    }
}
