// Stand-in for Huawei IAP's entry point (com.huawei.hms.iap.Iap); not Huawei's code.
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {
    public static IapClient getIapClient(Context context) {
        return new IapClient(context);
    }
}
