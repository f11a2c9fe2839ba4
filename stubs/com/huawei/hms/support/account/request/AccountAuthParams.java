// Stand-in for Huawei account's sign-in parameters (com.huawei.hms.support.account.request); not Huawei's code.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false, false);

    public final boolean idToken;
    public final boolean authorizationCode;

    AccountAuthParams(boolean idToken, boolean authorizationCode) {
        this.idToken = idToken;
        this.authorizationCode = authorizationCode;
    }
}
