/*
 * Drives the app under Robolectric through Phone against a GatewayStandIn and checks both sides of
 * each exchange: what the screens show, and which packets the gateway received. Each test builds a
 * fresh gateway and phone, moves through the screens with taps, drawer picks and dialog answers,
 * and lets time pass with phone.idle so that timers, the main looper and the gateway's answers all
 * run. Each test ends with phone.close, which stops the background loop and the IntervalRunner
 * timer so they cannot leak into the next test. The helpers walk view trees to read row texts and
 * find image buttons. Received packets are filtered by their instruction byte and read back as
 * 16-bit target ids.
 */
package techpro.com.cq_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.GatewayStandIn.ALPHA;
import static standin.GatewayStandIn.BRAVO;
import static standin.GatewayStandIn.CHARLIE;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.GatewayStandIn;

/** Machines, Mini, Gateway, Network and Calibrate screens and the reset-alignment command, through the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class MachinesJobsTest {

    /**
     * View id of the machines bar's All button; it equals 0xFE, the target that the broadcast
     * calls below carry.
     */
    private static final int ALL = 254;

    /**
     * Covers calling, bar toggling, discovery, adopt and disown, plus two timing cases: a late
     * answer, and ticks that queue while the main thread is blocked.
     */
    @Test
    public void machinesCallsDiscoversAdoptsDisownsAndTargets() {
        GatewayStandIn gateway = new GatewayStandIn();
        Phone phone = connectedOnMachines(gateway);
        // connectToMinis has already let the Machines screen send its 0x23 calls, addressed to
        // 0xFE (254, the All id).
        assertTrue(targets(gateway, 0x23).contains(0xFE));
        // Each row reads as its TextViews joined by spaces, so the name, the id and the version
        // come from separate views.
        assertEquals(Arrays.asList("Alpha ID: 310 v3.4.0", "Bravo ID: 311 v3.4.0"), rows(phone, R.id.machines_scroll_view_container));
        assertEquals(Arrays.asList("All", "Alpha", "Bravo"), rows(phone, R.id.machines_bar_buttons_container));
        assertEquals(Arrays.asList(true, true, true), targeted(phone, ALL, ALPHA, BRAVO));

        tapBar(phone, ALPHA);
        // Tapping Alpha while everything is targeted untargets Alpha and, with it, All; Bravo
        // stays targeted.
        assertEquals(Arrays.asList(false, false, true), targeted(phone, ALL, ALPHA, BRAVO));
        tapBar(phone, ALL);
        assertEquals(Arrays.asList(true, true, true), targeted(phone, ALL, ALPHA, BRAVO));
        // A second All tap clears every target, so All works as a toggle.
        tapBar(phone, ALL);
        assertEquals(Arrays.asList(false, false, false), targeted(phone, ALL, ALPHA, BRAVO));

        phone.tap(R.id.discovered_machines_title_container);
        // 3500 ms gives the discovery call (0x20 to 0xFE) time to go out and Charlie's answer time
        // to arrive.
        phone.idle(3500);
        assertTrue(targets(gateway, 0x20).contains(0xFE));
        assertEquals(Arrays.asList("Charlie ID: 520 v3.4.0"), rows(phone, R.id.discovered_machines_scroll_view_container));

        // rowButton picks the row's last ImageButton, which is the adopt button on the discovered
        // list.
        rowButton(phone, R.id.discovered_machines_scroll_view_container, 0).performClick();
        phone.idle(50);
        assertEquals("Adopt Mini: Charlie (520)", title());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        // After Yes, the latest dialog shows the dialog_adopting text while the adopt is under
        // way.
        assertEquals(phone.main.getString(R.string.dialog_adopting), text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        phone.idle(2500);
        // The adopt (0x24) goes only to Charlie's id, and afterwards Charlie moves from the
        // discovered list to the called list and the bar.
        assertEquals(Collections.singletonList(CHARLIE), targets(gateway, 0x24));
        assertTrue(gateway.mini(CHARLIE).adopted);
        assertEquals(Collections.emptyList(), rows(phone, R.id.discovered_machines_scroll_view_container));
        assertEquals(Arrays.asList("Alpha ID: 310 v3.4.0", "Bravo ID: 311 v3.4.0", "Charlie ID: 520 v3.4.0"), rows(phone, R.id.machines_scroll_view_container));
        assertEquals(Arrays.asList("All", "Alpha", "Bravo", "Charlie"), rows(phone, R.id.machines_bar_buttons_container));

        phone.tap(R.id.called_machines_title_container);
        rowButton(phone, R.id.machines_scroll_view_container, 0).performClick();
        phone.idle(50);
        assertEquals("Disown Mini: Alpha (310)", title());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        assertEquals(phone.main.getString(R.string.dialog_disowning), text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        phone.idle(2500);
        assertEquals(Collections.singletonList(ALPHA), targets(gateway, 0x26));
        assertFalse(gateway.mini(ALPHA).adopted);
        // The disown empties the called list entirely rather than removing only Alpha; the list
        // refills on the next call.
        assertEquals(Collections.emptyList(), rows(phone, R.id.machines_scroll_view_container));

        // Refresh; Charlie answers late, after a disown question (cancelled) has stopped the calling.
        gateway.mini(CHARLIE).answerDelayMs = 2000;
        phone.tap(R.id.called_machines_title_container);
        phone.idle(700);
        // 700 ms in, only Bravo has answered, because Charlie's answer is held for 2000 ms.
        assertEquals(Arrays.asList("Bravo ID: 311 v3.4.0"), rows(phone, R.id.machines_scroll_view_container));
        rowButton(phone, R.id.machines_scroll_view_container, 0).performClick();
        phone.idle(50);
        answer(phone, DialogInterface.BUTTON_NEGATIVE);
        // The 3000 ms idle lets Charlie's late answer through, and it still adds a row and a bar
        // button even though the cancelled question stopped the calling.
        phone.idle(3000);
        assertEquals(Arrays.asList("Bravo ID: 311 v3.4.0", "Charlie ID: 520 v3.4.0"), rows(phone, R.id.machines_scroll_view_container));
        assertEquals(Arrays.asList("All", "Bravo", "Charlie"), rows(phone, R.id.machines_bar_buttons_container));

        // Disown while the main thread is busy past the disown's last tick: the queued ticks still do each step.
        rowButton(phone, R.id.machines_scroll_view_container, 0).performClick();
        phone.idle(50);
        assertEquals("Disown Mini: Bravo (311)", title());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        // busy blocks the test thread without idling the looper, so the disown's ticks pile up;
        // the idle(300) that follows runs them all.
        busy(2500);
        phone.idle(300);
        // Target lists accumulate over the whole test, so this holds the earlier Alpha disown
        // followed by Bravo's.
        assertEquals(Arrays.asList(ALPHA, BRAVO), targets(gateway, 0x26));
        assertEquals(Collections.emptyList(), rows(phone, R.id.machines_scroll_view_container));
        phone.close();
    }

    /**
     * The Mini page opens on the tapped row, refreshes through 0xE4, and adds raw output only in
     * developer mode. It also renames the mini through 0xB5.
     */
    @Test
    public void miniPageShowsTheTappedMiniRefreshesShowsRawDataInDeveloperModeAndRenames() {
        GatewayStandIn gateway = new GatewayStandIn();
        Phone phone = connectedOnMachines(gateway);
        ((ViewGroup) phone.view(R.id.machines_scroll_view_container)).getChildAt(1).performClick();
        phone.idle(300);
        assertEquals("Bravo", phone.<TextView>view(R.id.m_name_title).getText().toString());
        List<String> page = rows(phone, R.id.mini_info_scroll_view_container);
        assertTrue(page.contains("ID: 311"));
        // Before a refresh, fields with no data yet show "-".
        assertTrue(page.contains("Serial Number -"));
        assertEquals(Arrays.asList(false, false, true), targeted(phone, ALL, ALPHA, BRAVO));

        // On this page help_menu_button asks "Retrieving Data"; only Yes sends the 0xE4 request.
        phone.tap(R.id.help_menu_button);
        phone.idle(50);
        assertEquals("Retrieving Data", title());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.idle(500);
        assertEquals(Collections.singletonList(BRAVO), targets(gateway, 0xE4));
        page = rows(phone, R.id.mini_info_scroll_view_container);
        assertTrue(page.contains("Serial Number 000311J001M0200E"));
        assertTrue(page.contains("Battery Voltage 12.45"));
        assertTrue(page.contains("RSSI XBEE RSSI 55 (0x37)"));
        assertFalse(page.contains("Raw Data Output"));

        // Nine picks of dev_hidden show no toast and keep the game builder item hidden; the tenth
        // pick turns developer mode on.
        for (int i = 0; i < 9; i++) phone.drawer(R.id.dev_hidden);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(phone.main.mMenu.NAV_VIEW.getMenu().findItem(R.id.hidden_view_game_builder).isVisible());
        phone.drawer(R.id.dev_hidden);
        phone.idle(50);
        assertEquals(phone.main.getString(R.string.DEV_MODE_ACTIVATED), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.main.mMenu.NAV_VIEW.getMenu().findItem(R.id.hidden_view_game_builder).isVisible());
        phone.tap(R.id.help_menu_button);
        phone.idle(50);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.idle(500);
        page = rows(phone, R.id.mini_info_scroll_view_container);
        int raw = page.indexOf("Raw Data Output");
        // Requiring raw > 0 also ensures the header is not the page's first row; the dump itself
        // is in the row after it.
        assertTrue(raw > 0);
        assertTrue(page.get(raw + 1).contains("*** MACHINE DATA FOR 311 ***"));

        // type presses Done on the name field, and that sends the rename (0xB5) to the mini shown.
        phone.type(R.id.m_name_title, "Zulu");
        phone.idle(300);
        assertEquals(Collections.singletonList(BRAVO), targets(gateway, 0xB5));
        assertEquals("Zulu", gateway.mini(BRAVO).name);
        assertEquals("Zulu", phone.<TextView>view(R.id.m_name_title).getText().toString());
        phone.close();
    }

    /**
     * Opening the Gateway page sends 0xA5; the refresh sends 0xDC; the three sync buttons send
     * 0xDB or 0xD9. Each step is checked against the page rows it changes.
     */
    @Test
    public void gatewayPageShowsItsInfoRefreshesAndSyncs() {
        GatewayStandIn gateway = new GatewayStandIn();
        // A third adopted mini, with id 5, is added; the page later counts 3 connected minis.
        gateway.addMini(new GatewayStandIn.Mini(5, "Echo", true));
        Phone phone = connectedOnMachines(gateway);
        // The count is taken first because connecting may already have sent 0xA5; opening the page
        // must add exactly one more.
        int requests = targets(gateway, 0xA5).size();
        phone.drawer(R.id.settings_gateway);
        phone.idle(300);
        assertEquals(requests + 1, targets(gateway, 0xA5).size());
        assertEquals("CQ Gateway", phone.<TextView>view(R.id.g_name_title).getText().toString());
        List<String> page = rows(phone, R.id.gateway_info_scroll_view_container);
        assertTrue(page.containsAll(Arrays.asList("ID: 42", "PAN ID: 2748 (0xABC)", "Firmware: 3.2.4",
                "Man. Date: March, 2021", "Number of Connected Minis: 3", "Sync Status: Default", "BD Baud Rate -")));

        phone.tap(R.id.help_menu_button);
        phone.idle(300);
        // The refresh goes to 0xFD, not to a mini id.
        assertEquals(Collections.singletonList(0xFD), targets(gateway, 0xDC));
        page = rows(phone, R.id.gateway_info_scroll_view_container);
        assertTrue(page.containsAll(Arrays.asList("BD Baud Rate 9600 [3]", "ID PAN ID 2748 (0xABC)", "DB Last Packet RSSI 60 (0x3C)")));

        tapBar(phone, ALPHA);
        // All three minis start targeted after connecting, so untargeting Alpha and mini 5 leaves
        // Bravo as the single target.
        tapBar(phone, 5);
        sync(phone, 0, "Synchronize Mini");
        assertEquals(Collections.singletonList(BRAVO), targets(gateway, 0xDB));
        assertTrue(rows(phone, R.id.gateway_info_scroll_view_container).containsAll(Arrays.asList("Sync Status: Single", "Synced Mini ID: 311",
                "Synced Mini MSB: 0x13A200", "Synced Mini LSB: 0x41000137")));
        // Sync all sends 0xDB to 0xFD, and the page reports Broadcast with synced id 254.
        sync(phone, 1, "Synchronize All Minis");
        assertEquals(Arrays.asList(BRAVO, 0xFD), targets(gateway, 0xDB));
        assertTrue(rows(phone, R.id.gateway_info_scroll_view_container).containsAll(Arrays.asList("Sync Status: Broadcast", "Synced Mini ID: 254")));
        // Clearing sends 0xD9 to 0xFD and returns the status to Default.
        sync(phone, 2, "Clear Synchronized Minis");
        assertEquals(Collections.singletonList(0xFD), targets(gateway, 0xD9));
        assertTrue(rows(phone, R.id.gateway_info_scroll_view_container).containsAll(Arrays.asList("Sync Status: Default", "Synced Mini ID: 1")));
        // By this point the gateway has received three 0xD7 packets, as many as the sync questions
        // answered.
        assertEquals(3, targets(gateway, 0xD7).size());
        // A single mini whose id is 5 syncs like any other.
        tapBar(phone, BRAVO);
        // Bravo was just untargeted and mini 5 is targeted again, so 5 is now the only target.
        tapBar(phone, 5);
        sync(phone, 0, "Synchronize Mini");
        assertEquals(Arrays.asList(BRAVO, 0xFD, 5), targets(gateway, 0xDB));
        assertEquals(Collections.singletonList(0xFD), targets(gateway, 0xD9));
        assertTrue(rows(phone, R.id.gateway_info_scroll_view_container).containsAll(Arrays.asList("Sync Status: Single", "Synced Mini ID: 5")));

        // Some RSSI ticks (one each 3 s) have redrawn the page by now.
        assertEquals(1, phone.<ViewGroup>view(R.id.gateway_image_view).getChildCount());
        phone.close();
    }

    /**
     * Uses connect rather than connectToMinis, so the Machines screen never calls and only the
     * Network page's scan is checked.
     */
    @Test
    public void networkScanFillsTheGraphAndTheTable() {
        GatewayStandIn gateway = new GatewayStandIn();
        Phone phone = new Phone();
        phone.connect(gateway);
        phone.drawer(R.id.settings_network);
        phone.idle(100);
        GraphView graph = phone.view(R.id.ed_graph);
        // Before any scan, the graph's first series bottoms out at -10 and the table shows "CM:
        // -".
        assertEquals(-10, graph.getSeries().get(0).getLowestValueY(), 0);
        assertTrue(rows(phone, R.id.network_info_scroll_view_container).contains("CM: -"));

        phone.tap(R.id.help_menu_button);
        phone.idle(50);
        assertEquals("Begin Network Scan", title());
        // Asking the question sends nothing; 0xA6 goes out only after Yes.
        assertEquals(Collections.emptyList(), targets(gateway, 0xA6));
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        assertEquals(phone.main.getString(R.string.dialog_scanning), text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        phone.idle(500);
        assertEquals(Collections.singletonList(0xFD), targets(gateway, 0xA6));
        // After the scan the graph holds two series, the first spanning -95 to -60.
        assertEquals(2, graph.getSeries().size());
        assertEquals(-95, graph.getSeries().get(0).getLowestValueY(), 0);
        assertEquals(-60, graph.getSeries().get(0).getHighestValueY(), 0);
        List<String> table = rows(phone, R.id.network_info_scroll_view_container);
        assertTrue(table.containsAll(Arrays.asList("Max ED: 911.25MHz (-60.0)", "CM: 0xFFFFFFFFFFFFFFFFFFFFFFFF",
                "CM: 0x000000001FFFC007FFFFFFFF", "ED Rating: GOOD", "* 902.50 MHz -95", "912.50 MHz -60")));

        // A second scan, with the interference moved, shows its own loudest frequency.
        gateway.noisyChannel = 80;
        phone.tap(R.id.help_menu_button);
        phone.idle(50);
        assertEquals("Begin Network Scan", title());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.idle(500);
        // Each scan sends its own 0xA6 to 0xFD, and the table is rebuilt from the new results.
        assertEquals(Arrays.asList(0xFD, 0xFD), targets(gateway, 0xA6));
        table = rows(phone, R.id.network_info_scroll_view_container);
        assertTrue(table.containsAll(Arrays.asList("Max ED: 921.25MHz (-60.0)", "Min ED: 902.5MHz (-95.0)", "921.25 MHz -60")));
        phone.close();
    }

    /**
     * Calibration (0x09) and reset alignment (0x07) go only to the targeted minis. Reset alignment
     * is sent from the throw page's help button and from the commands grid.
     */
    @Test
    public void calibrateAndResetAlignmentGoToTheTargetedMinis() {
        GatewayStandIn gateway = new GatewayStandIn();
        Phone phone = connectedOnMachines(gateway);
        phone.drawer(R.id.settings_calibrate);
        phone.idle(100);
        assertEquals(Arrays.asList("Alpha 100%", "Bravo 100%"), rows(phone, R.id.calibrate_bar_buttons_container));

        // Connecting targeted both minis; one All tap untargets them, so calibration has no one to
        // send to.
        tapBar(phone, ALL);
        phone.tap(R.id.calButton);
        phone.idle(50);
        assertEquals("No Minis Targeted", title());
        assertEquals(Collections.emptyList(), targets(gateway, 0x09));
        answer(phone, DialogInterface.BUTTON_POSITIVE);

        tapBar(phone, ALL);
        phone.tap(R.id.calButton);
        // 400 ms in, both columns read 25%; 1000 ms later they are back at 100%.
        phone.idle(400);
        assertEquals(Arrays.asList(ALPHA, BRAVO), targets(gateway, 0x09));
        assertEquals(Arrays.asList("Alpha 25%", "Bravo 25%"), rows(phone, R.id.calibrate_bar_buttons_container));
        phone.idle(1000);
        assertEquals(Arrays.asList("Alpha 100%", "Bravo 100%"), rows(phone, R.id.calibrate_bar_buttons_container));
        // Bar columns are found by mini id; once calibration ends, the column's first child is
        // hidden.
        ViewGroup alphaColumn = phone.<ViewGroup>view(R.id.calibrate_bar_buttons_container).findViewById(ALPHA);
        assertEquals(View.GONE, alphaColumn.getChildAt(0).getVisibility());

        phone.drawer(R.id.nav_throw);
        phone.idle(100);
        phone.tap(R.id.help_menu_button);
        phone.idle(50);
        assertEquals("Reset Alignment", title());
        assertEquals(Collections.emptyList(), targets(gateway, 0x07));
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.idle(200);
        // Yes on the throw page's Reset Alignment question sends 0x07 to every targeted mini, in
        // bar order.
        assertEquals(Arrays.asList(ALPHA, BRAVO), targets(gateway, 0x07));

        // Untargeting Alpha means the grid command reaches Bravo only, adding a single 0x07
        // packet.
        tapBar(phone, ALPHA);
        phone.drawer(R.id.nav_commands);
        phone.idle(100);
        rowButton(phone, R.id._gridview, 0).performClick();
        phone.idle(50);
        assertEquals("Reset Alignment", title());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.idle(200);
        assertEquals(Arrays.asList(ALPHA, BRAVO, BRAVO), targets(gateway, 0x07));
        phone.close();
    }

    /**
     * Connects from the Connect screen, opens Machines and idles 3500 ms, so the minis have
     * answered and new minis are targeted.
     */
    private static Phone connectedOnMachines(GatewayStandIn gateway) {
        Phone phone = new Phone();
        phone.connectToMinis(gateway);
        return phone;
    }

    /**
     * Presses the button-th image button, in depth-first order, of the row whose text equals
     * sync_bar_title. It checks the question, answers Yes, and idles 3200 ms for the result.
     */
    private static void sync(Phone phone, int button, String question) {
        ViewGroup list = phone.view(R.id.gateway_info_scroll_view_container);
        String marker = phone.main.getString(R.string.sync_bar_title);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).equals(marker)) row = list.getChildAt(i);
        assertNotNull("no sync row", row);
        buttons(row).get(button).performClick();
        phone.idle(50);
        assertEquals(question, title());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.idle(3200);
    }

    /** The main thread is busy for ms: real time passes but nothing posted to it runs. */
    private static void busy(long ms) {
        // Unlike Phone.idle, this never idles the looper, so posted runnables wait until the next
        // idle.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String title() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    private static void answer(Phone phone, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        phone.idle(50);
    }

    /** The machines bar's button for a mini (its view id is the mini's id; 254 is All). */
    private static View bar(Phone phone, int id) {
        // findViewById searches the container's descendants, so a button nested in a column is
        // still found.
        View button = phone.<ViewGroup>view(R.id.machines_bar_buttons_container).findViewById(id);
        assertNotNull("no bar button " + id, button);
        return button;
    }

    private static void tapBar(Phone phone, int id) {
        bar(phone, id).performClick();
        // The 20 ms idle lets the click's redraw and any posted work run before the next check.
        phone.idle(20);
    }

    /** Whether each bar button shows as targeted (orange). */
    private static List<Boolean> targeted(Phone phone, int... ids) {
        List<Boolean> out = new ArrayList<>();
        for (int id : ids)
            out.add(shadowOf(bar(phone, id).getBackground()).getCreatedFromResId() == R.drawable.button_orange_rborder);
        return out;
    }

    /** Target ids (bytes 2-3) of the packets with this instruction the stand-in received, in order. */
    private static List<Integer> targets(GatewayStandIn gateway, int instruction) {
        List<Integer> out = new ArrayList<>();
        for (byte[] p : gateway.received())
            if ((p[1] & 0xFF) == instruction) out.add(((p[2] & 0xFF) << 8) | (p[3] & 0xFF));
        return out;
    }

    /** The last image button of a list's row: adopt or disown on the Machines lists, the command of a grid cell. */
    private static ImageButton rowButton(Phone phone, int list, int index) {
        // Throws if the row holds no image button, because index size - 1 is then -1.
        List<ImageButton> found = buttons(phone.<ViewGroup>view(list).getChildAt(index));
        return found.get(found.size() - 1);
    }

    private static List<ImageButton> buttons(View v) {
        // Depth-first preorder: the view itself comes first, then each child's buttons in child
        // order.
        List<ImageButton> out = new ArrayList<>();
        if (v instanceof ImageButton) out.add((ImageButton) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Each child of a container as the texts it shows, space-separated. */
    private static List<String> rows(Phone phone, int container) {
        ViewGroup group = phone.view(container);
        List<String> out = new ArrayList<>();
        // An empty container yields an empty list, which the tests use to assert that a list was
        // cleared.
        for (int i = 0; i < group.getChildCount(); i++) out.add(text(group.getChildAt(i)));
        return out;
    }

    private static String text(View v) {
        // TextView subclasses such as Button and EditText return their own trimmed text and are
        // not descended into.
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                // Empty texts are skipped, so children "Alpha", "" and "ID: 310" join to "Alpha
                // ID: 310"; a view that is neither TextView nor ViewGroup gives "".
                if (!t.isEmpty()) b.append(b.length() > 0 ? " " : "").append(t);
            }
        return b.toString();
    }
}
