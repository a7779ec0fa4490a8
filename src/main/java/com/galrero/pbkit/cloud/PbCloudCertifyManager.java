/*
 * Lazily created singleton that talks to the cloud certification server. It derives its endpoint
 * URLs from the "reg"/"serverUrl" config-center entry and caches them. It posts the login form and
 * reports the parsed outcome to an ICloudCertifyLogin listener, and it posts a token sign-in whose
 * reply is only logged. Sign-in sends nothing until global data yields a cloud-certify token; a
 * successful login stores token info there through setCloudCertifyTokenInfo. Both requests use a
 * fresh PbAuthAsynHttpClient and finish asynchronously in handler callbacks.
 */
package com.galrero.pbkit.cloud;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.encryption.PbEncryptionForAuth;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.client.HttpResponseException;

public class PbCloudCertifyManager {
    /**
     * 用户登录状态监听接口
     */
    public interface ICloudCertifyLogin {
        /**
         * Called only when returnFlag is 0 and a non-empty token came back, after the token info
         * has been stored.
         */
        void loginSuccess();
        /**
         * Called for an empty body, unparsable or non-object JSON, a missing loginUser, or any
         * exception while reading the reply.
         */
        public void serverDataErr();
        /**
         * Receives the login name echoed in the reply, not a server message.
         */
        public void loginFail(String msg);
        /**
         * Receives the HTTP status code as text for HttpResponseException failures, otherwise an
         * empty string.
         */
        public void requestFail(String msg);
    }
    private static PbCloudCertifyManager instance = null;

    /**
     * -1 means not yet read. Only values of 0 or more are kept by getCloudVerType.
     */
    private int cloudVerType = -1;
    /**
     * Cached sign-in URL. An empty string counts as unset and is rebuilt on the next call.
     */
    private String cloudSignInUrl;
    /**
     * 登录认证服地址
     */
    private String cloudCertifyRootUrl;
    /**
     * 登录认证路径地址
     */
    private String cloudCertifyUrl;

    private PbCloudCertifyManager() {

    }

    public static synchronized PbCloudCertifyManager getInstance() {
        if (instance == null) {
            instance = new PbCloudCertifyManager();
        }
        return instance;
    }

    /**
     * Returns the raw configured server URL and caches it. A missing or empty config value is
     * cached as "", which is non-null, so the config is never reread afterwards.
     */
    public String getCloudCertifyRootUrl() {
        if (null != this.cloudCertifyRootUrl) {
            return this.cloudCertifyRootUrl;
        }
        this.cloudCertifyRootUrl = PbGlobalData.getInstance().readFromConfigCenter("reg", "serverUrl");
        if (TextUtils.isEmpty(this.cloudCertifyRootUrl)) {
            this.cloudCertifyRootUrl = "";
        }
        return this.cloudCertifyRootUrl;
    }

    public String getCloudCertifyURL() {
        if (null != this.cloudCertifyUrl) {
            return this.cloudCertifyUrl;
        }
        String serverUrl = PbGlobalData.getInstance().readFromConfigCenter("reg", "serverUrl");
        if (TextUtils.isEmpty(serverUrl)) {
            this.cloudCertifyUrl = "";
        } else {
            // 仅当ServerUrl地址以/结尾时直接进行拼接
            if (serverUrl.endsWith("/")) {
                this.cloudCertifyUrl = serverUrl + "login";
            } else {
                this.cloudCertifyUrl = serverUrl + "/login";
            }
        }

        return this.cloudCertifyUrl;
    }

    /**
     * Unlike the other getters, an empty cached value is rebuilt here. A missing config falls back
     * to a fixed default address, which is then cached.
     */
    public String getCloudSignInUrl(){
        if (null != cloudSignInUrl && !"".equalsIgnoreCase(cloudSignInUrl)) {
            return cloudSignInUrl;
        }
        String serverUrl = PbGlobalData.getInstance().readFromConfigCenter("reg", "serverUrl");
        if (TextUtils.isEmpty(serverUrl)) {
            cloudSignInUrl = "https://203.0.113.6:10229/certification_rest/sso/tokenSignIn";
        } else {
            // 仅当ServerUrl地址以/结尾时直接进行拼接
            if (serverUrl.endsWith("/")) {
                cloudSignInUrl = serverUrl + "tokenSignIn";
            } else {
                cloudSignInUrl = serverUrl + "/tokenSignIn";
            }
        }

        return cloudSignInUrl;
    }
    /**
     * 服务端是否使用token（cloudVerType不为1）
     * @return
     */
    public boolean isServerUseToken(){
        // Only a cloudVerType of exactly 1 disables token use; every other parsed value enables
        // it.
        return getCloudVerType() != 1;
    }

