/*
 * Retrofit callback that parses a JSON envelope with error_no, error_info and results fields,
 * where error_no 0 means success. On success the results string lands in mResponse, and
 * onResponseRunChildThread runs on a new thread if isStartChildThread is set. Business errors,
 * non-200 statuses and parse failures post a toast through mErrorHandler. Transport failures are
 * logged, and toasted only when isShowFailureTips is true. The activity is held weakly, and when
 * it is gone no toast or dialog is shown.
 */
package com.welbevo.app.sender.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welbevo.app.activity.LoginActivity;
import com.welbevo.app.component.dialog.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PbHttpCallback implements Callback<ResponseBody> {

    public PbHttpCallback(Activity ctx, boolean isShowFailureTips) {
        this.mCtx = new WeakReference<Activity>(ctx);
        this.isShowFailureTips = isShowFailureTips;
    }

    /**
     * Failure tips stay off with this constructor, so network errors are only logged.
     */
    public PbHttpCallback(Activity ctx) {
        this.mCtx = new WeakReference<Activity>(ctx);
        this.isShowFailureTips = false;
    }

    /**
     * 响应原文
     */
    protected String responseString;

    protected int mCode;
    protected String mResponse = "";
    protected int mErrorNo = -1;
    protected String mErrorMsg = "";
    protected boolean isShowToast = true;
    protected String mFunNo = "000000";

    //是否显示提示toast
    protected boolean isShowFailureTips = false;

    protected WeakReference<Activity> mCtx;

    private static final int ERROR_TOAST = 1;
    private static final int ERROR_FIALD = 2;

    private static final int HANDLER_CODE_DIS_DIALOG = 3;
    private static final int HANDLER_CODE_Request_Failure = 4;

    /**
     * Bound to the looper of the thread that constructs the callback. ERROR_FIALD is skipped when
     * isShowToast is false, and HANDLER_CODE_DIS_DIALOG opens the re-login dialog.
     */
    protected Handler mErrorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mCtx.get() == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_CODE_DIS_DIALOG:
                    back();
                    break;
                case ERROR_TOAST:
                    Toast.makeText(mCtx.get(), "请求数据失败!" + mCode, Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_FIALD:
                    if (!isShowToast) return;
                    Toast.makeText(mCtx.get(), !TextUtils.isEmpty(mErrorMsg) ? mErrorMsg : "请求数据失败!", Toast.LENGTH_SHORT).show();
                    break;
                //网络请求失败. 可能网络原因
                case HANDLER_CODE_Request_Failure:
                    Toast.makeText(mCtx.get(), "请求失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 登陆失效
     */
    private void back() {
        // Confirming starts LoginActivity from the weakly held activity; cancel does nothing here.
        ConfirmDialog dialog = new ConfirmDialog(mCtx.get(), "登录生效,请重新登录", true, new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                Intent intent = new Intent(mCtx.get(), LoginActivity.class);
                mCtx.get().startActivity(intent);
            }

            @Override
            public void doCancel() {
            }
        });
        dialog.show();
    }

    protected boolean isStartChildThread = false;

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

        try {
            if (mCtx.get() == null) {
                return;
            }


            ResponseBody body = response.body();
            mCode = response.code();

            // For a non-2xx status Retrofit leaves body() null, so this throws and the catch
            // reports code 12 rather than the else branch below.
            byte[] bytes = body.bytes();
            responseString = new String(bytes, "utf-8");
            if (mCode == HttpURLConnection.HTTP_OK) {
                if (responseString != null) {
                    JSONObject jsonObj = new JSONObject(responseString);
                    // optInt gives 0 when error_no is absent, so a 200 JSON object without it
                    // counts as success: {"results":"r"} sets mResponse to r.
                    mErrorNo = jsonObj.optInt("error_no");
                    mErrorMsg = jsonObj.optString("error_info");
                    if (mErrorNo == 0) {
                        String responseNew = jsonObj.optString("results");
                        if (responseNew != null) {
                            mResponse = responseNew;
                        }
                    }

                }
            } else {
                mErrorMsg = "请求数据失败" + mCode;
            }
            if (mErrorNo != 0) {
                if (mCtx.get() == null) {
                    mErrorHandler.removeCallbacksAndMessages(null);
                    return;
                }
                mErrorHandler.sendEmptyMessage(ERROR_FIALD);
                return;
            }


        } catch (Exception e) {
            // Catches JSON errors and any other exception from reading the body, including the
            // null-body case.
            Log.w("====请求后台接口失败======", String.valueOf(e.getMessage()));
            mErrorNo = 12;
            mErrorMsg = "解析失败!";
            if (mCtx.get() == null) {
                mErrorHandler.removeCallbacksAndMessages(null);
                return;
            }
            mErrorHandler.sendEmptyMessage(ERROR_FIALD);
            return;
        }

        // A parse failure or a business error skips the hook because those paths return
        // early.
        if (isStartChildThread && mCtx.get() != null && mCode == HttpURLConnection.HTTP_OK) {
            // Runs on a plain new thread, not the main looper, so the hook must not touch views
            // directly.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onResponseRunChildThread();
                }
            }).start();
        }
    }


    /**
     * Empty hook for subclasses; it runs only after a successful 200 reply when isStartChildThread
     * is true.
     */
    protected void onResponseRunChildThread() {

    }


    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.w("====network failure===", String.valueOf(t.getMessage()));
        if (mCtx.get() == null) {
            mErrorHandler.removeCallbacksAndMessages(null);
            return;
        }
        // Without failure tips nothing is shown for network errors, and the log line above is the
        // only trace.
        if (isShowFailureTips) {
            mErrorHandler.sendEmptyMessage(HANDLER_CODE_Request_Failure);
        }

    }

}
