// Stand-in for the Aliyun push SDK (not served): the activity a tapped system notice opens. It
// reads "title", "summary" and the JSON "extraMap" from its intent and hands them on; an intent
// without them goes to onParseFailed. Own code written from the callers (NoticeActivity).
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String extras = intent == null ? null : intent.getStringExtra("extraMap");
        if (extras == null) {
            onParseFailed(intent);
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(extras);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extraMap.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            onParseFailed(intent);
            return;
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    protected void onParseFailed(Intent intent) {
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
