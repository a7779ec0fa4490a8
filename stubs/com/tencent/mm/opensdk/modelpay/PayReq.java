// Stand-in for the WeChat OpenSDK: a payment request of a merchant's prepaid order (com.tencent.mm.opensdk.modelpay.PayReq).
package com.tencent.mm.opensdk.modelpay;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Intent intent) {
        // Sends only these seven fields, without the extData that the OpenSDK's PayReq also
        // carries.
        intent.putExtra("_wxapi_payreq_appid", appId)
                .putExtra("_wxapi_payreq_partnerid", partnerId)
                .putExtra("_wxapi_payreq_prepayid", prepayId)
                .putExtra("_wxapi_payreq_noncestr", nonceStr)
                .putExtra("_wxapi_payreq_timestamp", timeStamp)
                .putExtra("_wxapi_payreq_packagevalue", packageValue)
                .putExtra("_wxapi_payreq_sign", sign);
    }
}
