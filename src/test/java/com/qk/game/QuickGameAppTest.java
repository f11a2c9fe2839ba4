/*
 * Runs the QuickSDK game from its launcher: the splash starts the health notice and finishes, the
 * notice starts the game after three seconds of foreground time, and the game passes its product
 * code and key to QuickSDK and asks before exiting on back. idle advances the main looper's clock,
 * so delayed posts fall due without real waiting.
 */
package com.qk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quicksdk.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The QuickSDK game app from its launcher: splash, health notice, game. */
@RunWith(RobolectricTestRunner.class)
public class QuickGameAppTest {

    private static void idle(long ms) {
        // idleFor runs each task that falls due within the span, so any delay no longer than ms
        // has fired on return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void splashOpensTheNoticeOnce() {
        CzSplashActivity splash = Robolectric.buildActivity(CzSplashActivity.class).setup().get();
        idle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HealthNoticeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Calling the stop callback again after the notice was started starts nothing more.
        splash.onSplashStop();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noticeCountsOnlyForegroundTime() {
        ActivityController<HealthNoticeActivity> notice = Robolectric.buildActivity(HealthNoticeActivity.class).setup();
        ViewGroup content = notice.get().findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("适度游戏益脑"));
        // Foreground time adds up to 1200 ms here and 1700 ms after resume, 2900 in all, so
        // nothing has started; 100 ms more reaches 3000 and starts the game, while the 10 s spent
        // paused count for nothing.
        idle(1200);
        notice.pause();
        idle(10_000);
        assertNull(shadowOf(notice.get()).getNextStartedActivity());
        notice.resume();
        idle(1700);
        assertNull(shadowOf(notice.get()).getNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notice.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoredRemainingTimeIsClamped() {
        Bundle saved = new Bundle();
        // A saved remaining time of 60 s is cut down: the game still starts within 3 s.
        saved.putLong("cz_health_notice_remaining", 60_000L);
        HealthNoticeActivity notice = Robolectric.buildActivity(HealthNoticeActivity.class)
                .create(saved).start().resume().visible().get();
        idle(3000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameHandsQuickSdkTheProductCodeAndKey() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("YOUR_PRODUCT_CODE", Sdk.getInstance().getProductCode());
        assertEquals("YOUR_PRODUCT_KEY", Sdk.getInstance().getProductKey());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog and keeps the game running; the positive one below
        // finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}
