package com.pn.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;

import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.application.PnInitProvider;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsApi;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

/**
 * Starts the SDK on a fresh app as the system does (its provider), with a game activity, and plays
 * the pages' part: no JavaScript runs here, so the tests call the bridge as a page would.
 */
public abstract class SdkTestCase {
    protected Application app;
    protected Activity game;

    @Before
    public void startApp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // An installed app is signed (the pages get its key hash).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        // The SDK's stores and throttles are static and would outlive Robolectric's app of the last test.
        reset(PnSP.class, "sharedPreferences", null);
        reset(PnSDK.class, "signInlastClick", 0L);
        PnApplication.tempCache.clear();
        PnUtils.clearCacheTranslateText();
        PnUtils.lastClick = 0;
        Robolectric.setupContentProvider(PnInitProvider.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void reset(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A browser for https links, as devices have.
     */
    protected void installBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The SDK activity that the game's last call started.
     */
    protected PnMainActivity opened() {
        PnMainActivity page = Robolectric.buildActivity(PnMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        return page;
    }

    protected static BaseFragment top(PnMainActivity page) {
        return (BaseFragment) page.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    protected static ShadowWebView web(BaseFragment page) {
        return shadowOf(page.getPnWebview());
    }

    /**
     * A page's call to the SDK (PnSDKNative.Method).
     */
    protected static void send(BaseFragment page, String json) {
        ((JsApi) web(page).getJavascriptInterface("PnSDKNative")).Method(json);
        idle();
    }

    /**
     * A page's call and the result that the SDK resolves its promise with.
     */
    protected static Object ask(BaseFragment page, String json) throws JSONException {
        send(page, json);
        String js = web(page).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).opt("result");
    }
}
