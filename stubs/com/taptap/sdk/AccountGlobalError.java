// Stand-in for TapTap's login error (com.taptap.sdk); not TapTap's code. It holds the error JSON TapTap gave.
package com.taptap.sdk;

public class AccountGlobalError {
    private final String json;

    public AccountGlobalError(String json) {
        this.json = json;
    }

    public String toJsonString() {
        return json;
    }
}
