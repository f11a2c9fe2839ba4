/*
 * Game's main activity on the Unity proxy base. It supplies the product code and key from
 * AppConfig and confirms an exit on back.
 */
package com.qk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.qk.unity.QuickUnityPlayerproxyActivity;
import com.quicksdk.Sdk;
import com.quicksdk.utility.AppConfig;

public class MainActivity extends QuickUnityPlayerproxyActivity {

    public Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds this activity once created; null before onCreate.
        activity = this;
    }

    /**
     * 获取当前APP的产品码
     *
     * @return 游戏在quicksdk后台的产品码
     */
    @Override
    public String getProductCode() {
        return AppConfig.getInstance().getConfigValue("product_code");
    }

    /**
     * 获取当前APP的密钥
     *
     * @return 游戏在quicksdk后台的密钥
     */
    @Override
    public String getProductKey() {
        return AppConfig.getInstance().getConfigValue("product_key");
    }

    @Override
    public void onBackPressed() {
        // When the channel has its own exit dialog, exit goes straight to the SDK; otherwise a
        // local dialog asks first.
        if (isChannelHasExitDialog()) {
            Sdk.getInstance().exit(this);
        } else {
            // The negative button has no listener, so it only closes the dialog; the positive
            // button calls the same SDK exit.
            new AlertDialog.Builder(this)
                    .setTitle("\u9000\u51fa\u6e38\u620f")
                    .setMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f")
                    .setNegativeButton("\u53d6\u6d88", null)
                    .setPositiveButton("\u786e\u5b9a", (dialogInterface, i) -> Sdk.getInstance().exit(MainActivity.this))
                    .show();

        }
    }


}
