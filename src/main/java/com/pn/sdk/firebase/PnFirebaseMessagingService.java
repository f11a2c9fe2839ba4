/*
 * Shows a system notification for each Firebase Cloud Messaging message that has a notification
 * payload, and stores refreshed registration tokens through PnSP. onMessageReceived takes the
 * title, body and optional image URL, downloads the image, and passes all three to
 * sendNotification. sendNotification builds a notification that opens the app's launch activity,
 * takes its small icon from getIconResource, and takes its ID from a static counter.
 */
package com.pn.sdk.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.workManagerPush.PnWorker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PnFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "PnSDK PnFirebaseMessagingService";
    /**
     * Static, so the count carries across service instances within one process. It restarts at 0
     * with the process, so new notifications can then replace older ones that are still shown.
     */
    private static int nId = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        PnLog.d(TAG, " 推送服务：PnFirebaseMessagingService onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        PnLog.d(TAG, "From: " + remoteMessage.getFrom());

        // A message with only a data payload has no notification part, so it is logged but not
        // shown.
        if (remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();
            String notifyTitle = remoteMessage.getNotification().getTitle();
            Uri imageUrl = remoteMessage.getNotification().getImageUrl();
            Bitmap bitmap = null;
            if(imageUrl != null){
                String sImgUrl = imageUrl.toString();
                // The download runs before the notification is built, so a slow server delays the
                // notification. A failed download leaves bitmap null, and the notification then
                // has no large icon.
                bitmap = getBitmapFromUrl(sImgUrl);
                PnLog.d(TAG, "Message Notification imageUrl:" + sImgUrl);
            }
            PnLog.d(TAG, "Message Notification notifyTitle: " + notifyTitle + "  Body: " + body);
            sendNotification(notifyTitle, body, bitmap);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PnLog.d(TAG, "Firebase token update: " + token);
        // Stored under the key "firebaseToken"; each refresh overwrites the previous value.
        PnSP.put("firebaseToken", token);
    }

    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(PnWorker.class)
                .build();
        WorkManager.getInstance(PnApplication.mPnApplication).beginWith(work).enqueue();
    }

    private void handleNow() {
        PnLog.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * @param messageTitle Firebase Cloud Messaging Title
     * @param messageBody  Firebase Cloud Messaging message
     */
    private void sendNotification(String messageTitle, String messageBody, Bitmap bitmap) {
        PackageManager pm = getPackageManager();
        String pkgName = getPackageName();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
        // CLEAR_TOP makes a tap return to the launch activity, finishing any activities stacked
        // above it if it is already in the task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with no update flag means every notification shares one PendingIntent,
        // which works because all of them open the same launch intent. FLAG_IMMUTABLE is required
        // when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        int iconResource = getIconResource(pm, launchIntent);

        String channelId = "pnsdk";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)

                        .setLargeIcon(bitmap)
                        .setSmallIcon(iconResource)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not reset it, so repeating this for
            // every message keeps any changes the user made to the channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Each message gets a new ID, so notifications stack instead of replacing each other; for
        // example, the third message after the process starts is shown with ID 2.
        notificationManager.notify(nId, notificationBuilder.build());
        nId++;
    }

    private int getIconResource(PackageManager pm, Intent launchIntent) {
        // -1 marks that no icon was found, and getInt also returns it when the meta-data key is
        // missing.
        int iconResource = -1;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Bundle metaData = appInfo.metaData;
                iconResource = metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (iconResource == -1) {
            PnLog.d(TAG, "获得icon失败");
            // The fallback is the icon of the activity that resolves the launch intent.
            iconResource = pm.resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY).getIconResource();
            PnLog.d(TAG, "AndroidManifest中没有配置meta data，,使用AppIcon");
        }
        return iconResource;
    }

    //用网络图片的URL进行转换
    public Bitmap getBitmapFromUrl(String imageUrl) {
        // Any exception (bad URL, network or decode error) returns null instead of propagating.
        // The connection is released either way.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
