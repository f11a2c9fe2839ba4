// Stand-in for Huawei IAP's ProductInfo (com.huawei.hms.iap.entity), a product the store sells; not Huawei's code.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product read from JSON whose keys are the getters' names without "get" (productId, priceType, price,
 * microsPrice, currency, productName, ...). priceType: 0 consumable, 1 non-consumable, 2 subscription.
 */
public class ProductInfo {
    private final JSONObject json;

    public ProductInfo(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public int getStatus() {
        return json.optInt("status");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public int getPriceType() {
        return json.optInt("priceType");
    }

    public long getMicrosPrice() {
        return json.optLong("microsPrice");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getOriginalMicroPrice() {
        return json.optLong("originalMicroPrice");
    }

    public String getOriginalLocalPrice() {
        return json.optString("originalLocalPrice");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getProductDesc() {
        return json.optString("productDesc");
    }

    public String getSubPeriod() {
        return json.optString("subPeriod");
    }

    public String getSubSpecialPrice() {
        return json.optString("subSpecialPrice");
    }

    public long getSubSpecialPriceMicros() {
        return json.optLong("subSpecialPriceMicros");
    }

    public String getSubSpecialPeriod() {
        return json.optString("subSpecialPeriod");
    }

    public int getSubSpecialPeriodCycles() {
        return json.optInt("subSpecialPeriodCycles");
    }

    public String getSubFreeTrialPeriod() {
        return json.optString("subFreeTrialPeriod");
    }

    public String getSubGroupId() {
        return json.optString("subGroupId");
    }

    public String getSubGroupTitle() {
        return json.optString("subGroupTitle");
    }

    public int getSubProductLevel() {
        return json.optInt("subProductLevel");
    }

    public int getOfferUsedStatus() {
        return json.optInt("offerUsedStatus");
    }
}
