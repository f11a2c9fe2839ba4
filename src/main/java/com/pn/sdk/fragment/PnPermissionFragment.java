package com.pn.sdk.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

/**
 * The permission page (permission.html). A request the page made while the app was in the
 * background is made again on return by reloading the page; closing the page reports to the waiting
 * listener: failure with permissions still denied, else success (e.g. granted in the app's settings).
 */
public class PnPermissionFragment extends BaseFragment {
    private static final String TAG = "PnSDK PnPermissionFragment";

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getTempAction()) && pnWebview != null) {
            PnLog.d(TAG, "onResume(), request again: " + getTempAction());
            setTempAction("");
            pnWebview.reload();
        }
    }

    @Override
    public void onDestroy() {
        // The request's receiver takes one answer and unregisters: a grant that the system dialog
        // already answered is not answered twice.
        boolean denied = Api.getInstance().getDeniedPermissionsArray() != null;
        PnLog.d(TAG, "onDestroy(), permissions denied: " + denied);
        Intent intent = new Intent(Api.REQUEST_PERMISSION_ACTION);
        intent.putExtra("responseCode", denied ? 1 : 0);
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
        super.onDestroy();
    }
}
