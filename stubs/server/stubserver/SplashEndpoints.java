// Stand-in for the cloud API endpoints the splash loads its configuration from (RalnolixClient:
// getMaintenance, getLanguageList, getLanguageConfig, getLanguage(@Url), upgradeCheck, agreementCheck,
// getZoneByCondition, getPlanType, getDict, getDeviceModelJson, getDeviceModel), answered from what the
// server was given.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class SplashEndpoints {
    private SplashEndpoints() {
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // MaintenanceResponse; "ts" (now, seconds) sits in data, as the app compares it with the window.
        s.on("GET", StubServer.MAINTENANCE_PATH, c -> {
            if (d.maintenanceBegin == null) return null;
            JsonObject o = new JsonObject();
            o.addProperty("beginTime", d.maintenanceBegin);
            o.addProperty("endTime", d.maintenanceEnd);
            JsonArray langs = new JsonArray();
            for (Map.Entry<String, String> e : d.maintenanceTexts.entrySet()) {
                JsonObject l = new JsonObject();
                l.addProperty("lang", e.getKey());
                l.addProperty("text", e.getValue());
                langs.add(l);
            }
            o.add("langs", langs);
            o.addProperty("ts", CloudData.now());
            return o;
        });

        // LanguageResponse: every language with a pack (those given by addLanguage first).
        s.on("GET", "/app/common/core/getLanguage", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject l : d.languages.values()) if (d.packs.containsKey(l.get("code").getAsString())) list.add(l);
            for (String code : d.packs.keySet()) {
                if (d.languages.containsKey(code)) continue;
                JsonObject l = new JsonObject();
                l.addProperty("code", code);
                l.addProperty("name", code);
                l.addProperty("apm", 1);
                l.addProperty("space", 1);
                l.addProperty("pwdl", 3);
                list.add(l);
            }
            JsonObject o = new JsonObject();
            o.add("lang", list);
            return o;
        });

        // LangConfigResponse: where each pack is (this server) and the version of the set.
        s.on("GET", "app/common/core/applang", c -> {
            String base = s.baseUrl() + StubServer.PACK_DIR.substring(1);
            JsonObject o = new JsonObject();
            o.add("publicLang", langConfig(d.packs, d.packVersion, base, ".json"));
            o.add("privateLang", langConfig(d.privatePacks, d.privatePackVersion, base, "_private.json"));
            return o;
        });

        // UpgradeResponse when a newer version is held, else code 1 (no data), which the app takes as "up to date".
        s.on("GET", "app/common/core/software/newversion/get", c -> {
            String current = c.param("versionName", "");
            if (c.intParam("appType", 1) != 1 || d.latestVersionName == null || compareVersions(d.latestVersionName, current) <= 0) {
                throw new ApiError(ApiError.NO_DATA, "no newer version");
            }
            JsonObject o = new JsonObject();
            o.addProperty("appVer", d.latestAppVer);
            o.addProperty("versionName", d.latestVersionName);
            o.addProperty("updateMode", d.updateMode);
            o.addProperty("fileUrl", d.upgradeFileUrl);
            return o;
        });

        // AgreementUpdate; the app fills descAname / descPname itself.
        s.on("GET", "/app/common/core/agreement", c -> {
            if (d.agreementVersion == null) throw new ApiError(ApiError.NO_DATA, "no agreement");
            JsonObject o = new JsonObject();
            o.addProperty("version", d.agreementVersion);
            o.addProperty("describe", d.agreementDescribe);
            o.addProperty("descAname", "");
            o.addProperty("descPname", "");
            return o;
        });

        // TimezoneResponse: the zones only when the app's version differs from the table's.
        s.on("GET", "/app/common/core/timezone", c -> {
            String version = d.timezoneVersion == 0 ? "" : Integer.toString(d.timezoneVersion);
            JsonArray zones = new JsonArray();
            if (!version.equals(c.param("version", ""))) {
                for (String[] z : d.timezones) {
                    JsonObject o = new JsonObject();
                    o.addProperty("zone", z[0]);
                    o.addProperty("country", z[1]);
                    zones.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("version", version);
            o.add("zone", zones);
            return o;
        });

        s.on("GET", "/app/device/sub/getPlanType", c -> d.planTypes);

        // DictResponse: currency, soilType, smartWeather, productColumn.
        s.on("GET", "/app/common/core/dict", c -> d.dict);

        // RecDeviceModelResponse (the app reads this body itself: "code" and "data"); test models only for test=1.
        StubServer.Handler models = c -> {
            JsonObject m = d.models;
            if (m == null) {
                m = new JsonObject();
                m.addProperty("version", "0");
                for (String f : new String[]{"groupCodes", "groups", "modelCodes", "models"}) m.add(f, new JsonArray());
            }
            m = m.deepCopy();
            if (c.intParam("test", 0) != 1 && m.has("models")) {
                JsonArray kept = new JsonArray();
                for (JsonElement e : m.getAsJsonArray("models")) {
                    JsonElement t = e.getAsJsonObject().get("test");
                    if (t == null || t.getAsInt() != 1) kept.add(e);
                }
                m.add("models", kept);
            }
            return m;
        };
        s.on("GET", "/app/common/core/productModel/json", models);
        s.on("GET", "/app/common/core/productModel", models);
    }

    private static JsonObject langConfig(Map<String, String> packs, int version, String base, String suffix) {
        JsonArray urls = new JsonArray();
        for (String lang : packs.keySet()) {
            JsonObject u = new JsonObject();
            u.addProperty("lang", lang);
            u.addProperty("url", base + "text_" + lang + suffix);
            urls.add(u);
        }
        JsonObject o = new JsonObject();
        o.add("urls", urls);
        o.addProperty("version", version);
        return o;
    }

    /** Compares dotted version names number by number ("1.19.1065" < "1.20"); a non-number part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
