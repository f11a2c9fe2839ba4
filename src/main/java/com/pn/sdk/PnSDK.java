/*
 * Exposes the SDK's public static entry points, which mostly log, check their Activity and
 * delegate to Api, DataHelper, FacebookHelper, WorkManagerHelper, the billing helpers or
 * AppLovinHelper. startWithAppID hands the app settings to Api.init. Most methods that take an
 * Activity throw NullPointerException when it is null. Billing queries go to HuaweiIAPHelper when
 * HuaweiHelper.isHarmonyOS() is true and to a new BillingManager otherwise. Shared static state
 * includes the permission requester that PermissionRequestRunnable stores and onActivityResult
 * reads, and the PnUtils.lastClick timestamp that payWithProductID and instagramFeedWithImage both
 * use to debounce.
 */
package com.pn.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IPurchaseResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.ISpeificPurchaseListener;
import com.pn.sdk.huawei.HuaweiHelper;
import com.pn.sdk.huawei.HuaweiIAPHelper;
import com.pn.sdk.huawei.HuaweiToGoogleHelper;
import com.pn.sdk.huawei.InAppPurchaseDataMy;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.RuntimePermissionsRequester;
import com.pn.sdk.thirdHelper.AppLovinHelper;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.IFeedListener;
import com.pn.sdk.thirdHelper.ScanQRCodeHelper;
import com.pn.sdk.utils.PnHelper;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.workManagerPush.WorkManagerHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 接口类
 */
public class PnSDK {
    private static final String TAG = "PnSDK PnSDK";

    /**
     * Passed unchanged by scanQRCode to ScanQRCodeHelper.openScanQRCode, which receives the scan
     * result.
     */
    public interface PnScanQRListener {
        /**
         * 回调方法，在扫描结束之后调用
         * @param dataInfo 扫描结果数据
         */
        void onScanComplete(String dataInfo);
    }

    public static final String ACTION_PAYMENT = "PnSDKPaymentNotification";
    /**
     * The intent action that testExchange broadcasts, carrying the stored product id in its
     * "productid" extra.
     */
    public static final String ACTION_REQUEST_PAYMENT = "PnSDKRequestPaymentNotification";
    public static final String ACTION_SDK_PASSPORT = "PnSDKPassportNotification";
    public static final String ACTION_AD_REWARDS = "PnSDKAdRewardsNotification";


    /**
     * Written by PermissionRequestRunnable.run each time a permission request is built; it stays
     * null until the first request, which is why onActivityResult checks it before forwarding.
     */
    static RuntimePermissionsRequester mRuntimePermissionsRequester;


    /**
     * Stores the language under "langid" and clears the cached translated text, so later lookups
     * such as the permission dialog strings are not answered from text cached under the old
     * language.
     */
    public static void setLanguage(String language) {
        PnLog.i(TAG, String.format(Locale.CHINA, "setLanguage(%s)", language));
        PnSP.put("langid", language);
        PnUtils.clearCacheTranslateText();
    }

