// Stand-in for the cloud API's Bluetooth add endpoint (RalnolixClient.addBleSubDevice = sub/addBluetoothDevice):
// a BLE device the app paired is kept among the sub-devices of the home's Bluetooth device (model code 0,
// made on the first add), at the next free address, so the home list then shows it. Answers
// AddBleSubDeviceResponse (device, homeVersion).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class BleAddEndpoints {
    private BleAddEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: hid, did, modelCode, mac, softVer.
        s.on("POST", "/app/device/sub/addBluetoothDevice", c -> {
            synchronized (d) {
                CloudData.Home h = d.home(c.account(), c.required("hid"));
                JsonObject ble = null;
                for (JsonObject o : d.devicesOf(h.hid)) if (o.get("modelCode").getAsInt() == 0) ble = o;
                if (ble == null) {
                    ble = new JsonObject();
                    ble.addProperty("name", "Bluetooth");
                    ble.addProperty("model", "BLE");
                    ble.addProperty("enabled", 1);
                    d.putDevice(h.hid, ble);
                }
                if (!ble.has("subDevices") || !ble.get("subDevices").isJsonArray()) ble.add("subDevices", new JsonArray());
                JsonArray subs = ble.getAsJsonArray("subDevices");
                String did = c.required("did");
                JsonObject sub = null;
                int addr = 1;
                for (JsonElement e : subs) {
                    addr = Math.max(addr, e.getAsJsonObject().get("addr").getAsInt() + 1);
                    if (did.equals(e.getAsJsonObject().get("did").getAsString())) sub = e.getAsJsonObject();
                }
                if (sub == null) {
                    int modelCode = Integer.parseInt(c.required("modelCode"));
                    JsonObject m = AddDeviceEndpoints.model(d, modelCode);
                    sub = new JsonObject();
                    sub.addProperty("mid", ble.get("mid").getAsString());
                    sub.addProperty("addr", addr);
                    sub.addProperty("sid", d.newId());
                    sub.addProperty("did", did);
                    sub.addProperty("mac", c.param("mac", ""));
                    sub.addProperty("softVer", c.param("softVer", "0"));
                    sub.addProperty("pcode", m == null ? 0 : m.get("productCode").getAsInt());
                    sub.addProperty("modelCode", modelCode);
                    sub.addProperty("model", m == null ? "" : m.get("model").getAsString());
                    sub.addProperty("name", m == null ? "" : (m.has("displayModel") ? m.get("displayModel") : m.get("model")).getAsString());
                    sub.addProperty("portNumber", m == null || !m.has("portNumber") ? 1 : m.get("portNumber").getAsInt());
                    sub.addProperty("enabled", 1);
                    sub.addProperty("param", "");
                    subs.add(sub);
                }
                h.version++;
                JsonObject o = new JsonObject();
                o.addProperty("homeVersion", h.version);
                o.add("device", sub);
                return o;
            }
        });
    }
}
