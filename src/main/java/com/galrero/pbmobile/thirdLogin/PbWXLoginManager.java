/*
 * Starts a WeChat sign-in request from a page and reports the outcome to that page's handler. The
 * WeChat API object is built once and reused, and the handler of the latest call is the one that
 * receives the report.
 */
package com.galrero.pbmobile.thirdLogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Singleton that asks WeChat to sign the user in for a web page ("PbThirdLogin") and reports to
 * the page's handler as message 1000 with functionNO 204002: errorCode "-100001" when WeChat is
 * not installed, "-100002" when the request could not be handed over, else "0".
 */
public class PbWXLoginManager {

    public static final int FUNCTION_NO = 204002;
    private static final String TAG = "PbWXLoginManager";
    private static final String SCOPE = "snsapi_userinfo";

    private static PbWXLoginManager instance;

    private IWXAPI wxApi;
    private Handler mHandler;

    private PbWXLoginManager() {
    }

    public static synchronized PbWXLoginManager getInstance() {
        if (instance == null) {
            instance = new PbWXLoginManager();
        }
        return instance;
    }

    /**
     * Without a context or handler nothing is sent or reported.
     */
    public void authorLogin(Context context, Handler handler) {
        if (context == null || handler == null) {
            return;
        }
        mHandler = handler;
        String appId = PbGlobalData.getInstance().getWXAppID();
        // Created and registered with the app id of the first call only; later calls reuse it.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
            wxApi.registerApp(appId);
        }
        // The toast is posted through the page's handler so it shows on that handler's thread.
        if (!wxApi.isWXAppInstalled()) {
            handler.post(() -> Toast.makeText(context, "请先安装微信!", Toast.LENGTH_SHORT).show());
            PbLog.d(TAG, "WeChat not installed");
            report("-100001");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        // The current time makes the state value differ between requests.
        req.state = String.valueOf(System.currentTimeMillis());
        // The code only says whether the request was handed to WeChat, not whether the user signed
        // in.
        report(wxApi.sendReq(req) ? "0" : "-100002");
    }

    private void report(String errorCode) {
        Bundle extras = new Bundle();
        extras.putInt("functionNO", FUNCTION_NO);
        extras.putString("errorCode", errorCode);
        Utils.sendMsg(mHandler, 1000, extras);
    }
}
