// Stand-in for the WeChat Pay module (com.yunye.model.PbWXPayManager). A payment is handed to the WeChat app; it is
// not installed here (see the WeChat OpenSDK stand-in), so no payment is made and nothing is paid.
package com.yunye.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.galrero.thirdsdkinterface.PbWXPayManagerInterface;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PbWXPayManager implements PbWXPayManagerInterface {
    private static final PbWXPayManager INSTANCE = new PbWXPayManager();

    public static PbWXPayManager getInstance() {
        return INSTANCE;
    }

    public void openWXPay(Activity activity, Handler handler, String data) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null, true);
        if (!api.isWXAppInstalled()) {
            Log.d("PbWXPayManager", "openWXPay: WeChat not installed, nothing paid");
        }
    }
}
