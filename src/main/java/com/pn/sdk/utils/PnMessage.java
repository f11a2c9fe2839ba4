package com.pn.sdk.utils;

import android.widget.Toast;

import com.pn.sdk.application.PnApplication;
import com.pn.sdk.wrappWebview.JsUtils;

import java.text.MessageFormat;

/**
 * Short toasts, as given or translated into the current language (PnUtils.getTextTranslate).
 */
public class PnMessage {

    public static void showMessage(final String msg) {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PnApplication.mPnApplication, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessageTranslate(String key) {
        showMessage(PnUtils.getTextTranslate(key));
    }

    /**
     * The translated text with the error code in its place {0}.
     */
    public static void showMessageTranslate(String key, String code) {
        showMessage(MessageFormat.format(PnUtils.getTextTranslate(key), code));
    }
}
