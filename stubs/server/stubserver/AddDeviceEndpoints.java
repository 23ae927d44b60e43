// Stand-in for the cloud API's add-device endpoints (RalnolixClient: scanDeviceCode = main/scan,
// addDevice = main/add): a scanned or typed code answers the product's step list (AddDeviceConfigBean)
// seeded for it, and a main device the app adds is kept in its home, so the home list then shows it.
// A hub told to search (sub/search) takes a radio sub-device of a searched model that is put into
// pairing (subDeviceJoins): it is kept among the hub's sub-devices and pushed to the home's members
// as the cloud does (Linkkit type 0x80). A wired gateway's serial sent to scanCode/add waits for that
// gateway to come online (wiredGatewayConnects): it then joins the home and the members get the
// cloud's wired-connection push (Linkkit type 0x84). A product picked from the list (product/distribution,
// by model code) or a product group (productGroup/distribution, by group code) answers the step list
// seeded for that product (addDistribution).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

public final class AddDeviceEndpoints {
    /** How long a hub searches for sub-devices, in seconds (SearchDeviceResponse.time). */
    public static final int SEARCH_SECONDS = 60;
    /** How long the app waits for a wired gateway to come online, in seconds (AddMainDeviceByScanResponse.countdown). */
    public static final int WIRED_SECONDS = 60;

    private AddDeviceEndpoints() {
    }

    /**
     * A radio sub-device of the model put into pairing near the hub: while the hub searches for that
     * model it joins it (next free address, a new did) and the home's members get the cloud's push.
     * Returns its did, or null when the hub does not search for it.
     */
    public static String subDeviceJoins(StubServer s, String mid, int modelCode) {
        CloudData d = s.data;
        JsonObject sub = new JsonObject();
        CloudData.Home h;
        synchronized (d) {
            Set<Integer> codes = d.subSearches.get(mid);
            JsonObject hub = d.devices.get(mid);
            if (codes == null || !codes.contains(modelCode) || hub == null) return null;
            if (!hub.has("subDevices") || !hub.get("subDevices").isJsonArray()) hub.add("subDevices", new JsonArray());
            JsonArray subs = hub.getAsJsonArray("subDevices");
            int addr = 1;
            for (JsonElement e : subs) addr = Math.max(addr, e.getAsJsonObject().get("addr").getAsInt() + 1);
            JsonObject m = model(d, modelCode);
            sub.addProperty("mid", mid);
            sub.addProperty("addr", addr);
            sub.addProperty("did", d.newId());
            sub.addProperty("pcode", m == null ? 0 : m.get("productCode").getAsInt());
            sub.addProperty("modelCode", modelCode);
            sub.addProperty("model", m == null ? "" : m.get("model").getAsString());
            sub.addProperty("name", m == null ? "" : (m.has("displayModel") ? m.get("displayModel") : m.get("model")).getAsString());
            sub.addProperty("portNumber", m == null || !m.has("portNumber") ? 1 : m.get("portNumber").getAsInt());
            sub.addProperty("param", "");
            subs.add(sub);
            h = d.homes.get(hub.get("hid").getAsString());
            h.version++;
        }
        // mid|addr|did|modelCode|model|port count|one param per port|softVer|home version (AliMqttService type 128)
        StringBuilder content = new StringBuilder(mid + "|" + sub.get("addr").getAsInt() + "|" + sub.get("did").getAsString()
            + "|" + modelCode + "|" + sub.get("model").getAsString() + "|" + sub.get("portNumber").getAsInt());
        for (int i = 0; i < sub.get("portNumber").getAsInt(); i++) content.append("|");
        content.append("||").append(h.version);
        for (CloudData.Member member : h.members) {
            s.pushLinkkitMessage(member.uid, "/app/status", ServiceEndpoints.message(mid, member.uid, 0x80, content.toString()));
        }
        return sub.get("did").getAsString();
    }

    /** The code printed on a product (its QR text, or typed) and the step list the server answers for it. */
    public static void addProductCode(StubServer s, String code, String configJson) {
        synchronized (s.data) {
            s.data.productCodes.put(code, JsonParser.parseString(configJson).getAsJsonObject());
        }
    }

