// Stand-in for the cloud API's device settings, firmware and sharing endpoints the gateway and
// device settings pages call (RalnolixClient: setDevice = main/update, deleteDevice = main/delete,
// getDeviceSoftUpdate = firmware/upgrade/info/v2, doDeviceSoftUpdate = firmware/upgrade/execute),
// answered from the devices held and the firmware releases seeded per model code.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class DeviceSettingsEndpoints {
    private DeviceSettingsEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: mid and the fields to change (name, param, style, recich…). Answers ParamVerResponse.
        s.on("POST", "/app/device/main/update", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            for (Map.Entry<String, JsonElement> e : c.body().entrySet()) {
                if (!e.getKey().equals("mid") && !e.getKey().equals("hid")) dev.add(e.getKey(), e.getValue());
            }
            return homeVersion(d, dev);
        });

        // Body: mid. The device leaves its home and the rooms that list it.
        s.on("POST", "/app/device/main/delete", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            String mid = dev.get("mid").getAsString();
            d.devices.remove(mid);
            d.deviceStatus.remove(mid);
            for (CloudData.Room r : d.homes.get(dev.get("hid").getAsString()).rooms) {
                StringBuilder kept = new StringBuilder();
                for (String id : r.devices.split(",")) {
                    if (id.isEmpty() || id.equals(mid) || id.startsWith(mid + "#")) continue;
                    kept.append(kept.length() == 0 ? "" : ",").append(id);
                }
                r.devices = kept.toString();
            }
            return homeVersion(d, dev);
        });

        // SoftUpdateResponse: the device's version, and the model's release when it is another one.
        s.on("GET", "/app/device/firmware/upgrade/info/v2", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            JsonObject release = newerRelease(d, dev);
            JsonObject info = new JsonObject();
            info.addProperty("modelCode", dev.get("modelCode").getAsString());
            info.addProperty("versionName", release == null ? "" : release.get("versionName").getAsString());
            info.addProperty("updateMode", release == null ? 0 : release.get("updateMode").getAsInt());
            info.addProperty("fileUrl", release == null ? "" : release.get("fileUrl").getAsString());
            JsonObject o = new JsonObject();
            o.add("info", info);
            o.addProperty("softVer", softVer(dev));
            return o;
        });

        // SoftUpdateResultResponse: result 0 = the upgrade runs (the device takes the release), 1 = nothing newer.
        s.on("GET", "/app/device/firmware/upgrade/execute", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            JsonObject release = newerRelease(d, dev);
            if (release != null) dev.addProperty("softVer", release.get("versionName").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("result", release == null ? 1 : 0);
            o.addProperty("progress", 0);
            return o;
        });
    }

    /** ParamVerResponse after a change to the device's home: its version goes one up. */
    private static JsonObject homeVersion(CloudData d, JsonObject dev) {
        CloudData.Home h = d.homes.get(dev.get("hid").getAsString());
        h.version++;
        JsonObject o = new JsonObject();
        o.addProperty("homeVersion", h.version);
        return o;
    }

    private static String softVer(JsonObject dev) {
        return dev.has("softVer") && !dev.get("softVer").isJsonNull() ? dev.get("softVer").getAsString() : "";
    }

    /** The release seeded for the device's model, or null when there is none or the device runs it. */
    private static JsonObject newerRelease(CloudData d, JsonObject dev) {
        JsonObject release = d.firmware.get(dev.get("modelCode").getAsInt());
        return release == null || release.get("versionName").getAsString().equals(softVer(dev)) ? null : release;
    }
}
