// Stand-in for Ali one-tap login's number prefetch listener (com.mobile.auth.gatewayauth); not Alibaba's code.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
