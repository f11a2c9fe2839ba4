package com.pn.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen metrics that the native login pages are laid out for, taken once per init.
 */
public class PnLayout {
    private static final String TAG = "PnSDK PnLayout";

    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        PnLog.d(TAG, "init(), " + metrics.widthPixels + "x" + metrics.heightPixels + " density: " + metrics.density);
    }
}
