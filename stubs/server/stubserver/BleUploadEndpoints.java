// Stand-in for the cloud API's calls from the phone's Bluetooth service (BleService, EventSubmitter,
// DeviceHistoryReader, BleAttributeReporter, BleControllerFirmwareFragment): reportEvent (the BLE devices'
// events join the home's event list), reportRecord and getRecentData (history records kept per device and
// answered back, newest first), coap/state (a BLE main device's state, as its status), reportProperty (a
// sub-device's attributes, kept as its attributeKv) and sub/firmware/upgrade/info (a sub-device's version and
// its model's seeded release).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class BleUploadEndpoints {
    private static final Map<CloudData, List<JsonObject>> RECORDS = new WeakHashMap<>();

    private BleUploadEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;
        synchronized (RECORDS) {
            RECORDS.put(d, new ArrayList<>());
        }

        // Body: hid, mid, list [{addr, code, etime (yyyy-MM-ddTHH:mm:ss±hh:mm), param, port}].
        s.on("POST", "/app/device/reportEvent", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            CloudData.Home h = d.homes.get(dev.get("hid").getAsString());
            for (JsonElement e : c.body().getAsJsonArray("list")) {
                JsonObject ev = e.getAsJsonObject().deepCopy();
                ev.addProperty("mid", dev.get("mid").getAsString());
                ev.addProperty("time", ev.get("etime").getAsString());
                ev.addProperty("timestamp", OffsetDateTime.parse(ev.get("etime").getAsString()).toInstant().toEpochMilli());
                PlanEndpoints.addEvent(s, h.hid, ev.toString());
            }
            return null;
        });

        // Body: mid, list [{addr, port, code, date, param, saveFinalTime}].
        s.on("POST", "/app/device/reportRecord", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            synchronized (RECORDS) {
                for (JsonElement e : c.body().getAsJsonArray("list")) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    r.addProperty("mid", dev.get("mid").getAsString());
                    r.addProperty("timestamp", System.currentTimeMillis());
                    RECORDS.get(d).add(r);
                }
            }
            return null;
        });

        // Body: a JSON list [{mid, addr, port, flag [codes]}]; answers RecentDataResponse per entry: the newest
        // record of each code asked for (flag, param, timestamp).
        s.on("POST", "/app/iot/log/getRecentData", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(c.rawBody).getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                String mid = q.get("mid").getAsString();
                DeviceControlEndpoints.ownDevice(d, c.account(), mid);
                JsonArray data = new JsonArray();
                for (JsonElement f : q.getAsJsonArray("flag")) {
                    JsonObject newest = null;
                    for (JsonObject r : records(s, mid, q.get("addr").getAsInt())) {
                        if (r.get("port").getAsInt() == q.get("port").getAsInt() && r.get("code").getAsInt() == f.getAsInt()) newest = r;
                    }
                    if (newest == null) continue;
                    JsonObject m = new JsonObject();
                    m.addProperty("flag", f.getAsInt());
                    m.addProperty("param", newest.get("param").getAsString());
                    m.addProperty("timestamp", newest.get("timestamp").getAsLong());
                    data.add(m);
                }
                JsonObject o = new JsonObject();
                o.addProperty("mid", Long.parseLong(mid));
                o.addProperty("addr", q.get("addr").getAsInt());
                o.addProperty("port", q.get("port").getAsInt());
                o.add("data", data);
                out.add(o);
            }
            return out;
        });

        // Body: deviceName, productKey (of a BLE main device), state, time.
        s.on("POST", "/app/device/coap/state", c -> {
            c.account();
            for (JsonObject dev : d.devices.values()) {
                if (c.param("deviceName", "").equals(str(dev, "deviceName")) && c.param("productKey", "").equals(str(dev, "productKey"))) {
                    d.setStatus(dev.get("mid").getAsString(), "state", c.required("state"));
                    return null;
                }
            }
            throw new ApiError(ApiError.PARAM_INVALID, "no such device");
        });

        // Body: hid, mid, addr, dps [{dp_id, value}].
        s.on("POST", "/app/device/iotAttributeKv/2.0.4/reportProperty", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            JsonObject sub = DeviceControlEndpoints.subDevice(dev, null, c.intParam("addr", -1));
            if (sub == null) throw new ApiError(ApiError.PARAM_INVALID, "no such sub-device");
            JsonArray kv = new JsonArray();
            for (JsonElement e : c.body().getAsJsonArray("dps")) {
                JsonObject a = new JsonObject();
                a.addProperty("dp_id", e.getAsJsonObject().get("dp_id").getAsString());
                a.addProperty("value", e.getAsJsonObject().get("value").getAsString());
                kv.add(a);
            }
            sub.add("attributeKv", kv);
            return null;
        });

        // Query: sid. SoftUpdateResponse: the sub-device's version, and its model's release when it is another one.
        s.on("GET", "/app/device/sub/firmware/upgrade/info", c -> {
            String sid = c.required("sid");
            for (JsonObject dev : d.devices.values()) {
                JsonObject sub = DeviceControlEndpoints.subDevice(dev, sid, -1);
                if (sub == null || d.homes.get(dev.get("hid").getAsString()).member(c.account().uid) == null) continue;
                JsonObject release = d.firmware.get(sub.get("modelCode").getAsInt());
                if (release != null && release.get("versionName").getAsString().equals(str(sub, "softVer"))) release = null;
                JsonObject info = new JsonObject();
                info.addProperty("modelCode", sub.get("modelCode").getAsString());
                info.addProperty("versionName", release == null ? "" : release.get("versionName").getAsString());
                info.addProperty("updateMode", release == null ? 0 : release.get("updateMode").getAsInt());
                info.addProperty("fileUrl", release == null ? "" : release.get("fileUrl").getAsString());
                JsonObject o = new JsonObject();
                o.add("info", info);
                o.addProperty("softVer", str(sub, "softVer"));
                return o;
            }
            throw new ApiError(ApiError.PARAM_INVALID, "no such sub-device");
        });
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** The state a BLE main device last sent (coap/state), "" while none. */
    public static String state(StubServer s, String mid) {
        synchronized (s.data) {
            JsonObject st = s.data.deviceStatus.get(mid);
            if (st != null) for (JsonElement e : st.getAsJsonArray("status")) {
                if ("state".equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject().get("value").getAsString();
            }
            return "";
        }
    }

    /** The history records the server holds for a device (addr 0 the main device), oldest first. */
    public static List<JsonObject> records(StubServer s, String mid, int addr) {
        synchronized (RECORDS) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : RECORDS.get(s.data)) {
                if (mid.equals(r.get("mid").getAsString()) && r.get("addr").getAsInt() == addr) list.add(r.deepCopy());
            }
            return list;
        }
    }
}
