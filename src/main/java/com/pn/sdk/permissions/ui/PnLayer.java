/*
 * Settings are stored on the instance and applied only in show, which builds a new Dialog on each
 * call and runs the binder before showing it. contentView must come before onClickToDismiss or
 * getView, because both look up views in the inflated layout.
 */
package com.pn.sdk.permissions.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * A dialog over an activity, built from a layout: its views are bound once it shows, and the
 * views given to onClickToDismiss close it before their listener runs.
 */
public class PnLayer {
    private final Activity activity;
    /**
     * 0 means no color, and show then leaves the dialog's default background.
     */
    private int backgroundColorRes;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelableOnClickKeyBack = true;
    private IDataBinder dataBinder;
    /**
     * Replaced on each show. dismiss acts on the latest dialog only and does nothing before the
     * first show.
     */
    private Dialog dialog;
    private View contentView;

    public interface IDataBinder {
        void bind(PnLayer layer);
    }

    public interface OnLayerClickListener {
        void onClick(PnLayer layer, View view);
    }

    private PnLayer(Activity activity) {
        this.activity = activity;
    }

    public static PnLayer with(Activity activity) {
        return new PnLayer(activity);
    }

    public PnLayer contentView(int layoutId) {
        // A second call replaces the view, and click listeners set on the old view go with it.
        contentView = View.inflate(activity, layoutId, null);
        return this;
    }

    public PnLayer backgroundColorRes(int colorRes) {
        backgroundColorRes = colorRes;
        return this;
    }

    public PnLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public PnLayer cancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnClickKeyBack = cancelable;
        return this;
    }

    public PnLayer bindData(IDataBinder binder) {
        dataBinder = binder;
        return this;
    }

    public PnLayer onClickToDismiss(final OnLayerClickListener listener, int... viewIds) {
        for (int viewId : viewIds) {
            getView(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener therefore sees this layer already dismissed, and calling show
                    // from it builds a fresh dialog.
                    dismiss();
                    listener.onClick(PnLayer.this, view);
                }
            });
        }
        return this;
    }

    public View getView(int viewId) {
        // Returns null for an id that is not in the layout.
        return contentView.findViewById(viewId);
    }

    public void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        if (backgroundColorRes != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, backgroundColorRes)));
        }
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        // Set after the outside-touch flag: setCanceledOnTouchOutside(true) also makes a Dialog
        // cancelable, and a false here then turns off outside touches too.
        dialog.setCancelable(cancelableOnClickKeyBack);
        if (dataBinder != null) {
            // The binder runs once the content is set but before the dialog shows, so it can fill
            // views and add listeners through getView.
            dataBinder.bind(this);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
