// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin); not Google's code.
// The account chooser is the user's side: it answers the sign-in Intent with RESULT_OK and an Intent
// holding EXTRA_ID, EXTRA_EMAIL and EXTRA_ID_TOKEN, or with EXTRA_STATUS_CODE when it failed.
// The email and the id token are kept only when the client's options asked for them.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_STATUS_CODE = "status_code";
    /** The status when no account came back. */
    public static final int SIGN_IN_CANCELLED = 12501;

    /** The options of the sign-in Intent last handed out, which the returned account answers. */
    static GoogleSignInOptions pendingOptions;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        GoogleSignInOptions options = pendingOptions;
        pendingOptions = null;
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (options == null || TextUtils.isEmpty(id)) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            task.setException(new ApiException(status, ""));
            return task;
        }
        task.setResult(new GoogleSignInAccount(id,
                options.email ? data.getStringExtra(EXTRA_EMAIL) : null,
                options.serverClientId != null ? data.getStringExtra(EXTRA_ID_TOKEN) : null));
        return task;
    }
}
