/*
 * Drives the running MainActivity through the sdkHelper calls the Unity side makes. It answers for
 * the SDK's pages with send and ask, and checks what the game object receives by reading
 * Robolectric's log under the "UnityPlayer" tag. Each test starts from a freshly set-up
 * MainActivity and an empty log, and PlayStore.reset() runs after each test. signIn and payment
 * are shared steps: the first plays a page that signs the player in, and the second takes the next
 * activity the game started and checks that it is a payment. unity() returns everything logged so
 * far, so tests clear the log again just before the step whose messages they compare.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pn.sdk.SdkTestCase;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tw.garvelin.and.earth.MainActivity;

/**
 * The Unity side's calls into sdkHelper and the SDK's broadcasts back, in the running game; the
 * tests play the SDK's pages (see SdkTestCase).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest extends SdkTestCase {
    /**
     * signIn saves this as the jwt, and the sign-in test expects Unity's loginBack to carry this
     * exact string as its session.
     */
    static final String TOKEN = "e30.eyJ1aWQiOiIxMDAwMSIsImFnZSI6MTgsImlkbWQ1IjoiNWQ0MSIsImd1ZXN0IjowfQ.c2ln";

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume, so MainActivity's own
        // startup is done before a test calls sdkHelper; game is also where payment() looks for
        // started activities.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Startup already logs under the UnityPlayer tag; clearing here keeps those messages out
        // of each test's unity() comparison.
        ShadowLog.clear();
    }

    @After
    public void closeStore() {
        // Runs after every test, passed or failed; PlayStore is reached through static calls, so
        // the products a test added would otherwise still be there for the next one.
        PlayStore.reset();
    }

    /** The messages that the game object got, as "method(parameter)". */
    private static List<String> unity() {
        // Messages without the "SdkHelperObject." prefix, such as the player's lifecycle names,
        // are dropped, and the prefix is cut from the rest, so "SdkHelperObject.payFailBack()"
        // becomes "payFailBack()".
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith("SdkHelperObject.")) {
                messages.add(item.msg.substring("SdkHelperObject.".length()));
            }
        }
        return messages;
    }

    /** What the sign-in page does once the player has signed in. */
    private BaseFragment signIn() {
        // loginIn opens the sign-in page, and the three messages then act as that page: jwt is
        // saved with persistence, privateSigned without it, and the passport notice makes the game
        // report the sign-in to Unity.
        sdkHelper.loginIn();
        BaseFragment page = top(opened());
        send(page, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + TOKEN + "\",\"persistence\":true}");
        send(page, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        send(page, "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
        return page;
    }

    /** The payment that the game's last call opened: product, server and nonce. */
    private String payment() {
        // getNextStartedActivity removes the intent it returns, so each call checks a different
        // started activity; a call with none left fails on the null intent.
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals("payment", pay.getStringExtra("type"));
        // The fields are joined as "product srvid nonce"; after saveAccountData("s3", ...) and
        // payWithProductID("earth_gift_1", "o-1") this reads earth_gift_1 s3
        // {"cp_order_id":"o-1"}.
        return pay.getStringExtra("product") + " " + pay.getStringExtra("srvid") + " " + pay.getStringExtra("nonce");
    }

    @Test
    public void signInChangeAndOutReachUnity() {
        signIn();
        // Exactly one message reaches Unity for the sign-in, and its session is TOKEN unchanged.
        assertEquals(List.of("loginBack({\"uid\":\"10001\",\"session\":\"" + TOKEN + "\"})"), unity());
        assertTrue(sdkHelper.isLogined);

        ShadowLog.clear();
        // Sign-in calls within one second are dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // loginChange signs the player out rather than in: Unity gets only logOutBack, isLogined
        // turns false, and a page opens on main.html.
        sdkHelper.loginChange();
        idle();
        assertEquals(List.of("logOutBack()"), unity());
        assertFalse(sdkHelper.isLogined);
        assertEquals("file:///android_asset/pnsdk/ui/assets/html/pages/main.html", web(top(opened())).getLastLoadedUrl());

        signIn();
        ShadowLog.clear();
        // loginOut also gives logOutBack, and afterwards the saved jwt reads back as the empty
        // default.
        sdkHelper.loginOut();
        idle();
        assertEquals(List.of("logOutBack()"), unity());
        assertEquals("", PnSP.get("jwt", ""));
    }

    @Test
    public void rolePagesAndEventsGoToTheSdk() throws Exception {
        // Arguments go in the order srvid, roleid, nickname, level, version; the appReview check
        // shows this, where ("s2", "r2", "Ann", 3, "vip1") gives srvid s2, roleid r2, nickname
        // Ann, level 3 and version vip1.
        sdkHelper.bugReport("s1", "r1", "Tom", 12, "vip2");
        JSONObject data = (JSONObject) ask(top(opened()), "{\"method\":\"pageData\",\"promiseId\":\"1\"}");
        assertEquals("bugReport", data.get("target"));
        // The bug report's request holds only srvid, nickname and version; roleid r1 and level 12
        // are not in it.
        assertEquals("{\"srvid\":\"s1\",\"nickname\":\"Tom\",\"version\":\"vip2\"}", data.get("request").toString());

        sdkHelper.userCenter("s2", "r2", "Ann", 3, "vip1");
        assertEquals("userCenter", ((JSONObject) ask(top(opened()), "{\"method\":\"pageData\",\"promiseId\":\"1\"}")).get("target"));
        sdkHelper.appReview("s2", "r2", "Ann", 3, "vip1");
        // Unlike bugReport, appReview's page data carries the role fields at its top level rather
        // than under request.
        data = (JSONObject) ask(top(opened()), "{\"method\":\"pageData\",\"promiseId\":\"1\"}");
        assertEquals("s2 Ann vip1 r2 3", data.get("srvid") + " " + data.get("nickname") + " " + data.get("version")
                + " " + data.get("roleid") + " " + data.get("level"));

        sdkHelper.evtTrack("tutorial_done");
        // evtTrack is expected to record a Firebase event under the given name, read as the newest
        // entry of FirebaseAnalytics.events.
        assertEquals("tutorial_done", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).getKey());
    }

    @Test
    public void productsComeBackOneMessageEach() throws Exception {
        PlayStore.addSkuDetails(new SkuDetails("{\"productId\":\"earth_diamond_1\",\"type\":\"inapp\",\"price\":\"$1.99\","
                + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
        PlayStore.addSkuDetails(new SkuDetails("{\"productId\":\"earth_gift_2\",\"type\":\"inapp\",\"price\":\"$5.00\","
                + "\"price_amount_micros\":5000000,\"price_currency_code\":\"USD\"}"));
        // other_game_gem is in the store but is expected in none of the messages.
        PlayStore.addSkuDetails(new SkuDetails("{\"productId\":\"other_game_gem\",\"type\":\"inapp\",\"price\":\"$1.00\","
                + "\"price_amount_micros\":1000000,\"price_currency_code\":\"USD\"}"));
        sdkHelper.queryWithProducts("");
        idle();
        String first = "\"earth_diamond_1\":{\"price\":\"$1.99\",\"priceAmount\":1990000,\"currencyCode\":\"USD\"}";
        String second = "\"earth_gift_2\":{\"price\":\"$5\",\"priceAmount\":5000000,\"currencyCode\":\"USD\"}";
        // Each product found gives one message that repeats the earlier ones: first diamond alone,
        // then diamond and gift. The price "$5.00" is expected back as "$5", while "$1.99" stays
        // as it is.
        assertEquals(List.of("QueryWithProductsBack({" + first + "})", "QueryWithProductsBack({" + first + "," + second + "})"), unity());
    }

    @Test
    public void payingRemembersTheOrderAndPaymentsReachUnity() {
        BaseFragment page = signIn();
        // The role saved here supplies the payment's server, which is why s3 appears in the
        // started payment.
        sdkHelper.saveAccountData("s3", "r3", "Bo", 7, "vip0");
        sdkHelper.payWithProductID("earth_gift_1", "o-1");
        assertEquals("earth_gift_1 s3 {\"cp_order_id\":\"o-1\"}", payment());
        // The game's order id is remembered per product, and a product never paid for gives "".
        assertEquals("o-1", sdkHelper.getOrderId("earth_gift_1"));
        assertEquals("", sdkHelper.getOrderId("earth_gift_2"));

        ShadowLog.clear();
        // A payment notice with data reaches Unity as paySucBack, with its fields in the order
        // productid, orderid, transactionid, nonce; a notice with empty data gives payFailBack.
        send(page, "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\",\"data\":\"{\\\"productid\\\":\\\"earth_gift_1\\\","
                + "\\\"nonce\\\":\\\"n1\\\",\\\"orderid\\\":\\\"o-1\\\",\\\"transactionid\\\":\\\"GPA.1\\\"}\"}");
        send(page, "{\"method\":\"notify\",\"notice\":\"PnSDKPaymentNotification\",\"data\":\"\"}");
        assertEquals(List.of("paySucBack({\"productid\":\"earth_gift_1\",\"orderid\":\"o-1\",\"transactionid\":\"GPA.1\",\"nonce\":\"n1\"})",
                "payFailBack()"), unity());

        // The store asks for the product again: it is paid with the order that the game gave.
        PnUtils.lastClick = 0;
        // The request names only the product; the order o-1 comes from what payWithProductID
        // remembered earlier.
        send(page, "{\"method\":\"notify\",\"notice\":\"PnSDKRequestPaymentNotification\",\"data\":\"earth_gift_1\"}");
        assertEquals("earth_gift_1 s3 {\"cp_order_id\":\"o-1\"}", payment());
    }

    @Test
    public void pendingOrdersAreKnownBeforeTheSdkAsksToPay() throws Exception {
        signIn();
        // A purchase that a page flagged while the game was away.
        PnSP.put("privateProductIdFlag", "earth_gift_2");
        // The pending list pairs o-7 with earth_gift_2. Because privateProductIdFlag names that
        // product, the game is expected both to remember o-7 and to start its payment with o-7 as
        // cp_order_id.
        sdkHelper.queryPendingTransaction("[{\"orderId\":\"o-7\",\"productId\":\"earth_gift_2\"}]");
        idle();
        assertEquals("o-7", sdkHelper.getOrderId("earth_gift_2"));
        assertTrue(payment().endsWith("{\"cp_order_id\":\"o-7\"}"));
    }

    @Test
    public void withoutASignInNothingIsSignedOutAndAPaymentFails() throws Exception {
        // With nobody signed in, loginOut is expected to send nothing, since payFailBack is the
        // only message compared.
        sdkHelper.loginOut();
        PnSP.put("privateProductIdFlag", "earth_gift_3");
        // A null pending list, with a product flagged, ends that payment as failed.
        sdkHelper.queryPendingTransaction(null);
        idle();
        assertEquals(List.of("payFailBack()"), unity());
    }
}
