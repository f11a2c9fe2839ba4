package com.pn.sdk.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Answer of a product query: the products found, or null when the query failed.
 */
public interface ISkuDetailsResponseListener {
    void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);
}
