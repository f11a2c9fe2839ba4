/*
 * Sends the game's analytics events to TapDB, AppsFlyer, the ByteDance AppLog ("toutiao"),
 * Firebase and FacebookHelper from one set of static calls. initialThirdParty reads the config
 * keys, starts TapDB, caches the Firebase instance and sets the hasTapDB, hasAppflyer and
 * hasToutiao flags. Every later method reads those static flags, so it should run first; until
 * then, TapDB, AppsFlyer and toutiao calls are skipped. AppLog itself is started only on sign-in,
 * by initToutiao. Custom events go through evtTrack, which first asks eventTrackTransferred
 * whether the name maps to standard event names for each SDK.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.tds.tapdb.sdk.TapDB;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方数据统计SDK（TapDB、Appsflyer、头条、Firebase、Facebook）相关
 */
public class DataHelper {

    private static final String TAG = "PnSDK DataHelper";

    /**
     * Set only by initialThirdParty, true when the "tapdb" config value is non-empty; it guards
     * every TapDB call in this class.
     */
    private static boolean hasTapDB = false;
    /**
     * True only means the "appflyer" config value is non-empty; nothing here starts the AppsFlyer
     * SDK, it only decides whether AppsFlyer events are logged.
     */
    private static boolean hasAppflyer = false;
    /**
     * Reflects only whether "toutiao_appid" is configured, not whether AppLog.init has run; AppLog
     * is started later, from didSignIn through initToutiao.
     */
    private static boolean hasToutiao = false;
    /**
     * Null until initialThirdParty runs; the sign-in and level methods fall back to
     * FirebaseAnalytics.getInstance when it is still null.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Runs the setup in a fixed order: TapDB, the AppsFlyer flag, Firebase, the toutiao flag, then
     * FacebookHelper. appChannel is used only as the TapDB channel.
     */
    public static void initialThirdParty(String appChannel) {
        PnLog.d(TAG,"initialThirdParty");
        //初始化TapDB
        String tapdb_appid = PnConfigParameterUtil.getConfig("tapdb");
        if (!TextUtils.isEmpty(tapdb_appid)) {
            String tapdbDomain = PnConfigParameterUtil.getConfig("tapdb_host");
            PnLog.v(TAG,"tapdbDomain: " + tapdbDomain);
            // The custom host is applied before TapDB.init so it is in place when init runs; with
            // no "tapdb_host" value the SDK keeps its own default.
            if (!TextUtils.isEmpty(tapdbDomain)) {
                PnLog.d(TAG,"tapdb setHost: " + tapdbDomain);
                TapDB.setHost(tapdbDomain);
            }
            PnLog.d(TAG,"tapdb init()");
            hasTapDB = true;
            TapDB.init(PnApplication.mPnApplication, tapdb_appid, appChannel, null);
        } else {
            PnLog.e(TAG,"tapdb not config...");
            hasTapDB = false;
        }
        //Appflyer配置检查
        String appflyer = PnConfigParameterUtil.getConfig("appflyer");
        if (!TextUtils.isEmpty(appflyer)) {
            PnLog.d(TAG,"appflyer has config.");
            hasAppflyer = true;
        } else {
            PnLog.e(TAG,"appflyer not config...");
            hasAppflyer = false;
        }
        // 初始化 FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(PnApplication.mPnApplication);
        // 头条配置检查
        if (hasToutiaoConfig()) {
            PnLog.d(TAG, "toutiao has config.");
            hasToutiao = true;
        } else {
            PnLog.w(TAG, "toutiao not config.");
            hasToutiao = false;
        }
        //Facebook
        FacebookHelper.getInstance().getVersion();
    }

