// Stand-in for Huawei IAP's IsEnvReadyResult (com.huawei.hms.iap.entity); not Huawei's code.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    /** The carrier that bills the purchases; none here, payment goes through the store. */
    public String getCarrierId() {
        return null;
    }
}
