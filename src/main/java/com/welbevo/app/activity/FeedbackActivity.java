/*
 * Feedback form that posts the entered opinion and contact details, plus the saved login name as
 * mobile when one exists, to the feedback endpoint. onClick validates the two fields, feedback
 * builds the parameters and sends them while a progress dialog is shown, and a reply with mErrorNo
 * 100000 shows a toast and closes the screen a second later. The title-bar image opens
 * PbLogUploadActivity.
 */
package com.welbevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrero.pbmobile.settings.PbLogUploadActivity;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.SPUtil;
import com.welbevo.app.util.StringUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText mContent, mContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        mBarTitle = "意见反馈";

        findId();
    }

    private void findId() {
        mContent = (EditText) findViewById(R.id.content);
        mContacts = (EditText) findViewById(R.id.contacts);

        // The title-bar right image is reused as the entry to log upload.
        ImageView uploadLog = (ImageView) findViewById(R.id.right_img);
        uploadLog.setImageResource(R.drawable.log_upload);
        uploadLog.setOnClickListener(this);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_next){
            // Only ordinary spaces are removed for the emptiness check, so "   " is rejected; the
            // text sent afterwards is the untrimmed original.
            if(TextUtils.isEmpty(mContent.getText().toString().replaceAll(" ", ""))){
                Toast.makeText(mActivity, "请输入意见", Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(mContacts.getText().toString().replaceAll(" ", ""))){
                Toast.makeText(mActivity, "请输入联系方式", Toast.LENGTH_SHORT).show();
                return;
            }

            // Contact comes first, then content, matching the parameter order of feedback.
            feedback(mContacts.getText().toString(), mContent.getText().toString());

        }else if(v.getId() == R.id.back){
            finish();
        }else if(v.getId() == R.id.right_img){
            startActivity(new Intent(mActivity, PbLogUploadActivity.class));
        }
    }

    private void feedback(String contact, String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(AndroidUtil.getHeader2(mActivity));
        params.put("content", content);
        params.put("contact", contact);
        // mobile is added only when a login name is stored; otherwise the key is absent rather
        // than empty.
        String mobile = SPUtil.getString(mActivity, StringUtil.LOGIN_NAME, "");
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        //显示进度条
        mActivity.showDialog();
        // No headers are passed, so unlike the password requests this one carries no authorization
        // token.
        HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "feedback"), null, params,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        // Dismissed before the result is checked, so the dialog closes for every
                        // reply; other results leave the form filled for another try.
                        mActivity.dismissDialog();

                        if (mErrorNo == 100000) {
                            AndroidUtil.sendToast(mActivity, "成功");

                            // Posted on a view of this screen with a 1 000 ms delay so the toast
                            // shows before finish.
                            mContacts.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        }


                    }


                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                        mActivity.dismissDialog();
                    }
                });
    }
}
