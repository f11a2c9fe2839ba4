/*
 * Runs a runtime permission request for an activity and wraps each stage in the same two-button
 * dialog. run() builds a requester through PnPermission and attaches three interceptors. The first
 * explains the request before it starts, the second offers a retry after a denial, and the third
 * points to the settings page. In every dialog the next button calls the interceptor's
 * executor.execute() and the close button calls executor.cancel(), so the user's choice decides
 * whether the flow goes on. The requester is stored in PnSDK.mRuntimePermissionsRequester so
 * PnSDK.onActivityResult can forward request codes to it, and the outcome goes to the listener
 * passed to request().
 */
package com.pn.sdk;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.permissions.PnPermission;
import com.pn.sdk.permissions.RequestInterceptor;
import com.pn.sdk.permissions.ui.PnLayer;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.text.MessageFormat;

/**
 * Holds only the request arguments: no dialog is shown and no request starts until run() is
 * called, and each call to run() builds a fresh requester.
 */
final class PermissionRequestRunnable implements Runnable {
    /**
     * Hosts every dialog and is the context used to resolve permission display names.
     */
    final Activity activity;

    /**
     * The whole array is named in the first dialog's text and handed to the requester; the later
     * dialogs name only the single permission their interceptor receives.
     */
    final String[] permissions;

    /**
     * Passed to all three dialogs, so it alone decides whether the back key may close them;
     * touches outside never close them.
     */
    final boolean cancelableOnClickKeyBack;

    /**
     * Receives the request's outcome through request(listener); this class never calls it
     * directly.
     */
    final IRequestPermissionsListener listener;

    PermissionRequestRunnable(Activity activity, String[] permissions, boolean cancelableOnClickKeyBack, IRequestPermissionsListener listener) {
        this.activity = activity;
        this.permissions = permissions;
        this.cancelableOnClickKeyBack = cancelableOnClickKeyBack;
        this.listener = listener;
    }

