// Stand-in for Alipay's payment call (com.alipay.sdk.app.PayTask); not Alipay's code.
// It hands the order to AlipayStore, whose answer is unpaid (6001, the user cancelled) unless a test set it.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order; the result holds "resultStatus", "result" and "memo". */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i("Alipay", (EnvUtils.isSandBox() ? "sandbox " : "") + "pay from " + activity.getPackageName() + ": " + orderInfo);
        return AlipayStore.pay(orderInfo);
    }
}
