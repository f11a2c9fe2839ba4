/*
 * Base for the payment tests. Before each test it empties the three stores and clears the static
 * billing manager held by Api. Its helpers build what the tests share: a signed-in session, a
 * Huawei device, an open delivery page, the JSON calls pages send, real orders from StandInServer,
 * and Play and Huawei purchase fixtures.
 */
package com.pn.sdk;



import com.alipay.sdk.app.AlipayStore;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.IapStore;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The payment tests' start: empty stores, and the player's, the device's and the pages' part.
 */
public abstract class PaymentTestCase extends SdkTestCase {
    /**
     * Play SkuDetails JSON for the in-app gem: $0.99 is 0.99 × 1,000,000 = 990000 micros.
     */
    static final String GEM = "{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";

    @Before
    public void emptyStores() throws ReflectiveOperationException {
        PlayStore.reset();
        IapStore.reset();
        AlipayStore.reset();
        PnApplication.repay = false;
        // The re-delivery's billing manager is static and would outlive the last test's app.
        Field manager = Api.class.getDeclaredField("mBillingManager");
        // setAccessible allows writing the field whatever its access, and set(null, …) works
        // because the field is static.
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The session that the sign-in page leaves. */
    void signIn() throws JSONException {
        JsApi page = new JsApi(new PnWebView(app), null);
        // Repeats what the sign-in page does: a persistent jwt for uid 10001, a non-persistent
        // privateSigned flag, then the sign-in notice.
        page.Method(call("save", "key", "jwt", "value", PnSDKTest.jwt("{\"uid\":\"10001\"}"), "persistence", true));
        page.Method(call("save", "key", "privateSigned", "value", "true", "persistence", false));
        page.Method(call("notify", "notice", PnSDK.ACTION_SDK_PASSPORT));
    }

    /**
     * HUAWEI as the manufacturer plus an installed com.huawei.hwid package; the tests show the SDK
     * then reports paytype "huawei" and uses IapStore.
     */
    void huaweiDevice() {
        ShadowBuild.setManufacturer("HUAWEI");
        install("com.huawei.hwid");
    }

    /** The delivery page of the game's payment, signed in. */
    PnMainActivity deliveryPage() throws JSONException {
        signIn();
        // Opens only if this is the test's first pay call, since a repeat within 3 seconds starts
        // nothing.
        PnSDK.payWithProductID(game, "gem", "s1", "n1", null);
        return opened();
    }

    /** A page's call as JSON: the method and its pairs of key and value. */
    static String call(String method, Object... pairs) throws JSONException {
        // The promise helpers read the answer for promiseId "1"; pairs alternate key and value, so
        // call("getProduct", "productid", "gem") holds method, promiseId and productid, and an odd
        // count throws ArrayIndexOutOfBoundsException.
        JSONObject json = new JSONObject().put("method", method).put("promiseId", "1");
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json.toString();
    }

    /** The pay call that delivery.html makes for the provider. */
    static String pay(String provider, Object... data) throws JSONException {
        // A pair with key orderid replaces "o1", since put overwrites a key.
        JSONObject json = new JSONObject().put("provider", provider).put("orderid", "o1");
        for (int i = 0; i < data.length; i += 2) {
            json.put((String) data[i], data[i + 1]);
        }
        return call("pay", "productid", "gem", "data", json.toString());
    }

    /** The order server's answer to a signed-in player's order, with its pay method set to paytype. */
    static JSONObject order(String paytype) throws Exception {
        // Set before the server starts and cleared in finally, so a failed request does not leave
        // it for later tests.
        System.setProperty("paytype", paytype);
        StandInServer server = StandInServer.start(0);
        try {
            // The order needs a guest session's jwt.
            String jwt = post(server, "/v1/signin", "provider=guest&guid=g1").getString("jwt");
            return post(server, "/v1/order", "jwt=" + jwt + "&product=earth.gems.60&paytype=google");
        } finally {
            server.stop();
            System.clearProperty("paytype");
        }
    }

    private static JSONObject post(StandInServer server, String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the form as its body; the whole
        // reply is read as JSON, and an error status throws from getInputStream.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The pay call that delivery.html makes with the order's pay method, info and mode. */
    static String payFor(JSONObject order) throws JSONException {
        // opt gives null for a missing info or mode, and org.json's put with null drops the key,
        // so an order without them sends neither.
        return call("pay", "productid", "gem", "data", new JSONObject().put("provider", order.get("paytype"))
                .put("orderid", order.get("orderid")).put("info", order.opt("info")).put("mode", order.opt("mode")).toString());
    }


    /**
     * A Play purchase whose order id, "GPA." plus sku, and token, "token-" plus sku, the tests
     * look for, such as "token-gem"; the signature is empty.
     */
    static Purchase purchase(String sku, boolean acknowledged) throws JSONException {
        return new Purchase(new JSONObject().put("orderId", "GPA." + sku).put("productId", sku).put("purchaseState", 1)
                .put("purchaseToken", "token-" + sku).put("acknowledged", acknowledged).toString(), "");
    }

    /**
     * A Huawei purchase JSON whose order id is "HW." plus sku, as in "HW.gem"; subValid decides
     * whether a subscription counts.
     */
    static String huaweiPurchase(String sku, boolean subValid) throws JSONException {
        return new JSONObject().put("orderId", "HW." + sku).put("productId", sku).put("purchaseState", 0)
                .put("purchaseToken", "token-" + sku).put("consumptionState", 0).put("subValid", subValid).toString();
    }

    /**
     * Keeps the order of details, which the tests compare against.
     */
    static List<String> skus(List<SkuDetails> details) {
        List<String> skus = new ArrayList<>();
        for (SkuDetails item : details) {
            skus.add(item.getSku());
        }
        return skus;
    }
}
