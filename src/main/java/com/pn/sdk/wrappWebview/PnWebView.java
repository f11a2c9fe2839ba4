/*
 * WebView subclass whose constructors all run init. init enables JavaScript, DOM storage, scripted
 * window opening, default caching and wide-viewport layout. pageData holds a string that stays
 * "{}" until set, read and written through its getter and setter. onPageData and onProduct are
 * overridable hooks whose base versions only log.
 */
package com.pn.sdk.wrappWebview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.billingclient.api.SkuDetails;
import com.pn.sdk.utils.PnLog;

import java.util.List;

public class PnWebView extends WebView {
    private final String TAG = "PnSDK PnWebView";

    protected final String LOG_HEAD = "jsonStr to js: ";

    private String pageData = "{}";

    /**
     * Hook run once from init during construction, before the settings are applied.
     */
    public void onPageData() {
        PnLog.v(TAG, "setPageData()");
    }

    public String getPageData() {
        return pageData;
    }

    public void setPageData(String pageData) {
        this.pageData = pageData;
    }

    /**
     * Logs the product list; a null list is ignored.
     */
    public void onProduct(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            PnLog.d(TAG, "skuDetailsList: " + skuDetailsList);
        }
    }

    public PnWebView(Context context) {
        super(context);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PnWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        // 设置Javascript
        onPageData();
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setAppCacheEnabled(true);

        // Together with the wide viewport, the page is laid out at its own viewport width and
        // zoomed out to fit the view.
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        // Transparent, so the layout behind shows until the page paints.
        this.setBackgroundColor(Color.TRANSPARENT);
        // A static switch: it enables remote debugging for every WebView in the process, not only
        // this one; so only in a debuggable build.
        setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Only adds a debug log on each scroll change.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        PnLog.d(TAG, "onScrollChanged");
    }

    /**
     * Pass-through to WebView; subclasses can hook here.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Pass-through; methods of the object marked for JavaScript become callable from page scripts
     * under name.
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }
}
