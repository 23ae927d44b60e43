// Stand-in for the device cloud's push channel (Aliyun IoT Linkkit MQTT, which the app's AliMqttService
// listens on): the Linkkit stand-in in stubs/lib asks GET /linkkit/messages with the app's IoT identity
// (productKey "app", deviceName "app<uid>", deviceSecret from the account) and gets the messages queued
// for that account since its last ask. Tests and runs queue them through StubServer.pushLinkkitMessage.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LinkkitEndpoints {
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    /** Set: the next ask fails at the HTTP level, as a dropped connection does. */
    volatile boolean dropNext;

    static LinkkitEndpoints register(StubServer s) {
        LinkkitEndpoints e = new LinkkitEndpoints();
        s.on("GET", "/linkkit/messages", c -> {
            if (e.dropNext) {
                e.dropNext = false;
                throw new IllegalStateException("connection dropped (stand-in)");
            }
            String name = c.param("deviceName", "");
            CloudData.Account a = name.startsWith("app") ? s.data.accounts.get(name.substring(3)) : null;
            if (!"app".equals(c.param("productKey", "")) || a == null || !a.deviceSecret.equals(c.param("deviceSecret", ""))) {
                throw new ApiError(ApiError.TOKEN_INVALID, "unknown device identity");
            }
            JsonArray out = new JsonArray();
            synchronized (e.queues) {
                List<JsonObject> q = e.queues.remove(a.uid);
                if (q != null) q.forEach(out::add);
            }
            return out;
        });
        return e;
    }

    void push(String uid, String topic, String payload) {
        JsonObject m = new JsonObject();
        m.addProperty("topic", topic);
        m.addProperty("payload", payload);
        synchronized (queues) {
            queues.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
        }
    }
}
