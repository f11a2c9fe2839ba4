/*
 * Drives the SDK end to end under Robolectric: the app-start provider, the game's entry calls on
 * PnSDK, and the pages' calls through the PnSDKNative bridge, each test starting from the fresh
 * app and game activity that SdkTestCase builds. A game call starts PnMainActivity through an
 * intent, which opened() builds; the test then takes the top fragment and sends JSON as a page
 * would, reading answers from the JavaScript the SDK last evaluated. The timer tests swap in the
 * LoadedPages shadow to count loaded pages and move the main looper's clock forward in minutes.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnWaitFragment;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;
import com.pn.sdk.wrappWebview.PnWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's jobs from their starts: the app start, the game's calls and the pages' calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PnSDKTest extends SdkTestCase {
    /**
     * Builds a three-part token whose middle segment is the payload in URL-safe base64 without
     * padding; the first and last segments are fixed, and the SDK is expected to read the
     * account's claims from the middle one.
     */
    static String jwt(String payload) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return "e30." + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    @Test
    public void appStartCachesTheConfigAndWatchesTheActivities() {
        assertSame(app, PnApplication.mPnApplication);
        // The config cached in memory at start is the same string that was stored under
        // localConfigJson.
        assertEquals(PnApplication.tempCache.get("config"), PnSP.get("localConfigJson", ""));
        assertEquals("YOUR_APP_ID", PnApplication.configJSONObject.optString("appid"));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent().getClassName(), PnSP.get("mainClassName", ""));

        // Reset first, so the assertion passes only if starting an activity set the flag again.
        PnApplication.isForeground = false;
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(PnApplication.isForeground);
    }

    @Test
    public void startWithAppIDSavesTheIdsAndOpensTheInitPage() throws Exception {
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "tw");
        idle();
        // The config's appid and channel win; the channel gets the device language.
        assertEquals("YOUR_APP_ID", PnSP.get("appid", ""));
        // The key and language come from the call, while the appid and channel come from the
        // config.
        assertEquals("GAME_APP_KEY", PnSP.get("appkey", ""));
        assertEquals("YOUR_CHANNEL_" + PnUtils.getSyslang(), PnSP.get("channel", ""));
        assertEquals("tw", PnSP.get("langid", ""));
        // The init WebView is held in a private static field of Api, so it is read by reflection
        // to check the loaded page and the attached bridge.
        Field field = Api.class.getDeclaredField("pnWebView");
        field.setAccessible(true);
        PnWebView init = (PnWebView) field.get(null);
        assertEquals(PAGES + "init.html", shadowOf(init).getLastLoadedUrl());
        assertTrue(shadowOf(init).getJavascriptInterface("PnSDKNative") instanceof JsApi);

        // A null activity fails with a NullPointerException instead of being ignored.
        assertThrows(NullPointerException.class, () -> PnSDK.startWithAppID(null, "A", "K", "c", "tw"));
    }

    @Test
    public void signInOpensTheChoicesWithoutClose() {
        PnSDK.signIn(game);
        PnMainActivity page = opened();
        BaseFragment main = top(page);
        assertEquals(PAGES + "main.html", web(main).getLastLoadedUrl());
        // The sign-in page hides its close, and the back and close button bar is gone.
        assertTrue(main.isHiddenClose());
        assertEquals(View.GONE, page.findViewById(R.id.btnLayout).getVisibility());
    }

    @Test
    public void eachEntryOpensItsPageWithItsParameters() throws Exception {
        PnSDK.userCenter(game, "s1", "Tom", "vip2", null);
        BaseFragment page = top(opened());
        assertEquals(PAGES + "navigate.html", web(page).getLastLoadedUrl());
        // The userCenter page gets its target and a request built from the three arguments; the
        // null map adds no entries.
        assertEquals("{\"target\":\"userCenter\",\"request\":{\"srvid\":\"s1\",\"nickname\":\"Tom\",\"version\":\"vip2\"}}",
                ask(page, "{\"method\":\"pageData\",\"promiseId\":\"1\"}").toString());

        PnSDK.bugReport(game, "s1", "Tom", "vip2", null);
        PnMainActivity bugReport = opened();
        // A bug report forces the activity to portrait.
        assertEquals("bugReport", ((JSONObject) ask(top(bugReport), "{\"method\":\"pageData\",\"promiseId\":\"1\"}")).get("target"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, bugReport.getRequestedOrientation());

        // openService puts the service name and each map entry side by side in the request.
        PnSDK.openService(game, "survey", Collections.singletonMap("roleid", "r1"));
        assertEquals("{\"target\":\"openService\",\"request\":{\"name\":\"survey\",\"roleid\":\"r1\"}}",
                ask(top(opened()), "{\"method\":\"pageData\",\"promiseId\":\"1\"}").toString());

        PnSDK.appReview(game, "s1", "Tom", "vip2", Collections.singletonMap("level", 3));
        page = top(opened());
        assertEquals(PAGES + "storereview.html", web(page).getLastLoadedUrl());
        // appReview hands the fields to the page at the top level, with no target, and the integer
        // 3 comes back as the string "3".
        assertEquals("{\"srvid\":\"s1\",\"nickname\":\"Tom\",\"version\":\"vip2\",\"level\":\"3\"}",
                ask(page, "{\"method\":\"pageData\",\"promiseId\":\"1\"}").toString());

        PnSDK.storeReview(game);
        assertEquals(PAGES + "storereview.html", web(top(opened())).getLastLoadedUrl());

        // An arbitrary URL is loaded as given, not wrapped in an SDK page.
        PnSDK.showWebContent(game, "https://example.com/news");
        page = top(opened());
        assertEquals("https://example.com/news", web(page).getLastLoadedUrl());
    }

    @Test
    public void closeAndBackLeaveThePageAndWithTheLastTheActivity() {
        PnSDK.showWebContent(game, "https://example.com/news");
        PnMainActivity page = opened();
        // The WebView starts the page: a web page gets the back and close buttons.
        web(top(page)).getWebViewClient().onPageStarted(top(page).getPnWebview(), "https://example.com/news", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnLayout).getVisibility());
        // Target 302 pushes a second fragment onto the same activity.
        send(top(page), "{\"method\":\"open\",\"url\":\"https://example.com/more\",\"target\":\"302\"}");
        assertEquals(2, page.getSupportFragmentManager().getFragments().size());

        // Close pops one fragment at a time, and closing the last one finishes the activity.
        page.findViewById(R.id.closeBtn).performClick();
        idle();
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.closeBtn).performClick();
        idle();
        assertTrue(page.isFinishing());

        PnSDK.showWebContent(game, "https://example.com/news");
        page = opened();
        // Back on the only web page finishes the activity at once.
        page.findViewById(R.id.backBtn).performClick();
        assertTrue(page.isFinishing());

        // Back on a page of the SDK itself asks whether to leave the game.
        PnSDK.storeReview(game);
        page = opened();
        page.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theSessionIsWhatTheSignInPageSaved() throws Exception {
        // Before any sign-in there is no account, and the distinct id falls back to the device
        // guid.
        assertNull(PnSDK.getAccountInfo());
        assertEquals(PnUtils.getGuid(), PnSDK.getDistinctID());

        PnSDK.signIn(game);
        BaseFragment main = top(opened());
        String token = jwt("{\"uid\":\"10001\",\"age\":18,\"idmd5\":\"5d41\",\"guest\":0,\"identifier\":\"g-7\",\"provider\":\"google\"}");
        // The token is persisted, while the signed flag lives only in the in-memory cache.
        send(main, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + token + "\",\"persistence\":true}");
        send(main, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        // notify sends a broadcast whose action is the notice name.
        send(main, "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");

        assertEquals("PnSDKPassportNotification", lastBroadcast().getAction());
        Map<String, Object> account = PnSDK.getAccountInfo();
        // Six entries: the token, four of its claims and an empty aa-status; identifier and
        // provider from the token are left out.
        assertEquals(6, account.size());
        assertEquals(token, account.get("jwt"));
        assertEquals("10001", account.get("uid"));
        assertEquals(18, account.get("age"));
        assertEquals("5d41", account.get("idmd5"));
        assertEquals(0, account.get("guest"));
        assertEquals("", account.get("aa-status"));
        // Once signed in, the distinct id switches from the guid to the uid.
        assertEquals("10001", PnSDK.getDistinctID());
    }

    @Test
    public void theBridgeAnswersThePage() throws Exception {
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "tw");
        PnSDK.showWebContent(game, "https://example.com/news");
        BaseFragment page = top(opened());

        // A non-persisted value is kept in memory and shows up in params; the persisted number 5
        // is later read back as the string "5".
        send(page, "{\"method\":\"save\",\"key\":\"privateRole\",\"value\":\"mage\",\"persistence\":false}");
        send(page, "{\"method\":\"save\",\"key\":\"coins\",\"value\":5,\"persistence\":true}");
        // params joins the config's appid, the language as "l", the device guid and the in-memory
        // values.
        JSONObject params = (JSONObject) ask(page, "{\"method\":\"params\",\"promiseId\":\"1\"}");
        assertEquals("YOUR_APP_ID", params.get("appid"));
        assertEquals("tw", params.get("l"));
        assertEquals("mage", params.get("privateRole"));
        assertEquals(PnUtils.getGuid(), params.get("guid"));
        assertEquals("mage", ask(page, "{\"method\":\"get\",\"promiseId\":\"2\",\"key\":\"privateRole\"}"));
        assertEquals("5", ask(page, "{\"method\":\"get\",\"promiseId\":\"3\",\"key\":\"coins\",\"defaultvalue\":0,\"persistence\":true}"));

        // readFile joins path and ext, reads that bundled file and answers with its parsed JSON.
        JSONObject config = (JSONObject) ask(page, "{\"method\":\"readFile\",\"promiseId\":\"4\",\"path\":\"pnsdk/config\",\"ext\":\"json\"}");
        assertEquals("http://127.0.0.1:8866", config.get("server"));

        // clipboard with data writes it, and without data it reads the current text back.
        send(page, "{\"method\":\"clipboard\",\"promiseId\":\"5\",\"data\":\"ABC-123\"}");
        assertEquals("ABC-123", ask(page, "{\"method\":\"clipboard\",\"promiseId\":\"6\"}"));
    }

    @Test
    public void theBridgeRunsThePage() throws Exception {
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "tw");
        PnSDK.showWebContent(game, "https://example.com/news");
        PnMainActivity activity = opened();
        BaseFragment page = top(activity);

        // androidToast shows the message as sent, whereas toast looks the key up in the table that
        // tranlates just loaded for the current language tw.
        send(page, "{\"method\":\"androidToast\",\"msg\":\"Saved\"}");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        send(page, "{\"method\":\"tranlates\",\"json\":\"{\\\"tw\\\":{\\\"BYE\\\":\\\"再見\\\"}}\"}");
        send(page, "{\"method\":\"toast\",\"msg\":\"BYE\"}");
        assertEquals("再見", ShadowToast.getTextOfLatestToast());

        // wait with seconds pushes a wait fragment over the page; an empty message with zero
        // seconds removes it, so the first page is on top again.
        send(page, "{\"method\":\"wait\",\"msg\":\"Paying\",\"seconds\":5}");
        BaseFragment wait = top(activity);
        assertTrue(wait instanceof PnWaitFragment);
        assertEquals(PAGES + "wait.html", web(wait).getLastLoadedUrl());
        send(page, "{\"method\":\"wait\",\"msg\":\"\",\"seconds\":0}");
        assertSame(page, top(activity));

        send(page, "{\"method\":\"hideClose\",\"hidden\":true}");
        assertTrue(page.isHiddenClose());
        // Target 301 replaces the URL in the same WebView, and 303 hands the link to another app
        // through a VIEW intent.
        send(page, "{\"method\":\"open\",\"url\":\"https://example.com/next\",\"target\":\"301\"}");
        assertEquals("https://example.com/next", web(page).getLastLoadedUrl());
        send(page, "{\"method\":\"open\",\"url\":\"https://example.com/out\",\"target\":\"303\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/out", browser.getDataString());
        // fcm opens the system's notification settings for the app.
        send(page, "{\"method\":\"fcm\"}");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // homepage loads the main page in the same WebView, and close finishes the activity.
        send(page, "{\"method\":\"homepage\"}");
        assertEquals(PAGES + "main.html", web(page).getLastLoadedUrl());
        send(page, "{\"method\":\"close\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinksBuyAndAuthorize() {
        // A purchase link broadcasts the product id and finishes the activity straight away.
        PnMainActivity link = Robolectric.buildActivity(PnMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk://open?action=purchaseIntent&productIdentifier=gem_100"))).setup().get();
        assertTrue(link.isFinishing());
        assertEquals("PnSDKRequestPaymentNotification", lastBroadcast().getAction());
        assertEquals("gem_100", lastBroadcast().getStringExtra("productid"));

        // The authorize URL is built on the configured server.
        String server = PnConfigParameterUtil.getConfig("server");
        Intent authorize = new Intent(Intent.ACTION_VIEW,
                Uri.parse("pnsdk://open?action=authorizeIntent&url=" + Uri.encode(server + "/auth?game=1")));
        Robolectric.buildActivity(PnMainActivity.class, authorize).setup();
        idle();
        // With no stored token the link only shows ERROR_NOT_LOGIN.
        assertEquals("ERROR_NOT_LOGIN", ShadowToast.getTextOfLatestToast());

        // With a browser installed, a stored token and the signed flag set, the link opens the URL
        // with jwt appended as one more query parameter.
        installBrowser();
        PnSP.put("jwt", "j.w.t");
        PnApplication.tempCache.put("privateSigned", "true");
        link = Robolectric.buildActivity(PnMainActivity.class, authorize).setup().get();
        assertEquals(server + "/auth?game=1&jwt=j.w.t", shadowOf(link).getNextStartedActivity().getDataString());
    }

    @Test
    public void startWithAppIDSwitchesTheTranslations() {
        // Translations are stored per language, and the language passed to startWithAppID picks
        // the table the toast uses.
        PnSP.put("translateContent", "{\"zh\":{\"BYE\":\"再见\"},\"en\":{\"BYE\":\"Bye\"}}");
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "zh");
        PnMessage.showMessageTranslate("BYE");
        idle();
        assertEquals("再见", ShadowToast.getTextOfLatestToast());
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "en");
        PnMessage.showMessageTranslate("BYE");
        idle();
        assertEquals("Bye", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setLanguageSwitchesTheTranslations() {
        PnSP.put("translateContent", "{\"tw\":{\"BYE\":\"再見\"},\"en\":{\"BYE\":\"Bye\"}}");
        // setLanguage both switches the table and stores the language under langid.
        PnSDK.setLanguage("tw");
        PnMessage.showMessageTranslate("BYE");
        idle();
        assertEquals("再見", ShadowToast.getTextOfLatestToast());
        PnSDK.setLanguage("en");
        assertEquals("en", PnSP.get("langid", ""));
        PnMessage.showMessageTranslate("BYE");
        idle();
        assertEquals("Bye", ShadowToast.getTextOfLatestToast());
    }

    /** The timer is static and outlives earlier tests' apps: start from the background, no notice open. */
    private static void comeToTheFrontWithTheTimerStopped() throws Exception {
        // pauseDelayed is private and static, so it is called by reflection to stop a timer left
        // running by an earlier test.
        Method pause = PnApplication.class.getDeclaredMethod("pauseDelayed");
        pause.setAccessible(true);
        pause.invoke(null);
        PnApplication.isForeground = false;
        // Clearing the notice count and the recorded pages means the counts below start from this
        // test alone.
        PnApplication.disableFcmDialogNum = 0;
        LoadedPages.urls.clear();
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    @Config(shadows = LoadedPages.class)
    public void aliveAndAntiAddictionPagesRunEveryTwoMinutesInFrontUntilANoticePausesThem() throws Exception {
        // Coming to the front loads alive.html once at once; antiaddiction.html waits because no
        // sign-in or status is cached yet.
        comeToTheFrontWithTheTimerStopped();
        assertEquals(1, LoadedPages.count("alive.html"));
        assertEquals(0, LoadedPages.count("antiaddiction.html"));

        // Signed in with a status from the server: both pages every two minutes.
        PnApplication.tempCache.put("privateSigned", "true");
        PnApplication.tempCache.put("privateAntiAStatus", "normal");
        // With both values cached, each two minutes loads alive.html again and antiaddiction.html
        // for the first time.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(2, LoadedPages.count("alive.html"));
        assertEquals(1, LoadedPages.count("antiaddiction.html"));

        // The page opens the stop-playing notice: the timer waits until the notice closes.
        ((JsApi) shadowOf(LoadedPages.last).getJavascriptInterface("PnSDKNative")).Method(
                "{\"method\":\"open\",\"url\":\"http://127.0.0.1:8866/notice?disable_fcm_dialog=1\",\"target\":\"302\"}");
        // The open with the notice URL starts another SDK activity, which is built here from the
        // intent the app started.
        idle();
        ActivityController<PnMainActivity> notice =
                Robolectric.buildActivity(PnMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // While the notice is open, four minutes pass with no new anti-addiction page.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertEquals(1, LoadedPages.count("antiaddiction.html"));
        // Destroying the notice resumes the timer, so the next two minutes bring one more
        // anti-addiction page.
        notice.destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(2, LoadedPages.count("antiaddiction.html"));
    }

    @Test
    public void aStoredNumberIsReadBackWithoutADefault() throws Exception {
        // The page sends no defaultvalue here, and the stored 5 still comes back as the string
        // "5".
        PnSDK.showWebContent(game, "https://example.com/news");
        BaseFragment page = top(opened());
        send(page, "{\"method\":\"save\",\"key\":\"coins\",\"value\":5,\"persistence\":true}");
        assertEquals("5", ask(page, "{\"method\":\"get\",\"promiseId\":\"3\",\"key\":\"coins\",\"persistence\":true}"));
    }

    @Test
    @Config(shadows = LoadedPages.class)
    public void aNoticeLoadedAgainInItsPageStillResumesTheTimerWhenItCloses() throws Exception {
        comeToTheFrontWithTheTimerStopped();
        PnApplication.tempCache.put("privateSigned", "true");
        PnApplication.tempCache.put("privateAntiAStatus", "normal");
        // The open call is left without its last digit, so the same notice can be sent as target
        // 302 and then 301.
        String open = "{\"method\":\"open\",\"url\":\"http://127.0.0.1:8866/notice?disable_fcm_dialog=1\",\"target\":\"30";
        ((JsApi) shadowOf(LoadedPages.last).getJavascriptInterface("PnSDKNative")).Method(open + "2\"}");
        idle();
        ActivityController<PnMainActivity> notice =
                Robolectric.buildActivity(PnMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Target 301 reloads the notice in its own page; closing that activity still resumes the
        // timer, so two minutes later the first anti-addiction page loads.
        send(top(notice.get()), open + "1\"}");
        notice.destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(1, LoadedPages.count("antiaddiction.html"));
    }
}
