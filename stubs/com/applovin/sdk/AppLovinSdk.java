// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdk), an ad service; not AppLovin's code.
// Initialisation calls back on the main thread; the mediation debugger page is asked for with an Activity Intent.
package com.applovin.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    public static final String ACTION_MEDIATION_DEBUGGER = "com.applovin.sdk.MEDIATION_DEBUGGER";
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private Context context;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk, mediation provider " + INSTANCE.mediationProvider);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Initialisation always succeeds with an empty configuration and ignores the
                // context.
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public void showMediationDebugger() {
        try {
            // Sends a plain Intent with the action above rather than opening the SDK's own
            // debugger screen.
            context.startActivity(new Intent(ACTION_MEDIATION_DEBUGGER));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no mediation debugger page on this device", e);
        }
    }
}
