package techpro.com.cq_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    private final GatewayStandIn gateway = new GatewayStandIn();
    private final Phone phone = new Phone();

    @After
    public void close() {
        phone.close();
    }

    private String getString(int id) {
        return phone.main.getString(id);
    }

    private int drawableOf(int id) {
        return shadowOf(phone.main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        phone.idle(100);
    }

    @Test
    public void manualSetupListsTheGatewayConnectsAndDisconnects() {
        phone.putInRange(gateway);
        phone.idle(300);
        phone.tap(R.id.scan_button);
        phone.idle(2500);
        ListView list = phone.view(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(GatewayStandIn.NAME, ((TextView) row.findViewById(R.id.deviceName)).getText().toString());
        assertEquals(R.drawable.ic_signal_3_blue,
                shadowOf(((ImageButton) row.findViewById(R.id.deviceConnectLogo)).getDrawable()).getCreatedFromResId());

        phone.tap(R.id.foundBLEDeviceContainer);
        phone.idle(1500);
        assertTrue(phone.main.mGateway.isConnected);
        assertEquals("Connected to " + GatewayStandIn.NAME, phone.text(R.id.connectionStatus));
        assertEquals("3.2.4", phone.main.mGateway.G_FIRMWARE);
        assertEquals(3.92f, phone.main.mGateway.G_BATT_VOLTAGE, 0.001f);
        assertEquals("Disconnect", phone.text(R.id.connect_searchtext));
        assertArrayEquals(new byte[]{1, (byte) 0xA5, 0, (byte) 0xFD}, gateway.received().get(0));

        phone.drawer(R.id.settings_machines);
        phone.idle(3500);
        assertEquals(2, phone.main.mMachines.AllMyMinis.size());
        phone.back();
        phone.tap(R.id.scan_button);
        phone.idle(1000);
        assertEquals("Disconnected", phone.text(R.id.connectionStatus));
        assertEquals("No Device Detected", phone.main.mGateway.G_NAME);
        assertTrue(phone.main.mMachines.AllMyMinis.isEmpty());
        assertEquals(0, ((LinearLayout) phone.main.findViewById(R.id.machines_bar_buttons_container)).getChildCount());
        assertEquals(getString(R.string.manual_setup), phone.text(R.id.connect_searchtext));
    }

    @Test
    public void autoSetupConnectsAdoptsAndEndsOnTheThrowScreen() {
        gateway.mini(GatewayStandIn.BRAVO).adopted = false; // two new minis
        phone.putInRange(gateway);
        phone.idle(300);
        phone.tap(R.id.auto_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Minis Discovered!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 70000));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.idleUntil(() -> phone.main.mGlobals.ON_FRAGMENT_FLAG == 4, 30000));
        assertTrue(phone.main.mGateway.isConnected);
        assertEquals(3, phone.main.mMachines.num_targeted_machines);
        assertEquals(3, phone.main.mMachines.AllMyMinis.size());
        assertEquals(4, ((LinearLayout) phone.main.findViewById(R.id.machines_bar_buttons_container)).getChildCount()); // All and three minis
        assertTrue(gateway.mini(GatewayStandIn.BRAVO).adopted && gateway.mini(GatewayStandIn.CHARLIE).adopted);

        // A second auto setup that finds no gateway (Bluetooth off) opens the device list instead
        // of connecting to the gateway the first one found.
        phone.drawer(R.id.nav_connect);
        phone.bluetooth(false);
        assertFalse(phone.main.mGateway.isConnected);
        phone.tap(R.id.auto_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        phone.idle(3500);
        assertTrue(phone.top() instanceof BluetoothDeviceListing);
        assertFalse(phone.main.mGateway.isConnected);
        assertFalse(gateway.isConnected());
    }

    @Test
    public void statusBarShowsTheGatewaySignalAndBattery() {
        phone.connect(gateway);
        assertEquals(R.drawable.ic_battery_90, drawableOf(R.id.gateway_battery_level));
        gateway.setRssi(-85);
        gateway.setBattery(330, true);
        phone.idle(3500);
        assertEquals(R.drawable.ic_signal_1, drawableOf(R.id.gateway_conn_strength));
        assertEquals(R.drawable.ic_battery_50_charging, drawableOf(R.id.gateway_battery_level));
    }

    @Test
    public void bluetoothOffAndOnChangesTheStatus() {
        phone.bluetooth(false);
        assertEquals(getString(R.string.state_bluetooth_off), phone.text(R.id.connectionStatus));
        phone.bluetooth(true);
        assertEquals(getString(R.string.state_disconnected), phone.text(R.id.connectionStatus));
    }

    @Test
    public void screenStartedWithBluetoothOffAndRotatedScansAndConnectsOnceItIsOn() {
        phone.putInRange(gateway);
        phone.bluetooth(false);
        // The app's screen starts with Bluetooth off and is then rotated: rebuilt from its saved state.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.recreate();
        MainActivity rotated = screen.get();
        phone.bluetooth(true);
        assertEquals(getString(R.string.state_disconnected),
                ((TextView) rotated.findViewById(R.id.connectionStatus)).getText().toString());

        rotated.findViewById(R.id.scan_button).performClick();
        phone.idle(2500);
        phone.tap(R.id.foundBLEDeviceContainer);
        phone.idle(1500);
        assertEquals("Connected to " + GatewayStandIn.NAME,
                ((TextView) rotated.findViewById(R.id.connectionStatus)).getText().toString());

        rotated.findViewById(R.id.scan_button).performClick(); // Disconnect
        phone.idle(200);
        screen.pause().stop().destroy();
    }

    @Test
    public void connectScreenHelpVersionAndBack() {
        assertEquals("1.0", phone.text(R.id.versiontext));
        phone.tap(R.id.help_menu_button);
        assertEquals(getString(R.string.HELP_CONNECT_TITLE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        phone.drawer(R.id.nav_speed_control);
        phone.back();
        assertEquals(0, phone.main.mGlobals.ON_FRAGMENT_FLAG);
        phone.back();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(getString(R.string.warning_exit_title), shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(100);
        assertTrue(phone.main.isFinishing());
    }
}
