// Stand-in for Huawei IAP's PurchaseResultInfo (com.huawei.hms.iap.entity); not Huawei's code.
package com.huawei.hms.iap.entity;

/** The cashier's answer: returnCode 0 paid (with the purchase's data and signature), 60000 cancelled, 60051 already owned. */
public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String inAppDataSignature) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