    /**
     * Sets Api.SDK_VER before the Activity check, so a null activity still updates and logs the
     * version before the NullPointerException is thrown.
     */
    public static void  startWithAppID(Activity mainActivity, String appID, String channelID, String productName, String productVer) {
        // Throwable is caught so a failure while recording the version cannot stop initialisation.
        try {
            String ver = "2023-06-05 15:52:20";
            if (!TextUtils.isEmpty(ver)) {
                Api.SDK_VER = ver;
            }
            PnLog.i(TAG, "SDK_VER_CODE: 1.0.73");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        PnLog.i(TAG, "SDK_VER: " + Api.SDK_VER);


        if (mainActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "startWithAppID(%s,%s, %s, %s, %s)", mainActivity.toString(), appID, channelID, productName, productVer));
            Api.getInstance().init(mainActivity, appID, channelID, productName, productVer);
        }
        else {
            throw new NullPointerException("startWithAppID(...) , activity does not allow null");
        }
    }

    /**
     * Returns null in two cases: when Api reports no signed-in user, or when the parsed JWT is
     * missing or has an empty jwt or uid. Otherwise the map holds jwt, uid, age, idmd5 and guest
     * from the token, plus "aa-status" from the application's temp cache, which is an empty string
     * when "privateAntiAStatus" was never cached.
     */
    public static Map<String, Object> getAccountInfo() {
        if (!Api.isSigned()) {
            PnLog.i(TAG, "getAccountInfo()：用户没登录，返回null");
            return null;
        }
        PnLog.i(TAG, "getAccountInfo()");
        PnAccountInfo accountInfo = PnJwtUtil.parseJwt();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getJwt()) && !TextUtils.isEmpty(accountInfo.getUid())) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("jwt", accountInfo.getJwt());
            map.put("uid", accountInfo.getUid());
            map.put("age", accountInfo.getAge());
            map.put("idmd5", accountInfo.getIdmd5());
            map.put("guest", accountInfo.getGuest());
            map.put("aa-status", PnApplication.tempCache.getOrDefault("privateAntiAStatus", ""));
            return map;
        }
        return null;
    }

    /**
     * Time of the last accepted signIn call in whole seconds since the epoch; only signIn reads
     * and writes it.
     */
    private static long signInlastClick;

    public static void signIn(Activity mActivity) {
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "signIn(%s)", mActivity.toString()));
            // 防快速多次点击
            long timestamp = System.currentTimeMillis()/1000L;
            // Whole-second timestamps make this a one-second-boundary check. For example, an
            // accepted call at 1000.2 s stores 1000; a call at 1000.9 s gives 1000 - 1000 = 0 and
            // is dropped silently, while a call at 1001.1 s gives 1 and opens PnMainActivity
            // again.
            if (timestamp - signInlastClick < 1L) {
                PnLog.d(TAG, "调用signIn接口时间间距小于1秒，return");
                return;
            }
            signInlastClick = timestamp;
            // end 防快速多次点击
            Intent intent = new Intent();
            intent.setClass(mActivity, PnMainActivity.class);
            mActivity.startActivity(intent);
        }
        else
            throw new NullPointerException("signIn(activity) , activity does not allow null");
    }

    /**
     * sdk登出，无回调，客户端自己做UI处理
     * @param mActivity Activity
     */
    public static void signOut(Activity mActivity) {
        // The sign-out gives no callback; the caller updates its own UI after this returns.
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "signOut(%s)", mActivity.toString()));
            Api.getInstance().signOut(mActivity);
        }
        else
            throw new NullPointerException("signOut(activity) , activity does not allow null");
    }


    /**
     * 打开扫一扫功能
     * @param mActivity Activity
     * @param listener 扫码回调接口
     * @param extraMap extra 扩展参数
     */
    public static void scanQRCode(Activity mActivity, PnScanQRListener listener, Map extraMap) {
        if (mActivity != null) {

            PnLog.v(TAG, String.format(Locale.CHINA, "scanQRCode(%s , scanQRListener , extraMap)", mActivity.toString()));

            ScanQRCodeHelper.openScanQRCode(mActivity, listener);
        }
        else {
            throw new NullPointerException("scanQRCode(activity ,scanQRListener , extraMap) , activity does not allow null");
        }

    }

    /**
     * When extraMap has a "level" entry, its value is turned into a string and parsed as an int
     * for DataHelper.setLevel. A non-numeric value such as "abc" throws NumberFormatException,
     * which is printed and skipped, so the rest still runs. The whole map is then sent as JSON,
     * and extraJson stays an empty string when the map is null. For example, {"level": 12} gives
     * setLevel(12) and extraJson {"level":12}. DataHelper.setServer takes the level argument, not
     * the map entry.
     */
    public static void userCenter(Activity mActivity, String level, String vipLevel, String roleName, Map extraMap) {
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "userCenter(%s,%s, %s, %s, %s)", mActivity.toString(), level, vipLevel, roleName, extraMap));
            String extraJson = "";
            if (extraMap != null) {
                // 给Api原生接口使用
                if (extraMap.containsKey("level")) {
                    try {
                        DataHelper.setLevel(Integer.valueOf(String.valueOf(extraMap.get("level"))));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject object = new JSONObject(extraMap);
                extraJson = object.toString();
                PnLog.d(TAG, "userCenter extra: " + extraJson);
            }

            DataHelper.setServer(level);
            Api.getInstance().navigate(mActivity, "userCenter", level, vipLevel, roleName, extraJson);
        } else {
            throw new NullPointerException("userCenter(...) , activity does not allow null");
        }
    }

    /**
     * Follows the same extra-map and level handling as userCenter; only the route name passed to
     * Api.navigate differs ("bugReport").
     */
    public static void bugReport(Activity mActivity, String level, String vipLevel, String roleName, Map extraMap) {
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "bugReport(%s,%s, %s, %s, %s)", mActivity.toString(), level, vipLevel, roleName, extraMap));
            String extraJson = "";
            if (extraMap != null) {
                // 给Api原生接口使用
                if (extraMap.containsKey("level")) {
                    try {
                        DataHelper.setLevel(Integer.valueOf(String.valueOf(extraMap.get("level"))));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject object = new JSONObject(extraMap);
                extraJson = object.toString();
                PnLog.d(TAG, "bugReport, extra: " + extraJson);
            }

            DataHelper.setServer(level);
            Api.getInstance().navigate(mActivity, "bugReport", level, vipLevel, roleName, extraJson);
        } else {
            throw new NullPointerException("bugReport(...) , activity does not allow null");
        }
    }

    /**
     * Does no level or server handling; only the service name and the extra map serialised as JSON
     * (or an empty string) go to Api.navigate.
     */
    public static void openService(Activity mActivity, String serviceName, Map extraMap) {
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "openService(%s,%s,%s)", mActivity.toString(), serviceName, extraMap));
            String extraJson = "";
            if (extraMap != null) {
                JSONObject object = new JSONObject(extraMap);
                extraJson = object.toString();
                PnLog.d(TAG, "openServiceWithName, extra: " + extraJson);
            }
            Api.getInstance().navigate(mActivity, "openService", serviceName, extraJson);
        } else {
            throw new NullPointerException("openService(...) , activity does not allow null");
        }
    }


    /**
     * Has no null check of its own, so the activity, null or not, goes straight to
     * DataHelper.evtTrack.
     */
    public static void evtTrack(Activity mActivity, String eventName) {
        PnLog.i(TAG ,String.format(Locale.CHINA, "evtTrack(activity,%s)", eventName) );
        DataHelper.evtTrack(mActivity, eventName, true);
    }

    @Deprecated
    public static void storeReview(Activity mActivity) {
        // Opens PnMainActivity with type "storereview"; there is no null check, so a null activity
        // fails when the intent or startActivity uses it.
        PnLog.i(TAG ,"storeReview(activity)" );
        Intent intent = new Intent();
        intent.setClass(mActivity, PnMainActivity.class);
        intent.putExtra("type", "storereview");
        mActivity.startActivity(intent);
    }

    /**
     * Same extra-map and level handling as userCenter, routed to Api.navigate as "appreview".
     */
    public static void appReview(Activity mActivity, String level, String vipLevel, String roleName, Map extraMap) {
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "appReview(%s,%s, %s, %s, %s)", mActivity.toString(), level, vipLevel, roleName, extraMap));
            String extraJson = "";
            if (extraMap != null) {
                // 给Api原生接口使用
                if (extraMap.containsKey("level")) {
                    try {
                        DataHelper.setLevel(Integer.valueOf(String.valueOf(extraMap.get("level"))));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject object = new JSONObject(extraMap);
                extraJson = object.toString();
                PnLog.d(TAG, "appReview extra: " + extraJson);
            }

            DataHelper.setServer(level);
            Api.getInstance().navigate(mActivity, "appreview", level, vipLevel, roleName, extraJson);
        } else {
            throw new NullPointerException("appReview(...) , activity does not allow null");
        }
    }

    public static void payWithProductID(Activity mActivity, String orderInfo, String level, String vipLevel, Map extraMap) {
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "payWithProductID(%s,%s, %s, %s, %s)", mActivity.toString(), orderInfo, level, vipLevel, extraMap));
            // 点击时间判断处理，间隔3秒以上才可以进入购买接口
            // 防快速多次点击
            long timestamp = System.currentTimeMillis()/1000L;
            // PnUtils.lastClick is shared with instagramFeedWithImage, so a share accepted at 100
            // s also blocks a payment until 103 s, and a payment blocks a share in the same way.
            PnLog.d(TAG, "点击时间timestamp: " + timestamp + " 上次点击时间lastClick: " + PnUtils.lastClick + " 时间差: " + (timestamp - PnUtils.lastClick) +"秒");
            // A rejected click returns before anything else runs, with no callback. For example,
            // with lastClick 500 a tap at 502 gives 2 < 3 and is dropped, and a tap at 503 gives 3
            // and goes on to Api.payment.
            if (timestamp - PnUtils.lastClick < 3L) {
                PnLog.d(TAG, "点击时间小于3秒，return");
                return;
            }
            PnUtils.lastClick = timestamp;
            PnLog.d(TAG, "记录点击时间：" + PnUtils.lastClick);
            // end 防快速多次点击
            String extraJson = "";
            if (extraMap != null) {
                // 给Api原生接口使用
                if (extraMap.containsKey("level")) {
                    try {
                        DataHelper.setLevel(Integer.valueOf(String.valueOf(extraMap.get("level"))));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject object = new JSONObject(extraMap);
                extraJson = object.toString();
                PnLog.d(TAG, "payWithProductID extra: " + extraJson);
            }

            DataHelper.setServer(level);
            Api.getInstance().payment(mActivity, orderInfo, level, vipLevel,extraJson);
        }
        else {
            throw new NullPointerException("payWithProductID(...) , activity does not allow null");
        }
    }

    /**
     * 格式化价格，根据后台商品配置的价钱和货币符号，转换为"￥100.00"这种形式
     * @param data SkuDetails数据
     * @return 格式化后的字符串
     */
    public static String formatPrice(SkuDetails data) {
        // A null SkuDetails yields an empty string. Otherwise the micros amount is divided by
        // 1,000,000 and formatted to two decimals. Trailing zeros are then stripped, along with
        // the point when nothing follows it, and any value still holding a point is formatted back
        // to two decimals. So whole amounts lose their decimals and others keep two. For example,
        // 1,990,000 gives "1.99", 1,500,000 gives "1.5" and then "1.50", and 100,000,000 gives
        // "100.00" and then "100". The currency symbol from Currency.getSymbol() for the default
        // locale is prefixed.
        String price = "";
        if (data == null) {
            return price;
        }
        PnLog.i(TAG, "formatPrice(" + data.toString() + ")");

        double priceDouble = (double) data.getPriceAmountMicros() / (double) 1000000;
        DecimalFormat c = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        price = c.format(priceDouble);

        if (price.indexOf(".")  > 0){
            //正则表达
            price=price .replaceAll("0+?$", "");//去掉后面无用的零
            price=price.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
            if (price.indexOf(".")  > 0){
                c = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                price = c.format(Double.valueOf(price));
            }
        }

        // Currency.getInstance throws IllegalArgumentException for a code it does not recognise,
        // and that exception is not caught here.
        Currency currency = Currency.getInstance(data.getPriceCurrencyCode());
        String symbol = currency.getSymbol();
        price = symbol + price;

        PnLog.d(TAG, "formatPrice result: " + price);

        return price;
    }

    public static void facebookFeedWithImage(Activity mActivity, Bitmap image, IFeedListener iFeedListener) {
        if (mActivity != null) {
            PnLog.i(TAG, "facebookFeedWithImage");
            FacebookHelper.getInstance().facebookFeedWithImage(mActivity, image, iFeedListener);
        } else {
            throw new NullPointerException("facebookFeedWithImage(...) , activity does not allow null");
        }
    }

    /**
     * The extra map is serialised only for the log line; the null-activity check happens in the
     * three-argument overload this calls.
     */
    public static void facebookFeedWithImage(Activity mActivity, Bitmap image, Map extraMap, IFeedListener iFeedListener) {
        String extraJson = "";
        if (extraMap != null) {
            JSONObject object = new JSONObject(extraMap);
            extraJson = object.toString();
        }
        PnLog.i(TAG, "facebookFeedWithImage() extra: " + extraJson);
        facebookFeedWithImage(mActivity, image, iFeedListener);
    }

    public static void instagramFeedWithImage(Activity mActivity, Bitmap image) {
        if (mActivity != null) {
            PnLog.i(TAG, "instagramFeedWithImage");
            // 点击时间判断处理，间隔3秒以上才可以分享
            // 防快速多次点击
            long timestamp = System.currentTimeMillis()/1000L;
            // Shares the three-second PnUtils.lastClick window with payWithProductID, and unlike
            // that method it returns without logging when a tap is too soon.
            if (timestamp - PnUtils.lastClick < 3L) {
                return;
            }
            PnUtils.lastClick = timestamp;
            FacebookHelper.instagramFeed(mActivity, image);
        } else {
            throw new NullPointerException("instagramFeedWithImage(...) , activity does not allow null");
        }
    }

    /**
     * The extra map is only logged; the debounce and the null check are in the two-argument
     * overload.
     */
    public static void instagramFeedWithImage(Activity mActivity, Bitmap image, Map extraMap) {
        String extraJson = "";
        if (extraMap != null) {
            JSONObject object = new JSONObject(extraMap);
            extraJson = object.toString();
        }
        PnLog.i(TAG, "instagramFeedWithImage() extra: " + extraJson);
        instagramFeedWithImage(mActivity, image);
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PnLog.i(TAG, "onActivityResult(" + requestCode + "," + resultCode +")");
        // Every result is offered to FacebookHelper; only the request code, not the result or
        // data, goes to the permission requester, and only if a request has been built.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (mRuntimePermissionsRequester != null)
            mRuntimePermissionsRequester.onActivityResult(requestCode);
    }

    /**
    * @Description: 设置按钮的动效
    */
    static void setTouchListener(View view) {
        // Shrinks the view to 90% on press and restores it on release or cancel, each over 150 ms.
        // Returning false leaves the touch unconsumed, so click listeners on the same view still
        // fire.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.animate().scaleX(0.9F).scaleY(0.9F).setDuration(150).start();
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        ||  event.getAction() == MotionEvent.ACTION_UP) {
                    view.animate().scaleX(1).scaleY(1).setDuration(150).start();
                }
                return false;
            }
        });
    }
    /**
     * request permission to user
     *
     * @param permissions which system will check
     */
    public static void requestPermissions(Activity activity, IRequestPermissionsListener listener, boolean cancelableOnClickKeyBack, String... permissions) {
        if (activity == null)
            throw new NullPointerException("requestPermissions(...) , activity does not allow null");

        // Printing the array with toString shows only its type and hash, so the loop below builds
        // a readable, space-separated list for the debug log.
        PnLog.i(TAG, "requestPermissions(" + activity.toString() + ", listener , " + cancelableOnClickKeyBack + " , " + permissions.toString() + ")");

        // The copy only feeds the log; Api.requestPermissions gets the original varargs array
        // together with the source tag "sdk".
        String[] requestPermissionsArray = permissions.clone() ;
        StringBuffer buffer = new StringBuffer();
        // With no permissions the debug line is skipped, but the call still goes to Api.
        if (requestPermissionsArray.length > 0) {
            for (int i = 0;i < requestPermissionsArray.length; ++i) {
                buffer.append(requestPermissionsArray[i]);
                buffer.append(" ");
            }
            PnLog.d(TAG, "requestPermissionsArrayStr: " + buffer.toString());
        }

        Api.getInstance().requestPermissions(activity, listener, "sdk",  cancelableOnClickKeyBack, permissions);
    }

    @Deprecated
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, String... permissions) {
        PnLog.i(TAG, "requestPermission");
        // Passes true as allowToShowUI, which the next overload inverts, so back-key dismissal is
        // turned off for this legacy call.
        requestPermission(activity, listener, true, permissions);
    }

    /**
     * request permissions
     * @deprecated Use {@link #requestPermissions(Activity, IRequestPermissionsListener, boolean, String...)}
     */
    @Deprecated
    public static void requestPermission(Activity activity, IRequestPermissionsListener listener, boolean allowToShowUI, String... permissions) {
        // allowToShowUI is inverted into cancelableOnClickKeyBack: true gives a dialog the back
        // key cannot close, and false gives one it can.
        requestPermissions(activity, listener, !allowToShowUI, permissions);
    }

    public static void facebookFeedWithMessage(final Activity activity, final String title, final String url, IFeedListener feedListener) {
        if (activity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "facebookFeedWithMessage(activity,%s, %s)", title, url));
            FacebookHelper.getInstance().feedWithLink(activity, title, url, feedListener);
        } else {
            throw new NullPointerException("facebookFeedWithMessage(...) , activity does not allow null");
        }
    }

    /**
     * The extra map only reaches the log line; the four-argument overload does the null check and
     * shares the link.
     */
    public static void facebookFeedWithMessage(Activity mActivity, String title, String url, Map extraMap, IFeedListener iFeedListener) {
            String extraJson = "";
            if (extraMap != null) {
                JSONObject object = new JSONObject(extraMap);
                extraJson = object.toString();
            }
            PnLog.i(TAG, "facebookFeedWithMessage() extra: " + extraJson);
        facebookFeedWithMessage(mActivity, title, url, iFeedListener);
    }


    @Deprecated
    public static void onCreateApplication(Application application) {
        // Only logs; no application setup happens here.
        PnLog.i(TAG, "onCreatApplication(application)，Deprecated");
    }

    /**
     * PnMainActivity picks its page from the "type" extra; "openUrl" makes it read the URL from
     * the extra of the same name.
     */
    public static void showWebContent(Activity activity, String url) {
        if (activity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "showWebContent(%s,%s)", activity.toString(), url));
            // PnMainActivity 为全局参数传递，不同事件指到不同页面
            Intent intent = new Intent();
            intent.setClass(activity, PnMainActivity.class);
            intent.putExtra("type" ,"openUrl") ;
            intent.putExtra("openUrl" ,url) ;
            activity.startActivity(intent);
        }
        else
            throw new NullPointerException("showWebContent(...) , activity does not allow null");
    }

    /**
     * Prefers the uid from the parsed JWT; when there is no token or its uid is null or empty, it
     * falls back to PnUtils.getGuid().
     */
    public static String getDistinctID() {
        PnAccountInfo accountInfo = PnJwtUtil.parseJwt();
        String guid = accountInfo != null ? accountInfo.getUid() : null;
        if (TextUtils.isEmpty(guid)) {
            PnLog.d(TAG, "getDistinctID() parseJwt no have guid，Obtain from self");
            guid = PnUtils.getGuid();
        }
        PnLog.i(TAG, "getDistinctID(),guid: " + guid);
        return guid;
    }

    public static void setNotification(String userid, long delaySeconds, String title, String body, Map extraDic) {
        PnLog.i(TAG, String.format(Locale.CHINA, "setNotification(%s,%s,%s,%s,%s)", userid, delaySeconds, title ,body, extraDic) );
        // The delay is turned from seconds to milliseconds, so 60 becomes 60000. Values above
        // Long.MAX_VALUE / 1000 overflow and wrap to a wrong, possibly negative delay.
        WorkManagerHelper.workEnqueue(userid,  delaySeconds* 1000,title, body, extraDic);
    }
    public static void setNotification(String userid, Date triggerDate, String title, String body, Map extraDic) {
        PnLog.i(TAG, String.format(Locale.CHINA, "setNotification(%s,%s,%s,%s,%s)", userid, triggerDate, title ,body, extraDic) );
        // The trigger date is passed through as is; the Date-based overload of workEnqueue handles
        // the timing.
        WorkManagerHelper.workEnqueue(userid,  triggerDate,title, body, extraDic);
    }

    public static void deleteNotifications(List<String> userids) {
        PnLog.d(TAG, "deleteNotifications(notificationIds)" );
        // Hands the whole list to WorkManagerHelper.deleteWork without checking it.
        WorkManagerHelper.deleteWork(userids);
    }

    public static void queryWithProducts(final Activity mActivity, List<String> mProductIds, ISkuDetailsResponseListener mListener) {
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "queryWithProducts(%s, %s)",mActivity.toString(), mProductIds));
            if (mProductIds != null && mProductIds.size() > 0) {
                for ( String sku  : mProductIds) {
                    PnLog.d(TAG, "sku: " + sku);
                }
            }
            // The product ids are logged one by one, then sent to either HuaweiIAPHelper or a new
            // BillingManager depending on HuaweiHelper.isHarmonyOS().
            if (HuaweiHelper.isHarmonyOS()) {
                HuaweiIAPHelper.getInstance().queryWithProductsByIds(mActivity, mProductIds, mListener);
            } else {
                try {
                    // A new BillingManager is made for each call, with null as its second
                    // argument. If the billing library classes are missing at runtime,
                    // NoClassDefFoundError is caught and logged, and mListener is not called.
                    BillingManager billingManager = new BillingManager(mActivity, null);
                    billingManager.queryWithProductIds(mProductIds, mListener);
                }
                catch(NoClassDefFoundError error) {
                    PnLog.e(TAG, "查询产品项，BillingManager init error.");
                    error.printStackTrace();
                }

            }
        } else {
            throw new NullPointerException("queryWithProducts(...) , activity does not allow null");
        }
    }

    public static void querySubscription(final Activity mActivity, final String subscriptionId, final ISpeificPurchaseListener mListener) {
        if (mActivity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "querySubscription(%s, %s , listener)",mActivity.toString(), subscriptionId));
            if (HuaweiHelper.isHarmonyOS()) {
                // Each result list produces exactly one callback. The first order whose product id
                // equals subscriptionId decides it: a valid subscription that converts gives its
                // Purchase, and a failed conversion or an invalid subscription gives null. No
                // matching order, an empty list or a null list also give null.
                HuaweiIAPHelper.getInstance().obtainOwnedSubscriptionPurchases(mActivity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                    @Override
                    public void onResultListener(List<InAppPurchaseDataMy> list) {
                        if (list != null && list.size() != 0) {
                            boolean isGet = false;
                            for (InAppPurchaseData order :  list) {
                                if (TextUtils.equals(subscriptionId, order.getProductId())) {
                                    PnLog.d(TAG, "查询到此订阅项已经购买：" + subscriptionId);
                                    isGet = true;
                                    if (order.isSubValid()) {
                                        Purchase purchase = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(order);

                                        if (purchase != null) {
                                            PnLog.d(TAG, "查询到此订阅项在服务期，返回数据误。");
                                            mListener.onPurchaseResponse(purchase);
                                        } else {
                                            PnLog.e(TAG, "类的转换发生错误。");
                                            mListener.onPurchaseResponse(null);
                                        }
                                    } else {
                                        PnLog.w(TAG, "查询的订阅项不处于服务状态");
                                        mListener.onPurchaseResponse(null);
                                    }
                                    // Only the first matching order is looked at; later orders
                                    // with the same product id are ignored.
                                    break;
                                }
                            }
                            if (!isGet) {
                                // 用户可能没有对此项订阅
                                PnLog.w(TAG, "没有查询到订阅项：" + subscriptionId);
                                mListener.onPurchaseResponse(null);
                            }
                        } else {
                            PnLog.w(TAG, "没有查询到已购买的订阅项");
                            mListener.onPurchaseResponse(null);
                        }
                    }

                });
            } else {
                try {
                    // As in queryWithProducts, a missing billing library is caught and logged
                    // without calling mListener.
                    BillingManager billingManager = new BillingManager(mActivity, null);
                    billingManager.querySubscription(subscriptionId, mListener);
                }
                catch(NoClassDefFoundError error) {
                    PnLog.e(TAG, "查询指定订阅，BillingManager init error.");
                    error.printStackTrace();
                }
            }
        } else {
            throw new NullPointerException("querySubscription(...) , activity does not allow null");
        }
    }

    public static void querySubscriptions(Activity mActivity, final IPurchaseResponseListener purchaseResponseListener) {
        if (mActivity != null) {
            PnLog.i(TAG, "querySubscriptions(activity , listener)");
            if (HuaweiHelper.isHarmonyOS()) {
                // Keeps only valid subscriptions that convert to Purchase; orders that fail
                // conversion are logged and skipped. For example, three orders with one valid and
                // convertible give a list of size 1. When nothing remains, or the list is null or
                // empty, the listener gets null, never an empty list.
                HuaweiIAPHelper.getInstance().obtainOwnedSubscriptionPurchases(mActivity, new HuaweiIAPHelper.InAppPurchaseDataListener() {
                    @Override
                    public void onResultListener(List<InAppPurchaseDataMy> list) {
                        if (list != null && list.size() != 0) {
                            List<Purchase> purchases = new ArrayList<>();
                            for (InAppPurchaseData order :  list) {
                                PnLog.d(TAG, "查询到的订阅项："+ order.getProductId() + "  是否处于服务状态：" + order.isSubValid());
                                if (order.isSubValid()) {
                                    Purchase purchase = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(order);
                                    if (purchase != null)
                                        purchases.add(purchase);
                                    else
                                        PnLog.e(TAG, "类的转换发生错误: " + order.getProductId());
                                }
                            }
                            if (purchases.size() > 0) {
                                PnLog.d(TAG, "获取到订阅项，size： " + purchases.size());
                                purchaseResponseListener.onPurchaseResponse(purchases);
                            }
                            else {
                                PnLog.d(TAG, "获取到订阅项，size：" + purchases.size());
                                purchaseResponseListener.onPurchaseResponse(null);
                            }
                        }else {
                            PnLog.w(TAG, "没有查询到已购买的订阅项");
                            purchaseResponseListener.onPurchaseResponse(null);
                        }

                    }
                });
            } else {
                try {
                    BillingManager billingManager = new BillingManager(mActivity, null);
                    // A missing billing library is caught and logged here too, and
                    // purchaseResponseListener is not called.
                    billingManager.querySubscriptions(purchaseResponseListener);
                }
                catch (NoClassDefFoundError error) {
                    PnLog.e(TAG, "查询有效订阅，BillingManager init error.");
                    error.printStackTrace();
                }
            }
        } else {
            throw new NullPointerException("querySubscriptions(...) , activity does not allow null");
        }
    }

    public static void queryPendingTransaction(Activity mActivity) {
        if (mActivity != null) {
            PnLog.i(TAG, "queryPendingTransaction("+mActivity.toString()+")");
            // 兑换测试
            testExchange();
            // 查询待消耗订单给后台补发
            PnApplication.repay = true;
            Api.onRePurchases(mActivity);
        }
        else
            throw new NullPointerException("queryPendingTransaction(activity) , activity does not allow null");
    }
    /**
     * Sends at most one broadcast per stored value: if a product id is saved under
     * "privateProductIdFlag", it is broadcast with ACTION_REQUEST_PAYMENT through the application
     * context and then removed. Any Throwable is printed and swallowed, so queryPendingTransaction
     * always goes on to the repurchase query.
     */
    private static void testExchange() {
        PnLog.d(TAG, "testExchange()");
        try {

            String productid = (String)PnSP.get("privateProductIdFlag", "");
            PnLog.d(TAG, "productid: " + productid);
            if (!TextUtils.isEmpty(productid)) {
                Intent intent = new Intent(ACTION_REQUEST_PAYMENT);
                intent.putExtra("productid", productid);
                PnApplication.mPnApplication.sendBroadcast(intent);
                PnSP.remove("privateProductIdFlag");
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** 加载展示广告 */
    public static void showAdWithExtra(Activity activity, Map extraDic) {
        if (activity != null) {
            PnLog.i(TAG, String.format(Locale.CHINA, "showAdWithExtra(%s , %s)", activity.toString(), extraDic));
            // The AppLovin key comes from a string resource; when it is empty, nothing is shown
            // and no error reaches the caller.
            String appLovinKey = PnApplication.mPnApplication.getString(PnHelper.getIdentifier("pn_applovin_sdk_key", "string"));
            if (TextUtils.isEmpty(appLovinKey)) {
                PnLog.e(TAG, "appLovinKey is empty,Do not excute!");
                return;
            }
            // Any "debug" value whose string form is not exactly "false" opens the debug page and
            // skips the ad. Boolean false or "false" go on to showAd, while "FALSE", true or a
            // null value (which becomes "null") open the debug page.
            if (extraDic != null && extraDic.containsKey("debug")) {
                try {
                    if (!TextUtils.equals(String.valueOf(extraDic.get("debug")), "false")) {
                        PnLog.d(TAG, "AppLovin打开debug页面");
                        AppLovinHelper.getInstance(activity).showDebugAd(activity);
                        return;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Any Throwable from AppLovinHelper is printed and swallowed, so a failed ad never
            // reaches the caller as an exception.
            try {
                AppLovinHelper.getInstance(activity).showAd();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else {
            throw new NullPointerException("showAdWithExtra(activity , extraMap) , activity does not allow null");
        }
    }
}
