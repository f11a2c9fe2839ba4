/*
 * UI helpers: a double-tap guard that keeps the last tap time in one static field shared by all
 * callers, string lookups by resource name for a chosen language, a toast that hops to the main
 * thread, and a check that "qq_appid" is configured.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pn.sdk.application.PnApplication;

public class PnHelper {
    private final static String TAG = "SDK XDHelper";
    
    private static final int SPACE_TIME = 500;
    private static long lastClickTime;
    
    /**
     * Resets the stored time to 0, so the next isDoubleClick call returns false.
     */
    public static void initLastClickTime() {
        lastClickTime = 0;
    }
    
    /**
     * Returns true when this call comes within 500 ms of the previous one, with a gap of exactly
     * 500 ms also counting as a double. Every call records its own time, so calls at 1000, 1400
     * and 2000 ms give true at 1400 and false at 2000, since 600 exceeds 500.
     */
    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean doubleClick;
        if (currentTime - lastClickTime > SPACE_TIME) {
            doubleClick = false;
        } else {
            doubleClick = true;
        }
        lastClickTime = currentTime;
        return doubleClick;
    }
    
    /**
     * Looks the name up as a string id in the app's resources, then reads that id from Resources
     * set to the given language. An unknown name yields id 0, for which getString throws
     * Resources.NotFoundException.
     */
    public static String getStringByLanguage(Activity context, String res, String language) {
        return LocaleConfigurationWrapper.getLocaleResource(context, LocaleConfigurationWrapper.getLocale(language))
                .getString(getIdentifier(context, res, "string"));
    }
    
    public static String getStringByLanguage(Context context, String res, String language) {
        return LocaleConfigurationWrapper.getLocaleResource(context, LocaleConfigurationWrapper.getLocale(language))
                .getString(getIdentifier(context, res, "string"));
    }
    
    public static int getIdentifier(String identifier, String mode) {
        return PnApplication.mPnApplication.getResources().getIdentifier(identifier,
                mode, PnApplication.mPnApplication.getPackageName());
    }
    
    public static int getIdentifier(Context context, String identifier, String mode) {
        return context.getApplicationContext().getResources().getIdentifier(identifier, mode,
                context.getPackageName());
    }
    
    /**
     * Both branches run PnMessage.showMessage on the main thread, so any thread may call this; the
     * executor branch needs API 28.
     */
    public static void showToast(final String msg) {
        PnLog.d(TAG, "showToast msg: " + msg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PnApplication.mPnApplication.getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(msg);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PnMessage.showMessage(msg);
                }
            });
        }
    }
    
    /**
     * True only when "qq_appid" is non-empty; the id is logged only while PnLog.isOutLog is set.
     */
    public static boolean hasTencent() {
        PnLog.v(TAG, "**--getAppId()--**");
        String appId = PnConfigParameterUtil.getConfig("qq_appid");
        if ((TextUtils.isEmpty(appId))) {
            PnLog.e(TAG, "getAppId()>> not config qq appId , please check! return empty!");
            return false;
        }
        PnLog.i_permission(TAG, "appId :" + appId);
        return true;
    }
    
}
