// Stand-in for the cloud API's device settings, firmware and sharing endpoints the gateway and
// device settings pages call (RalnolixClient: setDevice = main/update, getBackgroundList = defaultBackground, deleteDevice = main/delete,
// getDeviceSoftUpdate = firmware/upgrade/info/v2, changeDevice = main/replace, changeBleDeviceConn = sub/bluetoothChangeConn, doDeviceSoftUpdate = firmware/upgrade/execute,
// getShareHomeInfo, scanDeviceShareCode, addDeviceShare, updatePermission, updateRemark, deleteDeviceShare), answered from the devices held, the
// firmware releases seeded per model code and the shares made (a home's share code is "share-<hid>").
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class DeviceSettingsEndpoints {
    private DeviceSettingsEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        registerShares(s);
        registerShareEdits(s);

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
            remove(d, dev);
            return homeVersion(d, dev);
        });

        // Body: hid, mid (the device kept: its name, rooms and sub-devices) and newMid (the hardware
        // that takes its place); the kept device takes the new one's identity and the new entry leaves the home.
        s.on("POST", "/app/device/main/replace", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            JsonObject fresh = d.devices.get(c.required("newMid"));
            if (fresh == null || !fresh.get("hid").equals(dev.get("hid"))) throw new ApiError(ApiError.PARAM_INVALID, "no such device");
            for (String k : new String[] {"deviceName", "productKey", "iotId", "mac", "softVer"}) {
                if (fresh.has(k)) dev.add(k, fresh.get(k)); else dev.remove(k);
            }
            remove(d, fresh);
            return homeVersion(d, dev);
        });

        // changeBleDeviceConn. Body: mid and addr of a sub-device and targetMid, a main device of the same home; the
        // sub-device moves under it at its first free address, and the rooms that list it follow it.
        s.on("POST", "/app/device/sub/bluetoothChangeConn", c -> {
            JsonObject dev = DeviceControlEndpoints.ownDevice(d, c);
            JsonObject target = d.devices.get(c.required("targetMid"));
            JsonObject sub = DeviceControlEndpoints.subDevice(dev, null, c.intParam("addr", -1));
            if (sub == null || target == null || !target.get("hid").equals(dev.get("hid"))) throw new ApiError(ApiError.PARAM_INVALID, "no such device");
            if (!target.has("subDevices")) target.add("subDevices", new com.google.gson.JsonArray());
            int addr = 1;
            while (DeviceControlEndpoints.subDevice(target, null, addr) != null) addr++;
            dev.getAsJsonArray("subDevices").remove(sub);
            sub.addProperty("addr", addr);
            target.getAsJsonArray("subDevices").add(sub);
            String from = dev.get("mid").getAsString() + "#" + sub.get("sid").getAsString(), to = target.get("mid").getAsString() + "#" + sub.get("sid").getAsString();
            for (CloudData.Room r : d.homes.get(dev.get("hid").getAsString()).rooms) r.devices = r.devices.replace(from, to);
            return homeVersion(d, dev);
        });

        // getBackgroundList. Query: type (e.g. "SD_BG"); answers [BackgroundListBean {type, list [BackgroundBean]}] of the
        // backgrounds held for that type, or an empty list.
        s.on("GET", "/app/defaultBackground", c -> {
            String type = c.required("type");
            com.google.gson.JsonArray found = new com.google.gson.JsonArray();
            for (JsonObject bg : d.backgrounds) if (bg.get("typeId").getAsString().equals(type)) found.add(bg);
            com.google.gson.JsonArray lists = new com.google.gson.JsonArray();
            if (found.size() == 0) return lists;
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.add("list", found);
            lists.add(o);
            return lists;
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

    /** DeviceShareInfo of a share: code, shareId, shareHId, shareHomeName, uremark, devices [{addr, id, mid, permission}]. */
    static void registerShares(StubServer s) {
        CloudData d = s.data;

        // The share the caller made, or no data when there is none.
        s.on("GET", "/app/member/share/device/getByHid", c -> {
            CloudData.Account a = c.account();
            for (JsonObject share : d.shares) if (share.get("uid").getAsString().equals(a.uid)) return shareJson(d, share);
            return null;
        });

        // code: a home's share code ("share-<hid>"); answers the share into that home (new: shareId 0, no devices).
        s.on("GET", "/app/member/share/scan", c -> {
            CloudData.Account a = c.account();
            String code = c.required("code");
            CloudData.Home h = code.startsWith("share-") ? d.homes.get(code.substring(6)) : null;
            if (h == null) throw new ApiError(ApiError.PARAM_INVALID, "no such share code");
            for (JsonObject share : d.shares) {
                if (share.get("uid").getAsString().equals(a.uid) && share.get("hid").getAsString().equals(h.hid)) return shareJson(d, share);
            }
            JsonObject share = new JsonObject();
            share.addProperty("code", code);
            share.addProperty("hid", h.hid);
            share.add("devices", new com.google.gson.JsonArray());
            return shareJson(d, share);
        });

        // Body: code + uremark (a new share) or shareId, and devices [{addr, mid, permission}] of the caller's homes.
        s.on("POST", "/app/member/share/device/add", c -> {
            CloudData.Account a = c.account();
            JsonObject share = null;
            String shareId = c.param("shareId");
            for (JsonObject sh : d.shares) if (sh.get("shareId").getAsString().equals(shareId) && sh.get("uid").getAsString().equals(a.uid)) share = sh;
            if (share == null) {
                String code = c.required("code");
                CloudData.Home h = code.startsWith("share-") ? d.homes.get(code.substring(6)) : null;
                if (h == null) throw new ApiError(ApiError.PARAM_INVALID, "no such share code");
                share = new JsonObject();
                share.addProperty("shareId", Long.parseLong(d.newId()));
                share.addProperty("uid", a.uid);
                share.addProperty("hid", h.hid);
                share.addProperty("uremark", c.param("uremark", ""));
                share.add("devices", new com.google.gson.JsonArray());
                d.shares.add(share);
            }
            for (JsonElement e : c.body().getAsJsonArray("devices")) {
                JsonObject dev = e.getAsJsonObject().deepCopy();
                JsonObject held = d.devices.get(dev.get("mid").getAsString());
                if (held == null || d.homes.get(held.get("hid").getAsString()).member(a.uid) == null) {
                    throw new ApiError(ApiError.PARAM_INVALID, "no such device");
                }
                dev.addProperty("id", Long.parseLong(d.newId()));
                share.getAsJsonArray("devices").add(dev);
            }
            d.homes.get(share.get("hid").getAsString()).version++;
            return shareJson(d, share);
        });
    }

    /** Edits of the caller's shares: a shared device's permission, the share's remark, revoked devices. */
    private static void registerShareEdits(StubServer s) {
        CloudData d = s.data;

        // Body: id (of a shared device entry), permission (1 manage, 2 operate, 3 view).
        s.on("POST", "/app/member/share/device/updatePermission", c -> {
            String id = c.required("id");
            JsonObject share = ownShare(d, c, sh -> sharedDevice(sh, id) != null);
            sharedDevice(share, id).addProperty("permission", c.intParam("permission", 3));
            d.homes.get(share.get("hid").getAsString()).version++;
            return null;
        });

        // Body: shareId, uremark.
        s.on("POST", "/app/member/share/updateRemark", c -> {
            String shareId = c.required("shareId");
            ownShare(d, c, sh -> sh.get("shareId").getAsString().equals(shareId)).addProperty("uremark", c.required("uremark"));
            return null;
        });

        // Body: ids [of shared device entries]; each leaves its share and the home it was shared into.
        s.on("POST", "/app/member/share/device/delete", c -> {
            JsonElement ids = c.body().get("ids");
            if (ids == null || !ids.isJsonArray()) throw new ApiError(ApiError.PARAM_INVALID, "ids");
            for (JsonElement e : ids.getAsJsonArray()) {
                String id = e.getAsString();
                JsonObject share = ownShare(d, c, sh -> sharedDevice(sh, id) != null);
                share.getAsJsonArray("devices").remove(sharedDevice(share, id));
                d.homes.get(share.get("hid").getAsString()).version++;
            }
            return null;
        });
    }

    private static JsonObject ownShare(CloudData d, Call c, java.util.function.Predicate<JsonObject> which) throws ApiError {
        CloudData.Account a = c.account();
        for (JsonObject sh : d.shares) if (sh.get("uid").getAsString().equals(a.uid) && which.test(sh)) return sh;
        throw new ApiError(ApiError.PARAM_INVALID, "no such share");
    }

    private static JsonObject sharedDevice(JsonObject share, String id) {
        for (JsonElement e : share.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject shareJson(CloudData d, JsonObject share) {
        JsonObject o = new JsonObject();
        if (share.has("code")) o.add("code", share.get("code"));
        o.addProperty("shareId", share.has("shareId") ? share.get("shareId").getAsLong() : 0);
        o.addProperty("shareHId", Long.parseLong(share.get("hid").getAsString()));
        o.addProperty("shareHomeName", d.homes.get(share.get("hid").getAsString()).name);
        if (share.has("uremark")) o.add("uremark", share.get("uremark"));
        o.add("devices", share.getAsJsonArray("devices").deepCopy());
        return o;
    }

    /** The device leaves the devices held, its status and the rooms that list it. */
    private static void remove(CloudData d, JsonObject dev) {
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
