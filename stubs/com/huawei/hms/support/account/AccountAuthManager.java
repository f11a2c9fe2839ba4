// Stand-in for Huawei account's entry point (com.huawei.hms.support.account); not Huawei's code.
// The sign-in page is the user's side: it answers the sign-in Intent with an Intent holding the
// account (AuthAccount.EXTRA_*, at least EXTRA_OPEN_ID), or with EXTRA_STATUS_CODE when it failed;
// no answer is a cancel.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    public static final String HUAWEI_ID_PACKAGE = "com.huawei.hwid";
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    public static final String EXTRA_REQUEST_ID_TOKEN = "request_id_token";
    public static final String EXTRA_REQUEST_AUTHORIZATION_CODE = "request_authorization_code";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final int STATUS_SIGN_IN_REQUIRED = 1001;
    public static final int STATUS_CANCELLED = 1002;

    /** The parameters of the sign-in Intent last handed out, which the returned account answers. */
    public static AccountAuthParams pendingParams;
    /** The account of the last sign-in, for silent sign-in. */
    public static AuthAccount signedInAccount;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService(params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        Task<AuthAccount> task = new Task<>();
        AccountAuthParams params = pendingParams;
        pendingParams = null;
        if (params == null || data == null || TextUtils.isEmpty(data.getStringExtra(AuthAccount.EXTRA_OPEN_ID))) {
            int status = data == null ? STATUS_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, STATUS_CANCELLED);
            task.setException(new ApiException(status, "sign in failed: " + status));
            return task;
        }
        signedInAccount = new AuthAccount(data, params.idToken, params.authorizationCode);
        task.setResult(signedInAccount);
        return task;
    }
}
