// Stand-in for Alibaba Cloud mobile push (com.alibaba.sdk.android.push), which no registry serves: the push service.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /** Tags bound with this target belong to this device. */
    int DEVICE_TARGET = 1;

    /** Registers this device; onSuccess gets its device id. */
    void register(Context context, CommonCallback callback);

    /** Binds the tags to the target; needs a registered device. */
    void bindTag(int target, String[] tags, String alias, CommonCallback callback);

    /** onSuccess gets the target's tags, comma separated. */
    void listTags(int target, CommonCallback callback);
}
