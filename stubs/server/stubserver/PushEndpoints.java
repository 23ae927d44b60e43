// Stand-in for the Aliyun push cloud the app's server sends its pushes through: the push stand-in in
// stubs/lib asks GET /push/messages?deviceId=<its push id> and gets the pushes queued for the accounts
// whose last sign-in or user update (setUser) sent that push id. A push is an Aliyun notification
// (title, summary, extraMap {"data": payload}; alarms, notices) or pass-through message (title,
// content: payload; invitations, which the app shows itself) with the app's payload "#P" + mid(12) + uid(10) +
// type(2 hex) + content + "#"; a home invitation is type 2, content inviteId|hid|homeName.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PushEndpoints {
    private static final Map<StubServer, PushEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final StubServer server;
    /** uid → pushes not yet fetched by the account's install. */
    private final Map<String, List<JsonObject>> queues = new HashMap<>();

    private PushEndpoints(StubServer server) {
        this.server = server;
    }

    /** The push side of a server (tests make server-side events through it). */
    public static PushEndpoints of(StubServer s) {
        return BY_SERVER.get(s);
    }

    static void register(StubServer s) {
        PushEndpoints e = new PushEndpoints(s);
        BY_SERVER.put(s, e);
        s.on("GET", "/push/messages", c -> {
            String deviceId = c.param("deviceId", "");
            JsonArray out = new JsonArray();
            synchronized (e.queues) {
                for (CloudData.Account a : s.data.accounts.values()) {
                    List<JsonObject> q = deviceId.isEmpty() || !deviceId.equals(a.pushId) ? null : e.queues.remove(a.uid);
                    if (q != null) q.forEach(out::add);
                }
            }
            return out;
        });
    }

    /** Queues a notification push for the account's install. */
    public void notify(String uid, String title, String summary, String payload) {
        JsonObject extras = new JsonObject();
        extras.addProperty("data", payload);
        JsonObject m = new JsonObject();
        m.addProperty("messageId", Long.toString(System.nanoTime()));
        m.addProperty("title", title);
        m.addProperty("summary", summary);
        m.add("extraMap", extras);
        synchronized (queues) {
            queues.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
        }
    }

    /** Queues a pass-through message (no tray notification) for the account's install. */
    public void message(String uid, String title, String payload) {
        JsonObject m = new JsonObject();
        m.addProperty("messageId", Long.toString(System.nanoTime()));
        m.addProperty("title", title);
        m.addProperty("content", payload);
        synchronized (queues) {
            queues.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
        }
    }

    /** A device alarm notified to the account (type 3: hid|uid|mid|did|channel|alarm type), the device's name as summary. */
    public void alarm(String uid, String hid, String mid, String deviceName, String alarmType) {
        notify(uid, "Device alarm", deviceName, payload(mid, uid, 3, hid + "|" + uid + "|" + mid + "|0|1|" + alarmType));
    }

    /** A general notice notified to the account (type 0, its content the account's uid). */
    public void notice(String uid, String title, String text) {
        notify(uid, title, text, payload("0", uid, 0, uid));
    }

    /** Invites the account into the home, as an owner's invitation does, and pushes the invitation to it. Returns its id. */
    public long invite(String hid, String uid) {
        long id = server.addInvite(hid, uid);
        invited(server, id, hid, uid);
        return id;
    }

    /** The invitation push (type 2) to the invited account. */
    static void invited(StubServer s, long id, String hid, String uid) {
        String homeName = s.data.homes.get(hid).name;
        of(s).message(uid, "Home invitation", payload("0", uid, 2, id + "|" + hid + "|" + homeName));
    }

    /** "#P" + mid(12) + uid(10) + type(2 hex) + content + "#". */
    static String payload(String mid, String uid, int type, String content) {
        return "#P" + String.format("%12s", mid).replace(' ', '0') + String.format("%10s", uid).replace(' ', '0')
                + String.format("%02x", type) + content + "#";
    }
}
