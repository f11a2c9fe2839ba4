// Stand-in for HMS's Status (com.huawei.hms.support.api.client), the status of an HMS answer; not Huawei's code.
// A resolution stands for an HMS screen: started, it answers the activity's onActivityResult with the screen's result.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final int resolutionResultCode;
    private final Intent resolutionData;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, Activity.RESULT_CANCELED, null);
    }

    /** A status whose resolution's screen ends with resultCode and data. */
    public Status(int statusCode, String statusMessage, int resolutionResultCode, Intent resolutionData) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolutionResultCode = resolutionResultCode;
        this.resolutionData = resolutionData;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return resolutionData != null;
    }

    /** The screen's result reaches activity.onActivityResult(requestCode, ...) on the main thread. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolutionData == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        new Handler(Looper.getMainLooper()).post(
                () -> activity.onActivityResult(requestCode, resolutionResultCode, resolutionData, null));
    }
}
