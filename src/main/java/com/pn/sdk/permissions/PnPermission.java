/*
 * Entry point for permission work on one activity. runtime starts a request builder whose request
 * code later results are matched against, and name or names turn permission strings into a
 * comma-separated text of translated group names.
 */
package com.pn.sdk.permissions;

import android.app.Activity;
import android.text.TextUtils;

import com.pn.sdk.permissions.baselibrary.runtime.Permission;

/**
 * Starts runtime permission requests for an activity and names permissions for the player.
 */
public class PnPermission {
    private final Activity activity;

    private PnPermission(Activity activity) {
        this.activity = activity;
    }

    public static PnPermission with(Activity activity) {
        return new PnPermission(activity);
    }

    public RuntimePermissionsRequester runtime(int requestCode) {
        return new RuntimePermissionsRequester(activity, requestCode);
    }

    public String name(String permission) {
        return names(new String[]{permission});
    }

    /**
     * Permissions of one group give one name, because showTextKey drops repeats: READ and
     * WRITE_EXTERNAL_STORAGE give the STORAGE text once.
     */
    public String names(String[] permissions) {
        return TextUtils.join(", ", Permission.showTextKey(permissions));
    }
}
