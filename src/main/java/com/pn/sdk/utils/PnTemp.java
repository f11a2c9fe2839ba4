package com.pn.sdk.utils;

import com.pn.sdk.application.PnApplication;

/**
 * The in-memory cache of this process (PnApplication.tempCache), which the pages fill through
 * JsApi's save without persistence.
 */
public class PnTemp {

    public static void remove(String key) {
        PnApplication.tempCache.remove(key);
    }
}
