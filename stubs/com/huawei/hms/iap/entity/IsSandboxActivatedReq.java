// Stand-in for Huawei IAP's IsSandboxActivatedReq (com.huawei.hms.iap.entity); not Huawei's code.
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedReq {
}
