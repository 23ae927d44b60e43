// Stand-in for the cloud API's sub-device delete (RalnolixClient.deleteSubDevice = sub/deleteSubDevice):
// the sub-device leaves its gateway, and the controllers the app unbound from it keep the params it sends.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SubDeviceDeleteEndpoints {
    private SubDeviceDeleteEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: mid, sid, updateList [{param, sid, style}]; answers ParamVerResponse (the home's new version).
        s.on("POST", "/app/device/sub/deleteSubDevice", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            JsonObject sub = DeviceControlEndpoints.subDevice(dev, c.required("sid"), -1);
            if (sub == null) throw new ApiError(ApiError.PARAM_INVALID, "no such sub-device");
            dev.getAsJsonArray("subDevices").remove(sub);
            if (c.body().has("updateList") && c.body().get("updateList").isJsonArray()) {
                for (JsonElement e : c.body().getAsJsonArray("updateList")) {
                    JsonObject u = e.getAsJsonObject();
                    JsonObject linked = DeviceControlEndpoints.subDevice(dev, u.get("sid").getAsString(), -1);
                    if (linked == null) continue;
                    linked.addProperty("param", u.get("param").getAsString());
                    linked.addProperty("style", u.get("style").getAsString());
                }
            }
            CloudData.Home h = d.homes.get(dev.get("hid").getAsString());
            h.version++;
            JsonObject o = new JsonObject();
            o.addProperty("homeVersion", h.version);
            return o;
        });
    }
}
