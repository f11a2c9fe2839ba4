// Stand-in for Huawei IAP's StartIapActivityResult (com.huawei.hms.iap.entity); not Huawei's code.
// The store's subscription screens are not rebuilt: starting one is logged.
package com.huawei.hms.iap.entity;

import android.app.Activity;
import android.util.Log;

public class StartIapActivityResult {
    private final StartIapActivityReq req;

    public StartIapActivityResult(StartIapActivityReq req) {
        this.req = req;
    }

    public void startActivity(Activity activity) {
        Log.i("HuaweiIap", "subscription screen " + req.getType() + " " + req.getSubscribeProductId());
    }
}
