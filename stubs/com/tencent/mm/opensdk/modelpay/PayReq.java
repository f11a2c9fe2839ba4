// Stand-in for WeChat OpenSDK's pay request (com.tencent.mm.opensdk.modelpay); not Tencent's code.
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // These keys belong to this stub, not WeChat OpenSDK's _wxapi_payreq_ keys, so WeChat
        // could not read this bundle.
        bundle.putString("wx_pay_app_id", appId);
        bundle.putString("wx_pay_partner_id", partnerId);
        bundle.putString("wx_pay_prepay_id", prepayId);
        bundle.putString("wx_pay_package", packageValue);
        bundle.putString("wx_pay_nonce_str", nonceStr);
        bundle.putString("wx_pay_timestamp", timeStamp);
        bundle.putString("wx_pay_sign", sign);
        bundle.putString("wx_pay_ext_data", extData);
    }
}
