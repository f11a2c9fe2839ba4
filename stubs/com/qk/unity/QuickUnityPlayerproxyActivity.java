// Stand-in for QuickSDK's Unity activity (com.qk.unity.QuickUnityPlayerproxyActivity); not QuickSDK's code.
// Hosts the Unity player stand-in and starts QuickSDK with the game's product code and key.
package com.qk.unity;

import android.app.Activity;
import android.os.Bundle;

import com.quicksdk.Sdk;
import com.quicksdk.utility.AppConfig;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public abstract class QuickUnityPlayerproxyActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;

    public abstract String getProductCode();

    public abstract String getProductKey();

    /** Whether the channel shows its own exit dialog: the setting channel_exit_dialog. */
    public boolean isChannelHasExitDialog() {
        return Boolean.parseBoolean(AppConfig.getInstance().getConfigValue("channel_exit_dialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.getInstance().load(this);
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        Sdk.getInstance().init(this, getProductCode(), getProductKey());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.onPause();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }
}
