package com.pn.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.pn.sdk.bean.PnAccountInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account from the jwt that the sign-in page saved under "jwt".
 */
public class PnJwtUtil {
    private static final String TAG = "PnSDK PnJwtUtil";

    /**
     * The account in the jwt's payload (its middle, base64url part), or null when no jwt is saved
     * or it cannot be read.
     */
    public static PnAccountInfo parseJwt() {
        String jwt = String.valueOf(PnSP.get("jwt", ""));
        String[] parts = jwt.split("\\.");
        if (TextUtils.isEmpty(jwt) || parts.length < 2) {
            PnLog.d(TAG, "parseJwt(), no jwt");
            return null;
        }
        try {
            byte[] bytes = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject payload = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            return new PnAccountInfo(jwt, payload.optString("uid"), payload.optInt("age"), payload.optString("idmd5"),
                    payload.optInt("guest"), payload.optString("identifier"), payload.optString("provider"));
        } catch (JSONException | IllegalArgumentException e) {
            PnLog.e(TAG, "parseJwt(), the jwt cannot be read: " + e.getMessage());
            return null;
        }
    }
}
