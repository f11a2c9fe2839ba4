// Stand-in for WeChat OpenSDK's request base (com.tencent.mm.opensdk.modelbase); not Tencent's code.
// A request travels to WeChat as the extras of an Intent.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseResp.KEY_TYPE, getType());
    }
}
