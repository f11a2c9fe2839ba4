package com.pn.sdk.wrappWebview;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when already there (the page bridge calls in on its own
 * thread), else posted.
 */
public class JsUtils {

    public static void executeMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
