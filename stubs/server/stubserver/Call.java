// Stand-in for the cloud API: one request as an endpoint handler of the stand-in server sees it
// (path, query, JSON or form body, the caller's token and account).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {
    /** Header names a token is looked for in, in this order ("Bearer " is stripped). */
    static final String[] TOKEN_HEADERS = {"Authorization", "token", "accessToken", "X-Token"};

    public final String method;
    /** Normalised: one leading slash, no trailing slash, e.g. "/app/maintenance". */
    public final String path;
    public final Map<String, String> query;
    public final Headers headers;
    public final String rawBody;
    final CloudData data;
    private JsonObject body;

    Call(String method, String path, String rawQuery, Headers headers, String rawBody, CloudData data) {
        this.method = method;
        this.path = path;
        this.query = parseForm(rawQuery);
        this.headers = headers;
        this.rawBody = rawBody == null ? "" : rawBody;
        this.data = data;
    }

    /** Body as a JSON object: JSON bodies as sent, form bodies as string members, empty body as {}. */
    public JsonObject body() {
        if (body == null) {
            String s = rawBody.trim();
            if (s.startsWith("{")) {
                body = JsonParser.parseString(s).getAsJsonObject();
            } else {
                body = new JsonObject();
                parseForm(s).forEach(body::addProperty);
            }
        }
        return body;
    }

    /** A parameter from the query, else from the body; null when absent or JSON null. */
    public String param(String name) {
        String q = query.get(name);
        if (q != null) return q;
        JsonElement e = body().get(name);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    /** A parameter that must be present and non-empty. */
    public String required(String name) throws ApiError {
        String v = param(name);
        if (v == null || v.isEmpty()) throw new ApiError(ApiError.PARAM_INVALID, "missing parameter " + name);
        return v;
    }

    public int intParam(String name, int def) throws ApiError {
        String v = param(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.PARAM_INVALID, "not a number: " + name);
        }
    }

    /** The token the caller sent in one of {@link #TOKEN_HEADERS}, or null. */
    public String token() {
        for (String h : TOKEN_HEADERS) {
            String v = headers.getFirst(h);
            if (v != null && !v.isBlank()) {
                v = v.trim();
                if (v.regionMatches(true, 0, "Bearer ", 0, 7)) v = v.substring(7).trim();
                return v;
            }
        }
        return null;
    }

    /** The signed-in account of this call; throws the token error the app reacts to when there is none. */
    public CloudData.Account account() throws ApiError {
        return data.accountOfToken(token());
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
