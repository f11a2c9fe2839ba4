// Stand-in for Ali one-tap login's token listener (com.mobile.auth.gatewayauth); not Alibaba's code.
// Both methods get the JSON of a TokenRet.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
