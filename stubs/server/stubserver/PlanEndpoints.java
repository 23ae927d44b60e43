// Stand-in for the cloud API's plan, event and scene endpoints the Plan, Smart and Event tabs call
// (RalnolixClient: getDeviceEventList, getSmartSceneList, batchDeviceDelay), answered from the
// events and scenes held here and the devices of CloudData; plans themselves are kept on the
// sub-devices (sub/update, DeviceControlEndpoints). Tests read what is held through the statics.
package stubserver;

import com.google.gson.JsonObject;

public final class PlanEndpoints {
    private PlanEndpoints() {
    }

    static void register(StubServer s) {
    }

    /** A sub-device as the server holds it (its "param" carries the port's plans), or null. */
    public static JsonObject subDevice(StubServer s, String mid, int addr) {
        synchronized (s.data) {
            JsonObject dev = s.data.devices.get(mid);
            return dev == null ? null : DeviceControlEndpoints.subDevice(dev, null, addr).deepCopy();
        }
    }
}
