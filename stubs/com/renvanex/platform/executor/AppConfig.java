// Stand-in for the plug-in host's configuration (com.renvanex.platform.executor.AppConfig); not the
// host's code. Reads the host's settings and the plug-ins' properties from
// assets/ymnsdk_config.properties, loaded when a plug-in is initialised.
package com.renvanex.platform.executor;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    public static final String FILE = "ymnsdk_config.properties";
    private static final Properties values = new Properties();
    private static boolean loaded;

    /** Reads the file once; a setting already set (by {@link #set}) is kept. */
    public static synchronized void load(Context context) throws IOException {
        if (loaded) return;
        Properties file = new Properties();
        try (InputStream in = context.getAssets().open(FILE)) {
            file.load(in);
        }
        for (String key : file.stringPropertyNames()) {
            values.putIfAbsent(key, file.getProperty(key));
        }
        loaded = true;
    }

    public static synchronized String get(String key) {
        return values.getProperty(key);
    }

    /** Overrides one setting (e.g. a test's own server address). */
    public static synchronized void set(String key, String value) {
        values.setProperty(key, value);
    }

    public static String getSdkAppId() {
        return get("sdk_app_id");
    }

    public static String getChannelId() {
        return get("channel_id");
    }
}
