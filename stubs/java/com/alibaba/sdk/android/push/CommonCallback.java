// Stand-in for Alibaba Cloud mobile push (com.alibaba.sdk.android.push), which no registry serves: a call's outcome.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
