// Stand-in for Huawei IAP's OwnedPurchasesResult (com.huawei.hms.iap.entity); not Huawei's code.
package com.huawei.hms.iap.entity;

import java.util.List;

/** The owned purchases' data (InAppPurchaseData JSON) and their signatures, index by index. */
public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
