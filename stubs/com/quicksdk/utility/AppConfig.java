// Stand-in for QuickSDK's configuration reader (com.quicksdk.utility.AppConfig); not QuickSDK's code.
// Reads the game's QuickSDK settings from assets/quicksdk_config.properties, loaded by the host's
// activities when they start.
package com.quicksdk.utility;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    public static final String FILE = "quicksdk_config.properties";
    private static final AppConfig INSTANCE = new AppConfig();

    private final Properties values = new Properties();
    private boolean loaded;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Loads the settings once; later calls keep what was read. */
    public synchronized void load(Context context) {
        if (loaded) return;
        try (InputStream in = context.getAssets().open(FILE)) {
            values.load(in);
            loaded = true;
        } catch (IOException e) {
            Log.e("QuickSDK", "no " + FILE, e);
        }
    }

    public synchronized String getConfigValue(String key) {
        return values.getProperty(key);
    }
}
