// Stand-in for the cloud API's storage: what the app (and the seeding methods of StubServer) sent,
// kept in memory: accounts, tokens, homes with rooms and members, devices and their status,
// invitations, feedback, and the configuration the splash loads (maintenance window, languages and
// packs, app version, agreement, time zones, plan types, dictionaries, product models).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class CloudData {

    static final class Account {
        String uid;
        String email = "";
        String areaCode = "";
        String phone = "";
        /** The password exactly as the app sends it (the app encodes it before sending). */
        String password;
        String nickname = "";
        /** The temporary e-mail address and the photo URL the app last set. */
        String tmpEmail = "";
        String photo = "";
        String lang = "";
        String isocode = "";
        String agreementVer = "";
        /** Set for guest accounts: the guestId the app sends back on its next guest login. */
        String guestId = "";
        boolean blocked;
        int notice;
        int log;
        /** The push id of the install the account last signed in or updated its user info from. */
        String pushId = "";
        String deviceSecret = UUID.randomUUID().toString().replace("-", "");

        boolean isGuest() {
            return email.isEmpty() && phone.isEmpty();
        }
    }

    static final class Token {
        String token;
        String refreshToken;
        String uid;
        String deviceId;
        long expires;
        long refreshExpires;
        /** 0 while usable; else the code a request with it gets (1001 superseded, 1004 signed in elsewhere). */
        int revokedCode;
    }

    static final class Room {
        String rid;
        String name;
        /** Device ids as the app writes them ("MID", "MID#sid", "MID#sid#port", comma-separated). */
        String devices = "";
    }

    static final class Member {
        String uid;
        int owner;
        int rightCode;
        long createTime;
    }

    static final class Home {
        String hid;
        long version = 1;
        String name;
        String zoneName = "";
        int zoneOffset;
        String zoneDst = "";
        Integer lat;
        Integer lon;
        String address;
        String unit = "0000";
        int currency;
        String infoParam = "";
        String config = "0";
        final List<Room> rooms = new ArrayList<>();
        final List<Member> members = new ArrayList<>();

        Member member(String uid) {
            for (Member m : members) if (m.uid.equals(uid)) return m;
            return null;
        }
    }

    static final class Invite {
        long id;
        String hid;
        String uid;
        long createTime;
    }

    private long lastId = 10000;
    long tokenLifetime = 30L * 24 * 3600;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new LinkedHashMap<>();
    final Map<String, Home> homes = new LinkedHashMap<>();
    /** mid → the device as the app reads it (MainDevice fields); "hid" names its home. */
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** mid → {"propVer": "...", "status": [{"id","time","value"}...]}. */
    final Map<String, JsonObject> deviceStatus = new LinkedHashMap<>();
    final List<Invite> invites = new ArrayList<>();
    /** uid → unread feedback replies [{"feedbackId","time"}]. */
    final Map<String, JsonArray> unreadFeedback = new LinkedHashMap<>();
    /** The smart speakers of GET /app/voiceList [{"title","articleId","logo"}]. */
    final JsonArray smartSpeakers = new JsonArray();
    /** Bodies of api/app/exception/save, as sent. */
    final List<JsonObject> exceptionReports = new ArrayList<>();

    // splash configuration
    Long maintenanceBegin;
    Long maintenanceEnd;
    final Map<String, String> maintenanceTexts = new LinkedHashMap<>();
    String latestVersionName;
    int latestAppVer;
    int updateMode;
    String upgradeFileUrl = "";
    String agreementVersion;
    String agreementDescribe = "";
    /** code → {code, name, apm, space, pwdl}. */
    final Map<String, JsonObject> languages = new LinkedHashMap<>();
    final Map<String, String> packs = new LinkedHashMap<>();
    final Map<String, String> privatePacks = new LinkedHashMap<>();
    int packVersion;
    int privatePackVersion;
    final List<String[]> timezones = new ArrayList<>();
    int timezoneVersion;
    JsonArray planTypes = new JsonArray();
    final JsonObject dict = new JsonObject();
    JsonObject models;
    int modelVersion;
    String defaultHomeName = "Home";
    /** modelCode → the current firmware release {"versionName", "updateMode", "fileUrl"}. */
    final Map<Integer, JsonObject> firmware = new LinkedHashMap<>();
    /** The default device backgrounds offered: BackgroundBean {imageName, filePath, typeId (e.g. "SD_BG")}. */
    final List<JsonObject> backgrounds = new ArrayList<>();
    /** Device shares: {shareId, uid (sharer), hid (target home), uremark, devices [{addr, id, mid, permission}]}. */
    final List<JsonObject> shares = new ArrayList<>();
    /** Account (e-mail lower-cased, or phone number) → the last verification code "sent" to it. */
    final Map<String, String> verificationCodes = new LinkedHashMap<>();
    /** uid → the sign a password check handed out, which changing the bound e-mail or phone sends back (tmpSign). */
    final Map<String, String> bindSigns = new LinkedHashMap<>();
    String customerServiceEmail = "service@example.com";
    /** The mailbox a manual sign-up captcha is mailed to, and the last mail it got from each sender (lower-cased). */
    String captchaMailbox = "captcha@example.com";
    final Map<String, String> receivedMails = new LinkedHashMap<>();
    /** A product's code (QR text or typed) → its AddDeviceConfigBean (modelCode, model, displayModel, steps…). */
    final Map<String, JsonObject> productCodes = new LinkedHashMap<>();
    /** A product's model code → its AddDeviceConfigBean, as product and product-group distribution answer it. */
    final Map<Integer, JsonObject> distributions = new LinkedHashMap<>();
    /** mid of a hub searching for sub-devices → the model codes it searches for. */
    final Map<String, java.util.Set<Integer>> subSearches = new LinkedHashMap<>();
    /** Serial of a wired gateway the app asked to add (scanCode/add) → {did, hid}, until the gateway comes online. */
    final Map<String, JsonObject> wiredPending = new LinkedHashMap<>();
    /** Position key (WeatherEndpoints.positionKey) → its weather record (zoneName, tempF, tempStepF, weatherId, humidity…). */
    final Map<String, JsonObject> weather = new LinkedHashMap<>();

    CloudData() {
        for (String s : new String[]{"currency", "soilType", "smartWeather", "productColumn"}) dict.add(s, new JsonArray());
    }

    String newId() {
        return Long.toString(++lastId);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    boolean inMaintenance() {
        long t = now();
        return maintenanceBegin != null && maintenanceBegin <= t && t < maintenanceEnd;
    }

    // ---- accounts and tokens

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    Account byPhone(String areaCode, String phone) {
        for (Account a : accounts.values()) {
            if (!a.phone.isEmpty() && a.phone.equals(phone) && (areaCode == null || areaCode.isEmpty() || a.areaCode.equals(areaCode))) return a;
        }
        return null;
    }

    Account byGuestId(String guestId) {
        for (Account a : accounts.values()) if (a.isGuest() && a.guestId.equals(guestId)) return a;
        return null;
    }

    /** The log flag ("log") a new account starts with (OssEndpoints.setLogUploadForNewAccounts). */
    int newAccountLog;

    Account newAccount() {
        Account a = new Account();
        a.uid = newId();
        a.log = newAccountLog;
        accounts.put(a.uid, a);
        return a;
    }

    /** A new token pair for the account; its earlier tokens stop working (1004 when from another device). */
    Token issue(Account a, String deviceId) {
        for (Token t : tokens.values()) {
            if (t.uid.equals(a.uid) && t.revokedCode == 0) {
                boolean sameDevice = t.deviceId.equals(deviceId == null ? "" : deviceId);
                t.revokedCode = sameDevice ? ApiError.TOKEN_INVALID : ApiError.TOKEN_REMOTE_LOGIN;
            }
        }
        Token t = new Token();
        t.token = UUID.randomUUID().toString().replace("-", "");
        t.refreshToken = UUID.randomUUID().toString().replace("-", "");
        t.uid = a.uid;
        t.deviceId = deviceId == null ? "" : deviceId;
        t.expires = now() + tokenLifetime;
        t.refreshExpires = now() + 2 * tokenLifetime;
        tokens.put(t.token, t);
        return t;
    }

    Token tokenByRefresh(String refreshToken) {
        for (Token t : tokens.values()) if (t.refreshToken.equals(refreshToken)) return t;
        return null;
    }

    Account accountOfToken(String token) throws ApiError {
        Token t = token == null ? null : tokens.get(token);
        if (t == null) throw new ApiError(ApiError.TOKEN_INVALID, "token invalid");
        if (t.revokedCode != 0) throw new ApiError(t.revokedCode, "token no longer valid");
        if (now() >= t.expires) throw new ApiError(ApiError.TOKEN_EXPIRE, "token expired");
        Account a = accounts.get(t.uid);
        if (a == null) throw new ApiError(ApiError.TOKEN_INVALID, "account gone");
        if (a.blocked) throw new ApiError(ApiError.TOKEN_BLOCK, "account blocked");
        return a;
    }

    // ---- homes

    Home home(Account a, String hid) throws ApiError {
        Home h = hid == null ? null : homes.get(hid);
        if (h == null || h.member(a.uid) == null) throw new ApiError(ApiError.HOME_INFO_NO_FOUND, "no such home: " + hid);
        return h;
    }

    List<Home> homesOf(Account a) {
        List<Home> list = new ArrayList<>();
        for (Home h : homes.values()) if (h.member(a.uid) != null) list.add(h);
        return list;
    }

    Home newHome(Account owner, String name, String zoneName) {
        Home h = new Home();
        h.hid = newId();
        h.name = name;
        setZone(h, zoneName);
        Member m = new Member();
        m.uid = owner.uid;
        m.owner = 1;
        m.rightCode = 1;
        m.createTime = System.currentTimeMillis();
        h.members.add(m);
        homes.put(h.hid, h);
        return h;
    }

    Room newRoom(Home h, String name) {
        Room r = new Room();
        r.rid = newId();
        r.name = name;
        h.rooms.add(r);
        return r;
    }

    /**
     * zoneOffset: the zone's standard offset in minutes. zoneDst, as the app reads it (SceneLogBean):
     * "DST minutes,switch,switch,…", each switch a hex count of 10-minute steps after the previous one,
     * the first after 2020-01-01 00:00 UTC; an odd number of passed switches means daylight time.
     */
    static void setZone(Home h, String zoneName) {
        h.zoneName = zoneName == null ? "" : zoneName;
        h.zoneOffset = 0;
        h.zoneDst = "";
        ZoneRules rules;
        try {
            rules = ZoneId.of(h.zoneName).getRules();
        } catch (Exception e) {
            return;
        }
        Instant base = Instant.parse("2020-01-01T00:00:00Z");
        Instant end = Instant.parse("2038-01-01T00:00:00Z");
        h.zoneOffset = rules.getStandardOffset(Instant.now()).getTotalSeconds() / 60;
        StringBuilder sb = new StringBuilder();
        long dstMinutes = 0;
        Instant prev = base;
        if (rules.isDaylightSavings(base)) sb.append(",0");
        for (ZoneOffsetTransition t = rules.nextTransition(base); t != null && t.getInstant().isBefore(end);
             t = rules.nextTransition(t.getInstant())) {
            Instant at = t.getInstant();
            boolean before = rules.isDaylightSavings(at.minusSeconds(1));
            boolean after = rules.isDaylightSavings(at);
            if (before == after) continue;
            dstMinutes = Math.max(dstMinutes, rules.getDaylightSavings(after ? at : at.minusSeconds(1)).toMinutes());
            sb.append(',').append(Long.toHexString((at.getEpochSecond() - prev.getEpochSecond()) / 600).toUpperCase());
            prev = at;
        }
        if (sb.length() > 0) h.zoneDst = dstMinutes + sb.toString();
    }

    // ---- devices

    /** Stores a main device of the home; the MainDevice fields the app takes as non-null get empty values when absent. */
    String putDevice(String hid, JsonObject d) {
        if (!d.has("mid")) d.addProperty("mid", newId());
        d.addProperty("hid", hid);
        for (String f : new String[]{"did", "iotId", "productKey", "deviceName", "model", "name", "param", "style"}) {
            if (!d.has(f)) d.addProperty(f, "");
        }
        for (String f : new String[]{"pcode", "modelCode"}) if (!d.has(f)) d.addProperty(f, 0);
        if (!d.has("recich")) d.addProperty("recich", 1);
        if (!d.has("createTime")) d.addProperty("createTime", System.currentTimeMillis());
        if (!d.has("alerts")) d.add("alerts", new JsonArray());
        String mid = d.get("mid").getAsString();
        devices.put(mid, d);
        return mid;
    }

    List<JsonObject> devicesOf(String hid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : devices.values()) if (hid.equals(d.get("hid").getAsString())) list.add(d);
        return list;
    }

    /** Sets one status value of a main device; its propVer counts the changes. */
    void setStatus(String mid, String id, String value) {
        JsonObject st = deviceStatus.computeIfAbsent(mid, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("propVer", "0");
            o.add("status", new JsonArray());
            return o;
        });
        JsonArray list = st.getAsJsonArray("status");
        JsonObject item = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("id").getAsString().equals(id)) item = list.get(i).getAsJsonObject();
        }
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", id);
            list.add(item);
        }
        item.addProperty("time", System.currentTimeMillis());
        item.addProperty("value", value);
        st.addProperty("propVer", Long.toString(Long.parseLong(st.get("propVer").getAsString()) + 1));
    }

    // ---- JSON as the app reads it (field names of its beans: com.lorrotor.ralnolix.bean.*)

    JsonObject homeJson(Home h, Account viewer) {
        Member m = h.member(viewer.uid);
        JsonObject o = new JsonObject();
        o.addProperty("hid", h.hid);
        o.addProperty("homeVersion", h.version);
        o.addProperty("homeName", h.name);
        o.addProperty("owner", m == null ? 0 : m.owner);
        o.addProperty("rightCode", m == null ? 0 : m.rightCode);
        o.addProperty("zoneName", h.zoneName);
        o.addProperty("zoneOffset", h.zoneOffset);
        o.addProperty("zoneDst", h.zoneDst);
        if (h.lat != null) o.addProperty("lat", h.lat);
        if (h.lon != null) o.addProperty("lon", h.lon);
        if (h.address != null) o.addProperty("address", h.address);
        o.addProperty("unit", h.unit);
        o.addProperty("currency", h.currency);
        JsonArray rooms = new JsonArray();
        for (Room r : h.rooms) {
            JsonObject ro = new JsonObject();
            ro.addProperty("hid", h.hid);
            ro.addProperty("rid", r.rid);
            ro.addProperty("roomName", r.name);
            ro.addProperty("devices", r.devices);
            rooms.add(ro);
        }
        o.add("rooms", rooms);
        o.addProperty("infoParam", h.infoParam);
        o.addProperty("config", h.config);
        return o;
    }

    static JsonObject userJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", a.uid);
        u.addProperty("nickname", a.nickname);
        u.addProperty("photo", a.photo);
        u.addProperty("areaCode", a.areaCode);
        u.addProperty("phone", a.phone);
        u.addProperty("email", a.email);
        u.addProperty("tmpEmail", a.tmpEmail);
        u.addProperty("lang", a.lang);
        u.addProperty("isocode", a.isocode);
        u.addProperty("notice", a.notice);
        u.addProperty("config", "");
        u.addProperty("agreementVer", a.agreementVer);
        // The app's own IoT identity (AliMqttService signs in with it).
        u.addProperty("iotId", "app" + a.uid);
        u.addProperty("productKey", "app");
        u.addProperty("deviceName", "app" + a.uid);
        u.addProperty("deviceSecret", a.deviceSecret);
        u.addProperty("log", a.log);
        return u;
    }

    /** LoginInfo / TokenResponse fields; tokenExpired is the token's lifetime in seconds (AppUtils.setAuthTokens). */
    JsonObject tokenJson(Token t) {
        JsonObject o = new JsonObject();
        o.addProperty("refreshToken", t.refreshToken);
        o.addProperty("token", t.token);
        o.addProperty("tokenExpired", Math.max(0, t.expires - now()));
        return o;
    }
}
