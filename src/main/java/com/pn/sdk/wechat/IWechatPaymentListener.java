package com.pn.sdk.wechat;

/**
 * Outcome of a WeChat payment, and whether WeChat is installed at all.
 */
public interface IWechatPaymentListener {
    void onPaymentSuccess(String result);

    void onError();

    void onCancel();

    void onInstalled(boolean isInstalled);
}
