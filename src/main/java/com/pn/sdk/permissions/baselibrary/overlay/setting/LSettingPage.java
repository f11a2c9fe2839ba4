package com.pn.sdk.permissions.baselibrary.overlay.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pn.sdk.permissions.baselibrary.source.ActivitySource;

/**
 * The system settings page of this app, where the player grants a permission that can no longer
 * be asked for.
 */
public class LSettingPage {
    private final ActivitySource source;

    public LSettingPage(ActivitySource source) {
        this.source = source;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", source.getContext().getPackageName(), null));
        source.startActivityForResult(intent, requestCode);
    }
}
