// Stand-in for the cloud API's home endpoints the start and the home screen call (RalnolixClient:
// getHomeList, getHome, createHome, getDevicesByHid, multipleDeviceStatus, getInviteList,
// getUnreadFeedbackList, reportException), answered from the homes, devices and invitations held.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // createDefault=1 makes a first home (in zoneName) for an account that has none.
        s.on("GET", "/app/member/appHome/list", c -> {
            CloudData.Account a = c.account();
            List<CloudData.Home> homes = d.homesOf(a);
            if (homes.isEmpty() && "1".equals(c.param("createDefault"))) {
                homes.add(d.newHome(a, d.defaultHomeName, c.param("zoneName", "")));
            }
            JsonArray list = new JsonArray();
            for (CloudData.Home h : homes) list.add(d.homeJson(h, a));
            return list;
        });

        s.on("GET", "/app/member/appHome/get", c -> {
            CloudData.Account a = c.account();
            return d.homeJson(d.home(a, c.param("hid")), a);
        });

        // Body: homeName, zoneName, rooms (names).
        s.on("POST", "/app/member/appHome/create", c -> {
            CloudData.Account a = c.account();
            CloudData.Home h = d.newHome(a, c.required("homeName"), c.param("zoneName", ""));
            JsonElement rooms = c.body().get("rooms");
            if (rooms != null && rooms.isJsonArray()) {
                for (JsonElement r : rooms.getAsJsonArray()) d.newRoom(h, r.getAsString());
            }
            return d.homeJson(h, a);
        });

        s.on("GET", "/app/device/getDeviceByHid", c -> {
            CloudData.Home h = d.home(c.account(), c.param("hid"));
            JsonArray list = new JsonArray();
            for (JsonObject dev : d.devicesOf(h.hid)) list.add(dev);
            // Devices shared into this home (DeviceSettingsEndpoints) are listed with its own.
            for (JsonObject share : d.shares) {
                if (!share.get("hid").getAsString().equals(h.hid)) continue;
                for (JsonElement e : share.getAsJsonArray("devices")) {
                    JsonObject dev = d.devices.get(e.getAsJsonObject().get("mid").getAsString());
                    if (dev != null && !list.contains(dev)) list.add(dev);
                }
            }
            return list;
        });

        // Body: devices [{mid, deviceName, productKey}]; answers MultipleDeviceStatus for the caller's devices.
        s.on("POST", "/app/device/multipleDeviceStatus", c -> {
            CloudData.Account a = c.account();
            JsonArray list = new JsonArray();
            JsonElement asked = c.body().get("devices");
            if (asked == null || !asked.isJsonArray()) return list;
            for (JsonElement e : asked.getAsJsonArray()) {
                JsonElement mid = e.getAsJsonObject().get("mid");
                JsonObject dev = mid == null ? null : d.devices.get(mid.getAsString());
                if (dev == null || d.homes.get(dev.get("hid").getAsString()).member(a.uid) == null) continue;
                JsonObject st = d.deviceStatus.get(mid.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("mid", mid.getAsString());
                o.add("iotId", dev.get("iotId"));
                o.addProperty("propVer", st == null ? "0" : st.get("propVer").getAsString());
                o.add("status", st == null ? new JsonArray() : st.getAsJsonArray("status").deepCopy());
                list.add(o);
            }
            return list;
        });

        // InviteHomeBean: createTime, hid, homeName, id.
        s.on("GET", "/app/member/appHome/be/invite/list", c -> {
            CloudData.Account a = c.account();
            JsonArray list = new JsonArray();
            for (CloudData.Invite i : d.invites) {
                CloudData.Home h = d.homes.get(i.hid);
                if (!i.uid.equals(a.uid) || h == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("createTime", i.createTime);
                o.addProperty("hid", i.hid);
                o.addProperty("homeName", h.name);
                o.addProperty("id", i.id);
                list.add(o);
            }
            return list;
        });

        s.on("GET", "/app/feedback/unread", c -> {
            JsonArray list = d.unreadFeedback.get(c.account().uid);
            return list == null ? new JsonArray() : list;
        });

        s.on("POST", "api/app/exception/save", c -> {
            d.exceptionReports.add(c.body());
            return null;
        });
    }
}
