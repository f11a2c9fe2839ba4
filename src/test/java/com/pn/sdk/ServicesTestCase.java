package com.pn.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.PnEventHelper;
import com.tds.tapdb.sdk.TapDB;

import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the SDK as SdkTestCase does, with its services' outside state fresh, and plays the
 * player, the device and the other apps for them.
 */
public abstract class ServicesTestCase extends SdkTestCase {
    /** What a listener or a page got, in order. */
    final List<String> got = new ArrayList<>();

    @Before
    public void freshServices() throws ReflectiveOperationException {
        setStatic(PnEventHelper.class, "instance", null);
        setStatic(AppLovinHelper.class, "rewardedAd", null);
        AppsFlyerLib.events.clear();
        FirebaseAnalytics.events.clear();
        AppLog.events.clear();
        TapDB.charges.clear();
        // FileProvider keeps the app's directories for the process; each test's app has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    static List<String> names(List<? extends Map.Entry<String, ?>> events) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, ?> event : events) {
            names.add(event.getKey());
        }
        return names;
    }

    /** The Facebook app events that were logged (their logger logs "appid event ..."). */
    static List<String> facebookEvents() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            names.add(item.msg.split(" ")[1]);
        }
        return names;
    }

    IRequestPermissionsListener permissionsListener() {
        return new IRequestPermissionsListener() {
            @Override
            public void onSuccess() {
                got.add("success");
            }

            @Override
            public void onFailed() {
                got.add("failed");
            }
        };
    }

    static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static List<String> titles(List<Notification> notifications) {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return titles;
    }

    /** The result of the page's last call that the SDK answered. */
    /**
     * The SDK's app, keeping a copy of each broadcast as it is sent (a device sends a copy; under
     * Robolectric a reused Intent changes under the receivers).
     */
    static class SentBroadcasts extends Application {
        final List<String> adStatuses = new ArrayList<>();

        SentBroadcasts(Application app) {
            attachBaseContext(app);
        }

        @Override
        public void sendBroadcast(Intent intent) {
            if (PnSDK.ACTION_AD_REWARDS.equals(intent.getAction())) {
                adStatuses.add(intent.getStringExtra("status") + " " + intent.getStringExtra("label") + " " + intent.getIntExtra("amount", 0));
            }
            super.sendBroadcast(intent);
        }
    }

    /** The last activity started, of all those started since the last look. */
    Intent lastStarted() {
        Intent last = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    /** The player's answer to the system's camera dialog that the page asked for. */
    void answerCamera(PnMainActivity activity, int result, boolean showRationale) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, showRationale);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent dialog = lastStarted();
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }
}
