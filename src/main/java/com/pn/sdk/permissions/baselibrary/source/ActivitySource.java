package com.pn.sdk.permissions.baselibrary.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The activity that a permission screen is started from and reports its result to.
 */
public class ActivitySource {
    private final Activity activity;

    public ActivitySource(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
