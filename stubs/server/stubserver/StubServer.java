// Stand-in for the app's cloud API (the Retrofit interface com.lorrotor.ralnolix.api.http.RalnolixClient):
// a plain in-memory HTTP server on 127.0.0.1 that keeps what the app sends and answers from it, in the
// reply envelope the app reads ({"code": 0 | error code, "msg": "...", "data": ...}; see
// com.lorrotor.ralnolix.api.http.response.base.BaseResponse and app.response.ResponseMapper).
// Endpoints live in the *Endpoints classes, one handler per method + path; tests and the start
// launcher seed the server through the public methods below.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One endpoint: returns the reply's "data" (a JsonElement, a bean Gson can write, null, or a {@link Raw} body). */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** A body sent as is, without the envelope (language packs, files). */
    public static final class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final Gson GSON = new Gson();
    /** Where the language packs are served: GET /lang/text_<lang>.json and text_<lang>_private.json. */
    static final String PACK_DIR = "/lang/";
    static final String MAINTENANCE_PATH = "/app/maintenance";

    final CloudData data = new CloudData();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final int requestedPort;
    private final LinkkitEndpoints linkkit;
    private HttpServer server;
    private ExecutorService executor;

    /** @param port the port to listen on, 0 for any free one */
    public StubServer(int port) {
        this.requestedPort = port;
        SplashEndpoints.register(this);
        AccountEndpoints.register(this);
        RegisterEndpoints.register(this);
        HomeEndpoints.register(this);
        HomeManagementEndpoints.register(this);
        WebEndpoints.register(this);
        DeviceControlEndpoints.register(this);
        DeviceSettingsEndpoints.register(this);
        linkkit = LinkkitEndpoints.register(this);
        ServiceEndpoints.register(this);
        PlanEndpoints.register(this);
        AddDeviceEndpoints.register(this);
        BleAddEndpoints.register(this);
        PushEndpoints.register(this);
        OssEndpoints.register(this);
        SensorEndpoints.register(this);
        WeatherEndpoints.register(this);
        SubDeviceDeleteEndpoints.register(this);
        CaptchaEndpoints.register(this);
        BleUploadEndpoints.register(this);
    }

    /** Queues a device-cloud message (topic, JSON payload) for the account's Linkkit connection. */
    public void pushLinkkitMessage(String uid, String topic, String payload) {
        linkkit.push(uid, topic, payload);
    }

    /** Drops the Linkkit connection once: the next ask of the device cloud fails (HTTP 500). */
    public void dropLinkkitConnection() {
        linkkit.dropNext = true;
    }

    /** The next request to the endpoint (method, path) fails once, as a server error (HTTP 500). */
    public void failNext(String method, String path) {
        synchronized (failNext) {
            failNext.add(method.toUpperCase(Locale.ROOT) + " " + normalise(path));
        }
    }

    private final java.util.Set<String> failNext = new java.util.HashSet<>();

    /** Adds (or replaces) the handler of one endpoint; the path may be given with or without its leading slash. */
    public void on(String method, String path, Handler handler) {
        routes.put(method.toUpperCase(Locale.ROOT) + " " + normalise(path), handler);
    }

    static String normalise(String path) {
        String p = "/" + path.replaceAll("/{2,}", "/").replaceAll("^/+", "");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public synchronized StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    /** Runs when the server stops (side servers an endpoint file started). */
    void onStop(Runnable r) {
        synchronized (stopActions) {
            stopActions.add(r);
        }
    }

    private final List<Runnable> stopActions = new ArrayList<>();

    public synchronized void stop() {
        synchronized (stopActions) {
            stopActions.forEach(Runnable::run);
            stopActions.clear();
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/": the one base URL setting of the app points here. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** "METHOD /path" of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- serving

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            // The request target as sent: URI would read "//app/…" as a host.
            String target = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z][a-zA-Z+.-]*://[^/]*", "");
            int q = target.indexOf('?');
            String rawQuery = q < 0 ? null : target.substring(q + 1);
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = normalise(URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(method + " " + path);
            }
            synchronized (failNext) {
                if (failNext.remove(method + " " + path)) {
                    send(ex, 500, "text/plain; charset=utf-8", "failed once".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            Object result;
            byte[] out;
            int code = 0;
            String msg = "";
            Handler h = routes.get(method + " " + path);
            if (h == null && !(method.equals("GET") && path.startsWith(PACK_DIR))) {
                System.err.println("stubserver: no endpoint for " + method + " " + path);
                send(ex, 404, "application/json; charset=utf-8", envelope(404, "no endpoint " + method + " " + path, null));
                return;
            }
            synchronized (data) {
                try {
                    if (h == null) {
                        result = pack(path.substring(PACK_DIR.length()));
                        if (result == null) {
                            send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
                            return;
                        }
                    } else {
                        if (data.inMaintenance() && !path.equals(MAINTENANCE_PATH)) {
                            throw new ApiError(ApiError.SERVER_MAINTENANCE, "server maintenance");
                        }
                        result = h.handle(new Call(method, path, rawQuery, ex.getRequestHeaders(), body, data));
                    }
                } catch (ApiError e) {
                    result = null;
                    code = e.code;
                    msg = e.getMessage();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                // Written while the data is locked: a reply may hold stored JSON.
                out = result instanceof Raw ? ((Raw) result).bytes : envelope(code, msg, result);
            }
            send(ex, 200, result instanceof Raw ? ((Raw) result).contentType : "application/json; charset=utf-8", out);
        }
    }

    private Raw pack(String file) {
        String text = null;
        if (file.startsWith("text_") && file.endsWith("_private.json")) {
            text = data.privatePacks.get(file.substring(5, file.length() - "_private.json".length()));
        } else if (file.startsWith("text_") && file.endsWith(".json")) {
            text = data.packs.get(file.substring(5, file.length() - ".json".length()));
        }
        return text == null ? null : new Raw("application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope: code, msg and data (left out when null; no "ts", so the app keeps its clock offset). */
    static byte[] envelope(int code, String msg, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg == null ? "" : msg);
        if (result != null) o.add("data", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    // ---- seeding (tests and the start launcher)

    /** An account signed in by e-mail; password exactly as the app sends it (already encoded by the app). Returns its uid. */
    public String addAccount(String email, String password) {
        synchronized (data) {
            CloudData.Account a = data.newAccount();
            a.email = email;
            a.password = password;
            return a.uid;
        }
    }

    /** An account signed in by phone number and area code (e.g. "1"). Returns its uid. */
    public String addPhoneAccount(String areaCode, String phone, String password) {
        synchronized (data) {
            CloudData.Account a = data.newAccount();
            a.areaCode = areaCode;
            a.phone = phone;
            a.password = password;
            return a.uid;
        }
    }

    /** Gives the account a phone number (with its area code) and a temporary e-mail address ("" for none). */
    public void setContacts(String uid, String areaCode, String phone, String tmpEmail) {
        synchronized (data) {
            CloudData.Account a = data.accounts.get(uid);
            a.areaCode = areaCode;
            a.phone = phone;
            a.tmpEmail = tmpEmail;
        }
    }

    /** A blocked account cannot sign in and its tokens get code 1005. */
    public void setAccountBlocked(String uid, boolean blocked) {
        synchronized (data) {
            data.accounts.get(uid).blocked = blocked;
        }
    }

    /** Lifetime of tokens issued from now on (default 30 days); refresh tokens live twice as long. */
    public void setTokenLifetime(long seconds) {
        synchronized (data) {
            data.tokenLifetime = seconds;
        }
    }

    /**
     * A maintenance window, in epoch seconds, with its notice per language code ("[start-time]" and
     * "[end-time]" in a text are filled in by the app). While it is open every other endpoint answers 1000.
     */
    public void setMaintenance(long beginSeconds, long endSeconds, Map<String, String> textsByLang) {
        synchronized (data) {
            data.maintenanceBegin = beginSeconds;
            data.maintenanceEnd = endSeconds;
            data.maintenanceTexts.clear();
            data.maintenanceTexts.putAll(textsByLang);
        }
    }

    public void clearMaintenance() {
        synchronized (data) {
            data.maintenanceBegin = null;
            data.maintenanceEnd = null;
            data.maintenanceTexts.clear();
        }
    }

    /** The newest Android app version; updateMode 1 = optional, 2 = forced. */
    public void setLatestVersion(String versionName, int updateMode) {
        setLatestVersion(versionName, 0, updateMode, "");
    }

    public void setLatestVersion(String versionName, int appVer, int updateMode, String fileUrl) {
        synchronized (data) {
            data.latestVersionName = versionName;
            data.latestAppVer = appVer;
            data.updateMode = updateMode;
            data.upgradeFileUrl = fileUrl;
        }
    }

    /** The current user agreement; describe holds "_A_" (agreement) and "_P_" (privacy policy) where the links go. */
    public void setAgreementVersion(String version, String describe) {
        synchronized (data) {
            data.agreementVersion = version;
            data.agreementDescribe = describe;
        }
    }

    /** A language of the list (LanguageBean: apm 0 = AM/PM before the time, space 1 = words spaced, pwdl). */
    public void addLanguage(String code, String name, int apm, int space, int pwdl) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", name);
        o.addProperty("apm", apm);
        o.addProperty("space", space);
        o.addProperty("pwdl", pwdl);
        synchronized (data) {
            data.languages.put(code, o);
        }
    }

    /** One text of a language's public pack (e.g. a text with its placeholders); the pack gets a new version. */
    public void setText(String lang, String key, String text) {
        synchronized (data) {
            JsonObject pack = JsonParser.parseString(data.packs.get(lang)).getAsJsonObject();
            pack.addProperty(key, text);
            addLanguagePack(lang, pack.toString());
        }
    }

    /** The public text pack of a language (key → text); the language joins the list if it is not in it. */
    public void addLanguagePack(String lang, Map<String, String> texts) {
        addLanguagePack(lang, GSON.toJson(texts));
    }

    public void addLanguagePack(String lang, String json) {
        JsonParser.parseString(json).getAsJsonObject();
        synchronized (data) {
            data.packs.put(lang, json);
            data.packVersion++;
        }
    }

    public void addPrivateLanguagePack(String lang, Map<String, String> texts) {
        synchronized (data) {
            data.privatePacks.put(lang, GSON.toJson(texts));
            data.privatePackVersion++;
        }
    }

    /** A pack with a readable English text for each key, made from the key itself: "login_title" → "Login title". */
    public static Map<String, String> textsFromKeys(Collection<String> keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) {
            String t = k.replace('_', ' ').trim();
            m.put(k, t.isEmpty() ? k : Character.toUpperCase(t.charAt(0)) + t.substring(1));
        }
        return m;
    }

    /** Keys of the error texts for the codes this server answers with ("error_code_<code>"). */
    public static List<String> errorCodeKeys() {
        List<String> keys = new ArrayList<>();
        for (int c : ApiError.TEXT_CODES) keys.add("error_code_" + c);
        return keys;
    }

    public void addTimezone(String zone, String countryCode) {
        synchronized (data) {
            data.timezones.add(new String[]{zone, countryCode});
            data.timezoneVersion++;
        }
    }

    /** Time zones from a tz database table (zone.tab / zone1970.tab: country codes, coordinates, zone name). */
    public void addTimezonesFromZoneTab(Path zoneTab) throws IOException {
        for (String line : Files.readAllLines(zoneTab)) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split("\t");
            if (f.length < 3) continue;
            for (String cc : f[0].split(",")) addTimezone(f[2], cc);
        }
    }

    /** Smart irrigation plan types, as a JSON array of SmartIrrPlanTypeResponse. */
    public void setPlanTypes(String jsonArray) {
        JsonArray a = JsonParser.parseString(jsonArray).getAsJsonArray();
        synchronized (data) {
            data.planTypes = a;
        }
    }

    /** One dictionary section ("currency", "soilType", "smartWeather", "productColumn") as a JSON array. */
    public void setDictSection(String section, String jsonArray) {
        JsonArray a = JsonParser.parseString(jsonArray).getAsJsonArray();
        synchronized (data) {
            data.dict.add(section, a);
        }
    }

    /** The product model catalogue (RecDeviceModelResponse: version, groupCodes, groups, modelCodes, models). */
    public void setDeviceModels(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        synchronized (data) {
            data.modelVersion++;
            if (!o.has("version")) o.addProperty("version", Integer.toString(data.modelVersion));
            data.models = o;
        }
    }

    /** Name of the home made for an account that asks for its list with createDefault=1 and has none. */
    public void setDefaultHomeName(String name) {
        synchronized (data) {
            data.defaultHomeName = name;
        }
    }

    /** A home owned by the account, in the time zone (e.g. "Europe/Berlin"). Returns its hid. */
    public String addHome(String ownerUid, String name, String zoneName) {
        synchronized (data) {
            return data.newHome(data.accounts.get(ownerUid), name, zoneName).hid;
        }
    }

    public String addRoom(String hid, String name) {
        synchronized (data) {
            CloudData.Home h = data.homes.get(hid);
            h.version++;
            return data.newRoom(h, name).rid;
        }
    }

    /** The room's devices as the app writes them ("MID", "MID#sid", "MID#sid#port", comma-separated). */
    public void setRoomDevices(String hid, String rid, String devices) {
        synchronized (data) {
            CloudData.Home h = data.homes.get(hid);
            for (CloudData.Room r : h.rooms) if (r.rid.equals(rid)) r.devices = devices;
            h.version++;
        }
    }

    /** Sets the home's position (micro-degrees) as its formal location (config bit 0). */
    public void setHomePosition(String hid, int latE6, int lonE6) {
        synchronized (data) {
            CloudData.Home h = data.homes.get(hid);
            h.lat = latE6;
            h.lon = lonE6;
            h.config = Integer.toHexString(Integer.parseInt(h.config, 16) | 1);
            h.version++;
        }
    }

    /** The weather record the weather service holds for a position (micro-degrees): JSON with zoneName, tempF
     *  (°F now), tempStepF (change per hour), weatherId, humidity, windSpeedKmph, windDir, chanceofrain, uvi, sunrise, sunset. */
    public void setWeather(int latE6, int lonE6, String recordJson) {
        synchronized (data) {
            data.weather.put(WeatherEndpoints.positionKey(latE6, lonE6), JsonParser.parseString(recordJson).getAsJsonObject());
        }
    }

    /** Makes the account a member (not owner) of the home; rightCode 1 may edit. */
    public void addMember(String hid, String uid, int rightCode) {
        synchronized (data) {
            CloudData.Member m = new CloudData.Member();
            m.uid = uid;
            m.rightCode = rightCode;
            m.createTime = System.currentTimeMillis();
            CloudData.Home h = data.homes.get(hid);
            h.members.add(m);
            h.version++;
        }
    }

    /** A main device in the home, as a JSON object of MainDevice fields; a missing "mid" is made. Returns the mid. */
    public String addDevice(String hid, String deviceJson) {
        JsonObject d = JsonParser.parseString(deviceJson).getAsJsonObject();
        synchronized (data) {
            return data.putDevice(hid, d);
        }
    }

    /** One status value (QueryDParam id → value) of a main device, as multipleDeviceStatus reports it. */
    public void setDeviceStatus(String mid, String id, String value) {
        synchronized (data) {
            data.setStatus(mid, id, value);
        }
    }

    /** An invitation of the account into the home. Returns its id. */
    public long addInvite(String hid, String uid) {
        synchronized (data) {
            CloudData.Invite i = new CloudData.Invite();
            i.id = Long.parseLong(data.newId());
            i.hid = hid;
            i.uid = uid;
            i.createTime = System.currentTimeMillis();
            data.invites.add(i);
            return i.id;
        }
    }

    /** A smart speaker of the linking list; its guide page is served at web/article/<articleId>.html. */
    public void addSmartSpeaker(String title, String articleId, String logo) {
        WebEndpoints.addSmartSpeaker(this, title, articleId, logo);
    }

    /** An unread reply to the account's feedback; time in epoch milliseconds. */
    public void addUnreadFeedback(String uid, long feedbackId, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("feedbackId", feedbackId);
        o.addProperty("time", time);
        synchronized (data) {
            data.unreadFeedback.computeIfAbsent(uid, k -> new JsonArray()).add(o);
        }
    }

    /** The current firmware release of a model; updateMode 1 = optional, 2 = forced. */
    public void setFirmware(int modelCode, String versionName, int updateMode) {
        JsonObject o = new JsonObject();
        o.addProperty("versionName", versionName);
        o.addProperty("updateMode", updateMode);
        o.addProperty("fileUrl", "");
        synchronized (data) {
            data.firmware.put(modelCode, o);
        }
    }

    /** A default device background of the type (e.g. "SD_BG") that the background list offers. */
    public void addBackground(String typeId, String imageName, String filePath) {
        JsonObject o = new JsonObject();
        o.addProperty("imageName", imageName);
        o.addProperty("filePath", filePath);
        o.addProperty("typeId", typeId);
        synchronized (data) {
            data.backgrounds.add(o);
        }
    }

    /** A share the account made into the home: remark, devices as JSON [{addr, mid, permission}] (ids are made). Returns its shareId. */
    public long addShare(String uid, String hid, String remark, String devicesJson) {
        synchronized (data) {
            JsonObject share = new JsonObject();
            long shareId = Long.parseLong(data.newId());
            share.addProperty("shareId", shareId);
            share.addProperty("uid", uid);
            share.addProperty("hid", hid);
            share.addProperty("uremark", remark);
            JsonArray devices = JsonParser.parseString(devicesJson).getAsJsonArray();
            for (JsonElement e : devices) e.getAsJsonObject().addProperty("id", Long.parseLong(data.newId()));
            share.add("devices", devices);
            data.shares.add(share);
            return shareId;
        }
    }

    // ---- what the server holds (for tests)

    /** A copy of the share the account made (shareId, uid, hid, uremark, devices [{addr, id, mid, permission}]), or null. */
    public JsonObject shareOf(String uid) {
        synchronized (data) {
            for (JsonObject sh : data.shares) if (sh.get("uid").getAsString().equals(uid)) return sh.deepCopy();
            return null;
        }
    }

    /** A copy of the main device as the server holds it, or null when it has none by that mid. */
    public JsonObject device(String mid) {
        synchronized (data) {
            JsonObject d = data.devices.get(mid);
            return d == null ? null : d.deepCopy();
        }
    }

    /** The last verification code "sent" to the e-mail or phone number, or null. */
    public String lastVerificationCode(String account) {
        synchronized (data) {
            return data.verificationCodes.get(account.toLowerCase());
        }
    }

    /** The password the account with this e-mail (or phone) holds, as the app sent it; null when there is no such account. */
    public String passwordOf(String account) {
        synchronized (data) {
            CloudData.Account a = account.contains("@") ? data.byEmail(account) : data.byPhone(null, account);
            return a == null ? null : a.password;
        }
    }

    /** A mail from the address arrives at the server's captcha mailbox (the user mailing the sign-up captcha). */
    public void receiveMail(String from, String text) {
        synchronized (data) {
            data.receivedMails.put(from.toLowerCase(), text);
        }
    }

    /** The uid of the account a token was issued to, or null. */
    public String uidOfToken(String token) {
        synchronized (data) {
            CloudData.Token t = data.tokens.get(token);
            return t == null ? null : t.uid;
        }
    }

    /** The account's user fields as sign-in answers them (nickname, notice, …). */
    public JsonObject user(String uid) {
        synchronized (data) {
            return CloudData.userJson(data.accounts.get(uid));
        }
    }

    /** The account's homes as getHomeList answers them. */
    public JsonArray homes(String uid) {
        synchronized (data) {
            JsonArray a = new JsonArray();
            CloudData.Account acc = data.accounts.get(uid);
            for (CloudData.Home h : data.homesOf(acc)) a.add(data.homeJson(h, acc));
            return a;
        }
    }

    /** Bodies the app sent to api/app/exception/save. */
    public List<JsonObject> exceptionReports() {
        synchronized (data) {
            return new ArrayList<>(data.exceptionReports);
        }
    }

    /**
     * For manual tries: {@code java stubserver.StubServer [port] [--keys FILE] [--account EMAIL PASSWORD] [--zonetab FILE]}.
     * --keys gives an English pack made from the keys in FILE (one a line); blocks until killed.
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        StubServer s = null;
        List<String[]> accounts = new ArrayList<>();
        Path keys = null;
        Path zoneTab = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--keys": keys = Path.of(args[++i]); break;
                case "--account": accounts.add(new String[]{args[++i], args[++i]}); break;
                case "--zonetab": zoneTab = Path.of(args[++i]); break;
                default: port = Integer.parseInt(args[i]);
            }
        }
        s = new StubServer(port);
        if (keys != null) {
            List<String> list = new ArrayList<>();
            for (String l : Files.readAllLines(keys)) if (!l.isBlank()) list.add(l.trim());
            list.addAll(errorCodeKeys());
            s.addLanguage("en", "English", 1, 1, 3);
            s.addLanguagePack("en", textsFromKeys(list));
        }
        for (String[] a : accounts) s.addAccount(a[0], a[1]);
        if (zoneTab != null) s.addTimezonesFromZoneTab(zoneTab);
        s.start();
        System.out.println("stubserver listening at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
