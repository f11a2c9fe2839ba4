package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Answer of a subscriptions query: the valid subscriptions, or null when the query fails or
 * finds none.
 */
public interface IPurchaseResponseListener {
    void onPurchaseResponse(List<Purchase> purchases);
}
