// Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient); not Google's code.
// It answers from PlayStore: connections succeed, and a billing flow ends unpaid (USER_CANCELED) unless a test set its outcome.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // Answers reach the listeners on the main thread, as the store's service answers.
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; Play Billing's build() throws IllegalArgumentException unless this was
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Never throws here, even with no listener set; Play Billing's build() throws
         * IllegalArgumentException without a purchases listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Connects; a client that was ended can't connect again. */
    public void startConnection(BillingClientStateListener listener) {
        if (PlayStore.serviceDown()) {
            ready = false;
            main.post(listener::onBillingServiceDisconnected);
            return;
        }
        ready = !closed;
        BillingResult result = closed ? disconnected() : ok();
        main.post(() -> listener.onBillingSetupFinished(result));
    }

    public void endConnection() {
        ready = false;
        closed = true;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) && !PlayStore.subscriptionsUnsupported() ? ok()
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "feature not supported: " + feature);
    }

    /** The store's products of the params' type whose ids are in its list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = check(params.skuType);
        List<SkuDetails> found = result.getResponseCode() == BillingResponseCode.OK
                ? PlayStore.query(params.skuType, params.skus) : null;
        main.post(() -> listener.onSkuDetailsResponse(result, found));
    }

    /** Returns whether the flow started; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Here the whole flow completes at once, with no purchase screen, and its outcome is taken
        // from PlayStore; Play Billing shows the store's purchase screen and answers only when the
        // player leaves it.
        BillingResult launched = !ready ? disconnected() : params.skuDetails == null
                ? new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails is missing") : ok();
        BillingResult outcome = launched;
        List<Purchase> bought = null;
        if (launched.getResponseCode() == BillingResponseCode.OK) {
            int code = PlayStore.takeNextPurchaseResult();
            if (code == BillingResponseCode.OK && PlayStore.owns(params.skuDetails.type(), params.skuDetails.getSku())) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (code == BillingResponseCode.OK) {
                bought = new ArrayList<>();
                bought.add(PlayStore.buy(activity.getPackageName(), params));
            }
            outcome = new BillingResult(code, code == BillingResponseCode.USER_CANCELED ? "user canceled" : "");
        }
        BillingResult finalOutcome = outcome;
        List<Purchase> purchases = bought;
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(finalOutcome, purchases));
        return launched;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = !ready ? disconnected()
                : PlayStore.acknowledge(params.purchaseToken, params.developerPayload) ? ok() : notOwned();
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = !ready ? disconnected() : PlayStore.consume(params.purchaseToken) ? ok() : notOwned();
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /** The purchases of the type that the account owns. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        BillingResult result = check(skuType);
        List<Purchase> purchases = result.getResponseCode() == BillingResponseCode.OK
                ? PlayStore.getPurchases(skuType) : new ArrayList<>();
        main.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    /** The older, synchronous form of queryPurchasesAsync. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        BillingResult result = check(skuType);
        return new Purchase.PurchasesResult(result,
                result.getResponseCode() == BillingResponseCode.OK ? PlayStore.getPurchases(skuType) : null);
    }

    private BillingResult check(String skuType) {
        if (!ready) {
            return disconnected();
        }
        return TextUtils.isEmpty(skuType)
                ? new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be empty") : ok();
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected to the billing service");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }
}
