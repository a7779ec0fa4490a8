/*
 * Launches a WeChat mini program through the WeChat open SDK and reports the outcome to a Handler
 * supplied by the caller. senReq stores the context and handler in the shared singleton and
 * creates the IWXAPI lazily on first use. It then either posts an install prompt or parses a JSON
 * string into a mini program id and path and sends the launch request. Both branches send message
 * 1000 to the handler with function number 204001 and an error code string. onResp reads mContext,
 * so it depends on senReq having run first.
 */
package com.galrero.pbmobile.thirdLogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbWXMiniProgramManager {

    /**
     * getInstance creates this on its first call, with no synchronization, and every later call
     * returns the same object.
     */
    private static PbWXMiniProgramManager instance = null;

    /**
     * Built once, from the context and app id of the first senReq call that reaches it; later
     * calls reuse it even if the configured app id has changed.
     */
    private IWXAPI wxApi;

    public Handler mHandler;
    public Context mContext;

    private static final String TAG = "PbWXMiniProgramManager";

    private PbWXMiniProgramManager() {

    }

    public static PbWXMiniProgramManager getInstance() {
        if (instance == null) {
            instance = new PbWXMiniProgramManager();
        }
        return instance;
    }

    /**
     * miniProgramId is JSON object text, for example {"id":"gh_x","path":"pages/index"}. A null
     * context or handler, an empty string, or text that parses to null makes the method return
     * without sending any message.
     */
    public void senReq(Context context, Handler handler, String miniProgramId) {
        if (context == null || handler == null){
            return;
        }
        if (TextUtils.isEmpty(miniProgramId)){
            return;
        }
        mContext = context;
        mHandler = handler;
        // 微信开放平台申请到的APP_ID
        String APP_ID = PbGlobalData.getInstance().getWXAppID();
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        }
        if (!wxApi.isWXAppInstalled()) {
            // The toast is posted through the handler so it runs on that handler's thread, even
            // when senReq is called from another thread.
            handler.post(() -> Toast.makeText(context, "请先安装微信!", Toast.LENGTH_SHORT).show());
            PbLog.d(TAG, "未安装");

            Bundle extras = new Bundle();
            extras.putInt("functionNO", 204001);
            extras.putString("errorCode", "-100001");
            // The failure branch reports error code -100001; the launch branch below reports "0".
            Utils.sendMsg(mHandler, 1000, extras);

        } else {
            JSONObject params = (JSONObject) JSONValue.parse(miniProgramId);
            if (params == null){
                return;
            }
            String programId = params.getAsString("id");
            String path = params.getAsString("path");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = programId;
            req.path = path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
            wxApi.sendReq(req);
            PbLog.d(TAG, "sendReq: " + "complete");

            Bundle extras = new Bundle();
            extras.putInt("functionNO", 204001);
            // "0" only means the request was handed to the SDK, not that the mini program opened;
            // the SDK's answer arrives later through onResp.
            extras.putString("errorCode", "0");
            Utils.sendMsg(mHandler, 1000, extras);
        }
    }

    /**
     * Maps the SDK error code to a string resource that is used only for the log line; nothing is
     * forwarded to mHandler.
     */
    public void onResp(BaseResp resp) {
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        PbLog.d(TAG, "onResp: " + mContext.getString(result) + ", type=" + resp.getType());
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            int errCode = resp.errCode;
        }
    }

}
