// Stand-in for the Aliyun push SDK (not served): the push channel of this install. There is no
// push cloud here: register gives the install a device id and reports success, nothing arrives.
// Own code written from the callers (RalnolixApp, task.ActionRunnable, HomeManagementFragment).
package com.alibaba.sdk.android.push;

import android.app.NotificationManager;
import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private Context context;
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
