package com.pn.sdk.workManagerPush;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Local notifications: each is a PnWorker job under its notification id, which a newer one with
 * the same id replaces.
 */
public class WorkManagerHelper {
    private static final String TAG = "PnSDK WorkManagerHelper";
    /**
     * Every local notification carries this tag, so that all of them can be deleted at once.
     */
    private static final String WORK_TAG = "pnNotification";

    public static void workEnqueue(String id, long delayMillis, String title, String body, Map extra) {
        PnLog.d(TAG, "workEnqueue(" + id + ", " + delayMillis + " ms)");
        Data data = new Data.Builder().putString("title", title).putString("message", body).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PnWorker.class)
                .setInitialDelay(Math.max(delayMillis, 0), TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(WORK_TAG)
                .build();
        WorkManager.getInstance(PnApplication.mPnApplication).enqueueUniqueWork(id, ExistingWorkPolicy.REPLACE, request);
    }

    public static void workEnqueue(String id, Date triggerDate, String title, String body, Map extra) {
        workEnqueue(id, triggerDate.getTime() - System.currentTimeMillis(), title, body, extra);
    }

    /**
     * datetime is the device's local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static void workEnqueue(String id, String datetime, String title, String body, Map extra) {
        try {
            workEnqueue(id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(datetime), title, body, extra);
        } catch (ParseException e) {
            PnLog.e(TAG, "workEnqueue(), not a datetime: " + datetime);
        }
    }

    /**
     * Deletes the notifications of these ids, or all of them when ids is null.
     */
    public static void deleteWork(List<String> ids) {
        WorkManager workManager = WorkManager.getInstance(PnApplication.mPnApplication);
        if (ids == null) {
            workManager.cancelAllWorkByTag(WORK_TAG);
            return;
        }
        for (String id : ids) {
            workManager.cancelUniqueWork(id);
        }
    }
}
