/*
 * Runs the second step of a password reset. The phone number and code come from the launching
 * intent's "mobile" and "code" extras. The two typed passwords are checked, then posted with
 * header fields to the "reset_pwd" endpoint. A progress dialog is shown while the request runs and
 * is dismissed in both callbacks. On result code 100000 the screen shows a toast, then one second
 * later returns result 1 to its caller and closes.
 */
package com.welbevo.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ForgetPwdNextActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPwd;
    private EditText mCPwd;
    private String mMobile;
    private String mGenerateCode;
    private TextView mBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pwd_next_activity);
        mBarTitle="找回密码";
        init();
        findId();
    }

    private void init() {
        // Either value is null when the launching intent lacks that extra; both are sent unchanged
        // in the request.
        mMobile=getIntent().getStringExtra("mobile");
        mGenerateCode=getIntent().getStringExtra("code");
    }

    private void findId() {
        mPwd=findViewById(R.id.pwd);
        mCPwd=findViewById(R.id.cpwd);
        mBtn=findViewById(R.id.btn);
        mBtn.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn){
            // Checks run in order: either field empty, then the fields differ, then the length is
            // under 8. So "abc1234" typed twice fails only the length check, and "abc12345" typed
            // twice passes.
            if (TextUtils.isEmpty(mPwd.getText().toString())||TextUtils.isEmpty(mCPwd.getText().toString())){
                AndroidUtil.sendToast(mActivity, "请输入密码");
            }else if (!mPwd.getText().toString().equals(mCPwd.getText().toString())){
                AndroidUtil.sendToast(mActivity, "两次输入密码不一致");
            }else  if (mPwd.getText().toString().length()<8){
                AndroidUtil.sendToast(mActivity, "输入密码至少8位");
            }else {
                HashMap<String,Object> map=new HashMap<>();
                // The header fields go in first, so the reset fields added next replace any header
                // entry with the same key.
                map.putAll(AndroidUtil.getHeader2(mActivity));
                map.put("mobile",mMobile);
                map.put("generateCode",mGenerateCode);
                map.put("loginPwdOne",mPwd.getText().toString());
                map.put("loginPwdTwo",mCPwd.getText().toString());
                showDialog();
                senderPwdData(map);
            }
        }else if (v.getId()==R.id.back){
            finish();
        }
    }
    public void senderPwdData(HashMap<String, Object> params){
        String url= Env.getUrl(null,"reset_pwd");
        HttpClient.getInstance().reqPostHttp(url, null, params, new SywgHttpCallback(mActivity) {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                // Only code 100000 counts as success; for any other code the dialog is still
                // dismissed below.
                if (mErrorNo==100000){
                    AndroidUtil.sendToast(ForgetPwdNextActivity.this.mActivity, "修改成功!");
                    // Posting through the button's handler delays closing by 1000 ms, so the toast
                    // shows before setResult(1) and finish run.
                    mBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(1);
                            finish();
                        }
                    },1000);
                }
                ForgetPwdNextActivity.this.mActivity.dismissDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                ForgetPwdNextActivity.this.mActivity.dismissDialog();
            }
        });

    }
}
