/*
 * Tests the Google Play payment plug-in through its example activity. PlayStore, whose static
 * state holds offers and purchases, is reset before each test, and the order server's host points
 * at a local server on a free port, or at a recording server built by localServer. The plug-in
 * reports to the game by adding code-and-message strings to plugin.results, which until and await
 * poll while driving the main looper. Where a purchase must be past the check, afterTheCheck calls
 * the plug-in's private step by name and kept reaches the maps it holds.
 */
package com.renvanex.ymnsdk.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;
import com.renvanex.platform.executor.AppConfig;
import com.renvanex.ymnsdk.feature.plugin.YmnPaymentInterface;
import com.renvanex.ymnsdk.googleplay.example.PluginExampleActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The Google Play plug-in from its example host, with the billing and order-server stand-ins. Its
 * purchase check runs with the app's placeholder key and refuses every purchase; the steps after it
 * are run from the plug-in's own code for a purchase that has passed it.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPluginTest {
    private static final String INAPP = BillingClient.SkuType.INAPP;
    private static final String SUBS = BillingClient.SkuType.SUBS;

    private StandInServer server;
    private HttpServer local;
    /** What the test's own server received: "path body". */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        PlayStore.reset();
        // Port 0 lets the system choose a free port, which server_host then names.
        server = StandInServer.start(0);
        AppConfig.set("server_host", "http://127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        server.stop();
        // local stays null in tests that never call localServer.
        if (local != null) local.stop(0);
    }

    private static YmnPaymentInterface start() {
        // setup runs the activity's create, start and resume, which builds the plug-in it exposes.
        return Robolectric.buildActivity(PluginExampleActivity.class).setup().get().plugin;
    }

    private static void click(YmnPaymentInterface plugin, int button) {
        // Buttons are picked by index in the first child of the content view; the tests use 0 to
        // pay, 1 to ask for products and 2 to consume.
        ViewGroup content = plugin.getActivity().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
    }

    /** Runs the main looper until the condition holds (or fails after 10 s). */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idle and a 10 ms sleep give about 10 s; the sleep lets server and
        // billing threads post their replies between idles.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Runs the main looper until the game has received the result. */
    private static void await(YmnPaymentInterface plugin, String result) throws InterruptedException {
        // The failure message lists the results gathered so far.
        until(plugin.results + " lacks " + result, () -> plugin.results.contains(result));
    }

    private static void settle() throws InterruptedException {
        // A fixed 20 rounds, about 200 ms, with no condition: used where the test expects
        // something not to happen or needs startup to finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A purchase that the account owns, as the store writes it: unsigned. */
    private static Purchase owned(String type, String sku, String token) throws Exception {
        Purchase purchase = new Purchase(new JSONObject().put("productId", sku).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", token).put("obfuscatedProfileId", "order-" + token).toString(), "");
        PlayStore.addPurchase(type, purchase);
        return purchase;
    }

    private static void offer(String sku, String type) throws Exception {
        // 990000 micros is the $0.99 shown, and the products reply repeats it as priceAmount.
        PlayStore.addSkuDetails(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", "$0.99").put("price_amount_micros", 990000).put("price_currency_code", "USD").toString()));
    }

    /** Runs the plug-in's own step that follows a passed purchase check. */
    private static void afterTheCheck(YmnPaymentInterface plugin, String step, Object... args) throws Exception {
        // Each declared method with that name is invoked with the same arguments, which must fit
        // its parameters.
        for (Method method : GooglePlayInterface.class.getDeclaredMethods()) {
            if (method.getName().equals(step)) {
                method.setAccessible(true);
                method.invoke(plugin, args);
            }
        }
    }

    /** What the plug-in keeps of the purchases that passed the check at init. */
    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> kept(YmnPaymentInterface plugin, String name) throws Exception {
        Field field = GooglePlayInterface.class.getDeclaredField(name);
        field.setAccessible(true);
        // The returned map is the plug-in's own object, so putting into it changes what the
        // plug-in holds.
        return (Map<String, T>) field.get(plugin);
    }

    /** A server of the test's own that answers every report with the given JSON. */
    private String localServer(String answer) throws Exception {
        // Port 0 picks a free port and backlog 0 takes the system default.
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request is recorded as its path, a space and the URL-decoded body, which tests
            // split on the first space.
            received.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body, StandardCharsets.UTF_8));
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count, not the char count, so the header matches what is
            // written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        local.start();
        return "http://127.0.0.1:" + local.getAddress().getPort();
    }

    @Test
    public void initIsReadyButReplaysNoPurchaseThatFailsTheCheck() throws Exception {
        AppConfig.set("server_host", localServer("{\"code\":0}"));
        owned(INAPP, "coins_100", "old");
        owned(SUBS, "vip_month", "sub1");
        YmnPaymentInterface plugin = start();
        settle();
        click(plugin, 2); // Consume: nothing was replayed
        settle();
        // Only the init result arrives, the server gets no report, and the in-app purchase stays
        // unconsumed.
        assertEquals(Arrays.asList("205 初始化成功"), plugin.results);
        assertTrue(received.isEmpty());
        assertEquals(1, PlayStore.getPurchases(INAPP).size());
    }

    @Test
    public void disconnectBeforeInitReports206() throws Exception {
        // With the billing service down, init reports 206 and nothing else.
        PlayStore.setServiceDown(true);
        YmnPaymentInterface plugin = start();
        settle();
        assertEquals(Arrays.asList("206 初始化失败"), plugin.results);
    }

    @Test
    public void aPaidPurchaseIsRefusedByTheCheckWithThePlaceholderKey() throws Exception {
        AppConfig.set("server_host", localServer("{\"code\":0}"));
        offer(PluginExampleActivity.SKU, INAPP);
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        YmnPaymentInterface plugin = start();
        settle();
        click(plugin, 0);
        await(plugin, "201 purchase signature error");
        settle();
        // The refused purchase is neither reported to the server nor acknowledged in the store.
        assertTrue(received.isEmpty());
        assertFalse(PlayStore.getPurchases(INAPP).get(0).isAcknowledged());
    }

    @Test
    public void payFailuresReachTheGame() throws Exception {
        offer("coins_100", INAPP);
        YmnPaymentInterface plugin = start();
        settle();
        // An order without client_callback is refused at once, so no await is needed before the
        // check.
        Map<String, String> noCallback = PluginExampleActivity.order("coins_100", "1", "t0");
        noCallback.remove("client_callback");
        plugin.startPay(noCallback);
        assertTrue(plugin.results.contains("201 支付失败数据非法（client callback is null）"));

        // With no next result set, the store's purchase flow ends as a user cancel, 202.
        plugin.startPay(PluginExampleActivity.order("coins_100", "1", "t1"));
        await(plugin, "202 用户取消");

        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.ERROR);
        plugin.startPay(PluginExampleActivity.order("coins_100", "1", "t2"));
        // An error response gives 201 followed by the store's debug message, which is empty here.
        await(plugin, "201 "); // the store's (empty) debug message

        // With subscriptions unsupported, a subscription order fails at once with 201.
        PlayStore.setSubscriptionsUnsupported(true);
        plugin.startPay(PluginExampleActivity.order("vip_month", "2", "t5"));
        assertTrue(plugin.results.contains("201 不支持订阅类型"));
    }

    @Test
    public void productsFunctionSendsPricesOrFailure() throws Exception {
        offer(PluginExampleActivity.SKU, INAPP);
        YmnPaymentInterface plugin = start();
        settle();
        click(plugin, 1);
        // Prices come back under 30019 as JSON keyed by product id; an unknown id gives 30020 with
        // response code 0, and an empty list gives 30020 with its own message.
        await(plugin, "30019 {\"coins_100\":{\"price\":\"$0.99\",\"priceAmount\":990000,\"currencyCode\":\"USD\"}}");
        plugin.callFunction("googleplay_get_products", "[\"unknown\"]", INAPP);
        await(plugin, "30020 response code : 0");
        plugin.callFunction("googleplay_get_products", "[]", INAPP);
        await(plugin, "30020 productId is empty");
    }

    @Test
    public void failedNotifyIsRetriedThreeTimesThen201() throws Exception {
        AppConfig.set("server_host", localServer("{\"code\":1,\"msg\":\"refused\"}"));
        Purchase coins = owned(INAPP, "coins_100", "c1");
        YmnPaymentInterface plugin = start();
        settle();
        // The server refuses every report, so with 3 as the last argument four reports arrive, the
        // first try and three retries, before 201 with the server's code and message; the purchase
        // stays in the store.
        afterTheCheck(plugin, "notifyPayResult", INAPP, coins, 3);
        await(plugin, "201 notify pay result failure, 1 | refused");
        assertEquals(4, received.size());
        assertTrue(received.get(0).startsWith("/v1/notify/googleplayPayNotify {"));
        assertEquals(1, PlayStore.getPurchases(INAPP).size());
    }

    @Test
    public void aReportedPurchaseIsConsumedOrAcknowledgedAtTheOrdersNotifyUrl() throws Exception {
        String url = localServer("{\"code\":0}") + "/game/notify";
        offer("coins_100", INAPP);
        Purchase coins = owned(INAPP, "coins_100", "c1");
        Purchase vip = owned(SUBS, "vip_month", "s1");
        YmnPaymentInterface plugin = start();
        settle();
        Map<String, String> order = PluginExampleActivity.order("coins_100", "1", "trade-7");
        // The order's platform_notify_url is used by the notify calls below even though this pay
        // ends in a cancel, as the first request's path shows.
        order.put("platform_notify_url", url);
        plugin.startPay(order);
        await(plugin, "202 用户取消");
        afterTheCheck(plugin, "notifyPayResult", INAPP, coins, 3);
        // The in-app purchase is consumed and so leaves the store; the subscription is
        // acknowledged and stays.
        until("consumed", () -> PlayStore.getPurchases(INAPP).isEmpty());
        afterTheCheck(plugin, "notifyPayResult", SUBS, vip, 3);
        until("acknowledged", () -> PlayStore.getPurchases(SUBS).get(0).isAcknowledged());
        settle();
        assertEquals(Arrays.asList("205 初始化成功", "202 用户取消", "200 pay success", "200 pay success"), plugin.results);
        String[] request = received.get(0).split(" ", 2);
        assertEquals("/game/notify", request[0]);
        JSONObject report = new JSONObject(request[1]);
        assertEquals("order-c1", report.getString("sub_order"));
        assertEquals("googleplay", report.getString("platform_name"));
        assertEquals("coins_100", report.getJSONObject("data").getString("productId"));
    }

    @Test
    public void anOwnedSubscriptionIsCheckedWithTheServerAndPaidWithoutANewFlow() throws Exception {
        Purchase vip = owned(SUBS, "vip_month", "sub1");
        YmnPaymentInterface plugin = start();
        settle();
        // Puts the subscription among those kept as passed; checkSubOrder then answers 30017 with
        // its product id.
        kept(plugin, "mSubSkuMap").put("vip_month", vip);
        afterTheCheck(plugin, "checkSubOrder", vip, 3);
        await(plugin, "30017 vip_month");
        // Paying for the owned subscription succeeds with no new purchase: the store still holds
        // one subscription, now acknowledged.
        plugin.startPay(PluginExampleActivity.order("vip_month", "2", "trade-5"));
        await(plugin, "200 pay success");
        List<Purchase> subs = PlayStore.getPurchases(SUBS);
        assertEquals(1, subs.size());
        assertTrue(subs.get(0).isAcknowledged());
    }

    @Test
    public void consumeAsyncConsumesTheReplayedPurchases() throws Exception {
        owned(INAPP, "coins_100", "old");
        YmnPaymentInterface plugin = start();
        settle();
        // Putting the store's purchases in mMissedPurchase under the in-app type makes them count
        // as replayed at init, so Consume empties the store.
        kept(plugin, "mMissedPurchase").put(INAPP, PlayStore.getPurchases(INAPP));
        click(plugin, 2);
        settle();
        assertTrue(PlayStore.getPurchases(INAPP).isEmpty());
    }
}
