// Stand-in for TapTap's login (com.taptap.sdk.TapLoginHelper); not TapTap's code.
// startTapLogin starts TapTap's login (ACTION_LOGIN, package TAPTAP_PACKAGE) for result through the
// activity's result registry. TapTap is the user's side: RESULT_OK with EXTRA_ACCESS_TOKEN (the token
// JSON) signs in, EXTRA_ERROR (an error JSON) fails, anything else is a cancel.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class TapLoginHelper {
    public static final String TAPTAP_PACKAGE = "com.taptap";
    public static final String ACTION_LOGIN = "com.taptap.sdk.LOGIN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static String clientId;
    private static TapLoginResultCallback callback;
    private static AccessToken currentToken;

    public static void init(Activity activity, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        TapLoginHelper.callback = callback;
    }

    public static void startTapLogin(Activity activity, String[] permissions) {
        // With no client id or no ComponentActivity, this stub fails at once with an error and
        // never offers a web login. TapTap's SDK falls back to a web login when the TapTap app is
        // not installed.
        if (clientId == null || !(activity instanceof ComponentActivity)) {
            onResult(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "{\"error\":\"login page not available\"}"));
            return;
        }
        Intent intent = new Intent(ACTION_LOGIN).setPackage(TAPTAP_PACKAGE)
                .putExtra(EXTRA_CLIENT_ID, clientId).putExtra(EXTRA_PERMISSIONS, permissions);
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> login = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "com.taptap.sdk.login", new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        launcher[0].unregister();
                        onResult(result.getResultCode(), result.getData());
                    }
                });
        launcher[0] = login;
        login.launch(intent);
    }

    private static void onResult(int resultCode, Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onLoginError(new AccountGlobalError(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            currentToken = new AccessToken(token);
            callback.onLoginSuccess(currentToken);
        } else {
            callback.onLoginCancel();
        }
    }

    public static void logout() {
        currentToken = null;
    }
}
