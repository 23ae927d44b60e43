// Stand-in for the cloud API's home management endpoints (RalnolixClient: setHome, deleteHome,
// quitHome, addRoom, setRoom, deleteRoom, getMemberList, inviteMember, doInvite, setMemberRight,
// deleteMember, transferOwner), answered from the homes, rooms, members and invitations held. Changes to a home
// need its owner or a member with rightCode 1; deleting it needs the owner.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class HomeManagementEndpoints {
    private HomeManagementEndpoints() {
    }

    /** The caller's home of the request's hid, refused unless the caller may edit it. */
    private static CloudData.Home editable(Call c, CloudData d) throws ApiError {
        CloudData.Home h = d.home(c.account(), c.param("hid"));
        CloudData.Member m = h.member(c.account().uid);
        if (m.owner != 1 && m.rightCode != 1) throw new ApiError(ApiError.NO_RIGHT, "no right to change this home");
        return h;
    }

    private static CloudData.Room room(CloudData.Home h, String rid) throws ApiError {
        for (CloudData.Room r : h.rooms) if (r.rid.equals(rid)) return r;
        throw new ApiError(ApiError.PARAM_INVALID, "no such room: " + rid);
    }

    private static JsonObject version(CloudData.Home h) {
        JsonObject o = new JsonObject();
        o.addProperty("homeVersion", h.version);
        return o;
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Body: hid and any of homeName, zoneName, lat, lon (micro-degrees), address, unit, currency,
        // infoParam; a position set without updateTempPosition=true becomes the home's formal one (config bit 0).
        s.on("POST", "/app/member/appHome/update", c -> {
            CloudData.Home h = editable(c, d);
            if (c.param("homeName") != null) h.name = c.param("homeName");
            if (c.param("zoneName") != null) CloudData.setZone(h, c.param("zoneName"));
            if (c.param("lat") != null && c.param("lon") != null) {
                h.lat = c.intParam("lat", 0);
                h.lon = c.intParam("lon", 0);
                if (!"true".equals(c.param("updateTempPosition"))) h.config = Integer.toHexString(Integer.parseInt(h.config, 16) | 1);
            }
            if (c.param("address") != null) h.address = c.param("address");
            if (c.param("unit") != null) h.unit = c.param("unit");
            if (c.param("currency") != null) h.currency = c.intParam("currency", 0);
            if (c.param("infoParam") != null) h.infoParam = c.param("infoParam");
            h.version++;
            JsonObject o = version(h);
            o.addProperty("config", h.config);
            return o;
        });

        s.on("POST", "/app/member/appHome/delete", c -> {
            CloudData.Home h = d.home(c.account(), c.param("hid"));
            if (h.member(c.account().uid).owner != 1) throw new ApiError(ApiError.NO_RIGHT, "only the owner deletes a home");
            d.homes.remove(h.hid);
            return null;
        });

        s.on("POST", "/app/member/appHome/quit", c -> {
            CloudData.Home h = d.home(c.account(), c.param("hid"));
            h.members.remove(h.member(c.account().uid));
            h.version++;
            return null;
        });

        // Body: hid, roomName; answers AddRoomResponse.
        s.on("POST", "/app/member/appHome/room/create", c -> {
            CloudData.Home h = editable(c, d);
            CloudData.Room r = d.newRoom(h, c.required("roomName"));
            h.version++;
            JsonObject o = version(h);
            o.addProperty("hid", h.hid);
            o.addProperty("rid", r.rid);
            o.addProperty("devices", r.devices);
            o.addProperty("homeName", h.name);
            return o;
        });

        // Body: hid, rid and roomName or devices.
        s.on("POST", "/app/member/appHome/room/update", c -> {
            CloudData.Home h = editable(c, d);
            CloudData.Room r = room(h, c.required("rid"));
            if (c.param("roomName") != null) r.name = c.param("roomName");
            if (c.param("devices") != null) r.devices = c.param("devices");
            h.version++;
            return version(h);
        });

        s.on("POST", "/app/member/appHome/room/delete", c -> {
            CloudData.Home h = editable(c, d);
            h.rooms.remove(room(h, c.required("rid")));
            h.version++;
            return version(h);
        });

        // Member: uid, nickname, email, areaCode, phone, photo, owner, rightCode, createTime, hid.
        s.on("GET", "/app/member/appHome/member/list", c -> {
            CloudData.Home h = d.home(c.account(), c.param("hid"));
            JsonArray list = new JsonArray();
            for (CloudData.Member m : h.members) {
                CloudData.Account a = d.accounts.get(m.uid);
                JsonObject o = new JsonObject();
                o.addProperty("uid", m.uid);
                o.addProperty("nickname", a.nickname);
                o.addProperty("email", a.email);
                o.addProperty("areaCode", a.areaCode);
                o.addProperty("phone", a.phone);
                o.addProperty("photo", a.photo);
                o.addProperty("owner", m.owner);
                o.addProperty("rightCode", m.rightCode);
                o.addProperty("createTime", m.createTime);
                o.addProperty("hid", h.hid);
                list.add(o);
            }
            return list;
        });

        // Body: hid and email or phone of the invited account.
        s.on("POST", "/app/member/appHome/invite/create", c -> {
            CloudData.Home h = editable(c, d);
            CloudData.Account a = c.param("email") != null ? d.byEmail(c.param("email")) : d.byPhone(null, c.param("phone", ""));
            if (a == null) throw new ApiError(ApiError.ACCOUNT_NOT_FOUND, "no such account");
            CloudData.Invite i = new CloudData.Invite();
            i.id = Long.parseLong(d.newId());
            i.hid = h.hid;
            i.uid = a.uid;
            i.createTime = System.currentTimeMillis();
            d.invites.add(i);
            PushEndpoints.invited(s, i.id, h.hid, a.uid);
            return null;
        });

        // Body: id of the caller's invitation, acceptFlag 1 joins the home (rightCode 0), 0 declines.
        s.on("POST", "/app/member/appHome/invite/accept", c -> {
            CloudData.Account a = c.account();
            String id = c.required("id");
            CloudData.Invite found = null;
            for (CloudData.Invite i : d.invites) if (Long.toString(i.id).equals(id) && i.uid.equals(a.uid)) found = i;
            CloudData.Home h = found == null ? null : d.homes.get(found.hid);
            if (h == null) throw new ApiError(ApiError.HOME_INFO_NO_FOUND, "no such invitation: " + id);
            d.invites.remove(found);
            if (c.intParam("acceptFlag", 0) == 1 && h.member(a.uid) == null) {
                CloudData.Member m = new CloudData.Member();
                m.uid = a.uid;
                m.createTime = System.currentTimeMillis();
                h.members.add(m);
                h.version++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("hid", h.hid);
            return o;
        });

        s.on("POST", "/app/member/appHome/member/right/update", c -> {
            CloudData.Home h = editable(c, d);
            CloudData.Member m = h.member(c.required("uid"));
            if (m == null || m.owner == 1) throw new ApiError(ApiError.PARAM_INVALID, "not a member");
            m.rightCode = c.intParam("rightCode", 0);
            return null;
        });

        // Body: hid and uid of the member who becomes the owner; only the owner hands the home on.
        s.on("POST", "/app/member/appHome/owner/transfer", c -> {
            CloudData.Home h = d.home(c.account(), c.param("hid"));
            CloudData.Member owner = h.member(c.account().uid), m = h.member(c.required("uid"));
            if (owner.owner != 1) throw new ApiError(ApiError.NO_RIGHT, "only the owner transfers a home");
            if (m == null || m == owner) throw new ApiError(ApiError.PARAM_INVALID, "not a member");
            owner.owner = 0;
            m.owner = 1;
            h.version++;
            return null;
        });

        s.on("POST", "/app/member/appHome/member/delete", c -> {
            CloudData.Home h = editable(c, d);
            CloudData.Member m = h.member(c.required("uid"));
            if (m == null || m.owner == 1) throw new ApiError(ApiError.PARAM_INVALID, "not a member");
            h.members.remove(m);
            h.version++;
            return null;
        });
    }
}
