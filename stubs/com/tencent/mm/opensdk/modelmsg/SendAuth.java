// Stand-in for WeChat OpenSDK's login messages (com.tencent.mm.opensdk.modelmsg.SendAuth); not Tencent's code.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
    /**
     * These bundle keys belong to this stub. WeChat OpenSDK uses its own _wxapi_ prefixed keys, so
     * these bundles do not match WeChat's.
     */
    private static final String KEY_SCOPE = "wx_auth_scope";
    private static final String KEY_STATE = "wx_auth_state";
    private static final String KEY_CODE = "wx_auth_code";

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_SCOPE, scope);
            bundle.putString(KEY_STATE, state);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public Resp() {
            super(ConstantsAPI.COMMAND_SENDAUTH);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
