// Stand-in for Facebook's app events logger (com.facebook.appevents); not Facebook's code.
// It logs each event it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * The context and token are ignored, and events only go to logcat here; Facebook's logger
     * queues them and sends them to its servers.
     */
    public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken accessToken) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, applicationId + " " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, applicationId + " " + eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, applicationId + " " + eventName + " " + valueToSum + " " + parameters);
    }
}
