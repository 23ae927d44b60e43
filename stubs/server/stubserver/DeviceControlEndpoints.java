// Stand-in for the cloud API's device control endpoints the valve, socket and plan pages call
// (RalnolixClient: setDeviceMode = controlWorkMode, setSubDevice = sub/update): a control is applied
// to the status the server holds for the sub-device, as the gateway would report it back, and
// parameters (plans, rain delay, timers) are kept on the sub-device.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DeviceControlEndpoints {
    private DeviceControlEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: mid, addr, port, mode (0 stop/off, 1 run/on, 2 mist…), duration in seconds (0: no end). A sub-device
        // status is "head;port1|port2…", a port "mode,lastUse,x,endTime,duration" (endTime in
        // epoch seconds). Answers ControlResponse: the port's new status and the server time in ms.
        s.on("POST", "/app/device/controlWorkMode", c -> {
            JsonObject dev = ownDevice(d, c);
            int addr = c.intParam("addr", 0);
            int port = c.intParam("port", 1);
            int mode = c.intParam("mode", 0);
            int duration = c.intParam("duration", 0);
            String id = addr == 0 ? "state" : String.format("D%02d", addr);
            String held = status(d, dev.get("mid").getAsString(), id);
            int semi = held.indexOf(';');
            String head = semi < 0 ? "1,0,0" : held.substring(0, semi);
            String[] ports = (semi < 0 ? "" : held.substring(semi + 1)).split("\\|", -1);
            if (ports.length < port) {
                String[] grown = new String[port];
                for (int i = 0; i < port; i++) grown[i] = i < ports.length && !ports[i].isEmpty() ? ports[i] : "0,0,0,0,0";
                ports = grown;
            }
            String[] f = (ports[port - 1] + ",0,0,0,0,0").split(",");
            long now = System.currentTimeMillis();
            String portStatus = mode + "," + f[1] + "," + f[2] + "," + (mode == 0 || duration == 0 ? 0 : now / 1000 + duration) + "," + (mode == 0 ? 0 : duration);
            ports[port - 1] = portStatus;
            d.setStatus(dev.get("mid").getAsString(), id, head + ";" + String.join("|", ports));
            JsonObject o = new JsonObject();
            o.addProperty("state", portStatus);
            o.addProperty("timestamp", now);
            return o;
        });

        // Body: sid (or mid + addr), mid, param, and optionally name/style/portDescribe.
        s.on("POST", "/app/device/sub/update", c -> {
            JsonObject dev = ownDevice(d, c);
            JsonObject sub = subDevice(dev, c.param("sid"), c.intParam("addr", -1));
            if (sub == null) throw new ApiError(ApiError.PARAM_INVALID, "no such sub-device");
            for (String k : new String[]{"param", "name", "style", "portDescribe"}) {
                String v = c.param(k);
                if (v != null) sub.addProperty(k, v);
            }
            if (c.body().has("alerts")) sub.add("alerts", c.body().get("alerts"));
            // ParamVerResponse: the home's new version (the app patches its copy when it held the one before).
            CloudData.Home h = d.homes.get(dev.get("hid").getAsString());
            h.version++;
            JsonObject o = new JsonObject();
            o.addProperty("homeVersion", h.version);
            return o;
        });
    }

    /** The device named by "mid" in a home of the caller. */
    static JsonObject ownDevice(CloudData d, Call c) throws ApiError {
        return ownDevice(d, c.account(), c.required("mid"));
    }

    /** The device of that mid in a home the account belongs to. */
    static JsonObject ownDevice(CloudData d, CloudData.Account a, String mid) throws ApiError {
        JsonObject dev = d.devices.get(mid);
        if (dev == null || d.homes.get(dev.get("hid").getAsString()).member(a.uid) == null) {
            throw new ApiError(ApiError.PARAM_INVALID, "no such device");
        }
        return dev;
    }

    static JsonObject subDevice(JsonObject dev, String sid, int addr) {
        JsonArray subs = dev.has("subDevices") ? dev.getAsJsonArray("subDevices") : new JsonArray();
        for (JsonElement e : subs) {
            JsonObject o = e.getAsJsonObject();
            if (sid != null && !sid.isEmpty() && o.has("sid") && sid.equals(o.get("sid").getAsString())) return o;
            if (addr >= 0 && o.has("addr") && o.get("addr").getAsInt() == addr) return o;
        }
        return null;
    }

    private static String status(CloudData d, String mid, String id) {
        JsonObject st = d.deviceStatus.get(mid);
        if (st == null) return "";
        for (JsonElement e : st.getAsJsonArray("status")) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(o.get("id").getAsString())) return o.get("value").getAsString();
        }
        return "";
    }
}
