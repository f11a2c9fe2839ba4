/*
 * Wraps TapTap login behind a configuration check. Every public method returns early, or returns
 * "", unless the config value tap_clientid is non-empty. login runs three steps on the UI thread
 * in order: initialise with that client id, register a callback that turns TapTap results into
 * ILoginListener.onLoginResult calls, then start login with the public_profile scope. Throwables
 * from the TapTap SDK are printed and swallowed, so a failure can leave the caller's listener
 * never called.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

public class TapHelper {
    private static final String TAG = "PnSDK TapHelper";


    /**
     * login also calls this, so initialisation runs again on every login attempt.
     */
    public static void initTapTap(Activity activity){
        PnLog.d(TAG,"initTapTap()");
        if(!isConfigTap()){
            return;
        }
        try {
            TapLoginHelper.init(activity, PnConfigParameterUtil.getConfig("tap_clientid"));
        } catch (Throwable t){
            PnLog.e(TAG, "初始化Tap发生异常，请将异常发给sdk开发人员");
            t.printStackTrace();
        }
    }

    /**
     * When configured, the version is the fixed string "2.6.0" and is not read from the TapTap
     * library.
     */
    public static String getTapVer(){
        PnLog.v(TAG,"**--getTapVer()--**");
        if(!isConfigTap()){
            PnLog.v(TAG,"!isConfigTap 返回空字符串");
            return "";
        }
        String version = "";
        try {
            //固定返回的ver值
            version = "2.6.0";
            PnLog.i(TAG, "getTapVer(): " + version);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Success passes the token JSON as the second argument. Cancel passes false with an empty
     * string, and an error passes false with the error JSON. The caller can tell a cancel from an
     * error by whether the second argument is empty.
     */
    private static void registerLoginResult(final ILoginListener listener){
        PnLog.d(TAG,"registerLoginResult()");
        if(!isConfigTap()){
            return;
        }
        try {
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    PnLog.d(TAG, "onLoginSuccess: " + accessToken.toJsonString());

                    listener.onLoginResult(true, accessToken.toJsonString(), "", "", "");
                }

                @Override
                public void onLoginCancel() {
                    PnLog.d(TAG, "loginCancel");

                    listener.onLoginResult(false, "", "", "", "");
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    PnLog.e(TAG, "loginFail: " + error.toJsonString());

                    listener.onLoginResult(false, error.toJsonString(), "", "", "");
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static void login(final Activity activity,final ILoginListener listener){
        PnLog.d(TAG,"login()");
        if(!isConfigTap()){
            return;
        }
        // runOnUiThread posts the work when called from another thread and runs it at once when
        // already on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initTapTap(activity);
                registerLoginResult(listener);

                try {
                    TapLoginHelper.startTapLogin(activity, new String[]{"public_profile"});
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void logout(){
        PnLog.d(TAG,"logout()");
        if(!isConfigTap()){
            return;
        }
        try {
            TapLoginHelper.logout();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * The config is read again on every call, so a client id set later is picked up without
     * restarting.
     */
    private static boolean isConfigTap(){
        if(TextUtils.isEmpty(PnConfigParameterUtil.getConfig("tap_clientid"))){
            PnLog.w(TAG,"tapClientId is empty, not config tap");
            return false;
        }
        PnLog.d(TAG,"has tapClientId , config tap");
        return true;
    }

}
