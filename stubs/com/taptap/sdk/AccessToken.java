// Stand-in for TapTap's access token (com.taptap.sdk); not TapTap's code. It holds the token JSON TapTap gave.
package com.taptap.sdk;

public class AccessToken {
    private final String json;

    public AccessToken(String json) {
        this.json = json;
    }

    public String toJsonString() {
        return json;
    }
}
