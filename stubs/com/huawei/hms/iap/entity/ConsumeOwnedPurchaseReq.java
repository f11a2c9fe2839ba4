// Stand-in for Huawei IAP's ConsumeOwnedPurchaseReq (com.huawei.hms.iap.entity); not Huawei's code.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
