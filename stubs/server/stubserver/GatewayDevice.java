// Stand-in for a Wi-Fi gateway waiting to be paired by smart config, on this machine's UDP: it listens
// on the pairing port (18266) for the app's LAN configuration packet (app.pairing.LanConfigDataCode:
// 81, length, region, phone IP, reply port, router BSSID, SSID, password, checksum), takes the Wi-Fi
// it names and answers the phone at that IP and port with its info packet (util.ViewUtils
// parseDeviceInfo: 17, name, -, second name, model, MAC, checksum), again on each configuration
// packet, until the phone acknowledges it (17, 0).
// Paired through its own access point (app.pairing.WifiDataCode: 0x88, 1, region, 2, reply port,
// router BSSID, SSID, password, server "host:port", checksum, sent to it on the same port) it takes
// the Wi-Fi and answers the phone at that reply port with the same info packet; told the home to join
// (app.pairing.ApResultDataCode: 0x99, 1, 0, home id, name, server, checksum) it joins that home at
// the cloud it was given, when the server named is that cloud's.
package stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GatewayDevice implements AutoCloseable {
    public static final int PAIRING_PORT = 18266;

    private final String iotId;
    private final String model;
    private final byte[] mac;
    private final DatagramSocket socket;
    private final Thread thread;
    private final List<String> received = new ArrayList<>();
    private volatile String ssid;
    private volatile String password;
    private volatile boolean acknowledged;
    private final StubServer cloud;
    private volatile String server;
    private volatile String joinedHome;

    /** A gateway with its cloud name (iotId), model name and MAC ("aa:bb:cc:dd:ee:ff"), listening at once. */
    public GatewayDevice(String iotId, String model, String mac) throws SocketException {
        this(iotId, model, mac, null);
    }

    /** The same, reaching the stand-in cloud (for the device-AP pairing, where the gateway joins the home itself). */
    public GatewayDevice(String iotId, String model, String mac, StubServer cloud) throws SocketException {
        this.cloud = cloud;
        this.iotId = iotId;
        this.model = model;
        this.mac = new byte[6];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) this.mac[i] = (byte) Integer.parseInt(parts[i], 16);
        socket = new DatagramSocket(PAIRING_PORT);
        thread = new Thread(this::listen, "gateway-device");
        thread.setDaemon(true);
        thread.start();
    }

    /** The Wi-Fi name the phone gave, null before a configuration packet came. */
    public String ssid() {
        return ssid;
    }

    public String password() {
        return password;
    }

    /** Whether the phone answered the info packet (17, 0). */
    public boolean acknowledged() {
        return acknowledged;
    }

    /** The server "host:port" the device-AP Wi-Fi data named, null before it came. */
    public String server() {
        return server;
    }

    /** The home id the gateway joined at the cloud, null before. */
    public String joinedHome() {
        return joinedHome;
    }

    /** One line per packet kind received ("config", "ack", "ap-wifi", "ap-result", "other"). */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private synchronized void log(String what) {
        if (received.isEmpty() || !received.get(received.size() - 1).equals(what)) received.add(what);
    }

    private void listen() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(p.getData(), p.getLength());
            if (data.length == 2 && data[0] == 17 && data[1] == 0) {
                acknowledged = true;
                log("ack");
            } else if (isConfig(data)) {
                log("config");
                if (!acknowledged) answer(data);
            } else if (checked(data) && data[0] == (byte) 0x88 && data[3] == 2) {
                log("ap-wifi");
                apWifi(data, p.getAddress());
            } else if (checked(data) && data[0] == (byte) 0x99) {
                log("ap-result");
                apResult(data);
            } else {
                log("other");
            }
        }
    }

    /** 81, the length after the first two bytes, and the low byte of the sum of the bytes before the last. */
    private static boolean isConfig(byte[] d) {
        if (d.length < 18 || d[0] != 81 || (d[1] & 0xff) != d.length - 2) return false;
        int sum = 0;
        for (int i = 0; i < d.length - 1; i++) sum += d[i];
        return (byte) sum == d[d.length - 1];
    }

    /** The last byte is the low byte of the sum of the bytes before it. */
    private static boolean checked(byte[] d) {
        if (d.length < 5) return false;
        int sum = 0;
        for (int i = 0; i < d.length - 1; i++) sum += d[i];
        return (byte) sum == d[d.length - 1];
    }

    /** The length-prefixed fields from index at on, up to the checksum. */
    private static List<String> fields(byte[] d, int at) {
        List<String> list = new ArrayList<>();
        while (at < d.length - 1) {
            int length = d[at] & 0xff;
            list.add(new String(d, at + 1, length, StandardCharsets.UTF_8));
            at += 1 + length;
        }
        return list;
    }

    /** Reply port (2 bytes), then BSSID, SSID, password and server, each after its length. */
    private void apWifi(byte[] d, InetAddress phone) {
        try {
            int port = ((d[4] & 0xff) << 8) | (d[5] & 0xff);
            List<String> f = fields(d, 6 + 1 + (d[6] & 0xff)); // after the BSSID bytes
            ssid = f.get(0);
            password = f.get(1);
            server = f.get(2);
            byte[] info = infoPacket();
            socket.send(new DatagramPacket(info, info.length, phone, port));
        } catch (IOException | RuntimeException e) {
            log("bad ap-wifi: " + e);
        }
    }

    /** Home id, name and server, each after its length: the gateway joins that home at the cloud. */
    private void apResult(byte[] d) {
        List<String> f;
        try {
            f = fields(d, 3);
        } catch (RuntimeException e) {
            log("bad ap-result: " + e);
            return;
        }
        if (cloud == null || joinedHome != null || f.size() < 3) return;
        String hid = f.get(0);
        String address = java.net.URI.create(cloud.baseUrl()).getHost() + ":" + cloud.port();
        if (!address.equals(f.get(2))) return;
        CloudData data = cloud.data;
        synchronized (data) {
            CloudData.Home h = data.homes.get(hid);
            if (h == null) return;
            com.google.gson.JsonObject m = AddDeviceEndpoints.model(data, model);
            com.google.gson.JsonObject dev = new com.google.gson.JsonObject();
            dev.addProperty("iotId", iotId);
            dev.addProperty("deviceName", iotId);
            dev.addProperty("enabled", 1);
            dev.addProperty("model", model);
            dev.addProperty("modelCode", m == null ? 0 : m.get("modelCode").getAsInt());
            dev.addProperty("pcode", m == null ? 0 : m.get("productCode").getAsInt());
            String name = f.get(1);
            dev.addProperty("name", !name.isEmpty() ? name : m != null && m.has("displayModel") ? m.get("displayModel").getAsString() : model);
            data.putDevice(hid, dev);
            h.version++;
        }
        joinedHome = hid;
    }

    private void answer(byte[] d) {
        try {
            InetAddress phone = InetAddress.getByAddress(Arrays.copyOfRange(d, 3, 7));
            int port = ((d[7] & 0xff) << 8) | (d[8] & 0xff);
            int at = 15; // after IP (4), port (2) and BSSID (6)
            int ssidLength = d[at] & 0xff;
            ssid = new String(d, at + 1, ssidLength, StandardCharsets.UTF_8);
            at += 1 + ssidLength;
            password = new String(d, at + 1, d[at] & 0xff, StandardCharsets.UTF_8);
            byte[] info = infoPacket();
            socket.send(new DatagramPacket(info, info.length, phone, port));
        } catch (IOException | RuntimeException e) {
            log("bad config: " + e);
        }
    }

    private byte[] infoPacket() {
        byte[] name = iotId.getBytes(StandardCharsets.UTF_8);
        byte[] modelBytes = model.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[2 + name.length + 1 + 1 + 1 + modelBytes.length + 6 + 1];
        int at = 0;
        p[at++] = 17;
        p[at++] = (byte) name.length;
        System.arraycopy(name, 0, p, at, name.length);
        at += name.length;
        p[at++] = 0; // the field the app skips
        p[at++] = 0; // no second name
        p[at++] = (byte) modelBytes.length;
        System.arraycopy(modelBytes, 0, p, at, modelBytes.length);
        at += modelBytes.length;
        System.arraycopy(mac, 0, p, at, 6);
        at += 6;
        int sum = 0;
        for (int i = 0; i < at; i++) sum += p[i];
        p[at] = (byte) sum;
        return p;
    }

    @Override
    public void close() {
        socket.close();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
