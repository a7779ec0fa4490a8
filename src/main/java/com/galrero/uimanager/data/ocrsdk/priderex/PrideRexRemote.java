/*
 * Runs a liveness check whose face image is compared on a server. startLivenessTest stores a token
 * taken from a JSON string, then opens the SDK's liveness activity. When that activity returns
 * success, onActivityResult shows a loading dialog the user cannot dismiss. On the shared worker
 * pool it then posts the best face frame, with token, signature and package headers, to the
 * face-compare endpoint, and relays the server's errcode, errmsg and body to H5. The token is a
 * field read by the static result method, so startLivenessTest must run before the result arrives.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;
import com.galrero.uimanager.data.ocrsdk.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexRemote extends PrideRexBase
{
    private String logTag = "PrideRexRemote";

    public PrideRexRemote(Handler h5Handler, Activity activityH5)
    {
        super(h5Handler, activityH5);
    }

    public void startLivenessTest(String strTokenJson)
    {
        if(TextUtils.isEmpty(strTokenJson))
        {
            Log.d(logTag,"startLivenessTest: token error");
            return;
        }

        // The input must be JSON object text. A non-object value makes the cast throw, and a
        // missing token field leaves the token null.
        JSONObject jObj = (JSONObject)JSONValue.parse(strTokenJson);
        token = jObj.getAsString("token");
        Intent intent = sdk.createRandomLivenessIntent(activity,1);
        if (intent == null){
            Log.d(logTag,"startLivenessTest: liveness intent is null");
            return;
        }
        // The request code 802 must match the check at the top of onActivityResult.
        activity.startActivityForResult(intent,802);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler, Activity activity)
    {
        if(802 != requestCode)
        {
            return;
        }

        // Unlike PrideRexQY, a failed liveness result is also reported to H5, with -100000.
        if (2008 != resultCode){
            Toast.makeText(activity, "活体检测失败", Toast.LENGTH_SHORT).show();
            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", Const.ID_LIVENESS);
            bundle.putString("errorCode", "-100000");
            Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
        } else {

            // Style, layout and view ids are resolved by name at runtime, so these resources must
            // exist in the app's package. getIdentifier returns 0 for a missing name.
            int loadingId = activity.getResources().getIdentifier("AlertDialogStyle", "style", activity.getPackageName());
            int layoutId = activity.getResources().getIdentifier("pb_list_loading", "layout", activity.getPackageName());
            int textViewId = activity.getResources().getIdentifier("loading_text", "id", activity.getPackageName());
            Dialog loadingDialog = new Dialog(activity, loadingId);
            // The user cannot dismiss the dialog. Only the completion or error callbacks below
            // close it.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            TextView message = loadingDialog.findViewById(textViewId);
            if (message != null) {
                message.setText("");
            }
            loadingDialog.setContentView(layoutId);

            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    // A missing face image becomes an error, which the error consumer turns into a
                    // toast and -100001.
                    byte[] bestFaceData = PriderexAuthSDK.bestFaceData;
                    if (bestFaceData == null || bestFaceData.length < 1) {
                        e.onError(new Throwable("无法获取活体检测数据"));
                        return;
                    }

                    Map<String, String> headers = new HashMap();
                    // The token saved by startLivenessTest is sent together with the app signature
                    // and package name taken from the SDK.
                    headers.put("token", token);
                    headers.put("sign", PriderexAuthSDK.getApplicationSignature());
                    headers.put("packageName", PriderexAuthSDK.getApplicationPackage());

                    BaseHttpBuilder httpConn = PbHttpUtils.getHttpConn(Const.BASE_URL + Const.FACE_COMPARE,headers);
                    if(httpConn == null)
                    {
                        e.onError(new Throwable("连接失败"));
                        return;
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("realImgBase64",  Base64.encodeToString(bestFaceData, Base64.NO_WRAP));  // 活体检测得到的照片，base64
                    String result = httpConn.post(jsonObject,"string",null);

                    // A reply that is not a JSON object makes this cast throw. Observable.create
                    // routes that exception to the error consumer, the same as the explicit errors
                    // above.
                    JSONObject jResult = (JSONObject)JSONValue.parse(result);
                    String respCode = jResult.getAsString("errcode");
                    String msg = jResult.getAsString("errmsg");
                    JSONObject body = (JSONObject)jResult.get("body");

                    Bundle bundle = new Bundle();
                    // body is optional; without it only errcode and errmsg reach H5. The server's
                    // errcode is passed through unchanged as errorCode.
                    if(body != null)
                    {
                        bundle.putString("data", "___jsonObject:" + body.toJSONString());
                    }
                    bundle.putInt("functionNO", Const.ID_LIVENESS);
                    bundle.putString("errorCode", respCode);
                    bundle.putString("errorMsg", msg);
                    // The result reaches H5 here, on the worker thread. onComplete only closes the
                    // dialog.
                    Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.from(PrideRexBase.workingPool)).doOnSubscribe(disposable -> {
                loadingDialog.show();
            }).subscribeOn(AndroidSchedulers.mainThread())//指定主线程
                    .observeOn(AndroidSchedulers.mainThread() ,false, 100)
                    .subscribe((Consumer<String>) s -> {

                    }, (Consumer<Throwable>) throwable -> {
                        // Every failure, whatever its cause, is reported as -100001, with the
                        // throwable's message shown in a toast.
                        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("functionNO", Const.ID_LIVENESS);
                        bundle.putString("errorCode", "-100001");
                        Utils.sendMsg(handler, Const.MSG_RESULT, bundle);
                        loadingDialog.dismiss();
                    }, () -> {
                        loadingDialog.dismiss();
                    });
        }
    }
}
