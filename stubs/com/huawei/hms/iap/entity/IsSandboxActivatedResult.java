// Stand-in for Huawei IAP's IsSandboxActivatedResult (com.huawei.hms.iap.entity); not Huawei's code.
package com.huawei.hms.iap.entity;

public class IsSandboxActivatedResult {
}