    private int getCloudVerType(){
        // A negative parsed value is never cached, so such a config is read again on every call.
        if(cloudVerType >= 0){
            return cloudVerType;
        }
        // PbSTD.StringToInt turns the config text into the number compared above.
        cloudVerType = PbSTD.StringToInt(PbGlobalData.getInstance().readFromConfigCenter("reg", "cloudVerType"));

        return cloudVerType;
    }

    /**
     * 登录云认证签到
     * @param cloudTrade
     */
    public void signInCloudCertify(boolean cloudTrade){
        // Returns without any request or log when cloudTrade is false.
        if(!cloudTrade){
            return;
        }
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        if(TextUtils.isEmpty(token)){//未获取到token，则不进行签到请求
            return;
        }
        PbRequestParams httpParams = new PbRequestParams();
        httpParams.put("uid", PbGlobalData.getInstance().getCloudCertifyUserId());//用户id.必填
        httpParams.put("token",token);
        httpParams.put("orgNumber",PbGlobalData.getInstance().getJGID());//券商编号
        httpParams.put("version", PbGlobalData.getInstance().getAppResAndInnerVer());//版本信息
        httpParams.put("OS",PbGlobalData.getInstance().getAndroidInfo());//操作系统
        httpParams.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress(true,false));//设备id标识。暂用ip
        httpParams.put("uuid",PbGlobalData.getInstance().getIMEI(true));//设备uuid
        String cloudUrl = getCloudSignInUrl();
        // A new client per call, so the auth headers are generated for this request.
        PbAuthAsynHttpClient httpClient = new PbAuthAsynHttpClient();
        httpClient.post(cloudUrl, httpParams, new PbAsyncHttpResponseHandler() {
            /**
             * 网络访问成功回调
             *
             * @param response
             */
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The reply only affects logging: no listener exists here, and an empty body is
                // ignored silently.
                if (null == response || response.isEmpty()) {
                    return;
                }

                try {
                    // A reply that parses to an array or a bare value makes this cast throw, which
                    // lands in the catch below and logs a JSON error.
                    net.minidev.json.JSONObject jBean = (net.minidev.json.JSONObject) net.minidev.json.JSONValue.parse(response);
                    if(null == jBean){
                        logJsonError();
                        return;
                    }
                    // Only a negative code logs the server msg. A code of zero or above produces
                    // no log.
                    int code = PbSTD.StringToInt(jBean.getAsString("code"));
                    if(code < 0){
                        String msg = jBean.getAsString("msg");
                        logServerError(TextUtils.isEmpty(msg) ? "" : msg);
                    }
                }catch (Exception e){
                    logJsonError();
                }
            }

            private void logJsonError(){
                PbLog.e("SIGNIN","json parse error");
            }

            private void logServerError(String error){
                PbLog.e("SIGNIN","server error:" + error);
            }
        });
    }


    /**
     * 启动登录操作
     *
     * @param iLogin
     */
    public void startLoginCloudCertify(final ICloudCertifyLogin iLogin) {
        // Returns as soon as the request is queued; the outcome arrives later through the
        // listener.
        loginCloudCertify(iLogin);
    }

    /**
     * 云认证登录
     */
    private void loginCloudCertify(final ICloudCertifyLogin login) {
        PbAsyncHttpClient pbAsyncHttpClient = new PbAuthAsynHttpClient();
        PbRequestParams httpParams = new PbRequestParams();
        httpParams.put("poboNumber", "123");
        String strLoginName = PbGlobalData.getInstance().getLoginName();//用户name
        String strAES = PbGlobalData.getInstance().getIsAes();
        // When the isAes flag is "1" (case-insensitive), only the encrypted name is sent, under
        // loginNameAes. Otherwise the plain name is sent under loginName.
        if (!TextUtils.isEmpty(strAES) && "1".equalsIgnoreCase(strAES) ) {
            String strNameEncrypted = PbEncryptionForAuth.encrypt(strLoginName);//用户名
            httpParams.put("loginNameAes", strNameEncrypted);
        }else{
            httpParams.put("loginName", strLoginName);
        }
        // Login type is sent as its decimal string.
        httpParams.put("loginType", PbSTD.IntToString(PbGlobalData.getInstance().getLoginType()));
        String pwd = PbGlobalData.getInstance().getLoginPwd();
        // The password goes under pwd when the Rtoken flag is set or when neither flag is set. It
        // goes under securePwd only when the secure flag is set without Rtoken. The value is the
        // same in every case.
        if(PbGlobalData.getInstance().getLoginPwdRtoken())
        {
            httpParams.put("pwd", pwd);
        }else if(PbGlobalData.getInstance().getLoginPwdSecure())
        {
            httpParams.put("securePwd", pwd);
        }else{
            httpParams.put("pwd", pwd);
        }
        httpParams.put("orgNumber",PbGlobalData.getInstance().getJGID());//券商编号
        httpParams.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress(true,false));//设备id标识。暂用ip
        httpParams.put("OS",PbGlobalData.getInstance().getAndroidInfo());//操作系统
        httpParams.put("version", PbGlobalData.getInstance().getAppResAndInnerVer());//版本信息

        String tspValue = "";
        try {
            tspValue = String.valueOf(System.currentTimeMillis());
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(tspValue)) {
            // tsp carries the request time in milliseconds.
            httpParams.put("tsp", tspValue);
        }


        // Each path in the handler below ends in a listener callback, unless login is null.
        pbAsyncHttpClient.post(getCloudCertifyURL(), httpParams, new PbAsyncHttpResponseHandler() {
            /**
             * 网络访问成功回调
             *
             * @param response
             */
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Each early return reports serverDataErr, so the listener cannot tell an empty
                // body from missing JSON or a missing loginUser.
                if (null == response || response.isEmpty()) {
                    if(null != login)
                        login.serverDataErr();
                    return;
                }

                try {
                    net.minidev.json.JSONObject jBean = (net.minidev.json.JSONObject) net.minidev.json.JSONValue.parse(response);
                    if(null == jBean){
                        if(null != login)
                            login.serverDataErr();
                        return;
                    }
                    // A loginUser that is not a JSON object throws ClassCastException, which the
                    // catch reports as serverDataErr.
                    net.minidev.json.JSONObject loginUser = (net.minidev.json.JSONObject) jBean.get("loginUser");
                    if(null == loginUser){
                        if(null != login)
                            login.serverDataErr();
                        return;
                    }
                    // A missing returnFlag makes getAsNumber return null, and intValue then
                    // throws, which also ends in serverDataErr.
                    Number returnFlagNum = loginUser.getAsNumber("returnFlag");
                    int status = returnFlagNum.intValue();//status 0标识成功
                    String token = loginUser.getAsString("token");
                    // Success needs both status 0 and a non-empty token; status 0 without a token
                    // is reported as loginFail.
                    if (0 == status && token != null && !token.isEmpty()) {
                        // Stored before loginSuccess fires, so the listener can read the token
                        // info from global data straight away.
                        PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginUser);
                        if(null != login) {
                            login.loginSuccess();
                        }
                    }
                    else {//失败
                        // The reply's plain loginName is used first. When it is absent or empty,
                        // loginNameAes is decrypted instead.
                        String strName = loginUser.getAsString("loginName");
                        if(TextUtils.isEmpty(strName))
                        {
                            strName = PbEncryptionForAuth.decrypted(loginUser.getAsString("loginNameAes"));
                        }
                        if(null != login)
                            login.loginFail(strName);
                    }
                } catch (Exception e) {
                    // Also reached if a listener callback above throws, which then produces a
                    // second callback, serverDataErr.
                    if(null != login)
                        login.serverDataErr();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                // For example, a 404 response reports "404". Errors that carry no HTTP status
                // report "".
                if(null != login)
                {
                    if (error != null && error instanceof HttpResponseException){
                        HttpResponseException responseException = (HttpResponseException) error;
                        login.requestFail(responseException.getStatusCode() + "");
                    }
                    else
                    {
                        login.requestFail("");
                    }
                }

            }
        });
    }

}
