/*
 * Receives WeChat's payment answer: the SDK parses the launch intent and calls onResp, which
 * passes the result to the payment listener held in WechatHelper.
 */
package tw.garvelin.and.earth.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pn.sdk.wechat.IWechatPaymentListener;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment by starting this activity of the app's package; the answer goes to the
 * listener of the last WechatHelper.sendPayReq.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WechatHelper.getAppId(), false).handleIntent(getIntent(), this);
        // Finished right after handing the intent over, so the activity leaves no screen behind.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        IWechatPaymentListener listener = WechatHelper.mWechatPayResultListener;
        // Answers other than payments, or ones arriving when no listener is set, are dropped.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The result string is just the numeric ERR_OK code as text.
            listener.onPaymentSuccess(String.valueOf(resp.errCode));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            listener.onError();
        }
    }
}
