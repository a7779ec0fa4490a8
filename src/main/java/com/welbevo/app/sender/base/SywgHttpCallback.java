/*
 * Retrofit callback that reads the raw response body, parses its JSON envelope and stores the HTTP
 * status, error number, message and data string in protected fields. Any result other than code
 * 100000 goes through a Handler: message 2 shows a toast with the error message, and message 3
 * shows a re-login dialog. The Activity is held only weakly, so each step checks that it still
 * exists before it touches the UI.
 */
package com.welbevo.app.sender.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbevo.app.activity.LoginActivity;
import com.welbevo.app.component.dialog.ConfirmDialog;
import com.welbevo.app.util.LoginUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SywgHttpCallback implements retrofit2.Callback<ResponseBody> {
    /**
     * HTTP status of the last response, used to build the non-200 error text.
     */
    protected int mCode;
    /**
     * Holds the JSON "data" field as a string, set only for codes 100000 and 900010; otherwise it
     * stays empty.
     */
    protected String mResponse = "";

    /**
     * Stays -1 until a 200 response is parsed, so a non-200 reply never matches 100000 and takes
     * the error path.
     */
    protected int mErrorNo = -1;
    protected String mErrorMsg = "";
    /**
     * False by default, so message 2 shows nothing unless a subclass or caller sets this to true.
     */
    protected boolean isShowToast = false;

    /**
     * A pending request does not keep a closed Activity alive, so get() may return null at any
     * later point.
     */
    protected WeakReference<Activity> mCtx;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this callback, so
     * the toasts and the dialog run on that thread.
     */
    protected Handler mErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The Activity may have gone away between sending the message and handling it.
            if (mCtx.get() == null)
                return;

            String msg_error = "请求数据失败!";

            switch (msg.what) {
                case 1:
                    Toast.makeText(mCtx.get(), msg_error + mCode, Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    if (!isShowToast)
                        break;
                    // Falls back to the generic text when no message is set, as after onFailure.
                    String text = !TextUtils.isEmpty(mErrorMsg) ? mErrorMsg : msg_error;
                    Toast.makeText(mCtx.get(), text, Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    back();
                    break;
            }
        }
    };

    public SywgHttpCallback(Activity ctx) {
        this.mCtx = new WeakReference<>(ctx);
    }

    /**
     * Confirming opens LoginActivity from the held Activity; cancelling does nothing.
     */
    private void back() {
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

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (mCtx.get() == null)
                return;

            ResponseBody responseBody = response.body();
            mCode = response.code();
            // Reads the whole body into memory, then decodes it as UTF-8.
            byte[] bytes = responseBody.bytes();

            String responeText = new String(bytes, "utf-8");

            if (mCode == 200) {
                JSONObject jsonObject = new JSONObject(responeText);
                // optInt gives 0 when "code" is missing, which matches no checked code and so
                // leads to the error toast.
                mErrorNo = jsonObject.optInt("code");
                mErrorMsg = jsonObject.optString("message");
                if (mErrorNo == 100000 || mErrorNo == 900010)
                    mResponse = jsonObject.optString("data");
            } else {
                // For example, HTTP 500 gives this text plus 500, while mErrorNo stays -1, so
                // message 2 is sent below.
                mErrorMsg = "请求数据失败" + mCode;
            }

            if (mErrorNo == 200000) {//登录失效，清除登录信息并提示重新登录
                // Clears the login and shows the dialog only when the user is logged in; either
                // way it returns without a toast.
                if (LoginUtil.isLogined(mCtx.get())) {
                    LoginUtil.loginClear(mCtx.get());
                    mErrorHandler.sendEmptyMessage(3);
                }
                return;
            }

            // For example, data {"mobile":"invalid"} makes mErrorMsg "invalid".
            if (mErrorNo == 900010 && !TextUtils.isEmpty(mResponse)) {//取data中第一个字段的值作为错误信息
                JSONObject dataObject = new JSONObject(mResponse);
                Iterator<String> iterator = dataObject.keys();
                if (iterator.hasNext()) {
                    mErrorMsg = dataObject.getString(iterator.next());
                }
            }

            // Only 100000 counts as success; every other code, including 900010, asks for the
            // toast.
            if (mErrorNo != 100000) {
                if (mCtx.get() == null)
                    mErrorHandler.removeCallbacksAndMessages(null);
                else
                    mErrorHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // Bad JSON, a null body or a failed body read all end here with error number 12 and a
            // parse-failure message.
            mErrorNo = 12;
            mErrorMsg = "解析失败!";
            if (mCtx.get() == null)
                mErrorHandler.removeCallbacksAndMessages(null);
            else
                mErrorHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A network failure sets no message, so the toast shows the previous mErrorMsg or the
        // default text.
        if (mCtx.get() == null)
            mErrorHandler.removeCallbacksAndMessages(null);
        else
            mErrorHandler.sendEmptyMessage(2);
    }
}
