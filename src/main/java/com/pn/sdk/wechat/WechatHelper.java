/*
 * Wraps the WeChat OpenSDK for sign-in and payment through one static IWXAPI client. regToWx must
 * run first: it builds the client with the app id from the "wx_appid" config entry and registers
 * that id. Every other method returns early, or returns false, while the client is null.
 * requestWxLogin and sendPayReq only hand a request to the WeChat app, so they keep the caller's
 * listener in a public static field because the result does not come back through these calls.
 */
package com.pn.sdk.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatHelper {
    private static final String TAG = "PnSDK WechatHelper";
    /**
     * Stays null until regToWx creates it; if createWXAPI throws, the error is only printed and
     * the field keeps its previous value.
     */
    private static IWXAPI api;
    /**
     * Overwritten by each login request that passes the install check, so only the latest caller
     * is kept.
     */
    public static ILoginListener wechatLoginListener;
    /**
     * Set from the product on every payment request, before the install check, so only the most
     * recent listener is kept.
     */
    public static IWechatPaymentListener mWechatPayResultListener;
    public static final String TYPE_BIND = "bind";
    public static final String TYPE_LOGIN = "login";

    /**
     * Returns an empty string, not null, when the config has no value, and regToWx then registers
     * that empty id.
     */
    public static String getAppId() {
        PnLog.d(TAG, "getAppId()");
        String appId = PnConfigParameterUtil.getConfig("wx_appid");
        if (TextUtils.isEmpty(appId)) {
            PnLog.e(TAG, "getAppId(), not config wx appId , please check! return empty!");
            return "";
        }
        PnLog.i_permission(TAG, "appId :" + appId);
        return appId;
    }

    /**
     * 注册微信
     */
    public static void regToWx(Context context) {
        PnLog.d(TAG, "regToWx()");
        String appId = WechatHelper.getAppId();
        try {
            api = WXAPIFactory.createWXAPI(context, appId, false);
            PnLog.d(TAG, "regToWx(), registerApp appId: " + appId);
            api.registerApp(appId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求登录
     */
    public static void requestWxLogin(String type, ILoginListener loginListener) {
        PnLog.d(TAG, "requestWxLogin()");
        if (api == null) {
            PnLog.e(TAG, "requestWxLogin(), api is null , return!");
            return;
        }
        try {
            if (!api.isWXAppInstalled()) {
                PnLog.e(TAG, "WXApp not installed , return!!");
                PnMessage.showMessage("微信未安装!");
                return;
            }
            WechatHelper.wechatLoginListener = loginListener;
            PnLog.d(TAG, "实例化 SendAuth.Req");
            SendAuth.Req req = new SendAuth.Req();
            // WeChat echoes the state field back in its response, so passing TYPE_BIND or
            // TYPE_LOGIN here lets the reply tell a bind from a login.
            req.scope = "snsapi_userinfo";
            req.state = type;
            // sendReq only reports whether the request was handed to WeChat; the login result
            // arrives separately.
            PnLog.d(TAG, "requestWxLogin(), reqResult: " + api.sendReq(req));
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    /**
     * 发送支付
     */
    public static void sendPayReq(String payJson, PnProduct product) {
        PnLog.d(TAG, "wechat sendPayReq()");
        if (api == null) {
            PnLog.e(TAG, "sendPayReq()>> api is null , return!");
            return;
        }
        mWechatPayResultListener = product.mWeixinListener;
        try {
            if (!api.isWXAppInstalled()) {
                if (mWechatPayResultListener != null) {
                    PnLog.w(TAG, "WXApp not installed , notity!");
                    mWechatPayResultListener.onInstalled(false);
                }
                PnLog.e(TAG, "WXApp not installed , return!");
                return;
            }
            PayReq req = new PayReq();
            try {
                // Only keys that are present are copied, and a missing field stays unset. A parse
                // failure is printed, and the request is still sent with the fields set so far.
                JSONObject json = new JSONObject(payJson);
                if (json.has("appid")) {
                    req.appId = json.getString("appid");
                }
                if (json.has("partnerid")) {
                    req.partnerId = json.getString("partnerid");
                }
                if (json.has("prepayid")) {
                    req.prepayId = json.getString("prepayid");
                }
                if (json.has("package")) {
                    req.packageValue = json.getString("package");
                } else {
                    // When the JSON has no package entry, the fixed value WeChat uses for app
                    // payments is filled in.
                    req.packageValue = "Sign=WXPay";
                }
                if (json.has("noncestr")) {
                    req.nonceStr = json.getString("noncestr");
                }
                if (json.has("timestamp")) {
                    req.timeStamp = json.getString("timestamp");
                }
                if (json.has("sign")) {
                    req.sign = json.getString("sign");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // WeChat returns extData in its payment response, so the product id, order id and
            // amount carried here let the result be matched to the order.
            JSONObject extJson = new JSONObject();
            try {
                extJson.put("productid", product.mProductID);
                extJson.put("orderid", product.mOrderId);
                extJson.put("amount", product.mAmount);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            req.extData = extJson.toString();
            PnLog.d(TAG, "wechat sendPayReq()>> extData: " + req.extData);
            api.sendReq(req);
            PnLog.d(TAG, "wechat sendPayReq()>> end ");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断微信是否安装
     */
    public static boolean isWXAppInstalled() {
        // Returns false without asking WeChat when regToWx has not created the client.
        if (api == null) {
            PnLog.e(TAG, "wechat api is null ,return false");
            return false;
        }
        return api.isWXAppInstalled();
    }
}
