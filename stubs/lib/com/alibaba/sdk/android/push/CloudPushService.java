// Stand-in for the Aliyun push SDK (not served): the push channel of this install. register gives
// the install a device id, reports success and opens the channel: a thread that asks the stand-in
// server at the ralnolix.baseUrl setting, GET <base>push/messages?deviceId=<id>, for the pushes
// queued for this install ({"code": 0, "data": [{"messageId", "title", "summary", "extraMap": {…}}
// or {"messageId", "title", "content"}]}) and hands each to the app's push receiver as the SDK's
// broadcast (MessageReceiver), never an Aliyun host. A notification (summary) is also shown in the
// tray, as the SDK shows it; tapping it sends the receiver the SDK's "opened" broadcast.
// Own code written from the callers (RalnolixApp, task.ActionRunnable, HomeManagementFragment).
package com.alibaba.sdk.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class CloudPushService {
    /** The action the app's push receiver is declared for in the manifest. */
    static final String RECEIVE_ACTION = "com.alibaba.sdk.android.push.RECEIVE";
    /** The broadcast a tapped notification sends the app's push receiver. */
    static final String OPENED_ACTION = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    static final long POLL_MILLIS = 300;

    private volatile Context context;
    private volatile Thread worker;
    private String deviceId;
    private int logLevel;
    private boolean debug;

    public CloudPushService(Context context) {
        this.context = context;
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Keeps the device id of this install in its own preferences and reports it on success. */
    public void register(Context context, CommonCallback callback) {
        this.context = context.getApplicationContext();
        String id = getDeviceId();
        if (callback != null) {
            callback.onSuccess(id);
        }
        Thread old = worker;
        if (old != null) old.interrupt();
        Thread t = new Thread(this::poll, "push-standin");
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    /** Asks the server for this install's pushes until register starts a newer channel; a failed ask is tried again. */
    private void poll() {
        Thread self = Thread.currentThread();
        while (worker == self) {
            try {
                JSONArray messages = fetch().optJSONArray("data");
                for (int i = 0; messages != null && i < messages.length(); i++) deliver(messages.getJSONObject(i));
            } catch (Exception e) {
                // no server (yet): asked again after the pause
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void deliver(JSONObject m) {
        Intent intent = new Intent(RECEIVE_ACTION).setPackage(context.getPackageName());
        intent.putExtra("messageId", m.optString("messageId"));
        intent.putExtra("title", m.optString("title"));
        if (m.has("content")) intent.putExtra("content", m.optString("content"));
        if (m.has("summary")) intent.putExtra("summary", m.optString("summary"));
        JSONObject extras = m.optJSONObject("extraMap");
        if (extras != null) intent.putExtra("extraMap", extras.toString());
        context.sendBroadcast(intent);
        if (m.has("summary")) showInTray(intent);
    }

    /** The notification in the tray; its tap sends the same extras as the "opened" broadcast. */
    private void showInTray(Intent received) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        int id = received.getStringExtra("messageId").hashCode();
        Intent opened = new Intent(received).setAction(OPENED_ACTION);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new Notification.Builder(context, "push").setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(received.getStringExtra("title")).setContentText(received.getStringExtra("summary"))
                .setContentIntent(tap).setAutoCancel(true).build());
    }

    private JSONObject fetch() throws Exception {
        String base = System.getProperty("ralnolix.baseUrl", "http://127.0.0.1:8080/");
        if (!base.endsWith("/")) base += "/";
        URL url = new URL(base + "push/messages?deviceId=" + URLEncoder.encode(getDeviceId(), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    public String getDeviceId() {
        if (deviceId == null && context != null) {
            android.content.SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    /** Removes the notifications the app has posted. */
    public void clearNotifications() {
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
        }
    }
}
