/*
 * Runs a server-backed identity check through the Priderex auth SDK. When a live test was
 * requested, startAuthProcess posts startTransaction, which encrypts a request, signs it with the
 * app key and a millisecond timestamp, and posts it to the register endpoint to get a token. The
 * token goes to the shared SDK instance. On success, the SDK callback posts a second signed,
 * encrypted request to the query endpoint and forwards the decrypted result to the H5 page through
 * the inherited handler. Empty replies and unexpected statuses along the way end the flow with an
 * error message to H5.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import com.priderex.face.Config;
import com.galrero.uimanager.data.ocrsdk.AESUtil;
import com.galrero.uimanager.data.ocrsdk.BaseOCRManager;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.ocrsdk.callbacks.OnIDAuth;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexManager extends BaseOCRManager
{
    private static final String logTag = "PrideRexDebug";
    private PriderexAuthSDK authSdk;
    /**
     * Millisecond time of the current request. It is used both in the signed headers and as a
     * separate httpPost argument, so one value must serve both.
     */
    private long authTimestamp;
    private String authSignature;
    /**
     * Token returned by the register call, later sent back as a parameter of the query call once
     * the SDK reports success.
     */
    private String token;
    private OnIDAuth idAuthCallback;

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Handler handlerH5, Activity activityH5)
    {
    }

    public PrideRexManager(Handler h5Handler, Activity activityH5)
    {
        super(activityH5, h5Handler);
        // Sets a process-wide static on the face SDK's Config, so it affects every user of that
        // class, not only this manager.
        Config.appName = "<PRIDEREX_APP_NAME>";
        // Shares the SDK instance held statically by PrideRexBase, so that instance must exist
        // before this constructor runs.
        this.authSdk = PrideRexBase.sdk;
    }

    @Override
    public void startAuthProcess() {
        // Nothing happens unless the inherited isLiveTestRequested flag is set. The transaction is
        // handed to the inherited post instead of running in the caller.
        if (this.isLiveTestRequested) {
            post(() -> {
                this.startTransaction();
            });
        }
    }

    private void startTransaction() {
        // Taken once, so the date header used to compute the signature and the date passed to
        // httpPost are the same value.
        this.authTimestamp = System.currentTimeMillis();

        JSONObject params = new JSONObject();
        Map<String, String> headers = new HashMap();
        params.put("txntype", "NAME_ID");
        // These headers only feed the signature. The body actually sent is dataObject, and the
        // date and signature reach httpPost as separate arguments.
        headers.put("x-hmac-auth-date", "" + this.authTimestamp);
        //1.调用AESUtils中的方法 getEncryptString获取data域数据
        String data = AESUtil.getEncryptString(params.toJSONString());
        // An empty encrypted payload ends the flow here without any message to H5.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONObject dataObject = new JSONObject();
        dataObject.put("data", data);
        // The signed data header and the request body are the same JSON string, so the signature
        // covers exactly what is posted.
        headers.put("data", dataObject.toJSONString());

        //2.调用SDKUtils获取signature
        this.authSignature = SDKUtil.getAuthSignature(headers, Const.APPKEY);
        //3.请求交易流水号
        String result = null;
        result = Utils.httpPost(SDKConfig.BASE_URL + "/api/txn/register", dataObject.toJSONString(), this.authTimestamp, this.authSignature, this.authSdk.getApplicationSignature(), this.authSdk.getApplicationPackage());
        Log.d(PrideRexManager.logTag, "transactionNumber: " + result);
        if (TextUtils.isEmpty(result)) {
            sendErrorMsgToH5(handler);
            return;
        }

        try {
            JSONObject jRawResponse = (JSONObject)JSONValue.parse(result);
            // A missing status makes getAsNumber return null and intValue throw, which the catch
            // below turns into an error message.
            int status = (jRawResponse.getAsNumber("status")).intValue();
            // The outer envelope uses -100 for success, so any other value, including 0, is a
            // failure here. The decrypted inner payload instead uses 0 for success.
            if (status != -100) {
                sendErrorMsgToH5(handler);
                return;
            }
            String encodedData = jRawResponse.getAsString("aesData");
            Log.d(logTag, "encodedData: " + encodedData);
            if (TextUtils.isEmpty(encodedData)) {
                sendErrorMsgToH5(handler);
                return;
            }
            //4.调用AESUtils中的方法 getDecryptString 解析data域内容
            result = AESUtil.getDecryptString(encodedData);
            JSONObject jDecodedResponse = (JSONObject)JSONValue.parse(result);
            Log.d(logTag, "decodedData: " + jDecodedResponse);
            if (jDecodedResponse == null) {
                sendErrorMsgToH5(handler);
                return;
            }
            int decodeStatus = (jDecodedResponse.getAsNumber("status")).intValue();
            Log.d(logTag, "decodeStatus: " + decodeStatus);
            if (decodeStatus != 0) {
                sendErrorMsgToH5(handler);
                return;
            }
            // The inner data field is itself JSON text, so it is parsed a second time to reach the
            // token.
            JSONObject jData = (JSONObject)JSONValue.parse(jDecodedResponse.getAsString("data"));
            Log.d(logTag, "jDecodedResponse: " + jData);
            result = jData.getAsString("token");
            this.token = result;
            Log.d(logTag, "token: " + this.token);

            //5.发起验证
            this.authSdk.setToken(this.token).setAuthenticationCallBack(new AuthenticationCallBack() {
                @Override
                public void onAuthenticationSuccessful() {
                    // The follow-up query is handed to the same post as the first request, through
                    // postRunnable, instead of running inside the SDK callback.
                    PrideRexManager.postRunnable(() -> {
                        this.queryTransaction();
                    });
                }

                private void queryTransaction() {
                    //6.认证成功后查询交易结果
                    authTimestamp = System.currentTimeMillis();
                    JSONObject params = new JSONObject();
                    Map<String, String> headers = new HashMap();
                    // Concatenating with an empty string turns a null token into the text null
                    // rather than dropping the field.
                    params.put("token", "" + token);
                    params.put("priderexSecretRoute", "<PRIDEREX_SECRET_ROUTE>");
                    headers.put("x-hmac-auth-date", "" + authTimestamp);

                    //1.调用AESUtils中的方法 getEncryptString获取data域数据
                    String data = AESUtil.getEncryptString(params.toString());
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("data", data);
                    headers.put("data", dataObject.toString());

                    //2.调用SDKUtils获取签名
                    authSignature = SDKUtil.getAuthSignature(headers, Const.APPKEY);
                    //3.查询交易结果
                    String result = Utils.httpPost(SDKConfig.BASE_URL + "/api/txn/query", dataObject.toJSONString(), authTimestamp, authSignature, authSdk.getApplicationSignature(), authSdk.getApplicationPackage());
                    // This method has no surrounding catch. So an empty, non-object or status-less
                    // reply is checked here up front instead of being left to throw.
                    Object parsed = TextUtils.isEmpty(result) ? null : JSONValue.parse(result);
                    if (!(parsed instanceof JSONObject) || ((JSONObject)parsed).getAsNumber("status") == null) {
                        sendErrorMsgToH5(handler);
                        return;
                    }
                    JSONObject jRawResponse = (JSONObject)parsed;
                    Log.d(logTag, "jRawResponse: " + jRawResponse);
                    int status = (jRawResponse.getAsNumber("status")).intValue();
                    Log.d(logTag, "status: " + status);
                    if (status != -100) {
                        sendErrorMsgToH5(handler);
                        return;
                    }
                    //4.解析data域内容
                    result = AESUtil.getDecryptString(jRawResponse.getAsString("aesData"));
                    JSONObject jDecodedData = (JSONObject)JSONValue.parse(result);
                    Log.d(logTag, "jDecodedData: " + jDecodedData);
                    int decodeStatus = (jDecodedData.getAsNumber("status")).intValue();
                    if (decodeStatus != 0) {
                        sendErrorMsgToH5(handler);
                        return;
                    }

                    // 5.将解密后的数据发送给H5
                    JSONObject jTransactionData = (JSONObject)JSONValue.parse(result.replace("[\r\n]", ""));
                    // The whole decrypted payload, status included, is sent to H5, not just its
                    // data field.
                    sendOcrDataToH5(handler, jTransactionData.toJSONString(), null, null);
                }

                @Override
                public void onAuthenticationFailed(int code, String error) {
                    // SDK failures pass their own code and message to H5 instead of the generic
                    // error.
                    sendErrorMsgToH5(handler, "code: " + code + ", error: " + error);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            // Catches parse and cast failures of the register step, such as a non-object reply or
            // a missing status.
            sendErrorMsgToH5(handler);
        }
    }

    @Override
    public void startLiveTest()
    {

    }

    /**
     * post is static in the base class, so this wrapper lets the SDK callback reach it without an
     * instance.
     */
    static void postRunnable(Runnable runnable) {
        post(runnable);
    }
}
