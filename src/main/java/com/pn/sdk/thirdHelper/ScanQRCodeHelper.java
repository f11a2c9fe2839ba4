/*
 * Opens a ZXing capture screen for scanning a QR code and hands the decoded text to the SDK
 * caller. openScanQRCode first registers a listener on PnZxingHelper that forwards results to the
 * caller's PnScanQRListener. It then starts CaptureActivity directly if camera permission is held.
 * Otherwise it requests the permission through PnSDK.requestPermissions and starts the screen on
 * grant, but only while the app is in the foreground.
 */
package com.pn.sdk.thirdHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.PnZxingHelper;
import com.google.zxing.client.android.ScanQRListener;
import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.utils.PnLog;

public class ScanQRCodeHelper {

    private static final String TAG = "PnSDK ScanQRCodeHelper";

    //相机权限
    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
     * Context. Setting it keeps this helper usable with any Context.
     */
    private static void startActivity(Context context) {
        PnLog.v(TAG, "start scan QR code Activty....");
        Intent openCameraIntent = new Intent(context, CaptureActivity.class);
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openCameraIntent);
    }

    public static void openScanQRCode(Activity activity, final PnSDK.PnScanQRListener scanQRListener) {
        PnLog.d(TAG, "openScanQRCode");
        // The listener is registered before the capture screen starts, so it is in place when a
        // scan completes.
        PnZxingHelper.setScanQRListener(new ScanQRListener() {
            @Override
            public boolean onScanComplete(String url) {
                scanQRListener.onScanComplete(url);
                return true;
            }

            @Override
            public boolean onInternalProcess(String url) {
                return false;
            }
        });
        // Any exception is printed and swallowed. The listener stays registered even if no screen
        // opens.
        try {
            if (ContextCompat.checkSelfPermission(activity, CAMERA_PERMISSION) ==
                    PackageManager.PERMISSION_GRANTED) {
                ScanQRCodeHelper.startActivity(activity);
            } else {
                // On denial only a warning is logged, so the caller's listener is never invoked.
                PnSDK.requestPermissions(activity, new IRequestPermissionsListener() {
                    @Override
                    public void onSuccess() {
                        PnLog.d(TAG, "相机授权成功～");

                        //当前Activity不在前台  不用再去拉起第三方Activity
                        if (!PnApplication.isForeground) {
                            // If the grant arrives while the app is in the background, no screen
                            // is opened and the scan request ends silently.
                            return;
                        }
                        ScanQRCodeHelper.startActivity(activity);
                    }

                    @Override
                    public void onFailed() {
                        PnLog.w(TAG, "相机授权失败～");
                    }
                }, false, CAMERA_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
