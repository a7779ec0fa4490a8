/*
 * Password login screen: the login button is enabled only while the phone field passes
 * AndroidUtil.isPhoneNumber and the password has at least 8 characters. A tap on it checks the
 * fields and the consent box again, builds a body from AndroidUtil.getHeader2 plus mobile and
 * loginPwd, and hands it to loginSender. The response callback stores the raw pbData (with the
 * typed password added) in PbGlobalData and saves login name, token and user id through SPUtil. It
 * then posts to mHandler, which shows a toast and, on success, later broadcasts a TokenOverEvent
 * and closes the task's activities.
 */
package com.welbevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.alibaba.fastjson.JSON;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.bean.mine.LoginMiddleBean;
import com.welbevo.app.event.TokenOverEvent;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.OpenUtil;
import com.welbevo.app.util.SPUtil;
import com.welbevo.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class OldLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mEyes;
    private EditText mName;
    private EditText mPwd;
    /**
     * Password visibility state for the eye icon: 0 means masked, 1 means shown; onClick flips it.
     */
    private int iEyes = 0;
    private TextView mLoginBtn;
    private CheckBox cb_agree;
    /**
     * Copied from the password field just before the request, because the response callback adds
     * it to the pbData object as "pwd".
     */
    private String pwdStr = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_login_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        findId();
    }


    private void findId() {
        mEyes = findViewById(R.id.eyes);

        mName = findViewById(R.id.idname);
        mPwd = findViewById(R.id.idpwd);

        mLoginBtn = findViewById(R.id.btn);

        cb_agree = findViewById(R.id.cb_agree);

        mEyes.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);

        findViewById(R.id.tv_to_msg_login).setOnClickListener(this);
        findViewById(R.id.forget_btn).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        findViewById(R.id.iv_title_back).setOnClickListener(this);

        findViewById(R.id.tv_privacy_agree).setOnClickListener(this);
        findViewById(R.id.tv_app_agree).setOnClickListener(this);

        // Both watchers pass the current text of both fields to checkInputData, so editing either
        // field re-evaluates the button.
        mName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkInputData(editable.toString(), mPwd.getText().toString());
            }
        });

        mPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkInputData(mName.getText().toString(), editable.toString());
            }
        });

    }

    /**
     * Example: a valid phone number with "abc1234" (7 characters) leaves the button disabled with
     * login_btn_bg; one more character enables it with forget_btn_bg. The consent checkbox plays
     * no part here.
     */
    private void checkInputData(String username, String pwd) {
        if (username == null || pwd == null) {
            return;
        }

        boolean bPhone = AndroidUtil.isPhoneNumber(username);
        boolean bPwd = !TextUtils.isEmpty(pwd) && pwd.length() >= 8;
        if (bPhone && bPwd) {
            mLoginBtn.setBackgroundResource(R.drawable.forget_btn_bg);
            mLoginBtn.setEnabled(true);
        } else {
            mLoginBtn.setBackgroundResource(R.drawable.login_btn_bg);
            mLoginBtn.setEnabled(false);
        }
    }

    /**
     * Receives results from the network callback: what 0 shows msg.obj as a toast, what 1 is the
     * success path. Nothing happens while isActive is false.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!isActive) return;

            switch (msg.what) {
                case 0:
                    AndroidUtil.sendToast(mActivity, String.valueOf(msg.obj));
                    break;
                case 1:
                    Toast.makeText(mActivity, "登录成功!", Toast.LENGTH_SHORT).show();
                    JVerificationInterface.dismissLoginAuthActivity();
                    // The 1000 ms delay lets the success toast appear before the event is posted
                    // and finishAffinity closes this activity and those below it in the task.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TokenOverEvent tokenOverEvent = new TokenOverEvent();
                            tokenOverEvent.isLogined = true;
                            EventBus.getDefault().post(tokenOverEvent);
                            finishAffinity();
                        }
                    }, 1000);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forget_btn) {
            startActivity(new Intent(mActivity, ForgetPwdActivity.class));
        } else if (v.getId() == R.id.tv_title_right) {
            startActivity(new Intent(mActivity, RegisterActivity.class));
        } else if (v.getId() == R.id.eyes) {

            if (iEyes == 0) {
                ((ImageView) v).setImageResource(R.drawable.ic_eyes_show);
                iEyes = 1;
                // The visible-password type shows the typed characters; the else branch restores
                // the masked type.
                mPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else if (iEyes == 1) {
                iEyes = 0;
                ((ImageView) v).setImageResource(R.drawable.ic_eyes);
                mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Changing the input type can move the cursor, so the selection is put back after the
            // last character.
            mPwd.setSelection(mPwd.getText().toString().length());
        } else if (v.getId() == R.id.btn) {
            // These checks repeat the watcher's rules with a toast for each. The consent checkbox
            // is checked only here.
            if (TextUtils.isEmpty(mName.getText().toString())) {
                AndroidUtil.sendToast(mActivity, "请输入手机号");
                return;
            }

            if (TextUtils.isEmpty(mPwd.getText().toString())) {
                AndroidUtil.sendToast(mActivity, "请输入登录密码");
                return;
            }

            if (mPwd.getText().toString().length() < 8) {
                AndroidUtil.sendToast(mActivity, "输入密码至少8位");
                return;
            }

            if (!cb_agree.isChecked()) {
                AndroidUtil.sendToast(mActivity, "请先阅读并勾选隐私政策和用户协议");
                return;
            }

            pwdStr = mPwd.getText().toString();

            // The body starts from the common header fields, so mobile and loginPwd replace any
            // header entry with the same key.
            HashMap<String, Object> body = new HashMap<String, Object>();
            Map<String, Object> header = AndroidUtil.getHeader2(mActivity);
            body.putAll(header);

            body.put("mobile", mName.getText().toString());
            body.put("loginPwd", mPwd.getText().toString());
            // The dialog is shown before the request; onResponse and onFailure each dismiss it.
            showDialog();

            loginSender(body);

        } else if (v.getId() == R.id.iv_title_back) {
            finish();
        } else if (v.getId() == R.id.tv_to_msg_login) {
            startActivity(new Intent(mActivity, MsgLoginActivity.class));
            // Finishing here means back from the SMS login screen does not return to this one.
            finish();
        } else if (v.getId() == R.id.tv_privacy_agree) {
            OpenUtil.openNativeH5(this, "https://www.app-site.example/upload/clause_fz.html", "0");

        } else if (v.getId() == R.id.tv_app_agree) {
            OpenUtil.openNativeH5(this, "https://www.app-site.example/upload/useragreement_fz.html", "0");

        }

    }

    /**
     * Posts the login body to the "login" endpoint. The base callback fills mErrorNo, mResponse
     * and mErrorMsg in super.onResponse, so that call must come first.
     */
    public void loginSender(HashMap<String, Object> body) {
        HttpClient.getInstance().reqPostHttp(Env.getUrl("", "login"), null, body, new SywgHttpCallback(mActivity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                // The success path runs only when mErrorNo is 100000 and the body is non-empty.
                // Any other result sends mErrorMsg to the handler as a toast.
                if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                    LoginMiddleBean data = JSON.parseObject(mResponse, LoginMiddleBean.class);
                    if (data != null) {
                        try {
                            // The response is parsed twice: once as a typed bean for the fields
                            // saved below, and once as a raw JSON object so the whole pbData can
                            // be passed to PbGlobalData.
                            org.json.JSONObject jsonObject = new org.json.JSONObject(mResponse);
                            JSONObject pbObj = JSONValue.parse(jsonObject.optString("pbData"), JSONObject.class);
                            pbObj.put("pwd", pwdStr);
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(pbObj);

                            // Each value is saved only when non-null. A null getPbData() or
                            // getSywgData() throws, which the catch turns into a toast of the
                            // exception message.
                            if (data.getPbData().getLoginName() != null) {
                                SPUtil.putString(mActivity, StringUtil.LOGIN_NAME, data.getPbData().getLoginName());
                            }
                            if (data.getSywgData().getToken() != null) {
                                SPUtil.putString(mActivity, StringUtil.LOGIN_TOKEN, data.getSywgData().getToken());
                            }
                            if (data.getPbData().getUserId() != null) {
                                SPUtil.putString(mActivity, StringUtil.LOGIN_ID, data.getPbData().getUserId());
                            }
                            mHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = e.getMessage();
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = mErrorMsg;
                    mHandler.sendMessage(msg);
                }
                // Runs on every response path, including parse failures, so the dialog never stays
                // open after a reply.
                mActivity.dismissDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                // Here only the dialog is dismissed; any error display comes from the base
                // callback.
                mActivity.dismissDialog();
            }
        });
    }
}
