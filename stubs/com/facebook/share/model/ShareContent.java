// Stand-in for Facebook's share content base (com.facebook.share.model); not Facebook's code.
// The content travels to the share dialog as the extras of its Intent.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    protected final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }
}
