/*
 * Drives sign-in like the game and its pages: PnSDK.signIn starts the sign-in activity, mainPage
 * builds it from the started intent, and login sends the page's bridge call naming a provider and
 * an extra. The provider's screen is answered through answer, which returns a result to the
 * activity that started it, or through weChatAnswers, which starts the app's WeChat entry
 * activity. Tests check the resolved promise, what PnSP saved and the data of any provider page
 * opened next. mainPage sets choices, which answer and openedFromChoices read, so it runs first;
 * PnUtils.lastClick is zeroed before each further login, as a quick second login is dropped.
 */
package com.pn.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.facebook.AccessToken;
import com.facebook.FacebookInitProvider;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.huawei.hms.support.account.result.AuthAccount;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.netease.quicklogin.stub.QuickLoginService;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.ali.AliMobileLoginHelper;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.huawei.HuaweiLoginHelper;
import com.pn.sdk.netease.NeteaseQuicklogin;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.taptap.sdk.TapLoginHelper;
import com.tds.tapdb.sdk.TapDB;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each sign-in route from the page's login call, with the provider's screen played here, to the
 * session the sign-in page saves; and sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SdkTestCase {

    /**
     * The sign-in activity that mainPage built; answer and openedFromChoices read the intents it
     * started, so they throw a NullPointerException if mainPage has not run in the test.
     */
    private ActivityController<PnMainActivity> choices;

    /**
     * Runs before each test, so each one begins with a fresh SDK start and no Facebook session.
     */
    @Before
    public void startTheGame() throws ReflectiveOperationException {
        // The one-tap helpers keep the app of the test that made them.
        for (Class<?> owner : new Class<?>[]{AliMobileLoginHelper.class, PhoneNumberAuthHelper.class,
                NeteaseQuicklogin.class, QuickLoginService.class}) {
            // The field is static, so set(null, null) needs no receiver; a helper class without a
            // field named instance makes setup fail with NoSuchFieldException.
            Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Robolectric creates the Facebook init provider as the app would at launch, so the
        // Facebook SDK is set up before LoginManager is used on the next line.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Drops any Facebook token an earlier test left; with a saved token a facebook login
        // resolves without opening the dialog, as the repeated-login test shows.
        LoginManager.getInstance().logOut();
        // The SDK is started before any test calls signIn; idle then runs what this start left
        // queued.
        PnSDK.startWithAppID(game, "GAME_APP_ID", "GAME_APP_KEY", "game_channel", "tw");
        idle();
    }

    /**
     * The game opens the sign-in choices (main.html).
     */
    BaseFragment mainPage() {
        // signIn only asked the game to start the activity, so it is built here from that intent;
        // setup takes it through create, start and resume, and top gives its top fragment, the
        // choices page.
        choices = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        return top(choices.get());
    }

    /**
     * The login call as main.html sends it.
     */
    static void login(BaseFragment page, String provider, String extra) {
        // Provider and extra go into the JSON unescaped, so they must hold no quote or backslash;
        // every call uses the same promise id p1.
        send(page, "{\"method\":\"login\",\"provider\":\"" + provider + "\",\"extra\":\"" + extra + "\",\"promiseId\":\"p1\"}");
    }

    /**
     * The provider's screen that the SDK started for a result answers it.
     */
    void answer(int resultCode, Intent data) {
        // Takes, and so removes, the last screen the activity started for a result; receiveResult
        // delivers code and data to its onActivityResult, and idle runs what the SDK posts in
        // reply. With no such screen started this throws.
        Intent screen = shadowOf(choices.get()).getNextStartedActivityForResult().intent;
        shadowOf(choices.get()).receiveResult(screen, resultCode, data);
        idle();
    }

    /**
     * What the SDK last resolved the page's promise with.
     */
    /**
     * The page that the sign-in choices opened in a new activity.
     */
    BaseFragment openedFromChoices() {
        // The choices activity started the provider page in a new activity rather than swapping
        // its own fragment, so that activity is built from the intent it started.
        PnMainActivity page = Robolectric.buildActivity(PnMainActivity.class, shadowOf(choices.get()).getNextStartedActivity()).setup().get();
        idle();
        return top(page);
    }

    /**
     * The provider page that the sign-in choices opened; its data, after checking provider and extra.
     */
    JSONObject providerPage(String provider, String extra) throws JSONException {
        BaseFragment page = openedFromChoices();
        // Routes that continue in a page land on android_provider.html; its pageData answer holds
        // the provider and extra the login sent and the openid the provider returned.
        assertEquals(PAGES + "android_provider.html", web(page).getLastLoadedUrl());
        JSONObject data = (JSONObject) ask(page, "{\"method\":\"pageData\",\"promiseId\":\"1\"}");
        assertEquals(provider, data.get("provider"));
        assertEquals(extra, data.get("extra"));
        return data;
    }

    @Test
    public void googleAnswersThePageWithTheAccount() throws Exception {
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        login(main, "google", "");
        // peek leaves the started screen in place so answer can still take it; the Google route is
        // recognised by the action of the screen it starts.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(choices.get()).peekNextStartedActivityForResult().intent.getAction());
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7").putExtra(GoogleSignIn.EXTRA_EMAIL, "tom@example.com"));

        JSONObject result = (JSONObject) resolved(main);
        assertEquals("g-7", result.get("openid"));
        assertEquals("tom@example.com", result.get("email"));
        // A successful sign-in stores the provider's name as loginType; a failed one leaves it
        // empty, as the cancel test checks.
        assertEquals("google", PnSP.get("loginType", ""));
    }

    @Test
    public void facebookAnswersThePageWithTheUserAndToken() throws Exception {
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        login(main, "facebook", "");
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-3").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "EAAB"));

        JSONObject result = (JSONObject) resolved(main);
        assertEquals("fb-3", result.get("openid"));
        assertEquals("EAAB", result.get("idtoken"));
        assertEquals("facebook", PnSP.get("loginType", ""));
    }

    @Test
    public void huaweiAnswersThePageOnAHuaweiDeviceWithHmsCore() throws Exception {
        // The Huawei route needs both a Huawei maker and the HMS package installed before signIn,
        // so the test sets both.
        ShadowBuild.setManufacturer("HUAWEI");
        install("com.huawei.hwid");
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        login(main, "huawei", "");
        answer(Activity.RESULT_OK, new Intent().putExtra(AuthAccount.EXTRA_OPEN_ID, "hw-5").putExtra(AuthAccount.EXTRA_ID_TOKEN, "hw-token"));

        JSONObject result = (JSONObject) resolved(main);
        assertEquals("hw-5", result.get("openid"));
        assertEquals("hw-token", result.get("idtoken"));
        assertEquals("huawei", PnSP.get("loginType", ""));
    }

    @Test
    public void weChatAnswersThroughItsEntryActivityAndTheProviderPageSignsIn() throws Exception {
        // Without the WeChat package the login starts nothing and shows a toast, as
        // providersThatAreNotSetUpStartNothing checks.
        install("com.tencent.mm");
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        login(main, "wechat", "");
        // The WeChat request is started from the application context, so it is read from app, not
        // from the choices activity.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(WXAPIFactory.ACTION_REQUEST, request.getAction());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code";
        resp.state = "login";
        weChatAnswers("WXEntryActivity", resp);

        // A plain sign-in closes the choices and opens the provider page, whose data carries
        // WeChat's code as the openid; with bind the choices stay open, see
        // bindingKeepsTheSignInPageOpen.
        assertTrue(choices.get().isFinishing());
        assertEquals("wx-code", providerPage("wechat", "").get("openid"));
        assertEquals("wechat", PnSP.get("loginType", ""));
    }

    @Test
    public void qqAnswersAndTheProviderPageSignsIn() throws Exception {
        PnSDK.signIn(game);
        login(mainPage(), "qq", "");
        answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0,\"openid\":\"qq-9\",\"access_token\":\"t\"}"));

        assertTrue(choices.get().isFinishing());
        assertEquals("qq-9", providerPage("qq", "").get("openid"));
    }

    @Test
    public void tapTapAnswersAndTheProviderPageSignsIn() throws Exception {
        PnSDK.signIn(game);
        login(mainPage(), "taptap", "");
        // TapTap's whole access-token string becomes the openid unparsed, as the assertion below
        // shows.
        answer(Activity.RESULT_OK, new Intent().putExtra(TapLoginHelper.EXTRA_ACCESS_TOKEN, "{\"kid\":\"tap-1\"}"));

        assertTrue(choices.get().isFinishing());
        assertEquals("{\"kid\":\"tap-1\"}", providerPage("taptap", "").get("openid"));
    }

    @Test
    public void aliOneTapAnswersAndTheProviderPageSignsIn() throws Exception {
        PnSDK.signIn(game);
        login(mainPage(), "atauth", "");
        // The one-tap screens answer with no data; the test checks only that the openid is
        // non-empty, since the test does not set its value.
        answer(Activity.RESULT_OK, null);

        assertTrue(choices.get().isFinishing());
        assertFalse(providerPage("atauth", "").getString("openid").isEmpty());
    }

    @Test
    public void neteaseOneTapAnswersAndTheProviderPageSignsIn() throws Exception {
        PnSDK.signIn(game);
        login(mainPage(), "ntauth", "");
        answer(Activity.RESULT_OK, null);

        assertTrue(choices.get().isFinishing());
        assertFalse(providerPage("ntauth", "").getString("openid").isEmpty());
    }

    @Test
    public void smsAndEmailOpenTheirPagesInTheTopActivityUnlessBinding() throws Exception {
        PnSDK.signIn(game);
        login(mainPage(), "sms", "");
        // The system hands a single-top start to the sign-in activity on top.
        Intent sms = shadowOf(choices.get()).getNextStartedActivity();
        assertTrue((sms.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Robolectric does not route a single-top start by itself, so the test pauses the
        // activity, hands it the intent as a new intent and resumes it, as the system would.
        choices.pause().newIntent(sms).resume();
        idle();
        assertEquals(PAGES + "sms.html", web(top(choices.get())).getLastLoadedUrl());
        // The sms page replaces the choices in the same activity instead of adding a second
        // fragment.
        assertEquals(1, choices.get().getSupportFragmentManager().getFragments().size());

        // Zeroing lastClick lets this login past the rule that drops a second login within three
        // seconds.
        PnUtils.lastClick = 0;
        // With the extra bind, email opens in a new activity, not through the single-top path that
        // sms took.
        login(top(choices.get()), "email", "bind");
        BaseFragment email = openedFromChoices();
        assertEquals(PAGES + "email.html", web(email).getLastLoadedUrl());
        // The email page's data holds only the extra it was opened with.
        assertEquals("{\"extra\":\"bind\"}", ask(email, "{\"method\":\"pageData\",\"promiseId\":\"1\"}").toString());
    }

    @Test
    public void smsAndEmailPagesAreNotOpenedAgainOnResume() throws Exception {
        PnSDK.signIn(game);
        login(mainPage(), "sms", "");
        choices.pause().newIntent(shadowOf(choices.get()).getNextStartedActivity()).resume();
        idle();
        BaseFragment sms = top(choices.get());
        // A plain pause and resume must keep the same sms fragment rather than load the page
        // again.
        choices.pause().resume();
        idle();
        assertSame(sms, top(choices.get()));

        PnUtils.lastClick = 0;
        login(sms, "email", "bind");
        ActivityController<PnMainActivity> email = Robolectric.buildActivity(PnMainActivity.class,
                shadowOf(choices.get()).getNextStartedActivity()).setup().pause().resume();
        idle();
        // The email activity also keeps a single fragment across pause and resume.
        assertEquals(1, email.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theSavedSessionReachesTheGameAndTheAttribution() throws Exception {
        // Collects each passport broadcast the game receives; the list is final so the anonymous
        // receiver can add to it.
        final List<Intent> received = new ArrayList<>();
        game.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("PnSDKPassportNotification"));
        // AppsFlyerLib.events is static and keeps events from earlier tests, so it is cleared
        // before the sign-in.
        AppsFlyerLib.events.clear();
        PnSDK.signIn(game);
        signedIn(mainPage());

        // The notify call in signedIn gives exactly one broadcast, and the uid comes from the
        // saved token's claims.
        assertEquals(1, received.size());
        assertEquals("10001", PnSDK.getAccountInfo().get("uid"));
        assertEquals(AFInAppEventType.COMPLETE_REGISTRATION, AppsFlyerLib.events.get(0).getKey());
        // The token's identifier g-7 becomes the user id for AppsFlyer, TapDB and AppLog, while
        // TapDB's name takes the uid 10001.
        assertEquals("g-7", AppsFlyerLib.customerUserId);
        assertEquals("g-7", TapDB.user);
        assertEquals("10001", TapDB.name);
        assertEquals("g-7", AppLog.userUniqueId);
    }

    @Test
    @Config(shadows = LoadedPages.class)
    public void signOutEndsTheSessionAndTheProvidersSignIn() throws Exception {
        // LoadedPages keeps its URLs in a static list, so it is emptied before the test records
        // the pages that sign-out loads.
        LoadedPages.urls.clear();
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        login(main, "facebook", "");
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-3").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "EAAB"));
        signedIn(main);

        // Sign-out runs after a full facebook sign-in, so there is a session, a Facebook token and
        // attribution ids for it to clear.
        PnSDK.signOut(game);
        idle();
        assertFalse(Api.isSigned());
        assertEquals("", PnSP.get("jwt", ""));
        assertNull(PnSDK.getAccountInfo());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", PnSP.get("loginType", ""));
        assertNull(TapDB.user);
        assertNull(AppLog.userUniqueId);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the passport notice, and logout.html is loaded with init.html
        // as the last page.
        assertEquals("PnSDKPassportNotification", sent.get(sent.size() - 1).getAction());
        assertTrue(LoadedPages.urls.contains(PAGES + "logout.html"));
        assertEquals(PAGES + "init.html", LoadedPages.urls.get(LoadedPages.urls.size() - 1));
        assertEquals("BYE", ShadowToast.getTextOfLatestToast());
    }

    // The rules the routes rest on.

    @Test
    public void aSecondLoginWithinThreeSecondsIsDropped() {
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        // The second login comes straight after the first, so only the Google screen is started
        // and the facebook call is dropped.
        login(main, "google", "");
        login(main, "facebook", "");
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(choices.get()).getNextStartedActivityForResult().intent.getAction());

        // Moving the last click back by three makes the gap three, outside the window, so the next
        // facebook login goes through.
        PnUtils.lastClick -= 3;
        login(main, "facebook", "");
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(choices.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aCancelOrErrorResolvesEmptyAndShowsTheMessageWhenThereIsOne() throws Exception {
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        login(main, "facebook", "");
        // A cancel resolves the promise with nothing and shows no toast.
        answer(Activity.RESULT_CANCELED, null);
        assertNull(resolved(main));
        assertNull(ShadowToast.getLatestToast());

        PnUtils.lastClick = 0;
        login(main, "google", "");
        // A status code with no message is shown as the code, a colon and a space, and no
        // loginType is saved.
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7));
        assertNull(resolved(main));
        assertEquals("7: ", ShadowToast.getTextOfLatestToast());
        assertEquals("", PnSP.get("loginType", ""));

        install("com.tencent.mm");
        PnUtils.lastClick = 0;
        login(main, "wechat", "");
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled WeChat answer resolves with nothing and, unlike a successful one, leaves the
        // choices open.
        weChatAnswers("WXEntryActivity", cancel);
        assertNull(resolved(main));
        assertFalse(choices.get().isFinishing());
    }

    @Test
    public void bindingKeepsTheSignInPageOpen() throws Exception {
        PnSDK.signIn(game);
        // Binding keeps the choices activity open and passes bind on to the provider page.
        login(mainPage(), "qq", "bind");
        answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0,\"openid\":\"qq-9\"}"));

        assertFalse(choices.get().isFinishing());
        assertEquals("qq-9", providerPage("qq", "bind").get("openid"));
    }

    @Test
    public void providersThatAreNotSetUpStartNothing() throws Exception {
        // Removing these keys from the static config leaves qq and atauth not set up, and WeChat
        // is not installed in this test, so all three are tried with nothing to start.
        PnApplication.configJSONObject.remove("qq_appid");
        PnApplication.configJSONObject.remove("atauth_key");
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        for (String provider : new String[]{"qq", "atauth", "wechat"}) {
            PnUtils.lastClick = 0;
            login(main, provider, "");
            assertNull(shadowOf(choices.get()).getNextStartedActivity());
        }
        // No promise is answered on the choices page, and the last toast comes from the WeChat
        // attempt.
        assertNull(web(main).getLastEvaluatedJavascript());
        assertEquals("微信未安装!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * What every sign-in page does once the server signed the user in.
     */
    static void signedIn(BaseFragment page) {
        // The payload's uid and identifier are what getAccountInfo and the attribution ids later
        // show; the jwt is saved with persistence, privateSigned without, and then the passport
        // notice is sent.
        String token = PnSDKTest.jwt("{\"uid\":\"10001\",\"identifier\":\"g-7\",\"provider\":\"google\"}");
        send(page, "{\"method\":\"save\",\"key\":\"jwt\",\"value\":\"" + token + "\",\"persistence\":true}");
        send(page, "{\"method\":\"save\",\"key\":\"privateSigned\",\"value\":\"true\",\"persistence\":false}");
        send(page, "{\"method\":\"notify\",\"notice\":\"PnSDKPassportNotification\"}");
    }

    /**
     * WeChat answers by starting the entry activity that the app's package holds for it (exported,
     * as WeChat is another app), with the answer in its extras.
     */
    void weChatAnswers(String entry, BaseResp resp) throws ClassNotFoundException {
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        // WeChat's SDK looks for the entry activity in the wxapi subpackage of the app's package,
        // so the class name is built that way.
        Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi." + entry).putExtras(reply);
        // Resolving through the package manager proves that the manifest declares the activity;
        // its class name is then loaded to build it.
        ActivityInfo activity = app.getPackageManager().resolveActivity(answer, 0).activityInfo;
        assertTrue(activity.exported);
        Robolectric.buildActivity(Class.forName(activity.name).asSubclass(Activity.class), answer).setup();
        idle();
    }

    @Test
    public void anIdTokenSignInAfterAPlainOneAndARepeatedFacebookLoginHandOnTheToken() throws Exception {
        PnSDK.signIn(game);
        BaseFragment main = mainPage();
        login(main, "google", "");
        // The first Google sign-in asks for no id token; the second, with the extra idtoken,
        // resolves with the token the screen returned.
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7"));
        PnUtils.lastClick = 0;
        login(main, "google", "idtoken");
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        assertEquals("g-token", ((JSONObject) resolved(main)).opt("idtoken"));

        PnUtils.lastClick = 0;
        login(main, "facebook", "");
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-3").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "EAAB"));
        PnUtils.lastClick = 0;
        login(main, "facebook", "");
        // Signed in already: no dialog, the saved token.
        assertEquals("EAAB", ((JSONObject) resolved(main)).opt("idtoken"));
    }

    @Test
    public void huaweiSignInsAnswerWithWhatTheyAskFor() {
        List<String> got = new ArrayList<>();
        HuaweiLoginHelper huawei = HuaweiLoginHelper.getInstance(game);
        Intent account = new Intent().putExtra(AuthAccount.EXTRA_OPEN_ID, "hw-5")
                .putExtra(AuthAccount.EXTRA_ID_TOKEN, "hw-token").putExtra(AuthAccount.EXTRA_AUTHORIZATION_CODE, "hw-code");
        huawei.SignInAuthorizationCode(game);
        huawei.SignInIdToken(game, (success, openId, idToken, code, msg) -> got.add(openId + " " + idToken + " " + code));
        huawei.onActivityResult(8888, Activity.RESULT_OK, account);
        huawei.SignInAuthorizationCode(game);
        huawei.onActivityResult(8888, Activity.RESULT_OK, account);
        // Silent sign-in of the account signed in last.
        huawei.SignInSilent(game);
        idle();
        // The first answer follows the id-token request, so it carries the token and no code; the
        // next code request gives the code and no token, and the silent sign-in repeats that code
        // form. All three reach the one callback given to SignInIdToken, and the first code
        // request, never answered, adds nothing.
        assertEquals(asList("hw-5 hw-token null", "hw-5 null hw-code", "hw-5 null hw-code"), got);
    }
}
