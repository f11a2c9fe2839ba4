// Stand-in for WeChat OpenSDK's API (com.tencent.mm.opensdk.openapi); not Tencent's code.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Turns WeChat's reply Intent into a response for the handler; false when it is no reply. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
