/*
 * Checks with Robolectric the rules under the SDK's sign-in state, its page bridge, translations,
 * deep links, WebView and page parameters. Each test sets shared state such as PnSP values and
 * PnApplication.tempCache, then drives a PnSDK call, a page message or a PnMainActivity link, and
 * asserts what comes out. DeviceWebView replaces the WebView shadow in two tests so they can read
 * the debugging switch and catch script calls made off the main thread.
 */
package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.CallJsThread;
import com.pn.sdk.wrappWebview.PnWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The rules and error paths that the SDK's start, session, pages and links rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PnSDKRulesTest extends SdkTestCase {

    @Test
    public void onlyASignedFlagAndAReadableJwtWithAUidMakeASession() {
        PnSP.put("jwt", PnSDKTest.jwt("{\"uid\":\"10001\"}"));
        // A readable JWT with a uid is not enough: the signed flag "1" is not "true", so there is
        // no sign-in and no account info.
        PnApplication.tempCache.put("privateSigned", "1");
        assertFalse(Api.isSigned());
        assertNull(PnSDK.getAccountInfo());

        // With the flag "true", a JWT without a uid and then one that cannot be read still give no
        // account, and the distinct id falls back to PnUtils.getGuid().
        PnApplication.tempCache.put("privateSigned", "true");
        PnSP.put("jwt", PnSDKTest.jwt("{\"guest\":1}"));
        assertNull(PnSDK.getAccountInfo());
        PnSP.put("jwt", "not-a-jwt");
        assertNull(PnSDK.getAccountInfo());
        assertEquals(PnUtils.getGuid(), PnSDK.getDistinctID());
    }

    @Test
    public void theBridgeIgnoresBadCallsAndAnswersMissingValuesWithNothing() throws Exception {
        PnSDK.showWebContent(game, "https://example.com/news");
        BaseFragment page = top(opened());
        // Text that is not JSON and a message without a method are both dropped, with no script
        // sent back to the page.
        send(page, "not json");
        send(page, "{\"promiseId\":\"1\"}");
        assertNull(web(page).getLastEvaluatedJavascript());

        send(page, "{\"method\":\"save\",\"key\":\"privateRole\",\"value\":\"mage\",\"persistence\":false}");
        // Saving null after a value removes the key from the temporary cache, so the later get
        // answers with nothing.
        send(page, "{\"method\":\"save\",\"key\":\"privateRole\",\"value\":null,\"persistence\":false}");
        assertFalse(PnApplication.tempCache.containsKey("privateRole"));
        assertNull(ask(page, "{\"method\":\"get\",\"promiseId\":\"2\",\"key\":\"privateRole\"}"));
        // A readFile of a path that does not exist answers with nothing too.
        assertNull(ask(page, "{\"method\":\"readFile\",\"promiseId\":\"3\",\"path\":\"pnsdk/none\",\"ext\":\"json\"}"));
    }

    @Test
    public void translationsFallBackToTheKey() {
        PnSP.put("langid", "tw");
        // With language tw, three cases return the key itself: no translations at all,
        // translations only for en, and tw translations without the key; only HELLO, present under
        // tw, is translated.
        assertEquals("BYE", PnUtils.getTextTranslate("BYE"));
        PnSP.put("translateContent", "{\"en\":{\"BYE\":\"Bye\"}}");
        assertEquals("BYE", PnUtils.getTextTranslate("BYE"));
        PnSP.put("translateContent", "{\"tw\":{\"HELLO\":\"你好\"}}");
        assertEquals("BYE", PnUtils.getTextTranslate("BYE"));
        assertEquals("你好", PnUtils.getTextTranslate("HELLO"));
    }

    @Test
    public void aLinkWithoutAnActionOpensTheGameAndAnAuthorizeUrlGetsItsQuery() {
        PnMainActivity link = Robolectric.buildActivity(PnMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pnsdk://open"))).setup().get();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent(), shadowOf(link).getNextStartedActivity().getComponent());

        installBrowser();
        PnSP.put("jwt", "j.w.t");
        PnApplication.tempCache.put("privateSigned", "true");
        String server = PnConfigParameterUtil.getConfig("server");
        // An authorize link to the configured server opens in the browser with the session's JWT
        // added: for server/auth the started URL is server/auth?&jwt=j.w.t, and the link activity
        // finishes.
        link = Robolectric.buildActivity(PnMainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("pnsdk://open?action=authorizeIntent&url=" + Uri.encode(server + "/auth")))).setup().get();
        assertTrue(link.isFinishing());
        assertEquals(server + "/auth?&jwt=j.w.t", shadowOf(link).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAuthorizeLinkToAnotherHostGetsNoSession() {
        installBrowser();
        PnSP.put("jwt", "j.w.t");
        PnApplication.tempCache.put("privateSigned", "true");
        // The same link to example.com, which is not the configured server, finishes the activity
        // without starting anything, so no JWT is handed out.
        PnMainActivity link = Robolectric.buildActivity(PnMainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("pnsdk://open?action=authorizeIntent&url=https%3A%2F%2Fexample.com%2Fauth"))).setup().get();
        assertTrue(link.isFinishing());
        assertNull(shadowOf(link).getNextStartedActivity());
    }

    /** A device's WebView: its methods throw on another thread than its own; keeps the debugging switch. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * Stays null until the SDK sets it; the assertions unbox it, so they also fail if it was
         * never set.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Comparing loopers picks out the main thread; a script from any other thread throws
            // here.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on another thread");
            }
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void thePagesWebViewIsDebuggableOnlyInADebuggableApp() {
        // Clearing and then setting FLAG_DEBUGGABLE before each new PnWebView shows that the
        // debugging switch follows the app's flag.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        new PnWebView(app);
        assertFalse(DeviceWebView.debugging);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        new PnWebView(app);
        assertTrue(DeviceWebView.debugging);
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void aScriptStartedOnItsOwnThreadRunsInTheWebView() throws InterruptedException {
        PnWebView view = new PnWebView(app);
        Thread script = new CallJsThread(view, "PnSDK.resolvePromise({})");
        script.start();
        // The thread is joined and then the main looper idled, so the assertion holds only if
        // CallJsThread hands the script to the main thread; a direct call from its own thread
        // would throw in DeviceWebView.
        script.join();
        idle();
        assertEquals("PnSDK.resolvePromise({})", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void aClosedPagesFragmentManagerReplacesNothing() {
        PnSDK.showWebContent(game, "https://example.com/news");
        PnMainActivity page = opened();
        SingleFragmentManager manager = top(page).getSingleFragmentManager();
        // After finishActivity the manager must not add the page: once the looper is idle the
        // activity holds no fragments.
        manager.finishActivity();
        manager.replaceFramment(BaseFragment.class, new Bundle());
        idle();
        assertTrue(page.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void pageParametersTakeTheGameExtrasLastAndDropABrokenOne() {
        // The extra's fields come last and win: name poll replaces survey, and the number 3
        // becomes the string "3" under request.
        Intent service = new Intent().putExtra("type", "openService").putExtra("name", "survey")
                .putExtra("extra", "{\"name\":\"poll\",\"level\":3}");
        assertEquals("{\"target\":\"openService\",\"request\":{\"name\":\"poll\",\"level\":\"3\"}}",
                PnFragmentParamsHelper.getServiceParams(service).getString("result"));
        // An extra that is not JSON drops the whole result, leaving an empty string.
        service.putExtra("extra", "{broken");
        assertEquals("", PnFragmentParamsHelper.getServiceParams(service).getString("result"));
    }
}
