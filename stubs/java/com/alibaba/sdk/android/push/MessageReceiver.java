// Stand-in for Alibaba Cloud mobile push (com.alibaba.sdk.android.push), which no registry serves: the push receiver.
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

/**
 * Turns a broadcast with action "com.alibaba.sdk.android.push.RECEIVE" into one callback, chosen by
 * the string extra "type": "notification", "message", "opened", "removed", "inapp" (received while
 * the app is in front) or "noaction" (clicked, no action). Other extras: "title", "summary",
 * "content" (message), "extraMap" (a JSON object string), "messageId" (removed), "openType" (int),
 * "openActivity" and "openUrl" (inapp).
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    private static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        if ("notification".equals(type)) {
            onNotification(context, title, summary, toMap(extraMap));
        } else if ("message".equals(type)) {
            onMessage(context, new CPushMessage(title, intent.getStringExtra("content")));
        } else if ("opened".equals(type)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if ("removed".equals(type)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        } else if ("inapp".equals(type)) {
            onNotificationReceivedInApp(context, title, summary, toMap(extraMap),
                    intent.getIntExtra("openType", 0), intent.getStringExtra("openActivity"),
                    intent.getStringExtra("openUrl"));
        } else if ("noaction".equals(type)) {
            onNotificationClickedWithNoAction(context, title, summary, extraMap);
        }
    }

    /** The JSON object's values as strings (nested objects as their JSON text); empty if absent or invalid. */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary,
            Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary,
            String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title,
            String summary, String extraMap);
}
