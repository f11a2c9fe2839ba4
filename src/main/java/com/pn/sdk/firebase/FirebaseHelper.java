/*
 * Static helpers for the app's notification permission: one asks NotificationManagerCompat whether
 * notifications are enabled, and the other opens the system notification settings screen for this
 * app. Both use the application held in PnApplication.mPnApplication, so it must be set before
 * either is called.
 */
package com.pn.sdk.firebase;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.pn.sdk.application.PnApplication;

public class FirebaseHelper {

    public static boolean areNotificationsEnabled(){
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(PnApplication.mPnApplication);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public static void goNotificationSetting(){
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, PnApplication.mPnApplication.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", PnApplication.mPnApplication.getPackageName());
            intent.putExtra("app_uid", PnApplication.mPnApplication.getApplicationInfo().uid);
        }
        // NEW_TASK is needed because the activity is started from an application context, not from
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PnApplication.mPnApplication.startActivity(intent);
    }
}
