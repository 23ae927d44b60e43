// Stand-in for the Aliyun push SDK (not served): the receiver of push broadcasts. A broadcast
// with a "content" extra is a pass-through message (onMessage); one with "summary" a notification
// (onNotification, extras from the JSON "extraMap"); the "opened" broadcast of a tapped notification
// goes to onNotificationOpened with the extras as their JSON text. Own code written from the callers (MyMessageReceiver).
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        if (CloudPushService.OPENED_ACTION.equals(intent.getAction())) {
            onNotificationOpened(context, title, intent.getStringExtra("summary"), intent.getStringExtra("extraMap"));
        } else if (intent.hasExtra("content")) {
            onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")));
        } else if (intent.hasExtra("summary")) {
            Map<String, String> extraMap = new HashMap<>();
            String extras = intent.getStringExtra("extraMap");
            if (extras != null) {
                try {
                    JSONObject json = new JSONObject(extras);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        extraMap.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    return;
                }
            }
            onNotification(context, title, intent.getStringExtra("summary"), extraMap);
        }
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