    /** The step list (AddDeviceConfigBean) the server answers for the product of its modelCode (and its groupCode). */
    public static void addDistribution(StubServer s, String configJson) {
        JsonObject config = JsonParser.parseString(configJson).getAsJsonObject();
        synchronized (s.data) {
            s.data.distributions.put(config.get("modelCode").getAsInt(), config);
        }
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Query: lang, qrcodeVersion, modelCode. Answers the product's step list.
        s.on("GET", "/app/product/distribution", c -> {
            c.account();
            JsonObject config = d.distributions.get(Integer.parseInt(c.required("modelCode")));
            if (config == null) throw new ApiError(ApiError.PARAM_INVALID, "no step list for the model");
            return config;
        });

        // Query: lang, groupCode. Answers the step list of the group's product.
        s.on("GET", "/app/productGroup/distribution", c -> {
            c.account();
            String group = c.required("groupCode");
            synchronized (d) {
                for (JsonObject config : d.distributions.values()) {
                    if (config.has("groupCode") && group.equals(config.get("groupCode").getAsString())) return config;
                }
            }
            throw new ApiError(ApiError.PARAM_INVALID, "no step list for the group");
        });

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

        // Body: code (the gateway's serial). Answers AddMainDeviceByScanResponse: the seconds to wait for the
        // gateway (countdown) and the did it will have; the add goes to the caller's first home.
        s.on("POST", "/app/device/main/scanCode/add", c -> {
            CloudData.Account a = c.account();
            String serial = c.required("code");
            JsonObject o = new JsonObject();
            synchronized (d) {
                if (!d.productCodes.containsKey(serial)) throw new ApiError(ApiError.DEVICE_CODE_INVALID, "unknown device code");
                if (d.homesOf(a).isEmpty()) throw new ApiError(ApiError.HOME_INFO_NO_FOUND, "no home");
                JsonObject pending = new JsonObject();
                pending.addProperty("did", d.newId());
                pending.addProperty("hid", d.homesOf(a).get(0).hid);
                d.wiredPending.put(serial, pending);
                o.addProperty("countdown", WIRED_SECONDS);
                o.addProperty("did", pending.get("did").getAsString());
            }
            return o;
        });

        // Body: mid, deviceName, productKey, parentModelCode, modelCode (the codes searched for), did.
        s.on("POST", "/app/device/sub/search", c -> {
            CloudData.Account a = c.account();
            String mid = c.required("mid");
            Set<Integer> codes = new HashSet<>();
            synchronized (d) {
                JsonObject hub = d.devices.get(mid);
                if (hub == null) throw new ApiError(ApiError.PARAM_INVALID, "unknown mid");
                d.home(a, hub.get("hid").getAsString());
                JsonElement list = c.body().get("modelCode");
                if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) codes.add(e.getAsInt());
                d.subSearches.put(mid, codes);
            }
            JsonObject o = new JsonObject();
            o.addProperty("time", SEARCH_SECONDS);
            return o;
        });

        // Body: deviceName, productKey of the hub.
        s.on("POST", "/app/device/sub/cancelSearch", c -> {
            c.account();
            synchronized (d) {
                for (JsonObject hub : d.devices.values()) {
                    if (hub.get("deviceName").getAsString().equals(c.param("deviceName", ""))
                        && hub.get("productKey").getAsString().equals(c.param("productKey", ""))) {
                        d.subSearches.remove(hub.get("mid").getAsString());
                    }
                }
            }
            return new JsonObject();
        });
    }

    /**
     * The wired gateway with the serial comes online after the app asked to add it: it joins the home
     * as the product its serial's step list names, and the home's members are told (label 0: added).
     * Returns its did, or null when no add of that serial waits.
     */
    public static String wiredGatewayConnects(StubServer s, String serial) {
        CloudData d = s.data;
        CloudData.Home h;
        String did;
        synchronized (d) {
            JsonObject pending = d.wiredPending.remove(serial);
            JsonObject config = d.productCodes.get(serial);
            if (pending == null || config == null) return null;
            did = pending.get("did").getAsString();
            h = d.homes.get(pending.get("hid").getAsString());
            JsonObject m = model(d, config.get("modelCode").getAsInt());
            JsonObject dev = new JsonObject();
            dev.addProperty("did", did);
            dev.addProperty("iotId", "iot-" + did);
            dev.addProperty("deviceName", "gw-" + did);
            dev.addProperty("enabled", 1);
            dev.addProperty("model", m == null ? "" : m.get("model").getAsString());
            dev.addProperty("modelCode", config.get("modelCode").getAsInt());
            dev.addProperty("pcode", m == null ? 0 : m.get("productCode").getAsInt());
            dev.addProperty("name", config.has("displayModel") ? config.get("displayModel").getAsString() : "");
            d.putDevice(h.hid, dev);
            h.version++;
        }
        for (CloudData.Member member : h.members) {
            s.pushLinkkitMessage(member.uid, "/app/status", ServiceEndpoints.message(did, member.uid, 0x84, "0|" + did + "|0"));
        }
        return did;
    }

    /** The catalogue entry (RecDeviceModel) of a model code, or null. */
    static JsonObject model(CloudData d, int modelCode) {
        if (d.models == null || !d.models.has("models")) return null;
        for (JsonElement e : d.models.getAsJsonArray("models")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("modelCode") && m.get("modelCode").getAsInt() == modelCode) return m;
        }
        return null;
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
