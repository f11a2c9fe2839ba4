// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api); not Google's code.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product read from its JSON (keys: productId, type, price, price_amount_micros, price_currency_code, ...). */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    /** The SkuType that the store files it under. */
    String type() {
        return json.optString("type");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
