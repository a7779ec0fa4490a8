/*
 * Drives the cloud-certification (registration) flow. It decides which registration page to show
 * and requests a login page address and an auth token over HTTP. It also runs certification login,
 * then the quote-server (HQ) login and push-device binding that follow. Results of the HTTP and
 * certification requests are not returned to callers. They are posted as Messages to the Handler
 * given to setUIHandler, with what 200 carrying a result code in arg1 and a text or JSON string in
 * obj. Shared state lives in the PbGlobalData singleton: the page-skip methods write the token and
 * the auto-jump flag there, and the login methods read them.
 */
package com.galrero.pbmobile.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.utils.PbOpenAccountUtil;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.thirdsdkinterface.PbJVerifyInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbXingYeManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.lang.ref.WeakReference;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbRegisterManager {
    private static final String TAG = "PbRegisterManager";
    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still
     * create only one instance.
     */
    private static PbRegisterManager instance;
    /**
     * Receives every result posted by sendUIMessage; while it is null, those results are
     * discarded, so it must be set before a request whose outcome matters.
     */
    private Handler uiHandler;

    /**
     * Holds the push module found by queryModule; filled on the first bind or unbind and reused
     * afterwards.
     */
    private PbModuleObject yunTzModule = new PbModuleObject();

    public synchronized static PbRegisterManager getInstance() {
        if (instance == null) {
            instance = new PbRegisterManager();
        }
        return instance;
    }

    private PbRegisterManager() {
    }

    public synchronized void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    //未登录云认证
    public boolean isVisitorWithoutToken() {
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        // Both a null and an empty token count as not certified.
        return token == null || token.isEmpty();
    }

    //kaihuJump:0-开户仅显示，1-开户自动跳转
    public void showRegisterPage(boolean bHaveVistorBtn, int kaihuJump) {
        showRegisterPage(bHaveVistorBtn, false, kaihuJump);
    }
    public void showRegisterPage(boolean bHaveVistorBtn) {
        showRegisterPage(bHaveVistorBtn, false, 0);
    }

    /**
     * Chooses among three targets. The custom SDK login page (command 999001) is used when that
     * mode is on. The one-tap verification page is used when a proxy implementation exists and
     * reports itself usable. Otherwise the built-in web verification page opens through
     * skipPoboVerifyPage.
     */
    public void showRegisterPage(boolean bHaveVistorBtn, boolean bAnimation, int kaihuJump) {
        if (PbGlobalData.getInstance().isSDKCustomLogin()){
            PbUICommand uiCommand = new PbUICommand(999001, PbActivityStack.getInstance().currentActivity(), new Intent(), bAnimation);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else {
            PbJVerifyInterface jVerify = new PbThirdSDKProxyFactory().getProxyInstance(PbJVerifyInterface.class);
            // No proxy implementation is available, so fall back to the web verification page.
            if (jVerify == null) {
                PbLog.d("AuthorLogin", "不支持一键登录");
                skipPoboVerifyPage(bHaveVistorBtn, bAnimation, kaihuJump);
                return;
            }

            jVerify.setActivity(PbActivityStack.getInstance().currentActivity());
            // The callback is set before skipJVerifyPage so the proxy can route its outcomes (web
            // page, visitor login, saved token) back into this manager.
            jVerify.setCallBack(generateJVerifyCallBack(bHaveVistorBtn, kaihuJump));
            if (jVerify.useJVerify()) {
                //跳转极光页面
                PbLog.d("AuthorLogin", "showRegisterPage: jiguang");
                jVerify.skipJVerifyPage(bHaveVistorBtn, bAnimation, kaihuJump);
            } else {
                //跳转http认证页面
                PbLog.d("AuthorLogin", "showRegisterPage: vendor");
                skipPoboVerifyPage(bHaveVistorBtn, bAnimation, kaihuJump);
            }
        }
    }

    /**
     * Builds the callback through which the verification proxy hands control back; bHaveVistorBtn
     * and kaihuJump are captured here for callbacks that do not receive them.
     */
    public PbJVerifyInterface.CallBack generateJVerifyCallBack(boolean bHaveVistorBtn, int kaihuJump) {
        PbJVerifyInterface.CallBack callBack = new PbJVerifyInterface.CallBack() {
            @Override
            public void skipPoboVerifyPage(boolean bHaveVistorBtn, boolean bAnimation, int kaihuJump, boolean fromStartup) {
                PbLog.d(TAG, "skipPoboVerifyPage: ");
                PbRegisterManager.getInstance().skipPoboVerifyPage(bHaveVistorBtn, bAnimation, kaihuJump, fromStartup);
            }

            @Override
            public void skipXingYeLoginPage(boolean haveVisitorBtn) {
                PbLog.d(TAG, "skipXingYeLoginPage: ");
                // Requests the login page address with the captured bHaveVistorBtn, not the
                // haveVisitorBtn argument.
                PbRegisterManager.getInstance().reqAuthorLoginPageUrl(bHaveVistorBtn);
            }

            @Override
            public void gotoVisitorLogin() {
                PbLog.d(TAG, "gotoVisitorLogin: ");
                // Logs in as a visitor without preparing push. When hqLogin does not return -1,
                // any stored token is cleared in memory and on disk, so the session stays a
                // visitor one.
                if (PbRegisterManager.getInstance().doLogin(false, false) != -1) {
                    PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                    PbGlobalData.getInstance().deleteTokenFile();
                }
                PbLog.d(TAG, "gotoVisitorLogin: complete ");
            }

            @Override
            public void skipPoboRegisterPage(String url) {
                PbLog.d(TAG, "skipPoboRegisterPage: ");
                // The address is resolved through PbConfManager before page 900005 opens it.
                url = PbConfManager.getInstance().getValidUrl(url);
                Intent intent = new Intent();
                intent.putExtra("url", url);
                PbUICommand command = new PbUICommand(900005, PbActivityStack.getInstance().currentActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }

            @Override
            public void jverifySucToSaveData(JSONObject data) {
                PbLog.d(TAG, "jverifySucToSaveData: ");
                // Set before doSuccessRegister so later steps can read it; for example, kaihuJump
                // 1 gives true and 0 gives false.
                PbGlobalData.getInstance().isKaihuJumpAuto = (kaihuJump == 1);
                // The token data is stored before doSuccessRegister because the username login and
                // device binding it triggers read the token and user id from PbGlobalData.
                PbGlobalData.getInstance().setCloudCertifyTokenInfo(data);
                PbRegisterManager.getInstance().doSuccessRegister();
                if (PbGlobalData.getInstance().isKaihuJumpAuto) {
                    // Only with auto-jump enabled does the futures account opening start; the
                    // current activity is cast to FragmentActivity and held weakly.
                    PbOpenAccountUtil.procFutureOpenAccount(new WeakReference<>((FragmentActivity) PbActivityStack.getInstance().currentActivity()));
                }
            }
        };
        return callBack;
    }

    public void skipPoboVerifyPage(boolean bHaveVistorBtn, boolean bAnimation, int kaihuJump) {
        // The query parameter tells the web page whether to offer a visitor entry: true gives
        // visitor=1 and false gives visitor=0.
        String url = bHaveVistorBtn?"web1/modules/reg/index.html" + "?visitor=1":"web1/modules/reg/index.html" + "?visitor=0";
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Only kaihuJump 1 enables the automatic account-opening jump; any other value clears it.
        PbGlobalData.getInstance().isKaihuJumpAuto = (kaihuJump == 1);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("bHaveVistorBtn", bHaveVistorBtn);
        PbUICommand uicommand = new PbUICommand(800001, PbActivityStack.getInstance().currentActivity(), intent, bAnimation);
        PbUIManager.getInstance().execUICommand(uicommand);
    }

    /**
     * Same as the three-argument form, plus a fromStartup extra so page 800001 can tell it was
     * opened during startup.
     */
    public void skipPoboVerifyPage(boolean bHaveVistorBtn, boolean bAnimation, int kaihuJump, boolean fromStartup) {
        String url = bHaveVistorBtn?"web1/modules/reg/index.html" + "?visitor=1":"web1/modules/reg/index.html" + "?visitor=0";
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        PbGlobalData.getInstance().isKaihuJumpAuto = (kaihuJump == 1);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("bHaveVistorBtn", bHaveVistorBtn);
        intent.putExtra("fromStartup", fromStartup);
        PbUICommand uicommand = new PbUICommand(800001, PbActivityStack.getInstance().currentActivity(), intent, bAnimation);
        PbUIManager.getInstance().execUICommand(uicommand);
    }

    /**
     * Order matters: the token is cleared first so the following HQ login runs as a visitor. Then
     * the bound account info is dropped and the push device is unsubscribed.
     */
    public void logoutRegister(){
        //清除云认证缓存
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().deleteTokenFile();

        doVisitorHQLogin();

        //登出用户绑定信息
        PbBindAccountManager.getInstance().clearBindUserInfo();
        unBindCloudEquipment();
        PbLog.e("YTZ", "unBindCloudEquipment");
    }

    public void doSuccessRegister() {
        // When isHKWaiPan is true no HQ login happens here; otherwise this is a username login
        // with push preparation.
        if (PbGlobalData.getInstance().isHKWaiPan()) {
            return;
        }
        doLogin(true);
    }

    public void doVisitorHQLogin() {
        // Visitor counterpart of doSuccessRegister: skipped under isHKWaiPan, otherwise
        // doLogin(false), which updates push parameters but binds no device.
        if (PbGlobalData.getInstance().isHKWaiPan()) {
            return;
        }
        doLogin(false);
    }

    /*
    绑定云推送设备号
     */
    public void bindCloudEquipment() {
        if (yunTzModule == null) {
            yunTzModule = new PbModuleObject();
        }

        // The module is queried only when not yet obtained; queryModule fills yunTzModule in
        // place.
        if (yunTzModule.mModuleObj == null) {
            PbKitMain.getInstance().queryModule("PbModuleYunTZ", 0, yunTzModule);
        }

        // The payload is a JSON string holding the certified user id and token read from
        // PbGlobalData at call time.
        JSONObject params = new JSONObject();
        params.put("user_id", PbGlobalData.getInstance().getCloudCertifyUserId());
        params.put("auth_token", PbGlobalData.getInstance().getCloudCertifyToken());

        String jsonStr = params.toString();

        PbYunTZRequestService service = (PbYunTZRequestService) yunTzModule.mModuleObj;
        // Operation code 1 subscribes, and unBindCloudEquipment sends the same payload with 2; the
        // top page id is passed for both id arguments.
        service.PrivateSubscribeOrUnSubscribe(PbUIManager.getInstance().getTopPageId(),
                PbUIManager.getInstance().getTopPageId(),
                1, jsonStr);
    }

    public void unBindCloudEquipment() {
        if (yunTzModule == null) {
            yunTzModule = new PbModuleObject();
        }

        if (yunTzModule.mModuleObj == null) {
            PbKitMain.getInstance().queryModule("PbModuleYunTZ", 0, yunTzModule);
        }

        JSONObject params = new JSONObject();
        params.put("user_id", PbGlobalData.getInstance().getCloudCertifyUserId());
        params.put("auth_token", PbGlobalData.getInstance().getCloudCertifyToken());

        String jsonStr = params.toString();

        PbYunTZRequestService service = (PbYunTZRequestService) yunTzModule.mModuleObj;
        // The return code is only logged; the caller gets no result.
        int nRet = service.PrivateSubscribeOrUnSubscribe(PbUIManager.getInstance().getTopPageId(),
                PbUIManager.getInstance().getTopPageId(),
                2, jsonStr);

        PbLog.e("YTZ", "CloudRequestBindingEquipment. return code:" + nRet);
    }

    /**
     * Request addresses are built once from the config center; every later call returns the cached
     * value.
     */
    private String authorLoginUrl;
    private String authorTokenUrl;
    private static final int PAGE_TYPE_REGISTER = 1;
    private static final int PAGE_TYPE_LOGIN = 2;

    //获取授权登陆页面地址的请求url
    private String getAuthorLoginUrl(){
        if (!TextUtils.isEmpty(authorLoginUrl)){
            return authorLoginUrl;
        }

        String url = PbGlobalData.getInstance().readFromConfigCenter("reg",
                "serverUrl");
        // Falls back to a fixed address when the config center has no serverUrl.
        if (TextUtils.isEmpty(url)) {
            authorLoginUrl = "http://203.0.113.6:10229/certification_rest/sso/getAuthLoginUrl";
        } else {
            // Joins base and endpoint with exactly one slash: both "x/sso/" and "x/sso" give
            // "x/sso/getAuthLoginUrl".
            if (url.endsWith("/")) {
                authorLoginUrl = url+"getAuthLoginUrl";
            } else {
                authorLoginUrl = url+"/getAuthLoginUrl";
            }
        }
        PbLog.d("AuthorLogin", "getAuthorLoginUrl: " + authorLoginUrl);
        return authorLoginUrl;
    }

    //获取授权登陆页面地址
    public int reqAuthorLoginPageUrl(boolean bHaveVistorBtn){
        return reqAuthorLoginPageUrl(bHaveVistorBtn, false);
    }
    /**
     * Posts the organization code and returns -1 at once. The outcome arrives later as message
     * 200: arg1 10 with the address when a visitor button is wanted, or -1 with an error text on
     * failure. With no visitor button, page 800020 opens directly instead of a message being sent.
     */
    public int reqAuthorLoginPageUrl(boolean bHaveVistorBtn, boolean bAnimation){
        PbAsyncHttpClient client = new PbAsyncHttpClient();

        PbRequestParams params = new PbRequestParams();
        params.put("orgCode", PbGlobalData.getInstance().getJGID());

        client.post(getAuthorLoginUrl(), params, new PbAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A null or empty body produces no message at all.
                if (response != null && !response.isEmpty()) {
                    PbLog.d("AuthorLogin", "getAuthorLoginUrl onSuccess --->"+response);
                    try{
                        JSONObject result = (JSONObject) JSONValue.parse(response);
                        if (result == null) {
                            sendUIMessage(200, -1, "服务器没有返回登陆地址！");
                            return;
                        }
                        // Expected shape: a top-level msg and an obj whose value field holds the
                        // page address; a missing obj reports the server msg when there is one.
                        JSONObject obj = (JSONObject) result.get("obj");
                        String msg = result.getAsString("msg");
                        if (obj == null) {
                            sendUIMessage(200, -1, msg==null?"服务器没有返回登陆地址！":msg);
                            return;
                        }
                        String value = obj.getAsString("value");
                        if (value == null) {
                            sendUIMessage(200, -1, "服务器没有返回登陆地址！");
                            return;
                        }
                        if(bHaveVistorBtn){//有免登陆按钮，将地址传给授权界面
                            sendUIMessage(200, 10, value);
                        }else{//没有免登陆按钮，打开授权界面
                            Bundle bundle = new Bundle();
                            bundle.putString("url", value);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            PbUICommand command = new PbUICommand(800020, PbActivityStack.getInstance().currentActivity(), intent, bAnimation);
                            PbUIManager.getInstance().execUICommand(command);
                        }
                    }catch (Exception e){
                        // Any parse or cast error, such as obj not being an object, is reported as
                        // the same missing-address failure.
                        sendUIMessage(200, -1, "服务器没有返回登陆地址！");
                    }
                }
            }
            @Override
            public void onFailure(Throwable error) {
                sendUIMessage(200, -1, "服务器通讯失败！");
            }
        });
        return -1;
    }

    //获取授权token的请求url
    private String getAuthorTokenUrl(){
        if (!TextUtils.isEmpty(authorTokenUrl)){
            return authorTokenUrl;
        }

        String url = PbGlobalData.getInstance().readFromConfigCenter("reg",
                "serverUrl");
        if (TextUtils.isEmpty(url)) {
            authorTokenUrl = "https://203.0.113.6:10229/certification_rest/sso/getAuthToken";
        } else {
            if (url.endsWith("/")) {
                authorTokenUrl = url+"getAuthToken";
            } else {
                authorTokenUrl = url+"/getAuthToken";
            }
        }
        PbLog.d("AuthorLogin", "getAuthorTokenUrl: " + authorTokenUrl);
        return authorTokenUrl;
    }

    //获取授权token
    public int reqAuthorToken(String pwd){
        PbAsyncHttpClient client = new PbAsyncHttpClient();

        PbRequestParams params = new PbRequestParams();
        params.put("orgCode", PbGlobalData.getInstance().getJGID());
        params.put("password", pwd);
        String uuid = PbXingYeManager.getInstance().getUUID();
        params.put("uuid", TextUtils.isEmpty(uuid)?PbGlobalData.getInstance().getUUID():uuid);
        params.put("version", PbGlobalData.getInstance().getAppVersion());
        // Only the parameter names are logged; the password value never reaches the log.
        PbLog.d("AuthorLogin", "reqAuthorToken params --> orgCode, password, uuid, version");
        client.post(getAuthorTokenUrl(), params, new PbAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (response != null && !response.isEmpty()) {
                    PbLog.d("AuthorLogin", "reqAuthorToken suc -->");
                    try{
                        JSONObject result = (JSONObject) JSONValue.parse(response);
                        if (result == null) {
                            sendUIMessage(200, 12, "服务器返回数据格式错误！");
                            return;
                        }
                        JSONObject obj = (JSONObject) result.get("obj");
                        String msg = result.getAsString("msg");

                        if (obj == null) {
                            sendUIMessage(200, 12, msg==null?"服务器返回数据格式错误！":msg);
                            return;
                        }
                        sendUIMessage(200, 11, obj.toJSONString());
                    }catch (Exception e){
                        sendUIMessage(200, 12, "服务器返回数据格式错误！");
                    }
                }
            }
            @Override
            public void onFailure(Throwable error) {
                sendUIMessage(200, 12, "服务器通讯失败！");
            }
        });
        return -1;
    }


    /**
     * 云认证功能入口
     */
    public void doCloudCertify() {
        // First reports the START_REGISTER startup state (message 201, arg1 50), then one message
        // 200. It is 1 when a stored token is still valid, otherwise the certification login
        // result. For a first run it is -2 when the reg load type is 0 (show the page) and -3 for
        // any other type (visitor login).
        sendUIMessage(201, 50, PbStartupController.STARTUP_STATE.START_REGISTER.getName());
        if (PbGlobalData.getInstance().existHQLoginName()) {//app曾经登录过
            if (!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {//本地token没有过期
                sendUIMessage(200, 1, "本地token未过期");
                return;
            }
            doCertifyLogin();//token过期认证
        } else {
            if (PbCommonConfigJson.getInstance().getRegLoadType() == 0) {//显示认证界面
                sendUIMessage(200, -2, "显示认证页面");
            } else {//直接游客登录
                sendUIMessage(200, -3, "直接游客登录");
            }
        }
    }

    /**
     * Used when the web page finds its token expired; without a stored login name it only reports
     * -1.
     */
    public void doCertifyWhenH5AuthTokenExpired() {
        if (PbGlobalData.getInstance().existHQLoginName()) {//app曾经登录过
            doCertifyLogin();//token过期认证
        } else {
            sendUIMessage(200, -1, "没有认证账号！");
        }
    }

    /**
     * Unlike the startup variant, this acts directly instead of messaging. It either clears the
     * token and shows the register page without a visitor button, or performs a visitor HQ login.
     */
    public void doCertifyWhenDisconnect() {
        if (PbGlobalData.getInstance().existHQLoginName()) {//app曾经登录过
            doCertifyLogin();//token过期认证
        } else {//游客登录
            if(PbCommonConfigJson.getInstance().getRegLoadType() == 0){//显示认证界面，不开启后台行情
                PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                showRegisterPage(false);
            } else {
                doVisitorHQLogin();
            }
        }
    }

    /**
     * The startup variant reports through the handler and lets the startup sequence decide: -2 to
     * show the page or -3 for visitor login. When useAuthorLogin is true, it requests the login
     * page address instead, which with no visitor button opens page 800020 directly.
     */
    public void doCertifyWhenStartUpDisconnect() {
        if (PbGlobalData.getInstance().existHQLoginName()) {//app曾经登录过
            doCertifyLogin();//token过期认证
        } else {//游客登录
            if(PbCommonConfigJson.getInstance().getRegLoadType() == 0){//显示认证界面，不开启后台行情
                PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                //判断直接跳转星耀界面
                if (PbXingYeManager.getInstance().useAuthorLogin()){
                    reqAuthorLoginPageUrl(false);
                } else {
                    sendUIMessage(200, -2, "显示认证页面");
                }
            } else {
                sendUIMessage(200, -3, "直接游客登录");
            }
        }
    }

    /**
     * Maps each certification outcome to message 200: 0 on success, and -1 with a text on request
     * failure, bad data or login failure.
     */
    private void doCertifyLogin() {
        //发起认证登录
        PbCloudCertifyManager.getInstance().startLoginCloudCertify(new PbCloudCertifyManager.ICloudCertifyLogin() {
            @Override
            public void requestFail(String errMsg) {//请求失败
                sendUIMessage(200, -1, "服务器通讯失败！" + (errMsg == null ? "" : errMsg));
            }

            @Override
            public void serverDataErr() {//登录返回数据格式有错
                sendUIMessage(200, -1, "服务器返回数据格式错误！");
            }

            @Override
            public void loginSuccess() {//登录成功
                sendUIMessage(200, 0, "认证成功");
            }

            @Override
            public void loginFail(String msg) {
                sendUIMessage(200, -1, msg);
            }
        });
    }

    /**
     * 登录HQ
     *
     * @param bIsLoginWithUserName 是否有用户名
     */
    public int doLogin(boolean bIsLoginWithUserName) {
        // This form always prepares push as well.
        return doLogin(bIsLoginWithUserName, true);
    }

    /**
     * Returns the hqLogin result; the cloud sign-in, optional push preparation and analytics user
     * ids run whatever that result is.
     */
    public int doLogin(boolean bIsLoginWithUserName, boolean prepareYTZ) {
        int iRet = PbHQConnectManager.getInstance().hqLogin(bIsLoginWithUserName);
        PbCloudCertifyManager.getInstance().signInCloudCertify(bIsLoginWithUserName);
        if (prepareYTZ) {
            prepareYTZ(bIsLoginWithUserName);
        }
        PbXingYeManager.getInstance().setTinyunUserId();
        //设置sensors analysis
        PbXingYeManager.getInstance().setSensorsUserId();
        return iRet;
    }

    /**
     * Push parameters are updated on every call; the device is bound only for a username login, so
     * visitors are not subscribed.
     */
    public void prepareYTZ(boolean bIsLoginWithUserName) {
        PbYTZSystemParamManager.getInstance().modifyYuntzParams();
        //绑定云推送设备号
        if (bIsLoginWithUserName) {
            bindCloudEquipment();
            PbLog.e("YTZ", "bindCloudEquipment");
        }
    }

    /**
     * The message is dropped when no handler is set; msgID becomes what, the result code arg1 and
     * the text obj.
     */
    private void sendUIMessage(int msgID, int iResultCode, String msgContent) {
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = msgID;
            msg.arg1 = iResultCode;
            msg.obj = msgContent;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 发送授权token消息
     * @param code 结果码
     * @param msgContent 消息内容
     */
    private void sendAuthTokenMessage(int code, String msgContent) {
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 103;
            msg.arg1 = code;
            msg.obj = msgContent;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 检查是否显示注册登录页面
     * @param pageId 页面id
     * @return 是否需要显示注册登录页面
     */
    public boolean needShowRegisterPage(int pageId) {
        // Shows the register page without a visitor button only for a visitor without a token on a
        // page id the config marks as needing login. For example, with a stored token it returns
        // false and shows nothing.
        boolean ret = false;
        if(isVisitorWithoutToken() && PbCommonConfigJson.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(pageId), false)) {
            showRegisterPage(false);
            ret = true;
        }
        return ret;
    }
}
