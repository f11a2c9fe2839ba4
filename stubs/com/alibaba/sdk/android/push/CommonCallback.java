// Stand-in for Aliyun push's result callback (com.alibaba.sdk.android.push.CommonCallback); not Alibaba's code.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
