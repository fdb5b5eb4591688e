/*
 * Stand-in for the gateway device and its minis, which are hardware: a BLE peripheral named "CQ…" that
 * exposes service 0x2220 (0x2221 notify + readable, 0x2222 write without response) to the app under
 * Robolectric, keeps its own state (firmware, battery, sync, discovery mode, a few minis) and answers
 * every packet the app writes with frames computed from that state, in the framing the app's
 * BluetoothPacketParser reads. Test code only; not part of the app.
 *
 * Threading: the app writes from the main thread, Timer threads and AsyncTasks. Each write is recorded
 * at once and handled on the main looper a few milliseconds later, so all state changes and all
 * notifications happen there, in order, while the test lets the main looper run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GatewayStandIn {

    public static final UUID SERVICE = uuid16(0x2220);
    public static final UUID RECEIVE = uuid16(0x2221); // gateway -> app: notify, read
    public static final UUID SEND = uuid16(0x2222);    // app -> gateway: write without response
    public static final UUID CCCD = uuid16(0x2902);

    public static final String ADDRESS = "C0:FF:EE:00:00:2A";
    public static final String NAME = "CQ Gateway";

    /** Minis: two adopted, one not (ids avoid 0, 1, 5, 253-255, 402 and any 0x2C byte). */
    public static final int ALPHA = 310, BRAVO = 311, CHARLIE = 520;

    private static final long LATENCY_MS = 5;     // radio + gateway turnaround for every answer
    private static final long CAL_STEP_MS = 250;  // one calibration progress frame per step
    private static final long MINI_SPACING_MS = 100; // minis answer a call one after another, not at once

    // ---- gateway state (tests may read or change these) ----
    public int id = 42;
    public int fwMain = 3, fwSub = 2, fwBuild = 4;
    public int madeMonth = 3, madeYear = 21;
    public int panId = 0x0ABC;
    public int batteryCentivolts = 392;   // 3.92 V
    public boolean charging = false;
    public int rssi = -62;                // dBm, as both sides see the BLE link
    public int xbeeRssi = -60;            // dBm, gateway's radio to the minis
    public boolean discovery = false;
    public int syncedId = 1;              // 1 none, 254 broadcast, else a mini id
    public String channelMask = "0xFFFFFFFFFFFFFFFFFFFFFFFF";
    public int noisyChannel = 40;         // where the network scan finds interference

    private final Map<Integer, Mini> minis = new LinkedHashMap<>();
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;

    // ---- the current connection ----
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic rx;
    private boolean notifying;

    public static class Mini {
        public final int id;
        public String name;
        public boolean adopted;
        public int fwMain = 3, fwSub = 4, fwBuild = 0;
        public int clays;               // throws (0x04) received
        public int lastCommand = -1;    // last instruction byte addressed to it
        public int calibration = 0;     // percent, 0..100
        public long answerDelayMs = 0;  // extra time before it answers a call (a mini that answers late)
        public int batteryCentivolts = 1245;
        public int xbeeRssi = -55;
        public final long xbeeAddress;

        public Mini(int id, String name, boolean adopted) {
            this.id = id;
            this.name = name;
            this.adopted = adopted;
            this.xbeeAddress = 0x0013A20041000000L | id;
        }
    }

    /** Must be built inside a Robolectric test: the device is the adapter's device for ADDRESS. */
    public GatewayStandIn() {
        addMini(new Mini(ALPHA, "Alpha", true));
        addMini(new Mini(BRAVO, "Bravo", true));
        addMini(new Mini(CHARLIE, "Charlie", false));
        // The app connects through adapter.getRemoteDevice(address), which Robolectric caches per
        // address, so this is the same object the app will use.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public void addMini(Mini m) { minis.put(m.id, m); }

    // ======================= test-facing API =======================

    public BluetoothDevice device() { return device; }

    /** What the phone's scanner sees now: name, service 0x2220, current RSSI. */
    public ScanResult scanResult() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06}, 0, 3);                        // flags
        adv.write(new byte[]{3, 0x03, 0x20, 0x22}, 0, 4);                  // 16-bit service 0x2220
        adv.write(name.length + 1);
        adv.write(0x09);                                                   // complete local name
        adv.write(name, 0, name.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    /** Every packet the app wrote to 0x2222 while connected, oldest first (copies). */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public Mini mini(int id) { return minis.get(id); }

    public Collection<Mini> minis() { return minis.values(); }

    public boolean isConnected() {
        return gatt != null && shadow().isConnected() && !shadow().isClosed();
    }

    public void setRssi(int dBm) {
        rssi = dBm;
        if (gatt != null) shadow().setRssi(dBm);
        refreshReadable();
    }

    /** Changes the battery and, while connected, tells the app with an A5 frame. */
    public void setBattery(int centivolts, boolean charging) {
        this.batteryCentivolts = centivolts;
        this.charging = charging;
        later(() -> notify(a5()));
    }

    // ======================= GATT =======================

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        ShadowBluetoothGatt s = shadow();
        app = s.getGattCallback();
        s.setGattCallback(new Relay());
        s.addDiscoverableService(buildService());
        s.allowCharacteristicNotification(rx);
        s.setRssi(rssi);
        refreshReadable();
        // Accept after connectGatt has returned (the app's callback uses the returned gatt).
        later(() -> {
            if (gatt == newGatt && !shadow().isClosed()) shadow().notifyConnection(ADDRESS);
        });
    }

    private BluetoothGattService buildService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx = new BluetoothGattCharacteristic(RECEIVE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(SEND,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        return service;
    }

    private ShadowBluetoothGatt shadow() { return shadowOf(gatt); }

    /** 0x2221 read value: the gateway-data frame, kept current. */
    private void refreshReadable() {
        if (rx != null) rx.setValue(a5());
    }

    /** Sits between Robolectric's gatt and the app's callback: sees the app's writes, passes the rest on. */
    private class Relay extends BluetoothGattCallback {
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { app.onCharacteristicRead(g, c, v, status); }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int r, int status) { app.onReadRemoteRssi(g, r, status); }
        @Override public void onConnectionUpdated(BluetoothGatt g, int i, int l, int t, int status) { app.onConnectionUpdated(g, i, l, t, status); }

        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && d.getValue() != null)
                notifying = (d.getValue()[0] & 0x01) != 0;
            app.onDescriptorWrite(g, d, status);
        }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (SEND.equals(c.getUuid()) && g == gatt && isConnected() && c.getValue() != null) {
                final byte[] packet = c.getValue().clone();
                received.add(packet);
                later(() -> handle(packet));
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void later(Runnable r) { main.postDelayed(r, LATENCY_MS); }

    /** One notification on 0x2221, as the framework delivers it (value set, then the callback). */
    private void notify(byte[] frame) {
        if (!isConnected() || !notifying) return;
        rx.setValue(frame);
        app.onCharacteristicChanged(gatt, rx, frame);
        refreshReadable();
    }

    // ======================= what the gateway does with a packet =======================

    private void handle(byte[] p) {
        if (p.length < 4) return;
        int inst = p[1] & 0xFF;
        int target = ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
        Mini m = minis.get(target);
        if (m != null) m.lastCommand = inst;
        Mini own = (m != null && m.adopted) ? m : null;   // only our network's minis hear targeted commands

        switch (inst) {
            case 0xA5: notify(a5()); break;
            case 0x20: discovery = true; break;
            case 0x21: discovery = false; break;
            case 0x23: { // call: adopted minis answer; in discovery, the unadopted ones
                long delay = 0;
                for (Mini x : minis.values()) {
                    if (x.adopted == discovery) continue;
                    final byte[] identity = b2(x);
                    main.postDelayed(() -> notify(identity), delay + x.answerDelayMs);
                    delay += MINI_SPACING_MS;
                }
                break;
            }
            case 0x24: if (m != null) m.adopted = true; break;
            case 0x26: if (m != null) m.adopted = false; break;
            case 0xB5: if (own != null) own.name = ascii(p, 4, p.length); break;
            case 0x04: if (own != null) own.clays++; break;
            case 0x09: if (own != null) calibrate(own); break;
            case 0xE4:
                if (own != null) {
                    large(0xE5, withId(own.id, e5Csv(own)));
                    large(0xE9, withId(own.id, e9Csv(own)));
                    notify(new byte[]{1, (byte) 0xD1, 0x00, (byte) 0xFD});
                }
                break;
            case 0xDC: large(0xDC, withId(0x00FD, dcCsv())); break;
            case 0xDB:
                if (target == 0x00FD) syncedId = 254;
                else if (own != null) syncedId = own.id;
                break;
            case 0xD9: syncedId = 1; break;
            case 0xD7: notify(d7()); break;
            case 0xA6: large(0xA6, networkScan()); break;
            default: break; // throws, speeds, positions, stop, nudge...: nothing to answer
        }
        refreshReadable();
    }

    private void calibrate(Mini m) {
        m.calibration = 0;
        for (int step = 1; step <= 4; step++) {
            final int pct = step * 25;
            main.postDelayed(() -> {
                m.calibration = pct;
                notify(new byte[]{1, (byte) 0xC5, hi(m.id), lo(m.id), (byte) pct});
                if (pct == 100) notify(new byte[]{1, 0x0E, hi(m.id), lo(m.id)});
            }, LATENCY_MS + step * CAL_STEP_MS);
        }
    }

    // ======================= frames =======================

    private int adoptedCount() {
        int n = 0;
        for (Mini m : minis.values()) if (m.adopted) n++;
        return n;
    }

    private byte[] a5() {
        String volts = String.format("%03d", Math.max(0, Math.min(999, batteryCentivolts)));
        int flags = 0x40 | (syncedId == 254 ? 0x10 : 0) | (syncedId != 1 && syncedId != 254 ? 0x20 : 0);
        return new byte[]{1, (byte) 0xA5, hi(id), lo(id),
                (byte) fwMain, (byte) fwSub, (byte) fwBuild, (byte) madeMonth, (byte) madeYear,
                (byte) flags, hi(panId), lo(panId), (byte) adoptedCount(),
                (byte) volts.charAt(0), (byte) volts.charAt(1), (byte) volts.charAt(2),
                (byte) (charging ? 0 : 1), (byte) -rssi, (byte) -xbeeRssi};
    }

    private byte[] b2(Mini m) {
        byte[] f = new byte[20];
        f[0] = 1;
        f[1] = (byte) 0xB2;
        f[2] = hi(m.id);
        f[3] = lo(m.id);
        for (int i = 0; i < 12; i++) f[4 + i] = (byte) (i < m.name.length() ? m.name.charAt(i) : '*');
        f[16] = (byte) m.fwMain;
        f[17] = (byte) m.fwSub;
        f[18] = (byte) m.fwBuild;
        return f;
    }

    private byte[] d7() {
        long addr = syncedId == 1 ? 0 : syncedId == 254 ? 0xFFFFL
                : minis.containsKey(syncedId) ? minis.get(syncedId).xbeeAddress : 0;
        byte[] f = new byte[12];
        f[0] = 1;
        f[1] = (byte) 0xD7;
        f[2] = hi(syncedId);
        f[3] = lo(syncedId);
        for (int i = 0; i < 8; i++) f[4 + i] = (byte) (addr >>> (56 - 8 * i));
        return f;
    }

    /** Gateway XBee settings, 19 values: BD BR RR MT GT AP AO CE FT PL EE SM ID DB ER GD EA TR UA. */
    private String dcCsv() {
        return csv(3, 2, 3, 3, 3, 1, 0, 0, 0, 2, 0, 0, panId, -xbeeRssi, 0, 123, 0, 0, 5);
    }

    /** One mini's XBee rows: a dropped first field, then BD..UA (22 values). */
    private String e5Csv(Mini m) {
        return csv("X", 3, 2, 3, 3, 3, 1, 0, 0, 0, 2, 0, 0, panId, "FFFFFFFF", 0, -m.xbeeRssi, -m.xbeeRssi, 0, 123, 0, 0, 5);
    }

    /** One mini's machine data, 55 values (Mini.java field order). */
    private String e9Csv(Mini m) {
        String serial = String.format("%06dJ001M0200E", m.id);
        String volts = String.format("%d.%02d", m.batteryCentivolts / 100, m.batteryCentivolts % 100);
        return csv(1, SystemClock.uptimeMillis() / 1000, serial, volts, m.clays, Math.max(m.lastCommand, 0), 5, 255, 1, 0,
                0, 0, 0, m.clays > 0 ? 1 : 0,
                90, 90, 0, 360, 90, 90, 0, "1.5", "0.1", 0, 1, 0,           // rotate
                0, 0, -30, 30, 0, 0, 0, 1, 0, 0, 0,                        // roll
                50, 50, 40, 60, 1, 40, 60, 40, 60, 40, 60, 50, 50, 0, 1, 0, 0, 0); // tilt
    }

    /** A6 payload: current mask (26 chars) | 101 energy readings | 50 quietest channels | new mask. */
    private byte[] networkScan() {
        int[] ed = new int[101];
        for (int i = 0; i < 101; i++) ed[i] = Math.abs(i - noisyChannel) <= 5 ? 60 : 95; // magnitude, -dBm
        Integer[] order = new Integer[101];
        for (int i = 0; i < 101; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> ed[b] != ed[a] ? ed[b] - ed[a] : a - b);  // quietest first
        int[] best = new int[50];
        for (int i = 0; i < 50; i++) best[i] = order[i];
        Arrays.sort(best);
        long[] mask = new long[2]; // 96 bits: [0] high 32, [1] low 64
        for (int c : best) if (c < 64) mask[1] |= 1L << c; else if (c < 96) mask[0] |= 1L << (c - 64);
        String recommended = String.format("0x%08X%016X", mask[0], mask[1]);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] cm = channelMask.getBytes(StandardCharsets.US_ASCII);
        out.write(cm, 0, cm.length);
        out.write('|');
        for (int v : ed) out.write(v);
        out.write('|');
        for (int c : best) out.write(c);
        out.write('|');
        byte[] rec = recommended.getBytes(StandardCharsets.US_ASCII);
        out.write(rec, 0, rec.length);
        return out.toByteArray();
    }

    /**
     * A large transmission (protocol.md §2.3): header [cont, type] + 18 payload bytes, then [cont] + 19
     * bytes per notification; cont is 0 while more follow and 1 on the last.
     */
    private void large(int type, byte[] payload) {
        int pos = 0;
        boolean first = true;
        do {
            int room = first ? 18 : 19;
            int end = Math.min(payload.length, pos + room);
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            chunk.write(end == payload.length ? 1 : 0);
            if (first) chunk.write(type);
            chunk.write(payload, pos, end - pos);
            notify(chunk.toByteArray());
            pos = end;
            first = false;
        } while (pos < payload.length);
    }

    // ======================= helpers =======================

    private static byte[] withId(int id, String csv) {
        byte[] text = csv.getBytes(StandardCharsets.US_ASCII);
        byte[] p = new byte[text.length + 2];
        p[0] = hi(id);
        p[1] = lo(id);
        System.arraycopy(text, 0, p, 2, text.length);
        return p;
    }

    /** Comma-led CSV (the app drops the text before the first comma). */
    private static String csv(Object... values) {
        StringBuilder b = new StringBuilder();
        for (Object v : values) b.append(',').append(v);
        return b.toString();
    }

    private static String ascii(byte[] p, int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to && b.length() < 12; i++)
            if (p[i] >= 32 && p[i] <= 126 && p[i] != '*') b.append((char) p[i]);
        return b.toString();
    }

    private static byte hi(int v) { return (byte) (v >> 8); }

    private static byte lo(int v) { return (byte) v; }

    private static UUID uuid16(int v) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", v));
    }
}
