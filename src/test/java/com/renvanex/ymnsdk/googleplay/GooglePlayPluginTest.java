package com.renvanex.ymnsdk.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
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
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** The Google Play plug-in from its example host, with the billing and order-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPluginTest {
    private static final String INAPP = BillingClient.SkuType.INAPP;
    private static final String SUBS = BillingClient.SkuType.SUBS;
    private static KeyPair keys;
    private static KeyPair otherKeys;

    private StandInServer server;
    private HttpServer local;
    /** What the test's own server received: "path body". */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
            otherKeys = generator.generateKeyPair();
        }
        PlayStore.reset();
        PlayStore.setSigningKey(keys.getPrivate());
        AppConfig.set("base64EncodedPublicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        server = StandInServer.start(0);
        AppConfig.set("server_host", "http://127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        server.stop();
        if (local != null) local.stop(0);
    }

    private static YmnPaymentInterface start() {
        return Robolectric.buildActivity(PluginExampleActivity.class).setup().get().plugin;
    }

    private static void click(YmnPaymentInterface plugin, int button) {
        ViewGroup content = plugin.getActivity().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
    }

    /** Runs the main looper until the game has received the result (or fails after 10 s). */
    private static void await(YmnPaymentInterface plugin, String result) throws InterruptedException {
        for (int i = 0; i < 1000 && !plugin.results.contains(result); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(plugin.results + " lacks " + result, plugin.results.contains(result));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Purchase owned(String sku, String token, PrivateKey key) throws Exception {
        String json = new JSONObject().put("productId", sku).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", token).put("obfuscatedProfileId", "order-" + token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private static void offer(String sku, String type) throws Exception {
        PlayStore.addSkuDetails(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", "$0.99").put("price_amount_micros", 990000).put("price_currency_code", "USD").toString()));
    }

    /** A server of the test's own that answers every report with the given JSON. */
    private String localServer(String answer) throws Exception {
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body, StandardCharsets.UTF_8));
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        local.start();
        return "http://127.0.0.1:" + local.getAddress().getPort();
    }

    @Test
    public void initReportsReadyAndReplaysOwnedPurchasesWithGoodSignatures() throws Exception {
        PlayStore.addPurchase(INAPP, owned("coins_100", "good", keys.getPrivate()));
        PlayStore.addPurchase(INAPP, owned("coins_100", "forged", otherKeys.getPrivate()));
        YmnPaymentInterface plugin = start();
        await(plugin, "200 pay success");
        settle();
        assertEquals(Arrays.asList("205 初始化成功", "200 pay success"), plugin.results);
        List<Purchase> left = PlayStore.getPurchases(INAPP);
        assertEquals(1, left.size());
        assertEquals("forged", left.get(0).getPurchaseToken());
    }

    @Test
    public void disconnectBeforeInitReports206() throws Exception {
        PlayStore.setServiceDown(true);
        YmnPaymentInterface plugin = start();
        settle();
        assertEquals(Arrays.asList("206 初始化失败"), plugin.results);
    }

    @Test
    public void payBuysReportsAndConsumes() throws Exception {
        offer(PluginExampleActivity.SKU, INAPP);
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        YmnPaymentInterface plugin = start();
        settle();
        click(plugin, 0);
        await(plugin, "200 pay success");
        assertTrue(PlayStore.getPurchases(INAPP).isEmpty());
    }

    @Test
    public void payFailuresReachTheGame() throws Exception {
        offer("coins_100", INAPP);
        YmnPaymentInterface plugin = start();
        settle();
        Map<String, String> noCallback = PluginExampleActivity.order("coins_100", "1", "t0");
        noCallback.remove("client_callback");
        plugin.startPay(noCallback);
        assertTrue(plugin.results.contains("201 支付失败数据非法（client callback is null）"));

        plugin.startPay(PluginExampleActivity.order("coins_100", "1", "t1"));
        await(plugin, "202 用户取消");

        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.ERROR);
        plugin.startPay(PluginExampleActivity.order("coins_100", "1", "t2"));
        await(plugin, "201 "); // the store's (empty) debug message

        PlayStore.setSigningKey(otherKeys.getPrivate());
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        plugin.startPay(PluginExampleActivity.order("coins_100", "1", "t3"));
        await(plugin, "201 purchase signature error");

        PlayStore.reset();
        offer("coins_100", INAPP);
        PlayStore.setSigningKey(keys.getPrivate());
        AppConfig.set("base64EncodedPublicKey", "not a key");
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        plugin.results.clear();
        plugin.startPay(PluginExampleActivity.order("coins_100", "1", "t4"));
        await(plugin, "201 purchase signature error");

        PlayStore.setSubscriptionsUnsupported(true);
        plugin.startPay(PluginExampleActivity.order("vip_month", "2", "t5"));
        assertTrue(plugin.results.contains("201 不支持订阅类型"));
    }

    @Test
    public void failedNotifyIsRetriedThreeTimesThen201() throws Exception {
        AppConfig.set("server_host", localServer("{\"code\":1,\"msg\":\"refused\"}"));
        offer("coins_100", INAPP);
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        YmnPaymentInterface plugin = start();
        settle();
        plugin.startPay(PluginExampleActivity.order("coins_100", "1", "trade-9"));
        await(plugin, "201 notify pay result failure, 1 | refused");
        assertEquals(4, received.size());
        assertTrue(received.get(0).startsWith("/v1/notify/googleplayPayNotify {"));
        Purchase kept = PlayStore.getPurchases(INAPP).get(0);
        assertTrue(kept.isAcknowledged());
        assertEquals("trade-9", kept.getDeveloperPayload());
    }

    @Test
    public void notifyUrlOfTheOrderOverridesTheServerAndReportsTheOrder() throws Exception {
        String url = localServer("{\"code\":0}") + "/game/notify";
        offer("coins_100", INAPP);
        PlayStore.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        YmnPaymentInterface plugin = start();
        settle();
        Map<String, String> order = PluginExampleActivity.order("coins_100", "1", "trade-7");
        order.put("platform_notify_url", url);
        plugin.startPay(order);
        await(plugin, "200 pay success");
        assertEquals(1, received.size());
        String[] request = received.get(0).split(" ", 2);
        assertEquals("/game/notify", request[0]);
        JSONObject report = new JSONObject(request[1]);
        assertEquals("trade-7", report.getString("sub_order"));
        assertEquals("googleplay", report.getString("platform_name"));
        assertEquals("role-1", report.getJSONObject("data").getString("obfuscatedAccountId"));
        assertEquals("trade-7", report.getJSONObject("data").getString("obfuscatedProfileId"));
        assertFalse(report.getString("Signature").isEmpty());
    }

    @Test
    public void productsFunctionSendsPricesOrFailure() throws Exception {
        offer(PluginExampleActivity.SKU, INAPP);
        YmnPaymentInterface plugin = start();
        settle();
        click(plugin, 1);
        await(plugin, "30019 {\"coins_100\":{\"price\":\"$0.99\",\"priceAmount\":990000,\"currencyCode\":\"USD\"}}");
        plugin.callFunction("googleplay_get_products", "[\"unknown\"]", INAPP);
        await(plugin, "30020 response code : 0");
        plugin.callFunction("googleplay_get_products", "[]", INAPP);
        await(plugin, "30020 productId is empty");
    }

    @Test
    public void ownedSubscriptionsAreReportedOnInitAndCheckedWithTheServer() throws Exception {
        PlayStore.addPurchase(SUBS, owned("vip_month", "sub1", keys.getPrivate()));
        PlayStore.addPurchase(SUBS, owned("vip_year", "sub2", keys.getPrivate()));
        YmnPaymentInterface plugin = start();
        await(plugin, "30017 vip_month");
        await(plugin, "30017 vip_year");
        assertTrue(plugin.results.indexOf("30016 vip_month") < plugin.results.indexOf("30017 vip_month"));
        assertTrue(plugin.results.contains("30016 vip_year"));
    }

    @Test
    public void payForAnOwnedSubscriptionReportsItInsteadOfANewFlow() throws Exception {
        PlayStore.addPurchase(SUBS, owned("vip_month", "sub1", keys.getPrivate()));
        YmnPaymentInterface plugin = start();
        await(plugin, "30017 vip_month");
        plugin.startPay(PluginExampleActivity.order("vip_month", "2", "trade-5"));
        await(plugin, "200 pay success");
        List<Purchase> subs = PlayStore.getPurchases(SUBS);
        assertEquals(1, subs.size());
        assertTrue(subs.get(0).isAcknowledged());
    }

    @Test
    public void consumeAsyncConsumesTheReplayedPurchases() throws Exception {
        AppConfig.set("server_host", localServer("{\"code\":1}"));
        PlayStore.addPurchase(INAPP, owned("coins_100", "old", keys.getPrivate()));
        YmnPaymentInterface plugin = start();
        await(plugin, "201 notify pay result failure, 1 | {\"code\":1}");
        assertEquals(1, PlayStore.getPurchases(INAPP).size());
        click(plugin, 2);
        settle();
        assertTrue(PlayStore.getPurchases(INAPP).isEmpty());
    }
}
