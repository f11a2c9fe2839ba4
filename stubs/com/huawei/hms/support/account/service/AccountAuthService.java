// Stand-in for Huawei account's sign-in service (com.huawei.hms.support.account.service); not Huawei's code.
// Its sign-in Intent opens the Huawei ID sign-in page (package com.huawei.hwid); silent sign-in gives the
// account signed in before, until sign-out or cancelled authorisation.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    private final AccountAuthParams params;

    public AccountAuthService(AccountAuthParams params) {
        this.params = params;
    }

    public Intent getSignInIntent() {
        AccountAuthManager.pendingParams = params;
        return new Intent(AccountAuthManager.ACTION_SIGN_IN)
                .setPackage(AccountAuthManager.HUAWEI_ID_PACKAGE)
                .putExtra(AccountAuthManager.EXTRA_REQUEST_ID_TOKEN, params.idToken)
                .putExtra(AccountAuthManager.EXTRA_REQUEST_AUTHORIZATION_CODE, params.authorizationCode);
    }

    public Task<AuthAccount> silentSignIn() {
        Task<AuthAccount> task = new Task<>();
        AuthAccount account = AccountAuthManager.signedInAccount;
        if (account == null) {
            task.setException(new ApiException(AccountAuthManager.STATUS_SIGN_IN_REQUIRED, "sign in required"));
        } else {
            task.setResult(account);
        }
        return task;
    }

    public Task<Void> signOut() {
        return forget();
    }

    /**
     * This does the same as sign-out in this stub, while HMS also revokes the app's authorisation,
     * so the next sign-in asks consent again.
     */
    public Task<Void> cancelAuthorization() {
        return forget();
    }

    private Task<Void> forget() {
        AccountAuthManager.signedInAccount = null;
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
