// Stand-in for QuickSDK's entry point (com.quicksdk.Sdk), the host SDK of the QuickSDK game; not QuickSDK's code.
// It keeps the product code and key it was started with and ends the game on exit.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    private String productCode;
    private String productKey;

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        this.productCode = productCode;
        this.productKey = productKey;
        Log.i("QuickSDK", "init " + productCode + " " + productKey);
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductKey() {
        return productKey;
    }

    /** Leaves the game: the channel's exit ends the activity. */
    public void exit(Activity activity) {
        Log.i("QuickSDK", "exit");
        activity.finish();
    }
}
