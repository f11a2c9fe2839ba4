/*
 * Configured through chained setters, then run by request. Each permission not yet granted passes
 * the before-request interceptor in turn, and the permissions are asked for together only after
 * every interceptor has called execute. The host must pass its onActivityResult request codes on
 * to this object. Each such call checks the grants again and takes one more step, so every return
 * advances the request by one round until all are granted or a step is cancelled.
 */
package com.pn.sdk.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pn.sdk.permissions.baselibrary.overlay.setting.LSettingPage;
import com.pn.sdk.permissions.baselibrary.source.ActivitySource;

import java.util.ArrayList;
import java.util.List;

/**
 * One runtime permission request. Before the system asks, each permission passes onBeforeRequest;
 * when the player comes back (onActivityResult), a denied permission passes onBeenDenied (ask
 * again) or, once the system no longer asks, onGoSetting (the settings page).
 */
public class RuntimePermissionsRequester {
    private final Activity activity;
    private final int requestCode;
    /**
     * Empty by default, so a request with no permissions succeeds at once.
     */
    private String[] permissions = new String[0];
    private RequestInterceptor<String> beforeRequest;
    private RequestInterceptor<String> beenDenied;
    private RequestInterceptor<String> goSetting;
    /**
     * Set only by request; until then onActivityResult ignores every call.
     */
    private IRequestPermissionsListener listener;

    RuntimePermissionsRequester(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public RuntimePermissionsRequester permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public RuntimePermissionsRequester onBeforeRequest(RequestInterceptor<String> interceptor) {
        beforeRequest = interceptor;
        return this;
    }

    public RuntimePermissionsRequester onBeenDenied(RequestInterceptor<String> interceptor) {
        beenDenied = interceptor;
        return this;
    }

    public RuntimePermissionsRequester onGoSetting(RequestInterceptor<String> interceptor) {
        goSetting = interceptor;
        return this;
    }

    public RuntimePermissionsRequester request(IRequestPermissionsListener listener) {
        this.listener = listener;
        List<String> denied = denied();
        // When everything is already granted, no interceptor or system dialog runs.
        if (denied.isEmpty()) {
            listener.onSuccess();
        } else {
            beforeRequest(denied, 0);
        }
        return this;
    }

    /**
     * The player is back from the system dialog or the settings page of this request.
     */
    public void onActivityResult(int requestCode) {
        if (requestCode != this.requestCode || listener == null) {
            return;
        }
        // Grants are read again rather than taken from the system's answer, so a permission
        // switched on in the settings page counts as well.
        List<String> denied = denied();
        if (denied.isEmpty()) {
            listener.onSuccess();
            return;
        }
        // The interceptors are shown only the first denied permission, but the retry asks for all
        // that are still denied.
        final String permission = denied.get(0);
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            beenDenied.intercept(permission, new Next() {
                @Override
                public void execute() {
                    // denied() runs again because grants may have changed while the interceptor
                    // waited for the player.
                    ask(denied());
                }
            });
        } else {
            // The settings page is started under the same request code, so the return from it
            // comes back to this method.
            goSetting.intercept(permission, new Next() {
                @Override
                public void execute() {
                    new LSettingPage(new ActivitySource(activity)).start(RuntimePermissionsRequester.this.requestCode);
                }
            });
        }
    }

    private void beforeRequest(final List<String> denied, final int index) {
        // The steps chain through the executor. With two denied permissions, indices 0 and 1 are
        // intercepted in turn, then index 2 equals the size and the system asks.
        if (index == denied.size()) {
            ask(denied);
            return;
        }
        beforeRequest.intercept(denied.get(index), new Next() {
            @Override
            public void execute() {
                beforeRequest(denied, index + 1);
            }
        });
    }

    private void ask(List<String> denied) {
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // The current grant state is read on every call; nothing is cached.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Cancelling any step ends the request as failed.
     */
    private abstract class Next implements RequestInterceptor.Executor {
        @Override
        public void cancel() {
            // Cancel from any interceptor ends the request, and no further step runs.
            listener.onFailed();
        }
    }
}
