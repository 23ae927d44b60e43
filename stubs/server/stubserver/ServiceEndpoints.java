// Stand-in for the cloud API's background-service endpoints (RalnolixClient: subscribeStatus, the
// status subscription AliMqttService renews, and subscribeRealtimeStatus, a device page's subscription to
// one sub-device, answered with its status held under its address) and for the device cloud's status pushes: a status
// change made on the server goes to every account subscribed to the device as a Linkkit message in
// the app's push format, "#P" + mid(12) + uid(10) + type(2 hex) + content + "#" (type 0x81: a
// device's status, content mid|{"<id>":{"time":…,"value":"…"}}|time|propVer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ServiceEndpoints {
    /** How long a status subscription lasts (ms); the app renews it when it has run out. */
    static final long SUBSCRIPTION_MILLIS = 10 * 60 * 1000L;
    private static final Map<StubServer, ServiceEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final StubServer server;
    /** uid → mids it subscribed to. */
    private final Map<String, Set<String>> subscriptions = new HashMap<>();

    private ServiceEndpoints(StubServer server) {
        this.server = server;
    }

    /** The service endpoints of a server (tests change device status through it). */
    public static ServiceEndpoints of(StubServer s) {
        return BY_SERVER.get(s);
    }

    static void register(StubServer s) {
        ServiceEndpoints e = new ServiceEndpoints(s);
        BY_SERVER.put(s, e);
        CloudData d = s.data;

        // Body SubscribeRequest: hid, hidList, subscribe/unsubscribe [{deviceName, mid, productKey}], userInfo.
        // Answers SubscribeResponse: expire (epoch ms) and the status version of each subscribed device.
        s.on("POST", "/app/device/subscribeStatus", c -> {
            CloudData.Account a = c.account();
            JsonObject body = c.body();
            JsonArray versions = new JsonArray();
            synchronized (e.subscriptions) {
                Set<String> mids = e.subscriptions.computeIfAbsent(a.uid, k -> new LinkedHashSet<>());
                for (String m : mids(body.get("unsubscribe"))) mids.remove(m);
                for (String m : mids(body.get("subscribe"))) {
                    JsonObject dev = d.devices.get(m);
                    if (dev != null && d.homes.get(dev.get("hid").getAsString()).member(a.uid) != null) mids.add(m);
                }
                for (String m : mids) {
                    JsonObject st = d.deviceStatus.get(m);
                    JsonObject v = new JsonObject();
                    v.addProperty("mid", m);
                    v.addProperty("statusVersion", st == null ? "0" : st.get("propVer").getAsString());
                    versions.add(v);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("expire", System.currentTimeMillis() + SUBSCRIPTION_MILLIS);
            out.add("statusVersions", versions);
            return out;
        });

        // Body: mid, addr, deviceName, productKey. Answers RealtimeStateResponse: the sub-device's status (the
        // main device's status item of addr, "D01"… as the app names it), its time and when the subscription runs out.
        // queryRealtimeStatus (body mid, addr), asked while the subscription runs, answers the same.
        StubServer.Handler realtime = c -> {
            CloudData.Account a = c.account();
            String mid = c.required("mid");
            JsonObject dev = d.devices.get(mid);
            if (dev == null || d.homes.get(dev.get("hid").getAsString()).member(a.uid) == null) {
                throw new ApiError(ApiError.PARAM_INVALID, "unknown mid");
            }
            if (c.path.endsWith("subscribeRealtimeStatus")) synchronized (e.subscriptions) {
                e.subscriptions.computeIfAbsent(a.uid, k -> new LinkedHashSet<>()).add(mid);
            }
            String field = String.format("D%02d", Integer.parseInt(c.required("addr")));
            JsonObject out = new JsonObject();
            long now = System.currentTimeMillis();
            out.addProperty("timestamp", now);
            out.addProperty("state", "");
            JsonObject st = d.deviceStatus.get(mid);
            if (st != null) {
                for (JsonElement x : st.getAsJsonArray("status")) {
                    JsonObject item = x.getAsJsonObject();
                    if (item.get("id").getAsString().equals(field)) {
                        out.addProperty("timestamp", item.get("time").getAsLong());
                        out.addProperty("state", item.get("value").getAsString());
                    }
                }
            }
            out.addProperty("expire", now + SUBSCRIPTION_MILLIS);
            return out;
        };
        s.on("POST", "/app/device/subscribeRealtimeStatus", realtime);
        s.on("POST", "/app/device/queryRealtimeStatus", realtime);
    }

    private static Set<String> mids(JsonElement list) {
        Set<String> out = new LinkedHashSet<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement x : list.getAsJsonArray()) {
                JsonElement m = x.getAsJsonObject().get("mid");
                if (m != null) out.add(m.getAsString());
            }
        }
        return out;
    }

    /** Changes one status value of a main device and pushes it to the accounts subscribed to the device. */
    public void changeDeviceStatus(String mid, String id, String value) {
        String propVer;
        long time;
        synchronized (server.data) {
            server.data.setStatus(mid, id, value);
            JsonObject st = server.data.deviceStatus.get(mid);
            propVer = st.get("propVer").getAsString();
            time = System.currentTimeMillis();
        }
        JsonObject param = new JsonObject();
        param.addProperty("time", time);
        param.addProperty("value", value);
        JsonObject status = new JsonObject();
        status.add(id, param);
        String content = mid + "|" + status + "|" + time + "|" + propVer;
        synchronized (subscriptions) {
            for (Map.Entry<String, Set<String>> s : subscriptions.entrySet()) {
                if (s.getValue().contains(mid)) server.pushLinkkitMessage(s.getKey(), "/app/status", message(mid, s.getKey(), 0x81, content));
            }
        }
    }

    /** The Linkkit payload (AliMqttMsg) carrying one push: "#P" + mid(12) + uid(10) + type(2 hex) + content + "#". */
    static String message(String mid, String uid, int type, String content) {
        String param = "#P" + pad(mid, 12) + pad(uid, 10) + String.format("%02x", type) + content + "#";
        JsonObject params = new JsonObject();
        params.addProperty("param", param);
        JsonObject m = new JsonObject();
        m.addProperty("method", "thing.service.property.set");
        m.addProperty("id", Long.toString(System.nanoTime()));
        m.add("params", params);
        m.addProperty("version", "1.0");
        return m.toString();
    }

    private static String pad(String digits, int width) {
        StringBuilder sb = new StringBuilder(digits);
        while (sb.length() < width) sb.insert(0, '0');
        return sb.toString();
    }
}
