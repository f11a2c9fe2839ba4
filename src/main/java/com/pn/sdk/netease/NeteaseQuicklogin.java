package com.pn.sdk.netease;

import android.content.Context;

import com.netease.quicklogin.stub.QuickLoginService;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnLog;

/**
 * Netease one-tap login: the SIM's number is prefetched first (on the main page and after
 * sign-out), then login opens the carrier's page and hands its token on as the openId.
 */
public class NeteaseQuicklogin {
    private static final String TAG = "PnSDK NeteaseQuicklogin";
    private static NeteaseQuicklogin instance;

    /** The latest caller's context, which the login page is opened from. */
    private Context context;

    public static synchronized NeteaseQuicklogin getInstance(Context context) {
        if (instance == null) {
            instance = new NeteaseQuicklogin();
        }
        instance.context = context;
        return instance;
    }

    public void prefetchMobileNumber() {
        QuickLoginService.getInstance(context).prefetchNumber(new QuickLoginService.Callback() {
            @Override
            public void onResult(boolean success, String token, String msg) {
                PnLog.d(TAG, "prefetchMobileNumber(): " + success + " " + msg);
            }
        });
    }

    public void login(final ILoginListener listener) {
        QuickLoginService.getInstance(context).login(context, new QuickLoginService.Callback() {
            @Override
            public void onResult(boolean success, String token, String msg) {
                PnLog.d(TAG, "login(): " + success + " " + msg);
                listener.onLoginResult(success, success ? token : "", "", "", msg);
            }
        });
    }
}
