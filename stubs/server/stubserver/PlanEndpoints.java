// Stand-in for the cloud API's plan, event and scene endpoints the Plan, Smart and Event tabs call
// (RalnolixClient: getDeviceEventList, getSmartSceneList, enableSmartScene, deleteSmartScene, batchDeviceDelay), answered from the events and scenes held
// here (scenes are made in the React Native scene editor, which has no stand-in runtime here); plans
// themselves are kept on the sub-devices (sub/update, DeviceControlEndpoints). Tests seed and read
// what is held through the statics.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PlanEndpoints {
    private PlanEndpoints() {
    }

    /** What each server holds: device events (EventBean fields and "hid"). */
    private static final Map<CloudData, List<JsonObject>> EVENTS = new WeakHashMap<>();
    /** Smart scenes (SmartSceneQueryResponse fields and "hid"). */
    private static final Map<CloudData, List<JsonObject>> SCENES = new WeakHashMap<>();

    static void register(StubServer s) {
        CloudData d = s.data;
        EVENTS.put(d, new ArrayList<>());
        SCENES.put(d, new ArrayList<>());

        // Body: hid, delay (the rain-delay date field of a port parameter, 8 hex; "00000000" ends it).
        // Every port parameter of the home's sub-devices that holds the field (hex 16–24 of the
        // part before the port's plans) takes it; answers ParamVerResponse.
        s.on("POST", "/app/device/sub/batchDeviceDelay", c -> {
            CloudData.Home h = d.home(c.account(), c.required("hid"));
            String delay = c.required("delay");
            for (JsonObject dev : d.devicesOf(h.hid)) {
                if (!dev.has("subDevices")) continue;
                for (JsonElement e : dev.getAsJsonArray("subDevices")) {
                    JsonObject sub = e.getAsJsonObject();
                    String[] ports = sub.get("param").getAsString().split("\\|", -1);
                    for (int i = 0; i < ports.length; i++) {
                        int comma = ports[i].indexOf(',');
                        String head = comma < 0 ? ports[i] : ports[i].substring(0, comma);
                        if (head.length() >= 24) ports[i] = head.substring(0, 16) + delay + ports[i].substring(24);
                    }
                    sub.addProperty("param", String.join("|", ports));
                }
            }
            h.version++;
            JsonObject o = new JsonObject();
            o.addProperty("homeVersion", h.version);
            return o;
        });

        s.on("GET", "/app/scene/2.0.5/list", c -> {
            CloudData.Home h = d.home(c.account(), c.param("hid"));
            JsonArray list = new JsonArray();
            for (JsonObject sc : SCENES.get(d)) if (h.hid.equals(sc.get("hid").getAsString())) list.add(sc);
            return list;
        });

        // enableSmartScene. Body: id, open (1 on, 0 off); deleteSmartScene. Body: id. A scene of the caller's
        // homes; its home's version goes one up (answers ParamVerResponse).
        s.on("POST", "/app/scene/2.0.5/open", c -> {
            JsonObject sc = scene(d, c);
            sc.addProperty("open", c.intParam("open", -1));
            return sceneHomeVersion(d, c, sc);
        });
        s.on("POST", "/app/scene/2.0.5/delete", c -> {
            JsonObject sc = scene(d, c);
            SCENES.get(d).remove(sc);
            return sceneHomeVersion(d, c, sc);
        });

        // Query: hid, size, and optionally mid, addr, port, code, begin/end (epoch ms, exclusive
        // bounds). Newest first, at most size.
        s.on("GET", "/app/device/event/list", c -> {
            CloudData.Home h = d.home(c.account(), c.param("hid"));
            String mid = c.param("mid");
            int addr = c.intParam("addr", -1), port = c.intParam("port", -1), code = c.intParam("code", -1);
            long begin = Long.parseLong(c.param("begin", "0")), end = Long.parseLong(c.param("end", "0"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject e : EVENTS.get(d)) {
                long t = e.get("timestamp").getAsLong();
                if (!h.hid.equals(e.get("hid").getAsString()) || (mid != null && !mid.equals(e.get("mid").getAsString()))
                        || (addr >= 0 && e.get("addr").getAsInt() != addr) || (port >= 0 && e.get("port").getAsInt() != port)
                        || (code >= 0 && e.get("code").getAsInt() != code) || (begin > 0 && t <= begin) || (end > 0 && t >= end)) continue;
                found.add(e);
            }
            found.sort(Comparator.comparingLong((JsonObject e) -> e.get("timestamp").getAsLong()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject e : found.subList(0, Math.min(found.size(), c.intParam("size", 50)))) list.add(e);
            return list;
        });
    }

    private static JsonObject scene(CloudData d, Call c) throws ApiError {
        String id = c.required("id");
        for (JsonObject sc : SCENES.get(d)) {
            if (sc.get("id").getAsString().equals(id)) {
                d.home(c.account(), sc.get("hid").getAsString());
                return sc;
            }
        }
        throw new ApiError(ApiError.PARAM_INVALID, "no such scene");
    }

    private static JsonObject sceneHomeVersion(CloudData d, Call c, JsonObject sc) throws ApiError {
        CloudData.Home h = d.home(c.account(), sc.get("hid").getAsString());
        h.version++;
        JsonObject o = new JsonObject();
        o.addProperty("homeVersion", h.version);
        return o;
    }

    /** The scenes the server holds for the home. */
    public static List<JsonObject> scenes(StubServer s, String hid) {
        synchronized (s.data) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject sc : SCENES.get(s.data)) if (hid.equals(sc.get("hid").getAsString())) list.add(sc.deepCopy());
            return list;
        }
    }

    /** An event of a device of the home, as JSON of EventBean fields (mid, addr, port, code, timestamp in ms…). */
    public static void addEvent(StubServer s, String hid, String eventJson) {
        JsonObject e = JsonParser.parseString(eventJson).getAsJsonObject();
        synchronized (s.data) {
            e.addProperty("hid", hid);
            if (!e.has("eid")) e.addProperty("eid", s.data.newId());
            EVENTS.get(s.data).add(e);
        }
    }

    /** The events the server holds for the home, in the order they came. */
    public static List<JsonObject> events(StubServer s, String hid) {
        synchronized (s.data) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : EVENTS.get(s.data)) if (hid.equals(e.get("hid").getAsString())) list.add(e.deepCopy());
            return list;
        }
    }

    /** A smart scene of the home, as the scene editor saves it (JSON of SmartSceneQueryResponse fields; id is made). */
    public static void addScene(StubServer s, String hid, String sceneJson) {
        JsonObject sc = JsonParser.parseString(sceneJson).getAsJsonObject();
        synchronized (s.data) {
            sc.addProperty("hid", hid);
            sc.addProperty("id", Integer.parseInt(s.data.newId()));
            SCENES.get(s.data).add(sc);
        }
    }

    /** A sub-device as the server holds it (its "param" carries the port's plans), or null. */
    public static JsonObject subDevice(StubServer s, String mid, int addr) {
        synchronized (s.data) {
            JsonObject dev = s.data.devices.get(mid);
            return dev == null ? null : DeviceControlEndpoints.subDevice(dev, null, addr).deepCopy();
        }
    }
}
