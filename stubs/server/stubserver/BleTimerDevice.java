// Stands in for a BLE valve timer (e.g. HTV124B) paired into a home, reached by the app over Bluetooth LE on
// Robolectric's Bluetooth shadows: it advertises (name "HG", service data 0xB101: paired flag, state version,
// home id, did) to the app's active scans, accepts the app's GATT connection (write characteristic
// 4f68a301-…, notify characteristic 4f68a302-… with its CCCD) and answers each frame the app writes from its
// own state, as its firmware does. Frames: [command (bit 7 = answer), length, payload].
// A timer not yet paired (home id 0) advertises manufacturer data instead (0x9191, product and model code,
// did) and, once the app listens, asks to be connected (command 0x03); the app's answer gives it its home.
// Deleted by the app (0x04) it forgets its home; when its valve closes it reports the watering run as an event
// (0x20, code 1: seconds open); it answers attribute reads (0x15: its battery level) and, made with a BLE
// sensor's codes, stands in for that sensor: history reads (0x22) are answered from the readings it took.
// Made as a home's main device (a BLE sensor such as HCS596WB), once paired it advertises service data of a
// 32-bit UUID instead (0x9191, model code, did, flags with bit 0 set, home id), from which the app takes it for
// the home's main device.
package stubserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public final class BleTimerDevice {
    static final UUID WRITE = UUID.fromString("4f68a301-b458-c812-9999-43686f75717a");
    static final UUID NOTIFY = UUID.fromString("4f68a302-b458-c812-9999-43686f75717a");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // Command codes and answers of the frames (app.util2.CommandCode / AnswerCode).
    static final int SEND_CONTROL = 0x5C, REPORT_STATE = 0x05, REQUEST_CONNECTION = 0x03, SUC = 0, SAME_VER = 6, DATA_ERR = 2;
    static final int DELETE = 0x04, READ_ATTRIBUTES = 0x15, REPORT_EVENT = 0x20, READ_HISTORY = 0x22;

    /** The timer's dp table: the request dp (control, code 0), the valve switch (control) and the valve state (status, code 1). */
    public static final int REQUEST_DP = 1, VALVE_DP = 2, VALVE_STATE_DP = 3;
    /** The history dp (control, code 12) and the battery attribute (attribute dp, one byte). */
    public static final int HISTORY_DP = 4, BATTERY_DP = 5;

    public final String mac;
    private final long did;
    private volatile long hid;
    private final int productCode, modelCode;
    private final boolean mainDevice;
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final Thread advertiser = new Thread(this::advertise, "ble-timer-advertiser");
    private volatile boolean valveOpen;
    private long openedAt;
    private int eventNo;
    private volatile int battery = 100;
    private final List<byte[]> readings = new ArrayList<>();
    private int stateVer = 1;
    private volatile boolean connected;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public BleTimerDevice(BluetoothAdapter adapter, String mac, long did, long hid) {
        this(adapter, mac, did, hid, 39, 39);
    }

    /** A timer of the product and model code, paired into the home hid, or not yet paired (hid 0). */
    public BleTimerDevice(BluetoothAdapter adapter, String mac, long did, long hid, int productCode, int modelCode) {
        this(adapter, mac, did, hid, productCode, modelCode, false);
    }

    /** As above; mainDevice: the home holds it as a main device (a BLE sensor such as HCS596WB), not as a sub-device. */
    public BleTimerDevice(BluetoothAdapter adapter, String mac, long did, long hid, int productCode, int modelCode, boolean mainDevice) {
        this.mainDevice = mainDevice;
        this.mac = mac;
        this.did = did;
        this.hid = hid;
        this.productCode = productCode;
        this.modelCode = modelCode;
        this.device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advertiser.setDaemon(true);
        advertiser.start();
    }

    public boolean isValveOpen() {
        return valveOpen;
    }

    /** The home the app paired this timer into (0 while not paired). */
    public long homeId() {
        return hid;
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /** A sensor's reading taken now: kept for the app's history reads (time and two-byte value). */
    public synchronized void measure(int value) {
        byte[] r = new byte[6];
        System.arraycopy(le(t4(LocalDateTime.now())), 0, r, 0, 4);
        r[4] = (byte) value;
        r[5] = (byte) (value >> 8);
        readings.add(r);
    }

    public void powerOff() {
        advertiser.interrupt();
        radio.shutdownNow();
    }

    /** Runs on the radio, unless the timer is off (a link of an earlier test may still call back). */
    private void post(Runnable r) {
        if (!radio.isShutdown()) radio.execute(r);
    }

    private void advertise() {
        advertise(device, -60, this::advertisement, () -> connected);
    }

    /** Every 200 ms while not connected: the device's advertisement, to each active scan whose filters take it. */
    static void advertise(BluetoothDevice device, int rssi, Supplier<byte[]> record, BooleanSupplier connected) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        while (!Thread.currentThread().isInterrupted()) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.get()), rssi, System.nanoTime());
            if (!connected.getAsBoolean() && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
                try {
                    ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
                    for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(scanner.getActiveScans())) {
                        ScanCallback cb = p.scanCallback();
                        if (cb != null && (p.scanFilters().isEmpty() || p.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                    }
                } catch (RuntimeException e) {
                    // The scan list changed while it was read: the next advertisement goes out.
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private byte[] advertisement() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[]{3, 0x09, 'H', 'G'}, 0, 4);
        if (hid == 0) {
            b.write(new byte[]{12, (byte) 0xFF, (byte) 0x91, (byte) 0x91, (byte) productCode, (byte) modelCode, (byte) (modelCode >> 8), 1}, 0, 8);
            b.write(le(did), 0, 4);
            b.write(0);
            return b.toByteArray();
        }
        if (mainDevice) {
            b.write(new byte[]{14, 0x20, (byte) 0x91, (byte) 0x91, (byte) modelCode, (byte) (modelCode >> 8)}, 0, 6);
            b.write(le(did), 0, 4);
            b.write(1);
            b.write(le(hid), 0, 4);
            return b.toByteArray();
        }
        b.write(new byte[]{13, 0x16, 0x01, (byte) 0xB1, 0x01, (byte) stateVer}, 0, 6);
        b.write(le(hid), 0, 4);
        b.write(le(did), 0, 4);
        return b.toByteArray();
    }

    private static long u32(byte[] b, int at) {
        return b[at] & 0xFFL | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }

    private static byte[] le(long v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** The app's connectGatt: the timer's service becomes discoverable and the link comes up shortly after. */
    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(WRITE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        gatt = g;
        app = shadow.getGattCallback();
        // Between the shadow and the app's callback: what the app writes reaches this timer, and the callbacks
        // reach the app one after another from the radio, not from inside the call that caused them.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                connected = state == BluetoothGatt.STATE_CONNECTED;
                post(() -> app.onConnectionStateChange(g, status, state));
            }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { post(() -> app.onMtuChanged(g, mtu, status)); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { post(() -> app.onServicesDiscovered(g, status)); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                post(() -> {
                    app.onDescriptorWrite(g, d, status);
                    if (hid == 0) requestConnection();
                });
            }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue().clone();
                post(() -> {
                    app.onCharacteristicWrite(g, c, status);
                    receive(frame);
                });
            }
        });
        post(() -> shadow.notifyConnection(mac));
    }

    /** Not paired: product, model, version and the timer's MAC, asking the app for an address and its home. */
    private void requestConnection() {
        byte[] p = new byte[19];
        p[0] = p[1] = (byte) 0x91;
        p[2] = (byte) productCode;
        p[5] = (byte) modelCode;
        p[6] = (byte) (modelCode >> 8);
        p[7] = 1;
        p[8] = 1; // software version
        String[] m = mac.split(":");
        for (int i = 0; i < 6; i++) p[13 + i] = (byte) Integer.parseInt(m[i], 16);
        send(REQUEST_CONNECTION, false, p);
    }

    private void receive(byte[] frame) {
        if (frame.length >= 10 && frame[0] == (byte) (0x80 | REQUEST_CONNECTION) && frame[2] == SUC) {
            hid = (frame[6] & 0xFFL) | (frame[7] & 0xFFL) << 8 | (frame[8] & 0xFFL) << 16 | (frame[9] & 0xFFL) << 24;
            return;
        }
        if (frame.length < 2 || (frame[0] & 0x80) != 0) return; // an answer of the app: nothing to answer
        int command = frame[0];
        int length = frame[1] & 0xFF;
        if (command == DELETE) {
            hid = 0;
            send(DELETE, true, new byte[]{SUC});
            return;
        }
        if (command == READ_ATTRIBUTES) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(SUC);
            for (int i = 2; i < 2 + length && i < frame.length; i++) {
                if (frame[i] == BATTERY_DP) b.write(new byte[]{BATTERY_DP, (byte) battery}, 0, 2);
            }
            send(READ_ATTRIBUTES, true, b.toByteArray());
            return;
        }
        if (command == READ_HISTORY) {
            answerHistory(frame);
            return;
        }
        if (command != SEND_CONTROL) return;
        boolean report = false;
        for (int i = 2; i < 2 + length && i < frame.length; ) {
            int dp = frame[i];
            if (dp == REQUEST_DP && i + 2 < frame.length) {
                if (frame[i + 1] == 1) { // parameter request: unchanged since pairing
                    send(SEND_CONTROL, true, new byte[]{SAME_VER});
                    return;
                }
                report = true; // status request
                i += 3;
            } else if (dp == VALVE_DP && i + 1 < frame.length) {
                boolean open = frame[i + 1] != 0;
                if (open && !valveOpen) openedAt = System.currentTimeMillis();
                if (!open && valveOpen) wateringEvent((int) ((System.currentTimeMillis() - openedAt) / 1000));
                valveOpen = open;
                stateVer++;
                report = true;
                i += 2;
            } else {
                send(SEND_CONTROL, true, new byte[]{DATA_ERR});
                return;
            }
        }
        send(SEND_CONTROL, true, new byte[]{SUC, 1, valveState()});
        if (report) send(REPORT_STATE, false, new byte[]{(byte) stateVer, VALVE_STATE_DP, valveState()});
    }

    /** The watering run just ended (event code 1, port 1, now, its seconds as two bytes), sent after the control's answer. */
    private void wateringEvent(int seconds) {
        byte[] p = new byte[10];
        p[0] = (byte) ++eventNo;
        p[1] = 1;
        p[2] = 1;
        System.arraycopy(le(t4(LocalDateTime.now())), 0, p, 3, 4);
        p[7] = 2;
        p[8] = (byte) seconds;
        p[9] = (byte) (seconds >> 8);
        post(() -> send(REPORT_EVENT, false, p));
    }

    /** A history read (dp, 0 first from a time / 1 next from an address, 0, 4, time or address): one reading a
     *  frame, the next one's address last (FFFFFFFF: none). */
    private synchronized void answerHistory(byte[] frame) {
        long key = frame.length < 10 ? 0 : u32(frame, 6);
        int index = (int) key;
        if (frame.length < 10 || frame[3] == 0) {
            index = 0;
            while (index < readings.size() && u32(readings.get(index), 0) < key) index++;
        }
        if (index >= readings.size()) {
            send(READ_HISTORY, true, new byte[]{DATA_ERR});
            return;
        }
        byte[] r = readings.get(index);
        byte[] p = new byte[14];
        p[1] = 12;
        System.arraycopy(r, 0, p, 3, 4);
        p[7] = 1; // taken today
        p[8] = r[4];
        p[9] = r[5];
        byte[] next = index + 1 < readings.size() ? le(index + 1) : new byte[]{-1, -1, -1, -1};
        System.arraycopy(next, 0, p, 10, 4);
        send(READ_HISTORY, true, p);
    }

    /** A time as the frames carry it: second, minute, hour, day, month and year since 2020 in bit fields. */
    private static long t4(LocalDateTime t) {
        return t.getSecond() | t.getMinute() << 6 | t.getHour() << 12 | (long) t.getDayOfMonth() << 17
                | (long) t.getMonthValue() << 22 | (long) (t.getYear() - 2020) << 26;
    }

    /** Status item of code 1 (one byte: code in bits 4-6, value below). */
    private byte valveState() {
        return (byte) (0x10 | (valveOpen ? 1 : 0));
    }

    private synchronized void send(int command, boolean answer, byte[] payload) { // one frame at a time on the one notify characteristic
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) (command | (answer ? 0x80 : 0));
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify);
    }
}
