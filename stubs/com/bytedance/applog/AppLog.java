// Stand-in for ByteDance's AppLog analytics SDK (com.bytedance.applog.AppLog); not ByteDance's code.
// Its servers are out of reach: it keeps and logs what it is given (also to the config's logger), so that a run or a test can see it.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppLog {
    private static final String TAG = "AppLog";

    /** The events reported, in order: name and parameters. */
    public static final List<Map.Entry<String, JSONObject>> events = new ArrayList<>();
    public static InitConfig config;
    public static String userUniqueId;
    public static Activity resumed;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig.appId + " channel " + initConfig.channel + " autoStart " + initConfig.autoStart);
    }

    public static void onResume(Activity activity) {
        resumed = activity;
        log("onResume " + activity);
    }

    public static void onPause(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
        log("onPause " + activity);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        log("setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        events.add(new AbstractMap.SimpleEntry<>(event, params));
        log("onEventV3 " + event + " " + params);
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
        if (config != null && config.logger != null) {
            config.logger.log(msg, null);
        }
    }
}
