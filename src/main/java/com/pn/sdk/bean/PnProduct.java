/*
 * Holds one purchase request: product and order IDs plus either an Ali or a WeChat payment
 * listener, set by whichever constructor is used, while the other listener stays null.
 */
package com.pn.sdk.bean;

import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.wechat.IWechatPaymentListener;

public class PnProduct {
    public String mProductID;
    public int mAmount;
    public IAliPaymentListener mAliListener;
    public IWechatPaymentListener mWeixinListener;
    public String mOrderId;

    /**
     * mAmount is not set here and stays 0.
     */
    public PnProduct(String productID, String orderId, IAliPaymentListener listener) {
        this.mProductID = productID;
        this.mOrderId = orderId;
        this.mAliListener = listener;
    }

    public PnProduct(String productID, String orderId, int amount, IWechatPaymentListener listener) {
        this.mProductID = productID;
        this.mOrderId = orderId;
        this.mAmount = amount;
        this.mWeixinListener = listener;
    }
}
