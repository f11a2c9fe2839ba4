package com.pn.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's resources in another language than the device's.
 */
public class LocaleConfigurationWrapper {

    /**
     * "zh_TW" or "zh-TW" gives language and country; "en" gives the language alone.
     */
    public static Locale getLocale(String language) {
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static Resources getLocaleResource(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }
}
