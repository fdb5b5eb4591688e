package techpro.com.cq_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnConnectOpensEveryDrawerScreenAndListsNoGateway() {
        Phone phone = new Phone();
        assertEquals(0, phone.main.mGlobals.ON_FRAGMENT_FLAG);
        assertNotNull(phone.main.findViewById(R.id.scan_button));

        int[][] screens = {
                {R.id.nav_speed_control, 1}, {R.id.nav_positional_control, 2}, {R.id.nav_auto, 3},
                {R.id.nav_throw, 4}, {R.id.settings_mini, 5}, {R.id.settings_machines, 7},
                {R.id.settings_games, 8}, {R.id.hidden_view_game_builder, 9}, {R.id.nav_game_recorder, 10},
                {R.id.settings_calibrate, 11}, {R.id.settings_gateway, 12}, {R.id.settings_network, 13},
                {R.id.nav_commands, 14}, {R.id.nav_connect, 0}};
        for (int[] screen : screens) {
            phone.drawer(screen[0]);
            assertEquals(screen[1], phone.main.mGlobals.ON_FRAGMENT_FLAG);
        }

        phone.tap(R.id.scan_button);
        phone.idle(2500);
        ListView list = phone.view(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.deviceName);
        assertEquals("No Crazy Quail Gateways Found", name.getText().toString());
        phone.close();
    }
}
