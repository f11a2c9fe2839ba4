package com.pn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnFragmentParamsHelper;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules and error paths that the SDK's start, session, pages and links rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PnSDKRulesTest extends SdkTestCase {

    @Test
    public void onlyASignedFlagAndAReadableJwtWithAUidMakeASession() {
        PnSP.put("jwt", PnSDKTest.jwt("{\"uid\":\"10001\"}"));
        PnApplication.tempCache.put("privateSigned", "1");
        assertFalse(Api.isSigned());
        assertNull(PnSDK.getAccountInfo());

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
        send(page, "not json");
        send(page, "{\"promiseId\":\"1\"}");
        assertNull(web(page).getLastEvaluatedJavascript());

        send(page, "{\"method\":\"save\",\"key\":\"privateRole\",\"value\":\"mage\",\"persistence\":false}");
        send(page, "{\"method\":\"save\",\"key\":\"privateRole\",\"value\":null,\"persistence\":false}");
        assertFalse(PnApplication.tempCache.containsKey("privateRole"));
        assertNull(ask(page, "{\"method\":\"get\",\"promiseId\":\"2\",\"key\":\"privateRole\"}"));
        assertNull(ask(page, "{\"method\":\"readFile\",\"promiseId\":\"3\",\"path\":\"pnsdk/none\",\"ext\":\"json\"}"));
    }

    @Test
    public void translationsFallBackToTheKey() {
        PnSP.put("langid", "tw");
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
        link = Robolectric.buildActivity(PnMainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("pnsdk://open?action=authorizeIntent&url=https%3A%2F%2Fexample.com%2Fauth"))).setup().get();
        assertTrue(link.isFinishing());
        assertEquals("https://example.com/auth?&jwt=j.w.t", shadowOf(link).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageParametersTakeTheGameExtrasLastAndDropABrokenOne() {
        Intent service = new Intent().putExtra("type", "openService").putExtra("name", "survey")
                .putExtra("extra", "{\"name\":\"poll\",\"level\":3}");
        assertEquals("{\"target\":\"openService\",\"request\":{\"name\":\"poll\",\"level\":\"3\"}}",
                PnFragmentParamsHelper.getServiceParams(service).getString("result"));
        service.putExtra("extra", "{broken");
        assertEquals("", PnFragmentParamsHelper.getServiceParams(service).getString("result"));
    }
}