    /**
     * Every dialog path below ends in execute() from the next button or cancel() from the close
     * button on the executor its interceptor was given.
     */
    @Override
    public void run() {
        int layout = R.layout.pn_permissions_dialog_before_request;
        // The orientation is checked once, when run() starts, and that layout is reused by all
        // three dialogs, so later dialogs in the same flow keep it even after a rotation.
        int  contentViewId = PnUtils.isLandscape(activity) ? R.layout.pn_permissions_landscape_dialog_before_request : layout;
        // A one-element array lets the anonymous interceptor change a flag that it could not
        // reassign as a captured local, since captured locals must be effectively final. It limits
        // the explanation dialog to one showing per run().
        final boolean[] showAlert = {false};
        // The requester is published in a static field as it is built, so PnSDK.onActivityResult
        // can reach it; a later run() overwrites it, and only the newest request then gets
        // forwarded results.
        PnSDK.mRuntimePermissionsRequester = PnPermission.with(activity).runtime(1).permissions(permissions)
                .onBeforeRequest(new RequestInterceptor<String>() {
                    @Override
                    public void intercept(final String permission, final Executor executor) {
                        // Once the explanation has been shown, later calls in the same request
                        // skip the dialog and continue at once.
                        if (showAlert[0]) {
                            executor.execute();
                            return;
                        }
                        PnLayer.with(activity)
                                .contentView(contentViewId)
                                .backgroundColorRes(R.color.dialog_bg)
                                .cancelableOnTouchOutside(false)
                                .cancelableOnClickKeyBack(cancelableOnClickKeyBack)
                                .bindData(new PnLayer.IDataBinder() {
                                    @Override
                                    public void bind(PnLayer layer) {
                                        PnLog.d("PnSDK PnSDK", "权限页面bind");
                                        // All four views must exist in both the portrait and the
                                        // landscape layout; the getView results are cast to
                                        // TextView and used without null checks.
                                        TextView btnClose = (TextView) layer.getView(R.id.tv_dialog_permission_close);
                                        TextView permissionTitle = (TextView) layer.getView(R.id.tv_dialog_permission_title);
                                        TextView permissionDes = (TextView) layer.getView(R.id.tv_dialog_permission_description);
                                        TextView permissionNext = (TextView) layer.getView(R.id.tv_dialog_permission_next);
                                        // Adds the press-scale animation; that touch listener
                                        // returns false, so the click handlers registered below
                                        // still fire.
                                        PnSDK.setTouchListener(permissionNext);
                                        PnSDK.setTouchListener(btnClose);
                                        // The close button shows an icon rather than text, so any
                                        // text from the layout is cleared first.
                                        btnClose.setText("");
                                        // If setting the platform close icon throws, the button
                                        // falls back to the literal text "Close" so the user still
                                        // has a way out.
                                        try {
                                            btnClose.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel); //android_close
                                        }
                                        catch (Exception e) {
                                            PnLog.e("PnSDK PnSDK", "授权页面，关闭按钮设置背景图发生错误");
                                            btnClose.setText("Close");
                                        }
                                        // Texts are looked up by key through
                                        // PnUtils.getTextTranslate, whose cache PnSDK.setLanguage
                                        // clears when the language changes.
                                        String title = PnUtils.getTextTranslate("PERMISSIONS_TITLE");
                                        String nextstr = PnUtils.getTextTranslate("PERMISSIONS_TO_REQUEST");
                                        String contentstr = PnUtils.getTextTranslate("PERMISSIONS_ALERT");

                                        permissionNext.setText(nextstr);
                                        permissionTitle.setText(title);
                                        // MessageFormat fills the translated text's placeholders
                                        // with the display names of the requested permissions.
                                        permissionDes.setText(MessageFormat.format(contentstr,PnPermission.with(activity).names( permissions)));
                                    }
                                })
                                .onClickToDismiss(new PnLayer.OnLayerClickListener() {
                                    @Override
                                    public void onClick(PnLayer layer, View view) {
                                        // The next button continues the request flow through this
                                        // interceptor's executor.
                                        executor.execute();
                                    }
                                }, R.id.tv_dialog_permission_next)
                                .onClickToDismiss(new PnLayer.OnLayerClickListener() {
                                    @Override
                                    public void onClick(PnLayer layer, View view) {
                                        // The close button cancels the flow instead of continuing
                                        // it.
                                        executor.cancel();
                                    }
                                }, R.id.tv_dialog_permission_close)
                                .show();
                        // Set right after show() rather than in a click handler, so the flag is
                        // raised even if the user then closes the dialog.
                        showAlert[0] = true;
                    }
                })
                .onBeenDenied(new RequestInterceptor<String>() {
                    @Override
                    public void intercept(final String permission, final Executor executor) {
                        // Shown after a denial; unlike the first dialog it has no once-only flag,
                        // so it appears each time this interceptor is called.
                        PnLayer.with(activity)
                                .contentView(contentViewId)
                                .backgroundColorRes(R.color.dialog_bg)
                                .cancelableOnTouchOutside(false)
                                .cancelableOnClickKeyBack(cancelableOnClickKeyBack)
                                .bindData(new PnLayer.IDataBinder() {
                                    @Override
                                    public void bind(PnLayer layer) {
                                        TextView btnClose = (TextView) layer.getView(R.id.tv_dialog_permission_close);
                                        TextView permissionTitle = (TextView) layer.getView(R.id.tv_dialog_permission_title);
                                        TextView permissionDes = (TextView) layer.getView(R.id.tv_dialog_permission_description);
                                        TextView permissionNext = (TextView) layer.getView(R.id.tv_dialog_permission_next);
                                        PnSDK.setTouchListener(permissionNext);
                                        PnSDK.setTouchListener(btnClose);
                                        btnClose.setText("");
                                        try {
                                            btnClose.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel); //android_close
                                        }
                                        catch (Exception e) {
                                            PnLog.e("PnSDK PnSDK", "授权页面，关闭按钮设置背景图发生错误");
                                            btnClose.setText("Close");
                                        }
                                        String nextstr = PnUtils.getTextTranslate("PERMISSIONS_RETRY_REQUEST");
                                        String contentstr = PnUtils.getTextTranslate("PERMISSIONS_REFUSE_REQUEST");
                                        permissionNext.setText(nextstr);
                                        // Title and description both use the single denied
                                        // permission's display name, and the next button reads as
                                        // a retry.
                                        permissionTitle.setText(PnPermission.with(activity).name(permission));
                                        permissionDes.setText(MessageFormat.format(contentstr,PnPermission.with(activity).name(permission)));
                                    }
                                })
                                .onClickToDismiss(new PnLayer.OnLayerClickListener() {
                                    @Override
                                    public void onClick(PnLayer layer, View view) {
                                        // Retry hands control back to the request flow through
                                        // execute().
                                        executor.execute();
                                    }
                                }, R.id.tv_dialog_permission_next)
                                .onClickToDismiss(new PnLayer.OnLayerClickListener() {
                                    @Override
                                    public void onClick(PnLayer layer, View view) {
                                        executor.cancel();
                                    }
                                }, R.id.tv_dialog_permission_close)
                                .show();
                    }
                })
                .onGoSetting(new RequestInterceptor<String>() {
                    @Override
                    public void intercept(final String permission, final Executor executor) {
                        // Same layout, buttons and actions as the denial dialog; only the texts
                        // change, pointing the user to the settings page for the one permission
                        // passed in.
                        PnLayer.with(activity)
                                .contentView(contentViewId)
                                .backgroundColorRes(R.color.dialog_bg)
                                .cancelableOnTouchOutside(false)
                                .cancelableOnClickKeyBack(cancelableOnClickKeyBack)
                                .bindData(new PnLayer.IDataBinder() {
                                    @Override
                                    public void bind(PnLayer layer) {
                                        TextView btnClose = (TextView) layer.getView(R.id.tv_dialog_permission_close);
                                        TextView permissionTitle = (TextView) layer.getView(R.id.tv_dialog_permission_title);
                                        TextView permissionDes = (TextView) layer.getView(R.id.tv_dialog_permission_description);
                                        TextView permissionNext = (TextView) layer.getView(R.id.tv_dialog_permission_next);
                                        PnSDK.setTouchListener(permissionNext);
                                        PnSDK.setTouchListener(btnClose);
                                        btnClose.setText("");
                                        try {
                                            btnClose.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel); //android_close
                                        }
                                        catch (Exception e) {
                                            PnLog.e("PnSDK PnSDK", "授权页面，关闭按钮设置背景图发生错误");
                                            btnClose.setText("Close");
                                        }
                                        String nextstr = PnUtils.getTextTranslate("PERMISSIONS_TO_SETTING");
                                        String contentstr = PnUtils.getTextTranslate("PERMISSIONS_REFUSE_ALERT");
                                        permissionNext.setText(nextstr);
                                        permissionTitle.setText(PnPermission.with(activity).name(permission));
                                        permissionDes.setText(MessageFormat.format(contentstr,PnPermission.with(activity).name(permission)));
                                    }
                                })
                                .onClickToDismiss(new PnLayer.OnLayerClickListener() {
                                    @Override
                                    public void onClick(PnLayer layer, View view) {
                                        // As in the other dialogs, next continues the flow through
                                        // execute() and close cancels it.
                                        executor.execute();
                                    }
                                }, R.id.tv_dialog_permission_next)
                                .onClickToDismiss(new PnLayer.OnLayerClickListener() {
                                    @Override
                                    public void onClick(PnLayer layer, View view) {
                                        executor.cancel();
                                    }
                                }, R.id.tv_dialog_permission_close)
                                .show();
                    }
                })
                .request(listener);
    }
}
