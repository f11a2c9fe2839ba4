/*
 * Performs QQ login through the Tencent SDK using static state shared across calls. init builds
 * the shared loginListener, which parses the login JSON and reports to pnLoginListener, and
 * creates the Tencent instance from the qq_appid config. login saves the caller's listener and
 * starts Tencent's login. The host activity must pass its results to onActivityResult so the SDK
 * can deliver them to loginListener. init has to run before login, because loginListener is
 * created only there. getTencentInstance can supply mTencent without it, but the listener would
 * then be null.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {

    private static final String TAG = "PnSDK TencentHelper";

    /**
     * Created by init or lazily by getTencentInstance. It stays null when qq_appid is empty or
     * instance creation fails.
     */
    public static Tencent mTencent; //声明一个Tencent对象
    /**
     * Holds the listener from the most recent login call; each call replaces the previous one.
     */
    private static ILoginListener pnLoginListener;

    /**
     * Built once in init and passed both to Tencent.login and to onActivityResultData.
     */
    static IUiListener loginListener;

    public static void init(Activity activity) {
        PnLog.d(TAG, "init()");
        try {
            loginListener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    // The timestamp is used only for logging.
                    long receiveResultTime = SystemClock.elapsedRealtime();
                    PnLog.d(TAG, "qq loginListener , AuthorSwitch_SDK:" + receiveResultTime);
                    String ret_code = "";
                    if (pnLoginListener == null) {
                        PnLog.e(TAG, "pnLoginListener is null,return!");
                        return;
                    }
                    // BaseUiListener passes null for an error, cancel, warning or empty response,
                    // so all of these report failure with empty strings.
                    if (values == null) {
                        PnLog.d(TAG, "qqLoginListener , values is null!");
                        pnLoginListener.onLoginResult(false, "", "", "", "");
                        return;
                    }

                    String openId = "";
                    String token = "";
                    try {
                        // Missing keys leave their values as "". A JSONException leaves whichever
                        // fields were read before it.
                        if (values.has("ret")) {
                            ret_code = values.getString("ret");
                        }

                        if (values.has("access_token")) {
                            token = values.getString("access_token");
                        }

                        if (values.has("openid")) {
                            openId = values.getString("openid");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only ret "0" counts as success. org.json's getString turns a numeric 0 into
                    // "0", so {"ret":0,"openid":"X","access_token":"T"} reports (true, "X", "T").
                    // Unlike TapHelper, the openid comes second and the token third.
                    if (ret_code.equals("0")) {
                        PnLog.d(TAG, "loginListener,ret 0");
                        pnLoginListener.onLoginResult(true, openId, token, "", "");
                    } else {
                        PnLog.d(TAG, "loginListener,ret " + ret_code);
                        pnLoginListener.onLoginResult(false, "", "", "", "");
                    }
                }
            };
        } catch (Throwable t){
            t.printStackTrace();
        }

        // The listener is built even when no app id is configured, but the Tencent instance is
        // then not created.
        String appId = getAppId();
        if(TextUtils.isEmpty(appId)){
            PnLog.d(TAG, "mAppId is empty,return.");
            return;
        }

        //参数1 mAppId QQ中申请的应用ID
        //参数2 context为当前应用的上下文
        try {
            Tencent.setIsPermissionGranted(true, Build.MODEL);
            mTencent = Tencent.createInstance(appId, activity, "");
            if (mTencent == null) {
                PnLog.e(TAG, "Tencent instance create fail!");
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Returns the cached instance, or creates one with the same steps as init without building
     * loginListener. Returns null when qq_appid is empty.
     */
    private static Tencent getTencentInstance(Activity activity) {
        if (mTencent != null) {
            return mTencent;
        }

        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            PnLog.d(TAG, "mAppId is empty,return null.");
            return null;
        }

        try {
            Tencent.setIsPermissionGranted(true, Build.MODEL);
            mTencent = Tencent.createInstance(appId, activity, "");
            if (mTencent == null) {
                PnLog.e(TAG, "Tencent instance create fail !");
            }
        } catch (Throwable t){
            t.printStackTrace();
        }
        return mTencent;
    }

    /**
     * 获取QQAppId
     */
    private static String getAppId() {
        // An empty or missing config value is normalised to "" and logged as an error.
        PnLog.d(TAG, "**--getAppId()--**");
        String appId = PnConfigParameterUtil.getConfig("qq_appid");
        if (TextUtils.isEmpty(appId)) {
            PnLog.e(TAG, "getAppId()>> not config qq appId , please check! return empty!");
            return "";
        }
        PnLog.i_permission(TAG, "appId :" + appId);

        return appId;
    }

    public static void login(Activity activity, ILoginListener iLoginListener) {
        PnLog.d(TAG, "login()");

        // Also serves to create mTencent if init did not. After this check the static mTencent can
        // be used directly.
        if (getTencentInstance(activity) == null) {
            PnLog.w(TAG, "mTencent is null, return");
            return;
        }

        try {
            // Stored before the SDK call so the callback reports to this caller.
            pnLoginListener = iLoginListener;
            PnLog.d(TAG, "isSessionValid false");
            //scope为all，申请所有权限；回调为loginListener
            Map<String, Object> options = new HashMap<>();
            // The landscape option is added only for activities locked to sensor landscape. Scope
            // "all", QR-code login off and the download URL option are set on every login.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                options.put(Constants.KEY_RESTORE_LANDSCAPE, false);
            }
            options.put(Constants.KEY_SCOPE, "all");
            options.put(Constants.KEY_QRCODE, false); //disable qr
            options.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, true);
            // loginListener is null here if init was never called.
            mTencent.login(activity, loginListener, options);
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    public static void logout(Activity activity) {
        PnLog.d(TAG, "logout()");
        if (getTencentInstance(activity) == null) {
            PnLog.d(TAG, "mTencent is null, return");
            return;
        }

        // Uses the static field, which the check above has just ensured is set.
        mTencent.logout(activity);
    }

    /**
     * Must be called from the host activity's onActivityResult. Only REQUEST_LOGIN results are
     * forwarded; all others are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    /**
     * Reduces the four SDK callbacks to doComplete. Only onComplete with a non-empty JSONObject
     * passes data on; every other path passes null. The cast assumes the response is a JSONObject,
     * and any other type throws ClassCastException.
     */
    private static class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            PnLog.d(TAG, "onComplete: ");
            if (null == response) {
                PnLog.e(TAG, "返回为空,登录失败");
                doComplete(null);
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                PnLog.e(TAG, "返回空字符串,登录失败");
                doComplete(null);
                return;
            }

            PnLog.i_permission(TAG, "登录成功: " + response.toString());
            doComplete(jsonResponse);

        }

        @Override
        public void onError(UiError uiError) {
            PnLog.e(TAG, "onError code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
            doComplete(null);

        }

        @Override
        public void onCancel() {
            PnLog.d(TAG, "onCancel");
            doComplete(null);
        }

        @Override
        public void onWarning(int i) {
            PnLog.w(TAG, "onWarning: " + i);
            doComplete(null);
        }


        /**
         * Does nothing by default. The subclass built in init overrides it to report the login
         * result.
         */
        protected void doComplete(JSONObject values) {

        }
    }


}
