/*
 * Handles OkHttp-style callbacks for JSON replies wrapped in an envelope with code, message and
 * data fields, where code 100000 means success. On success onResponse stores the data string in
 * mResponse; otherwise it posts a toast message to mErrorHandler, and onFailure posts the
 * status-code toast. The activity is held weakly; once it is gone, pending messages are dropped
 * and nothing is shown. doRemoveTag runs first in both callbacks as an overridable hook.
 */
package com.welbevo.app.sender.base;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbevo.app.activity.BaseActivity;
import com.welbevo.app.http.LeaseHTTPCallback;
import com.welbevo.app.http.SOAIOException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LeaseHttpCallbackImp implements LeaseHTTPCallback {

    protected boolean isErrorNoHandle;
    protected int mCode;
    protected String mResponse = "";
    protected int mErrorNo = -1;
    protected String mErrorMsg = "";
    protected boolean isNeedAes = true;
    protected String mKey = "";


    public String mTag;
    protected boolean isShowError = true;
    protected boolean isNeedDismissDialog = true;
    protected boolean isNeedToask = true;
    protected WeakReference<BaseActivity> mCtx;


    protected static final int HANDLER_CODE_DIS_DIALOG = 3;

    public LeaseHttpCallbackImp(BaseActivity ctx) {
        this.mCtx = new WeakReference<BaseActivity>(ctx);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the callback. what 3
     * is ignored, 1 shows the generic text plus mCode, and 2 shows mErrorMsg or the generic text.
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
                    break;
                case 1:
                    Toast.makeText(mCtx.get(), "请求数据失败!" + mCode, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mCtx.get(), !TextUtils.isEmpty(mErrorMsg) ? mErrorMsg : "请求数据失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    protected void doRemoveTag() {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        doRemoveTag();
        if (mCtx.get() == null) {
            mErrorHandler.removeCallbacksAndMessages(null);
            return;
        }
        // Only a SOAIOException carries a Response. For other exceptions, or when reading its code
        // throws, mCode keeps its previous value, 0 at first.
        if (e instanceof SOAIOException) {
            try {
                mCode = ((SOAIOException) e).response.code();
            } catch (Exception e1) {
            }
        }

        mErrorHandler.sendEmptyMessage(1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            doRemoveTag();

            ResponseBody body = response.body();
            mCode = response.code();
            byte[] bytes = body.bytes();
            String responseString = new String(bytes, "utf-8");
            if (mCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObj = new JSONObject(responseString);
                // optInt yields 0 when code is missing, so such a body is treated as a failure
                // showing the generic text.
                mErrorNo = jsonObj.optInt("code");
                mErrorMsg = jsonObj.optString("message");
                if (mErrorNo == 100000) {
                    String responseNew = jsonObj.optString("data");
                    if (responseNew != null) {
                        mResponse = responseNew;
                    }
                }
            } else {
                // mErrorNo keeps its earlier value here, -1 for a fresh callback, so a 500 reply
                // shows this text through message 2.
                mErrorMsg = "请求数据失败" + mCode;
            }
            if (mErrorNo != 100000) {
                if (mCtx.get() == null) {
                    mErrorHandler.removeCallbacksAndMessages(null);
                    return;
                }
                mErrorHandler.sendEmptyMessage(2);
                return;
            }
        } catch (Exception e) {
            // Reached on an unreadable body or non-JSON text, such as an HTML page with status
            // 200; it is reported as code 12.
            mErrorNo = 12;
            mErrorMsg = "解析失败!";
            if (mCtx.get() == null) {
                mErrorHandler.removeCallbacksAndMessages(null);
                return;
            }
            mErrorHandler.sendEmptyMessage(2);
        }
    }
}
