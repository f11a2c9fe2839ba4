/*
 * Reads and writes the plain-text primary clip through one pair of helpers, where an empty value
 * means read and a non-empty value means write. On Android Q and later, when an activity is given,
 * the work is posted to the activity's decor view and runs later on the main thread. A lifecycle
 * watch drops that pending work if the activity is destroyed first. Otherwise the clipboard is
 * reached at once through the application context held by PnApplication. Reads report through
 * ClipboardCallback and use only the first clip item's text, and every missing piece gives an
 * empty string.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

public class ClipboardUtil {
    private static final String TAG = "PnSDK ClipboardUtil";
    
    /**
     * Receives the first clip item's text, or "" when there is no clipboard service, clip, item or
     * text; the shown paths never pass null.
     */
    public interface ClipboardCallback {
        void invoke(String clipboardText);
    }
    
    /**
     * On the deferred path the callback fires after this method returns; on the direct path it
     * fires before return, on the calling thread.
     */
    public static void getClipboardText(Activity activity, ClipboardCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null) {
            PnLog.d(TAG, "getClipboardText  >=Build.VERSION_CODES.Q");
            getTextFromClipForAndroidQ(activity, callback, "");
        } else {
            PnLog.d(TAG, "getClipboardText  <Build.VERSION_CODES.Q");
            callback.invoke(getTextFromClip(""));
        }
    }
    
    /**
     * Only a non-empty value is written, because the shared helpers treat an empty value as a read
     * request. An empty value takes the direct path, whose read needs no callback.
     */
    public static void setClipboardText(Activity activity, String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity != null && !TextUtils.isEmpty(value)) {
            PnLog.d(TAG, "setClipboardText  >=Build.VERSION_CODES.Q");
            getTextFromClipForAndroidQ(activity, null, value);
        } else {
            PnLog.d(TAG, "setClipboardText  <Build.VERSION_CODES.Q");
            getTextFromClip(value);
        }
    }
    
    /**
     * The callback is touched only on reads, which is why writes may pass null.
     */
    private static void getTextFromClipForAndroidQ(Activity activity, ClipboardCallback callback, String value) {
        // A one-element array lets the runnable, built before the lifecycle watch exists, reach
        // that watch, since the anonymous class can only capture effectively final locals.
        Application.ActivityLifecycleCallbacks[] watch = new Application.ActivityLifecycleCallbacks[1];
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unregistering first keeps the watch from outliving this one task on every exit
                // path, including the early returns below. watch[0] is set at registration, before
                // the post, so it is filled by the time this runs.
                activity.unregisterActivityLifecycleCallbacks(watch[0]);
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm == null) {
                    if (callback != null) {
                        callback.invoke("");
                    }
                    return;
                }
                // Same read steps as getTextFromClip, but the result goes to the callback instead
                // of being returned.
                if (TextUtils.isEmpty(value)) {
                    if (cm == null || !cm.hasPrimaryClip()) {
                        callback.invoke("");
                        return;
                    }
                    ClipData clipData = cm.getPrimaryClip();
                    if (clipData == null || clipData.getItemCount() < 1) {
                        callback.invoke("");
                        return;
                    }
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item == null) {
                        callback.invoke("");
                        return;
                    }
                    CharSequence text = item.getText();
                    if (TextUtils.isEmpty(text)) {
                        callback.invoke("");
                    } else {
                        callback.invoke(text.toString());
                    }
                } else {
                    // The current clip is replaced by a new plain-text clip labelled "pnsdk data",
                    // and nothing is reported back.
                    ClipData clipData = ClipData.newPlainText("pnsdk data", value);
                    cm.setPrimaryClip(clipData);
                }
            }
        };
        // Activity.registerActivityLifecycleCallbacks exists only from API 29, which the caller's
        // version check ensures. On destroy the pending runnable is dropped, so it never reaches a
        // destroyed activity or its callback; once the runnable runs, it unregisters this watch.
        activity.registerActivityLifecycleCallbacks(watch[0] = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            
            @Override
            public void onActivityStarted(Activity activity) {
            }
            
            @Override
            public void onActivityResumed(Activity activity) {
            }
            
            @Override
            public void onActivityPaused(Activity activity) {
            }
            
            @Override
            public void onActivityStopped(Activity activity) {
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                activity.getWindow().getDecorView().removeCallbacks(runnable);
            }
        });
        // View.post queues the runnable for the main thread, holding it until the view is attached
        // if it is not attached yet.
        activity.getWindow().getDecorView().post(runnable);
    }
    
    /**
     * Runs synchronously on the caller's thread with the application context, so it needs no
     * activity; a write always returns "".
     */
    private static String getTextFromClip(String value) {
        ClipboardManager cm = (ClipboardManager) PnApplication.mPnApplication.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return "";
        }
        if (TextUtils.isEmpty(value)) {
            if (!cm.hasPrimaryClip()) {
                return "";
            }
            ClipData clipData = cm.getPrimaryClip();
            if (clipData == null || clipData.getItemCount() < 1) {
                return "";
            }
            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                return "";
            }
            CharSequence text = item.getText();
            if (TextUtils.isEmpty(text)) {
                return "";
            } else {
                return text.toString();
            }
        } else {
            ClipData clipData = ClipData.newPlainText("pnsdk data", value);
            cm.setPrimaryClip(clipData);
            return "";
        }
    }
    
}
