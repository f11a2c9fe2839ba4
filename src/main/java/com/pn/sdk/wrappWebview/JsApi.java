/*
 * Exposes one JavaScript entry point, Method, to pages in a PnWebView. The page sends a JSON
 * string with a "method" name and an optional "promiseId", and a switch dispatches it to handlers
 * for login, local storage, navigation, notifications, permissions, ads and payments. Most
 * handlers answer later through callJs or callJsForStr. Both build a {promiseId, result, error}
 * object and run PnSDK.resolvePromise in the WebView on the main thread. Purchases use Huawei IAP
 * when HuaweiHelper.isHarmonyOS() is true, and otherwise the Play Billing BillingManager, whose
 * listener resolves the id last stored in mPromiseId. Closing pages goes through
 * singleFragmentManager, which finishes the activity once no fragments are left.
 */
package com.pn.sdk.wrappWebview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliPayHelper;
import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.firebase.FirebaseHelper;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.StoreReviewHelper;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.utils.ClipboardUtil;
import com.pn.sdk.utils.CometUtility;
import com.pn.sdk.utils.Parameter;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.IWechatPaymentListener;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {

    private static final String TAG = "PnSDK JsApi";

    public static final String PNSDK_NATIVE = "PnSDKNative";

    /**
     * Asset URL prefix for the bundled pages; WaitThread appends "wait.html" and homePage appends
     * "main.html" to it.
     */
    public static final String HTML_BASE_PATH = "file:///android_asset/pnsdk/ui/assets/html/pages/";

    /**
     * Null when the (PnWebView, SingleFragmentManager) constructor is used; getPendingTransaction
     * throws in that case, and the 303 branch of open returns early.
     */
    private Activity mActivity;
    /**
     * Fragment that owns the WebView. Handlers for close, permission, homePage and hideClose use
     * it to keep deferred state or change the close button.
     */
    private BaseFragment mBaseFragment;
    private SingleFragmentManager singleFragmentManager;
    private PnWebView mWebView;

    /**
     * Created only by the three-argument constructor with openBilling true, and left null if the
     * billing classes fail to load. Every Google billing path checks it first and returns without
     * resolving the promise when it is null.
     */
    private BillingManager mBillingManager;

    /**
     * Promise id that the shared billing listener and the Huawei pending-order callback resolve
     * when they fire. Each pay, getProduct or getPendingTransaction call overwrites it, so an
     * answer always goes to the most recently stored id.
     */
    private String mPromiseId;

    private boolean billingClientState = false;

    /**
     * Tears the WebView down in a fixed order: hide it, drop history and cache, load about:blank
     * so the current page stops running, then free memory, pause timers and destroy it last. After
     * destroy the WebView must not be touched again.
     */
    private Runnable destroyWebView = new Runnable() {
        @Override
        public void run() {
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
                mWebView.freeMemory();
                mWebView.pauseTimers();
                mWebView.destroy();
            }
        }
    };

    private  BlockingQueue<BaseFragment> baseFragmentsQueue;
    /**
     * Takes the WebView and fragment manager from the fragment, so the fragment must be non-null
     * and already hold both. No BillingManager is created, so billing calls return early on the
     * Google path.
     */
    public JsApi(Activity activity, BaseFragment fragment) {
        mActivity = activity;
        mBaseFragment = fragment;
        mWebView = mBaseFragment.getPnWebview();
        singleFragmentManager = mBaseFragment.getSingleFragmentManager();
    }

    /**
     * Only the WebView and fragment manager are set, and mActivity, mBaseFragment and
     * mBillingManager stay null. This form suits pages that only need callbacks, storage and
     * navigation through singleFragmentManager.
     */
    public JsApi(PnWebView webView, SingleFragmentManager fragmentManager) {
        mWebView = webView;
        singleFragmentManager = fragmentManager;
    }

    /**
     * openBilling decides whether this bridge can run Google purchases. The NoClassDefFoundError
     * catch covers builds without the billing library: the error is logged and mBillingManager
     * stays null instead of crashing construction.
     */
    public JsApi(Activity activity, BaseFragment fragment, boolean openBilling) {
        this(activity, fragment);
        if (openBilling) {
            try {
                mBillingManager = new BillingManager(mActivity, getBillingUpdatesListener());
            } catch (NoClassDefFoundError e) {
                PnLog.e(TAG, "BillingManager init error");
                e.printStackTrace();
            }

        }
    }

    /**
     * JS调用入口，按method分发到对应的接口处理。
     */
    @JavascriptInterface
    public void Method(final String apiName) {

        PnLog.v(TAG, "Method: " + apiName + "  " + this.toString());

        String methodName = "";
        String promiseId = "";
        JSONObject object = null;
        // A string that is not valid JSON leaves object null, and the method returns. If the JSON
        // is valid but "method" is missing, object is set but methodName stays "", so the next
        // check returns. "promiseId" is optional and defaults to "", which the page then cannot
        // match to a promise.
        try {
            object = new JSONObject(apiName);
            methodName = object.getString("method");
            if (object.has("promiseId")) {
                promiseId = object.getString("promiseId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (object == null) {
            PnLog.e(TAG,"object is null");
            return;
        }

        if (methodName.isEmpty()) {
            PnLog.e(TAG,"methodName is empty");
            return;
        }

        // Each case reads only its own keys from object. A name with no matching case does nothing
        // and resolves no promise.
        switch (methodName) {
            case API_LOGIN: { //登录
                // Login debounce in whole seconds, shared through PnUtils.lastClick. For example,
                // with lastClick 1000 and now 1002, 1002 - 1000 = 2 < 3, so the call returns
                // without resolving its promise; at 1003 it proceeds and stores 1003. A payment
                // notify resets lastClick to 0, so the next login is never blocked.
                long ts = System.currentTimeMillis() / 1000;
                if (ts - PnUtils.lastClick < 3) {//3秒内防重复点击
                    PnLog.d(TAG, "发起登录间隔小于3秒，return");
                    return;
                } else {
                    PnUtils.lastClick = ts;
                }

                PnLog.i(TAG, "API_LOGIN");

                // provider and extra are each optional; a missing key is logged and leaves "", so
                // signIn still runs with an empty provider or extra.
                String provider = "";
                try {
                    provider = object.getString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String extra = "";
                try {
                    extra = object.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PnLog.d(TAG, "login provider：" + provider + " extra: " + extra);

                // Records the current activity so that finishSignActivity can close it once a
                // third-party authorization succeeds.
                PnUtils.addSignActivity(mActivity);

                final String finalProvider = provider;
                final String finalExtra = extra;
                final String finalPromiseId = promiseId;
                // signIn reports back asynchronously through onLoginResult, so the final strings
                // are captured for use inside the callback.
                Api.getInstance().signIn(mActivity, provider, extra, new ILoginListener() {
                    @Override
                    public void onLoginResult(boolean success, String openId, String idToken, String authorizationCode, String msg) {
                        if (success) {
                            PnLog.i(TAG, "登录成功！");
                            PnSP.put("loginType", finalProvider);

                            JSONObject result = new JSONObject();
                            // Builds the result for direct-login providers. idtoken and email are
                            // added only when non-empty, and the authorizationCode value is sent
                            // under the "email" key.
                            try {
                                result.put("openid", openId);
                                if (!TextUtils.isEmpty(idToken)) {
                                    result.put("idtoken", idToken);
                                }
                                if (!TextUtils.isEmpty(authorizationCode)) {
                                    result.put("email", authorizationCode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // For these five providers, success does not resolve the page's
                            // promise here. The authorization page is closed unless extra is
                            // "bind", and requestLogin continues the login on the server with the
                            // openId. Every other provider resolves the promise at once with the
                            // result object.
                            if (TextUtils.equals(finalProvider, "wechat")
                                    || TextUtils.equals(finalProvider, "atauth")
                                    || TextUtils.equals(finalProvider, "ntauth")
                                    || TextUtils.equals(finalProvider, "taptap")
                                    || TextUtils.equals(finalProvider, "qq")) {

                                PnLog.d(TAG, "登录方式：" + finalProvider + "授权成功");

                                if (!finalExtra.equals("bind")) {//非绑定时关闭授权页面
                                    PnLog.d(TAG, "!finalExtra.equals(bind)");
                                    PnUtils.finishSignActivity();
                                }

                                Api.getInstance().requestLogin(mActivity, finalProvider, openId, finalExtra);
                            } else {
                                callJs(finalPromiseId, result, "");
                            }
                        } else {
                            PnLog.w(TAG, "登录失败！");
                            // Both failure branches resolve the same way: null result and null
                            // error. The page receives only its promiseId, since callJsForStr
                            // leaves out both fields.
                            if (TextUtils.equals(finalProvider, "wechat")
                                    || TextUtils.equals(finalProvider, "atauth")
                                    || TextUtils.equals(finalProvider, "ntauth")
                                    || TextUtils.equals(finalProvider, "taptap")
                                    || TextUtils.equals(finalProvider, "qq")) {

                                PnLog.w(TAG, "登录方式：" + finalProvider + "授权失败");

                                callJsForStr(finalPromiseId, null, null);

                            } else {
                                callJsForStr(finalPromiseId, null, null);
                            }
                        }

                        // Runs for success and failure alike: any non-empty msg from the login
                        // provider is shown as a plain untranslated message.
                        if (!TextUtils.isEmpty(msg)) {
                            PnLog.w(TAG, "登录失败 msg: " + msg);
                            PnMessage.showMessage(msg);
                        }
                    }
                });
                break;
            }

            case API_LOGOUT: { //注销
                PnLog.i(TAG, "API_LOGOUT");
                PnSDK.signOut(mActivity);
                break;
            }

            case API_CLOSE: { //关闭
                PnLog.i(TAG, "API_CLOSE");
                // close() does not remove the page while the app is in the background; it only
                // marks the fragment to close later.
                close();
                break;
            }

            case API_EXIT: { //退出
                PnLog.i(TAG, "API_EXIT");
                PnApplication.exitApp();
                break;
            }

            case API_TOAST: { //显示toast消息（兼容多语言）
                PnLog.i(TAG, "API_TOAST");

                try {
                    String msg = object.getString("msg");
                    // An empty msg or the literal "{}" shows nothing; any other text goes through
                    // the translation lookup before being displayed.
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        PnLog.v(TAG, "API_TOAST,showMessageTranslate msg: " + msg);
                        PnMessage.showMessageTranslate(msg);//兼容多语言
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            case API_ANDROID_TOAST: { //显示toast消息（不翻译）
                PnLog.i(TAG, "API_ANDROID_TOAST");
                try {
                    String msg = object.getString("msg");
                    PnLog.i(TAG, "API_ANDROID_TOAST, msg: " + msg);
                    // Same filter as the toast case, but the text is shown as is, with no
                    // translation lookup.
                    if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "{}")) {
                        PnMessage.showMessage(msg);//不兼容多语言
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            case API_OPEN: { //打开网页
                PnLog.i(TAG, "API_OPEN");
                String url = "";
                String target = "";
                try {
                    // Both keys are required: if "target" is missing, getString throws before open
                    // runs and nothing is opened.
                    url = object.getString("url");
                    target = object.getString("target");
                    open(url, target);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case API_STORE_REVIEW: { //打开应用商店评分页面
                PnLog.i(TAG, "API_STORE_REVIEW");
                StoreReviewHelper.openStoreReview(mActivity);
                break;

            }

            case API_HOMEPAGE: { //打开首页
                PnLog.i(TAG, "API_HOMEPAGE");
                homePage();
                break;
            }

            case API_PARAMS: { //获取参数
                PnLog.i(TAG, "API_PARAMS");
                // Resolves with the parameter object from params(). A null promiseId is not
                // possible here, because the default is "".
                callJs(promiseId, params(), "");
                break;
            }

            // Stores one value either in the in-memory tempCache (persistence false) or in PnSP
            // (persistence true). "persistence" is required; without it the JSONException skips
            // the whole save. isNull is true both for a missing "value" and for JSON null.
            case API_SP_SAVE: { //保存参数到SharedPreferences或内存缓存
                PnLog.i(TAG, "API_SP_SAVE");
                String key = "";
                Object value = null;
                boolean persistence = false;
                try {
                    key = object.getString("key");
                    if (object.isNull("value")) {
                        PnLog.d(TAG, "object.isNull(value) == true, set value to null" );
                        value = null;
                    } else {
                        value = object.get("value");
                    }

                    persistence = (boolean) object.get("persistence");
                    PnLog.d(TAG, "API_SP_SAVE key: " + key + ", value：" + value + ", 是否持久保存：" + persistence);

                    // tempCache holds strings, so a number 5 is stored as "5" and an object as its
                    // JSON text. A null value removes the key instead, so a later get returns
                    // nothing for it.
                    if (!persistence) {//缓存
                        if (value != null) {
                            PnLog.i(TAG, "!persistence , value toString: " + value.toString());
                            PnApplication.tempCache.put(key, value.toString());
                        } else {
                            PnApplication.tempCache.remove(key);
                            PnLog.e(TAG, "!persistence , value is null , remove" + key );
                        }
                    } else {
                        // The persistent path hands PnSP the raw JSON value, including null, so
                        // its type handling decides how numbers, booleans and null are stored.
                        PnSP.put(key, value);
                    }

                    // Besides being stored, privateEXITFlag is pushed to PnMainActivity, but only
                    // when the host is that activity and the value is a JSON true or false.
                    // JSONObject.get returns Boolean for those, so a string "true" is stored but
                    // not forwarded.
                    if (TextUtils.equals(key, "privateEXITFlag")) {
                        PnLog.d(TAG, "key is privateEXITFlag");
                        if (mActivity instanceof PnMainActivity && value != null && value instanceof Boolean) {
                            PnLog.d(TAG, "key is privateEXITFlag , setPrivateExitFlag: " + value);
                            ((PnMainActivity) mActivity).setPrivateExitFlag((Boolean) value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case API_SP_GET: { //获取保存的参数

                PnLog.i(TAG, "API_SP_GET");
                String key;
                try {
                    key = object.getString("key");

                    Object defaultValue;//使用getString 会导致获取不到Int类型数据，需要getString类型数据，需要先写入String类型数据

                    // defaultvalue is used only for persistent reads; isNull treats a missing key
                    // and JSON null the same, giving a null default.
                    if (object.isNull("defaultvalue")) {
                        PnLog.d(TAG, "defaultvalueObj is null , defaultValue set null!  ");
                        defaultValue = null;
                    } else {
                        Object defaultvalueObj = object.get("defaultvalue");
                        PnLog.d(TAG, "defaultvalueObj: " + defaultvalueObj);
                        defaultValue = defaultvalueObj;
                    }

                    //默认false：从内存缓存获取；为true时从本地持久化存储获取
                    boolean persistence = false;
                    // persistence is optional here and defaults to the in-memory cache, unlike
                    // save, where the key is required.
                    if (object.has("persistence")) {
                        persistence = (boolean) object.get("persistence");
                    }

                    String getValue;
                    // A memory read ignores defaultValue, and a missing key yields null. A
                    // persistent read is turned into text with String.valueOf, so a stored 7 comes
                    // back as "7" and a null becomes the string "null". callJsForStr leaves out
                    // both null and "null" as empty results.
                    if (!persistence) {
                        getValue = PnApplication.tempCache.get(key);
                    } else {
                        getValue = String.valueOf(PnSP.getUniversal(key, defaultValue));
                    }

                    PnLog.d(TAG, "API_SP_GET key: " + key + ", persistence: " + persistence
                            + ", defaultValue：" + defaultValue + ", getValue：" + getValue);

                    callJsForStr(promiseId, getValue, "");

                } catch (JSONException e) {
                    // Only a missing "key" or a bad value type reaches this catch; the promise
                    // then resolves with an error message instead of a result.
                    callJs(promiseId, null, "获取参数异常");
                    e.printStackTrace();
                }

                break;
            }

            case API_EVENT: { //自定义事件
                PnLog.i(TAG, "API_EVENT");
                try {
                    String event = object.getString("event");
                    // The event name comes from the page unchanged; a missing "event" key skips
                    // tracking with no reply to the page.
                    DataHelper.evtTrack(mActivity, event, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            case API_FCM: { //跳转到Android设置通知权限页面
                PnLog.i(TAG, "API_FCM");
                FirebaseHelper.goNotificationSetting();
                break;
            }

            // The three notice checks are independent ifs. Only the payment notice returns early,
            // so any other name just falls through to the log and the break. An unknown or missing
            // notice sends no broadcast.
            case API_NOTIFY: { //发送广播（登录、请求支付、支付结果）
                PnLog.i(TAG, "API_NOTIFY");
                try {
                    String notice = "";
                    if (object.has("notice")) {
                        notice = object.getString("notice");
                    }

                    if (TextUtils.equals(notice, "PnSDKPassportNotification")) {
                        PnLog.d(TAG, "sendBroadcast: PnSDKPassportNotification");
                        Intent intent = new Intent("PnSDKPassportNotification");
                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }

                    // Sends the product id the page asked to buy, or "" when "data" is absent,
                    // under the extra "productid".
                    if (TextUtils.equals(notice, "PnSDKRequestPaymentNotification")) {
                        PnLog.d(TAG, "sendBroadcast: PnSDKRequestPaymentNotification");
                        String data = "";
                        if (object.has("data")) {
                            data = object.getString("data");
                            PnLog.d(TAG, "productid: " + data);
                        }

                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", data);

                        PnApplication.mPnApplication.sendBroadcast(intent);
                    }

                    if (TextUtils.equals(notice, "PnSDKPaymentNotification")) {
                        PnLog.d(TAG, "sendBroadcast: PnSDKPaymentNotification");

                        // Clears the login debounce timestamp once a payment completes or fails,
                        // so a login right after payment is not blocked by the three-second check.
                        PnUtils.lastClick = 0;

                        String data = "";
                        if (object.has("data")) {
                            data = object.getString("data");
                        }

                        // An empty or missing data is treated as a failed payment: only the
                        // failure broadcast goes out and the method returns.
                        if (TextUtils.isEmpty(data)) {
                            PnLog.e(TAG, "充值失败，发送广播！");
                            Api.getInstance().sendPaymentFailedBroadcast();
                            return;
                        }

                        PnLog.d(TAG, "data: " + data);

                        // data must be JSON object text. If it is not, the constructor throws, the
                        // catch logs it, and neither the success nor the failure broadcast is
                        // sent. Each of the four fields is optional and defaults to "".
                        JSONObject dataObject = new JSONObject(data);

                        String productid = "";
                        String nonce = "";
                        String orderid = "";
                        String transactionid = "";

                        if (dataObject.has("productid")) {
                            productid = dataObject.getString("productid");
                        }

                        if (dataObject.has("nonce")) {
                            nonce = dataObject.getString("nonce");
                        }

                        if (dataObject.has("orderid")) {
                            orderid = dataObject.getString("orderid");
                        }

                        if (dataObject.has("transactionid")) {
                            transactionid = dataObject.getString("transactionid");
                        }
                        PnLog.i(TAG, "充值成功，发送广播！");
                        Api.getInstance().sendPaymentEndBroadcast(productid, nonce, orderid, transactionid);
                        return;
                    }

                    PnLog.d(TAG, "notify: " + notice + " data: ");
                } catch (JSONException e) {
                    PnLog.e(TAG, "API_NOTIFY Has Excetion!");
                    e.printStackTrace();
                }
                break;
            }

            case API_WAIT: { //显示等待界面
                PnLog.i(TAG, "API_WAIT");

                try {
                    // msg may itself be JSON object text; getString returns that text, and
                    // WaitThread embeds it as a string. A missing or non-numeric "seconds" throws,
                    // so neither branch runs.
                    String msg = object.getString("msg");//可能是json对象
                    int seconds = object.getInt("seconds");
                    // seconds 0 means hide: the wait fragment is removed, and the activity is
                    // finished if nothing else is shown. Any other value opens the wait page with
                    // both values.
                    if (seconds == 0) {
                        PnLog.d(TAG, "API_WAIT,msg:" + msg + ", seconds:" + seconds);
                        closeWait();
                    } else {
                        PnLog.d(TAG, "API_WAIT,msg:" + msg + ", seconds:" + seconds);
                        JsUtils.executeMain(new WaitThread(msg, seconds));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case API_GET_PENDING_TRANSACTION: { //获取所有未完成的订单
                PnLog.i(TAG, "API_GET_PENDING_TRANSACTION");
                // The answer comes later: from the Huawei callback, or from the billing listener's
                // onPurchaseUpdate for Google. No reply is sent if billing is unavailable.
                getPendingTransaction(promiseId);
                break;
            }

            case API_GET_PRODUCT: { //获取内购产品
                PnLog.i(TAG, "API_GET_PRODUCT");
                try {
                    final String productid = object.getString("productid");
                    // An empty product type makes getProduct try one-time products first and fall
                    // back to subscriptions.
                    getProduct("", promiseId, productid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case API_PAY: { //支付
                PnLog.i(TAG, "API_PAY");

                try {
                    String productid = "";
                    // productid and data are both optional; data is the JSON text that chooses the
                    // provider in pay().
                    if (object.has("productid")) {
                        productid = object.getString("productid");
                    }
                    String data = "";
                    if (object.has("data")) {
                        data = object.getString("data");
                    }
                    PnLog.d(TAG, "API_PAY,productid:" + productid + ", data: " + data);
                    pay(mActivity, promiseId, productid, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            case API_READ_FILE: {  //读取assets文件内容
                PnLog.i(TAG, "API_READ_FILE");
                String path = "";
                String ext = "";
                try {
                    path = object.getString("path");
                    ext = object.getString("ext");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "path: " + path + " ext: " + ext);

                final String readPromiseId = promiseId;
                // A missing "path" or "ext" leaves it "", and the read is still attempted; the
                // content, or whatever the callback returns, goes back through callJsForStr.
                PnUtils.readAssetFileContent(mActivity, path, ext, new PnUtils.IReadFileContent() {
                    @Override
                    public void onReadFileContent(String result) {
                        callJsForStr(readPromiseId, result, "");
                    }
                });
                break;
            }

            case API_SET_NOTIFICATION: { //设置本地推送
                PnLog.i(TAG, "API_SET_NOTIFICATION");
                String notification_id = "";
                String datetime = "";
                String title = "";
                String body = "";
                String extra = "";
                // Each field is optional and defaults to "", so a notification can be scheduled
                // with an empty id, time, title or body. How those are validated is left to
                // WorkManagerHelper.workEnqueue.
                try {
                    if (object.has("notification_id")) {
                        notification_id = object.getString("notification_id");
                    }
                    if (object.has("datetime")) {
                        datetime = object.getString("datetime");
                    }
                    if (object.has("title")) {
                        title = object.getString("title");
                    }
                    if (object.has("body")) {
                        body = object.getString("body");
                    }
                    if (object.has("extra")) {
                        extra = object.getString("extra");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PnLog.d(TAG, "notification_id: " + notification_id
                        + " datetime: " + datetime
                        + " title: " + title
                        + " body: " + body);
                WorkManagerHelper.workEnqueue(notification_id, datetime, title, body, null);
                break;
            }

            case API_DELETE_NOTIFICATIONS: { //删除本地推送信息
                PnLog.i(TAG, "API_DELETE_NOTIFICATIONS");
                String notification_ids = "";

                try {
                    if (object.has("notification_ids")) {
                        notification_ids = object.getString("notification_ids");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty or missing notification_ids removes every scheduled notification by
                // passing null. Otherwise the value must be a JSON array of strings, parsed by
                // Gson: "[\"a\",\"b\"]" becomes the list [a, b].
                if (TextUtils.isEmpty(notification_ids)) {
                    PnLog.d(TAG, "移除所有本地推送");
                    PnSDK.deleteNotifications(null);
                }

                if (!TextUtils.isEmpty(notification_ids)) {
                    List<String> ids = new ArrayList<>();
                    String[] strings = new Gson().fromJson(notification_ids, String[].class);
                    for (String id : strings) {
                        ids.add(id);
                    }
                    PnLog.d(TAG, "idList=" + ids.toString());
                    PnSDK.deleteNotifications(ids);
                }
                break;
            }

            case API_HIDE_CLOSE: {
                PnLog.i(TAG, "API_HIDE_CLOSE");
                try {
                    // "hidden" is a required boolean. Without a fragment, as with the two-argument
                    // constructor, the value is read but not applied.
                    boolean hidden = object.getBoolean("hidden");

                    PnLog.d(TAG, "API_HIDE_CLOSE: " + hidden);

                    if (mBaseFragment != null) {
                        mBaseFragment.setHiddenClose(hidden);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case API_PAGE_DATA: {
                PnLog.i(TAG, "API_PAGE_DATA");

                // The page data goes through callJsForStr, so JSON object text reaches the page as
                // an object and any other text as a string.
                String pageData = mWebView.getPageData();
                PnLog.d(TAG, "PageData: " + pageData);

                callJsForStr(promiseId, pageData, "");
                break;
            }

            case API_PERMISSION: {
                PnLog.i(TAG, "API_PERMISSION");
                try {
                    String action = object.getString("action");
                    String permission = object.getString("permission");

                    PnLog.d(TAG, "API_PERMISSION，action: " + action + " permission: " + permission);

                    // While the app is in the background, a PERMIT request is not run: the action
                    // is kept on the fragment for later, and this promise is not resolved now.
                    // Other actions go ahead even in the background.
                    if (!PnApplication.isForeground  && TextUtils.equals(action, "PERMIT")) {//应用在后台时暂存action
                        PnLog.w(TAG, "API_PERMISSION，stop permission,app not forground");
                        mBaseFragment.setTempAction(action);
                        return;
                    }

                    final String permissionPromiseId = promiseId;
                    // The permission result code is an int from Api, sent to the page as its
                    // decimal string, for example 1 becomes "1".
                    Api.getInstance().permission(mActivity, action, permission, new Api.IRequestPermissionResult() {
                        @Override
                        public void onResponseResult(int result) {
                            PnLog.d(TAG, "Api.getInstance().permission() , responseCode: " + result);
                            String resultStr = String.valueOf(result);
                            callJsForStr(permissionPromiseId, resultStr, "");
                        }
                    });
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                break;
            }

            case API_TRANLATES: { //保存多语言内容并发送广播
                PnLog.i(TAG, "API_TRANLATES");
                try {
                    String json = "";
                    // The JSON text is saved under "translateContent" (or "" when absent) before
                    // the broadcast, so receivers that reload translations see the new content.
                    if (object.has("json")) {
                        json = object.getString("json");
                    }
                    PnLog.d(TAG, "多语言更新完成，发送广播。traslate: " + json);
                    PnSP.put("translateContent", json);
                    Intent intent = new Intent("permissionMsgUpdate");
                    PnApplication.mPnApplication.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case API_SHOW_AD: { //展示广告
                PnLog.i(TAG, "API_SHOW_AD");
                try {
                    // Only an "extra" holding JSON with a "debug" key sends a map. The break
                    // inside the try skips the plain call below. In every other case, including
                    // unparsable extra, the ad is shown with null extras.
                    if (object.has("extra")) {
                        String extra = object.getString("extra");
                        JSONObject extraObj = new JSONObject(extra);
                        if (extraObj.has("debug")) {
                            Map<String, Object> adExtra = new HashMap<>();
                            adExtra.put("debug", extraObj.get("debug"));
                            PnSDK.showAdWithExtra(mActivity, adExtra);
                            break;
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                PnSDK.showAdWithExtra(mActivity, null);
                break;
            }

            // Unlike most cases, the result goes to mWebView.onProduct instead of resolving a
            // promise. "products" must be JSON array text, or the list stays null and
            // parseSkuDetails returns an empty list. "locale" sets the currency of every item.
            case API_PRODUCTS: {//根据页面传入的商品列表生成SkuDetails
                PnLog.i(TAG, "API_PRODUCTS");
                String result = "";
                JSONArray jsonArray = null;
                String locale = "";
                try {
                    if (object.has("products")) {
                        result = object.getString("products");
                        if (PnUtils.isJSONArray(result)) {
                            jsonArray = new JSONArray(result);
                            PnLog.d(TAG, "jsonArray: " + jsonArray.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (object.has("locale")) {
                        locale = object.getString("locale");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                List<SkuDetails> products = parseSkuDetails(locale, jsonArray);

                mWebView.onProduct(products);

                break;
            }

            case API_OPEN_SERVICE://打开第三方服务
                PnLog.i(TAG, "API_OPEN_SERVICE");
                String name = "";
                String extraService = "";
                try {
                    // Both keys are read in one try, so a missing "name" also leaves extra "".
                    // Only the "survey" service with non-empty extra gets a map of roleid and
                    // nickname, each "" when absent; every other service gets null.
                    name = object.getString("name");
                    extraService = object.getString("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "API_OPEN_SERVICE，name: " + name + " extraService: " + extraService);

                Map<String, Object> exMap = null;
                if (TextUtils.equals(name, "survey") && !TextUtils.isEmpty(extraService)) {
                    try {
                        JSONObject extraObj = new JSONObject(extraService);
                        String roleId = "";
                        String nickname = "";
                        if (extraObj.has("roleid")) {
                            roleId = extraObj.getString("roleid");
                        }
                        if (extraObj.has("nickname")) {
                            nickname = extraObj.getString("nickname");
                        }
                        PnLog.d(TAG, "API_OPEN_SERVICE,roleid: " + roleId + " nickname: " + nickname);
                        exMap = new HashMap<>();
                        exMap.put("roleid", roleId);
                        exMap.put("nickname", nickname);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                PnSDK.openService(mActivity, name, exMap);
                break;
            case API_LOG: {//打印日志
                PnLog.i(TAG, "API_LOG");
                String logMsg = "";
                String logs = "";
                try {
                    // Only writes msg and logs to the SDK log at debug level; nothing is sent back
                    // to the page.
                    if (object.has("msg")) {
                        logMsg = object.getString("msg");
                    }
                    if (object.has("logs")) {
                        logs = object.getString("logs");
                    }
                    PnLog.d(TAG, "API_LOG,msg: " + logMsg + ", logs:" + logs);
                } catch (JSONException e) {
                    PnLog.e(TAG, "API_LOG has exception!");
                    e.printStackTrace();
                }

                break;
            }
            case API_CLIPBOARD: {
                PnLog.i(TAG, "API_CLIPBOARD");
                String clipboardData = "";
                try {
                    if (object.has("data")) {
                        clipboardData = object.getString("data");
                    }
                    PnLog.d(TAG, "clipboard data: " + clipboardData);

                    // An empty or missing data means read: the clipboard text is returned to the
                    // page. If that text is exactly "pnsdk.log", SDK log output is switched on as
                    // a side effect.
                    if (TextUtils.isEmpty(clipboardData)) {
                        PnLog.d(TAG, "取剪贴板内容");
                        final String clipboardPromiseId = promiseId;
                        ClipboardUtil.getClipboardText(mActivity, new ClipboardUtil.ClipboardCallback() {
                            @Override
                            public void invoke(String value) {
                                PnLog.d(TAG, "clipboardData: " + value);
                                if (!TextUtils.isEmpty(value) && TextUtils.equals(value, "pnsdk.log")) {
                                    PnLog.isOutLog = true;
                                }
                                callJsForStr(clipboardPromiseId, value, "");
                            }
                        });

                    } else {
                        // Non-empty data is written to the clipboard, and the promise resolves
                        // with no result and an empty error.
                        PnLog.d(TAG, "data有值，写入剪贴板");
                        ClipboardUtil.setClipboardText(mActivity, clipboardData);
                        callJsForStr(promiseId, null, "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }


            case API_SCAN_QR_CODE: {
                PnLog.i(TAG, "API_SCAN_QR_CODE");
                final String qrcodePromiseId = promiseId;
                // The scan result string is passed through callJsForStr, so a code holding JSON
                // object text reaches the page as an object.
                PnSDK.scanQRCode(mActivity, new PnSDK.PnScanQRListener() {
                    @Override
                    public void onScanComplete(String result) {
                        PnLog.d(TAG, "扫码结果：" + result);
                        callJsForStr(qrcodePromiseId, result, "");
                    }
                },null);
                break;
            }

            case API_ERROR_PAGE: {
                PnLog.i(TAG, "API_ERROR_PAGE");
                String refer = "";
                try {
                    // Only logs the optional referring page; no promise is resolved and nothing is
                    // navigated.
                    if (object.has("refer")) {
                        refer = object.getString("refer");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PnLog.d(TAG, "refer: " + refer);
                break;
            }

            case API_FINISH_TRANSACTION: {
                PnLog.i(TAG, "API_FINISH_TRANSACTION");

                String productid = "";
                String purchasetoken = "";
                String transactionid = "";
                String price = "";
                String currency = "";
                // Missing fields are logged but not fatal; each defaults to "" and
                // finishTransaction still runs. Float.parseFloat runs after it, so an empty or
                // non-numeric price still consumes the purchase but throws NumberFormatException
                // before paymentSuccess, and no analytics are sent.
                try {
                    if (object.has("productid")) {
                        productid = object.getString("productid");
                    }

                    if (object.has("purchasetoken")) {
                        purchasetoken = object.getString("purchasetoken");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少purchasetoken！");
                    }

                    if (object.has("transactionid")) {
                        transactionid = object.getString("transactionid");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少transactionid！");
                    }

                    if (object.has("price")) {
                        price = object.getString("price");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少price！");
                    }

                    if (object.has("currency")) {
                        currency = object.getString("currency");
                    } else {
                        PnLog.e(TAG, "API_FINISH_TRANSACTION,缺少currency！");
                    }

                    finishTransaction(purchasetoken, transactionid, price, currency);

                    DataHelper.paymentSuccess(mActivity, productid, Float.parseFloat(price),
                            transactionid, currency, "google");

                } catch (JSONException | NumberFormatException e) {
                    PnLog.e(TAG, "API_FINISH_TRANSACTION has exception!");
                    e.printStackTrace();
                }

                break;
            }


        }

    }

    /**
     * Finds one unfinished purchase so the page can deliver it again. The Huawei callback reads
     * mPromiseId when it fires, and the Google result arrives later through the listener's
     * onPurchaseUpdate, so the id is stored first.
     */
    private void getPendingTransaction(final String promiseId) {
        PnLog.d(TAG, "getPendingTransaction");
        if (mActivity == null) {
            PnLog.e(TAG, "getPendingTransaction activity is null, canot inistance billingManager!");
            throw new NullPointerException("getPendingTransaction activity is null, canot inistance billingManager!");
        }
        mPromiseId = promiseId;

        if (HuaweiHelper.isHarmonyOS()) {
            PnLog.i(TAG, "huawei查询掉单～");
            HuaweiIAPHelper.getInstance().getPendingTransaction(mActivity,
                    new HuaweiIAPHelper.InAppPurchaseDataListener() {
                        @Override
                        public void onResultListener(List<InAppPurchaseDataMy> inAppPurchaseDataList) {
                            // Only the first Huawei record is checked. An empty list or a
                            // purchaseState other than 0 resolves with no result and no error.
                            if (inAppPurchaseDataList == null || inAppPurchaseDataList.size() == 0) {
                                PnLog.d(TAG, "getPendingTransaction(), 没有查询到要补单的商品");
                                callJs(mPromiseId, null, null);
                                return;
                            }

                            InAppPurchaseDataMy data = inAppPurchaseDataList.get(0);

                            int purchaseState = data.getPurchaseState();
                            if (purchaseState != 0) {
                                PnLog.d(TAG, "huawei: getPendingTransaction(),onResultListener()" + " purchaseState:" + purchaseState);
                                callJs(mPromiseId, null, null);
                                return;
                            }

                            String productId = data.getProductId();
                            String orderId = data.getOrderID();
                            String purchaseToken = data.getPurchaseToken();

                            String receiptData = "";
                            // The receipt nests the raw purchase data and its signature as
                            // strings, under the same key names the Google path uses, so the page
                            // and server read both stores the same way.
                            JSONObject receiptObject = new JSONObject();
                            try {
                                receiptObject.put("INAPP_PURCHASE_DATA", data.getInAppPurchaseData());
                                receiptObject.put("INAPP_DATA_SIGNATURE", data.getInAppSignature());
                                receiptData = receiptObject.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Builds the same four keys as a completed purchase: productid,
                            // transactionid (the store order id), receipt and purchasetoken.
                            Parameter parameter = new Parameter();
                            parameter.add("productid", productId);
                            parameter.add("transactionid", orderId);
                            parameter.add("receipt", receiptData);
                            parameter.add("purchasetoken", purchaseToken);

                            JSONObject resultObject = new JSONObject(parameter);
                            PnLog.d(TAG, "Huawei: 获取待处理的订单 >> : " + resultObject.toString());
                            callJs(mPromiseId, resultObject, null);
                        }
                    });

            return;
        }

        if (mBillingManager == null) {
            PnLog.e(TAG, "getPendingTransaction mBillingManager is null , return!");
            return;
        }

        PnLog.i(TAG, "Google查询掉单～");

        // Marks the query as a pending-order lookup before starting it, so the BillingManager can
        // tell the callbacks apart from a live purchase. pay() sets the flag back to false.
        mBillingManager.setIsPendingTransaction(true);
        mBillingManager.queryUnacknowledgedPurchase();
    }

    /**
     * Looks up one product's currency. productType "" first queries one-time products and calls
     * itself once with SUBS if there is no match; SUBS with no match resolves empty. For a product
     * sold only as a subscription, the first query finds nothing and the second returns its
     * productid and currency.
     */
    private void getProduct(final String productType, final String promiseId, String productid) {

        if (HuaweiHelper.isHarmonyOS()) {

            HuaweiIAPHelper.getInstance().queryProductDetailsAsync(mActivity, productid,
                    0, new HuaweiIAPHelper.IProductInfoListListener() {
                        @Override
                        public void onSuccessListener(List<ProductInfo> productInfoList) {
                            // A null list resolves empty. Otherwise only the first entry whose id
                            // equals the requested one is returned, with its currency.
                            if (productInfoList == null) {
                                PnLog.w(TAG, "没有查询到华为产品项");
                                callJs(promiseId, null, null);
                                return;
                            }

                            boolean hasProduct = false;
                            for (ProductInfo info : productInfoList) {
                                String product = info.getProductId();
                                if (!product.equals(productid)) {
                                    continue;
                                }
                                PnLog.d(TAG, "huawei getProduct(),存在商品：" + productid);
                                hasProduct = true;
                                String currency = info.getCurrency();
                                Parameter parameter = new Parameter();
                                parameter.add("productid", product);
                                parameter.add("currency", currency);
                                JSONObject object = new JSONObject(parameter);
                                PnLog.d(TAG, "huawei getProduct(): " + object.toString());
                                callJs(promiseId, object, "");
                                break;
                            }

                            if (!hasProduct) {
                                PnLog.w(TAG, "查询到华为产品项不包含要购买的，不应该出现这个日志。");
                                callJs(promiseId, null, null);
                            }
                        }

                        @Override
                        public void onFailureListener(int errCode) {
                            PnLog.e(TAG, "查询华为产品项失败,code:" + errCode);
                            callJs(promiseId, null, null);
                        }
                    });
            return;
        }

        // This check is on the Google path only; the Huawei branch above does not need a
        // BillingManager.
        if (mBillingManager == null) {
            PnLog.e(TAG, "getProduct mBillingManager is null , return!");
            return;
        }
        mPromiseId = promiseId;

        List<String> skuList = new ArrayList<>();
        skuList.add(productid);

        String skuType = BillingClient.SkuType.INAPP;
        if (!TextUtils.isEmpty(productType)) {
            skuType = productType;
        }

        PnLog.i(TAG, "getProduct(), type: " + productType);

        mBillingManager.queryProductDetailsAsync(skuType, skuList, new
                SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        PnLog.d(TAG, "billingResult.getResponseCode(): " + billingResult.getResponseCode());

                        // Error strings sent to the page: "12" when the billing service is
                        // disconnected, "10" for a developer error, and otherwise the raw response
                        // code as text when the list is null.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) { //服务未连接
                            PnLog.e(TAG, "billingClient isReady == false! showFail(12)  ");
                            callJs(promiseId, null, "12");
                            return;
                        }

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) { //参数无效
                            PnLog.e(TAG, "Please fix the input params. SKU type can't be empty.");
                            callJs(promiseId, null, "10");
                            return;
                        }
                        if (skuDetailsList == null) { // another failure, e.g. billing unavailable
                            callJs(promiseId, null, String.valueOf(billingResult.getResponseCode()));
                            return;
                        }
                        boolean hasProduct = false;
                        // Only an exact id match counts; the loop stops at the first one and
                        // resolves with productid and currency.
                        for (SkuDetails skuDetail : skuDetailsList) {
                            String sku = skuDetail.getSku();
                            if (!sku.equals(productid)) {
                                continue;
                            }
                            PnLog.d(TAG, "getProduct(),存在商品：" + sku);
                            hasProduct = true;
                            String currency = skuDetail.getPriceCurrencyCode();
                            Parameter parameter = new Parameter();
                            parameter.add("productid", sku);
                            parameter.add("currency", currency);
                            JSONObject object = new JSONObject(parameter);
                            PnLog.d(TAG, "getProduct(): " + object.toString());
                            callJs(promiseId, object, "");
                            break;
                        }

                        // The recursion is limited to one level: the inner call passes SUBS, which
                        // is non-empty, so its own no-match case resolves empty instead of
                        // recursing again.
                        if (!hasProduct) {

                            if (TextUtils.isEmpty(productType)) {
                                PnLog.d(TAG, "未查询到消费型商品，开始查询订阅");
                                getProduct(BillingClient.SkuType.SUBS, promiseId, productid);
                                return;
                            }

                            PnLog.w(TAG, "消耗型商品和订阅都不存在");

                            callJs(promiseId, null, null);
                        }

                    }
                });
    }

    /**
     * Sends a purchase to the provider named in data: WechatHelper for "weixin", AliPayHelper for
     * "alipay", and Huawei IAP or Google billing for anything else, including an empty or
     * unparsable data. price defaults to -1 when absent.
     */
    private void pay(Activity activity, String promiseId, String productid, String data) {

        PnLog.d(TAG, "pay: " + productid);

        String provider = "";
        String info = "";
        String orderid = "";
        int price = -1;
        if (!TextUtils.isEmpty(data)) {
            // Fields are read in order, so a failure keeps those read before it. For example, a
            // non-integer price makes getInt throw after provider, orderid and info are set, which
            // also skips the alipay environment settings below.
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("provider")) {
                    provider = object.getString("provider");
                }

                if (object.has("orderid")) {
                    orderid = object.getString("orderid");
                }

                if (object.has("info")) {
                    info = object.getString("info");
                }

                if (object.has("price")) {
                    price = object.getInt("price");
                }

                if (TextUtils.equals(provider, "alipay")) {
                    EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE); // the live environment unless mode (below) asks for the sandbox
                }

                // The sandbox is chosen only when both provider is "alipay" and mode is "sandbox";
                // every other mode leaves the ONLINE setting made just above.
                if (object.has("mode")) {
                    String mode = object.getString("mode");
                    if (TextUtils.equals(provider, "alipay")
                            && TextUtils.equals(mode, "sandbox")) {
                        /**
                         * 如果要模拟测试, 需将参数mode设定为: sandbox
                         *
                         * 默认或者其它情况下,默认走线上环境
                         */
                        PnLog.d(TAG, "阿里支付打开沙盒模式");
                        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.equals(provider, "weixin")) {

            // If the WechatHelper check fails, the page gets the error "REQUEST_NATIVE" and stays
            // open; no payment is tried.
            boolean isWXAppInstalled = WechatHelper.isWXAppInstalled();
            if (!isWXAppInstalled) {
                PnLog.e(TAG, "微信未安装，查原因！(检查<queries>标签下是否配置微信包名)");
                this.callJs(promiseId, null, "REQUEST_NATIVE");
                return;
            }

            // 结束当前页面
            activity.finish();

            // This runs after the activity is finished, so an empty info ends with the page closed
            // and no promise resolved.
            if (TextUtils.isEmpty(info)) {
                PnLog.e(TAG, "weixin failed! orderInfo is empty!");
                return;
            }

            PnLog.d(TAG, "执行微信支付");
            // The listener only shows a message for each outcome; the page's promise is not
            // resolved on this path, since the activity has already been finished.
            WechatHelper.sendPayReq(info,
                    new PnProduct(productid, orderid, price, new IWechatPaymentListener() {
                        @Override
                        public void onPaymentSuccess(String s) {
                            PnLog.i(TAG, "微信支付成功。onPaymentSuccess");
                            PnMessage.showMessage("微信支付成功");
                        }

                        @Override
                        public void onError() {
                            PnLog.e(TAG, "微信支付失败。onError");
                            PnMessage.showMessage("微信支付未成功");
                        }

                        @Override
                        public void onCancel() {
                            PnLog.e(TAG, "微信支付取消。onCancel");
                            PnMessage.showMessage("微信支付取消");
                        }

                        @Override
                        public void onInstalled(boolean isInstalled) {
                            PnLog.d(TAG, "微信是否安装： " + isInstalled);
                            if (!isInstalled) {
                                PnLog.e(TAG, "微信未安装");
                                PnMessage.showMessage("微信未安装");
                            }
                        }
                    }));

            return;
        }

        // As with weixin, the activity is finished before the info check, and success or cancel
        // shows only a message without resolving the promise.
        if (TextUtils.equals(provider, "alipay")) {

            // 结束当前页面
            activity.finish();

            PnLog.d(TAG, "执行alipay支付");

            if (TextUtils.isEmpty(info)) {
                PnLog.e(TAG, "alipay failed! orderInfo is empty!");
                return;
            }

            PnProduct pnProduct = new PnProduct(productid, orderid, new IAliPaymentListener() {
                @Override
                public void onPaymentSuccess() {
                    PnLog.i(TAG, "支付宝支付成功。onPaymentSuccess");
                    PnMessage.showMessage("支付宝支付成功");
                }

                @Override
                public void onCancel() {
                    PnLog.e(TAG, "支付宝支付失败。");
                    PnMessage.showMessage("支付宝支付未成功");
                }
            });

            AliPayHelper.aliPay(mActivity, info, pnProduct);
            return;
        }

        //其他情况执行华为或Google支付

        if (HuaweiHelper.isHarmonyOS()) {
            startHuaweiPurchaseFlow(productid, promiseId);
        } else {
            if (mBillingManager == null) {
                PnLog.e(TAG, "pay mBillingManager is null , return!");
                return;
            }

            // Set before the purchase starts so that the listener's onPurchaseUpdate treats the
            // result as a new purchase, not a pending-order lookup. mPromiseId must also be set
            // before launch, because that listener resolves whatever id it holds when it fires.
            mBillingManager.setBillingAvailable(true);
            mBillingManager.setIsPendingTransaction(false);
            PnLog.d(TAG, "执行Google支付");
            mPromiseId = promiseId;

            startPurchaseFlow("", productid, promiseId);
        }

    }

    /**
     * Runs the Huawei purchase in two async steps: query the product, then open the Huawei payment
     * screen with its price type. Every outcome ends in callJs on the captured promise id, except
     * a successful launch of the screen, which only removes the wait page.
     */
    private void startHuaweiPurchaseFlow(String productCode, String promiseId) {
        PnLog.d(TAG, String.format(Locale.CHINA,"startHuaweiPurchaseFlow(%s,%s)", productCode, promiseId));
        final String finalPromiseId = promiseId;
        HuaweiIAPHelper.getInstance().queryProductDetailsAsync(mActivity, productCode,
                0, new HuaweiIAPHelper.IProductInfoListListener() {
                    @Override
                    public void onSuccessListener(List<ProductInfo> productInfoList) {
                        if (productInfoList == null) {
                            PnLog.e(TAG, "执行华为购买时，要购买的商品不存在");
                            callJs(finalPromiseId, null, null);
                            return;
                        }

                        // Takes the first returned product without comparing its id to
                        // productCode, and passes its price type as the product type that gotoPay
                        // needs.
                        ProductInfo productInfo = productInfoList.get(0);
                        String productid = productInfo.getProductId();

                        int productType = productInfo.getPriceType();

                        PnLog.d(TAG, "startHuaweiPurchaseFlow,存在商品：" + productid + " 执行购买...");

                        HuaweiIAPHelper.getInstance().gotoPay(mActivity, productid,
                                productType, new HuaweiIAPHelper.IAPListener() {
                                    @Override
                                    public void onSuccessListener() {
                                        PnLog.d(TAG, "启动华为IAP收银台");
                                        closeWait();
                                    }

                                    @Override
                                    public void onFailureListener(int errCode) {
                                        PnLog.d(TAG, "华为执行购买发生异常,code: " + errCode);
                                        callJs(finalPromiseId, null, String.valueOf(errCode));
                                    }
                                }, new HuaweiIAPHelper.OnActivityResultCallBack() {
                                    @Override
                                    public void onPurchaseResultCallBack(PurchaseResultInfo result) {
                                        // Every non-zero return code resolves the promise with
                                        // that code as the error string; the cases differ only in
                                        // their log text. Only code 0 builds a result.
                                        switch (result.getReturnCode()) {
                                            case 60000: //用户取消付款
                                                String message = "用户取消付款";
                                                PnLog.w(TAG, message);
                                                callJs(finalPromiseId, null, String.valueOf(result.getReturnCode()));
                                                break;
                                            case -1:
                                            case 1:
                                            case 60051:
                                                PnLog.w(TAG, "您已经拥有该产品：" + result.getReturnCode());
                                                callJs(finalPromiseId, null, String.valueOf(result.getReturnCode()));
                                                break;
                                            case 0: //支付成功
                                                // If the purchase data cannot be parsed, the id
                                                // fields stay "", but the receipt still carries the
                                                // raw data and signature for checking on the server.
                                                String inAppPurchaseData = result.getInAppPurchaseData();
                                                String inAppDataSignature = result.getInAppDataSignature();
                                                String receiptData = "";
                                                String productid = "";
                                                String orderid = "";
                                                String purchasetoken = "";
                                                String developerPayload = "";
                                                try {
                                                    InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(
                                                            inAppPurchaseData);
                                                    productid = inAppPurchaseDataBean.getProductId();
                                                    orderid = inAppPurchaseDataBean.getOrderID();
                                                    purchasetoken = inAppPurchaseDataBean.getPurchaseToken();
                                                    developerPayload = inAppPurchaseDataBean.getDeveloperPayload();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                JSONObject receiptObject = new JSONObject();
                                                try {
                                                    receiptObject.put("INAPP_PURCHASE_DATA", inAppPurchaseData);
                                                    receiptObject.put("INAPP_DATA_SIGNATURE", inAppDataSignature);
                                                    receiptData = receiptObject.toString();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                Parameter parameter = new Parameter();
                                                parameter.add("productid", productid);
                                                parameter.add("transactionid", orderid);
                                                parameter.add("receipt", receiptData);
                                                parameter.add("purchasetoken", purchasetoken);
                                                JSONObject object = new JSONObject(parameter);
                                                PnLog.d(TAG, "华为支付成功: " + object.toString());
                                                callJs(finalPromiseId, object, null);
                                                break;
                                            default:
                                                // message is declared in the first case and only
                                                // assigned here. That compiles because all cases
                                                // share one switch scope, and this assignment gives
                                                // it a value on this path.
                                                message = "支付失败" + result.getReturnCode();
                                                PnLog.w(TAG, message);
                                                callJs(finalPromiseId, null, String.valueOf(result.getReturnCode()));
                                                break;
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailureListener(int errCode) {
                        PnLog.e(TAG, "查询充值项信息发生异常，code: " + errCode);
                        callJs(finalPromiseId, null, String.valueOf(errCode));
                    }
                });
    }

    /**
     * Google counterpart of startHuaweiPurchaseFlow. It assumes mBillingManager is non-null, which
     * pay checks first. An empty productType tries one-time products, then SUBS once. A match
     * starts the Play purchase screen, whose result arrives through the listener's
     * onPurchaseUpdate using mPromiseId, not through this method.
     */
    private void startPurchaseFlow(String productType, String productid, final String promiseId) {

        List<String> skuList = new ArrayList<>();
        skuList.add(productid);

        String skuType = BillingClient.SkuType.INAPP;
        if (!TextUtils.isEmpty(productType)) {
            skuType = productType;
        }

        mBillingManager.queryProductDetailsAsync(skuType, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                PnLog.d(TAG, "billingResult.getResponseCode(): " + billingResult.getResponseCode());
                // Both a disconnected service and a developer error resolve with "12" here; a null
                // list sends the raw response code as text.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) { //服务未连接
                    PnLog.e(TAG, "billingClient isReady == false! showFail(12)  ");
                    callJs(promiseId, null, "12");
                    return;
                }

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) { //参数无效
                    PnLog.e(TAG, "Please fix the input params. SKU type can't be empty. ");
                    callJs(promiseId, null, "12");
                    return;
                }
                if (skuDetailsList == null) { // another failure, e.g. billing unavailable
                    callJs(promiseId, null, String.valueOf(billingResult.getResponseCode()));
                    return;
                }
                boolean hasProduct = false;
                // Only the first product whose id matches exactly starts a purchase flow, so one
                // request never starts two purchases.
                for (SkuDetails details : skuDetailsList) {
                    if (!details.getSku().equals(productid)) {
                        continue;
                    }
                    PnLog.d(TAG, "startPurchaseFlow,存在商品：" + details.getSku());
                    hasProduct = true;
                    mBillingManager.initiatePurchaseFlow(details);
                    break;
                }
                if (!hasProduct) {
                    if (TextUtils.isEmpty(productType)) {
                        PnLog.d(TAG, "执行购买时，未查询到消费型商品，开始查询订阅");
                        startPurchaseFlow(BillingClient.SkuType.SUBS, productid, promiseId);
                        return;
                    }
                    PnLog.e(TAG, "执行购买时，消耗型商品和订阅都不存在");
                    callJs(promiseId, null, null);
                }
            }
        });

    }

    /**
     * Completes a delivered purchase. On Huawei the token is consumed directly. On Google it is
     * acknowledged first, and consumed only in the acknowledge callback, so the consume call
     * always follows a successful acknowledgement. Without a BillingManager nothing happens.
     */
    private  void finishTransaction(String purchaseToken, String transactionId, String price,
                                    String currency) {

        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().consumeOwnedPurchase(mActivity, purchaseToken);
            return;
        }

        if (mBillingManager == null) {
            PnLog.e(TAG, "finishTransaction fialed,mBillingManager is null!");
            return;
        }

        PnLog.d(TAG, "finishTransaction(), consumeAsync");

        mBillingManager.acknowledgePurchase(purchaseToken,
                new BillingManager.IAcknowledgePurchaseListener() {
                    @Override
                    public void onAcknowledged() {
                        PnLog.d(TAG, "finishTransaction(),购买项已经确认，执行消费！");
                        // Passes transaction id, price and currency as well as the token, so the
                        // BillingManager can report or match the consumed purchase.
                        mBillingManager.consumeAsync(purchaseToken, transactionId, price, currency);
                    }
                });
    }

    /**
     * Single listener shared by every Google billing operation of this bridge. Every callback that
     * resolves a promise uses mPromiseId, so the id stored by the latest pay or pending-order
     * query gets the answer.
     */
    private IBillingUpdatesListener getBillingUpdatesListener() {
        return new IBillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(boolean isReady) {
                PnLog.d(TAG, "Billing: onBillingClientSetupFinished(): " + isReady);
                // Only a failed setup is reported to the page, as an error text; a ready client
                // sends nothing until a request is made.
                if (!isReady) {
                    callJs(mPromiseId, null, "Billing Service Disconnected!");
                }
            }

            @Override
            public void onConsumeFinished(String purchaseTokens, int result) {

                if (result == BillingClient.BillingResponseCode.OK) {
                    PnLog.i(TAG, "Billing: onConsumeFinished完成消费");
                } else {
                    PnLog.i(TAG, "Billing: onConsumeFinished消费失败");
                }
            }

            @Override
            public void onPurchaseUpdate(Purchase purchaseTemp, boolean isPendingTransaction) {

                PnLog.d(TAG, "Billing: onPurchaseUpdate() 更新购买项");

                // A null purchase resolves with no result and no error, so the page treats it as
                // no purchase found.
                if (purchaseTemp == null) {
                    PnLog.d(TAG, "Billing: onPurchaseUpdate() purchase is null!");
                    callJs(mPromiseId, null, null);
                    return;
                }

                // Rebuilds the Purchase from its original JSON and signature. If that throws, the
                // object received is used unchanged, so the steps below always have a purchase.
                Purchase purchase = purchaseTemp;
                try {
                    purchase = new Purchase(purchaseTemp.getOriginalJson(), purchaseTemp.getSignature());
                } catch (JSONException e) {
                    PnLog.e(TAG, "new Original Purchase has Exception!");
                    e.printStackTrace();
                }

                int state = purchase.getPurchaseState();
                // Anything not yet PURCHASED, such as a pending payment, resolves empty, so only
                // completed payments reach the page for delivery.
                if (state != Purchase.PurchaseState.PURCHASED) {
                    PnLog.d(TAG, "Billing: onPurchaseUpdate() purchaseState:" + state);
                    callJs(mPromiseId, null, null);
                    return;
                }

                PnLog.d(TAG, "purchaseTemp.getOrderId(): " + purchaseTemp.getOrderId() +
                        "  purchaseTemp.getOriginalJson(): " + purchaseTemp.getOriginalJson());

                String productid = "";
                String orderid = purchase.getOrderId();
                String originalJson = purchase.getOriginalJson();
                try {
                    PnLog.d(TAG, "解析purchases.getOriginalJson()");
                    // The product id is read from the original JSON's "productId" field; if it is
                    // absent the catch leaves it "" and the result is still sent, with an empty
                    // productid.
                    JSONObject object = new JSONObject(originalJson);
                    productid = object.getString("productId");

                } catch (JSONException e) {
                    PnLog.e(TAG, "productid is empty!");
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(productid)) {
                    PnLog.w(TAG, "productid is empty!!");
                }

                String receiptData = "";
                JSONObject receiptObject = new JSONObject();
                try {
                    receiptObject.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                    receiptObject.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                    receiptData = receiptObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same four keys as the Huawei results: productid, transactionid (the Play order
                // id), receipt (original JSON plus signature) and purchasetoken.
                Parameter parameter = new Parameter();
                parameter.add("productid", productid);
                parameter.add("transactionid", orderid);
                parameter.add("receipt", receiptData);
                parameter.add("purchasetoken", purchase.getPurchaseToken());

                JSONObject resultObject = new JSONObject(parameter);
                PnLog.d(TAG, "Billing: IBillingUpdatesListener >> onPurchasesUpdate : " + resultObject.toString());

                callJs(mPromiseId, resultObject, null);

            }

            @Override
            public void onBillingStates(int billingResponse) {
                PnLog.d(TAG, "Billing: onBillingStates()" + billingResponse);

                // Any non-OK response resolves the current promise with an empty error string, so
                // the page gets an answer with neither result nor a specific code.
                if (billingResponse != BillingClient.BillingResponseCode.OK) {
                    PnLog.e(TAG, "Billing: 支付过程发生异常：" + billingResponse);
                    callJs(mPromiseId, null, "");
                    PnLog.v(TAG, "Billing: 支付过程发生异常callJs end");
                }

            }

            @Override
            public void launchBillingFlow() {
                // Called once the Play purchase screen is launching; removing the wait page here
                // keeps the overlay from staying behind the purchase UI.
                closeWait();
            }
        };
    }

    /**
     * Removes the wait fragment on the main thread by its class name, then finishes the activity
     * if no fragments remain, for example when the wait page was the only one shown.
     */
    private void closeWait() {
        PnLog.d(TAG, "closeWait()");
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "closeWait begin");
                if (singleFragmentManager != null) {
                    PnLog.v(TAG, "before, fragments num:" + singleFragmentManager.getFragmentNum());
                    singleFragmentManager.removeFragmentByName(PnWaitFragment.class.getName());
                    PnLog.v(TAG, "after, fragments num:"  + singleFragmentManager.getFragmentNum());
                    if (singleFragmentManager.getFragmentNum() == 0) {
                        PnLog.d(TAG, "closeWait 关闭页面");
                        singleFragmentManager.finishActivity();
                    }
                }

            }
        });
    }

    /**
     * In the background, the page is only marked on the fragment as to be closed, so that the
     * close happens later and not while the activity is hidden. In the foreground, this bridge's
     * fragment is removed on the main thread, and the activity finishes when it was the last
     * fragment.
     */
    private void close() {
        PnLog.d(TAG, "close()");
        if (!PnApplication.isForeground) {
            PnLog.d(TAG, "stop close,app not forground");
            mBaseFragment.setClose(true);
            return;
        }
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                 PnLog.v(TAG,"close start...");

                if (singleFragmentManager != null) {
                    PnLog.v(TAG, "关闭 Fragment: " + mBaseFragment + "before, fragments num:" + singleFragmentManager.getFragmentNum());
                    singleFragmentManager.removeFragment(mBaseFragment);
                    PnLog.v(TAG, "after, fragments num:"  + singleFragmentManager.getFragmentNum());
                    if (singleFragmentManager.getFragmentNum() == 0) {
                        PnLog.d(TAG, "close 关闭页面");
                        singleFragmentManager.finishActivity();
                    }
                }
                    PnLog.v(TAG,"close end.");
            }
        });
    }

    /**
     * Shows the wait page. It is handed to JsUtils.executeMain like the other UI work here, and
     * its run() packs msg and seconds into JSON under "result".
     */
    private class WaitThread extends Thread {
        String msg;
        int seconds;
        public WaitThread(String msg, int seconds) {
            this.msg = msg;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "WaitThread,msg:" + msg + " seconds: " + seconds);
            String temp = "";
            JSONObject object = new JSONObject();
            try {
                object.put("msg", msg);
                object.put("seconds", seconds);
                temp = object.toString();
                PnLog.v(TAG, "params: " + temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The bundle tells the fragment manager which asset page to load ("wait.html") and
            // which page type it is. openBilling false is passed along with it.
            Bundle bundle = new Bundle();
            bundle.putString("result",temp );
            bundle.putString("url", HTML_BASE_PATH + "wait.html");
            bundle.putString("type", "wait");
            bundle.putBoolean("openBilling", false);

            // Nothing is shown when there is no fragment manager; the wait page has no fallback
            // activity.
            if (singleFragmentManager != null) {
                singleFragmentManager.show(PnWaitFragment.class, bundle, true);
            }
        }

    }

    /**
     * Opens a URL in a new page: as a BaseFragment when a fragment manager exists, or otherwise in
     * a new PnMainActivity that receives the URL through its "type" and "openUrl" extras.
     */
    private class OpenUrlThread extends Thread {
        String url;
        public OpenUrlThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            PnLog.d(TAG, "OpenUrlThread,url:" + url);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            if (singleFragmentManager != null) {
                PnLog.d(TAG, "OpenUrlThread, singleFragmentManager.show()");
                singleFragmentManager.show(BaseFragment.class, bundle, false);
            } else {
                PnLog.d(TAG, "OpenUrlThread, singleFragmentManager is null , start new Activity");
                Intent intent = new Intent(PnApplication.mPnApplication, PnMainActivity.class);
                // Starting an activity from the application context, not an activity, requires
                // FLAG_ACTIVITY_NEW_TASK on Android.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", "openUrl");
                intent.putExtra("openUrl", url);
                PnApplication.mPnApplication.startActivity(intent);
            }

        }

    }

    /**
     * Target codes, as marked in the branches: "301" loads in this WebView, "302" opens a new
     * page, and "303" hands the URL to an external app through ACTION_VIEW. An empty URL, or any
     * other target, does nothing.
     */
    private void open(String url, String target) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        PnLog.d(TAG, "Open URL: " + url + " target: " + target);

        if (TextUtils.equals("301", target)) {//301：在当前WebView中加载

            // WebView calls must run on the UI thread. The anti-addiction flag and close-button
            // state are updated before loadUrl, so the fragment reflects the new URL when loading
            // starts.
            JsUtils.executeMain(new Runnable() {
                @Override
                public void run() {
                    if (PnApplication.checkAntiAddiction(url)) {
                        PnLog.d(TAG, "AntiAddiction, mBaseFragment.openedAddiction set true! 301" );
                        mBaseFragment.openedAddiction = true;
                    }

                    PnUtils.checkCloseBtnStatus(mBaseFragment, url);

                    mWebView.loadUrl(url);
                }
            });
        } else if (TextUtils.equals("302", target)) {//302：新页面中打开
            JsUtils.executeMain(new OpenUrlThread(url));

        } else if (TextUtils.equals("303", target)) {//303：外部浏览器打开

            // An external browser needs an activity to start from, so the bridge built from the
            // two-argument constructor ignores target 303.
            if (mActivity == null) {
                return;
            }

            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // Uri.parse does not validate the URL; if no app handles the intent, startActivity
            // throws here.
            mActivity.startActivity(it);
        }
    }

    /**
     * Resolves a page promise with a JSON object. org.json's put removes a key whose value is
     * null, so a null result or error is left out. For example, callJs("7", null, "12") runs
     * javascript:PnSDK.resolvePromise({"promiseId":"7","error":"12"}).
     */
    private void callJs(String promiseId, JSONObject result, String error) {
        JSONObject object = new JSONObject();
        String data = "";
        try {
            object.put("promiseId", promiseId);
            object.put("result", result);
            object.put("error", error);
            data = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsMethodName = "javascript:" + "PnSDK.resolvePromise(" + data + ")";

        PnLog.v(TAG, "callJs >>" + "promiseId: " + promiseId + "\n" + "jsMethodName>> " + jsMethodName);

        // Evaluated through CallJsThread on the main thread, since this can be reached from
        // background binder threads and billing callbacks.
        JsUtils.executeMain(new CallJsThread(mWebView, jsMethodName));

    }

    /**
     * Resolves with a string result, except that text which is a JSON object other than "{}" is
     * parsed and sent as an object through callJs. For example, result "abc" with error "" sends
     * {"promiseId":"3","result":"abc","error":""}. "{}" is sent as the string "{}".
     */
    private void callJsForStr(String promiseId, String result, String error) {

        //result为JSON对象时按对象回传，否则按字符串回传
        if (PnUtils.isJSONObject(result) && !TextUtils.equals(result, "{}")) {
            try {
                PnLog.v(TAG, "callJsForStr()>> result isJSONObject!");
                callJs(promiseId, new JSONObject(result), error);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject object = new JSONObject();
        String data = "";
        try {
            object.put("promiseId", promiseId);
            // An empty result or the literal string "null" is left out, so persistent reads of a
            // missing value and null callbacks look the same to the page.
            if (TextUtils.isEmpty(result) || TextUtils.equals(result, "null")) {
                PnLog.v(TAG, "callJsForStr(),result is empty!");
            } else {
                PnLog.v(TAG, "callJsForStr(),result: " + result);
                object.put("result", result);
            }
            object.put("error", error);
            data = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsMethodName = "javascript:" + "PnSDK.resolvePromise(" + data + ")";

        PnLog.v(TAG, "callJsForStr()>> jsMethodName: " + jsMethodName);

        JsUtils.executeMain(new CallJsThread(mWebView, jsMethodName));

    }

    /**
     * Loads main.html into this WebView on the main thread and hides the close button, so
     * mBaseFragment must be non-null.
     */
    private void homePage() {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(HTML_BASE_PATH + "main.html");
                mBaseFragment.setHiddenClose(true);
                // Removes the "type" extra from the activity's launch intent, so later reads of
                // the intent no longer see the original launch type once the home page is shown.
                if (mActivity != null && mActivity.getIntent() != null) {
                    String typeContent = mActivity.getIntent().getStringExtra("type");
                    if (typeContent != null) {
                        PnLog.d(TAG, "homePage,清除type: " + typeContent);
                        mActivity.getIntent().removeExtra("type");
                    } else {
                        PnLog.d(TAG, "homePage,type is null");
                    }
                }

            }
        });
    }

    /**
     * Builds the device and app parameter object returned by the "params" call: ids, language,
     * channel, versions, network, carrier, SDK module versions and the new-device flag.
     */
    private JSONObject params() {
        Parameter parameter = new Parameter();
        parameter.add("appid", PnUtils.getAppId());
        parameter.add("appkey", PnUtils.getAppKey());
        parameter.add("l", PnUtils.getLanguage());
        parameter.add("channel", PnUtils.getChannel());
        parameter.add("guid", PnUtils.getGuid());
        parameter.add("machine", Build.MANUFACTURER + "-" + Build.MODEL);//品牌-机型
        parameter.add("bundleid", PnUtils.getPackageName());
        parameter.add("displayname",CometUtility.getApplicationLabel(PnApplication.mPnApplication));
        parameter.add("vname", CometUtility.getVersion(PnApplication.mPnApplication));
        parameter.add("vcode", CometUtility.getVersionCode(PnApplication.mPnApplication) + "");
        parameter.add("os", PnUtils.getOSVersion());
        parameter.add("dev", PnUtils.getDeviceInfo());
        parameter.add("deviceid", PnUtils.getDeviceId());
        parameter.add("oaid", PnUtils.getOAID());
        parameter.add("fbl", PnUtils.getFbl());
        parameter.add("syslang", PnUtils.getSyslang());
        parameter.add("privatekey", "YOUR_PRIVATE_KEY");
        parameter.add("fcmToken", PnUtils.getFirebaseToken());//获取保存的Firebase token
        parameter.add("hashkey", CometUtility.getHashKey(PnApplication.mPnApplication));
        parameter.add("sdkver", Api.SDK_VER);
        parameter.add("facebook_appid", FacebookHelper.getFacebookAppId());
        // Reports SIM presence as "yes" or "no" under supportATAuth; the page reads this value as
        // support for the atauth login.
        parameter.add("supportATAuth", PnUtils.hasSimCard() ? "yes" : "no");
        parameter.add("oneToken", PnUtils.getOneToken());
        parameter.add("privateafver", DataHelper.getAppsflyerVer());
        parameter.add("privatefirver", DataHelper.getFirebaseCommonVer());
        parameter.add("privatefirmsgver", DataHelper.getFirebaseMessageVer());
        parameter.add("privatefbver", FacebookHelper.getInstance().getVersion());
        parameter.add("privatetapver", TapHelper.getTapVer());
        parameter.add("net", PnUtils.getNetworkType(PnApplication.mPnApplication));
        parameter.add("carrier",  PnUtils.getOperatorName(PnApplication.mPnApplication));
        // Flag read from PnSP with default 0, so a device that never stored it reports "0".
        String isNewDevice = String.valueOf(PnSP.get("new", 0));//0:非新设备   1:新设备
        PnLog.d(TAG, "Is new device(0/1)?: " + isNewDevice);
        parameter.add("new", isNewDevice); //添加新设备标识
        parameter.add("core", "1");

        //附加内存缓存中的参数
        if (PnApplication.tempCache != null && PnApplication.tempCache.size() > 0) {
            for (Map.Entry<String, String> entry : PnApplication.tempCache.entrySet()) {
                parameter.add(entry.getKey(), entry.getValue());
            }
        }

        JSONObject object = new JSONObject(parameter);
        try {
            // Added after the Map conversion so the page gets a real JSON boolean, not a string
            // like the other fields.
            object.put("fcmenabled", FirebaseHelper.areNotificationsEnabled());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PnLog.v(TAG, "PARAMS: " + object.toString());

        return object;
    }

    /**
     * Method names the page puts in the "method" field; Method matches them exactly and is
     * case-sensitive.
     */
    private static final String API_LOGIN  = "login";
    private static final String API_LOGOUT  = "logout";
    private static final String API_INIT = "init";
    private static final String API_CLOSE = "close";
    private static final String API_EXIT = "exit";
    private static final String API_TOAST = "toast";
    private static final String API_OPEN = "open";
    private static final String API_STORE_REVIEW = "storereview";
    private static final String API_HOMEPAGE = "homepage";
    private static final String API_PARAMS = "params";
    private static final String API_SP_SAVE = "save";
    private static final String API_SP_GET = "get";
    private static final String API_EVENT = "event";
    private static final String API_FCM = "fcm";
    private static final String API_NOTIFY = "notify";
    private static final String API_WAIT = "wait";
    private static final String API_GET_PENDING_TRANSACTION = "getPendingTransaction";
    private static final String API_GET_PRODUCT = "getProduct";
    private static final String API_PAY = "pay";
    private static final String API_FINISH_TRANSACTION = "finishTransaction";
    private static final String API_ANDROID_TOAST = "androidToast";
    private static final String API_HIDE_CLOSE = "hideClose";
    private static final String API_TRANLATES = "tranlates";
    private static final String API_CLIPBOARD = "clipboard";
    private static final String API_LOG = "log";
    private static final String API_SET_NOTIFICATION = "setNotification";
    private static final String API_DELETE_NOTIFICATIONS = "deleteNotifications";
    private static final String API_SCAN_QR_CODE = "scanQRCode";
    private static final String API_PERMISSION = "permission";
    private static final String API_PAGE_DATA = "pageData";
    private static final String API_ERROR_PAGE = "errorPage";
    private static final String API_SHOW_AD = "showAd";
    private static final String API_PRODUCTS = "products";
    private static final String API_READ_FILE = "readFile";
    private static final String API_OPEN_SERVICE = "openService";

    /**
     * Turns the page's product list into SkuDetails for onProduct. A null array gives an empty
     * list. Each item supplies "productid" and "amount", both "" when missing. Items that
     * createSkuDetails rejects are skipped. An element that is not an object throws JSONException,
     * which ends the loop and keeps the items already added.
     */
    public List<SkuDetails> parseSkuDetails(String locale, JSONArray jsonArray) {

        PnLog.v(TAG, String.format(Locale.CHINA,"parseSkuDetails(%s , %s)", locale, String.valueOf(jsonArray)));

        List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (jsonArray != null) {
            try {
                int jsonSize = jsonArray.length();
                PnLog.d(TAG, "parseSkuDetails(), jsonArray.length(): " + jsonSize);
                for (int i = 0; i < jsonSize; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        String productid = "";
                        String price = "";
                        if (jsonObject.has("productid")) {
                            productid = jsonObject.getString("productid");
                        }
                        if (jsonObject.has("amount")) {
                            price = jsonObject.getString("amount");
                        }
                        SkuDetails skuD = createSkuDetails(productid, price, locale);//需要传价格和地区
                        if (skuD != null) {
                            skuDetailsList.add(skuD);
                            PnLog.d(TAG, "parseSkuDetails(), skuDetailsList: " + skuDetailsList);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return skuDetailsList;
    }

    /**
     * Builds the SkuDetails JSON for a one-time product, using productid as both title and
     * description. For locale "en_US" and amount "4.99", the price is "$4.99", the currency code
     * is "USD" and price_amount_micros is about 4990000. Any failure returns null, and
     * parseSkuDetails skips that item.
     */
    private SkuDetails createSkuDetails(String productid, String price, String countryCode) {

        PnLog.d(TAG, String.format(Locale.CHINA,"createSkuDetails(%s , %s , %s)", productid, price, countryCode));

        JSONObject object = new JSONObject();
        try {
            object.put("type", "inapp");
            object.put("title", productid);
            object.put("description", productid);
            // A code without "_" becomes a language-only Locale; "zh_CN" is split into language
            // "zh" and country "CN". For "a_b_c", only the first two parts are used.
            Locale locale = new Locale(countryCode);
            if (!countryCode.isEmpty() && countryCode.contains("_")) {
                String[] split = countryCode.split("_");
                String language = split[0];
                String country = split[1];
                locale = new Locale(language, country);
            }

            // Currency.getInstance needs a locale with a country; a language-only or empty code
            // throws IllegalArgumentException, caught below.
            String symbol = Currency.getInstance(locale).getSymbol(locale);

            PnLog.v(TAG, "createSkuDetails(), symbol: " + symbol);
            object.put("price", symbol + price);//货币符号 + 价格
            object.put("price_currency_code", Currency.getInstance(locale).getCurrencyCode());
            // Float.parseFloat throws NumberFormatException for an empty or non-numeric amount; it
            // is a subclass of IllegalArgumentException, so the same catch returns null.
            object.put("price_amount_micros", Float.parseFloat(price) * 1000000);//价格 * 1000000
            object.put("skuDetailsToken", "");
            object.put("productId", productid);
            object.put("subscriptionPeriod", "");//订阅周期，inapp为空

            String jsonSkuDetails = object.toString();
            PnLog.v(TAG, "createSkuDetails(), jsonSkuDetails: " + jsonSkuDetails);
            return new SkuDetails(jsonSkuDetails);

        } catch (JSONException | IllegalArgumentException e) { // also a locale without a country, or no amount
            e.printStackTrace();
        }

        return null;
    }

}