    /**
     * Starts AppLog only when both "toutiao_appid" and "channel" are configured; a missing channel
     * just logs a warning and leaves AppLog unstarted. Any Throwable from the setup is printed and
     * swallowed, so a failure here never reaches the caller.
     */
    public static void initToutiao() {
        String toutiaoAppid = PnConfigParameterUtil.getConfig("toutiao_appid");
        if (!TextUtils.isEmpty(toutiaoAppid)) {
            String toutiaoChannel = PnConfigParameterUtil.getConfig("channel");
            if (TextUtils.isEmpty(toutiaoChannel)) {
                PnLog.w(TAG,"toutiao_channel not config...");
            } else {
                try {
                    PnLog.d(TAG,"初始化头条");
                    final InitConfig config = new InitConfig(toutiaoAppid, toutiaoChannel);
                    config.setUriConfig(0);
                    config.setEnablePlay(true);
                    //打开 SDK log，建议在 debug 下打开，方便调试
                    if (PnUtils.isPrivateTrackLog()) {
                        config.setLogger(new ILogger() {
                            @Override
                            public void log(final String msg, final Throwable throwable) {
                                if (!TextUtils.isEmpty(msg)) {
                                    PnLog.d(TAG,"applog: " + msg);
                                }
                            }
                        });
                    }

                    // All config options are set before AppLog.init, because the config object is
                    // handed over at init.
                    config.setAutoStart(true);
                    AppLog.init(PnApplication.mPnApplication, config);
                    PnLog.d(TAG,"初始化头条结束");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            PnLog.e(TAG,"toutiao_appid not config...");
        }
    }

    /**
     * 获取Appsflyer的SDK版本信息
     */
    public static String getAppsflyerVer() {
        // Returns an empty string, never null, when AppsFlyer is not configured, so callers can
        // concatenate it directly.
        if (hasAppflyer) {
            String verinfo = AppsFlyerLib.getInstance().getSdkVersion();
            PnLog.i(TAG,"AppsflyerVer: " + verinfo);
            return verinfo;
        } else {
            return "";
        }
    }

    /**
     * 获取FirebaseCommon的版本信息
     */
    public static String getFirebaseCommonVer() {
        // Returns a fixed literal; it does not ask the Firebase library at runtime.
        String commonver = "20.3.1";
        PnLog.i(TAG,"FirebaseCommonVer: " + commonver);
        return commonver;
    }
    /**
     * Also a fixed literal, logged and returned unchanged.
     */
    public static String getFirebaseMessageVer() {
        String commonver = "23.1.2";
        PnLog.i(TAG,"FirebaseMessageVer: " + commonver);
        return commonver;
    }

    /**
     * 登录成功
     * 登录成功触发时，设置账号TabDB、Appsflyer、头条、Firebase、FB参数信息
     * @param act
     */
    public static void didSignIn(Activity act) {
        PnLog.i(TAG,"didSignIn");
        // The JWT identifier becomes the TapDB user, the AppsFlyer customer user id and
        // "ta_account_id"; it may be empty, and the JWT is parsed again for each later field.
        String openkey = PnJwtUtil.parseJwt().getIdentifier();
        //TapDB登录
        if (hasTapDB) {
            PnLog.d(TAG, "TabDB didSignIn");
            String uid = PnJwtUtil.parseJwt().getUid();
            // The name (uid) is set only when an identifier exists, so a uid without an identifier
            // is ignored.
            if (!TextUtils.isEmpty(openkey)) {
                PnLog.d(TAG, "TabDB didSignIn,identifier: " + openkey);
                TapDB.setUser(openkey);
                if (!TextUtils.isEmpty(uid)) {
                    PnLog.d(TAG, "TabDB didSignIn,uid: " + uid);
                    TapDB.setName(uid);
                }
            } else {
                PnLog.d(TAG, "TabDB didSignIn not setUser!");
            }
        }
        //头条初始化
        if (!FacebookHelper.hasFacebookAppId() && hasToutiaoConfig()) {
            initToutiao();
            try {
                AppLog.onResume(act);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        //Appsflyer登录
        if (hasAppflyer) {
            PnLog.d(TAG,"Appsflyer didSignIn");
            // The registration method is always sent as an empty string.
            String af_vrm = "";
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, af_vrm);
            PnLog.d(TAG,"didSignIn: AFInAppEventType.COMPLETE_REGISTRATION");
            // Every sign-in is logged to AppsFlyer as COMPLETE_REGISTRATION; there is no separate
            // login event.
            AppsFlyerLib.getInstance().logEvent(act, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
            HashMap<String, Object> additionalData = new HashMap<>();
            String guid = PnUtils.getGuid();
            if (!TextUtils.isEmpty(guid)) {
                PnLog.d(TAG,"origin guid: " + guid);
                // Dashes are removed, e.g. "ab-12-cd" becomes "ab1212cd"-style plain text:
                // "ab-12-cd" turns into "ab12cd". An empty or null guid skips this and is stored
                // unchanged.
                guid = guid.replaceAll("-", "");
                PnLog.d(TAG,"after parsing guid: " + guid);
            }
            additionalData.put("ta_distinct_id", guid);
            additionalData.put("ta_account_id", openkey);
            AppsFlyerLib.getInstance().setAdditionalData(additionalData);
            // The same identifier used for "ta_account_id" becomes the AppsFlyer customer user id,
            // even when it is empty.
            AppsFlyerLib.getInstance().setCustomerUserId(openkey);
        }
        //头条登录
        if (hasToutiao) {
            PnLog.d(TAG, "Toutiao didSignIn");
            String loginType = PnJwtUtil.parseJwt().getProvider();
            try {
                // The JWT provider is used as the registration method; with no provider, the
                // register event is skipped but the login event below is still sent.
                if (!TextUtils.isEmpty(loginType)) {
                    GameReportHelper.onEventRegister(loginType, true);
                    PnLog.d(TAG, "toutiao didSignIn onEventRegister");
                } else {
                    PnLog.d(TAG, "longinType is empty! toutiao not didSignIn onEventRegister");
                }
                String userUniqueId = PnJwtUtil.parseJwt().getIdentifier();
                if (!TextUtils.isEmpty(userUniqueId)) {
                    AppLog.setUserUniqueID(userUniqueId);
                } else {
                    PnLog.d(TAG, "Toutiao didSignIn not setUserUniqueID!");
                }
                // The login event is sent with an empty method on every toutiao sign-in, whether
                // or not a user id was set.
                GameReportHelper.onEventLogin("", true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        //facebook互动
        FacebookHelper.getInstance().completedRegistration();


        //Firebase
        if (mFirebaseAnalytics != null) {
            PnLog.d(TAG,"mFirebaseAnalytics.logEvent(login,null)");
            mFirebaseAnalytics.logEvent("login", null);
        } else {
            PnLog.d(TAG,"mFirebaseAnalytics.logEvent(login,null) ,getInstance");
            FirebaseAnalytics.getInstance(act).logEvent("login", null);
        }
    }

    /**
     * 设置角色等级
     * 1）统一设置角色的等级信息
     * 2）Appsflyer角色等级：af_level_achieved
     * 3）TabDB、头条、FB、Firebase同步角色等级
     * @param level
     */
    public static void setLevel(int level) {
        // Sends the same level to every SDK; AppsFlyer gets the application context here, since no
        // activity is passed in.
        PnLog.d(TAG,"setLevel() level:" + level);
        //TabDB
        if (hasTapDB) {
            TapDB.setLevel(level);
        }
        //Appflyer
        if (hasAppflyer) {
            Map<String, Object> eventLevelAchievedValue = new HashMap<>();
            eventLevelAchievedValue.put(AFInAppEventParameterName.LEVEL, level);
            AppsFlyerLib.getInstance().logEvent(PnApplication.mPnApplication, AFInAppEventType.LEVEL_ACHIEVED, eventLevelAchievedValue);
        }
        //头条
        if (hasToutiao) {
            try {
                GameReportHelper.onEventUpdateLevel(level);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        //FB
        FacebookHelper.getInstance().trackLevel(level);
        //Firebase
        Bundle params = new Bundle();
        // The int level is widened to long, the type this Firebase parameter is stored as in the
        // Bundle.
        params.putLong(FirebaseAnalytics.Param.LEVEL, level);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        } else {
            FirebaseAnalytics.getInstance(PnApplication.mPnApplication).logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        }
    }
    /**
     * Only TapDB receives the server id; the other SDKs are not told about it.
     */
    public static void setServer(String svrid) {
        PnLog.d(TAG,"setServer() svrid:" + svrid);
        if (hasTapDB) {
            TapDB.setServer(svrid);
        }
    }

    // track玩家账号信息
    public static void trackAccount(Activity act, String svrId, Integer roleLvl) {
        //TapDB
        if (hasTapDB) {
            // Combines setServer and setLevel for TapDB, but takes an Integer, which is unboxed
            // when passed to TapDB and the other SDKs.
            TapDB.setServer(svrId);
            TapDB.setLevel(roleLvl);
        }
        //Appflyer
        if (hasAppflyer) {
            Map<String, Object> eventLevelAchievedValue = new HashMap<String, Object>();
            eventLevelAchievedValue.put(AFInAppEventParameterName.LEVEL, roleLvl);
            AppsFlyerLib.getInstance().logEvent(act, AFInAppEventType.LEVEL_ACHIEVED, eventLevelAchievedValue);
        }
        //头条
        if (hasToutiao) {
            try {
                GameReportHelper.onEventUpdateLevel(roleLvl);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        //FB
        FacebookHelper.getInstance().trackAccount(svrId, roleLvl);
        //Firebase
        Bundle params = new Bundle();
        params.putLong(FirebaseAnalytics.Param.LEVEL, roleLvl);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        } else {
            // Falls back to an instance from the given activity when initialThirdParty has not
            // run.
            FirebaseAnalytics.getInstance(act).logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        }
        PnLog.d(TAG,"trackAccount  over");
    }

    /**
     * 充值成功
     * 1）传递充值成功的商品信息
     * 2）Appflyer统计：af_purchase
     * 3）头条：onEventPurchase
     * @param context
     * @param productId
     * @param amount
     * @param productName
     * @param currencyType
     * @param platform
     */
    public static void paymentSuccess(Activity context, String productId, float amount, String productName, String currencyType, String platform) {
        PnLog.d(TAG, "paymentSuccess()");
        // Zero or negative amounts return before any SDK is called, e.g. amount 0.0 logs nothing.
        // Only AppsFlyer and toutiao report purchases here; TapDB, Firebase and Facebook get
        // nothing.
        if (amount <= 0) {
            PnLog.d(TAG,"paymentSuccess(), tapdbDomainprice <= 0 , return!");
            return;
        }
        //Appflyer
        if (hasAppflyer) {
            PnLog.d(TAG, String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %s, %s, %s)", productId, String.valueOf(amount), productName, currencyType));
            Map<String, Object> eventPurchaseValue = new HashMap<String, Object>();
            eventPurchaseValue.put(AFInAppEventParameterName.REVENUE, amount);
            // CONTENT_TYPE is always "google", whatever the platform argument; productName is only
            // logged.
            eventPurchaseValue.put(AFInAppEventParameterName.CONTENT_TYPE, "google");
            eventPurchaseValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
            eventPurchaseValue.put(AFInAppEventParameterName.CURRENCY, currencyType);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventPurchaseValue);
        }
        //头条
        if (hasToutiao) {
            try {
                PnLog.d(TAG,"paymentSuccess(),onEventPurchase巨量统计支付成功");
                // The amount is cast to int, which truncates it, e.g. 6.99f becomes 6. The
                // currency is always "¥", whatever currencyType is, and productId fills two
                // argument slots with a quantity of 1.
                GameReportHelper.onEventPurchase("",productId,productId,1,platform,"¥",true,(int)amount);
            } catch (Throwable e) {
                PnLog.e(TAG,"paymentSuccess(),onEventPurchase巨量统计发生异常：");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same purchase event as paymentSuccess, but with no hasToutiao check and no amount
     * guard; only Exception is caught, not every Throwable.
     */
    public static void paymentSuccessForToutiao(String productId,float amount,String productName,String currencyType,String platform) {
        PnLog.d(TAG, "**--paymentSuccessForToutiao()--**");
        try {
            GameReportHelper.onEventPurchase("",productId,productId,1,platform,"¥",true,(int)amount);// 充值成功调用
        } catch (Exception e) {
            PnLog.e(TAG,"paymentSuccessForToutiao has exception: ");
            e.printStackTrace();
        }
    }

    /***
     * 触发统计事件
     * 1）统计参数事件
     * 2）Appflyer：
     * 3）头条
     * 4）FB
     * @param act
     * @param evtName
     * @param onceOnly
     */
    public static void evtTrack(Activity act, String evtName, boolean onceOnly) {
        PnLog.d(TAG,"evtTrack(),evtName: " + evtName);
        //是否需要避免重复多次统计
        if ((evtName.isEmpty() || !evtName.startsWith("dup")) && onceOnly && PnEventHelper.getInstance().trackedEvent(evtName)) {
            PnLog.d(TAG, "避免重复统计，取消统计：" + evtName);
            return;
        }

        // When the name maps to standard events, they have already been sent, and returning here
        // keeps the raw name from also being reported by the generic fan-out below.
        Boolean transferred = eventTrackTransferred(act,evtName);
        if (transferred) return;

        //FacebookHelper
        FacebookHelper.getInstance().evtUnlockedAchievement(evtName);
        //Appflyer
        if (hasAppflyer) {
            // Custom events carry no parameters; the value map is always empty.
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            PnLog.d(TAG,"Appflyer evtTrack: " + evtName);
            AppsFlyerLib.getInstance().logEvent(act, evtName, eventValue);
        }
        //Toutiao
        if (hasToutiao){
            try {
                PnLog.d(TAG,"Toutiao evtTrack" + evtName);
                AppLog.onEventV3(evtName, new JSONObject());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        //Firebase
        PnLog.d(TAG,"Firebase evtTrack -start- " + evtName);
        Bundle bundle = new Bundle();
        // This local instance hides the cached field; the instance is fetched from the activity on
        // each call, so no prior init is needed.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
        mFirebaseAnalytics.logEvent(evtName,bundle);
    }

    /**
     * 统计事件转换
     * @param act
     * @param evtName
     */
    private static Boolean eventTrackTransferred(Activity act,String evtName) {
        // 包含 stdspend / dupspend 的事件原名转发给各渠道
        if (!evtName.isEmpty() && evtName.contains("stdspend")) {
            // Substring checks come before the exact-match switch, so any name containing
            // "stdspend", such as "stdspend100", sends "Donate" plus the raw name to Facebook and
            // the raw name to the other SDKs. A name containing both substrings takes this branch
            // only.
            FacebookHelper.getInstance().evtTrackTransferred("Donate");
            FacebookHelper.getInstance().evtTrackTransferred(evtName);
            evtTrackTransferredAppsFlyer(act,evtName);
            evtTrackTransferredFirebase(act,evtName);
            evtTrackTransferredToutiao(act,evtName);
            return true;
        }
        // Same pattern for "dupspend", except that Facebook first gets "FindLocation".
        if (!evtName.isEmpty() && evtName.contains("dupspend")) {
            FacebookHelper.getInstance().evtTrackTransferred("FindLocation");
            FacebookHelper.getInstance().evtTrackTransferred(evtName);
            evtTrackTransferredAppsFlyer(act,evtName);
            evtTrackTransferredFirebase(act,evtName);
            evtTrackTransferredToutiao(act,evtName);
            return true;
        }
        // Exact names only. For each case, Facebook gets a standard event name, AppsFlyer and
        // Firebase get their library constants, and toutiao keeps the original name; any other
        // name falls through to false.
        switch (evtName) {
            case "stdlackofdiamonds":
                FacebookHelper.getInstance().evtTrackTransferred("Schedule");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.CUSTOMER_SEGMENT);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.VIEW_ITEM_LIST);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdrechargeprompt":
                FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_search");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.SEARCH);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.SEARCH);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdstaminapurchase":
                FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_initiated_checkout");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.INITIATED_CHECKOUT);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.SELECT_PROMOTION);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdrate":
                FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_rate");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.RATE);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.POST_SCORE);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdexhausted":
                FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_content_view");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.CONTENT_VIEW);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.SELECT_CONTENT);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdmonthly":
                FacebookHelper.getInstance().evtTrackTransferred("Subscribe");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.SHARE);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.SHARE);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdlevel":
                FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_to_cart");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.ADD_TO_CART);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.ADD_TO_CART);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdtransaction":
                FacebookHelper.getInstance().evtTrackTransferred("AdClick");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.AD_CLICK);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.VIEW_ITEM);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdhour1":
                FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_payment_info");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.ADD_PAYMENT_INFO);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.ADD_PAYMENT_INFO);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdhour3":
                FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_add_to_wishlist");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.ADD_TO_WISH_LIST);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.ADD_TO_WISHLIST);
                evtTrackTransferredToutiao(act,evtName);
                return true;

            case "stdrecharge":
                FacebookHelper.getInstance().evtTrackTransferred("fb_mobile_spent_credits");
                evtTrackTransferredAppsFlyer(act,AFInAppEventType.SPENT_CREDITS);
                evtTrackTransferredFirebase(act,FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY);
                evtTrackTransferredToutiao(act,evtName);
                return true;
        }
        // False tells evtTrack to send the unchanged name through its generic path.
        return false;
    }
    //各个渠道单独写统计，统计要改成其他事件
    private static void evtTrackTransferredAppsFlyer(Activity act,String evtName) {
        // Logs the mapped name to AppsFlyer with an empty value map, only when AppsFlyer is
        // configured.
        PnLog.d(TAG,"evtTrackTransferredAppsFlyer:"+evtName);
        if (hasAppflyer) {
            PnLog.d(TAG,"evtTrack AppsFlyer: " + evtName);
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(act, evtName, eventValue);
        }
    }

    /**
     * Sends the name unchanged with an empty JSON object; Throwables from AppLog are swallowed, so
     * one SDK's failure does not stop the others.
     */
    private static void evtTrackTransferredToutiao(Activity act,String evtName) {
        PnLog.d(TAG,"evtTrackTransferredToutiao:"+evtName);
        if (hasToutiao){
            try {
                PnLog.d(TAG,"evtTrack Toutiao: " + evtName);
                AppLog.onEventV3(evtName, new JSONObject());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Firebase is called with no config flag and null parameters, using an instance fetched from
     * the activity.
     */
    private static void evtTrackTransferredFirebase(Activity act,String evtName) {
        PnLog.d(TAG,"evtTrackTransferredFirebase:"+evtName);
        PnLog.d(TAG,"evtTrack firebase: " + evtName);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
        mFirebaseAnalytics.logEvent(evtName,null);
    }

    static void willPayment(Context ctx, String pid) {
    }

    // 判断是否有头条配置
    public static boolean hasToutiaoConfig() {
        // Reads the config on every call instead of caching the result; initialThirdParty and
        // didSignIn both rely on it.
        return !TextUtils.isEmpty(PnConfigParameterUtil.getConfig("toutiao_appid"));
    }
}
