package com.pn.sdk.wrappWebview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Evaluates jsMethodName as a full script in the given WebView and discards the result.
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
        mWebView.evaluateJavascript(jsMethodName, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // do nothing
            }
        });
    }
}
