// Stand-in for the weather service the app queries (RalnolixClient.queryWeather, GET /weather/get):
// answers in the app's weather envelope (code, data, ts) with the current condition, hourly and daily
// forecasts computed from the weather record held for the position (micro-degrees, to 1/100 degree,
// as the app's WeatherCache keys it). The access key and signature are taken as sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

final class WeatherEndpoints {
    private WeatherEndpoints() {
    }

    static String positionKey(int latE6, int lonE6) {
        return (latE6 / 10000) + "_" + (lonE6 / 10000);
    }

    private static String s(JsonObject r, String name, String def) {
        return r.has(name) ? r.get(name).getAsString() : def;
    }

    /** The record's temperature (°F) at the given time: tempF now, changing by tempStepF each hour. */
    private static long tempAt(JsonObject r, long nowSec, long atSec) {
        return Math.round(r.get("tempF").getAsDouble() + (r.has("tempStepF") ? r.get("tempStepF").getAsDouble() : 0) * (atSec - nowSec) / 3600.0);
    }

    static void register(StubServer s) {
        CloudData d = s.data;

        // Query: lat, lon (micro-degrees), ver (products: "av2.h1a" hourly, "av2.d1a" daily), hours, days.
        s.on("GET", "/weather/get", c -> {
            String key = positionKey(c.intParam("lat", 0), c.intParam("lon", 0));
            JsonObject r = d.weather.get(key);
            if (r == null) throw new ApiError(ApiError.PARAM_INVALID, "no weather for position " + key);
            String ver = c.param("ver", "");
            ZoneId zone = ZoneId.of(s(r, "zoneName", "UTC"));
            long now = System.currentTimeMillis() / 1000;
            ZonedDateTime hour = Instant.ofEpochSecond(now).atZone(zone).truncatedTo(ChronoUnit.HOURS);

            JsonObject data = new JsonObject();
            data.addProperty("key", "w" + key);
            JsonObject cur = new JsonObject();
            cur.addProperty("expires", now + 3600);
            cur.addProperty("tempF", Long.toString(tempAt(r, now, now)));
            cur.addProperty("realFeelF", Long.toString(tempAt(r, now, now)));
            for (String f : new String[]{"weatherId", "windSpeedKmph", "humidity", "uvi", "windDir"}) cur.addProperty(f, s(r, f, ""));
            data.add("current", cur);

            if (ver.contains("h1a")) {
                JsonArray items = new JsonArray();
                for (int i = 0; i < c.intParam("hours", 24); i++) {
                    ZonedDateTime t = hour.plusHours(i);
                    JsonObject h = new JsonObject();
                    h.addProperty("date", t.toLocalDate().toString());
                    h.addProperty("time", Integer.toString(t.getHour()));
                    h.addProperty("tempF", Long.toString(tempAt(r, now, t.toEpochSecond())));
                    h.addProperty("realFeelF", Long.toString(tempAt(r, now, t.toEpochSecond())));
                    for (String f : new String[]{"weatherId", "chanceofrain", "windSpeedKmph", "humidity", "uvi", "windDir"}) h.addProperty(f, s(r, f, ""));
                    items.add(h);
                }
                JsonObject hourly = new JsonObject();
                hourly.addProperty("expires", now + 3600);
                hourly.add("items", items);
                hourly.addProperty("firstItemTime", hour.toEpochSecond());
                data.add("hourly", hourly);
            }
            if (ver.contains("d1a")) {
                ZonedDateTime day = hour.truncatedTo(ChronoUnit.DAYS);
                JsonArray items = new JsonArray();
                for (int i = 0; i < c.intParam("days", 1); i++) {
                    long from = day.plusDays(i).toEpochSecond();
                    long to = day.plusDays(i + 1).toEpochSecond() - 3600;
                    long a = tempAt(r, now, from), b = tempAt(r, now, to);
                    JsonObject o = new JsonObject();
                    o.addProperty("date", day.plusDays(i).toLocalDate().toString());
                    o.addProperty("tempMinF", Long.toString(Math.min(a, b)));
                    o.addProperty("tempMaxF", Long.toString(Math.max(a, b)));
                    o.addProperty("realFeelMinF", Long.toString(Math.min(a, b)));
                    o.addProperty("realFeelMaxF", Long.toString(Math.max(a, b)));
                    for (String f : new String[]{"uvi", "sunrise", "sunset", "weatherId", "windSpeedKmph", "windDir", "chanceofrain"}) o.addProperty(f, s(r, f, ""));
                    items.add(o);
                }
                JsonObject daily = new JsonObject();
                daily.addProperty("expires", now + 3600);
                daily.add("items", items);
                daily.addProperty("firstItemTime", day.toEpochSecond());
                data.add("daily", daily);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("data", data);
            reply.addProperty("ts", now);
            return new StubServer.Raw("application/json; charset=utf-8", StubServer.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        });
    }
}
