/*
 * Starts the app at SplashActivity, follows it into MainActivity, and checks what the Unity player
 * and the SDK receive. unity() here keeps every message logged under "UnityPlayer", including
 * lifecycle names such as "created" and "onPause", and idle(ms) moves the main looper's clock
 * forward so that delayed work falls due. The tests cover the splash's animation, sound and
 * two-second hand-over, a single game launch from splashes that were left or recreated, and the
 * forwarding of input, memory and lifecycle calls. They also cover sign-out on destroy and the
 * notch rectangle sent as JSON through UnityExtension.OnMessage.
 */
package tw.garvelin.and.earth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.example.launchlibrary.R;
import com.pn.sdk.SdkTestCase;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnSP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdk.sdkHelper;

/** The Earth game app from its launcher: splash, then the game with the SDK started. */
@RunWith(RobolectricTestRunner.class)
public class EarthAppTest extends SdkTestCase {

    /** What the Unity side received, in order. */
    static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void idle(long ms) {
        // idleFor advances the looper's clock by ms and runs every task due by then; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void splashAnimatesPlaysAndOpensTheGameWithTheSdkStarted() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.imageView);
        // The splash animation is expected to be running as soon as setup() returns.
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        // The SoundPool is private, so the test reads mSoundPool by reflection to reach its
        // shadow.
        Field field = SplashActivity.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        SoundPool sound = (SoundPool) field.get(splash);
        // Robolectric's SoundPool reports a finished load only when told; reporting R.raw.splash
        // as loaded is what lets the splash play it.
        shadowOf(sound).notifyResourceLoaded(R.raw.splash, true);
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.splash));

        // Nothing has started at 1900 ms; 100 ms later, at 2000 ms, MainActivity is started and
        // the splash finishes, which places the hand-over between the two.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // mState is declared on SoundPool's superclass; PLAYER_STATE_RELEASED there shows the
        // sound was released when the splash left.
        Field state = sound.getClass().getSuperclass().getDeclaredField("mState");
        state.setAccessible(true);
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, state.get(sound));

        // The game is built from the very intent the splash started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(0);
        // Starting the SDK is expected to write the app key into PnSP.
        assertEquals("YOUR_APP_KEY", PnSP.get("appkey", ""));
        assertTrue(unity().contains("created"));
        // The Unity player is created with this activity as its context.
        assertSame(main, main.mUnityPlayer.getContext());
    }

    @Test
    public void aSplashLeftOrRecreatedWithinTwoSecondsOpensTheGameOnce() {
        // Both splashes start at 0 ms. At 1000 ms one is destroyed and the other is recreated, as
        // on rotation, and the clock then runs to 3000 ms. Exactly one MainActivity start is
        // expected in total.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1000);
        left.pause().stop().destroy();
        rotated.recreate();
        idle(2000);
        // Started activities are read through the application, which sees the starts made by any
        // activity, the recreated one included.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theGameRunsTheUnityPlayerAndTheSdk() {
        Intent launch = new Intent(app, MainActivity.class).putExtra("unity", "-force-gles");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = controller.get();
        // The launch intent's "unity" extra is expected to be still on the activity's intent.
        assertEquals("-force-gles", main.getIntent().getStringExtra("unity"));
        // Setup forwards create, start and resume to the player, in that order.
        assertEquals(List.of("created", "onStart", "onResume"), unity());
        assertSame(main, main.mUnityPlayer.getContext());
        // The first MainActivity asks for READ_PHONE_STATE; a second one built in the same test
        // asks for nothing.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
        // The receiver of the SDK's four broadcasts, and the SDK started.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper ->
                wrapper.intentFilter.hasAction("PnSDKPassportNotification") && wrapper.intentFilter.hasAction("PnSDKRequestPaymentNotification")
                        && wrapper.intentFilter.hasAction("PnSDKPaymentNotification") && wrapper.intentFilter.hasAction("PnSDKAdRewardsNotification")));
        assertEquals("YOUR_APP_KEY", PnSP.get("appkey", ""));

        // Clearing the log here leaves only the messages caused by the calls below.
        ShadowLog.clear();
        long now = SystemClock.uptimeMillis();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Three memory calls are made (RUNNING_LOW, RUNNING_CRITICAL and onLowMemory), yet only
        // two lowMemory messages are expected before onPause.
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        main.onLowMemory();
        // Request code 7 with RESULT_OK, whose value is -1, is expected in the SDK's log as
        // "onActivityResult(7,-1)".
        main.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop();
        List<String> received = unity();
        // The key and the touch reach the player as injectEvent messages, in the order they were
        // dispatched.
        assertTrue(received.get(0).startsWith("injectEvent KeyEvent"));
        assertTrue(received.get(1).startsWith("injectEvent MotionEvent"));
        assertEquals(List.of("lowMemory", "lowMemory", "onPause", "onStop"), received.subList(2, 6));
        assertTrue(ShadowLog.getLogsForTag("PnSDK PnSDK").stream().anyMatch(item -> item.msg.equals("onActivityResult(7,-1)")));

        // Destroy signs a signed-in player out.
        PnSP.put("jwt", "j.w.t");
        // jwt in PnSP, privateSigned in PnApplication.tempCache and isLogined together make a
        // signed-in player; destroy is expected to clear the first two and send destroy to Unity.
        PnApplication.tempCache.put("privateSigned", "true");
        sdkHelper.isLogined = true;
        controller.destroy();
        assertTrue(unity().contains("destroy"));
        assertEquals("", PnSP.get("jwt", ""));
        assertNull(PnApplication.tempCache.get("privateSigned"));
    }

    @Test
    public void theNotchGoesToUnityOneRectangleEach() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLog.clear();
        // With no cutout reported, exactly one message is expected, whose code is
        // NOTCH_GET_SCREEN_RECT as a string and whose massage is empty; idle(0) lets posted work
        // run before the count.
        MainActivity.getNotchScreen();
        idle(0);
        assertEquals(1, unity().size());
        JSONObject none = lastMessage();
        assertEquals(String.valueOf(MainActivity.NOTCH_GET_SCREEN_RECT), none.get("code"));
        assertEquals("", none.get("massage"));

        // The device reports a notch at the top of the window.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The window's insets controller gets a copied state with a DisplayCutout 80 px from the
        // top, whose bounding rectangle is left 400, top 0, right 680, bottom 80; onStateChanged
        // makes the window report it.
        InsetsController window = main.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(window.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        window.onStateChanged(state);
        idle(0);
        ShadowLog.clear();
        MainActivity.getNotchScreen();
        idle(0);
        assertEquals(1, unity().size());
        // The massage field holds the rectangle as a JSON string, so it is parsed a second time;
        // its four edges match the cutout's bounding rectangle.
        JSONObject rect = new JSONObject(lastMessage().getString("massage"));
        assertEquals(400, rect.getInt("left"));
        assertEquals(680, rect.getInt("right"));
        assertEquals(0, rect.getInt("top"));
        assertEquals(80, rect.getInt("bottom"));
    }

    private static JSONObject lastMessage() throws Exception {
        // Takes the newest message; the substring runs from just after the first '(' to just
        // before the last character, so "UnityExtension.OnMessage({...})" yields "{...}".
        List<String> received = unity();
        String message = received.get(received.size() - 1);
        assertTrue(message.startsWith("UnityExtension.OnMessage("));
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }
}
