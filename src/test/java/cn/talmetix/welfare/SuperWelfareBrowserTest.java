/*
 * Robolectric tests of the welfare dialog opened by WelfareExampleActivity: loading the URL once,
 * the loading, timeout, load-failure and browser notices, the refresh and open-in-browser buttons,
 * and rebuilding after close. Helpers find views by walking the latest dialog's decor view, and
 * idle advances the paused main looper so posted work and timers run.
 */
package cn.talmetix.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.talmetix.welfare.example.WelfareExampleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The welfare dialog, opened by its example activity. */
@RunWith(RobolectricTestRunner.class)
public class SuperWelfareBrowserTest {
    private static final String URL = "https://welfare.example/page";

    /**
     * Passes the URL in the "url" extra, and idles once so work posted to the main thread during
     * setup has run before the test looks at the dialog.
     */
    private WelfareExampleActivity start() {
        Intent intent = new Intent().putExtra("url", URL);
        WelfareExampleActivity activity = Robolectric.buildActivity(WelfareExampleActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Walks the tree depth first with each parent before its children, so list order follows
     * layout order; status relies on that.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static View root() {
        return dialog().getWindow().getDecorView();
    }

    private static WebView web() {
        return find(root(), WebView.class, new ArrayList<>()).get(0);
    }

    private static TextView status() {
        List<TextView> texts = find(root(), TextView.class, new ArrayList<>());
        texts.removeIf(t -> t instanceof Button);
        // Index 1 is the second non-button TextView in that order, taken here to be the notice
        // line.
        return texts.get(1);
    }

    private static Button button(String text) {
        for (Button b : find(root(), Button.class, new ArrayList<>())) if (text.contentEquals(b.getText())) return b;
        throw new AssertionError(text);
    }

    /**
     * Closing after each test keeps the static browser state from leaking into the next one.
     */
    @After
    public void closeDialog() {
        SuperWelfareBrowser.close();
        idle(0);
    }

    @Test
    public void showLoadsTheUrlOnceWithANotice() {
        WelfareExampleActivity activity = start();
        Dialog first = dialog();
        assertTrue(first.isShowing());
        assertEquals(URL, shadowOf(web()).getLastLoadedUrl());
        assertEquals("正在加载福利公告…", status().getText().toString());

        // A second show while the dialog is open keeps the same dialog and does not load the new
        // URL.
        SuperWelfareBrowser.show(activity, "https://other.example/");
        idle(0);
        assertSame(first, dialog());
        assertEquals(URL, shadowOf(web()).getLastLoadedUrl());

        // Finishing the page hides the notice; refresh shows it again and reloads the same URL.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), URL);
        assertEquals(View.GONE, status().getVisibility());
        button("刷新").performClick();
        assertEquals(View.VISIBLE, status().getVisibility());
        assertEquals(URL, shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void timeoutAndLoadErrorsShowTheirNotices() {
        start();
        // With no page finish in 15 s the timeout notice appears and the web view is invisible.
        idle(15_000);
        assertEquals("加载超时，请刷新或使用浏览器打开", status().getText().toString());
        assertEquals(View.INVISIBLE, web().getVisibility());

        button("刷新").performClick();
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "offline", URL);
        assertEquals("加载失败，请刷新或使用浏览器打开", status().getText().toString());
        // A load error shown after refresh is not replaced by the timeout notice 15 s later.
        idle(15_000);
        assertEquals("加载失败，请刷新或使用浏览器打开", status().getText().toString());
    }

    @Test
    public void openInBrowserHandsTheUrlOnOrShowsANotice() {
        WelfareExampleActivity activity = start();
        button("浏览器打开").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());

        // From here startActivity fails when no activity resolves the intent, so the button shows
        // its cannot-open notice instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        button("浏览器打开").performClick();
        assertEquals("无法打开浏览器，请重试", status().getText().toString());
    }

    @Test
    public void closeDismissesAndALaterShowBuildsAFreshDialog() {
        WelfareExampleActivity activity = start();
        Dialog first = dialog();
        SuperWelfareBrowser.close();
        idle(0);
        assertFalse(first.isShowing());

        // After close, show builds a new dialog rather than reusing the dismissed one.
        SuperWelfareBrowser.show(activity, URL);
        idle(0);
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
    }
}
