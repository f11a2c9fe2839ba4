// Stand-in for WeChat OpenSDK's response (com.tencent.mm.opensdk.modelbase); not Tencent's code.
// WeChat answers with an Intent whose extras a response wrote with toBundle; a pay answer is a
// BaseResp of type ConstantsAPI.COMMAND_PAY_BY_WX, a login answer a SendAuth.Resp.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public class BaseResp {
    public static final String KEY_TYPE = "wx_type";
    private static final String KEY_ERR_CODE = "wx_err_code";
    private static final String KEY_ERR_STR = "wx_err_str";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    private final int type;
    public int errCode;
    public String errStr;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE, ErrCode.ERR_COMM);
        errStr = bundle.getString(KEY_ERR_STR);
    }
}
