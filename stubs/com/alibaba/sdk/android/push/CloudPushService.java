// Stand-in for Aliyun's push service (com.alibaba.sdk.android.push.CloudPushService); not Alibaba's code.
// Registration is a stand-in device registration: a device id made once and kept in the app's preferences,
// handed back on the main thread.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class CloudPushService {
    private static final String TAG = "CloudPushService";

    private final String appKey;
    private String deviceId;

    /** appKey is null when the push service was never initialised. */
    public CloudPushService(String appKey) {
        this.appKey = appKey;
    }

    public void register(Context context, final CommonCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(appKey)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed("not_initialised", "PushServiceFactory.init was not called with an app key");
                }
            });
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("aliyun_push_standin", Context.MODE_PRIVATE);
        deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        Log.i(TAG, "registered " + appKey + ", device id " + deviceId);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("success");
            }
        });
    }

    /** Null until registration succeeded. */
    public String getDeviceId() {
        return deviceId;
    }

    public void setNotificationSmallIcon(int icon) {
        Log.i(TAG, "notification small icon " + icon);
    }
}
