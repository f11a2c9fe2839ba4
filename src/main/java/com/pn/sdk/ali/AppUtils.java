/*
 * Converts between pixels and density-independent pixels using the display density, rounding to
 * the nearest whole number, and reads the screen height in pixels.
 */
package com.pn.sdk.ali;

import android.content.Context;

/**
 * Screen measures for the one-tap login page.
 */
public class AppUtils {

    /**
     * 75 px at density 2.0 gives 37.5 + 0.5, which truncates to 38.
     */
    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getPhoneHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
