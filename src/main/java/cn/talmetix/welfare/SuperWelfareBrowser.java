/*
 * Shows a full-screen dialog over an activity, with a title bar, a WebView covered by a status
 * text and a footer holding refresh and open-in-browser buttons. All state lives in static fields
 * shared by show, reload, cleanup and the WebViewClient callbacks, so one dialog at a time is
 * managed, and show returns early while one is showing. Each load posts a 15-second timeout on the
 * main-thread handler, and a generation counter plus a WebView identity check make an outdated
 * timeout do nothing. Dismissing the dialog runs cleanup, which destroys the WebView and clears
 * the fields.
 */
package cn.talmetix.welfare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 在当前 Activity 中打开超级福利网页弹窗。
 */
public final class SuperWelfareBrowser {
    /**
     * Bound to the main looper so that timeout callbacks and close run on the UI thread, where the
     * views may be touched.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Dialog dialog;
    private static WebView web;
    private static TextView status;
    /**
     * The single pending timeout; reload cancels the previous one before posting a new one.
     */
    private static Runnable timeout;
    // 每次加载或关闭时递增，使过期的超时回调失效
    private static int generation;

    private static void cancelTimeout() {
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = null;
    }

    /**
     * Dismissal fires the listener set in show, so cleanup follows; with no dialog this does
     * nothing.
     */
    private static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static Button button(Activity activity, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(0xffffefc7);
        button.setBackgroundColor(0xff30231b);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * If startActivity throws, for example when no app handles the URI, the status text shows a
     * retry message; status is null after cleanup, hence the check.
     */
    private static void external(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
            if (status != null) {
                status.setText("无法打开浏览器，请重试");
                status.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs web and status to be non-null, as set up by show. The generation and WebView captured
     * here let the timeout act only if neither has changed: after one refresh, generation goes
     * from 1 to 2, so an old callback sees 2 != 1 and returns.
     */
    private static void reload(String url) {
        cancelTimeout();
        final int current = ++generation;
        final WebView currentWeb = web;
        status.setText("正在加载福利公告…");
        status.setVisibility(View.VISIBLE);
        // Fail and timeout set the page INVISIBLE; it must be visible again because onPageFinished
        // hides the status only for a visible page.
        web.setVisibility(View.VISIBLE);
        timeout = () -> {
            if (web == currentWeb && generation == current) {
                currentWeb.stopLoading();
                currentWeb.setVisibility(View.INVISIBLE);
                status.setText("加载超时，请刷新或使用浏览器打开");
                status.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(timeout, 15000);
        // Abandons any page still loading before the new request starts.
        web.stopLoading();
        web.loadUrl(url);
    }

    public static void show(Activity activity, String url) {
        activity.runOnUiThread(() -> {
            // Prevents a second dialog while one is showing.
            if (dialog != null && dialog.isShowing()) return;
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xff30231b);
            LinearLayout title = new LinearLayout(activity);
            TextView titleText = new TextView(activity);
            titleText.setText("超级福利");
            titleText.setTextSize(22);
            titleText.setTextColor(0xffffefc7);
            titleText.setGravity(Gravity.CENTER);
            title.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            title.addView(button(activity, "关闭", view -> dismiss()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 56 dp converted to pixels; at density 3 the bar is 168 px tall.
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * activity.getResources().getDisplayMetrics().density)));

            FrameLayout content = new FrameLayout(activity);
            web = new WebView(activity);
            web.setBackgroundColor(Color.WHITE);
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setDomStorageEnabled(true);
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.getSettings().setSupportZoom(true);
            web.getSettings().setBuiltInZoomControls(true);
            web.getSettings().setDisplayZoomControls(false);
            status = new TextView(activity);
            status.setTextColor(0xffffefc7);
            status.setBackgroundColor(0xff30231b);
            status.setGravity(Gravity.CENTER);
            content.addView(web, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the WebView, so the status draws on top and hides the page while it is
            // loading or has failed.
            content.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            web.setWebViewClient(new WebViewClient() {
                // Ignores callbacks from a WebView that is no longer the current one.
                private void fail(WebView view) {
                    if (view != web) return;
                    cancelTimeout();
                    view.setVisibility(View.INVISIBLE);
                    status.setText("加载失败，请刷新或使用浏览器打开");
                    status.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String loadedUrl) {
                    // The visibility check means a finish callback arriving after fail or the
                    // timeout hid the page leaves the error message showing.
                    if (view == web && view.getVisibility() == View.VISIBLE) {
                        cancelTimeout();
                        status.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only main-frame errors fail the page; failed subresources are ignored.
                    if (request.isForMainFrame()) fail(view);
                }

                @Override
                public void onReceivedError(WebView view, int code, String description, String failingUrl) {
                    // The older overload carries no request, so every such error counts as a
                    // failure.
                    fail(view);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                    if (request.isForMainFrame()) fail(view);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String nextUrl) {
                    // http and https stay in the WebView; any other scheme goes to external, and
                    // returning true cancels the load.
                    if (nextUrl.startsWith("https://") || nextUrl.startsWith("http://")) return false;
                    external(activity, nextUrl);
                    return true;
                }
            });
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            LinearLayout footer = new LinearLayout(activity);
            footer.addView(button(activity, "刷新", view -> reload(url)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            footer.addView(button(activity, "浏览器打开", view -> external(activity, url)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            root.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * activity.getResources().getDisplayMetrics().density)));

            dialog.setContentView(root);
            // Every dismissal path, whether the close button, back or close(), ends in cleanup.
            dialog.setOnDismissListener(ignored -> cleanup());
            dialog.show();
            // Applied after show, so the dialog fills the screen with a transparent window
            // background.
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            reload(url);
        });
    }

    private static void cleanup() {
        // The bumped generation and the null web both make a stale timeout return before touching
        // status, which is cleared below.
        generation++;
        cancelTimeout();
        if (web != null) {
            web.stopLoading();
            web.destroy();
            web = null;
        }
        status = null;
        dialog = null;
    }

    /**
     * Posting lets callers on any thread close the dialog; it does nothing if none is open.
     */
    public static void close() {
        handler.post(SuperWelfareBrowser::dismiss);
    }
}
