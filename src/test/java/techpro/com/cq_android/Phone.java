package techpro.com.cq_android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.GatewayStandIn;

/**
 * The phone around the app under Robolectric: the steps a real phone does that Robolectric leaves to the
 * test. It starts the app with Bluetooth on and location granted, carries the radio (scan results of
 * gateways in range), opens the activities the app starts, binds its BluetoothService, runs the
 * BkgLoopService it starts, and lets time pass on both clocks (the main looper's and the wall clock the
 * app's Timer threads and AsyncTasks use).
 */
public class Phone {
    private static final long STEP_MS = 10;
    private static final long ADVERTISING_INTERVAL_MS = 100;

    public final MainActivity main;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final List<GatewayStandIn> gateways = new ArrayList<>();
    private BkgLoopService bkgLoop;
    private long sinceAdvertising;

    /** Turns Bluetooth and location on, grants the app's permissions and starts MainActivity. */
    public Phone() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // bindService(BluetoothService) gets a real service's binder; unbinding does not call
        // onServiceDisconnected (Android only does that when the service's process dies).
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        Intent bind = new Intent(app, BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothService.class), service.onBind(bind));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.push(controller);
        main = controller.get();
        serve();
    }

    // ---------------------------------------------------------------- radio

    public void putInRange(GatewayStandIn gateway) {
        if (!gateways.contains(gateway)) gateways.add(gateway);
    }

    /** Delivers the advertisements of gateways in range to every scan the app has running. */
    private void advertise() {
        if (!adapter.isEnabled()) return;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
            if (scan.scanCallback() == null) continue;
            for (GatewayStandIn gateway : gateways) {
                ScanResult result = gateway.scanResult();
                // An empty filter list reports everything (Robolectric's own delivery treats it as
                // matching nothing).
                boolean wanted = scan.scanFilters() == null || scan.scanFilters().isEmpty();
                for (ScanFilter filter : scan.scanFilters() == null ? new ArrayList<ScanFilter>() : scan.scanFilters())
                    wanted |= filter.matches(result);
                if (wanted) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Bluetooth off drops every link; both ways the system broadcasts the adapter's state. */
    public void bluetooth(boolean on) {
        int before = adapter.getState();
        shadowOf(adapter).setEnabled(on);
        if (!on) {
            for (GatewayStandIn gateway : gateways)
                for (BluetoothGatt gatt : shadowOf(gateway.device()).getBluetoothGatts())
                    if (shadowOf(gatt).isConnected()) shadowOf(gatt).notifyDisconnection(gateway.device().getAddress());
        }
        int turning = on ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF;
        int after = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, before).putExtra(BluetoothAdapter.EXTRA_STATE, turning));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, turning).putExtra(BluetoothAdapter.EXTRA_STATE, after));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, on ? BluetoothAdapter.SCAN_MODE_NONE : BluetoothAdapter.SCAN_MODE_CONNECTABLE)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, on ? BluetoothAdapter.SCAN_MODE_CONNECTABLE : BluetoothAdapter.SCAN_MODE_NONE));
        serve();
    }

    // ---------------------------------------------------------------- time

    /** Lets ms pass: the main looper's clock and the wall clock advance together in small steps. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            sinceAdvertising += STEP_MS;
            if (sinceAdvertising >= ADVERTISING_INTERVAL_MS) {
                sinceAdvertising = 0;
                advertise();
            }
            serve();
        }
    }

    /** Lets time pass until the condition holds, for at most ms; says whether it held. */
    public boolean idleUntil(java.util.function.BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) idle(100);
        return condition.getAsBoolean();
    }

    /** Does what the app asked of the system since the last call, then runs what is due on the main looper. */
    private void serve() {
        closeFinished();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = intent.getComponent();
            if (c != null && c.getClassName().equals(BkgLoopService.class.getName())) {
                if (bkgLoop == null) bkgLoop = Robolectric.buildService(BkgLoopService.class).create().get();
                bkgLoop.onHandleIntent(intent); // LOOP_START starts its Timer and returns
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName c = intent.getComponent();
            if (c == null || !c.getPackageName().equals(app.getPackageName())) continue; // another app's screen
            try {
                Class<? extends Activity> type = Class.forName(c.getClassName()).asSubclass(Activity.class);
                screens.peek().pause();
                screens.push(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        closeFinished();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void closeFinished() {
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) screens.peek().resume();
        }
    }

    // ---------------------------------------------------------------- the user

    /** The activity on top (MainActivity, or one it started). */
    public Activity top() {
        return screens.peek().get();
    }

    public <T extends View> T view(int id) {
        T v = top().findViewById(id);
        if (v == null) throw new AssertionError("no view " + top().getResources().getResourceName(id) + " on " + top().getClass().getSimpleName());
        return v;
    }

    public String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    public void tap(int id) {
        view(id).performClick();
        serve();
    }

    /** Types text into a field and presses its keyboard action key (Done unless the field says otherwise). */
    public void type(int id, String text) {
        TextView field = view(id);
        field.requestFocus();
        field.setText(text);
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        serve();
    }

    /** Picks an item of the navigation drawer, as a tap on it does. */
    public void drawer(int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        serve();
    }

    /** Manual setup from the Connect screen: scan, then tap the gateway in the list the app opens. */
    public void connect(GatewayStandIn gateway) {
        putInRange(gateway);
        idle(300);
        tap(R.id.scan_button);
        idle(2500);
        tap(R.id.foundBLEDeviceContainer);
        idle(1500);
    }

    /** Connects, then lets the Machines screen call the minis (new minis are targeted). */
    public void connectToMinis(GatewayStandIn gateway) {
        connect(gateway);
        drawer(R.id.settings_machines);
        idle(3500);
    }

    /** A finger touching a view at (x, y) in its own coordinates. */
    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A packet as hex bytes: "01 04 01 36". */
    public static String hex(byte[] packet) {
        StringBuilder b = new StringBuilder();
        for (byte x : packet) b.append(b.length() == 0 ? "" : " ").append(String.format("%02X", x));
        return b.toString();
    }

    /** What the app sent the gateway from its n-th packet on, as hex (the Machines screen's calls, 0x23, left out). */
    public static List<String> sentSince(GatewayStandIn gateway, int n) {
        List<String> out = new ArrayList<>();
        for (byte[] p : gateway.received().subList(n, gateway.received().size())) if (p[1] != 0x23) out.add(hex(p));
        return out;
    }

    public void back() {
        top().onBackPressed();
        serve();
    }

    /** Needs @GraphicsMode(NATIVE) on the test. Writes the top activity's window as a PNG. */
    public File screenshot(String path) {
        View root = top().getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : top().getResources().getDisplayMetrics().widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : top().getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A phone draws each frame at its clock; Robolectric leaves the window's drawing time at 0, where
        // view animations never advance. Three frames a few ms apart let the app's short fades start,
        // end and run their end listeners; the last one is the picture.
        for (int frame = 0; frame < 3; frame++) {
            if (frame > 0) idle(STEP_MS);
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            bitmap.eraseColor(Color.TRANSPARENT);
            root.draw(new Canvas(bitmap));
        }
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /** Leaves the app: stops its background loop and closes its screens. */
    public void close() {
        // IntervalRunner keeps its timer in static fields, which outlive this app in the test JVM; left
        // alone, the next app's first timer would run this one's completion (e.g. the recorder's).
        IntervalRunner.stopTimerIntervalSimple();
        ReflectionHelpers.setStaticField(IntervalRunner.class, "_intervalID", 0);
        if (bkgLoop != null) {
            bkgLoop.onHandleIntent(new Intent(BkgLoopService.LOOP_STOP));
            // Its timer stops at its next tick, which still runs once (every 60th reads the RSSI):
            // after onDestroy has closed the link, that read throws and the loop calls System.exit.
            idle(100);
        }
        boolean onTop = true; // only the top screen is resumed; those under it are paused
        while (!screens.isEmpty()) {
            ActivityController<? extends Activity> screen = screens.pop();
            if (onTop) screen.pause();
            screen.stop().destroy();
            onTop = false;
        }
        idle(100);
    }
}
