/*
 * Connects the plugin framework's payment calls to the Play Billing client. onInit connects,
 * reports readiness and then reports purchases the user already owns. pay looks up the product and
 * launches the purchase flow, and onPurchasesUpdated acknowledges each verified purchase and
 * passes it to notifyPayResult. notifyPayResult posts the signed purchase JSON to the order server
 * through NotifyPayResultAction and retries on failure; once the server accepts it, in-app items
 * are consumed and subscriptions acknowledged. Shared fields link these steps: orderInfo keeps the
 * last pay map, mIsPaying gates purchase updates, and mSubSkuMap records owned subscriptions so
 * that paying for one again notifies the server instead of buying. Results go back to the caller
 * as numeric codes through sendResult.
 */
package com.renvanex.ymnsdk.googleplay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renvanex.datafun.Datafun;
import com.renvanex.ymnsdk.feature.plugin.YmnPaymentInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own PurchasesUpdatedListener, so every purchase result from the billing client
 * arrives in onPurchasesUpdated.
 */
@YPlugin(
        entrance = YPlugin.Entrance.ACTIVITY,
        strategy = YPlugin.Policy.FORCE)
public class GooglePlayInterface extends YmnPaymentInterface implements PurchasesUpdatedListener {


    /**
     * Result codes for events specific to this plugin; the generic codes 200, 201, 202, 205 and
     * 206 are written inline at their sendResult calls.
     */
    private static final int GOOGLEPLAY_OWNED_SUB_SKU = 30016;
    private static final int GOOGLEPLAY_AUTOMATIC_ORDER = 30017;
    private static final int GOOGLEPLAY_GET_PRODUCT_INFO_SUCCESS = 30019;
    private static final int GOOGLEPLAY_GET_PRODUCT_INFO_FAIL = 30020;

    private static final String TAG = "YmnSdk_googlePlay";

    /**
     * Parameter map from the most recent pay call, later read for trade_code and
     * platform_notify_url; it is null until pay has run.
     */
    private Map<String, String> orderInfo;

    private static final String KEY_EXTRA = "extra";
    private static final String KEY_SKU = "sku";

    private BillingClient billingClient;
    /**
     * Set by pay and cleared when a notify finishes or a signature check fails; onPurchasesUpdated
     * ignores updates while it is false, and a disconnect while it is true reports a payment
     * failure.
     */
    private boolean mIsPaying;
    /**
     * Becomes true only after the first connection started in onInit succeeds; a disconnect before
     * that reports 206.
     */
    private boolean mIsInit;
    /**
     * Lets executeServiceRequest run work at once instead of reconnecting; onBillingSetupFinished
     * sets it on OK and onBillingServiceDisconnected clears it.
     */
    private boolean mIsServiceConnected;
    /**
     * Chosen by pay from feeType and read in onPurchasesUpdated to pick SUBS or INAPP for the
     * server notify.
     */
    private boolean mIsSub;

    /**
     * Maps sku to the owned, verified subscription purchase found by queryPurchases; a key present
     * here makes isAutoSubs true for that sku.
     */
    private HashMap<String, Purchase> mSubSkuMap = new HashMap<>();
    /**
     * Holds, per sku type, the whole purchase list from the last queryPurchases that found at
     * least one verified, purchased item; consumeAsync works through the INAPP entry.
     */
    private HashMap<String, List<Purchase>> mMissedPurchase = new HashMap<>();
    private Gson mGson = new Gson();
    /**
     * Number of retries after the first notify attempt: with 3, notifyPayResult is called with 3,
     * 2, 1 and 0, so up to four posts are made before failure is reported.
     */
    private static int MAX_NOTIFY_COUNT = 3;
    private static final int RC_REQUEST = 10001; // Arbitrary request code


