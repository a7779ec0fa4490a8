/*
 * Screen where a logged-in user changes the login password in three steps: load a Base64 picture
 * code, request an SMS code with the typed picture code, then submit the old password, the SMS
 * code and the new password twice. Network callbacks never touch views directly; they post
 * numbered messages to mHandler, which drops them once isActive is false and otherwise shows the
 * image, stops the countdown or finishes the activity. The SMS button is gated twice: by the
 * picture-code text watcher and by MyCountDownTimer, which keeps it disabled for 60 seconds after
 * a request. Both POST requests send the stored login token as the authorization header.
 */
package com.welbevo.app.activity;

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
import com.welbevo.app.util.SPUtil;
import com.welbevo.app.util.StringUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText mTpCode;
    private TextView mCodeBtn;


    /**
     * Picture code last used for an SMS request; a second request with the same text is refused.
     * It starts empty, so an empty field also counts as already used.
     */
    private String mTpCodeText = "";
    private EditText mCode;
    private EditText mYPwd;
    private EditText mPwd;
    private EditText mCPwd;
    private MyCountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_activity);

        mBarTitle = "修改密码";

        init();

        findId();
    }

    private void init() {
        // 60 000 ms in total with 1 000 ms ticks; onTick shows the whole seconds left.
        mTimer= new MyCountDownTimer(60000, 1000);
    }

    private void findId() {

        mTpCode = (EditText) findViewById(R.id.tp_code);
        mPicCodeBtn = (ImageView) findViewById(R.id.pic_code);
        mCode = (EditText) findViewById(R.id.code);
        mCodeBtn = (TextView) findViewById(R.id.code_btn);
        mYPwd = (EditText) findViewById(R.id.y_pwd);
        mPwd = (EditText) findViewById(R.id.pwd);
        mCPwd = (EditText) findViewById(R.id.c_pwd);

        // Enables the SMS-code button only when the picture-code text is non-empty and
        // AndroidUtil.is4Number accepts it; any other edit disables it and switches to the greyed
        // background.
        mTpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isFourCode = !TextUtils.isEmpty(s.toString()) && AndroidUtil.is4Number(s.toString());

                if(isFourCode){
                    mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);
                    mCodeBtn.setEnabled(true);
                }else{
                    mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);
                    mCodeBtn.setEnabled(false);
                }
            }
        });

        mCodeBtn.setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.pic_code).setOnClickListener(this);
        // Loads the first picture code as soon as mPicCodeBtn is assigned, so handler message 4
        // always has a view to draw into.
        senderPicCodeData();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.code_btn){
            // Each picture code may be used for one SMS request. If the field still holds the code
            // sent last time, a fresh picture is requested (unless one is already pending) and the
            // user is asked to re-enter it. Example: after sending 1234, tapping again with 1234
            // shows the toast and sends nothing.
            if(mTpCodeText.equals(mTpCode.getText().toString())){
                if(!isSendingPicCode){
                    senderPicCodeData();
                }
                AndroidUtil.sendToast(mActivity, "请重新输入图形验证码");
                return;
            }
            // Stored before the request, so a send that fails and posts message 1 still leaves
            // this code marked as used.
            mTpCodeText = mTpCode.getText().toString();
            //发送短信验证码接口
            mTimer.start();
            // The countdown starts before the reply arrives; senderCodeData posts message 1 to
            // stop it and re-enable the button if the send fails.
            senderCodeData(mTpCode.getText().toString());


        }else if(v.getId() == R.id.pic_code){

            if(!isSendingPicCode){
                senderPicCodeData();
            }

        }else if(v.getId() == R.id.btn){
            // Checks run in this order and stop at the first failure: SMS code, both new-password
            // fields, their equality, then the old password.
            if(TextUtils.isEmpty(mCode.getText().toString())){
                AndroidUtil.sendToast(mActivity, "请输入短信验证码");
                return;
            }
            if(TextUtils.isEmpty(mPwd.getText().toString()) || TextUtils.isEmpty(mCPwd.getText().toString())){
                AndroidUtil.sendToast(mActivity, "请输入登录密码");
                return;
            }
            if(!mPwd.getText().toString().equals(mCPwd.getText().toString())){
                AndroidUtil.sendToast(mActivity, "两次输入密码不一致");
                return;
            }
            if(TextUtils.isEmpty(mYPwd.getText().toString())){
                AndroidUtil.sendToast(mActivity, "请输入原始密码");
                return;
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("loginPwd", mYPwd.getText().toString());
            params.put("generateCode", mCode.getText().toString());
            params.put("loginPwdOne", mPwd.getText().toString());
            params.put("loginPwdTwo", mCPwd.getText().toString());
            // Entries from getHeader2 are merged last, so on a key clash they replace the four
            // password fields above.
            params.putAll(AndroidUtil.getHeader2(mActivity));


            // The dialog is dismissed in both callbacks of senderChangePwdData.
            showDialog();
            senderChangePwdData(params);

        }else if(v.getId() == R.id.back){
            finish();
        }
    }


    /**
     * Posts the password change with the saved login token, or an empty string when none is
     * stored, as the authorization header. Only mErrorNo equal to 100000 leads to message 2; any
     * other outcome just closes the dialog and leaves the form as it is.
     */
    public void senderChangePwdData(HashMap<String, Object> params) {

        String token = SPUtil.getString(mActivity, StringUtil.LOGIN_TOKEN, "");
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("authorization", token);

        HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "modify_pwd"), headers, params,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        if (mErrorNo == 100000 ) {

                            mHandler.sendEmptyMessage(2);
                        }
                        mActivity.dismissDialog();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                        mActivity.dismissDialog();
                    }
                });
    }

    /**
     * mPicCode holds the Base64 text of the latest picture. isSendingPicCode is true while a
     * picture request is pending and is cleared in both callbacks, so repeated taps cannot stack
     * requests.
     */
    private ImageView mPicCodeBtn;
    private String mPicCode;
    private boolean isSendingPicCode;


    public void senderPicCodeData() {
        isSendingPicCode = true;
        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "get_graphic_code"), null, AndroidUtil.getHeader2(mActivity),
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        isSendingPicCode = false;

                        // The picture is replaced only when mErrorNo is 100000 and the body text
                        // is non-empty; decoding and display are left to message 4 on the
                        // handler's thread.
                        if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                            PicCodeBean picCodeBean = JSON.parseObject(mResponse, PicCodeBean.class);
                            if (picCodeBean != null) {
                                mPicCode = picCodeBean.getGraphicCodePath();
                                mHandler.sendEmptyMessage(4);
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                        isSendingPicCode = false;
                    }
                });
    }



    /**
     * Requests the SMS code, sending the typed picture code as graphicCode next to the getHeader2
     * entries. Any reply whose mErrorNo is not 100000, and any transport failure, posts message 1
     * to end the countdown early.
     */
    public void senderCodeData(String picCode) {

        String token = SPUtil.getString(mActivity, StringUtil.LOGIN_TOKEN, "");
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("authorization", token);


        HashMap<String, Object> params = new HashMap<>();
        params.putAll(AndroidUtil.getHeader2(mActivity));
        params.put("graphicCode", picCode);

        HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "modify_pwd_generate_code"), headers, params, new SywgHttpCallback(mActivity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                if (mErrorNo != 100000 ) {
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Created during field initialisation with no looper given, so it is bound to the thread
     * constructing the activity. Messages: 1 ends the countdown, 2 reports success, 3 closes with
     * result 1, 4 shows the picture.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!isActive){
                return;
            }
            switch (msg.what) {
                case 1:

                    mTimer.cancel();
                    // cancel alone never calls onFinish, so it is called directly to restore the
                    // label and re-enable the button.
                    mTimer.onFinish();
                    break;
                case 2:

                    AndroidUtil.sendToast(mActivity, "修改成功");
                    // The 1 000 ms delay lets the toast be seen before message 3 closes the
                    // screen.
                    mHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    setResult(1);
                    finish();
                    break;
                case 4:
                    // Empty text, or Base64 that decodes to no bytes, leaves the previous image in
                    // place.
                    if(TextUtils.isEmpty(mPicCode)){
                        return;
                    }
                    byte[] codes = Base64.decode(mPicCode, Base64.DEFAULT);
                    if(codes == null || codes.length <=0){
                        return;
                    }

                    // If the bytes are not a decodable image, decodeByteArray returns null and the
                    // ImageView is cleared.
                    Bitmap bit = BitmapFactory.decodeByteArray(codes, 0, codes.length);
                    mPicCodeBtn.setImageBitmap(bit);
                    break;
            }
        }
    };

    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() {
            //计时完毕时触发
            mCodeBtn.setText("获取验证码");
            // Also reached through message 1, not only when the 60 seconds run out.
            mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg);
            mCodeBtn.setEnabled(true);
        }

        /**
         * Integer division drops the fraction: 42 500 ms left shows 42. Every tick disables the
         * button again.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示

            mCodeBtn.setText("重新获取"+millisUntilFinished / 1000 +"秒");
            mCodeBtn.setBackgroundResource(R.drawable.forget_btn_bg_no);
            mCodeBtn.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks once the activity is gone.
        mTimer.cancel();
        mTimer = null;
    }
}
