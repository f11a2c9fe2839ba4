// Stand-in for QuickSDK's splash screen (com.quicksdk.QuickSdkSplashActivity); not QuickSDK's code.
// Shows the game's background colour for a moment, then calls onSplashStop.
package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.quicksdk.utility.AppConfig;

public abstract class QuickSdkSplashActivity extends Activity {
    public static final long SPLASH_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stop = this::onSplashStop;

    public abstract int getBackgroundColor();

    public abstract void onSplashStop();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.getInstance().load(this);
        View view = new View(this);
        view.setBackgroundColor(getBackgroundColor());
        setContentView(view);
        handler.postDelayed(stop, SPLASH_MS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(stop);
        super.onDestroy();
    }
}
