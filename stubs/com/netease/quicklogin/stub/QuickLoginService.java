// Stand-in for the Netease one-tap login service behind com.pn.sdk.netease.NeteaseQuicklogin; not
// Netease's code, and not its API. The carrier gateway needs a SIM to prefetch the number
// (TelephonyManager.getSimState() READY); a prefetched number serves one login. login opens the
// carrier's login page (ACTION_LOGIN_PAGE) for result through the activity's result registry; the
// page is the user's side: RESULT_OK confirms and yields a fresh token, anything else cancels.
package com.netease.quicklogin.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.UUID;

public class QuickLoginService {
    public static final String ACTION_LOGIN_PAGE = "com.netease.quicklogin.stub.LOGIN_PAGE";

    public interface Callback {
        /** token is set only on a confirmed login; msg says why one failed, and is empty on a cancel. */
        void onResult(boolean success, String token, String msg);
    }

    private static QuickLoginService instance;

    private final Context context;
    private boolean prefetched;

    private QuickLoginService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized QuickLoginService getInstance(Context context) {
        if (instance == null) {
            instance = new QuickLoginService(context);
        }
        return instance;
    }

    public void prefetchNumber(Callback callback) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        prefetched = telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
        callback.onResult(prefetched, null, prefetched ? "" : "no SIM card");
    }

    public void login(Context pageContext, final Callback callback) {
        if (!prefetched) {
            callback.onResult(false, null, "mobile number not prefetched");
            return;
        }
        if (!(pageContext instanceof ComponentActivity)) {
            callback.onResult(false, null, "login page could not be opened");
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> page = ((ComponentActivity) pageContext).getActivityResultRegistry().register(
                "com.netease.quicklogin.stub.login", new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        launcher[0].unregister();
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            prefetched = false;
                            callback.onResult(true, UUID.randomUUID().toString(), "");
                        } else {
                            callback.onResult(false, null, "");
                        }
                    }
                });
        launcher[0] = page;
        page.launch(new Intent(ACTION_LOGIN_PAGE).setPackage(context.getPackageName()));
    }
}
