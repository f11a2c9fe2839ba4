package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

import org.json.JSONObject;

/**
 * Reads the client settings (assets/pnsdk/config.json) that PnApplication.initPnProvider parsed.
 */
public class PnConfigParameterUtil {

    /**
     * The setting as text, or "" when it or the whole config is missing.
     */
    public static String getConfig(String key) {
        JSONObject config = PnApplication.configJSONObject;
        if (config == null) {
            return "";
        }
        return config.optString(key, "");
    }
}
