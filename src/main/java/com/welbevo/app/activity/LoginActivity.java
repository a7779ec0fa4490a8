/*
 * Offers one-tap phone-number login through JVerification. If the SDK is not ready or not usable
 * on the device, the screen goes straight to MsgLoginActivity. Otherwise it styles the SDK's auth
 * page and calls loginAuth. A success token is routed through mHandler to the main thread, which
 * shows a dialog and posts the token to the "key_login" endpoint. A good reply is parsed: its
 * pbData object goes to PbGlobalData and the login name, token and user id go to SPUtil. Handler
 * messages then toast the result and close the auth page.
 */
package com.welbevo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.alibaba.fastjson.JSON;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.bean.mine.LoginMiddleBean;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.SPUtil;
import com.welbevo.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    /**
     * Message codes: 0 dismisses the dialog and toasts obj if present, 1 reports success, and 2
     * carries the SDK token. Every message is dropped while isActive is false.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isActive) {
                return;
            }
            switch (msg.what) {
                case 0:
                    mActivity.dismissDialog();
                    if (msg.obj != null) {
                        AndroidUtil.sendToast(mActivity, String.valueOf(msg.obj));
                    }
                    break;
                case 1:
                    mActivity.dismissDialog();
                    AndroidUtil.sendToast(mActivity, "登录成功！");
                    //关闭授权页
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JVerificationInterface.dismissLoginAuthActivity();
                        }
                    }, 1000);
                    break;
                case 2:
                    // obj is the token posted by the code-6000 branch of the loginAuth listener.
                    String token = msg.obj.toString();
                    showDialog();
                    loginSender(token);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // One-tap login is tried only when the SDK reports both a successful init and a usable
        // verify environment for this device.
        if (JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(mActivity)) {
            //设置一键登录样式
            Log.d("===111==", "进入一键登录");
            setEasyLoginUi();
            Log.d("===222==", "进入一键登录");
            //获取授权
            LoginSettings settings =new LoginSettings();
            // With auto-finish off, the auth page closes only through the dismissLoginAuthActivity
            // call scheduled by message 1.
            settings.setAutoFinish(false);//设置登录完成后是否自动关闭授权页
            // The value is 2000 ms.
            settings.setTimeout(2000);//设置拉取控制超时时间
            settings.setAuthPageEventListener(new AuthPageEventListener() {
                @Override
                public void onEvent(int cmd, String msg) {
                    // Event 1 finishes every activity in this task through finishAffinity; other
                    // events are only logged.
                    if (cmd == 1) {
                        Log.d("===cmd====","code="+cmd+", msg="+msg);
                        finishAffinity();
                    } else {
                        Log.d("===cmd====","code="+cmd+", msg="+msg);
                    }
                }
            });
            JVerificationInterface.loginAuth(mActivity, settings, new VerifyListener() {
                @Override
                public void onResult(int code, String token, String content) {
                    // Code 6000 hands the token to mHandler instead of calling loginSender here,
                    // so showDialog and the request start from the main thread.
                    if (code == 6000) {
                        Log.d("===1====","code="+code);

                        Message message = mHandler.obtainMessage();
                        message.what = 2;
                        message.obj = token;
                        mHandler.sendMessage(message);
                    } else if(code == 6002) {
                        //用户取消登录

                    }else{
                        // Any other code abandons one-tap login, opens MsgLoginActivity and
                        // finishes this activity.
                        Log.d("===2====","code="+code+", message="+token);
                        Intent intent = new Intent(mActivity, MsgLoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            Intent intent = new Intent(mActivity, MsgLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * 设置一键登录样式
     */
    private void setEasyLoginUi() {
        int titleColor = ContextCompat.getColor(this,R.color.color_title_bg);
        int sywgDark = ContextCompat.getColor(this,R.color.sywg_color_333);
        int sywgLight = ContextCompat.getColor(this,R.color.tint_grey);
        // A text link added to the auth page, centred horizontally and placed 420 dp from the top.
        // Its click opens MsgLoginActivity without finishing this activity, unlike the other
        // fallbacks.
        TextView cbEt = new TextView(this);
        cbEt.setText("使用其他登录方式");
        cbEt.setTextSize(17);
        cbEt.setTextColor(sywgLight);
        RelativeLayout.LayoutParams btnEtLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnEtLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnEtLP.setMargins(0, AndroidUtil.dp2px(this, 420), 0, 0);
        cbEt.setLayoutParams(btnEtLP);
        //隐私协议
        List<PrivacyBean> privacyBeans = new ArrayList<PrivacyBean>();
        // Each privacy entry pairs a display name with its page address and the joining text
        // placed before it in the agreement line.
        privacyBeans.add(new PrivacyBean( "隐私政策","https://www.broker.example/upload/clause.html","、"));
        privacyBeans.add(new PrivacyBean("用户协议","https://www.broker.example/upload/useragreement.html","和"));
        /**
         * 自定义一键登录授权
         */
        JVerificationInterface.setCustomUIWithConfig(new JVerifyUIConfig.Builder()
                //导航栏
                .setNavColor(titleColor)
                .setNavReturnBtnWidth(20)
                .setNavReturnBtnHeight(20)
                .setNavReturnBtnOffsetX(15)
                .setNavReturnBtnOffsetY(15)
                .setNavReturnImgPath("icon_back")
                //logo
                .setLogoImgPath("login_logo")
                .setLogoWidth(130)
                .setLogoHeight(100)
                .setLogoOffsetY(76)
                .setLogoHidden(false)
                //号码栏
                .setNumberColor(sywgDark)
                .setNumFieldOffsetY(238)
                .setNumberSize(30)
                //登录按钮
                .setLogBtnText("一键登录")
                .setLogBtnTextSize(17)
                .setLogBtnTextColor(-1)
                .setLogBtnImgPath("blue_background_btn")
                .setLogBtnHeight(45)
                .setLogBtnOffsetY(352)
                //slogan
                .setSloganTextColor(sywgDark)
                .setSloganTextSize(13)
                .setSloganOffsetY(290)
                //自定义按钮
                .addCustomView(cbEt, false, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        // mActivity, not the context passed by the SDK, starts the fallback
                        // screen.
                        Intent intent = new Intent(mActivity, MsgLoginActivity.class);
                        startActivity(intent);
                    }
                })
                //隐私条款
                .setPrivacyState(false)
                .setAppPrivacyColor(sywgDark,titleColor)
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckedImgPath("umcsdk_check_image")
                .enableHintToast(true,Toast.makeText(this,"请点击勾选同意协议", Toast.LENGTH_SHORT))
                .setPrivacyWithBookTitleMark(true)
                .setPrivacyTextSize(13)
                .setPrivacyCheckboxSize(16)
                .setPrivacyText("我已阅读并同意","并使用本机号码登录")
                .setPrivacyNameAndUrlBeanList(privacyBeans)
                .setPrivacyOffsetX(28)
                .setPrivacyOffsetY(38)
                .build());
    }

    /**
     * The params carry the login type "2" and the SDK token. Header fields are merged after them,
     * so a header key with the same name would replace those two values.
     */
    public void loginSender(String token){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginType","2");
        params.put("jgLoginToken",token);
        params.putAll(AndroidUtil.getHeader2(mActivity));
        String requestUrl = Env.getUrl("", "key_login");
        HttpClient.getInstance().reqPostHttp(requestUrl, null, params, new SywgHttpCallback(mActivity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                // Success needs both code 100000 and a non-empty body; otherwise the error message
                // from the callback is sent as message 0.
                if (mErrorNo==100000 && !TextUtils.isEmpty(mResponse)){
                    LoginMiddleBean middle= JSON.parseObject(mResponse,LoginMiddleBean.class);
                    if (middle!=null){
                        try {
                            // The body is parsed a second time so the raw "pbData" object can be
                            // given to PbGlobalData as a json-smart JSONObject, apart from the
                            // typed bean.
                            org.json.JSONObject object=new org.json.JSONObject(mResponse);
                            JSONObject pbObj= JSONValue.parse(object.optString("pbData"), JSONObject.class);
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(pbObj);
                            // Each of the login name, token and user id is stored only when
                            // non-null. Any exception here, including a null pbData or sywgData,
                            // becomes message 0 with the exception text.
                            if (middle.getPbData().getLoginName()!=null) SPUtil.putString(LoginActivity.this.mActivity, StringUtil.LOGIN_NAME,middle.getPbData().getLoginName());
                            if (middle.getSywgData().getToken()!=null) SPUtil.putString(LoginActivity.this.mActivity, StringUtil.LOGIN_TOKEN,middle.getSywgData().getToken());
                            if (middle.getPbData().getUserId()!=null) SPUtil.putString(LoginActivity.this.mActivity,StringUtil.LOGIN_ID,middle.getPbData().getUserId());
                            mHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            Message message=new Message();
                            message.what=0;
                            message.obj=e.getMessage();
                            mHandler.sendMessage(message);
                        }
                    }
                }else{
                    Message message=new Message();
                    message.what=0;
                    message.obj=mErrorMsg;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                // An empty message 0 has no obj, so a network failure only dismisses the dialog,
                // with no toast from this handler.
                mHandler.sendEmptyMessage(0);
            }
        });
    }
}
