/*
 * Wraps the gateway auth SDK's PhoneNumberAuthHelper in a lazily created singleton for one-tap
 * login with the device's mobile number. getInstance builds the helper once, and init registers an
 * internal token listener, applies the SDK key, checks the environment and pre-fetches the number.
 * getLoginToken then styles the authorization page for portrait or landscape and requests a token.
 * Results pass through the internal listener, which closes the page and forwards either the bare
 * token or the raw failure JSON to the caller's listener, held in a static field. getErrorMsg
 * turns that failure JSON into a user-facing message.
 */
package com.pn.sdk.ali;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.pn.sdk.utils.PnLayout;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wight.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AliMobileLoginHelper {
    private static final String TAG = "PnSDK AliMobileLoginHelper 一键登录：";
    /**
     * Static, so getLoginToken and the page configs use whatever context the latest getInstance
     * call supplied; it is replaced on every call, even after the singleton exists.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * Caller's listener. The internal listener in init reads this field when a callback fires, so
     * a later getInstance call redirects results of requests already pending.
     */
    private static TokenResultListener sdkTokenResultListener;
    /**
     * Stays null if init threw before PhoneNumberAuthHelper.getInstance returned; getLoginToken
     * checks for this.
     */
    private PhoneNumberAuthHelper mAlicomAuthHelper;
    private static AliMobileLoginHelper instance;
    private boolean checkRet;
    private Dialog mDialog;
    /**
     * Recreated by initDynamicView on every configuration pass and registered with the page as a
     * custom view.
     */
    private ImageView logoImg;
    /**
     * SDK key from the first getInstance call only; when it is empty, init skips most of its
     * setup.
     */
    private String mSdkInfo = "";
    /**
     * Service and data-policy URLs stored by the latest getLoginToken call.
     */
    private String mTerm1 = "";
    private String mTerm2 = "";


    /**
     * Catching both Exception and Error keeps a failed SDK setup from crashing the caller; the
     * instance is still created, and later calls find a null or partly set-up helper.
     */
    private AliMobileLoginHelper(Context context, String aliAuthSdkInfo) {
        PnLog.v(TAG, "**----AliMobileLoginHelper()----**");
        mSdkInfo = aliAuthSdkInfo;
        PnLog.i_permission(TAG, "aliAuthSdkInfo: " + mSdkInfo);
        PnLayout.init(context);
        try {
            init(context);
        } catch (Exception e) {
            PnLog.e(TAG, "初始化阿里一键登录失败");
            e.printStackTrace();
        } catch (Error e) {
            PnLog.e(TAG, "初始化阿里一键登录错误");
            e.printStackTrace();
        }
        PnLog.d(TAG, "ali auth version: 2.12.3");
    }

    /**
     * Returns null for a null context without touching the stored state. Otherwise the context and
     * listener are always replaced, but aliAuthSdkInfo is used only when the instance is first
     * built under double-checked locking; later values are ignored.
     */
    public static AliMobileLoginHelper getInstance(Context context, TokenResultListener tokenResultListener, String aliAuthSdkInfo) {
        PnLog.d(TAG, "AliMobileLoginHelper getInstance");
        if (context == null) {
            PnLog.e(TAG, "context is null , getInstance fail!");
            return null;
        }
        mContext = context;
        sdkTokenResultListener = tokenResultListener;
        if (instance == null) {
            synchronized (AliMobileLoginHelper.class) {
                if (instance == null) {
                    instance = new AliMobileLoginHelper(context, aliAuthSdkInfo);
                }
            }
        }

        return instance;
    }


    /**
     * 请求登录token
     *
     * @param screenOrientation 授权页屏幕方向
     */
    public void getLoginToken(int screenOrientation, String pnServiceUrl, String dataPolicyUrl) {
        PnLog.v(TAG, "**--getLoginToken()--**");
        // The helper is null only when init failed to obtain it; nothing is requested then, and
        // the caller's listener is never called.
        if (mAlicomAuthHelper == null) {
            PnLog.e(TAG, "getLoginToken()>> mAlicomAuthHelper is null , not init() eturn!");
            return;
        }
        mTerm1 = pnServiceUrl;
        mTerm2 = dataPolicyUrl;
        // Any orientation other than landscape, including portrait, sensor or unspecified values,
        // gets the portrait layout.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            configLoginTokenLandscape(mContext, screenOrientation);
        } else {
            configLoginTokenPort(mContext, screenOrientation);
        }
        PnLog.d(TAG, "请求登录token");
        // The page is configured first so that this request shows it with the new settings; 5000
        // is the timeout handed to the SDK, and the outcome arrives through the listener
        // registered in init.
        mAlicomAuthHelper.getLoginToken(mContext, 5000);
    }

    /**
     * Steps run in order: the listener is attached when the helper is obtained, and the SDK key is
     * set before the environment check and pre-fetch. An empty key returns right after the logger
     * switch, leaving a non-null helper with no key, environment check, click listener or
     * pre-fetch, so getLoginToken will still call into it.
     */
    private void init(Context context) {
        PnLog.v(TAG, "**--init()--**");
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(context, new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                PnLog.d(TAG, "TokenResultListener>> onTokenSuccess()>> : " + ret);
                // An empty result, or one TokenRet cannot parse, is only logged, and the caller's
                // listener hears nothing.
                if (TextUtils.isEmpty(ret)) {
                    PnLog.e(TAG, "ret is empty!");
                    return;
                }
                TokenRet tokenRet = null;// 成功回调的token
                try {
                    tokenRet = TokenRet.fromJson(ret);
                } catch (Exception e) {
                    PnLog.e(TAG, "TokenResultListener>> onTokenSuccess()>> tokenRet 赋值失败！");
                    e.printStackTrace();
                }
                if (tokenRet == null) {
                    PnLog.e(TAG, "TokenResultListener>> onTokenSuccess()>> tokenRet is null ,return!");
                    return;
                }
                // 600000 means a token was obtained (see getErrorMsg): the page is closed and only
                // the token string, not the JSON, goes to the caller.
                if ("600000".equals(tokenRet.getCode())) {
                    PnLog.i_permission(TAG, "TokenResultListener>> onTokenSuccess()>> get token: " + tokenRet.getToken());
                    mAlicomAuthHelper.quitLoginPage();
                    if (sdkTokenResultListener != null) {
                        sdkTokenResultListener.onTokenSuccess(tokenRet.getToken());
                    }
                } else if ("600024".equals(tokenRet.getCode())) {
                    // 600024 (terminal auth supported) is only logged, and the page stays open.
                    PnLog.d(TAG, "支持终端验证");
                } else if ("600001".equals(tokenRet.getCode())) {
                    //唤起授权页成功，无需处理
                } else {
                    // Any code not handled above closes the page and forwards the whole JSON to
                    // onTokenFailed, so getErrorMsg can read its code and msg.
                    PnLog.d(TAG, "code: " + tokenRet.getCode());
                    mAlicomAuthHelper.quitLoginPage();
                    if (sdkTokenResultListener != null) {
                        sdkTokenResultListener.onTokenFailed(ret);
                    }
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                // SDK-level failures are passed on unchanged, without closing the page.
                PnLog.e(TAG, "init()>> onTokenFailed:" + ret);
                if (sdkTokenResultListener != null) {
                    sdkTokenResultListener.onTokenFailed(ret);
                }
            }
        });
        if (PnUtils.isPrivateTrackLog()) {
            mAlicomAuthHelper.getReporter().setLoggerEnable(true);
        } else {
            mAlicomAuthHelper.getReporter().setLoggerEnable(false);
        }

        if (TextUtils.isEmpty(mSdkInfo)) {
            PnLog.e(TAG, "mSdkInfo is empty , setAuthSDKInfo faild!");
            return;
        }
        mAlicomAuthHelper.setAuthSDKInfo(mSdkInfo);


        // Asks the SDK to check that the login service is available here before any token request.
        mAlicomAuthHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);

        // Clicks on the SDK page's own controls are only logged with their code and JSON.
        mAlicomAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String s, Context context, String s1) {
                PnLog.e("authSDK", "OnUIControlClick:code=" + s + ", jsonObj=" + s1);
            }
        });
        // 通过设置 timeout, 调用方应用预期用户在该时间内完成授权动作; 预取号成功后, 效果更好.
        mAlicomAuthHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                // The pre-fetch outcome is only logged; getLoginToken does not wait for it.
                PnLog.d(TAG, s + " 预取号成功！");
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                PnLog.d(TAG, s + " 预取号失败！" + s1);
            }
        });
    }

    /**
     * Starts from a cancel message and code -1, and an empty input returns that default. A parsed
     * msg and code replace them, then a known code overrides msg with a fixed text, while unknown
     * codes keep the SDK's msg. For {"code":"600008","msg":"x"} the result is 一键登录蜂窝网络未开启(600008);
     * for code 123 with msg abc it is abc.
     */
    public static String getErrorMsg(String tokenFailedJson) {
        String errorMsg = "取消一键登录";
        String code = "-1";
        if (TextUtils.isEmpty(tokenFailedJson)) {
            PnLog.d(TAG, "tokenFailedJson is empty");
            return errorMsg;
        }

        try {
            JSONObject j_objTemp = new JSONObject(tokenFailedJson);
            if (j_objTemp.has("msg")) {
                errorMsg = j_objTemp.getString("msg");
            }
            if (j_objTemp.has("code")) {
                code = j_objTemp.getString("code");
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed and keeps whatever was read before the failure, so a
            // default code of -1 falls through the switch unchanged.
            e.printStackTrace();
        }

        String isFail = "一键登录";
        switch (code) {
            case "600000":
                errorMsg = "获取token成功";
                break;
            case "600001":
                errorMsg = "唤起授权页成功";
                break;
            case "600002":
                errorMsg = isFail + "唤起授权页失败(600002)";
                break;
            case "600004":
                errorMsg = isFail + "获取运营商配置信息失败(600004)";
                break;
            case "600005":
                errorMsg = isFail + "手机终端不安全，切换登录方式(600005)";
                break;
            case "600007":
                errorMsg = isFail + "未检测到sim卡(600007)";
                break;
            case "600008":
                errorMsg = isFail + "蜂窝网络未开启(600008)";
                break;
            case "600009":
                errorMsg = isFail + "无法判断运营商(600009)";
                break;
            case "600010":
                errorMsg = isFail + "未知异常(600010)";
                break;
            case "600011":
                errorMsg = isFail + "获取token失败，切换登录方式(600011)";
                break;
            case "600012":
                errorMsg = isFail + "预取号失败(600012)";
                break;
            case "600013":
                errorMsg = isFail + "系统维护，功能不可⽤";
                break;
            case "600014":
                errorMsg = isFail + "运营商维护升级";
                break;
            case "600015":
                errorMsg = isFail + "登录超时(600015)";
                break;
            case "600017":
                errorMsg = isFail + "初始失败(600017)";
                break;
            case "600021":
                errorMsg = isFail + "运营商已切换(600021)";
                break;
            case "600024":
                errorMsg = isFail + "支持终端认证(600024)";
                break;
            case "700000":
                errorMsg = "点击返回，⽤户取消免密登录(700000)";
                break;
            case "700001":
                errorMsg = "点击切换按钮，⽤户取消免密登录(700001)";
                break;
            case "700002":
                errorMsg = isFail + "点击登录按钮";
                break;
            // 700003 and 700004 map to an empty string, so callers get no text for them.
            case "700003":
            case "700004":
                errorMsg = "";
                break;
            case "700005":
                errorMsg = isFail + "点击协议";
                break;
        }
        return errorMsg;
    }

    /**
     * 通用UI设置
     *
     */
    private void configLoginTokenPort(Context context, int w_orientation) {
        PnLog.v(TAG, "**--configLoginTokenPort()--**");
        // Each call makes a fresh logo view and removes the XML and view configs registered
        // earlier, so repeated token requests do not stack custom views on the page.
        initDynamicView(context, w_orientation);
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();

        AuthRegisterViewConfig logoViewConfig = new AuthRegisterViewConfig.Builder()
                .setView(logoImg)
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        PnLog.d(TAG, "click logo image");
                    }
                })
                .build();

        mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv", logoViewConfig);

        // Portrait page: the status bar stays visible but transparent with content laid out
        // beneath it, the nav bar is hidden, the checkbox is hidden with privacy unchecked, and
        // the number and slogan sit at fixed offsets 180 and 220.
        AuthUIConfig uiConfig = new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#d2d2d2"), Color.parseColor("#929292"))
                .setPrivacyState(false)
                .setPrivacyBefore("登录即同意")
                .setCheckboxHidden(true)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setLightColor(false)
                .setNavHidden(true)
                .setNavColor(Color.parseColor("#FC4F08"))
                .setStatusBarHidden(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setSloganTextColor(Color.parseColor("#d2d2d2"))
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnBackgroundPath("pn_phonenumber_submit")
                .setSwitchAccText("其他方式登录 >")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(w_orientation)
                .setSloganTextSize(12)
                .setNumFieldOffsetY(180)
                .setSloganOffsetY(220)
                .create();
        mAlicomAuthHelper.setAuthUIConfig(uiConfig);
    }
    /**
     * Landscape variant with the same view reset and logo registration. It differs by hiding the
     * status bar, using a number size of 25 and smaller offsets, and placing and sizing the login
     * button from the screen.
     */
    private void configLoginTokenLandscape(Context context, int w_orientation) {
        PnLog.v(TAG, "**--configLoginTokenPort()--**");
        initDynamicView(context, w_orientation);
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();

        AuthRegisterViewConfig logoViewConfig = new AuthRegisterViewConfig.Builder()
                .setView(logoImg)
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        PnLog.d(TAG, "click logo image");
                    }
                })
                .build();

        mAlicomAuthHelper.addAuthRegistViewConfig("switch_acc_tv", logoViewConfig);

        // The offset is 60% of the screen height in dp, halved, plus 50. The int cast applies
        // before the halving, so the division truncates: if px2dp yields 361, then 361*0.6=216.6,
        // cast to 216, /2=108, +50=158.
        int logoOffsetY = (int)(AppUtils.px2dp(context, AppUtils.getPhoneHeightPixels(context))*0.6)/2 + 50;
        AuthUIConfig uiConfig = new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.parseColor("#d2d2d2"), Color.parseColor("#929292"))
                .setPrivacyState(false)
                .setPrivacyBefore("登录即同意")
                .setCheckboxHidden(true)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setLightColor(false)
                .setNavHidden(true)
                .setNavColor(Color.parseColor("#FC4F08"))
                .setStatusBarHidden(true)
                .setNumberSize(25)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setSloganTextColor(Color.parseColor("#d2d2d2"))
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnBackgroundPath("pn_phonenumber_submit")
                .setLogBtnOffsetY(logoOffsetY)
                .setLogBtnWidth(AppUtils.px2dp(context, 932f))
                .setSwitchAccText("其他方式登录 >")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(w_orientation)
                .setSloganTextSize(12)
                .setNumFieldOffsetY(100)
                .setSloganOffsetY(140)
                .setSwitchOffsetY_B(AppUtils.px2dp(context, 125f))
                .setPrivacyOffsetY_B(AppUtils.px2dp(context, 35f))
                .create();
        mAlicomAuthHelper.setAuthUIConfig(uiConfig);
    }

    /**
     * Builds a square logo of 82 dp centred horizontally; landscape uses a small top margin
     * converted from 5, and other orientations one converted from 315. A null icon from getAppIcon
     * leaves the view without an image.
     */
    private void initDynamicView(Context context, int w_orientation) {
        logoImg = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dp2px(context, 82f), AppUtils.dp2px(context, 82f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        int marginTop = w_orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                AppUtils.px2dp(context, 5f) : AppUtils.px2dp(context, 315f);

        layoutParams.topMargin = marginTop;
        logoImg.setImageDrawable(getAppIcon(context));
        logoImg.setLayoutParams(layoutParams);
    }

    /**
     * Loads this app's launcher icon through its own ApplicationInfo; any lookup failure is
     * printed and null is returned.
     */
    private Drawable getAppIcon(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a loading dialog with fixed text and keeps it in mDialog.
     */
    private void showLoadingDialog(Context context, String msg) {
        mDialog = CustomProgressDialog.createLoadingDialog(context, "加载中");
        mDialog.show();
    }
}
