package tw.garvelin.and.earth.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pn.sdk.thirdHelper.ILoginListener;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a login request by starting this activity of the app's package; the answer goes
 * to the listener of the last WechatHelper.requestWxLogin, its auth code as the openId.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WechatHelper.getAppId(), false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        ILoginListener listener = WechatHelper.wechatLoginListener;
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH || listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onLoginResult(true, ((SendAuth.Resp) resp).code, "", "", "");
        } else {
            listener.onLoginResult(false, "", "", "", resp.errStr);
        }
    }
}
