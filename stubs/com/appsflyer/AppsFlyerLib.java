// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib); not AppsFlyer's code.
// AppsFlyer's servers are out of reach: it keeps and logs what it is given, so that a run or a test can see it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The events logged, in order: name and values. */
    public static final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();
    public static final Map<String, Object> additionalData = new HashMap<>();
    public static String devKey;
    public static String customerUserId;
    public static boolean started;

    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        Log.i(TAG, "init " + key);
    }

    /** With the attribution server out of reach, no conversion data comes back. */
    public void start(Context context) {
        started = true;
        Log.i(TAG, "start");
        if (conversionListener != null) {
            conversionListener.onConversionDataFail("attribution server out of reach");
        }
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData.putAll(data);
        Log.i(TAG, "setAdditionalData " + data);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, new HashMap<>(eventValues)));
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
