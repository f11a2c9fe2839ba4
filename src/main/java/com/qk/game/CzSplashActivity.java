/*
 * Black splash screen that hands over to the health notice screen when the splash ends.
 */
package com.qk.game;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public final class CzSplashActivity extends QuickSdkSplashActivity {
    private boolean advanced;

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public void onSplashStop() {
        // advanced makes the hand-over happen once, even if the stop callback repeats.
        if (advanced || isFinishing()) return;
        advanced = true;
        startActivity(new Intent(this, HealthNoticeActivity.class));
        finish();
    }
}
