/*
 * Hosts the Unity player as the app's main screen. onCreate builds the player, asks for
 * phone-state permission on the first launch, registers MyBroadcastReceiver for the SDK's
 * notification actions, and then initializes sdkHelper. Lifecycle, configuration, focus, memory
 * and input callbacks are forwarded to the player, and activity results go to PnSDK. A static
 * reference to the activity lets the static getNotchScreen query the screen cutout and report each
 * notch rectangle to Unity through UnityExtension.
 */
package tw.garvelin.and.earth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvanex.unity.framwork.UnityExtension;
import com.pn.sdk.PnSDK;
import com.tegeegame.notchlib.INotchScreen;
import com.tegeegame.notchlib.NotchScreenManager;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.MyBroadcastReceiver;
import sdk.sdkHelper;

public class MainActivity extends Activity implements IUnityPlayerLifecycleEvents {
    public static final int NOTCH_GET_SCREEN_RECT = 13000;
    /**
     * Set in onCreate; getNotchScreen reads it and depends on it being set.
     */
    private static Activity mActivity;

    protected UnityPlayer mUnityPlayer;
    private static final int REQUEST_CODE = 1;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // This returns its argument unchanged unless overridden. The result is put back on the
        // intent before the UnityPlayer is created.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // On later launches nothing beyond this log happens.
        if (isFirstLaunch(this)) {
            requestPhoneStatePermission();
        } else {
            Log.e("MainActivity", "Tracker.start");
        }
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PnSDKPassportNotification");
        intentFilter.addAction("PnSDKRequestPaymentNotification");
        intentFilter.addAction("PnSDKPaymentNotification");
        intentFilter.addAction("PnSDKAdRewardsNotification");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the receiver.
        ContextCompat.registerReceiver(this, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        sdkHelper.init(this);
    }

    private boolean isFirstLaunch(Context context) {
        SharedPreferences pref = context.getSharedPreferences("my_game_sp", Context.MODE_PRIVATE);
        // The key defaults to true, so this reports a first launch until setNotFirstLaunch stores
        // false.
        return pref.getBoolean("isFirstLaunch", true);
    }

    private void setNotFirstLaunch(Context context) {
        context.getSharedPreferences("my_game_sp", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).apply();
    }

    public void requestPhoneStatePermission() {
        if (isFirstLaunch(this)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE,}, REQUEST_CODE);
            // The flag is stored as soon as the request is made, not when the user answers, so the
            // dialog is shown at most once even if it is dismissed or denied.
            setNotFirstLaunch(this);
        }
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    public static void getNotchScreen() {
        NotchScreenManager.getInstance().getNotchInfo(mActivity, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Log.i("MainActivity", "Is this screen notch? " + notchScreenInfo.hasNotch);
                // Each notch rectangle is sent as its own message with left, right, top and
                // bottom. A screen without a notch gets one message with an empty string.
                if (notchScreenInfo.hasNotch) {
                    for (Rect rect : notchScreenInfo.notchRects) {
                        Log.i("MainActivity", "notch screen Rect =  " + rect.toShortString());
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt("left", rect.left);
                            jsonObject.putOpt("right", rect.right);
                            jsonObject.putOpt("top", rect.top);
                            jsonObject.putOpt("bottom", rect.bottom);
                            sendToUnity(MainActivity.NOTCH_GET_SCREEN_RECT, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    sendToUnity(MainActivity.NOTCH_GET_SCREEN_RECT, "");
                }
            }
        });
    }

    /**
     * The map keys are "code" (the int as decimal text), "massage" for the message, and "class".
     */
    public static void sendToUnity(int code, String message){
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("massage", message);
        params.put("class", "com.renvanex.platform.BFPlatformExecutor");
        UnityExtension.sendToUnity(params);
    }


    @Override
    public void onUnityPlayerUnloaded() {
        // When Unity unloads, the task moves to the background instead of the activity finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest intent before it is passed to the player.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed and any signed-in account is signed out before the receiver is
        // unregistered.
        mUnityPlayer.destroy();
        sdkHelper.loginOut();
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to PnSDK.
        PnSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running trim level counts as low memory for the player.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE key events go straight to the player. Other key events take normal
        // dispatch, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key, touch and generic motion events all go to the player, and its return value reports
        // whether each was handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
