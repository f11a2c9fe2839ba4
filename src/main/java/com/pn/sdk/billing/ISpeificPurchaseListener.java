package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * Answer of a query for one subscription: its purchase, or null when it is not owned or not valid.
 */
public interface ISpeificPurchaseListener {
    void onPurchaseResponse(Purchase purchase);
}
