package com.pn.sdk.wrappWebview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Evaluates jsMethodName as a full script in the given WebView, on the main thread, and discards
 * the result.
 */
public class CallJsThread extends Thread {
    private final String TAG = "PnSDK CallJsThread";

    String jsMethodName;
    WebView mWebView;

    public CallJsThread(WebView webView, String jsMethod) {
        jsMethodName = jsMethod;
        mWebView = webView;
    }

    @Override
    public void run() {
        // A WebView's methods run on its own (the main) thread: at once when there, else posted.
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript(jsMethodName, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // do nothing
                    }
                });
            }
        });
    }
}
