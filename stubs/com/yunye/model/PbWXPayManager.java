// Stand-in for the WeChat Pay module (com.yunye.model.PbWXPayManager): hands the prepaid order an H5 page gives
// (partnerid, prepayid, noncestr, timestamp, package, sign) to WeChat under the app's WeChat id. Whether it is paid is
// WeChat's to answer; with WeChat not installed the user is told so and nothing is paid.
package com.yunye.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.galrero.thirdsdkinterface.PbWXPayManagerInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbWXPayManager implements PbWXPayManagerInterface {
    private static final PbWXPayManager INSTANCE = new PbWXPayManager();

    public static PbWXPayManager getInstance() {
        return INSTANCE;
    }

    public void openWXPay(Activity activity, Handler handler, String data) {
        Object parsed = data == null ? null : JSONValue.parse(data);
        if (!(parsed instanceof JSONObject)) {
            Log.d("PbWXPayManager", "openWXPay: no order in " + data);
            return;
        }
        JSONObject order = (JSONObject) parsed;
        PayReq req = new PayReq();
        String appId = order.getAsString("appid");
        req.appId = appId == null ? PbGlobalData.getInstance().getWXAppID() : appId;
        req.partnerId = order.getAsString("partnerid");
        req.prepayId = order.getAsString("prepayid");
        req.nonceStr = order.getAsString("noncestr");
        req.timeStamp = order.getAsString("timestamp");
        req.packageValue = order.containsKey("package") ? order.getAsString("package") : "Sign=WXPay";
        req.sign = order.getAsString("sign");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId, true);
        if (!api.isWXAppInstalled()) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "请先安装微信!", Toast.LENGTH_SHORT).show());
        } else if (!api.registerApp(req.appId) || !api.sendReq(req)) {
            Log.d("PbWXPayManager", "openWXPay: WeChat did not take the order");
        }
    }
}
