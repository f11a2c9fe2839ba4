// Stand-in for Ali one-tap login (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper); not Alibaba's code.
// The carrier gateway needs a SIM: without one (TelephonyManager.getSimState() not READY) a token
// request fails with code 600007. With one, getLoginToken opens the login page (ACTION_LOGIN_PAGE,
// the UI config in its extras) for result through the activity's result registry and reports 600001.
// The page is the user's side: RESULT_OK confirms and yields a fresh token with code 600000; any other
// answer fails with the code in EXTRA_CODE (700001: other ways), else 700000 (back).
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;
    public static final String ACTION_LOGIN_PAGE = "com.mobile.auth.gatewayauth.LOGIN_PAGE";
    public static final String EXTRA_CODE = "code";

    private static PhoneNumberAuthHelper instance;

    private final Context context;
    private final Reporter reporter = new Reporter();
    private final Map<String, AuthRegisterViewConfig> customViews = new LinkedHashMap<>();
    private TokenResultListener listener;
    private AuthUIControlClickListener clickListener;
    private AuthUIConfig uiConfig;
    private String sdkInfo;
    private ActivityResultLauncher<Intent> loginPage;

    public static class Reporter {
        private boolean loggerEnabled;

        public void setLoggerEnable(boolean enabled) {
            loggerEnabled = enabled;
        }

        void log(String message) {
            if (loggerEnabled) {
                Log.d("PhoneNumberAuthHelper", message);
            }
        }
    }

    private PhoneNumberAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(context);
        }
        instance.listener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    /** Reports 600024 when the gateway can be used; a missing SIM is reported by the token request. */
    public void checkEnvAvailable(int serviceType) {
        // With no SIM this stub reports nothing, unlike the Ali SDK, which answers through
        // onTokenFailed.
        if (hasSim()) {
            listener.onTokenSuccess(json("600024", "terminal supports one-tap login", null));
        }
    }

    public void setUIClickListener(AuthUIControlClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void accelerateLoginPage(int timeoutMillis, PreLoginResultListener preLoginListener) {
        String vendor = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
        if (hasSim()) {
            // Answered at once with timeoutMillis ignored, while the Ali SDK prefetches over the
            // carrier network within that timeout.
            preLoginListener.onTokenSuccess(vendor);
        } else {
            preLoginListener.onTokenFailed(vendor, json("600007", "no SIM card", null));
        }
    }

    public void removeAuthRegisterXmlConfig() {
        reporter.log("no xml views registered");
    }

    public void removeAuthRegisterViewConfig() {
        customViews.clear();
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        customViews.put(name, config);
    }

    public void setAuthUIConfig(AuthUIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void getLoginToken(final Context pageContext, int timeoutMillis) {
        if (TextUtils.isEmpty(sdkInfo)) {
            listener.onTokenFailed(json("600017", "sdk info not set", null));
            return;
        }
        if (!hasSim()) {
            listener.onTokenFailed(json("600007", "no SIM card", null));
            return;
        }
        if (!(pageContext instanceof ComponentActivity)) {
            listener.onTokenFailed(json("600002", "login page could not be opened", null));
            return;
        }
        Intent page = new Intent(ACTION_LOGIN_PAGE).setPackage(context.getPackageName())
                .putExtra("customViews", customViews.keySet().toArray(new String[0]));
        if (uiConfig != null) {
            page.putExtras(uiConfig.values);
        }
        quitLoginPage();
        loginPage = ((ComponentActivity) pageContext).getActivityResultRegistry().register(
                "com.mobile.auth.gatewayauth.login", new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        quitLoginPage();
                        onPageResult(pageContext, result.getResultCode(), result.getData());
                    }
                });
        loginPage.launch(page);
        listener.onTokenSuccess(json("600001", "login page opened", null));
    }

    private void onPageResult(Context pageContext, int resultCode, Intent data) {
        String code = resultCode == Activity.RESULT_OK ? "700002"
                : data != null && data.hasExtra(EXTRA_CODE) ? data.getStringExtra(EXTRA_CODE) : "700000";
        if (clickListener != null) {
            clickListener.onClick(code, pageContext, "{}");
        }
        if (resultCode == Activity.RESULT_OK) {
            // A random UUID in this stub, not a carrier-issued token as the Ali SDK returns.
            listener.onTokenSuccess(json("600000", "token issued", UUID.randomUUID().toString()));
        } else {
            listener.onTokenFailed(json(code, "user left the login page", null));
        }
    }

    /** Closes the page: an answer that arrives after this is dropped. */
    public void quitLoginPage() {
        // Only the result registration is dropped; the page stays open, whereas the Ali SDK's
        // quitLoginPage closes it.
        if (loginPage != null) {
            loginPage.unregister();
            loginPage = null;
        }
    }

    private boolean hasSim() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private String json(String code, String msg, String token) {
        reporter.log(code + " " + msg);
        return new TokenRet(code, msg, token).toJsonString();
    }
}