    public GooglePlayInterface() {
    }

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        if (context instanceof Activity) {
            // enablePendingPurchases is needed to build the client, and setListener(this) routes
            // purchase results to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    mIsInit = true;
                    sendResult(205, "初始化成功");
                    // Runs only after a successful connection, so owned purchases are reported
                    // right after the 205 result.
                    queryPurchases();
                }
            });
        }

    }

    @Override
    public void pay(final Map<String, String> map) {
        // Stored before any checks so that the billing callbacks and URL getters see this order
        // even if validation fails.
        orderInfo = map;
        mIsPaying = true;
        String clientCallback = map.get("client_callback");
        if (TextUtils.isEmpty(clientCallback)) {
            sendResult(201, "支付失败数据非法（client callback is null）");
            return;
        }
        // Reset for each call so a previous subscription order does not carry over.
        mIsSub = false;
        try {
            JSONObject orderCallback = new JSONObject(clientCallback);
            String sku = "";
            // optString returns an empty string for a missing key, so sku is empty when
            // client_callback has none.
            if (orderCallback.optString(KEY_SKU) != null) {
                sku = orderCallback.optString(KEY_SKU);
            }
            final List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            String billingType = BillingClient.SkuType.INAPP;
            if (orderCallback.optString("feeType") != null && !TextUtils.isEmpty(orderCallback.optString("feeType")) && orderCallback.optString("feeType").equals("2")) {
                billingType = BillingClient.SkuType.SUBS;
            }
            if (billingType.equals(BillingClient.SkuType.SUBS)) {
                mIsSub = true;
                if (!areSubscriptionsSupported()) {
                    sendResult(201, "不支持订阅类型");
                    return;
                }
                if (isAutoSubs(sku)) { //自动续费
                    notifyPayResult(map.get("trade_code"), mSubSkuMap.get(sku), MAX_NOTIFY_COUNT);
                    return;
                }
            }
            final String finalBillingType = billingType;
            // Connects again before each product query rather than relying on mIsServiceConnected.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(finalBillingType).build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            // Only the first returned product is bought; an empty or null list
                            // launches nothing and sends no result.
                            if (list != null && list.size() > 0) {
                                // role_id becomes the account id and getOrderId() the profile id;
                                // notifyPayResult reads the profile id back through
                                // getAccountIdentifiers when the purchase has no developer
                                // payload.
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0))
                                        .setObfuscatedAccountId(map.get("role_id")).setObfuscatedProfileId(getOrderId()).build();
                                billingClient.launchBillingFlow(getActivity(), flowParams);
                            }
                        }
                    });
                }
            });

        } catch (JSONException e) {
            // A malformed client_callback only prints the stack trace: no result is sent and
            // mIsPaying stays true.
            e.printStackTrace();
        }

    }

    /**
     * Takes a JSON array string of product ids and a sku type and reports a JSON object keyed by
     * sku. Example: ["gold"] gives {"gold":{"price":…,"priceAmount":…,"currencyCode":…}}, where
     * priceAmount is in micros, so 990000 means 0.99.
     */
    @YFunction(name = "googleplay_get_products")
    public void getGpProductInfo(String productIdArray, final String type) { //根据所传商品id的json数组，获取商品信息
        List<String> productIds = new ArrayList<>();
        try {
            // Input that does not parse leaves the list empty or partial; an empty list is
            // reported as failure just below.
            JSONArray productJsonArray = new JSONArray(productIdArray);
            for (int i = 0; i < productJsonArray.length(); i++) {
                productIds.add(productJsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (productIds.size() <= 0) {
            sendResult(GOOGLEPLAY_GET_PRODUCT_INFO_FAIL, "productId is empty");
            return;
        }
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(productIds).setType(type);

        // Queries straight away without startServiceConnection, unlike pay.
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                try {
                    if (list != null && list.size() > 0) {
                        JSONObject jsonObject = new JSONObject();
                        for (SkuDetails sd : list) {
                            String sku = sd.getSku();
                            JSONObject skuObject = new JSONObject();
                            skuObject.put("price", sd.getPrice());
                            skuObject.put("priceAmount", sd.getPriceAmountMicros());
                            skuObject.put("currencyCode", sd.getPriceCurrencyCode());
                            jsonObject.put(sku, skuObject);
                        }
                        sendResult(GOOGLEPLAY_GET_PRODUCT_INFO_SUCCESS, jsonObject.toString());
                    } else {
                        // The failure message carries the billing response code, because the
                        // detail list is empty or null.
                        sendResult(GOOGLEPLAY_GET_PRODUCT_INFO_FAIL, "response code : " + billingResult.getResponseCode());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Check if subscriptions are supported for current client
     * <p>
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "areSubscriptionsSupported() got an error response: " + billingResult);
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query owned in-app and subscription purchases and report the purchased ones
     */
    public void queryPurchases() {
        // Runs at once if connected, otherwise after a connection succeeds.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The billing client's synchronous query of locally cached purchases of the given
                // type.
                final Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            Log.e(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                            continue;
                        }
                        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                            // Stores the whole list, including items that failed the signature
                            // check, once any verified purchased item is found.
                            if (purchasesResult.getPurchasesList().size() > 0) {
                                mMissedPurchase.put(BillingClient.SkuType.INAPP, purchasesResult.getPurchasesList());
                            }
                            // Each verified purchased in-app item is reported to the order server,
                            // which leads to consumption on success.
                            notifyPayResult(BillingClient.SkuType.INAPP, purchase, MAX_NOTIFY_COUNT);
                        }
                    }
                }

                if (areSubscriptionsSupported()) {
                    final Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : subscriptionResult.getPurchasesList()) {
                            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                                Log.e(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                                continue;
                            }
                            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                if (subscriptionResult.getPurchasesList().size() > 0) {
                                    mMissedPurchase.put(BillingClient.SkuType.SUBS, subscriptionResult.getPurchasesList());
                                }
                                // Recording the subscription makes pay treat the same sku as
                                // already owned.
                                mSubSkuMap.put(purchase.getSku(), purchase);
                                sendResult(GOOGLEPLAY_OWNED_SUB_SKU, purchase.getSku());
                                // Asks the server to check the owned subscription; a response code
                                // of 0 reports GOOGLEPLAY_AUTOMATIC_ORDER.
                                checkSubOrder(purchase, MAX_NOTIFY_COUNT);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs executeOnSuccess only when setup returns OK; other setup codes run nothing and send no
     * result.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Cleared so that the next executeServiceRequest reconnects first.
                mIsServiceConnected = false;
                Log.e(TAG, "与GooglePlay断开连接");
                if (!mIsInit) { // 在调用 pay 时并没有初始化成功
                    sendResult(206, "初始化失败");
                }
                if (mIsPaying) { // 在调用pay时，被中断，需要回调支付失败
                    sendResult(201, "与GooglePlay断开连接");
                }
            }
        });
    }

    private void executeServiceRequest(final Runnable runnable) {
        // Reconnects only when no OK setup has been seen since the last disconnect.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * A platform_notify_url from the last pay map takes priority; otherwise the server host is
     * followed by /v1/notify/googleplayPayNotify.
     */
    public String getOrderNotifyUrl() {
        if (orderInfo != null) {
            String platformUrl = orderInfo.get("platform_notify_url");
            if (!TextUtils.isEmpty(platformUrl)) {
                return platformUrl;
            }
        }
        return String.format("%s/v1/notify/googleplayPayNotify", getServerHost());
    }

    /**
     * The same platform_notify_url override applies, so when it is set both getters return the
     * same URL; otherwise the path ends in /queryOrder.
     */
    public String getQueryOrderNotifyUrl() {
        if (orderInfo != null) {
            String platformUrl = orderInfo.get("platform_notify_url");
            if (!TextUtils.isEmpty(platformUrl)) {
                return platformUrl;
            }
        }
        return String.format("%s/v1/notify/googleplayPayNotify/queryOrder", getServerHost());
    }


    @Override
    public String getPluginName() {
        return "googleplay";
    }

    @Override
    public String getPluginId() {
        // Equals the value of GOOGLEPLAY_OWNED_SUB_SKU and is sent to the server as platform_id.
        return "30016";
    }

    /**
     * 插件版本
     */
    @Override
    public int getPluginVersion() {
        return 16;
    }


    /**
     * 插件SDK版本
     */
    @Override
    public String getSdkVersion() {
        return "6.0.1";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Updates that arrive outside a pay call are logged and dropped.
        if (!mIsPaying) {
            Log.e(TAG, "不是正常购买状态");
            return;
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                // handlePurchase only logs the result of its own signature check; the check below
                // decides what happens next.
                handlePurchase(purchase);
                // A bad signature ends the paying state and reports 201, but later purchases in
                // the same list are still handled.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    mIsPaying = false;
                    sendResult(201, "purchase signature error");
                    continue;
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The purchase is acknowledged with trade_code as developer payload before the
                    // server is notified; the notify runs whatever the acknowledgement result is.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).setDeveloperPayload(orderInfo.get("trade_code"))
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // mIsSub set by pay decides whether the notify consumes the purchase
                            // (INAPP) or acknowledges it again (SUBS).
                            String payType = mIsSub ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
                            notifyPayResult(payType, purchase, MAX_NOTIFY_COUNT);
                        }
                    });
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.e(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            sendResult(202, "用户取消");
        } else {
            // Handle any other error codes.
            Log.e(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            // Any other response code reports the billing library's debug message with code 201.
            sendResult(201, billingResult.getDebugMessage());
        }


    }

    // Handles the purchase
    private void handlePurchase(Purchase purchase) {
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        String signData = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        // Invalid signatures are only logged here; onPurchasesUpdated and queryPurchases run their
        // own check.
        if (!verifyValidSignature(signData, signature)) {
            // Invalid purchase
            Log.e(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");

            return;
        }
        // else ok to continue
        Log.e(TAG, "Got a verified purchase: " + purchase);


    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     *
     * @param signedData signed data sign
     * @param signature  signature
     * @return Validate signature
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // The public key comes from the plugin property base64EncodedPublicKey; an IOException
            // counts as a failed check.
            return Security.verifyPurchase(getPropertie("base64EncodedPublicKey"), signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Posts an owned subscription to the query-order URL with an empty sub_order and reports
     * GOOGLEPLAY_AUTOMATIC_ORDER when the server answers code 0; a failure is only logged.
     */
    private void checkSubOrder(final Purchase purchase, int maxNotifyCount) {
        final String signature = purchase.getSignature();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(201, "purchase json error");
            return;
        }
        final String orderID = "";
        Log.e(TAG, "sku____" + purchase.getSku() + "\n jsonData___" + jsonObject + "\n signature__" + signature);
        NotifyPayResultAction.request(GooglePlayInterface.this, orderID, getQueryOrderNotifyUrl(), jsonObject, signature, new NetResultCallback() {
            @Override
            void onSuccess(JSONObject responseBody) {
                Map<String, Object> mapStr = getMap(String.valueOf(responseBody));
                // The server's "code" field is turned into a string and parsed, so a numeric 0 or
                // the string "0" both count as success.
                int code = Integer.valueOf(String.valueOf(mapStr.get("code")));
                if (code == 0) {
                    sendResult(GOOGLEPLAY_AUTOMATIC_ORDER, purchase.getSku());
                    Logger.e(TAG, "检验订单");
                }
            }

            @Override
            void onFailure(int code, String msg) {
                Logger.e(TAG, msg);
            }
        });
    }

    private boolean isAutoSubs(String sku) {
        return mSubSkuMap.containsKey(sku);
    }

    private void notifyPayResult(final String type, final Purchase purchase, final int maxNotifyCount) {
        // The Datafun event value marks the step: "1" at each attempt, "2" after server success,
        // "3" after the last retry fails.
        Datafun.onEvent("1070102", "1");
        final String signature = purchase.getSignature();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(201, "purchase json error");
            return;
        }
        String orderID = purchase.getDeveloperPayload();
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

        if (isAutoSubs(purchase.getSku())) {
            orderID = orderInfo.get("trade_code");
        } else {
            if (TextUtils.isEmpty(orderID) || orderID == null) {
                if (accountIdentifiers.getObfuscatedProfileId() != null) {
                    orderID = accountIdentifiers.getObfuscatedProfileId();
                } else {
                    orderID = orderInfo.get("trade_code");
                }
            }
        }
        NotifyPayResultAction.request(GooglePlayInterface.this, orderID, getOrderNotifyUrl(), jsonObject, signature, new NetResultCallback() {
            @Override
            void onSuccess(JSONObject responseBody) {
                mIsPaying = false;
                // The success result is posted to the UI thread because the HTTP callback may
                // arrive on another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendResult(200, "pay success");
                    }
                });

                // In-app purchases are consumed only after the server has accepted them;
                // subscriptions are acknowledged instead, since they cannot be consumed.
                if (type.equals(BillingClient.SkuType.INAPP)) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            Log.e(TAG, "消耗成功");
                        }
                    });
                } else {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Log.e(TAG, "订阅成功");
                        }
                    });
                }
                Datafun.onEvent("1070102", "2");
            }

            @Override
            void onFailure(final int code, final String msg) {
                // Retries by calling itself with one fewer attempt left, with the same type and
                // purchase.
                if (maxNotifyCount > 0) {
                    notifyPayResult(type, purchase, maxNotifyCount - 1);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mIsPaying is cleared only on final failure, so a retry in progress
                            // still counts as paying.
                            mIsPaying = false;
                            sendResult(201, String.format("notify pay result failure, %d | %s", code, msg));
                        }
                    });
                    Datafun.onEvent("1070102", "3");
                }
            }
        });
    }

    @YFunction(name = "consumeAsync")
    public void consumeAsync() {
        // Consumes every in-app purchase stored by the last queryPurchases; it does nothing if
        // none were stored, and the stored list is kept.
        List<Purchase> missedPurchases = mMissedPurchase.get(BillingClient.SkuType.INAPP);
        if (missedPurchases == null) {
            return;
        }
        for (Purchase purchase : missedPurchases) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    Log.e(TAG, "消耗成功");
                }
            });
        }
    }

    /**
     * Copies the top-level keys of a JSON object into a map, with nested values left as org.json
     * objects; it returns null when the string does not parse.
     */
    public static Map<String, Object> getMap(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> iterators = jsonObject.keys();
            Map<String, Object> valueMap = new HashMap<>();
            while (iterators.hasNext()) {
                String key = iterators.next();
                Object value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
