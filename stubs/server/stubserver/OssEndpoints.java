// Stand-in for the cloud API's OSS upload endpoints (RalnolixClient: aliyunTokens, aliyunOssFileName,
// aliyunOssLogFileName) and for the Aliyun OSS bucket they hand out: an HTTPS server on 127.0.0.1
// (the app forces https on the STS endpoint) that the STS answer names as its endPoint
// (https://localhost:<port>), so the served
// oss-android-sdk uploads here, never to an Aliyun host. It takes PutObject (PUT /<objectKey>) and
// AppendObject (POST /<objectKey>?append&position=<n>) signed with the STS token it issued, and keeps
// the objects; GetObject (GET /<objectKey>) serves them unsigned, as a public-read bucket does (Glide
// loads an avatar from its URL). Its certificate (for localhost) is made once per JVM with the JDK's keytool and is put
// in the JVM's trust store setting (javax.net.ssl.trustStore), which the SDK's HTTP client trusts.
package stubserver;

import com.alibaba.sdk.android.oss.common.utils.CRC64;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OssEndpoints {
    static final String BUCKET = "ralnolix-standin";
    private static final String STORE_PASSWORD = "standin";
    private static final Map<StubServer, OssEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static File keyStore;

    private final StubServer server;
    /** objectKey → content. */
    private final Map<String, byte[]> objects = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Keys of the objects served by GET, in order. */
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer oss;
    private volatile String securityToken;

    private OssEndpoints(StubServer server) {
        this.server = server;
    }

    /** The OSS side of a server (tests read the uploaded objects through it). */
    public static OssEndpoints of(StubServer s) {
        return BY_SERVER.get(s);
    }

    static void register(StubServer s) {
        OssEndpoints e = new OssEndpoints(s);
        BY_SERVER.put(s, e);

        // AliTokenBean: an STS token for the stand-in bucket, valid one hour (expiration in epoch ms).
        s.on("POST", "/app/common/aliyun/sts/tokens", c -> {
            c.account();
            JsonObject o = new JsonObject();
            o.addProperty("accessKeyId", "STS.standin");
            o.addProperty("accessKeySecret", UUID.randomUUID().toString());
            o.addProperty("bucket", BUCKET);
            o.addProperty("endPoint", e.endPoint());
            o.addProperty("expiration", System.currentTimeMillis() + 3600_000L);
            o.addProperty("regionId", "local");
            e.securityToken = UUID.randomUUID().toString();
            o.addProperty("securityToken", e.securityToken);
            return o;
        });

        // Query ext, businessCode and, for logs, fileName: AliossFileNameBean with the object key to upload to.
        s.on("GET", "/app/common/aliyun/oss/objectKey/get", c -> {
            CloudData.Account a = c.account();
            String name = c.param("fileName");
            if (name == null || name.isEmpty()) name = s.data.newId();
            JsonObject o = new JsonObject();
            o.addProperty("bucketName", BUCKET);
            o.addProperty("domain", e.endPoint());
            o.addProperty("objectKey", c.param("businessCode", "000") + "/" + a.uid + "/" + name + "." + c.required("ext"));
            o.addProperty("ossType", "oss");
            return o;
        });
    }

    /** The uploaded objects, objectKey → content. */
    public Map<String, byte[]> objects() {
        synchronized (objects) {
            return new LinkedHashMap<>(objects);
        }
    }

    /** Keys of the objects read by GET, in order. */
    public List<String> served() {
        return new ArrayList<>(served);
    }

    /** The URL an object of this bucket is read at (the server answers a photo so); any other value as it is. */
    String url(String key) throws ApiError {
        return objects.containsKey(key) ? endPoint() + "/" + key : key;
    }

    /** Whether the account's user info tells the app to upload its logs (LogResponse / user "log"). */
    public void setLogUpload(String uid, boolean on) {
        server.data.accounts.get(uid).log = on ? 1 : 0;
    }

    /** Whether accounts registered from now on are asked for their logs. */
    public void setLogUploadForNewAccounts(boolean on) {
        server.data.newAccountLog = on ? 1 : 0;
    }

    private synchronized String endPoint() throws ApiError {
        try {
            if (oss == null) {
                // Conscrypt, the TLS provider Robolectric installs first (the JDK's own TLS cannot start under it)
                SSLContext tls = SSLContext.getInstance("TLS", "Conscrypt");
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keyStore())) {
                    ks.load(in, STORE_PASSWORD.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, STORE_PASSWORD.toCharArray());
                tls.init(kmf.getKeyManagers(), null, null);
                oss = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                oss.setHttpsConfigurator(new HttpsConfigurator(tls));
                ExecutorService executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "oss-standin");
                    t.setDaemon(true);
                    return t;
                });
                oss.setExecutor(executor);
                oss.createContext("/", this::object);
                oss.start();
                HttpsServer started = oss;
                server.onStop(() -> {
                    started.stop(0);
                    executor.shutdownNow();
                });
            }
            // by name: the SDK refuses an https endpoint given as an IP
            return "https://localhost:" + oss.getAddress().getPort();
        } catch (Exception ex) {
            throw new ApiError(ApiError.PARAM_INVALID, "OSS stand-in not started: " + ex);
        }
    }

    /** A key pair and certificate for localhost, made once; the JVM's trust store setting points at it. */
    private static synchronized File keyStore() throws IOException, InterruptedException {
        if (keyStore == null) {
            File f = new File(Files.createTempDirectory("oss-standin").toFile(), "oss.p12");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "oss",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            System.setProperty("javax.net.ssl.trustStore", f.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            keyStore = f;
        }
        return keyStore;
    }

    private void object(HttpExchange x) throws IOException {
        try (HttpExchange ex = x) {
            String key = x.getRequestURI().getPath().replaceFirst("^/+", "");
            String query = x.getRequestURI().getRawQuery() == null ? "" : x.getRequestURI().getRawQuery();
            byte[] body = x.getRequestBody().readAllBytes();
            byte[] stored = objects.get(key);
            if ("GET".equals(x.getRequestMethod())) {
                if (stored == null) {
                    error(x, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                served.add(key);
                x.getResponseHeaders().add("Content-Type", key.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
                x.sendResponseHeaders(200, stored.length);
                x.getResponseBody().write(stored);
                return;
            }
            String token = securityToken;
            if (token == null || !token.equals(x.getRequestHeaders().getFirst("x-oss-security-token"))) {
                error(x, 403, "InvalidAccessKeyId", "The security token is not the one issued.");
                return;
            }
            byte[] content;
            if ("PUT".equals(x.getRequestMethod())) {
                content = body;
            } else if ("POST".equals(x.getRequestMethod()) && query.contains("append")) {
                long position = Long.parseLong(query.replaceAll(".*position=(\\d+).*", "$1"));
                byte[] old = objects.getOrDefault(key, new byte[0]);
                if (position != old.length) {
                    x.getResponseHeaders().add("x-oss-next-append-position", Long.toString(old.length));
                    error(x, 409, "PositionNotEqualToLength", "Position is not equal to file length");
                    return;
                }
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                all.write(old);
                all.write(body);
                content = all.toByteArray();
                x.getResponseHeaders().add("x-oss-next-append-position", Long.toString(content.length));
            } else {
                error(x, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
                return;
            }
            objects.put(key, content);
            CRC64 crc = new CRC64();
            crc.update(content, 0, content.length);
            x.getResponseHeaders().add("x-oss-hash-crc64ecma", Long.toUnsignedString(crc.getValue()));
            x.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
            x.getResponseHeaders().add("ETag", "\"" + UUID.randomUUID() + "\"");
            x.sendResponseHeaders(200, -1);
        }
    }

    private static void error(HttpExchange x, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>standin</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", "application/xml");
        x.getResponseHeaders().add("x-oss-request-id", "standin");
        x.sendResponseHeaders(status, xml.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(xml);
        }
    }
}
