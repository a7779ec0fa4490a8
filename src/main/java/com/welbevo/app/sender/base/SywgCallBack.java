/*
 * Generic Retrofit callback for responses converted to SywgResponse, whose code 10000 means
 * success. A 200 reply stores code and message in mCode and mMsg. When that code differs from
 * 10000, it toasts the message or a generic text. Other statuses and transport failures toast a
 * generic text, with the HTTP status appended for the former. Toasts go through mBackHandler with
 * the text in msg.obj. When the activity is gone, mCode becomes HASFINISH and nothing is shown.
 */
package com.welbevo.app.sender.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SywgCallBack<T> implements Callback<T> {

    public SywgCallBack(Activity ctx) {
        this.mCtx = new WeakReference<Activity>(ctx);
    }

    protected int mCode;
    protected String mMsg = "";


    protected static final int ERROR_TOAST = 1;
    protected static final int ERROR_FIALD = 2;
    //页面已销毁时的状态码
    protected static final int HASFINISH = 10110;

    protected WeakReference<Activity> mCtx;

    /**
     * The no-argument Handler runs on the looper of the thread that created the callback.
     */
    private Handler mBackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mCtx.get() == null) {
                return;
            }
            switch (msg.what) {
                case ERROR_TOAST:
                    Toast.makeText(mCtx.get(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (mCtx.get() == null) {
            mCode = HASFINISH;
            return;
        }
        // T must be a SywgResponse type; otherwise this cast throws ClassCastException.
        SywgResponse body = (SywgResponse) response.body();
        int code = response.code();
        if (code == HttpURLConnection.HTTP_OK) {
            mCode = body.getCode();
            mMsg = body.getMessage();
            if (mCode != 10000){
                Message message = mBackHandler.obtainMessage();
                message.what = ERROR_TOAST;
                message.obj = !TextUtils.isEmpty(mMsg) ? mMsg : "请求数据失败!";
                mBackHandler.sendMessage(message);
            }
        } else {
            // For example, a 404 reply toasts the generic text followed by 404, and mCode keeps
            // its previous value.
            Message message = mBackHandler.obtainMessage();
            message.what = ERROR_TOAST;
            message.obj ="请求数据失败!" + code;
            mBackHandler.sendMessage(message);
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

        if (mCtx.get() == null) {
            mCode = HASFINISH;
            return;
        }
        Message message = mBackHandler.obtainMessage();
        message.what = ERROR_TOAST;
        message.obj = "请求数据失败!";
        mBackHandler.sendMessage(message);
    }
}
