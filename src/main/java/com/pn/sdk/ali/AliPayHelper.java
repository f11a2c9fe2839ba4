package com.pn.sdk.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pn.sdk.bean.PnProduct;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wrappWebview.JsUtils;

import java.util.Map;

/**
 * Pays an order through Alipay. Alipay blocks while it runs, so it runs on its own thread; the
 * outcome goes to the product's listener on the main thread.
 */
public class AliPayHelper {
    private static final String TAG = "PnSDK AliPayHelper";
    /**
     * Alipay's result status of a paid order.
     */
    private static final String STATUS_PAID = "9000";

    public static void aliPay(final Activity activity, final String orderInfo, final PnProduct product) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                PnLog.d(TAG, "aliPay(), result: " + result);
                final boolean paid = result != null && TextUtils.equals(result.get("resultStatus"), STATUS_PAID);
                JsUtils.executeMain(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            product.mAliListener.onPaymentSuccess();
                        } else {
                            product.mAliListener.onCancel();
                        }
                    }
                });
            }
        }).start();
    }
}
