// Stand-in for Alibaba Cloud mobile push (com.alibaba.sdk.android.push.noonesdk), which no registry serves:
// the service, kept in memory on this device with no network.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushServiceFactory {

    private static CloudPushService service;

    public static void init(Context context) {
        if (service == null) {
            service = new LocalPushService();
        }
    }

    public static CloudPushService getCloudPushService() {
        if (service == null) {
            throw new IllegalStateException("PushServiceFactory.init(Context) was not called");
        }
        return service;
    }

    private static class LocalPushService implements CloudPushService {

        private String deviceId;
        private final Map<Integer, Set<String>> tags = new HashMap<Integer, Set<String>>();

        @Override
        public synchronized void register(Context context, CommonCallback callback) {
            if (deviceId == null) {
                // Unlike the real service, which registers the device with the push servers, this
                // stub makes up a random local id with no network call and calls back at once on
                // the calling thread.
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            callback.onSuccess(deviceId);
        }

        @Override
        public synchronized void bindTag(int target, String[] newTags, String alias, CommonCallback callback) {
            if (deviceId == null) {
                callback.onFailed("not_registered", "register the device first");
                return;
            }
            for (String tag : newTags) {
                if (TextUtils.isEmpty(tag)) {
                    callback.onFailed("invalid_tag", "a tag is empty");
                    return;
                }
            }
            Set<String> bound = tags.get(target);
            if (bound == null) {
                bound = new LinkedHashSet<String>();
                tags.put(target, bound);
            }
            for (String tag : newTags) {
                bound.add(tag);
            }
            callback.onSuccess("");
        }

        @Override
        public synchronized void listTags(int target, CommonCallback callback) {
            Set<String> bound = tags.get(target);
            callback.onSuccess(bound == null ? "" : TextUtils.join(",", bound));
        }
    }
}
