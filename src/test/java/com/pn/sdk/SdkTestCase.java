package com.pn.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK on a fresh app as the system does (its provider), with a game activity, and plays
 * the pages' part: no JavaScript runs here, so the tests call the bridge as a page would.
 */
public abstract class SdkTestCase {
    static final String PAGES = "file:///android_asset/pnsdk/ui/assets/html/pages/";

    protected Application app;
    protected Activity game;

    @Before
    public void startApp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // An installed app is signed (the pages get its key hash).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        // The SDK's stores and throttles are static and would outlive Robolectric's app of the last test.
        setStatic(PnSP.class, "sharedPreferences", null);
        setStatic(PnSDK.class, "signInlastClick", 0L);
        PnApplication.tempCache.clear();
        PnUtils.clearCacheTranslateText();
        PnUtils.lastClick = 0;
        Robolectric.setupContentProvider(PnInitProvider.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A browser for http and https links, as devices have.
     */
    protected void installBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("https");
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /**
     * Another app on the device.
     */
    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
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
        return resolved(page);
    }

    /**
     * What the SDK last handed the page's promise: {promiseId, result, error}.
     */
    protected static JSONObject promise(BaseFragment page) throws JSONException {
        String js = web(page).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    protected static Object resolved(BaseFragment page) throws JSONException {
        return promise(page).opt("result");
    }

    /** Keeps the pages that the SDK loads, also into the WebViews it makes for itself. */
    @Implements(WebView.class)
    public static class LoadedPages extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            urls.add(url);
            last = real;
        }

        static long count(String page) {
            return urls.stream().filter((PAGES + page)::equals).count();
        }
    }
}
