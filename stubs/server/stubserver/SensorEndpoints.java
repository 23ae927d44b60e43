// Stand-in for the sensors' record (chart) web page, Business.getNewRecordUrl: commonUrl +
// "record/index.html?data=<JSON list of the devices to chart>", in its plainest form (a title and a
// script that asks the app for its language texts through the "ralnolixObject" bridge of
// ChartWebActivity). Tests read a sub-device's stored param and fields through subDeviceParam/subDeviceField.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class SensorEndpoints {
    private SensorEndpoints() {
    }

    static void register(StubServer s) {
        byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Records</title></head><body>"
                + "<h1>Records</h1><div id=\"chart\"></div>"
                + "<script>var o = window.ralnolixObject; if (o && o.getLangConfig) o.getLangConfig('');"
                + "document.getElementById('chart').textContent = decodeURIComponent((location.search.split('data=')[1] || ''));</script>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        s.on("GET", "/web/record/index.html", c -> new StubServer.Raw("text/html; charset=utf-8", page));
    }

    /** The param the server holds for a gateway's sub-device (null when there is none). */
    public static String subDeviceParam(StubServer s, String mid, int addr) {
        JsonElement param = subDeviceField(s, mid, addr, "param");
        return param == null ? null : param.getAsString();
    }

    /** A field the server holds for a gateway's sub-device, e.g. its warning texts "alerts" (null when there is none). */
    public static JsonElement subDeviceField(StubServer s, String mid, int addr, String name) {
        synchronized (s.data) {
            JsonObject dev = s.data.devices.get(mid);
            if (dev == null || !dev.has("subDevices")) return null;
            for (JsonElement e : dev.getAsJsonArray("subDevices")) {
                JsonObject sub = e.getAsJsonObject();
                if (sub.has("addr") && sub.get("addr").getAsInt() == addr) return sub.get(name);
            }
            return null;
        }
    }
}
