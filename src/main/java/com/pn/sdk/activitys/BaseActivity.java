/*
 * Activity base whose onCreate, right after the superclass setup, switches the window to full
 * screen and adds the translucent status flag, so any subclass that calls super.onCreate gets both
 * window flags.
 */
package com.pn.sdk.activitys;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    private final String TAG = "PnSDK BaseActivity";


    public void initSystemBar() {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //在主题中设置"android:windowTranslucentStatus"属性为true，或在此进行设置。即透明。
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);	//添加透明设置
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSystemBar();
    }
}
