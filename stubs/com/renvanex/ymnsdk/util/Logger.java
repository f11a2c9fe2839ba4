// Stand-in for the plug-in host SDK's logger (com.renvanex.ymnsdk.util.Logger); not the host's code.
// Writes to logcat.
package com.renvanex.ymnsdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "YmnSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
