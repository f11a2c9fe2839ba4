// Stand-in for the Huawei AppGallery store behind IAP (the account's products and purchases); not Huawei's code.
// Test hook: it holds nothing and sells nothing until a test's own call puts products, purchases or an outcome in.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class IapStore {
    /** Cashier return codes: paid, cancelled by the user, already owned; and the status of consuming what isn't owned. */
    public static final int PAID = 0;
    public static final int CANCELLED = 60000;
    public static final int ALREADY_OWNED = 60051;
    public static final int NOT_OWNED = 60052;

    static final String EXTRA_RETURN_CODE = "returnCode";
    static final String EXTRA_DATA = "inAppPurchaseData";
    static final String EXTRA_SIGNATURE = "inAppDataSignature";

    private static final List<ProductInfo> products = new ArrayList<>();
    private static final List<Owned> owned = new ArrayList<>();
    private static int nextPurchaseResult = CANCELLED;
    private static int orders;

    private static class Owned {
        final int priceType;
        final String data;
        final String signature;

        Owned(int priceType, String data, String signature) {
            this.priceType = priceType;
            this.data = data;
            this.signature = signature;
        }

        /** The purchase's data, or null when it can't be read. */
        InAppPurchaseData read() {
            try {
                return new InAppPurchaseData(data);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    private IapStore() {
    }

    /** Offers a product, under its priceType. */
    public static synchronized void addProduct(ProductInfo product) {
        products.add(product);
    }

    /** Gives the account a purchase of the priceType (0 consumable, 1 non-consumable, 2 subscription). */
    public static synchronized void addPurchase(int priceType, String inAppPurchaseData, String inAppSignature) {
        owned.add(new Owned(priceType, inAppPurchaseData, inAppSignature));
    }

    /** The cashier's answer to the next purchase only (PAID buys); otherwise the user cancels. */
    public static synchronized void setNextPurchaseResult(int returnCode) {
        nextPurchaseResult = returnCode;
    }

    /** The data (InAppPurchaseData JSON) of the purchases of the priceType that the account owns now. */
    public static synchronized List<String> getPurchases(int priceType) {
        List<String> found = new ArrayList<>();
        for (Owned purchase : owned) {
            if (purchase.priceType == priceType) {
                found.add(purchase.data);
            }
        }
        return found;
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        nextPurchaseResult = CANCELLED;
        orders = 0;
    }

    static synchronized List<String> signatures(int priceType) {
        List<String> found = new ArrayList<>();
        for (Owned purchase : owned) {
            if (purchase.priceType == priceType) {
                found.add(purchase.signature);
            }
        }
        return found;
    }

    static synchronized List<ProductInfo> products(int priceType, List<String> productIds) {
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo product : products) {
            if (product.getPriceType() == priceType && productIds != null && productIds.contains(product.getProductId())) {
                found.add(product);
            }
        }
        return found;
    }

    /** The cashier's answer to buying the product: the return code, and on payment the new purchase's data. */
    static synchronized Intent purchase(String packageName, String productId, int priceType) {
        int returnCode = nextPurchaseResult;
        nextPurchaseResult = CANCELLED;
        for (Owned purchase : owned) {
            InAppPurchaseData data = purchase.read();
            if (returnCode == PAID && purchase.priceType == priceType && data != null && data.getProductId().equals(productId)) {
                returnCode = ALREADY_OWNED;
            }
        }
        Intent answer = new Intent().putExtra(EXTRA_RETURN_CODE, returnCode);
        if (returnCode != PAID) {
            return answer;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.US, "HW.%04d", ++orders));
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("kind", priceType);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("consumptionState", 0);
            json.put("quantity", 1);
            json.put("subValid", priceType == 2);
            json.put("autoRenewing", priceType == 2);
            owned.add(new Owned(priceType, json.toString(), ""));
            return answer.putExtra(EXTRA_DATA, json.toString()).putExtra(EXTRA_SIGNATURE, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives up the owned purchase; returns its data marked consumed, or null when it isn't owned. */
    static synchronized String consume(String purchaseToken) {
        for (Iterator<Owned> it = owned.iterator(); it.hasNext(); ) {
            Owned purchase = it.next();
            InAppPurchaseData data = purchase.read();
            if (data != null && data.getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                try {
                    return new JSONObject(purchase.data).put("consumptionState", 1).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
