/*
 * Public entry point that game code calls, through one shared instance, to start the SDK, open
 * login, payment and navigation screens, sign out, recover unfinished purchases and handle runtime
 * permissions. Most screen actions only build an Intent with a "type" extra and start
 * PnMainActivity. Results go back to the game as broadcasts limited to this app's package. init
 * has to run first: it settles the app id and channel, stores them through PnSP, and loads
 * init.html in a web view once a device id arrives. isSigned reads "privateSigned" from
 * PnApplication.tempCache and gates payment and purchase recovery. The permission methods all
 * share the waitingGrantlist field and a comma-joined "deniedPermissions" string kept in PnSP.
 */
package com.pn.sdk.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.bytedance.applog.AppLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.baselibrary.overlay.setting.LSettingPage;
import com.pn.sdk.permissions.baselibrary.source.ActivitySource;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.thirdHelper.TapHelper;
import com.pn.sdk.thirdHelper.TencentHelper;
import com.pn.sdk.utils.IDeviceIdListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnTemp;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wechat.WechatHelper;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.JsUtils;
import com.pn.sdk.wrappWebview.PnWebView;
import com.tds.tapdb.sdk.TapDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    private static final String TAG = "PnSDK Api";
    /**
     * Action used twice: requestPermissions registers a receiver for it, and
     * onRequestPermissionsResult sends it with responseCode 0 once every pending permission is
     * granted.
     */
    public static final String REQUEST_PERMISSION_ACTION = "requestPermissions";
    /**
     * Request code passed to ActivityCompat.requestPermissions by permission("PERMIT").
     */
    public static final int REQUEST_PERMISSION_CODE = 50001;
    private static Api instance;
    /**
     * Permissions from the latest requestPermissions call that are still not granted.
     * isPermissionsGranted(String[]) rebuilds it, and it shrinks as grants arrive;
     * getDeniedPermissionsArray reports whatever is left.
     */
    private List<String> waitingGrantlist = new ArrayList<>();
    /**
     * Callback from the most recent permission() call. Each call replaces it, and
     * onRequestPermissionsResult invokes it for every result it gets, whether or not the
     * permission is in waitingGrantlist.
     */
    static IRequestPermissionResult mIRequestPermissionResult;

    /**
     * These provider strings are compared with TextUtils.equals in signIn and signOut, so a
     * caller's type must match one of them exactly, including case.
     */
    public static final String LOGIN_TYPE_GUEST = "guest";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_TWITTER = "twitter";
    public static final String LOGIN_TYPE_WECHAT = "wechat";
    public static final String LOGIN_TYPE_HUAWEI = "huawei";
    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_NTAUTH = "ntauth";
    public static final String LOGIN_TYPE_ATAUTH = "atauth";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_SMS = "sms";
    /**
     * Set only when requestPermissions actually has to ask; permissionsBroadcastReceiver calls it
     * when the result broadcast arrives.
     */
    private IRequestPermissionsListener requestPermissionsListener;
    /**
     * Wall-clock seconds of the last call getMultilingualText accepted. It starts at 0, so the
     * first call always passes the one-second check.
     */
    private static long lastGetLanguage;

    /**
     * Web view built by init; it loads init.html only after the device id callback fires.
     */
    private static PnWebView pnWebView;

    /**
     * Creates the single Api lazily. The second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static Api getInstance() {
        if (null == instance) {
            synchronized (Api.class) {
                if (null == instance) {
                    instance = new Api();
                }
            }
        }

        return instance;
    }

    /**
     * Also compared exactly in signIn and signOut, like the login types above.
     */
    public static final String LOGIN_TYPE_TAPTAP = "taptap";
    public static final String LOGIN_TYPE_QQ = "qq";


    /**
     * Stores the four init values under fixed keys. init passes its verid argument as langId, so
     * the "langid" key holds verid.
     */
    private void saveInit(String appId, String appKey, String channel, String langId) {
        PnSP.put("appid", appId);
        PnSP.put("appkey", appKey);
        PnSP.put("channel", channel);
        PnSP.put("langid", langId);
    }
    public static String SDK_VER = "2022-12-08 17:00:00";

    /**
     * Order matters here. The app id and channel are settled first, because DataHelper and
     * saveInit must see the final channel. The web view exists before the device id callback that
     * loads a page into it. The init page, Firebase token, WeChat, TapTap, Tencent and AppLovin
     * are then started in turn, and the last two run only if configured. Nothing is returned; the
     * device id and the token arrive asynchronously after this method ends.
     */
    public void init(Activity activity, String appid, String appkey, String channel, String verid) {
        PnLog.d(TAG, String.format(Locale.CHINA, "init(activity,%s, %s, %s, %s)", appid, appkey,  channel, verid));

        //configured appid and channel take precedence over the passed values
        String appIdFromProperties = PnConfigParameterUtil.getConfig("appid");
        String channelFromProperties = PnConfigParameterUtil.getConfig("channel");
        // A non-empty configured value replaces the argument. An empty or missing config value
        // keeps what the caller passed.
        if (!TextUtils.isEmpty(appIdFromProperties)) {
            PnLog.d(TAG, "优先使用配置的Appid：" + appIdFromProperties);
            appid = appIdFromProperties;

        }
        if (!TextUtils.isEmpty(channelFromProperties)) {
            PnLog.d(TAG, "优先使用配置的Channel: " + channelFromProperties);
            channel = channelFromProperties;
        }

        // The system language is appended only to a non-empty channel: "google" with getSyslang
        // returning "en" becomes "google_en". An empty channel is passed on unchanged to
        // DataHelper and saveInit.
        if (!TextUtils.isEmpty(channel)) {
            channel = channel + "_" + PnUtils.getSyslang();
            PnLog.d(TAG, "custom channel: "+channel);
        }else{
            PnLog.w(TAG, "channel is empty! ");
        }

        DataHelper.initialThirdParty(channel);
        saveInit(appid, appkey,  channel, verid);

        PnLog.i(TAG, "设备信息1：" + PnUtils.getDeviceInfo());
        // The view is created now, with the activity as context, but it stays blank until the
        // device id callback below loads init.html.
        pnWebView = new PnWebView(activity);
        PnUtils.initDeviceId(activity, new IDeviceIdListener() {
            @Override
            public void onDeviceId(String deviceId) {
                PnLog.i(TAG, "DeviceId："+deviceId);
                //初始化中间页开启渲染引擎
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        PnLog.d(TAG, "open init.html");
                        // Exposes a JsApi to the page's scripts under the name PnSDKNative before
                        // loading the page, so the bridge exists when init.html runs.
                        pnWebView.addJavascriptInterface(new JsApi(pnWebView,null), "PnSDKNative");
                        pnWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");
                    }
                });

            }
        });

        //初始化通知功能
        checkNewestFirebaseToken();

        //初始化微信功能
        initWechat();

        //初始化TapTap SDK
        TapHelper.initTapTap(activity);

        // The same hasTencent check guards QQ login and logout, so without Tencent config the QQ
        // paths only log.
        if(PnHelper.hasTencent()){
            //初始化腾讯SDK
            TencentHelper.init(activity);
        }


        // Reads the key from the string resource pn_applovin_sdk_key found via
        // PnHelper.getIdentifier. Catching Throwable means errors such as a missing class are
        // logged as well as exceptions, and init still returns normally.
        String appLovinKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key","string"));
        if(!TextUtils.isEmpty(appLovinKey)){
            PnLog.d(TAG, "begin initialize AppLovinSdk.appLovinKey: "+appLovinKey);
            try {

                AppLovinHelper.getInstance(activity);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }else {
            PnLog.d(TAG, "appLovinKey is empty,Do not initialize AppLovinSdk.");
        }

    }


    /**
     * 请求更新多语言翻译文本
     */
    public void getMultilingualText() {
        // Throttled in whole seconds. With the last call at second 1000, a call at 1000.9 s gives
        // 1000 - 1000 = 0 and is dropped, while a call at 1001.2 s gives 1 and passes. Two calls
        // only 0.3 s apart that straddle a second boundary both pass.
        long thisSeconds = System.currentTimeMillis()/1000;
        if(thisSeconds-lastGetLanguage<1){
            PnLog.d(TAG,"getMultilingualText() time < 1s");
            return;
        }
        lastGetLanguage = thisSeconds;
        requestMultilingualText();
    }


    @Deprecated
    public void requestMultilingualText(){
    }

    /**
     * Payment needs a signed-in user. Otherwise the user sees the translated ERROR_NOT_LOGIN
     * message and the game gets the empty failure broadcast, so its payment receiver always hears
     * back. When signed in, PnMainActivity opens with type "payment" and the four values as
     * extras.
     */
    public void payment(Activity activity, String product, String srvid, String nonce,String extra) {
        PnLog.d(TAG, String.format(Locale.CHINA, "payment(activity,%s, %s, %s, %s)", product, srvid,nonce,extra));
        if(isSigned()==false){
            PnLog.d(TAG,"充值需要登录账号");
            PnMessage.showMessageTranslate("ERROR_NOT_LOGIN");
            //支付取消或者异常，广播
            sendPaymentFailedBroadcast();
            return;
        }
        PnLog.d(TAG, "**--payment()--** : productId:" + product + " srvid: "+srvid+" nonce: "+nonce);
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "payment");
        intent.putExtra("product", product);
        intent.putExtra("srvid", srvid);
        intent.putExtra("nonce", nonce);
        intent.putExtra("extra",extra);
        activity.startActivity(intent);

    }

    /**
     * Uses the same action and extra keys as sendPaymentEndBroadcast, but every value is an empty
     * string, so on this path a receiver sees an empty productid. setPackage limits delivery to
     * receivers in this app's own package.
     */
    public void sendPaymentFailedBroadcast(){
        PnLog.e(TAG,"充值失败(取消或者异常)，发送广播通知游戏");
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("productid", "");
        intent.putExtra("nonce", "");
        intent.putExtra("orderid", "");
        intent.putExtra("transactionid", "");
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    /**
     * 充值结束，发送广播
     */
    public void sendPaymentEndBroadcast(String productid, String nonce, String orderid, String transactionId) {
        PnLog.v(TAG, String.format(Locale.CHINA, "充值结束，发送广播 sendPaymentEndBroadcast(%s,%s,%s,%s)", productid, nonce, orderid, transactionId));
        // Same action and keys as the failure broadcast, carrying the caller's values; null
        // arguments are stored as null extras.
        Intent intent = new Intent("PnSDKPaymentNotification");
        intent.putExtra("productid", productid);
        intent.putExtra("nonce", nonce);
        intent.putExtra("orderid", orderid);
        intent.putExtra("transactionid", transactionId);
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    /**
     * Opens PnMainActivity on the screen named by type. A null extra becomes "", so the screen
     * always gets a non-null extra; the other strings are passed through as given.
     */
    public void navigate(Activity activity, String type, String srvid, String nickname, String version, String extra) {
        PnLog.d(TAG, String.format(Locale.CHINA, "navigate(activity,%s, %s, %s, %s, %s)",  type, srvid, nickname, version, extra));
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("srvid", srvid);
        intent.putExtra("nickname", nickname);
        intent.putExtra("version", version);
        if (null == extra) {
            intent.putExtra("extra", "");
        } else {
            intent.putExtra("extra", extra);
        }
        activity.startActivity(intent);
    }

    /**
     * Same as the six-argument navigate but sends a single "name" extra instead of srvid, nickname
     * and version.
     */
    public void navigate(Activity activity, String type, String name, String extra) {
        PnLog.d(TAG, String.format(Locale.CHINA, "navigate(activity,%s, %s, %s)", type, name, extra));
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        if (null == extra) {
            intent.putExtra("extra", "");
        } else {
            intent.putExtra("extra", extra);
        }
        activity.startActivity(intent);
    }

    /**
     * The callbackUrl argument travels under the extra key "openid".
     */
    public void requestLogin(Activity activity, String provider, String callbackUrl, String extra) {
        PnLog.d(TAG, String.format(Locale.CHINA, "requestLogin(activity,%s, %s, %s)", provider, callbackUrl, extra));
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "requestLogin");
        intent.putExtra("provider", provider);
        intent.putExtra("openid", callbackUrl);
        intent.putExtra("extra", extra);
        activity.startActivity(intent);
    }

    /**
     * Any extra other than "bind", null included, sets FLAG_ACTIVITY_SINGLE_TOP. If PnMainActivity
     * is already on top, that instance then receives the intent instead of a new one opening.
     * "bind" always starts a new instance on top. setFlags replaces any flags already on the
     * intent.
     */
    public void requestSmsLogin(Activity activity, String extra) {
        PnLog.d(TAG, String.format(Locale.CHINA, "requestSmsLogin(activity,%s)",extra));
        Intent intent = new Intent(activity, PnMainActivity.class);

        if(!TextUtils.equals(extra,"bind")){
            PnLog.d(TAG,"not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", "requestSmsLogin");
        intent.putExtra("extra", extra);
        activity.startActivity(intent);
    }

    public void requestEmailLogin(Activity activity, String extra) {
        PnLog.d(TAG, String.format(Locale.CHINA, "requestEmailLogin(activity,%s)",extra));
        Intent intent = new Intent(activity, PnMainActivity.class);
        // Same single-top rule as requestSmsLogin: only "bind" opens a fresh instance.
        if(!TextUtils.equals(extra,"bind")){
            PnLog.d(TAG,"not bind");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("type", "requestEmailLogin");
        intent.putExtra("extra", extra);
        activity.startActivity(intent);
    }

    /**
     * Each provider has its own independent if, and the type constants all differ, so at most one
     * branch runs. A null or empty type returns at once, and an unknown type falls through every
     * branch. In both cases listener is never called. Huawei on a non-HarmonyOS device, and QQ
     * without Tencent config, only log an error. The sms and email types ignore listener and open
     * PnMainActivity screens instead.
     */
    public void signIn(Activity activity, String type, String extra, final ILoginListener listener) {
        PnLog.d(TAG, String.format(Locale.CHINA, "signIn(activity,%s, %s)", type, extra));

        if (TextUtils.isEmpty(type)) {
            PnLog.d(TAG, "登录类型isEmpty");
            return;
        }

        if (TextUtils.equals(type, LOGIN_TYPE_FACEBOOK)) {
            FacebookHelper.getInstance().login(activity, listener);
        }

        if (TextUtils.equals(type, LOGIN_TYPE_GOOGLE)) {
            GoogleHelper.signIn(activity, extra, listener);
        }

        if (TextUtils.equals(type, LOGIN_TYPE_HUAWEI)) {
            // Huawei sign-in runs only when HuaweiHelper.isHarmonyOS() is true; elsewhere the
            // caller gets no callback.
            if (HuaweiHelper.isHarmonyOS()) {
                HuaweiLoginHelper.getInstance(activity).SignInIdToken(activity, listener);
            } else {
                PnLog.e(TAG, "不是鸿蒙系统,不支持华为登录。传入的登录类型：" + type);
            }
        }
        if (TextUtils.equals(type, LOGIN_TYPE_WECHAT)) {
            WechatHelper.requestWxLogin("login", listener);
        }

        // Atauth login goes through ali(), which returns without any callback when atauth_key is
        // not configured.
        if (TextUtils.equals(type, LOGIN_TYPE_ATAUTH)) {
            //阿里一键登录
            ali(activity, listener);
        }
        if (TextUtils.equals(type, LOGIN_TYPE_NTAUTH)) {
            //网易一键登录
            NeteaseQuicklogin.getInstance(activity).login(listener);
        }
        if (TextUtils.equals(type, LOGIN_TYPE_TWITTER)) {

        }
        if (TextUtils.equals(type, LOGIN_TYPE_TAPTAP)) {
            TapHelper.login(activity,listener);
        }
        if (TextUtils.equals(type, LOGIN_TYPE_QQ)) {
            if (PnHelper.hasTencent()) {
                TencentHelper.login(activity, listener);
            } else {
                PnLog.e(TAG, "缺少qq_appid配置");
            }

        }
        if (TextUtils.equals(type, LOGIN_TYPE_SMS)) {
            requestSmsLogin(activity,extra);
        }
        if (TextUtils.equals(type, LOGIN_TYPE_EMAIL)) {
            requestEmailLogin(activity,extra);
        }
    }

    /**
     * Clears the session first: jwt from PnSP and privateSigned from PnTemp. Next it resets TapDB
     * and AppLog if they are configured, then logs out the provider recorded in loginType. Finally
     * it broadcasts PnSDKPassportNotification, resets the web pages and shows the translated BYE
     * message. The broadcast and the message happen even when no one was signed in.
     */
    public void signOut(Activity activity) {
        PnLog.d(TAG, "signOut()");
        PnSP.remove("jwt");
        // isSigned looks up a key of the same name, "privateSigned".
        PnTemp.remove("privateSigned");
        if(!TextUtils.isEmpty(PnConfigParameterUtil.getConfig("tapdb"))){
            TapDB.clearUser();
        }

        if(DataHelper.hasToutiaoConfig()){
            //退出登录
            PnLog.d(TAG,"has toudiao,AppLog账户登出");
            try {
                // Setting a null unique id detaches the user from AppLog. Throwable is caught so a
                // failure here does not stop the rest of the sign-out.
                AppLog.setUserUniqueID(null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The cast assumes a String was stored under "loginType". Provider logout and removal of
        // the key happen only when the value is non-empty.
        String loginType = (String) PnSP.get("loginType", "");
        if (!TextUtils.isEmpty(loginType)) {
            if (TextUtils.equals(loginType, "google")) {
                GoogleHelper.signOut(activity);
            } else if (TextUtils.equals(loginType, "huawei")) {
                if (HuaweiHelper.isHarmonyOS()) {
                    HuaweiLoginHelper.getInstance(activity).signOut();
                }
            } else if (TextUtils.equals(loginType, "facebook")) {
                FacebookHelper.getInstance().logout();
            } else if (TextUtils.equals(loginType, "wechat")) {

            }else if(TextUtils.equals(loginType,LOGIN_TYPE_TAPTAP)){
                TapHelper.logout();
            } else if (TextUtils.equals(loginType, LOGIN_TYPE_QQ)) {
                if(PnHelper.hasTencent()){
                    TencentHelper.logout(activity);
                }
            } else if(TextUtils.equals(loginType, LOGIN_TYPE_NTAUTH)) {
                // For ntauth, sign-out calls prefetchMobileNumber on the helper instead of a
                // logout call.
                NeteaseQuicklogin.getInstance(activity).prefetchMobileNumber();
            }
            // Removed after the provider call, so every non-empty loginType is cleared whether or
            // not it matched a branch.
            PnSP.remove("loginType");

        }

        //广播登出通知
        Intent intent = new Intent("PnSDKPassportNotification");
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);

        //告诉H5用户登出
        jsLogout();

        PnMessage.showMessageTranslate("BYE");
    }

    /**
     * Runs through JsUtils.executeMain. It builds two short-lived web views on the application
     * context, each with an empty onPageData so page data is ignored. The first loads logout.html
     * and the second reloads init.html. Neither is stored, and the pnWebView field made by init is
     * not replaced.
     */
    private void jsLogout() {
        JsUtils.executeMain(new Runnable() {
            @Override
            public void run() {
                PnLog.d(TAG, "jsLogout()");
                // 页面数据不做处理
                PnWebView pnLogoutWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                pnLogoutWebView.addJavascriptInterface(new JsApi(pnLogoutWebView,null), "PnSDKNative");
                pnLogoutWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/logout.html");



                //退出重新添加  中间页，开启渲染引擎
                PnWebView pnInitWebView = new PnWebView(PnApplication.mPnApplication) {
                    @Override
                    public void onPageData() {
                    }
                };
                pnInitWebView.addJavascriptInterface(new JsApi(pnInitWebView,null), "PnSDKNative");
                pnInitWebView.loadUrl("file:///android_asset/pnsdk/ui/assets/html/pages/init.html");


            }
        });
    }


    /**
     * Built lazily by executeRePurchases. It is set back to null after an acknowledged purchase is
     * reported, so the next recovery run builds a fresh manager.
     */
    private static BillingManager mBillingManager;
    /**
     * True only when tempCache exists and "privateSigned" equals exactly "true". A missing cache,
     * a missing or empty value, or any other text such as "TRUE" or "1" all give false.
     */
    public static boolean isSigned(){
        if(null==PnApplication.tempCache){
            PnLog.d(TAG,"PnApplication.tempCache is null, return false");
            return false;
        }
        String privateSigned = PnApplication.tempCache.get("privateSigned");
        if(TextUtils.isEmpty(privateSigned)){
            PnLog.d(TAG, "isSigned is empty , return false");
            return false;
        }
        if(TextUtils.equals(privateSigned,"true")){
            PnLog.d(TAG, "isSigned is true , return true");
            return true;
        }
        PnLog.d(TAG, "isSigned() return false");
        return false;
    }

    /**
     * Fetches the token asynchronously. On success it overwrites "firebaseToken" in PnSP; on
     * failure it only logs, and any token stored earlier stays.
     */
    public void checkNewestFirebaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            PnLog.d(TAG, "getInstanceId failed: " + task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult();
                        PnLog.d(TAG, "Firebase get new Instance ID token: " + token);
                        PnSP.put("firebaseToken", token);
                    }
                });
    }

    /**
     * Passes straight through to FacebookHelper; the result arrives through listener.
     */
    public void facebookFeedWithImage(Activity activity, Bitmap bitmap, final IFeedListener listener) {
        FacebookHelper.getInstance().facebookFeedWithImage(activity, bitmap, listener);
    }


    /**
     * 查询补单
     */
    public static void onRePurchases(final Activity activity) {
        // Runs recovery at once, but only for a signed-in user. Otherwise it returns silently.
        if(isSigned()==false){
            PnLog.d(TAG,"onRePurchases() , not signed , return!");
            return;
        }
        PnLog.d(TAG, "onRePurchases() , 执行查询补单。");
        executeRePurchases(activity);
    }

    /**
     * Sign-in is checked only now, not again after the delay. After 3000 ms recovery runs only if
     * PnApplication.isForeground is true. new Handler() binds to the calling thread's Looper, so
     * this must be called from a thread that has one, such as the main thread.
     */
    public static void onRePurchasesDelayed(final Activity activity) {
        if(isSigned()==false){
            PnLog.d(TAG,"onRePurchasesDelayed() , not signed , return!");
            return;
        }
        PnLog.d(TAG,"onRePurchasesDelayed 3秒后执行查询补单");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PnApplication.isForeground){
                    // 程序在前台
                    PnLog.d(TAG, "onRePurchasesDelayed() ,延迟了3秒并且应用活跃于前台，执行查询补单。");
                    executeRePurchases(activity);
                }else {
                    // 程序在后台
                    PnLog.d(TAG, "onRePurchasesDelayed() ,延迟了3秒，但是应用已经退到后台，不执行查询补单。");
                }

            }
        },3000);
    }

    /**
     * 执行查询补单
     */
    private static void executeRePurchases(final Activity activity) {
        PnLog.d(TAG,"执行查询");
        // HarmonyOS devices query pending transactions through HuaweiIAPHelper; all other devices
        // use BillingManager.
        if (HuaweiHelper.isHarmonyOS()) {
            HuaweiIAPHelper.getInstance().getPendingTransaction(activity, new HuaweiIAPHelper.InAppPurchaseDataListener() {

                @Override
                public void onResultListener(List<InAppPurchaseDataMy> list) {
                    if (list == null || list.size() == 0) {
                        PnLog.d(TAG, "onRePurchases(), 没有查询到未消费的商品");
                        return;
                    }
                    // Only the first returned purchase is examined in a run. An empty productId
                    // ends the run without a broadcast.
                    InAppPurchaseDataMy inAppPurchaseData = list.get(0);
                    String productId = inAppPurchaseData.getProductId();
                    if(TextUtils.isEmpty(productId)){
                        PnLog.e(TAG,"onRePurchases(),productid is empty, return!!!!!");
                        return;
                    }
                    int state = inAppPurchaseData.getConsumptionState();

                    PnLog.d(TAG, "onRePurchases()--查询到存在未消费的商品: " + productId + " consumptionState: " + state);
                    // Consumption state 0 means the purchase is unconsumed. The game then gets
                    // PnSDKRequestPaymentNotification with the productid, and PnApplication.repay
                    // is cleared. Any other state is only logged.
                    if (state == 0) {//0：未消费
                        PnLog.d(TAG, "需要补单的购买项：" + productId);
                        Intent intent = new Intent("PnSDKRequestPaymentNotification");
                        intent.putExtra("productid", productId);
                        intent.setPackage(PnApplication.mPnApplication.getPackageName());
                        PnApplication.mPnApplication.sendBroadcast(intent);
                        PnApplication.repay = false;

                    }
                }

            });
        } else {

            // A manager is built only when none exists. NoClassDefFoundError is caught, so if the
            // billing classes cannot load mBillingManager stays null and the query below is
            // skipped.
            if(null==mBillingManager) {
                //重新初始化billingManager
                PnLog.d(TAG,"mBillingManager is null , rebuild billingManager");
                try{
                    // Of these callbacks only onPurchaseUpdate does any work; the others have
                    // empty bodies.
                    mBillingManager = new BillingManager(activity, new IBillingUpdatesListener() {

                        @Override
                        public void onBillingClientSetupFinished(boolean success) {

                        }

                        @Override
                        public void onConsumeFinished(String productid, int result) {

                        }

                        @Override
                        public void launchBillingFlow() {

                        }

                        @Override
                        public void onBillingStates(int states) {

                        }

                        @Override
                        public void onPurchaseUpdate(Purchase purchases, final boolean isPurchasing) {//查询到购买信息

                            // The static field may already have been set to null by an earlier
                            // update that reported a purchase; later updates stop here.
                            if (null==mBillingManager){
                                PnLog.d(TAG,"mBillingManager is null, return");
                                return;
                            }

                            PnLog.d(TAG, "isPurchasing: " + isPurchasing+ "   mBillingManager: "+mBillingManager.toString());
                            if (purchases == null) {
                                //当前没有状态
                                PnLog.d(TAG, "onResume()--没有查询到要消费的购买项");
                            } else {
                                //存在未确认的订单
                                if(PnApplication.repay){
                                    if(!isPurchasing){
                                        // productId comes from the purchase's original JSON.
                                        // {"productId":"gem_100",...} yields "gem_100". A
                                        // JSONException or a missing key leaves "" and the method
                                        // returns.
                                        String json = purchases.getOriginalJson();
                                        String productId = "";
                                        try{
                                            PnLog.d(TAG, "解析purchases.getOriginalJson()");
                                            JSONObject jsonObject = new JSONObject(json);
                                            productId = jsonObject.getString("productId");
                                        }catch (JSONException e){
                                            PnLog.e(TAG,"productid is empty!");
                                            e.printStackTrace();
                                        }

                                        if(TextUtils.isEmpty(productId)){
                                            PnLog.e(TAG,"productid is empty, return!!!!!");
                                            return;
                                        }

                                        PnLog.d(TAG, "onResume()--查询到存在的订单: " + productId  + " isAcknowledged: "+purchases.isAcknowledged());
                                        // Only acknowledged purchases are reported, with
                                        // exchange=true. Nulling mBillingManager and clearing
                                        // repay afterwards means later updates to this listener
                                        // return at the null check. Unacknowledged purchases
                                        // produce no broadcast.
                                        if(purchases.isAcknowledged()&&!TextUtils.isEmpty(productId)){
                                            PnLog.d(TAG, "确认购买项："+productId);
                                            Intent intent = new Intent("PnSDKRequestPaymentNotification");
                                            intent.putExtra("productid", productId);
                                            intent.putExtra("exchange", true);
                                            intent.setPackage(PnApplication.mPnApplication.getPackageName());
                                            PnApplication.mPnApplication.sendBroadcast(intent);
                                            PnLog.d(TAG,"补单查询结束，销毁billingManager");
                                            mBillingManager = null;
                                            PnApplication.repay = false;
                                        }

                                    }

                                }else {
                                    PnLog.d(TAG,"PnApplication.activityState not equals STATE_RESUMED, return");
                                }


                            }
                        }
                    });
                }catch (NoClassDefFoundError e){
                    PnLog.e(TAG,"BillingManager init error.");
                    e.printStackTrace();
                }
            }

            // Starts the query on the existing or newly built manager; its findings come back
            // through onPurchaseUpdate.
            if(null!=mBillingManager ){
                mBillingManager.queryUnacknowledgedPurchase();
            }

        }
    }

    /**
     * 阿里云一键登录授权
     */

    AliMobileLoginHelper aliMobileLoginHelper;

    /**
     * Needs atauth_key in config; without it the method returns and listener is never called. A
     * non-empty token reaches onLoginResult(true, token, "", "", ""). An empty token is only
     * logged, with no callback.
     */
    private void ali(Context context,final ILoginListener listener) {

        String sdkInfo = PnConfigParameterUtil.getConfig("atauth_key");
        PnLog.d(TAG,"atauth_key: "+sdkInfo);

        //检查sdkInfo配置
        if(TextUtils.isEmpty(sdkInfo)){
            PnLog.e(TAG,"atauth_key is empty , return!");
            return;
        }

        // 创建一个TokenResultListener实例
        TokenResultListener tokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                PnLog.d(TAG, "一键登录：onTokenSuccess()>> get mobile login token !");
                if(TextUtils.isEmpty(s)){
                    PnLog.e(TAG,"get mobile login token is empty ,return!");
                    return;
                }
                listener.onLoginResult(true,s,"","","");
            }

            @Override
            public void onTokenFailed(String errorMsg) {
                if (!TextUtils.isEmpty( errorMsg)){
                    PnLog.d(TAG, "一键登录：onTokenFailed()>> get mobile login failed !" + errorMsg);
                }else {
                    PnLog.d(TAG, "一键登录：onTokenFailed()>> get mobile login failed !");
                }
                // The failure is reported to listener before the message is queued, so the caller
                // hears first. The message comes from AliMobileLoginHelper.getErrorMsg, or a fixed
                // fallback text when that is empty.
                listener.onLoginResult(false,"","","","");

                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        String des = AliMobileLoginHelper.getErrorMsg(errorMsg);
                        PnLog.d(TAG, "ali tokenResultListener>> onTokenFailed: " + des);
                        if (!TextUtils.isEmpty(des)){

                            PnMessage.showMessage(des);
                        }else {
                            PnMessage.showMessage("一键登录失效，重启游戏");
                        }
                    }
                });

            }
        };

        // The helper is obtained with the same atauth_key, read again through getAliAuthSdkinfo,
        // and kept in the aliMobileLoginHelper field.
        aliMobileLoginHelper = AliMobileLoginHelper.getInstance(context,tokenResultListener,getAliAuthSdkinfo());

        PnLog.v(TAG, "切换一键登录页面 --start--");
        // The current screen orientation is passed so the login page can match it.
        int screenOrientation = PnUtils.getScreenOrientation(context);
        aliMobileLoginHelper.getLoginToken(screenOrientation,  "", "");

    }

    /**
     * 获取阿里SDK 的配置
     */
    public static String getAliAuthSdkinfo() {
        // Returns the configured atauth_key, or "" when none is set.
        String sdkInfo = PnConfigParameterUtil.getConfig("atauth_key");
        if(TextUtils.isEmpty(sdkInfo)){
            PnLog.e(TAG,"getAliAuthSdkinfo()>> not config ali sdkinfo , please check! return empty!");
            return "";
        }
        PnLog.d(TAG, "一键登录：atauth sdkInfo: " + sdkInfo);
        return sdkInfo;
    }
    /**
     * 初始化微信
     */
    private void initWechat() {
        // Registers with WeChat only when an app id exists and "wechat" is in the provider list.
        // It uses the application context, not an activity.
        PnLog.v(TAG, "**--initWechat()--**");
        String wechatAppId = WechatHelper.getAppId();

        if(TextUtils.isEmpty(wechatAppId)||!PnUtils.containProvider("wechat")){
            PnLog.d(TAG,"initWechat(), wechatAppId is empty or not config wechat provider , donot need regToWx()!");
            return;
        }
        PnLog.d(TAG,"initWechat(), regToWx");

        WechatHelper.regToWx(PnApplication.mPnApplication);

    }



    /**
     * 申请权限
     * @param activity
     * @param requestPermissionsListener
     * @param extra  ：参数
     * @param necessary ：是否是必须的
     * @param permissions
     */
    public void requestPermissions(final Activity activity, IRequestPermissionsListener requestPermissionsListener, String extra, boolean necessary, String... permissions) {

        // Keeps only the requested permissions that the manifest declares and that
        // PnUtils.excludeNormalPermissions lets through. If none remain it returns without calling
        // the listener. If all remaining ones are already granted, onSuccess runs at once.
        // Otherwise it stores the listener, registers the result receiver and opens the permission
        // screen.
        PnLog.d(TAG, String.format(Locale.CHINA, "requestPermission(activity, %s , permissions)", extra));

        //先加上一个筛选，只要是在manifest中申明的permisssion才能去申请
        List<String> hasDeclaredPermissions = PnUtils.checkPermissions(activity, permissions);
        List<String> newHasDeclaredPermissions = PnUtils.excludeNormalPermissions(hasDeclaredPermissions);

        if (null == newHasDeclaredPermissions || newHasDeclaredPermissions.size() == 0) {
            PnLog.e(TAG, "请求的权限没有在AndroidManifest.xml中声明,return!");
            return;
        }

        int existPermissions = newHasDeclaredPermissions.size();
        String[] existPermissionsArray = new String[existPermissions];
        newHasDeclaredPermissions.toArray(existPermissionsArray);
        StringBuffer stringBuffer = new StringBuffer();
        if (existPermissions > 0) {
            for (int i = 0; i < existPermissions; i++) {
                stringBuffer.append(existPermissionsArray[i]);
                stringBuffer.append(" ");
            }
            PnLog.d(TAG, "existPermissionsArray: " + stringBuffer.toString());
        }


        // This call also resets waitingGrantlist to the filtered list minus what is already
        // granted. The array built below therefore holds only missing permissions. Asking for
        // CAMERA and RECORD_AUDIO with CAMERA already granted sends only RECORD_AUDIO to the
        // screen.
        if (isPermissionsGranted(existPermissionsArray)) {
            PnLog.d(TAG, "权限已授予");
            requestPermissionsListener.onSuccess();
        } else {

            this.requestPermissionsListener = requestPermissionsListener;
            IntentFilter filter = new IntentFilter(REQUEST_PERMISSION_ACTION);
            // The receiver is registered on the application context and is not exported, so only
            // broadcasts sent from inside the app can reach it. It unregisters itself after its
            // first delivery.
            ContextCompat.registerReceiver(PnApplication.mPnApplication, permissionsBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            String[] permissionsArray = new String[waitingGrantlist.size()];
            waitingGrantlist.toArray(permissionsArray);
            toRequestPermissions(activity, necessary,extra, permissionsArray);

        }

    }
    /**
     * Opens PnMainActivity single-top with the type value exactly as written, the permission
     * names, the necessary flag and extra.
     */
    public void toRequestPermissions(Activity activity, boolean necessary,String extra, String[] permissionsName) {

        Intent openPermissionManage = new Intent(activity, PnMainActivity.class);
        openPermissionManage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openPermissionManage.putExtra("type", "permisssion");
        openPermissionManage.putExtra("permissionsName", permissionsName);
        openPermissionManage.putExtra("isNecessary", necessary);
        openPermissionManage.putExtra("extra", extra);
        activity.startActivity(openPermissionManage);

    }

    /**
     * 权限申请的广播
     */
    private BroadcastReceiver permissionsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PnLog.d(TAG, "接收权限广播");
            // responseCode 0 calls onSuccess. Any other code, including the default -1 when the
            // extra is missing, calls onFailed. A null intent calls neither.
            if (null != intent) {
                int code = intent.getIntExtra("responseCode", -1);
                if (code == 0) {
                    if (null != requestPermissionsListener) {
                        requestPermissionsListener.onSuccess();
                    }
                } else {
                    if (null != requestPermissionsListener) {
                        requestPermissionsListener.onFailed();
                    }
                }
            }

            // Unregisters after every delivery, so each requestPermissions call that has to ask
            // gets exactly one result.
            context.unregisterReceiver(this);
        }
    };


    /**
     * Returns null when nothing is pending, and otherwise the names still waiting. The check first
     * prunes any permissions granted in the meantime.
     */
    public String[] getDeniedPermissionsArray(){
        if(isPermissionsGranted()){
            return null;
        }else {
            String[] permissionsArray = new String[waitingGrantlist.size()];
            waitingGrantlist.toArray(permissionsArray);
            return permissionsArray;
        }
    }

    public interface IRequestPermissionResult {
        void onResponseResult(int permissionState);
    }
    /**
     * The callback is stored before branching. QUERY reports checkSelfPermission's result at once.
     * PERMIT shows the system dialog, and its result comes back through
     * onRequestPermissionsResult. SETTING opens the settings page via LSettingPage.start(5). Any
     * other operation does nothing more, and a null operation throws NullPointerException from the
     * string switch.
     */
    public void permission(final Activity activity,String operation, String permission,IRequestPermissionResult requestPermissionResult){
        PnLog.d(TAG,String.format(Locale.CHINA,"permission(activity , %s , %s)",operation,permission));
        mIRequestPermissionResult = requestPermissionResult;
        switch (operation){
            case "QUERY":
                PnLog.d(TAG,"查询权限状态");
                //执行查询动作
                int permission_state = ContextCompat.checkSelfPermission(activity,permission);
                //回调查询结果
                requestPermissionResult.onResponseResult(permission_state);
                break;

            case "PERMIT":
                PnLog.d(TAG,"请求权限");
                //执行申请权限动作
                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSION_CODE);
                break;

            case  "SETTING":
                PnLog.d(TAG,"跳转设置页面");
                //执行跳转动作
                LSettingPage settingPage = new LSettingPage(new ActivitySource(activity));
                settingPage.start(5);
                break;
        }
    }

    /**
     * 批量验证是否所有权限都申请到了
     *
     * @return 是否都有到了
     */
    private boolean isPermissionsGranted(String[] existPermissionsArray) {

        PnLog.v(TAG, "isPermissionsGranted()?");
        List<String> allPermissionsNeeded = Arrays.asList(existPermissionsArray);

        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow the
        // removals isPermissionsGranted() makes.
        waitingGrantlist = new ArrayList<String>(allPermissionsNeeded);

        return isPermissionsGranted();
    }

    /**
     * Removes every granted permission from waitingGrantlist and from the stored denied list. It
     * returns true only when the list ends empty; an empty list gives true and a null list gives
     * false. With [A, B, C] where A and B are granted, A is removed, then i-- revisits slot 0 and
     * B is removed, then C stays, so the result is false.
     */
    public boolean isPermissionsGranted() {
        if (null == waitingGrantlist) {
            PnLog.d(TAG, "waitingGrantlist is null , return false");
            return false;
        }
        int count = waitingGrantlist.size();
        PnLog.d(TAG, "before, waitingGrantlist size: " + count);
        if (count > 0) {
            for (int i = 0; i < waitingGrantlist.size(); i++) {

                if (ContextCompat.checkSelfPermission(PnApplication.mPnApplication, waitingGrantlist.get(i)) == PackageManager.PERMISSION_GRANTED) {
                    PnLog.d(TAG, "waitingGrantlist.remove(" + waitingGrantlist.get(i) + ")");
                    //在已经申请过的权限中移除已授权的权限
                    removeDeniedPermission(waitingGrantlist.get(i));
                    waitingGrantlist.remove(waitingGrantlist.get(i));
                    // Stepping back one index is required because remove shifts the next element
                    // into slot i; without it that element would be skipped.
                    i--;
                }

            }
        }

        PnLog.d(TAG, "after, waitingGrantlist size: " + waitingGrantlist.size());
        return 0 == waitingGrantlist.size();
    }

    /**
     * mIRequestPermissionResult hears every result first. Only a granted permission that is in
     * waitingGrantlist is removed. When that leaves nothing pending, responseCode 0 is broadcast
     * to permissionsBroadcastReceiver. A denial sends nothing from here.
     */
    public void onRequestPermissionsResult(String permission, int resultCode) {
        PnLog.d(TAG, "onActivityResult(" + permission + "," + resultCode + ")");

        if(null!=mIRequestPermissionResult){
            mIRequestPermissionResult.onResponseResult(resultCode);
        }
        if (waitingGrantlist.contains(permission)) {
            if (resultCode == PackageManager.PERMISSION_GRANTED) {

                waitingGrantlist.remove(permission);
                removeDeniedPermission(permission);

                if (isPermissionsGranted()) {
                    Intent intent = new Intent(REQUEST_PERMISSION_ACTION);
                    intent.putExtra("responseCode", 0);
                    intent.setPackage(PnApplication.mPnApplication.getPackageName());

                    PnApplication.mPnApplication.sendBroadcast(intent);

                }

            }

        }


    }

    /**
     * 将拒绝的权限保存到sp中
     */

    public void saveDeniedPermission(String permission) {
        // Appends the name followed by a comma, so "" becomes "android.permission.CAMERA,". A name
        // already contained in the stored text, even as a substring, is not added again.
        String savedPermissions = (String) PnSP.get("deniedPermissions", "");
        PnLog.d(TAG, "saveDeniedPermission: " + savedPermissions);
        if(savedPermissions.contains(permission)){
            PnLog.d(TAG,"已经包含 "+permission);
            return;
        }
        StringBuffer stringBuffer = new StringBuffer(savedPermissions);
        stringBuffer.append(permission);
        stringBuffer.append(",");
        PnLog.d(TAG, "savePermissions: " + stringBuffer.toString());
        PnSP.put("deniedPermissions", stringBuffer.toString());

    }

    /**
     * 判断当前权限是否被拒绝过
     */
    public boolean isDeniedPermission(String permission) {
        //获取之前被拒绝过的权限列表，如果发现已经授权，则删除
        String savedPermissions = (String) PnSP.get("deniedPermissions", "");
        // Splitting "A,,B," gives ["A", "", "B"]: split drops the trailing empty piece, and the
        // middle empty piece is skipped below.
        String[] savedDeniedPermissions = savedPermissions.split(",");
        if(null!=savedDeniedPermissions){
            for (int i = 0; i < savedDeniedPermissions.length; i++) {

                //验证当前的权限被授予了，则移除该权限
                String deniedPermission = savedDeniedPermissions[i];
                if(TextUtils.isEmpty(deniedPermission)){
                    continue;
                }
                // Any stored entry that is now granted is removed from the store during the scan.
                // If it is the permission being asked about, the answer is false straight away.
                if (ContextCompat.checkSelfPermission(PnApplication.mPnApplication, deniedPermission) == PackageManager.PERMISSION_GRANTED) {
                    PnLog.d(TAG, "在未授权列表中，包含已授权的权限，移除。");
                    removeDeniedPermission(deniedPermission);
                    if(TextUtils.equals(permission, deniedPermission)){
                        return false;
                    }
                }
            }
        }


        // The final answer is a substring check on the string read at the start of the method.
        if (savedPermissions.contains(permission)) {
            PnLog.d(TAG, "savedDeniedPermissions.contains(" + permission + ")");
            return true;
        } else {
            PnLog.d(TAG, "!savedDeniedPermissions.contains(" + permission + ")");
            return false;
        }
    }


    /**
     * 成功时，删除申请过的权限
     */
    public void removeDeniedPermission(String permission) {
        // replace deletes every occurrence of the name but leaves its comma, so removing A from
        // "A,B," stores ",B,". isDeniedPermission skips the resulting empty pieces. The value is
        // written back even when nothing changed.
        PnLog.d(TAG, "removeDeniedPermission(" + permission + ")");
        String savedPermissions = (String) PnSP.get("deniedPermissions", "");
        PnLog.d(TAG, "移除前的值：" + savedPermissions);
        if (savedPermissions.contains(permission)) {
            PnLog.d(TAG, "removeDeniedPermission: " + permission);
            savedPermissions = savedPermissions.replace(permission, "");
        }
        PnLog.d(TAG, "移除后的值：" + savedPermissions);
        PnSP.put("deniedPermissions", savedPermissions);
    }
}
