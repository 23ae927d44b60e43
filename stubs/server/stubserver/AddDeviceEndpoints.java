// Stand-in for the cloud API's add-device endpoints (RalnolixClient: scanDeviceCode = main/scan,
// addDevice = main/add): a scanned or typed code answers the product's step list (AddDeviceConfigBean)
// seeded for it, and a main device the app adds is kept in its home, so the home list then shows it.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class AddDeviceEndpoints {
    private AddDeviceEndpoints() {
    }

    /** The code printed on a product (its QR text, or typed) and the step list the server answers for it. */
    public static void addProductCode(StubServer s, String code, String configJson) {
        synchronized (s.data) {
            s.data.productCodes.put(code, JsonParser.parseString(configJson).getAsJsonObject());
        }
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: content (the code), isScan, modelCodes (optional), lang. The config carries the code as sn.
        s.on("POST", "/app/device/main/scan", c -> {
            c.account();
            JsonObject config = d.productCodes.get(c.param("content", "").trim());
            if (config == null) throw new ApiError(ApiError.DEVICE_CODE_INVALID, "unknown device code");
            JsonObject o = config.deepCopy();
            o.addProperty("sn", c.param("content").trim());
            return o;
        });

        // Body: hid, name, iotId, model. Answers AddMainDeviceResponse (device, homeVersion).
        s.on("POST", "/app/device/main/add", c -> {
            CloudData.Home h = d.home(c.account(), c.required("hid"));
            String iotId = c.required("iotId");
            String model = c.param("model", "");
            JsonObject dev = null;
            for (JsonObject o : d.devicesOf(h.hid)) if (iotId.equals(o.get("iotId").getAsString())) dev = o;
            if (dev == null) {
                dev = new JsonObject();
                dev.addProperty("iotId", iotId);
                dev.addProperty("deviceName", iotId);
                dev.addProperty("enabled", 1);
                JsonObject m = model(d, model);
                dev.addProperty("model", model);
                dev.addProperty("modelCode", m == null ? 0 : m.get("modelCode").getAsInt());
                dev.addProperty("pcode", m == null ? 0 : m.get("productCode").getAsInt());
                String name = c.param("name", "");
                dev.addProperty("name", !name.isEmpty() ? name : m != null && m.has("displayModel") ? m.get("displayModel").getAsString() : model);
                d.putDevice(h.hid, dev);
            }
            h.version++;
            JsonObject o = new JsonObject();
            o.addProperty("homeVersion", h.version);
            o.add("device", dev);
            return o;
        });
    }

    /** The catalogue entry (RecDeviceModel) of a model name, or null. */
    static JsonObject model(CloudData d, String model) {
        if (d.models == null || !d.models.has("models")) return null;
        for (JsonElement e : d.models.getAsJsonArray("models")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("model") && model.equals(m.get("model").getAsString())) return m;
        }
        return null;
    }
}
