/*
 * Robolectric tests that drive the SDK's payment paths from both ends. One end is the game's calls
 * into PnSDK; the other is the JSON calls the delivery and products pages send through the
 * PnSDKNative bridge (pageData, getProduct, pay, finishTransaction, notify,
 * getPendingTransaction). Each test starts from the empty stores PaymentTestCase prepares, sets
 * what PlayStore, IapStore or AlipayStore should answer, and opens the page with deliveryPage().
 * It then checks toasts, broadcasts, started activities, store contents and analytics events.
 * Store answers arrive through the looper, so results are read only after idle().
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alipay.sdk.app.AlipayStore;
import com.alipay.sdk.app.EnvUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.iap.IapStore;
import com.huawei.hms.iap.entity.ProductInfo;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.qk.game.CzSplashActivity;
import tw.garvelin.and.earth.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The payment and store jobs from their starts: the game's calls and the delivery page's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PaymentTestCase {

    /**
     * Three gates in turn: no session gives a toast and a failure broadcast with no page; a
     * signed-in call outside the 3-second window opens delivery.html; an immediate repeat opens
     * nothing.
     */
    @Test
    public void payWithProductIDOpensTheDeliveryPageForASignedInPlayerOnceIn3Seconds() throws Exception {
        PnSDK.payWithProductID(game, "gem", "s1", "n1", null);
        assertEquals("ERROR_NOT_LOGIN", ShadowToast.getTextOfLatestToast());
        Intent failed = lastBroadcast();
        assertEquals(PnSDK.ACTION_PAYMENT, failed.getAction());
        // The failure broadcast still carries each of the four id fields, set to "" rather than
        // left out.
        for (String field : new String[]{"productid", "nonce", "orderid", "transactionid"}) {
            assertEquals("", failed.getStringExtra(field));
        }
        assertNull(shadowOf(game).getNextStartedActivity());

        // Without this the signed-in call would fall inside the window left by the rejected call
        // and start nothing, like the final call of this test.
        PnUtils.lastClick -= 3; // three seconds later
        signIn();
        // The extras map reaches the page as a JSON string under "extra", and its "level" entry
        // also logs a Firebase LEVEL_UP event, 7 becoming the long 7L.
        PnSDK.payWithProductID(game, "gem", "s1", "n1", Collections.singletonMap("level", 7));
        BaseFragment page = top(opened());
        assertEquals(PAGES + "delivery.html", web(page).getLastLoadedUrl());
        // On a device without the Huawei setup the paytype is "google"; extra is nested JSON, so
        // its quotes arrive escaped.
        assertEquals("{\"product\":\"gem\",\"srvid\":\"s1\",\"nonce\":\"n1\",\"paytype\":\"google\",\"extra\":\"{\\\"level\\\":7}\"}",
                ask(page, call("pageData")).toString());
        Map.Entry<String, Bundle> level = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals(FirebaseAnalytics.Event.LEVEL_UP, level.getKey());
        assertEquals(7L, level.getValue().getLong(FirebaseAnalytics.Param.LEVEL));

        // Issued straight after a call that opened the page, so it lands inside the 3-second
        // window.
        PnSDK.payWithProductID(game, "gem", "s1", "n1", null);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Google Play from end to end: getProduct reads the SkuDetails, pay buys through PlayStore,
     * finishTransaction consumes and reports revenue, and notify passes the result to the game as
     * a broadcast.
     */
    @Test
    public void googlePlayPaysFinishesAndTellsTheGame() throws Exception {
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "tw");
        PlayStore.addSkuDetails(new SkuDetails(GEM));
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        BaseFragment page = top(deliveryPage());

        // getProduct answers with only the currency and the product id, not the price.
        assertEquals("{\"currency\":\"USD\",\"productid\":\"gem\"}", ask(page, call("getProduct", "productid", "gem")).toString());
        // The pay answer maps the order id to transactionid and the token to purchasetoken, and
        // wraps the purchase's original JSON in a receipt string under INAPP_PURCHASE_DATA.
        JSONObject paid = (JSONObject) ask(page, pay("google"));
        Purchase bought = PlayStore.getPurchases(BillingClient.SkuType.INAPP).get(0);
        assertEquals("gem", paid.get("productid"));
        assertEquals(bought.getOrderId(), paid.get("transactionid"));
        assertEquals(bought.getPurchaseToken(), paid.get("purchasetoken"));
        assertEquals(bought.getOriginalJson(), new JSONObject(paid.getString("receipt")).get("INAPP_PURCHASE_DATA"));

        send(page, call("finishTransaction", "productid", "gem", "purchasetoken", bought.getPurchaseToken(),
                "transactionid", bought.getOrderId(), "price", "0.99", "currency", "USD"));
        // An in-app purchase is consumed, so it no longer appears among the store's purchases.
        assertTrue(PlayStore.getPurchases(BillingClient.SkuType.INAPP).isEmpty());
        Map.Entry<String, Map<String, Object>> tracked = AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1);
        assertEquals(AFInAppEventType.PURCHASE, tracked.getKey());
        // The price string "0.99" reaches AppsFlyer as the float 0.99f.
        assertEquals(0.99f, tracked.getValue().get(AFInAppEventParameterName.REVENUE));

        // notify copies each field of its data into an extra of the ACTION_PAYMENT broadcast.
        send(page, call("notify", "notice", PnSDK.ACTION_PAYMENT, "data", new JSONObject().put("productid", "gem")
                .put("nonce", "n1").put("orderid", "o1").put("transactionid", bought.getOrderId()).toString()));
        Intent done = lastBroadcast();
        assertEquals(PnSDK.ACTION_PAYMENT, done.getAction());
        assertEquals("gem", done.getStringExtra("productid"));
        assertEquals("n1", done.getStringExtra("nonce"));
        assertEquals("o1", done.getStringExtra("orderid"));
        assertEquals(bought.getOrderId(), done.getStringExtra("transactionid"));
        // Empty data still broadcasts, with productid "".
        send(page, call("notify", "notice", PnSDK.ACTION_PAYMENT, "data", ""));
        assertEquals("", lastBroadcast().getStringExtra("productid"));
    }

    /**
     * Huawei IAP: pay buys through IapStore; without a fresh result a pay is cancelled; buying a
     * product that is still owned fails; finishTransaction then consumes it.
     */
    @Test
    public void huaweiPaysThroughItsCashierAndConsumes() throws Exception {
        huaweiDevice();
        IapStore.addProduct(new ProductInfo("{\"productId\":\"gem\",\"priceType\":0,\"price\":\"$0.99\",\"microsPrice\":990000,\"currency\":\"USD\"}"));
        IapStore.setNextPurchaseResult(IapStore.PAID);
        BaseFragment page = top(deliveryPage());
        // huaweiDevice() is what turns the page's paytype to "huawei".
        assertEquals("huawei", ((JSONObject) ask(page, call("pageData"))).get("paytype"));

        assertEquals("{\"currency\":\"USD\",\"productid\":\"gem\"}", ask(page, call("getProduct", "productid", "gem")).toString());
        JSONObject paid = (JSONObject) ask(page, pay("huawei"));
        String bought = IapStore.getPurchases(0).get(0);
        assertEquals("gem", paid.get("productid"));
        // IapStore numbers its orders, and this is the first one of the test.
        assertEquals("HW.0001", paid.get("transactionid"));
        assertEquals(bought, new JSONObject(paid.getString("receipt")).get("INAPP_PURCHASE_DATA"));

        // The paid result was used by the previous pay, so this one comes back cancelled; the
        // error holds the code as a decimal string.
        send(page, pay("huawei"));
        assertEquals(String.valueOf(IapStore.CANCELLED), promise(page).get("error"));
        IapStore.setNextPurchaseResult(IapStore.PAID);
        // gem was bought but not yet finished, so the store reports it as already owned.
        send(page, pay("huawei"));
        assertEquals(String.valueOf(IapStore.ALREADY_OWNED), promise(page).get("error"));

        send(page, call("finishTransaction", "productid", "gem", "purchasetoken", paid.get("purchasetoken"),
                "transactionid", "HW.0001", "price", "0.99", "currency", "USD"));
        assertTrue(IapStore.getPurchases(0).isEmpty());
    }

    /**
     * WeChat Pay: without the WeChat app the pay is refused and the page stays; once it is
     * installed, the page closes and a WeChat request carries the order.
     */
    @Test
    public void wechatPayTakesTheOrdersInfoClosesThePageAndSendsItToWechat() throws Exception {
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "tw");
        // The order comes from StandInServer with paytype "weixin", so payFor sends provider
        // "weixin".
        JSONObject order = order("weixin");
        PnMainActivity activity = deliveryPage();
        BaseFragment page = top(activity);
        send(page, payFor(order));
        assertEquals("REQUEST_NATIVE", promise(page).get("error"));
        assertFalse(activity.isFinishing());

        // Installing the package in the shadow package manager is what lets the second pay
        // through.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(wechat);
        send(page, payFor(order));
        assertTrue(activity.isFinishing());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(WXAPIFactory.ACTION_REQUEST, request.getAction());
        // The prepay id is "wx" plus the order id, so an order id "123" gives "wx123".
        assertEquals("wx" + order.get("orderid"), request.getStringExtra("wx_pay_prepay_id"));
        assertEquals("Sign=WXPay", request.getStringExtra("wx_pay_package"));
        assertEquals(order.get("orderid"), new JSONObject(request.getStringExtra("wx_pay_ext_data")).get("orderid"));

        // WeChat answers by starting the app's pay entry activity with its reply.
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // Each reply code gets its own toast text: ERR_OK one, ERR_USER_CANCEL another.
        assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("微信支付取消", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a pay-command BaseResp with the given code into a Bundle and starts
     * WXPayEntryActivity with it as extras; idle() runs what the activity posts, such as its
     * toast.
     */
    private void wechatAnswers(int errCode) {
        BaseResp resp = new BaseResp(ConstantsAPI.COMMAND_PAY_BY_WX);
        resp.errCode = errCode;
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(reply)).setup();
        idle();
    }

    /**
     * Alipay: the page closes, AlipayStore receives the order info off the main thread, sandbox
     * mode is on, and the game gets no broadcast.
     */
    @Test
    public void alipayClosesThePageAndPaysTheOrdersInfoInTheSandboxWhenAsked() throws Exception {
        JSONObject order = order("alipay");
        PnMainActivity activity = deliveryPage();
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // Set before pay, because the pay reaches AlipayStore on another thread.
        AlipayStore.setNextResult(AlipayStore.PAID, "{}");
        send(top(activity), payFor(order));
        assertTrue(activity.isFinishing());
        // Alipay answers on its own thread.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("支付宝支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(order.get("info"), AlipayStore.getLastOrderInfo());
        // The order's mode led the pay into the sandbox.
        assertTrue(EnvUtils.isSandBox());
        // The broadcast count is unchanged: the Alipay result reaches the player by toast only.
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    /**
     * Products Play knows are answered from Play; an unknown one loads products.html, and the
     * page's products call builds the SkuDetails.
     */
    @Test
    @Config(shadows = LoadedPages.class)
    public void queryWithProductsMergesTheStoreOrAsksTheProductsPage() throws Exception {
        PlayStore.addSkuDetails(new SkuDetails(GEM));
        PlayStore.addSkuDetails(new SkuDetails("{\"productId\":\"card\",\"type\":\"subs\",\"price_currency_code\":\"USD\"}"));
        List<List<SkuDetails>> answers = new ArrayList<>();
        PnSDK.queryWithProducts(game, Arrays.asList("card", "gem"), answers::add);
        idle();
        // The answer lists gem before card, not in the order asked, merging in-app and
        // subscription details.
        assertEquals(Arrays.asList("gem", "card"), skus(answers.get(0)));

        PnSDK.queryWithProducts(game, Collections.singletonList("gold"), answers::add);
        idle();
        assertEquals(PAGES + "products.html", shadowOf(LoadedPages.last).getLastLoadedUrl());
        JsApi products = (JsApi) shadowOf(LoadedPages.last).getJavascriptInterface("PnSDKNative");
        // The bridge object is called directly, the way the page's script would call it.
        products.Method(call("pageData"));
        // pageData hands the page the ids Play could not supply, here only "gold".
        assertTrue(shadowOf(LoadedPages.last).getLastEvaluatedJavascript().contains("\"result\":{\"productIdentifiers\":[\"gold\"]}"));
        // amount "4.99" with locale en_US gives the price "$4.99" and 4.99 × 1,000,000 = 4990000
        // micros.
        products.Method(call("products", "products", "[{\"productid\":\"gold\",\"amount\":\"4.99\"}]", "locale", "en_US"));
        SkuDetails gold = answers.get(1).get(0);
        assertEquals("gold", gold.getSku());
        assertEquals("$4.99", gold.getPrice());
        assertEquals(4990000, gold.getPriceAmountMicros());
        assertEquals("USD", gold.getPriceCurrencyCode());
    }

    /**
     * Huawei ProductInfo is turned into SkuDetails: price to price, microsPrice to
     * priceAmountMicros, and formatPrice shows the same "$0.99".
     */
    @Test
    public void queryWithProductsOnHuaweiConvertsItsProductInfo() throws Exception {
        huaweiDevice();
        IapStore.addProduct(new ProductInfo("{\"productId\":\"gem\",\"priceType\":0,\"price\":\"$0.99\",\"microsPrice\":990000,\"currency\":\"USD\"}"));
        List<List<SkuDetails>> answers = new ArrayList<>();
        PnSDK.queryWithProducts(game, Collections.singletonList("gem"), answers::add);
        idle();
        SkuDetails gem = answers.get(0).get(0);
        assertEquals("gem", gem.getSku());
        assertEquals("$0.99", gem.getPrice());
        assertEquals(990000, gem.getPriceAmountMicros());
        assertEquals("$0.99", PnSDK.formatPrice(gem));
    }

    /**
     * Only acknowledged subscriptions count on Play: card is returned, unacknowledged vip answers
     * null, and the empty store answers null rather than an empty list.
     */
    @Test
    public void subscriptionQueriesAnswerTheAcknowledgedOnesOnGooglePlay() throws Exception {
        List<Object> answers = new ArrayList<>();
        PnSDK.querySubscriptions(game, answers::add);
        idle();
        PlayStore.addPurchase(BillingClient.SkuType.SUBS, purchase("card", true));
        PlayStore.addPurchase(BillingClient.SkuType.SUBS, purchase("vip", false));
        PnSDK.querySubscription(game, "card", answers::add);
        PnSDK.querySubscription(game, "vip", answers::add);
        PnSDK.querySubscriptions(game, answers::add);
        idle();
        // Answers come in the order of the calls: the first query, then card, vip and the list.
        assertNull(answers.get(0));
        assertEquals("card", ((Purchase) answers.get(1)).getSku());
        assertNull(answers.get(2));
        assertEquals(Collections.singletonList("card"), purchased(answers.get(3)));
    }

    /**
     * A subscription finished on the delivery page is acknowledged rather than consumed, so both
     * queries still return it.
     */
    @Test
    public void aSubscriptionBoughtOnTheDeliveryPageStaysOwned() throws Exception {
        // GEM's JSON turned into a subscription with sku card.
        PlayStore.addSkuDetails(new SkuDetails(GEM.replace("gem", "card").replace("inapp", "subs")));
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        BaseFragment page = top(deliveryPage());
        // Nothing is pending before the pay, so the page buys anew.
        assertNull(ask(page, call("getPendingTransaction")));
        JSONObject paid = (JSONObject) ask(page, call("pay", "productid", "card", "data", "{\"provider\":\"google\",\"orderid\":\"o1\"}"));
        send(page, call("finishTransaction", "productid", "card", "purchasetoken", paid.get("purchasetoken"),
                "transactionid", paid.get("transactionid"), "price", "0.99", "currency", "USD"));
        List<Object> answers = new ArrayList<>();
        PnSDK.querySubscription(game, "card", answers::add);
        PnSDK.querySubscriptions(game, answers::add);
        idle();
        assertTrue(((Purchase) answers.get(0)).isAcknowledged());
        assertEquals(Collections.singletonList("card"), purchased(answers.get(1)));
    }

    /**
     * Each element is cast to Purchase, so a list holding anything else throws ClassCastException.
     */
    private static List<String> purchased(Object purchases) {
        List<String> skus = new ArrayList<>();
        for (Object purchase : (List<?>) purchases) {
            skus.add(((Purchase) purchase).getSku());
        }
        return skus;
    }

    /**
     * On Huawei, subValid decides which subscriptions count; a valid one comes back as a
     * purchased, acknowledged Purchase.
     */
    @Test
    public void subscriptionQueriesAnswerTheValidOnesOnHuawei() throws Exception {
        huaweiDevice();
        List<Object> answers = new ArrayList<>();
        PnSDK.querySubscriptions(game, answers::add);
        IapStore.addPurchase(2, huaweiPurchase("card", true), "");
        IapStore.addPurchase(2, huaweiPurchase("vip", false), "");
        PnSDK.querySubscription(game, "card", answers::add);
        PnSDK.querySubscription(game, "vip", answers::add);
        PnSDK.querySubscriptions(game, answers::add);
        idle();
        // The query made before any purchase was added answers null.
        assertNull(answers.get(0));
        Purchase card = (Purchase) answers.get(1);
        assertEquals("card", card.getSku());
        assertEquals(Purchase.PurchaseState.PURCHASED, card.getPurchaseState());
        assertTrue(card.isAcknowledged());
        assertNull(answers.get(2));
        assertEquals(Collections.singletonList("card"), purchased(answers.get(3)));
    }

    /**
     * Pending deliveries: a saved privateProductIdFlag is broadcast at once, and an unconsumed
     * Play purchase is broadcast with exchange true and handed to the page through
     * getPendingTransaction.
     */
    @Test
    public void pendingTransactionsAreDeliveredAgainFromGooglePlay() throws Exception {
        PnSP.put("privateProductIdFlag", "gift");
        PnSDK.queryPendingTransaction(game);
        // The flag gives its broadcast without idle(), on the calling thread.
        assertEquals(PnSDK.ACTION_REQUEST_PAYMENT, lastBroadcast().getAction());
        assertEquals("gift", lastBroadcast().getStringExtra("productid"));
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        PnSDK.queryPendingTransaction(game);
        idle();
        // The second call adds no broadcast: the flag does not fire again and the store is empty.
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        PlayStore.addPurchase(BillingClient.SkuType.INAPP, purchase("gem", true));
        BaseFragment page = top(deliveryPage());
        PnSDK.queryPendingTransaction(game);
        idle();
        assertEquals(PnSDK.ACTION_REQUEST_PAYMENT, lastBroadcast().getAction());
        assertEquals("gem", lastBroadcast().getStringExtra("productid"));
        // exchange marks the request as delivering an owned purchase, not a new one.
        assertTrue(lastBroadcast().getBooleanExtra("exchange", false));

        // delivery.html delivers it in place of a new purchase, then buys anew next time.
        JSONObject pending = (JSONObject) ask(page, call("getPendingTransaction"));
        assertEquals("gem", pending.get("productid"));
        assertEquals("token-gem", pending.get("purchasetoken"));
        send(page, call("finishTransaction", "productid", "gem", "purchasetoken", "token-gem",
                "transactionid", pending.get("transactionid"), "price", "0.99", "currency", "USD"));
        // Finishing the pending purchase consumes it, so getPendingTransaction answers null
        // afterwards.
        assertTrue(PlayStore.getPurchases(BillingClient.SkuType.INAPP).isEmpty());
        assertNull(ask(page, call("getPendingTransaction")));
        // SkuDetails and a purchase result are needed again because the next pay is a real
        // purchase.
        PlayStore.addSkuDetails(new SkuDetails(GEM));
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        assertEquals("gem", ((JSONObject) ask(page, pay("google"))).get("productid"));
    }

    /**
     * A Huawei purchase not yet consumed is re-delivered, and its receipt keeps the signature
     * under INAPP_DATA_SIGNATURE.
     */
    @Test
    public void pendingTransactionsAreDeliveredAgainFromHuawei() throws Exception {
        huaweiDevice();
        IapStore.addPurchase(0, huaweiPurchase("gem", false), "sig");
        BaseFragment page = top(deliveryPage());
        PnSDK.queryPendingTransaction(game);
        idle();
        assertEquals(PnSDK.ACTION_REQUEST_PAYMENT, lastBroadcast().getAction());
        assertEquals("gem", lastBroadcast().getStringExtra("productid"));

        JSONObject pending = (JSONObject) ask(page, call("getPendingTransaction"));
        assertEquals("HW.gem", pending.get("transactionid"));
        assertEquals("sig", new JSONObject(pending.getString("receipt")).get("INAPP_DATA_SIGNATURE"));
    }

    /**
     * A signed-in player's launcher coming back to the foreground broadcasts ACTION_SDK_PASSPORT
     * at once and, 3 seconds later, the unconsumed purchase as ACTION_REQUEST_PAYMENT.
     */
    @Test
    public void theLauncherBackInTheForegroundQueriesAgainAfter3Seconds() throws Exception {
        signIn();
        PlayStore.addPurchase(BillingClient.SkuType.INAPP, purchase("gem", true));
        // With isForeground false, starting the launcher counts as a return to the foreground.
        PnApplication.isForeground = false;
        Robolectric.buildActivity(CzSplashActivity.class).setup();
        idle();
        assertEquals(PnSDK.ACTION_SDK_PASSPORT, lastBroadcast().getAction());
        // Runs the main looper 3 seconds ahead, when the delayed pending query fires.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(PnSDK.ACTION_REQUEST_PAYMENT, lastBroadcast().getAction());
        assertEquals("gem", lastBroadcast().getStringExtra("productid"));
    }
}
