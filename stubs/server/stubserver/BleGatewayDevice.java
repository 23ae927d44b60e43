// Stands in for a Wi-Fi gateway waiting to be provisioned over Bluetooth LE (the app's auto-add, app.ble
// BleDeviceController), on Robolectric's Bluetooth shadows: it advertises with the name "ralnolix_ble" to the
// app's active scans, accepts the app's GATT connection (write characteristic 4f68a301-…, notify 4f68a302-…),
// reports the Wi-Fi networks it sees (0x10) once the app listens, and answers each frame the app writes:
// the Wi-Fi data (app.ble.BleDatumCode: 0x51 … SSID, password, checksum) makes it ask for the server (0x13);
// the server "host:port" (19, length, text) makes it send its info packet (0x11, as util.ViewUtils
// parseDeviceInfo reads it: name = iotId, model, MAC, checksum); the home result (34, 0, length, home id)
// makes it join that home, when the cloud it was given is the stand-in cloud and holds it in that home.
package stubserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public final class BleGatewayDevice {
    public final String mac;
    private final String iotId, model, wifiSeen;
    private final int productCode, modelCode;
    private final long did;
    private final StubServer cloud;
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final Thread advertiser = new Thread(this::advertise, "ble-gateway-advertiser");
    private volatile boolean connected;
    private volatile String ssid, password, server, joinedHome;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /** A gateway of the model (name and codes) with its cloud name (iotId) and did that sees the Wi-Fi wifiSeen, reaching the stand-in cloud. */
    public BleGatewayDevice(BluetoothAdapter adapter, String mac, long did, String iotId, String model, int productCode, int modelCode,
                            String wifiSeen, StubServer cloud) {
        this.did = did;
        this.productCode = productCode;
        this.modelCode = modelCode;
        this.mac = mac;
        this.iotId = iotId;
        this.model = model;
        this.wifiSeen = wifiSeen;
        this.cloud = cloud;
        this.device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advertiser.setDaemon(true);
        advertiser.start();
    }

    public String ssid() { return ssid; }

    public String password() { return password; }

    /** The home id the gateway joined at the cloud, null before. */
    public String joinedHome() { return joinedHome; }

    public void powerOff() {
        advertiser.interrupt();
        radio.shutdownNow();
    }

    /** Every 200 ms while not connected: the advertisement (its name, product, model and did), as a timer sends its own. */
    private void advertise() {
        byte[] name = "ralnolix_ble".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(name.length + 1);
        b.write(0x09);
        b.write(name, 0, name.length);
        // Manufacturer data 0x9191: product and model code, hardware 1, did, support byte (bit 0: reports Wi-Fi).
        b.write(new byte[]{12, (byte) 0xFF, (byte) 0x91, (byte) 0x91, (byte) productCode, (byte) modelCode, (byte) (modelCode >> 8), 1}, 0, 8);
        b.write(new byte[]{(byte) did, (byte) (did >> 8), (byte) (did >> 16), (byte) (did >> 24), 1}, 0, 5);
        BleTimerDevice.advertise(device, -55, b::toByteArray, () -> connected);
    }

    /** The app's connectGatt: the gateway's service becomes discoverable and the link comes up shortly after. */
    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(BleTimerDevice.WRITE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleTimerDevice.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(BleTimerDevice.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleTimerDevice.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        gatt = g;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                connected = state == BluetoothGatt.STATE_CONNECTED;
                radio.submit(() -> app.onConnectionStateChange(g, status, state));
            }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { radio.submit(() -> app.onMtuChanged(g, mtu, status)); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { radio.submit(() -> app.onServicesDiscovered(g, status)); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                radio.submit(() -> {
                    app.onDescriptorWrite(g, d, status);
                    reportWifi();
                });
            }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue().clone();
                radio.submit(() -> {
                    app.onCharacteristicWrite(g, c, status);
                    receive(frame);
                });
            }
        });
        radio.submit(() -> shadow.notifyConnection(mac));
    }

    /** The networks it sees: 0x10, flags (bit 1: an encryption byte follows), then name length, name, RSSI, encryption. */
    private void reportWifi() {
        byte[] name = wifiSeen.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x10);
        b.write(0x02);
        b.write(name.length);
        b.write(name, 0, name.length);
        b.write(-50);
        b.write(3);
        send(b.toByteArray());
    }

    private void receive(byte[] f) {
        if (f.length > 16 && f[0] == 0x51) { // region, IP (4), port (2), BSSID (6), SSID, password, checksum
            int at = 15;
            ssid = new String(f, at + 1, f[at] & 0xff, StandardCharsets.UTF_8);
            at += 1 + (f[at] & 0xff);
            password = new String(f, at + 1, f[at] & 0xff, StandardCharsets.UTF_8);
            send(new byte[]{0x13});
        } else if (f.length > 2 && f[0] == 19 && ssid != null) {
            server = new String(f, 2, f[1] & 0xff, StandardCharsets.UTF_8);
            send(infoPacket());
        } else if (f.length > 3 && f[0] == 34 && f[1] == 0) {
            join(new String(f, 3, f[2] & 0xff, StandardCharsets.UTF_8));
        }
    }

    /** The home the app added it to: it comes online there when that cloud is the server it was given. */
    private void join(String hid) {
        String address = java.net.URI.create(cloud.baseUrl()).getHost() + ":" + cloud.port();
        if (!address.equals(server)) return;
        synchronized (cloud.data) {
            for (JsonObject o : cloud.data.devicesOf(hid)) {
                if (iotId.equals(o.get("iotId").getAsString())) joinedHome = hid;
            }
        }
    }

    /** 17, name length, name (iotId), 0, no second name, model length, model, MAC (6), checksum. */
    private byte[] infoPacket() {
        byte[] name = iotId.getBytes(StandardCharsets.UTF_8), m = model.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(17);
        b.write(name.length);
        b.write(name, 0, name.length);
        b.write(0);
        b.write(0);
        b.write(m.length);
        b.write(m, 0, m.length);
        for (String part : mac.split(":")) b.write(Integer.parseInt(part, 16));
        int sum = 0;
        for (byte x : b.toByteArray()) sum += x;
        b.write(sum);
        return b.toByteArray();
    }

    private void send(byte[] frame) {
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify);
    }
}
