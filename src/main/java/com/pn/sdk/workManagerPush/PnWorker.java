/*
 * WorkManager job that turns its input data into one local notification through
 * NotificationHelper.
 */
package com.pn.sdk.workManagerPush;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pn.sdk.utils.PnLog;

public class PnWorker extends Worker {
    private static final String TAG = "PnSDK PnWorker";

    public PnWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        PnLog.v(TAG, "doWork()");

        String title = "";
        String body = "";
        Data inputData = getInputData();
        if (inputData != null) {
            // getString returns null for a missing key, so the empty-string defaults only survive
            // when there is no input data object.
            title = inputData.getString("title");
            body = inputData.getString("message");
        }

        PnLog.d(TAG, "doWork(), title: " + title + " message: " + body);
        NotificationHelper.sendNotification(title, body);

        // Always reports success, so WorkManager never retries this job.
        return Result.success();
    }
}
