/*
 * Runs the first step of password recovery: the user enters a phone number, a four-digit image
 * captcha and an SMS code. A captcha image is fetched as Base64 when the screen opens. Tapping the
 * code button sends phone and captcha to request an SMS and starts a 60-second countdown. Network
 * callbacks reach the UI only through mHandler, which either stops the countdown early or draws
 * the captcha bitmap. The next button passes the SMS code and phone number to
 * ForgetPwdNextActivity and closes this screen when that activity returns result 1.
 */
package com.welbevo.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.bean.mine.PicCodeBean;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * function: 找回密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhone;
    private EditText mTpCode;
    private EditText mCode;
    private TextView mCodeBtn;
    private ImageView mPicCodeBtn;

    /**
     * The captcha text last sent with an SMS request. Sending the same text again is refused in
     * onClick and a new image is fetched.
     */
    private String mTpCodeText = "";

    private MyCountDownTimer mTimer;
    private String mPicCode;
    /**
     * True while a captcha image request is in flight, so taps on the image or code button do not
     * start a second fetch.
     */
    private boolean isSendingPicCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pwd_activity);
        mBarTitle = "找回密码";
        findId();
        // 60-second countdown with one-second ticks that keeps the code button disabled after a
        // request.
        mTimer = new MyCountDownTimer(60 * 1000, 1000);
    }

    private void findId() {
        mPhone = (EditText) findViewById(R.id.phone);
        mTpCode = (EditText) findViewById(R.id.tp_code);
        mCode = (EditText) findViewById(R.id.code);
        mCodeBtn = (TextView) findViewById(R.id.code_btn);
        mPicCodeBtn = (ImageView) findViewById(R.id.pic_code);
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled only while the phone passes isPhoneNumber and the
                // captcha is non-empty and passes is4Number. The second watcher applies the same
                // rule, so editing either field refreshes it.
                boolean isPhone = AndroidUtil.isPhoneNumber(s.toString());
                boolean isTpCode = !TextUtils.isEmpty(mTpCode.getText().toString()) && AndroidUtil.is4Number(mTpCode.getText().toString());
                if (isPhone && isTpCode) {
                    mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);
                    mCodeBtn.setEnabled(true);
                } else {
                    mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);
                    mCodeBtn.setEnabled(false);
                }
            }
        });
        mTpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isPhone = AndroidUtil.isPhoneNumber(mPhone.getText().toString());
                boolean isTpCode = !TextUtils.isEmpty(s.toString()) && AndroidUtil.is4Number(s.toString());
                if (isPhone && isTpCode) {
                    mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);
                    mCodeBtn.setEnabled(true);
                } else {
                    mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);
                    mCodeBtn.setEnabled(false);
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
        mPicCodeBtn.setOnClickListener(this);
        //获取图片验证码
        senderPicCodeData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.btn_next) {
            // The SMS code is checked before the phone number, and only for emptiness. Its
            // correctness is left to the next screen.
            if (TextUtils.isEmpty(mCode.getText().toString())) {
                AndroidUtil.sendToast(mActivity, "请输入短信验证码");
                return;
            }
            if (TextUtils.isEmpty(mPhone.getText().toString())) {
                AndroidUtil.sendToast(mActivity, "请输入手机号");
                return;
            }
            Intent intent = new Intent(mActivity, ForgetPwdNextActivity.class);
            intent.putExtra("code", mCode.getText().toString());
            intent.putExtra("mobile", mPhone.getText().toString());
            // Request code 110 pairs with onActivityResult below.
            startActivityForResult(intent, 110);
        } else if (v.getId() == R.id.code_btn) {
            // An unchanged captcha is treated as already used: a new image is requested and the
            // user must type the new one before another SMS is sent.
            if (mTpCodeText.equals(mTpCode.getText().toString())) {//输入验证码没有更改
                if (!isSendingPicCode)
                    senderPicCodeData();
                AndroidUtil.sendToast(mActivity, "请重新输入图形验证码");
                return;
            }
            mTpCodeText = mTpCode.getText().toString();
            //步骤1，发送短信验证码
            //开启倒计时
            mTimer.start();
            //发送图片验证码网络请求发送短信验证码
            senderCodeData(mPhone.getText().toString(), mTpCode.getText().toString());
        } else if (v.getId() == R.id.pic_code) {
            if (!isSendingPicCode) {
                senderPicCodeData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the next step means the flow is finished, so this screen closes too.
        if (requestCode == 110 && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            // Cancelling keeps onTick and onFinish from touching views after the activity is gone.
            mTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * 定义一个倒计时的内部类
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mCodeBtn.setText("获取验证码");
            mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);
            mCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 45300 ms displays as 45.
            mCodeBtn.setText("重新获取" + millisUntilFinished / 1000 + "秒");
            mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);
            mCodeBtn.setEnabled(false);
        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isActive is inherited. When it is false, messages arriving after the screen stops
            // being active are dropped.
            if (!isActive) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // cancel alone does not run onFinish, so onFinish is called directly to
                    // restore the button text and re-enable it.
                    mTimer.cancel();
                    mTimer.onFinish();//提前结束
                    break;
                case 4:
                    if (!TextUtils.isEmpty(mPicCode)) {
                        // mPicCode holds the image bytes as Base64 text from the server. Empty or
                        // undecodable data leaves the previous image in place.
                        byte[] decode = Base64.decode(mPicCode, Base64.NO_WRAP);
                        if (decode != null && decode.length > 0) {
                            Bitmap bp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                            mPicCodeBtn.setImageBitmap(bp);
                        }
                    }
                    break;
            }
        }
    };

    // 获取图片验证码
    public void senderPicCodeData() {
        // Set before the request and cleared in both callbacks, so only one captcha fetch runs at
        // a time.
        isSendingPicCode = true;
        HttpClient http = HttpClient.getInstance();
        String url = Env.getUrl(null, "get_graphic_code");
        http.reqGetHttp(url, null, AndroidUtil.getHeader2(mActivity), new SywgHttpCallback(mActivity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                isSendingPicCode = false;
                // Only error number 100000 with a non-empty body is treated as success. Otherwise
                // the old captcha image stays on screen.
                if (mErrorNo != 100000 || TextUtils.isEmpty(mResponse)) {
                    return;
                }
                PicCodeBean bean = JSON.parseObject(mResponse, PicCodeBean.class);
                if (bean != null) {
                    mPicCode = bean.getGraphicCodePath();
                    mHandler.sendEmptyMessage(4);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                isSendingPicCode = false;
            }
        });
    }

    //发送短信验证码
    public void senderCodeData(String phone, String picCode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request body is the header map from getHeader2 plus graphicCode and mobile. A header
        // entry with the same key as either would be overwritten.
        params.putAll(AndroidUtil.getHeader2(mActivity));
        params.put("graphicCode", picCode);
        params.put("mobile", phone);
        HttpClient http = HttpClient.getInstance();
        String url = Env.getUrl(null, "send_reset_pwd_generate_code");
        http.reqPostHttp(url, null, params, new SywgHttpCallback(mActivity) {
            //请求返回
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                // On success the countdown keeps running. On any other error number, message 1
                // ends it so the user can request again.
                if (mErrorNo == 100000) {

                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }

            //请求失败
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                // A transport failure also ends the countdown at once and re-enables the button.
                mHandler.sendEmptyMessage(1);//失败时马上结束倒计时
            }
        });
    }
}
