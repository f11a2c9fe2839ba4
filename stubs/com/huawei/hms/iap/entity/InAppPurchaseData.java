// Stand-in for Huawei IAP's InAppPurchaseData (com.huawei.hms.iap.entity), a purchase's data; not Huawei's code.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from its JSON, whose keys are the getters' names without "get"/"is" (orderId, productId,
 * purchaseToken, purchaseState, consumptionState, kind, subValid, ...). purchaseState 0 is paid (-1 when absent);
 * consumptionState 0 is not yet consumed; kind is the priceType.
 */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String inAppPurchaseData) throws JSONException {
        this.json = new JSONObject(inAppPurchaseData);
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public long getExpirationDate() {
        return json.optLong("expirationDate");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getQuantity() {
        return json.optInt("quantity");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public int getAccountFlag() {
        return json.optInt("accountFlag");
    }

    public String getSubscriptionId() {
        return json.optString("subscriptionId");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getPayOrderId() {
        return json.optString("payOrderId");
    }

    public String getPayType() {
        return json.optString("payType");
    }

    public long getPrice() {
        return json.optLong("price");
    }

    public long getOriPurchaseTime() {
        return json.optLong("oriPurchaseTime");
    }

    public String getOriSubscriptionId() {
        return json.optString("oriSubscriptionId");
    }

    public int getPurchaseType() {
        return json.optInt("purchaseType");
    }

    public long getRenewPrice() {
        return json.optLong("renewPrice");
    }

    public int getRenewStatus() {
        return json.optInt("renewStatus");
    }

    public long getResumeTime() {
        return json.optLong("resumeTime");
    }

    public int getRetryFlag() {
        return json.optInt("retryFlag");
    }

    public int getTrialFlag() {
        return json.optInt("trialFlag");
    }

    public String getApplicationId() {
        return json.optString("applicationId");
    }

    public int getCancelledSubKeepDays() {
        return json.optInt("cancelledSubKeepDays");
    }

    public long getCancellationTime() {
        return json.optLong("cancellationTime");
    }

    public int getCancelReason() {
        return json.optInt("cancelReason");
    }

    public long getCancelTime() {
        return json.optLong("cancelTime");
    }

    public int getCancelWay() {
        return json.optInt("cancelWay");
    }

    public int getConsumptionState() {
        return json.optInt("consumptionState");
    }

    public String getCountry() {
        return json.optString("country");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public long getDaysLasted() {
        return json.optLong("daysLasted");
    }

    public int getDeferFlag() {
        return json.optInt("deferFlag");
    }

    public String getDeveloperChallenge() {
        return json.optString("developerChallenge");
    }

    public int getExpirationIntent() {
        return json.optInt("expirationIntent");
    }

    public long getGraceExpirationTime() {
        return json.optLong("graceExpirationTime");
    }

    public int getIntroductoryFlag() {
        return json.optInt("introductoryFlag");
    }

    public int getKind() {
        return json.optInt("kind");
    }

    public String getLastOrderId() {
        return json.optString("lastOrderId");
    }

    public int getNotifyClosed() {
        return json.optInt("notifyClosed");
    }

    public int getNumOfDiscount() {
        return json.optInt("numOfDiscount");
    }

    public long getNumOfPeriods() {
        return json.optLong("numOfPeriods");
    }

    public int getPriceConsentStatus() {
        return json.optInt("priceConsentStatus");
    }

    public String getProductGroup() {
        return json.optString("productGroup");
    }

    public boolean isSubValid() {
        return json.optBoolean("subValid");
    }
}
