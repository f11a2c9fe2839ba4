package com.pn.sdk.huawei;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

/**
 * A Huawei purchase that keeps its raw data and signature, which the receipt sent to the server
 * needs.
 */
public class InAppPurchaseDataMy extends InAppPurchaseData {
    private final String inAppPurchaseData;
    private final String inAppSignature;

    public InAppPurchaseDataMy(String inAppPurchaseData, String inAppSignature) throws JSONException {
        super(inAppPurchaseData);
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppSignature = inAppSignature;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppSignature() {
        return inAppSignature;
    }
}
