// Stand-in for the unserved Aliyun IoT Linkkit SDK (com.aliyun.alink): a plain stand-in that takes the
// device cloud's messages from the local stand-in server, never from an Aliyun host.
// Own code written from the callers; called members only.
//
// The connection: a thread that asks the stand-in server for the messages queued for this device
// identity, GET <ralnolix.baseUrl>linkkit/messages?productKey=&deviceName=&deviceSecret=, and gets the
// server's envelope {"code": 0, "data": [{"topic": "...", "payload": "..."}]} (a non-zero code is the
// server refusing the identity). Each payload reaches the registered push listeners as an AMessage.
package com.aliyun.alink.linkkit.api;

import android.content.Context;

import com.aliyun.alink.dm.api.DeviceInfo;
import com.aliyun.alink.linksdk.channel.core.persistent.PersistentConnectState;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure;
import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener;
import com.aliyun.alink.linksdk.tools.AError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LinkKit {
    /** The same setting the app's API client reads; runs and tests point it at the stand-in server. */
    static final String BASE_URL_PROPERTY = "ralnolix.baseUrl";
    static final String CONNECT_ID = "LINK_PERSISTENT";
    static final long POLL_MILLIS = 300;

    private static final LinkKit INSTANCE = new LinkKit();

    private final List<IConnectNotifyListener> pushListeners = new CopyOnWriteArrayList<>();
    private volatile PersistentConnectState state = PersistentConnectState.DISCONNECTED;
    private volatile DeviceInfo deviceInfo;
    private volatile ILinkKitConnectListener initListener;
    private volatile Thread worker;

    public static LinkKit getInstance() {
        return INSTANCE;
    }

    public void init(Context context, LinkKitInitParams params, ILinkKitConnectListener listener) {
        deinit();
        deviceInfo = params.deviceInfo;
        initListener = listener;
        start();
    }

    public void deinit() {
        Thread t = worker;
        worker = null;
        if (t != null) t.interrupt();
        state = PersistentConnectState.DISCONNECTED;
    }

    public void registerOnPushListener(IConnectNotifyListener listener) {
        if (listener != null && !pushListeners.contains(listener)) pushListeners.add(listener);
    }

    public void unRegisterOnPushListener(IConnectNotifyListener listener) {
        if (listener != null) pushListeners.remove(listener);
    }

    public PersistentConnectState connectState() {
        return state;
    }

    /** Opens the connection again after it dropped or failed; nothing happens while it is up. */
    public synchronized void reconnect() {
        if (deviceInfo == null || state == PersistentConnectState.CONNECTED || state == PersistentConnectState.CONNECTING) return;
        start();
    }

    private synchronized void start() {
        state = PersistentConnectState.CONNECTING;
        Thread t = new Thread(this::loop, "linkkit-standin");
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    private void loop() {
        Thread self = Thread.currentThread();
        while (worker == self) {
            JSONObject reply;
            try {
                reply = fetch();
            } catch (Exception e) {
                if (worker != self) return;
                // Without automatic reconnect this connection ends before the listeners hear of it, so a
                // reconnect they ask for at once starts a worker that this one does not end.
                boolean retry = MqttConfigure.automaticReconnect;
                if (!retry) worker = null;
                boolean wasUp = state == PersistentConnectState.CONNECTED;
                state = wasUp ? PersistentConnectState.DISCONNECTED : PersistentConnectState.CONNECTFAIL;
                notifyState(wasUp ? ConnectState.DISCONNECTED : ConnectState.CONNECTFAIL);
                ILinkKitConnectListener l = initListener;
                initListener = null;
                if (l != null) l.onError(new AError(-1, String.valueOf(e.getMessage())));
                if (!retry) return;
                if (!pause()) return;
                continue;
            }
            int code = reply.optInt("code", -1);
            if (code != 0) {
                state = PersistentConnectState.CONNECTFAIL;
                worker = null;
                ILinkKitConnectListener l = initListener;
                initListener = null;
                if (l != null) l.onError(new AError(code, reply.optString("msg")));
                notifyState(ConnectState.CONNECTFAIL);
                return;
            }
            if (state != PersistentConnectState.CONNECTED) {
                state = PersistentConnectState.CONNECTED;
                ILinkKitConnectListener l = initListener;
                initListener = null;
                if (l != null) l.onInitDone(null);
                notifyState(ConnectState.CONNECTED);
            }
            JSONArray messages = reply.optJSONArray("data");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject m = messages.optJSONObject(i);
                if (m == null) continue;
                String topic = m.optString("topic");
                AMessage message = new AMessage();
                message.data = m.optString("payload").getBytes(StandardCharsets.UTF_8);
                for (IConnectNotifyListener l : pushListeners) {
                    if (l.shouldHandle(CONNECT_ID, topic)) l.onNotify(CONNECT_ID, topic, message);
                }
            }
            if (!pause()) return;
        }
    }

    private boolean pause() {
        try {
            Thread.sleep(POLL_MILLIS);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private void notifyState(ConnectState s) {
        for (IConnectNotifyListener l : pushListeners) l.onConnectStateChange(CONNECT_ID, s);
    }

    private JSONObject fetch() throws Exception {
        String base = System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/");
        if (!base.endsWith("/")) base += "/";
        DeviceInfo d = deviceInfo;
        URL url = new URL(base + "linkkit/messages?productKey=" + enc(d.productKey)
                + "&deviceName=" + enc(d.deviceName) + "&deviceSecret=" + enc(d.deviceSecret));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(MqttConfigure.keepAliveInterval() * 1000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
