// Stand-in for Huawei account's signed-in account (com.huawei.hms.support.account.result); not Huawei's code.
// It is read from the extras of the sign-in page's answer (keys EXTRA_*).
package com.huawei.hms.support.account.result;

import android.content.Intent;
import android.net.Uri;

public class AuthAccount {
    public static final String EXTRA_OPEN_ID = "openId";
    public static final String EXTRA_UNION_ID = "unionId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_AVATAR_URI = "avatarUri";
    public static final String EXTRA_ACCOUNT_FLAG = "accountFlag";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_AUTHORIZATION_CODE = "authorizationCode";

    private final Intent data;
    private final boolean idToken;
    private final boolean authorizationCode;

    /** The id token and the authorization code are kept only when the sign-in asked for them. */
    public AuthAccount(Intent data, boolean idToken, boolean authorizationCode) {
        this.data = data;
        this.idToken = idToken;
        this.authorizationCode = authorizationCode;
    }

    public int getAccountFlag() {
        return data.getIntExtra(EXTRA_ACCOUNT_FLAG, 0);
    }

    public String getDisplayName() {
        return data.getStringExtra(EXTRA_DISPLAY_NAME);
    }

    public String getAvatarUriString() {
        return data.getStringExtra(EXTRA_AVATAR_URI);
    }

    public Uri getAvatarUri() {
        String uri = getAvatarUriString();
        return uri == null ? Uri.EMPTY : Uri.parse(uri);
    }

    /**
     * getEmail reads the extra whatever was asked in this stub, while in HMS the email is null
     * unless the email scope was requested.
     */
    public String getEmail() {
        return data.getStringExtra(EXTRA_EMAIL);
    }

    public String getOpenId() {
        return data.getStringExtra(EXTRA_OPEN_ID);
    }

    public String getUnionId() {
        return data.getStringExtra(EXTRA_UNION_ID);
    }

    public String getIdToken() {
        return idToken ? data.getStringExtra(EXTRA_ID_TOKEN) : null;
    }

    public String getAuthorizationCode() {
        return authorizationCode ? data.getStringExtra(EXTRA_AUTHORIZATION_CODE) : null;
    }

    @Override
    public String toString() {
        return "AuthAccount{openId=" + getOpenId() + ", displayName=" + getDisplayName() + "}";
    }
}
