/*
 * Shows the cz_health_notice layout for three seconds of foreground time, then opens MainActivity.
 * The countdown pauses: onResume posts enterGame after remaining, and onPause stores what is left
 * and cancels the post. Saved state carries the value across recreation.
 */
package com.qk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class HealthNoticeActivity extends Activity {
    private static final String REMAINING = "cz_health_notice_remaining";
    private static final long DISPLAY_MS = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining = DISPLAY_MS;
    private boolean advanced;
    private boolean foreground;
    private long resumedAt;

    private final Runnable enterGame = new Runnable() {
        @Override
        public void run() {
            // Stops a stale post from acting after a pause, and stops a second launch.
            if (!foreground || advanced || isFinishing()) return;
            advanced = true;
            startActivity(new Intent(HealthNoticeActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Clamped to 0..3000, so a bad saved value can neither stretch the wait nor go negative.
        if (saved != null) remaining = Math.max(0L,
                Math.min(DISPLAY_MS, saved.getLong(REMAINING, DISPLAY_MS)));
        setContentView(getResources().getIdentifier("cz_health_notice", "layout", getPackageName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        resumedAt = SystemClock.uptimeMillis();
        handler.postDelayed(enterGame, remaining);
    }

    private long remainingTime() {
        // Counts only time since the last resume. For example, 3000 left and a pause after 1200
        // leaves 1800 for the next resume.
        long elapsed = foreground ? SystemClock.uptimeMillis() - resumedAt : 0L;
        return Math.max(0L, remaining - elapsed);
    }

    @Override
    protected void onPause() {
        // Computed before foreground is cleared, else the elapsed part would be dropped.
        remaining = remainingTime();
        foreground = false;
        handler.removeCallbacks(enterGame);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When this runs after onPause, foreground is false and the stored value equals remaining.
        outState.putLong(REMAINING, remainingTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(enterGame);
        super.onDestroy();
    }
}
