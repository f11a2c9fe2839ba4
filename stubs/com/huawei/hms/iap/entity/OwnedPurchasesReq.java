// Stand-in for Huawei IAP's OwnedPurchasesReq (com.huawei.hms.iap.entity); not Huawei's code.
package com.huawei.hms.iap.entity;

/** priceType: 0 consumable, 1 non-consumable, 2 subscription. */
public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }
}
