/*
 * Starts the SDK's random-action liveness activity and, when it reports success, sends the best
 * face frame to the H5 page as a Base64 image.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.ocrsdk.Utils;

import net.minidev.json.JSONObject;

public class PrideRexQY extends PrideRexBase
{
    private String logTag = "PrideRexQY";
    public PrideRexQY(Handler h5Handler, Activity activityH5)
    {
        super(h5Handler, activityH5);
    }

    public void startLivenessTest(){
        // Uses the SDK instance shared through PrideRexBase. A null Intent is only logged, so the
        // caller receives no result message.
        Intent intent = sdk.createRandomLivenessIntent(activity,1);
        if (intent == null){
            Log.d(logTag,"startLivenessQY: liveness intent is null");
            return;
        }
        activity.startActivityForResult(intent,Const.QY_KEY_TO_DETECT_REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity)
    {
        if(Const.QY_KEY_TO_DETECT_REQUEST_CODE != requestCode)
        {
            return;
        }

        // Only result code 2008 counts as a passed check here. On any other code, or on missing
        // face data, the user sees a toast and no message reaches H5.
        if (2008 != resultCode){
            Toast.makeText(activity, "活体检测失败", Toast.LENGTH_SHORT).show();
        } else {
            // The image is read from the SDK's static bestFaceData field, not from the result
            // Intent.
            byte[] bestFaceData = PriderexAuthSDK.bestFaceData;
            if (bestFaceData == null || bestFaceData.length < 1) {
                Toast.makeText(activity, "无法获取活体检测数据", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject ret = new JSONObject();
            ret.put("returnImg", Base64.encodeToString(bestFaceData, Base64.NO_WRAP));
            Bundle bundle = new Bundle();
            if(ret != null)
            {
                bundle.putString("data", "___jsonObject:" + ret.toJSONString());
                bundle.putString("errorCode", "");
            }else
            {
                bundle.putString("errorCode", "-100001");
            }

            bundle.putInt("functionNO", Const.ID_LIVENESS);
            Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
        }
    }
}
