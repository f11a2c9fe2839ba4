/*
 * Turns a Google Play Billing response code into log output. Every code is first logged at debug
 * level. A known code then adds a Chinese description at a level that matches its severity.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.pn.sdk.utils.PnLog;

public class BillingUtils {
    private static final String TAG = "SDK BillingUtils";

    /**
     * 输出Google Play billing response code的log信息
     * @param responseCode
     */
    public static void OutputBillingResponseCodeLog(int responseCode){
        PnLog.d(TAG, "OutputBillingResponseCodeLog>>  BillingResponseCode: " + responseCode);
        // OK is logged at debug level, USER_CANCELED at warning, and every other listed code at
        // error, so a user backing out of a purchase is not reported as a failure.
        switch (responseCode){
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT://超时
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  " +
                        "Google play 超时");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED://当前设备上的Play商店不支持请求的功能
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  " +
                        "当前设备上的Play商店不支持请求的功能");
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED://Play Store服务现在没有连接
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  Play Store服务现在没有连接");
                break;
            case BillingClient.BillingResponseCode.OK://成功
                PnLog.d(TAG, "OutputBillingResponseCodeLog>>  Success");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED://用户取消
                PnLog.w(TAG, "OutputBillingResponseCodeLog>>  用户取消");
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE://网络问题，网络不可用
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  网络不可用");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE://请求的类型不支持结算API版本
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  " +
                        "请求的类型不支持结算API版本");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE://请求的产品无法购买
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  " +
                        "请求的产品无法购买");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR://是否签名错误，是否正确设置，是否缺少权限！！
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  是否签名错误，是否正确设置，是否缺少权限！！");
                break;
            case BillingClient.BillingResponseCode.ERROR://API操作期间发生致命错误
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  " +
                        "API操作期间发生致命错误");
                break;
            // The description says the owned item must be consumed; until that happens, buying the
            // same item again returns this code. ITEM_NOT_OWNED below is the opposite case: a
            // consume on an item not held.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED://存在已经购买的商品，需要消费掉
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  " +
                        "存在已经购买的商品，需要消费掉");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED://由于未拥有物品而无法消费
                PnLog.e(TAG, "OutputBillingResponseCodeLog>>  " +
                        "由于未拥有物品而无法消费");
                break;
            // An unlisted code gets only the debug line from the top. Nothing is thrown or
            // returned, so a caller cannot tell a known code from an unknown one.
            default:
                break;
        }
    }
}
