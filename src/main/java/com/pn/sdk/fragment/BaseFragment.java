/*
 * Hosts an SDK web page in a PnWebView inside a fragment, and ties the page's navigation to the
 * host activity's close button and back key. onCreateView reads the fragment arguments, wires the
 * JsApi bridge and, for the "main" page, prepares the native one-click login helpers.
 * onViewCreated then loads the "url" argument, with the "result" argument as page data. WebView
 * callbacks update shared flags: page starts set canBack through setShowCloseLayout, and a
 * main-frame load failure sets isReceivedError and swaps in a local error page. onBackPressed
 * reads those flags to decide whether the key is consumed, and onDestroy tears the WebView down.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.backHandler.IFragmentBackHandler;
import com.pn.sdk.fragment.backHandler.PnBackHandlerHelper;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.utils.CometUtility;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment base for the SDK's web pages; it also answers back-key events through
 * IFragmentBackHandler, where returning true means the key was consumed here.
 */
public class BaseFragment extends Fragment implements IFragmentBackHandler {
    private static final String TAG = "PnSDK BaseFragment";
    protected final String LOG_HEAD ="setPageData: ";
    protected PnWebView pnWebview;
    protected View webviewLayoutView;
    protected SingleFragmentManager singleFragmentManager;
    /**
     * Set in onViewCreated when PnApplication.checkAntiAddiction accepts the opened url; onDestroy
     * then calls PnApplication.checkRestartAntiAddiction.
     */
    public boolean openedAddiction;
    /**
     * Last value given to setHiddenClose or cleared by openErrorHtml; showCloseBtnLayout does not
     * read it, so a later page start can show the button layout again.
     */
    private boolean hiddenClose = false;
    /**
     * True from a main-frame load failure until a page whose url lacks "error.html" starts, so it
     * stays set while the local error page itself loads and shows.
     */
    boolean isReceivedError = false;
    /**
     * Only stored and returned here, for callers of setClose and isClose.
     */
    private boolean isClose = false;
    /**
     * Mirrors the last visibility requested for the button layout; onBackPressed returns false
     * (not consumed) when it is true.
     */
    private boolean canBack = false;
    /**
     * Holds an action string for other callers; it is not read in this class.
     */
    private String tempAction = "";

    /**
     * 上传文件展示Web端
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Request code that pairs the chooser launched by openImageChooserActivity with its result in
     * onActivityResult.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * URLs with these schemes stay in the WebView; shouldOverrideUrlLoadingInner hands every other
     * scheme, and a missing scheme, to another app.
     */
    private static final List<String> HTTP_SCHEMES = Arrays.asList("http", "https", "file");

    /**
     * 是否开启计费
     */
    boolean openBilling = true;
    /**
     * The "type" argument; "main" marks the launch page, which hides the close layout, initialises
     * one-click login and may request the phone-state permission.
     */
    private String type="";

    public void setSingleFragmentManager(SingleFragmentManager singleFragmentManager) {
        this.singleFragmentManager = singleFragmentManager;
    }

    public SingleFragmentManager getSingleFragmentManager() {
        return singleFragmentManager;
    }



