// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk); not Facebook's code.
// It is initialised at app start (FacebookInitProvider) when the app declares its Facebook app id,
// the string resource facebook_appid.
package com.facebook;

import android.content.Context;
import android.text.TextUtils;

public final class FacebookSdk {
    private static String applicationId;

    public static synchronized void sdkInitialize(Context context) {
        int id = context.getResources().getIdentifier("facebook_appid", "string", context.getPackageName());
        String appId = id == 0 ? null : context.getString(id);
        if (!TextUtils.isEmpty(appId)) {
            applicationId = appId;
        }
    }

    public static synchronized boolean isInitialized() {
        return applicationId != null;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
