// Stand-in for WeChat OpenSDK's reply handler (com.tencent.mm.opensdk.openapi); not Tencent's code.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
