// Stand-in for the Google Play store behind Play Billing (the account's products and purchases); not Google's code.
// Test hook: it holds nothing and sells nothing until a test's own call puts products, purchases or an outcome in.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static int nextPurchaseResult = BillingClient.BillingResponseCode.USER_CANCELED;
    private static int orders;
    private static boolean serviceDown;
    private static boolean subscriptionsUnsupported;

    private PlayStore() {
    }

    /** Offers a product, under the SkuType in its JSON "type". */
    public static synchronized void addSkuDetails(SkuDetails details) {
        products.add(details);
    }

    /** Gives the account a purchase of the SkuType. */
    public static synchronized void addPurchase(String skuType, Purchase purchase) {
        owned(skuType).add(purchase);
    }

    /** The outcome of the next billing flow only (a BillingResponseCode; OK buys); otherwise the user cancels. */
    public static synchronized void setNextPurchaseResult(int responseCode) {
        nextPurchaseResult = responseCode;
    }

    /** While down, the store's service drops each connection before its setup finishes. */
    public static synchronized void setServiceDown(boolean down) {
        serviceDown = down;
    }

    /** A store that sells no subscriptions on this device. */
    public static synchronized void setSubscriptionsUnsupported(boolean unsupported) {
        subscriptionsUnsupported = unsupported;
    }

    /** The purchases of the SkuType that the account owns now. */
    public static synchronized List<Purchase> getPurchases(String skuType) {
        return new ArrayList<>(owned(skuType));
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        nextPurchaseResult = BillingClient.BillingResponseCode.USER_CANCELED;
        orders = 0;
        serviceDown = false;
        subscriptionsUnsupported = false;
    }

    static synchronized boolean serviceDown() {
        return serviceDown;
    }

    static synchronized boolean subscriptionsUnsupported() {
        return subscriptionsUnsupported;
    }

    static synchronized List<SkuDetails> query(String skuType, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (details.type().equals(skuType) && skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized int takeNextPurchaseResult() {
        int result = nextPurchaseResult;
        nextPurchaseResult = BillingClient.BillingResponseCode.USER_CANCELED;
        return result;
    }

    static synchronized boolean owns(String skuType, String sku) {
        for (Purchase purchase : owned(skuType)) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** Writes a purchase of the flow's product, keeps it as owned and returns it. */
    static synchronized Purchase buy(String packageName, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.US, "GPA.%04d", ++orders));
            json.put("packageName", packageName);
            json.put("productId", params.skuDetails.getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            json.put("obfuscatedProfileId", params.obfuscatedProfileId);
            // Unsigned: no key of the app's signs it.
            Purchase purchase = new Purchase(json.toString(), "");
            owned(params.skuDetails.type()).add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the owned purchase acknowledged, with the payload when one is given; false when it isn't owned. */
    static synchronized boolean acknowledge(String purchaseToken, String developerPayload) {
        for (List<Purchase> purchases : owned.values()) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    try {
                        JSONObject json = new JSONObject(purchase.getOriginalJson());
                        json.put("acknowledged", true);
                        if (developerPayload != null) {
                            json.put("developerPayload", developerPayload);
                        }
                        purchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** The account gives the in-app purchase up; false when it owns no such one (subscriptions aren't consumed). */
    static synchronized boolean consume(String purchaseToken) {
        return owned(BillingClient.SkuType.INAPP).removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }

    private static List<Purchase> owned(String skuType) {
        return owned.computeIfAbsent(skuType, type -> new ArrayList<>());
    }
}
