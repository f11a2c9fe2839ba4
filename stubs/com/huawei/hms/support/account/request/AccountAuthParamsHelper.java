// Stand-in for Huawei account's parameter builder (com.huawei.hms.support.account.request); not Huawei's code.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean idToken;
    private boolean authorizationCode;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        idToken = params.idToken;
        authorizationCode = params.authorizationCode;
    }

    public AccountAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(idToken, authorizationCode);
    }
}
