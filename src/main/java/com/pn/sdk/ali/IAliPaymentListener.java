package com.pn.sdk.ali;

/**
 * Outcome of an Alipay payment.
 */
public interface IAliPaymentListener {
    void onPaymentSuccess();

    void onCancel();
}