    public PnWebView getPnWebview() {
        return pnWebview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PnLog.d(TAG, "onCreateView()");

        // The layout is inflated without a parent, so it takes no layout params from the
        // container; the fragment framework attaches the returned view.
        this.webviewLayoutView = inflater.inflate(R.layout.pn_webview_layout, null);
        this.pnWebview = this.webviewLayoutView.findViewById(R.id.pnWebview);

        pnWebview.setBackgroundColor(Color.TRANSPARENT);

        // An explicit "openBilling" argument overrides the default of true, but the next check
        // forces false whenever no Facebook app id is configured, whatever the argument said.
        if (getArguments().containsKey("openBilling")) {
            this.openBilling = getArguments().getBoolean("openBilling");
        }
        if (!FacebookHelper.hasFacebookAppId()) {
            openBilling = false;
        }
        // The bridge object gets the final billing flag, so it must be built after both checks
        // above.
        pnWebview.addJavascriptInterface(new JsApi(getActivity(), this, openBilling), JsApi.PNSDK_NATIVE);
        if (getArguments().containsKey("type")) {
            type = getArguments().getString("type");
            PnLog.d(TAG, "打开页面的type：" + type);
            //只在启动的页面执行
            if (TextUtils.equals(type, "main")) {
                //初始化阿里运营商一键登录：原生端
                if (PnUtils.containProvider("atauth")) {
                    PnLog.d(TAG, "初始化阿里一键登录");
                    AliMobileLoginHelper.getInstance(getContext(), null, Api.getAliAuthSdkinfo());
                }
                //初始化网易运营商一键登录:原生端
                if (PnUtils.containProvider("ntauth")) {
                    PnLog.d(TAG, "初始化网易一键登录");
                    // Only Error subclasses are caught here; an Exception thrown by the prefetch
                    // would still propagate out of onCreateView.
                    try {
                        NeteaseQuicklogin.getInstance(getContext()).prefetchMobileNumber();
                    } catch (Error e) {
                        PnLog.d(TAG, "初始化网易一键登录发生错误");
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after the view is built and reads the "result" argument through getPageType.
        screenOrientation();
        return webviewLayoutView;
    }


    /**
     * 页面方向控制：bugReport 页面按配置强制竖屏（Android 8.0 除外）
     */
    private void screenOrientation() {
        // Only the "bugReport" target is handled; on API 26 (Build.VERSION_CODES.O) the requested
        // orientation is left unchanged even when the config says "portrait".
        if (TextUtils.equals(getPageType(), "bugReport")) {
            String orientation = PnConfigParameterUtil.getConfig("custom_orientation");
            PnLog.d(TAG, "配置屏幕方向: " + orientation);
            if (TextUtils.equals(orientation, "portrait") && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    /**
     * 获取 page 类型 目前只添加了  bugReport
     *
     * @return “” ： 没有必要的启动参数
     */
    private String getPageType() {
        // Returns "" when there are no arguments, when "result" is empty, when it has no "target"
        // key or when it is not valid JSON. For example, a result of {"target":"bugReport"} yields
        // "bugReport".
        if (getArguments() == null) {
            PnLog.e(TAG, "getPageType() , 获取页面参数失败，return");
            return "";
        }
        String resultParams = getArguments().getString("result");
        PnLog.d(TAG, "resultParams: " + resultParams);
        if (TextUtils.isEmpty(resultParams)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(resultParams);
            if (!jsonObject.has("target")) {
                return "";
            }
            String type = jsonObject.getString("target");
            PnLog.d(TAG, "target: " + type);
            return type;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PnLog.d(TAG, "onViewCreated()");

        // setHiddenClose(true) posts setShowCloseLayout(false) to the UI thread, which hides the
        // button layout and sets canBack to false for the launch page.
        if (TextUtils.equals(type, "main")) {
            setHiddenClose(true);
        }

        if (getArguments() == null) {
            PnLog.e(TAG, "获取页面参数失败，return");
            return;
        }
        String openUrl = getArguments().getString("url");
        //init antiAddiction Config
        if (PnApplication.checkAntiAddiction(openUrl)) {
            PnLog.d(TAG, "AntiAddiction, mBaseFragment.openedAddiction = true!");
            openedAddiction = true;
        }

        // PnUtils.checkCloseBtnStatus receives this fragment and the url before the WebView is
        // configured or loads anything.
        PnUtils.checkCloseBtnStatus(this, openUrl);

        onSetPnWebview();
        // State is restored after onSetPnWebview has already issued loadUrl for the "url"
        // argument, so the restored state is applied on top of that load.
        if (savedInstanceState != null) {
            pnWebview.restoreState(savedInstanceState);
        }
        //国内包检查并请求 READ_PHONE_STATE 权限
        if (TextUtils.equals(type, "main") && !FacebookHelper.hasFacebookAppId()) {
            PnLog.d(TAG, "国内包。判断是否缺少READ_PHONE_STATE权限");
            try {
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    PnLog.d(TAG, "请求READ_PHONE_STATE权限");
                    ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.READ_PHONE_STATE"}, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置 pn webview
     *
     */
    private void onSetPnWebview() {
        String loadurl = getArguments().getString("url");
        String resultParams = getArguments().getString("result");

        PnLog.d(TAG, "loadurl: " + loadurl + "\n resultParams:" + resultParams);

        // Page data is set before loadUrl so it is already present when the page starts;
        // openErrorHtml later replaces it.
        pnWebview.setPageData(resultParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above, forced dark rendering is switched off so the page keeps its own
            // colours.
            pnWebview.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
        }

        pnWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PnLog.d(TAG, "onPageStarted:  " + url);
                // Any page other than the error page clears the error flag, so normal back
                // handling returns once a real page starts loading.
                if (!url.contains("error.html")) {
                    isReceivedError = false;
                }
                showCloseBtnLayout(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                PnLog.e(TAG, "onReceivedError:" + "getUrl: " + request.getUrl() + " isForMainFrame: " + request.isForMainFrame());
                PnLog.e(TAG, "onReceivedError:" + "getErrorCode: " + error.getErrorCode());
                PnLog.e(TAG, "onReceivedError:" + "getDescription: " + error.getDescription());
                // Sub-resource failures (images, scripts, frames) are only logged; only a failure
                // of the main document swaps in the error page.
                if (request.isForMainFrame()) {
                    PnLog.e(TAG, "加载url发生错误，打开提示页面");
                    openErrorHtml(request, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = "";
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }
                PnLog.d(TAG, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));
                String requestMsg = "getMethod:" + request.getMethod() + " getRequestHeaders:" + request.getRequestHeaders() + " isForMainFrame:" + request.isForMainFrame() + " hasGesture:" + request.hasGesture();
                PnLog.d(TAG, "requestMsg info: " + requestMsg);
                PnLog.d(TAG, "request.isRedirect(): "+ request.isRedirect());
                // Returning true stops the WebView from loading the url itself; otherwise the
                // default client decides.
                if ((null != url) && (shouldOverrideUrlLoadingInner(view, url))) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

        });

        //获取错误信息
        pnWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                PnLog.d(TAG, "onConsoleMessage 页面加载发生JS错误");
                if (consoleMessage != null) {
                    String errorMsg = consoleMessage.messageLevel() + ":\"" + consoleMessage.message()
                            + "\", source:" + consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + ")";
                    PnLog.e(TAG,"js errorMsg: " + errorMsg);
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the callback until the picker returns; onActivityResultAboveL must answer
                // it once and then clear it.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells the WebView that this code takes over the chooser and will
                // answer the callback.
                return true;
            }
        });

        pnWebview.loadUrl(loadurl);
    }

    /**
     * 更多类型文件可选
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.addCategory(Intent.CATEGORY_OPENABLE);

        i.setType("image/*");

        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        // Launched from the fragment, so the result comes back to this fragment's onActivityResult
        // with FILE_CHOOSER_RESULT_CODE.
        startActivityForResult(Intent.createChooser(i, "Image Video Chooser"), FILE_CHOOSER_RESULT_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.i(TAG, "onActivityResult");
        // Results for other request codes, or arriving when no chooser callback is pending, are
        // ignored.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        // Stays null when the picker is cancelled or returns no data, and a null value tells the
        // WebView that nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            if (clipData != null) {
                // Multiple selections arrive as ClipData; for example, two picked files give an
                // array of two Uris.
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // When the intent also carries a single data string, that one Uri replaces any
            // ClipData array built above.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered once and cleared, so a later chooser request stores a fresh
        // callback.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    /**
     * Returns true if any activity that resolves the intent with MATCH_DEFAULT_ONLY belongs to the
     * given package; with no matches the loop never runs and the result is false.
     */
    public static boolean hasActivity(Context context, Intent intent, String packageName) {
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    protected boolean shouldOverrideUrlLoadingInner(WebView view, String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);

        if (uri == null) {
            return false;
        }

        // If scheme is Intent
        if ("intent".equals(uri.getScheme())) {
            try {
                // Intent.parseUri turns an "intent:" url into an Intent using its encoded action,
                // data, package and extras.
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);

                // Check if intent can be resolved
                if (intent != null) {
                    // Adding BROWSABLE and clearing the component and selector makes resolution
                    // depend on the intent's action, data and categories instead of a named class.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager pm = getActivity().getPackageManager();
                    ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        PnLog.d(TAG, "ResolveInfo not null!");
                        getActivity().startActivity(intent);
                        return true;
                    }
                    // Fall back to launching the package named by the host
                    String packName = uri.getHost();
                    if (!TextUtils.isEmpty(packName)) {
                        PnLog.d(TAG, "packName: " + packName);
                        Intent launchIntent = pm.getLaunchIntentForPackage(packName);
                        if (launchIntent != null) {
                            getActivity().startActivity(launchIntent);
                            return true;
                        }
                        PnLog.d(TAG, packName + "not install or not config queries!");
                    }
                }
            } catch (Exception e) {
                PnLog.e(TAG, "parse intent has exception!");
                e.printStackTrace();
            }
        }

        // An "intent" url that could not be started also reaches this check, and since its scheme
        // is not in the list it goes to CometUtility.startBrower. A url without a scheme gives a
        // null scheme, which the list does not contain, so it goes there too.
        if (!HTTP_SCHEMES.contains(uri.getScheme())) {
            CometUtility.startBrower(getActivity(), uri);
            return true;
        }
        // http, https and file urls return false so the WebView loads them itself.
        return false;
    }


    public boolean isHiddenClose() {
        return hiddenClose;
    }

    public void setHiddenClose(boolean hiddenClose) {
        this.hiddenClose = hiddenClose;
        if (getActivity() != null) {
            // The view change is posted with runOnUiThread, so callers may invoke this off the UI
            // thread; the field is updated at once either way.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setShowCloseLayout(!hiddenClose);
                }
            });
        } else {
            PnLog.e(TAG, "setHiddenClose(), getActivity is null!");
        }
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    public boolean isClose() {
        return isClose;
    }

    @Override
    public void onDestroy() {
        PnLog.i(TAG, "onDestroy()");
        super.onDestroy();
        if (openedAddiction) {
            PnLog.d(TAG, "AntiAddiction , openedAddiction is true!");
            PnApplication.checkRestartAntiAddiction();
        }
        //防止 webview 内存泄露
        if (pnWebview != null) {
            // Teardown order matters: loading stops, the client is detached so no callbacks reach
            // this fragment, history and cache are cleared, the page is blanked, and only then is
            // the view destroyed.
            pnWebview.stopLoading();
            pnWebview.setWebViewClient(null);
            pnWebview.clearHistory();
            pnWebview.clearCache(true);
            pnWebview.loadUrl("about:blank");
            pnWebview.destroy();
            // After this the field is null; the delayed error-page load in openErrorHtml checks
            // for that.
            pnWebview = null;
        }
    }

    /**
     * 根据url设置关闭按钮是否显示，
     * @param url
     */
    public void showCloseBtnLayout(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        PnLog.d(TAG, "showCloseBtnLayout , url: " + url);

        Window window = getActivity().getWindow();
        if (window == null) {
            PnLog.e(TAG, "showCloseBtnLayout() , window is null , return!");
            return;
        }
        View parentView = window.getDecorView();
        if (parentView == null) {
            PnLog.e(TAG, "showCloseBtnLayout() , parentView is null , return!");
            return;
        }
        if (URLUtil.isAssetUrl(url)) {
            PnLog.d(TAG,"加载本地页面，不显示关闭按钮: "+url);
            setShowCloseLayout(false);
        } else {
            PnLog.d(TAG,"加载url  默认显示软按钮");
            // Network and other urls always show the layout; the "disable_close_btn" marker then
            // only makes the close button inside it invisible, so it still takes up space.
            setShowCloseLayout(true);
            View closeView = parentView.findViewById(R.id.closeBtn);
            if (closeView == null) {
                PnLog.e(TAG, "showCloseBtnLayout() , closeView is null , return!");
                return;
            }
            if (url.contains("disable_close_btn")) {
                closeView.setVisibility(View.INVISIBLE);
            } else {
                closeView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 设置是否显示返回按钮
     *
     * @param isShow
     */
    private void setShowCloseLayout(boolean isShow) {
        // canBack is updated before the null checks, so back-key handling follows the request even
        // when the layout view cannot be found.
        canBack = isShow;
        PnLog.d(TAG, "setShowCloseLayout(" + isShow + ") ");
        if (getActivity() == null) {
            PnLog.e(TAG, "getActivity() is null,return!");
            return;
        }
        Window window = getActivity().getWindow();
        if (window == null) {
            PnLog.e(TAG, "window is null,return!");
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            PnLog.e(TAG, "decorView is null,return!");
            return;
        }
        // The button layout is looked up in the activity's decor view, since it belongs to the
        // host activity's layout rather than this fragment's view.
        View closeView = decorView.findViewById(R.id.btnLayout);
        if (closeView == null) {
            PnLog.e(TAG, "closeView is null,return!");
            return;
        }
        if (!isShow) {
            closeView.setVisibility(View.GONE);
            PnLog.v(TAG, "closeView GONE");
        } else {
            closeView.setVisibility(View.VISIBLE);
            PnLog.d(TAG, "closeView VISIBLE");
        }
    }



    /**
     * 在当前 webview 中加载替换的 url
     *
     * @param replaceUrl
     */
    public void setReplaceUrl(String replaceUrl) {
        PnLog.d(TAG,"**--setReplaceUrl()--** " + replaceUrl);
        pnWebview.loadUrl(replaceUrl);
    }

    @Override
    public boolean onBackPressed() {
        PnLog.i(TAG, "onBackPressed()" + toString());
        // While the error state is set, every back press goes to PnUtils.isExitGame and is
        // consumed, even though canBack was reset by the error page.
        if (isReceivedError) {
            PnLog.d(TAG, "onBackPressed() isReceivedError.");
            PnUtils.isExitGame(getActivity());
            return true;
        }

        //加载本地页面和设置了隐藏关闭按钮不处理返回键点击
        String currentUrl = pnWebview.getUrl();
        PnLog.d(TAG,"currentUrl:" +currentUrl);
        // Local pages and pages marked "disable_close_btn" likewise route the back key to
        // PnUtils.isExitGame instead of navigating.
        if (currentUrl != null && (currentUrl.startsWith("file:///") || currentUrl.contains("disable_close_btn"))) {
            PnLog.d(TAG, "onBackPressed() currentUrl.startsWith(file:///) || currentUrl.contains(disable_close_btn) ");
            PnUtils.isExitGame(getActivity());
            return true;
        }

        if (canBack) {
            PnLog.d(TAG, "onBackPressed() canBack.");
            return false;
        }
        // Reached only when the layout is hidden on a network page; PnBackHandlerHelper then
        // decides whether the fragment consumes the key.
        return PnBackHandlerHelper.handleBackPress(this);
    }

    public String getTempAction() {
        return tempAction;
    }

    public void setTempAction(String tempAction) {
        this.tempAction = tempAction;
    }

    private void openErrorHtml(WebResourceRequest request, WebResourceError error) {

        PnLog.e(TAG, "页面加载发生错误");
        // Both flags are set before the network check, so a failing non-network main-frame url
        // still puts back handling into the error state without loading the error page.
        hiddenClose = false;
        isReceivedError = true;
        String pageData = pnWebview.getPageData();
        String pageDataNew = "";
        String refer = request.getUrl().toString();
        PnLog.d(TAG, "referUrl: " + refer);
        if (!URLUtil.isNetworkUrl(refer)) {
            PnLog.d(TAG, "不是网络请求，不显示error.html");
            return;
        }

        String errorMethod = "getMethod:" + request.getMethod()
                + "getRequestHeaders:" + request.getRequestHeaders()
                + " isForMainFrame:" + request.isForMainFrame()
                + " hasGesture:" + request.hasGesture();
        PnLog.d(TAG, "error info: " + errorMethod);

        PnLog.d(TAG, "request.isRedirect(): "+ request.isRedirect());

        PnLog.d(TAG, "加载" + request.getUrl() + "发生错误1 getErrorCode："
                + error.getErrorCode()
                + " getDescription:" + error.getDescription());
        if (PnUtils.isJSONObject(pageData)) {
            PnLog.d(TAG, "pageData is jsonStr");
            try {
                JSONObject jsonObj = new JSONObject(pageData);
                jsonObj.put("refer", refer);
                pageDataNew = jsonObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            PnLog.d(TAG, "pageData not jsonStr");
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("refer", refer);
                pageDataNew = jsonObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PnLog.d(TAG, "页面加载发生错误，打开error页面 pageData: " + pageDataNew);
        pnWebview.setPageData(pageDataNew);
        // The error page is loaded from a Handler on the current thread's looper 50 ms later, not
        // inside the error callback; by then the fragment may be destroyed, hence the null check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pnWebview != null) { // null once the page is destroyed
                    pnWebview.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/error.html");
                }
            }
        }, 50);
    }

}
