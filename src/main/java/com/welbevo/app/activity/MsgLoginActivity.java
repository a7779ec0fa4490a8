/*
 * Drives a phone-number and SMS-code login screen: one button sends a verification code and starts
 * a 60-second lock on itself, and another submits the phone, code and header fields to the login
 * endpoint. Both network callbacks run off the UI path and report back only through mHandler
 * messages: what 0 closes the progress dialog and shows any text, and what 3 completes a
 * successful login. A successful login parses the reply twice, once into LoginMiddleBean for the
 * stored name, token and id, and once as raw JSON so its pbData object goes to PbGlobalData. The
 * login button is enabled by checkInputData, which runs on every edit of the code field.
 */
package com.welbevo.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.alibaba.fastjson.JSON;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.bean.mine.LoginMiddleBean;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.OpenUtil;
import com.welbevo.app.util.SPUtil;
import com.welbevo.app.util.StringUtil;

import java.util.HashMap;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class MsgLoginActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_title;
    private LinearLayout ll_sms_login;
    private EditText et_phone,mCode;
    private TextView mCodeBtn,mLoginBtn;
    private CheckBox cb_agree;

    /**
     * Created once in onCreate and cancelled and nulled in onDestroy, so no tick updates the views
     * after the activity is gone.
     */
    private MyCountDownTimer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_login);
        findId();
        initMyCount();
    }

    private void initMyCount(){
        // 60 000 ms total with a 1 000 ms interval gives about one onTick per second, and the
        // button label counts down from 59 or 60 to 1.
        mTimer = new MyCountDownTimer(60 * 1000, 1000);
    }

    private void findId(){
        rl_title = findViewById(R.id.rl_title);
        ll_sms_login = findViewById(R.id.ll_sms_login);
        et_phone = findViewById(R.id.et_phone);

        mCode = findViewById(R.id.et_sms_code);
        mCodeBtn = findViewById(R.id.tv_send_code);
        mLoginBtn = findViewById(R.id.tv_login);
        cb_agree = findViewById(R.id.cb_agree);

        mCodeBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        findViewById(R.id.tv_to_password_login).setOnClickListener(this);
        findViewById(R.id.tv_privacy_agree).setOnClickListener(this);
        findViewById(R.id.tv_app_agree).setOnClickListener(this);

        //短信验证码
        mCode.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable editable) {
                //验证是否符合格式
                checkInputData(et_phone.getText().toString(),mCode.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_app_agree: //用户协议
                OpenUtil.openNativeH5(MsgLoginActivity.this,"https://www.broker.example/upload/useragreement.html","0");
                break;

            case R.id.tv_privacy_agree: //隐私策略
                OpenUtil.openNativeH5(MsgLoginActivity.this,"https://www.broker.example/upload/clause.html","0");
                break;

            case R.id.iv_title_back: //返回
                finish();
                break;

            case R.id.tv_title_right://注册
                startActivity(new Intent(mActivity, RegisterActivity.class));
                break;

            case R.id.tv_to_password_login://跳转密码登录界面
                // The password screen replaces this one rather than stacking on it.
                startActivity(new Intent(mActivity, OldLoginActivity.class));
                finish();
                break;

            case R.id.tv_send_code: //发送验证码
                // The keyboard is hidden before validation so the toast below is not covered.
                hideKeyboard();
                // 先判断手机号是否合法，合法再开始进行60秒的倒计时，点击后变为不可点击状态
                if (!AndroidUtil.isPhoneNumber(et_phone.getText().toString())) {
                    AndroidUtil.sendToast(mActivity, "请输入正确的手机号！");
                    return;
                }
                // The countdown starts before the request is sent, so the button stays locked for
                // 60 seconds even if sending fails.
                mTimer.start();
                senderCodeData(et_phone.getText().toString());
                break;


            case R.id.tv_login: //登录
                hideKeyboard();
                //手机号码格式校验
                if(!AndroidUtil.isPhoneNumber(et_phone.getText().toString())){
                    AndroidUtil.sendToast(mActivity, "请输入正确的手机号！");
                    return;
                }
                //短信验证码校验
                if(TextUtils.isEmpty(mCode.getText().toString())){
                    AndroidUtil.sendToast(mActivity, "请输入短信验证码");
                    return;
                }
                if(!cb_agree.isChecked()){
                    AndroidUtil.sendToast(mActivity, "请先阅读并勾选隐私政策和用户协议");
                    return;
                }
                // The dialog is closed by whichever handler message the login callback sends; case
                // 0 and case 3 both dismiss it.
                mActivity.showDialog();
                login();
                break;
            default:
                break;
        }
    }

    private void login(){
        HashMap<String, Object> params = new HashMap<>();
        // The mobile number is sent untrimmed while the code is trimmed, so spaces typed around
        // the code are dropped. Entries from getHeader2 are added last and replace any of these
        // keys they share.
        params.put("loginType","1");
        params.put("mobile",et_phone.getText().toString());
        params.put("verifyCode",mCode.getText().toString().trim());
        params.putAll(AndroidUtil.getHeader2(mActivity));
        HttpClient.getInstance().reqPostHttp(Env.getUrl("","key_login"), null, params, new SywgHttpCallback(mActivity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);

                // The status code and body read here are checked after super.onResponse has run;
                // only status 100000 with a non-empty body counts as success.
                if(mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)){
                    LoginMiddleBean loginMiddleBean = JSON.parseObject(mResponse, LoginMiddleBean.class);
                    if(loginMiddleBean!=null){
                        try {
                            // The pbData object is taken from the raw text rather than the bean so
                            // that its full JSON reaches PbGlobalData.
                            org.json.JSONObject jsonObject = new org.json.JSONObject(mResponse);
                            String pbData = jsonObject.optString("pbData");
                            JSONObject pbObj = JSONValue.parse(pbData, JSONObject.class);
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(pbObj);
                            // Each value is stored only when non-null, so a reply missing one
                            // keeps the previously saved value in preferences.
                            if (loginMiddleBean.getPbData().getLoginName() != null){
                                SPUtil.putString(mActivity, StringUtil.LOGIN_NAME,loginMiddleBean.getPbData().getLoginName());
                            }

                            if (loginMiddleBean.getSywgData().getToken() != null){
                                SPUtil.putString(mActivity, StringUtil.LOGIN_TOKEN,loginMiddleBean.getSywgData().getToken());
                            }

                            if (loginMiddleBean.getPbData().getUserId() != null){
                                SPUtil.putString(mActivity, StringUtil.LOGIN_ID,loginMiddleBean.getPbData().getUserId());
                            }

                            mHandler.sendEmptyMessage(3);
                        } catch (Exception e){
                            Message message = new Message();
                            message.what = 0;
                            message.obj = e.getMessage();
                            mHandler.sendMessage(message);
                        }
                    }
                }else{
                    Message message = new Message();
                    message.what = 0;
                    message.obj = mErrorMsg;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                // An empty message closes the dialog without a toast, because case 0 skips msg.obj
                // when it is null.
                mHandler.sendEmptyMessage(0);
            }
        });
    }


    /**
     * 发送验证码
     * @param phone 手机号
     */
    private void senderCodeData(String phone){
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile",phone);
        params.putAll(AndroidUtil.getHeader2(mActivity));

        HttpClient.getInstance().reqPostHttp(Env.getUrl("","get_login_sms_code"), null, params, new SywgHttpCallback(mActivity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);

                if(mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)){
                    Message message = new Message();
                    message.what = 0;
                    // The success text reuses what 0, so the same branch that shows errors also
                    // shows this notice.
                    message.obj = "已向您的手机发送短信验证码，请注意查收";
                    mHandler.sendMessage(message);

                }else{
                    Message message = new Message();
                    message.what = 0;
                    message.obj = mErrorMsg;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                Message message = new Message();
                message.what = 0;
                message.obj = "短信发送失败，请检查您的网络！";
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's window token is used so the keyboard closes whichever field has
            // focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    //验证格式校验
    private void checkInputData(String phone, String code) {
        // If either field is empty the method returns without touching the button, which keeps
        // whatever state it had before.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            return;
        }
        boolean phoneIfRight = AndroidUtil.isPhoneNumber(phone);
        // Codes of 4 to 6 characters pass, so "1234" enables the button while "123" or "1234567"
        // disables it.
        boolean codeRight = code.length() >= 4 && code.length() <= 6;
        if (phoneIfRight && codeRight) {
            mLoginBtn.setBackgroundResource(R.drawable.forget_btn_bg);
            mLoginBtn.setEnabled(true);
        } else {
            mLoginBtn.setBackgroundResource(R.drawable.login_btn_bg);
            mLoginBtn.setEnabled(false);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive once the activity is no longer active are dropped, so late
            // network replies do not touch its views or dialog.
            if (!isActive) {
                return;
            }

            switch (msg.what) {
                case 0:
                    mActivity.dismissDialog();
                    if(msg.obj != null){
                        AndroidUtil.sendToast(mActivity,String.valueOf(msg.obj));
                    }
                    break;

                case 1:
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.onFinish();
                    }
                    break;

                case 3:
                    mActivity.dismissDialog();
                    AndroidUtil.sendToast(mActivity,"登录成功！");
                    // Closes the separate one-tap login screen from the verification library, if
                    // it is showing.
                    JVerificationInterface.dismissLoginAuthActivity();

                    // The 1 200 ms delay leaves the success toast on screen before finishAffinity
                    // closes this activity and the ones below it in the task.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishAffinity();
                        }
                    },1200);

                    break;
            }
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    private class MyCountDownTimer extends CountDownTimer {
        //构造方法里面第一个参数是倒计时时间，第二个参数是每一次倒计时的回调时间，比如这里一秒回调一次onTick方法
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //倒计时结束，恢复获取验证码按钮
        @Override
        public void onFinish() {
            mCodeBtn.setText("获取验证码");
            mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);
            mCodeBtn.setEnabled(true);
        }

        //每次回调刷新剩余秒数，按钮不可点击
        @Override
        public void onTick(long lastTime) {
            // Integer division drops the remainder, so 45 800 ms left shows as 45 seconds.
            mCodeBtn.setText("重新获取" + lastTime / 1000 + "秒");
            mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);
            mCodeBtn.setEnabled(false);
        }
    }

}
