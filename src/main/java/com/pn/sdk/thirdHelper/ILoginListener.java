package com.pn.sdk.thirdHelper;

/**
 * The outcome of a provider sign-in. On success openId identifies the account; idToken and
 * authorizationCode are filled where the provider gives them. msg, when not empty, is shown to
 * the user.
 */
public interface ILoginListener {
    void onLoginResult(boolean success, String openId, String idToken, String authorizationCode, String msg);
}
