/*
 * Posts a local notification for a pushed title and message; tapping it opens the app's launch
 * activity. sendNotification builds the launch intent, picks a small icon through getIconResource,
 * makes sure the pnPush channel exists on Android O and later, then posts under the shared counter
 * nId and advances it. Every object comes from the application instance in
 * PnApplication.mPnApplication, so that must be set before any call.
 */
package com.pn.sdk.workManagerPush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

public class NotificationHelper {
    private static final String TAG = "PnSDK NotificationHelper";

    /**
     * Starts at 1000 on every process start. It is raised after each post so a new message gets
     * its own entry instead of replacing the last one; sendNotification is synchronized, so two
     * workers never take the same id.
     */
    private static int nId = 1000;

    public static synchronized void sendNotification(String title, String messageBody) {
        PnLog.v(TAG, "**--sendNotification()--**");
        PnLog.d(TAG, "title: " + title + " messageBody: " + messageBody);

        PackageManager pm = PnApplication.mPnApplication.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(PnApplication.mPnApplication.getPackageName());
        // If the launch activity is already in the task, the activities above it are closed rather
        // than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and the same intent each time, so every notification carries an equal
        // PendingIntent that opens the same screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(PnApplication.mPnApplication, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        int iconId = getIconResource(pm, intent);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(PnApplication.mPnApplication, "pnPush")
                        .setSmallIcon(iconId)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // 构建并发送通知
        NotificationManager notificationManager =
                (NotificationManager) PnApplication.mPnApplication.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The platform keeps one channel per id, so recreating pnPush on every call adds no
            // new channel.
            NotificationChannel channel = new NotificationChannel("pnPush",
                    "Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posted with the current id before the increment: the first message of a run gets 1000,
        // the next 1001.
        notificationManager.notify(nId, notificationBuilder.build());
        nId++;
    }

    /**
     * Picks the small icon. It uses the manifest meta-data value when present, else the launch
     * activity's own icon, with -1 meaning nothing found yet.
     */
    private static int getIconResource(PackageManager pm, Intent intent) {
        ApplicationInfo info = null;
        int iconResource = -1;
        try {
            info = pm.getApplicationInfo(PnApplication.mPnApplication.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                iconResource = info.metaData.getInt(
                        "com.google.firebase.messaging.default_notification_icon",
                        -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached when the meta-data entry is absent, the metaData bundle is null, or the package
        // lookup threw.
        if (iconResource == -1) {
            PnLog.d(TAG, "获得icon失败");
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            iconResource = resolveInfo.getIconResource();
            PnLog.d(TAG, "AndroidManifest中没有配置meta data，,使用AppIcon");
        }

        return iconResource;
    }
}
