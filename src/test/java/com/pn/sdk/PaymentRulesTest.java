/*
 * Robolectric tests of payment rules built on the shared PaymentTestCase fixture and the PlayStore
 * test store: how BillingManager turns store answers into toasts, state reports and purchase
 * updates; how the page bridge JsApi answers getProduct, pay and finishTransaction; the pay
 * cool-down; Huawei-to-Google purchase conversion; price formatting; the delayed repurchase query;
 * and which products the products page reports. Some tests swap JsApi's private billing manager by
 * reflection for a stub that answers with a chosen code.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.billing.IBillingUpdatesListener;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.huawei.HuaweiToGoogleHelper;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules and error paths that the payment and store jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest extends PaymentTestCase {

    @Test
    public void aPurchaseOutcomeReachesTheOwnerByItsCodeAndShowsTheFailureDuringAPurchase() throws Exception {
        // Gives the tw language two templates, so each failure toast shows which template was used
        // and the code filled into {0}.
        PnSP.put("translateContent", "{\"tw\":{\"ERROR_INFO_RETRY\":\"retry {0}\",\"ERROR_INFO\":\"restart {0}\"}}");
        PnSDK.setLanguage("tw");
        List<Integer> states = new ArrayList<>();
        List<Purchase> updates = new ArrayList<>();
        BillingManager manager = new BillingManager(game, new IBillingUpdatesListener() {
            public void onBillingClientSetupFinished(boolean success) {
            }

            public void onConsumeFinished(String purchaseToken, int result) {
            }

            public void launchBillingFlow() {
            }

            public void onBillingStates(int state) {
                states.add(state);
            }

            public void onPurchaseUpdate(Purchase purchase, boolean isPurchasing) {
                updates.add(purchase);
            }
        });
        manager.initiatePurchaseFlow(null); // a purchase flow is under way
        int[] codes = {BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.ERROR, BillingResponseCode.DEVELOPER_ERROR,
                BillingResponseCode.SERVICE_TIMEOUT, BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.USER_CANCELED};
        // Pairs with codes by index: ERROR, DEVELOPER_ERROR and SERVICE_TIMEOUT use the retry
        // template, the other three the restart one, each with its own two-digit code.
        String[] shown = {"restart 05", "retry 13", "retry 06", "retry 07", "restart 15", "restart 15"};
        for (int i = 0; i < codes.length; i++) {
            manager.onPurchasesUpdated(new BillingResult(codes[i], ""), null);
            idle();
            assertEquals(shown[i], ShadowToast.getTextOfLatestToast());
            // Every code also reaches onBillingStates, in the order sent.
            assertEquals(codes[i], (int) states.get(i));
        }
        // No failure produces a purchase update.
        assertTrue(updates.isEmpty());

        // purchaseState 2 makes this purchase pending.
        Purchase pending = new Purchase("{\"productId\":\"card\",\"purchaseState\":2}", "");
        Purchase gem = purchase("gem", false);
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        manager.onPurchasesUpdated(ok, Arrays.asList(gem, pending)); // the last one counts, and a pending one waits
        manager.onPurchasesUpdated(ok, Arrays.asList(pending, gem));
        manager.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, ""), Arrays.asList(gem));
        manager.onPurchasesUpdated(ok, null);
        // Traced: the first call ends on the pending purchase and sends nothing, the second ends
        // on gem, ITEM_ALREADY_OWNED still passes gem on, and OK with a null list sends null.
        assertEquals(Arrays.asList(gem, gem, null), updates);
    }

    @Test
    public void googlePayFindsSubscriptionsAndAnswersFailuresWithoutAPurchase() throws Exception {
        PlayStore.addSkuDetails(new SkuDetails("{\"productId\":\"gem\",\"type\":\"subs\",\"price_currency_code\":\"USD\"}"));
        BaseFragment page = top(deliveryPage());
        // A subscription-type product is found by getProduct, answered as its currency and id; an
        // unknown id answers null.
        assertEquals("{\"currency\":\"USD\",\"productid\":\"gem\"}", ask(page, call("getProduct", "productid", "gem")).toString());
        assertNull(ask(page, call("getProduct", "productid", "gold")));

        send(page, pay("google"));
        assertEquals("{\"promiseId\":\"1\",\"error\":\"\"}", promise(page).toString()); // the user cancelled
        PlayStore.setNextPurchaseResult(BillingResponseCode.ERROR);
        send(page, pay("google"));
        // ERROR also settles the promise with an empty error and toasts, shown as the bare key
        // because no translation table is set in this test.
        assertEquals("{\"promiseId\":\"1\",\"error\":\"\"}", promise(page).toString());
        assertEquals("ERROR_INFO_RETRY", ShadowToast.getTextOfLatestToast());
        PlayStore.setNextPurchaseResult(BillingResponseCode.OK);
        // Once the store returns OK, pay answers with the purchase, its productid gem.
        assertEquals("gem", ((JSONObject) ask(page, pay("google"))).get("productid"));

        // A store that answers the product query with a code: 12 when not connected, 10 for bad parameters.
        int[] code = {0};
        Field field = JsApi.class.getDeclaredField("mBillingManager");
        field.setAccessible(true);
        // The stub replaces the bridge's billing manager so getProduct sees exactly the code held
        // in code[0]; the array lets the anonymous class read a value the test changes.
        field.set(web(page).getJavascriptInterface("PnSDKNative"), new BillingManager(page.getActivity(), null) {
            @Override
            public void queryProductDetailsAsync(String type, List<String> ids, SkuDetailsResponseListener listener) {
                listener.onSkuDetailsResponse(new BillingResult(code[0], ""), new ArrayList<>());
            }
        });
        code[0] = BillingResponseCode.SERVICE_DISCONNECTED;
        send(page, call("getProduct", "productid", "gem"));
        assertEquals("12", promise(page).get("error"));
        code[0] = BillingResponseCode.DEVELOPER_ERROR;
        send(page, call("getProduct", "productid", "gem"));
        assertEquals("10", promise(page).get("error"));
    }

    @Test
    public void aPaymentWaits3SecondsAfterTheLastUnlessThePageEndedIt() throws Exception {
        signIn();
        long now = System.currentTimeMillis() / 1000L;
        // lastClick is in seconds: a click 2 s ago blocks the payment, so no activity starts.
        PnUtils.lastClick = now - 2;
        PnSDK.payWithProductID(game, "gem", "s1", "n1", null);
        assertNull(shadowOf(game).getNextStartedActivity());
        PnUtils.lastClick = now - 3;
        BaseFragment page = top(deliveryPage());
        // With the last click 3 s back and the page having sent the payment notice, the payment
        // goes through and opens the delivery page.
        send(page, call("notify", "notice", PnSDK.ACTION_PAYMENT, "data", ""));
        PnSDK.payWithProductID(game, "gem", "s1", "n1", null);
        assertEquals(PAGES + "delivery.html", web(top(opened())).getLastLoadedUrl());
    }

    @Test
    public void huaweiPurchaseStatesBecomeGooglePurchaseStates() throws Exception {
        // Huawei states 0 to 3 map to PURCHASED, UNSPECIFIED, UNSPECIFIED and PENDING; -1 comes
        // out as -1. Each converted purchase keeps sku and token and reads as acknowledged.
        int[][] states = {{0, Purchase.PurchaseState.PURCHASED}, {1, Purchase.PurchaseState.UNSPECIFIED_STATE},
                {2, Purchase.PurchaseState.UNSPECIFIED_STATE}, {3, Purchase.PurchaseState.PENDING}, {-1, -1}};
        for (int[] state : states) {
            Purchase purchase = HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(new InAppPurchaseData(
                    "{\"productId\":\"card\",\"purchaseToken\":\"t\",\"subValid\":true,\"purchaseState\":" + state[0] + "}"));
            assertEquals(state[1], purchase.getPurchaseState());
            assertEquals("card", purchase.getSku());
            assertEquals("t", purchase.getPurchaseToken());
            assertTrue(purchase.isAcknowledged());
        }
        assertNull(HuaweiToGoogleHelper.convertInAppPurchaseDataToPurchase(null));
        // Null input gives null, and the list form drops null entries: two in, one out.
        assertEquals(1, HuaweiToGoogleHelper.convertInAppPurchaseDataListToPurchaseList(
                Arrays.asList(null, new InAppPurchaseData("{\"productId\":\"card\"}"))).size());
    }

    @Test
    public void formatPriceKeepsTwoDecimalsOrNone() throws Exception {
        assertEquals("", PnSDK.formatPrice(null));
        // Micros over a million give the amount: 1990000 shows $1.99, 1500000 keeps the trailing
        // zero as $1.50, and whole amounts such as 5000000 show no decimals.
        long[] micros = {1990000, 1500000, 5000000, 10000000};
        String[] shown = {"$1.99", "$1.50", "$5", "$10"};
        for (int i = 0; i < micros.length; i++) {
            SkuDetails details = new SkuDetails("{\"price_amount_micros\":" + micros[i] + ",\"price_currency_code\":\"USD\"}");
            assertEquals(shown[i], PnSDK.formatPrice(details));
        }
    }

    @Test
    public void theDelayedQueryNeedsASessionAndTheAppStillInTheForeground() throws Exception {
        PlayStore.addPurchase("inapp", purchase("gem", true));
        PnApplication.repay = true;
        Api.onRePurchasesDelayed(game);
        // Without a session, 3 s of main-looper time pass with no broadcast at all.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        assertEquals(0, broadcasts);

        signIn();
        Api.onRePurchasesDelayed(game);
        PnApplication.isForeground = false;
        // With a session but the app put in the background, the latest broadcast after 3 s is
        // still ACTION_SDK_PASSPORT.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(PnSDK.ACTION_SDK_PASSPORT, lastBroadcast().getAction());
    }

    @Test
    public void aFinishWithoutAPriceStillFinishesThePurchase() throws Exception {
        PlayStore.addPurchase(BillingClient.SkuType.INAPP, purchase("gem", true));
        BaseFragment page = top(deliveryPage());
        // The finish carries no amount, yet the purchase is consumed and the store's inapp list
        // empties.
        send(page, call("finishTransaction", "productid", "gem", "purchasetoken", "token-gem", "transactionid", "GPA.gem", "currency", "USD"));
        assertTrue(PlayStore.getPurchases(BillingClient.SkuType.INAPP).isEmpty());
    }

    @Test
    public void aStoreWithoutBillingAnswersTheProductAndPayCallsWithItsCode() throws Exception {
        BaseFragment page = top(deliveryPage());
        Field field = JsApi.class.getDeclaredField("mBillingManager");
        field.setAccessible(true);
        field.set(web(page).getJavascriptInterface("PnSDKNative"), new BillingManager(page.getActivity(), null) {
            @Override
            public void queryProductDetailsAsync(String type, List<String> ids, SkuDetailsResponseListener listener) {
                // BILLING_UNAVAILABLE, code 3, comes back with a null product list.
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, ""), null);
            }
        });
        send(page, call("getProduct", "productid", "gem"));
        assertEquals("3", promise(page).get("error"));
        // A Google pay on the same bridge reports the same code 3.
        send(page, call("pay", "productid", "card", "data", "{\"provider\":\"google\"}"));
        assertEquals("{\"promiseId\":\"1\",\"error\":\"3\"}", promise(page).toString());
    }

    @Test
    @Config(shadows = LoadedPages.class)
    public void theProductsPageLeavesOutProductsWithoutAnAmountOrACountrysCurrency() throws Exception {
        List<List<SkuDetails>> answers = new ArrayList<>();
        // Each products call from the page adds one answer, in order; LoadedPages holds the last
        // loaded web view, whose bridge these calls go through.
        PnSDK.queryWithProducts(game, Arrays.asList("gold", "gem"), answers::add);
        idle();
        JsApi products = (JsApi) shadowOf(LoadedPages.last).getJavascriptInterface("PnSDKNative");
        String gold = "{\"productid\":\"gold\",\"amount\":\"4.99\"}";
        products.Method(call("products", "products", "[" + gold + "]"));
        products.Method(call("products", "products", "[" + gold + "]", "locale", "en"));
        products.Method(call("products", "products", "[{\"productid\":\"gem\"}," + gold + "]", "locale", "en_US"));
        // No locale, and a locale without a country such as en, both give empty answers; with
        // en_US, gem lacking an amount is dropped and gold is kept.
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList(), Arrays.asList("gold")),
                Arrays.asList(skus(answers.get(0)), skus(answers.get(1)), skus(answers.get(2))));
    }
}
