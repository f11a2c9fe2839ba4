package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * What a BillingManager reports back to its owner during setup, purchase and consumption.
 */
public interface IBillingUpdatesListener {
    void onBillingClientSetupFinished(boolean success);

    void onConsumeFinished(String purchaseToken, int result);

    void launchBillingFlow();

    void onBillingStates(int states);

    void onPurchaseUpdate(Purchase purchase, boolean isPurchasing);
}
