/*
 * Shows a trade settlement statement that the user must acknowledge before leaving. initData
 * either shows cached content when the intent flags a new statement, or shows a progress dialog,
 * starts a 10-second timer and asks PbTradeJSDManager for the statement. responseHandler accepts
 * only the response whose request number matches requestNo, and only the timeout message that
 * carries the live timer. The back key is consumed, so the screen closes only through the confirm
 * button or the error dialog's button.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

public class PbTradeJSDActivity extends PbBaseActivity implements View.OnClickListener {

    TextView contentText;
    PbAlertDialog alertDialog;
    private TextView titleText;
    private Button confirmButton;
    private Dialog progressDialog;
    /**
     * Set as mBaseHandler in initData; both server responses and the timer's message arrive here.
     */
    PbHandler responseHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }

            int functionNo = bundle.getInt("functionNO");
            int requestNo = bundle.getInt("requestNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            String errorInfo = "加载失败，请稍后查询！";
            switch (msg.what) {
                case 1000:
                    // Responses to any request other than the latest one are dropped.
                    if (PbTradeJSDActivity.this.requestNo != requestNo) {
                        return;
                    }
                    if (functionNo == 6072) {
                        cancelTimeout();
                        closeProgress();
                        if (jData == null) {
                            showJsdContent("");
                        } else {
                            // Field "1" holds an error code and field "2" holds its text. A
                            // negative code shows the error dialog with the default text when
                            // field "2" is missing or empty. Otherwise the statement text is
                            // parsed out of jData and shown. A null jData shows empty content.
                            String errorCode = (String) jData.get("1");
                            if (errorCode != null && PbSTD.StringToInt(errorCode) < 0) {
                                errorInfo = (String) jData.get("2");
                                if (errorInfo == null || errorInfo.isEmpty()) {
                                    errorInfo = "加载失败，请稍后查询！";
                                }
                                showErrorDialog(errorInfo, false);
                            } else {
                                String content = PbTradeJSDManager.getInstance().parseJSDContent(jData);
                                showJsdContent(content);
                            }
                        }

                    }
                    break;
                case TIMEOUT_WHAT:
                    // Matches by timer identity: cancelTimeout and scheduleTimeout replace or null
                    // timeoutTimer, so a message from an older timer no longer matches and is
                    // ignored.
                    if (msg.obj == null || msg.obj != timeoutTimer) {
                        break;
                    }
                    closeProgress();
                    // A timeout closes the screen through the dialog and still confirms the
                    // statements.
                    showErrorDialog("加载失败，请稍后查询！", true);
                    break;
            }
        }
    };
    private boolean hasPendingRequest;
    private int requestNo;
    private Timer timeoutTimer;
    /**
     * Chosen so it cannot collide with the 1000 response code.
     */
    private static final int TIMEOUT_WHAT = -1;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_jyjsd_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        initViewColors();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        titleText = findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("交易结算单");
        confirmButton = findViewById(R.id.btn_jyjsd);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(true);
        contentText = findViewById(R.id.tv_txt);
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_qa_sys_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_jsd, "c_4_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_txt, "c_1_15");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.btn_jyjsd, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.btn_jyjsd, "c_6_3");
    }

    private void initData() {
        mPagerId = 802312;
        mBaseHandler = responseHandler;
        hasPendingRequest = false;
        if (getIntent() != null) {
            boolean haveNewJsd = getIntent().getBooleanExtra("have_new_jsd", false);
            String jsdCache = PbTradeJSDManager.getInstance().getCurrentUserJSDContent();
            // When the intent flags a new statement and the cache is empty, nothing is shown and
            // no request is sent.
            if (haveNewJsd) {
                if (!TextUtils.isEmpty(jsdCache)) {
                    showJsdContent(jsdCache);
                }
            } else {
                showProgress();
                requestStatements();
            }
        } else {
            showProgress();
            requestStatements();
        }
    }

    /**
     * Showing content sets the show flag and clears the cached copy, so cached text is used only
     * once.
     */
    private void showJsdContent(String content) {
        if (contentText != null) {
            contentText.setText(content);
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }
        PbTradeJSDManager.getInstance().setJSDShowFlag(true);
        PbTradeJSDManager.getInstance().clearCurrentJSDContent();
    }

    /**
     * Reuses a single dialog: an existing one is dismissed and cleared before its content is
     * rebuilt. With finish true the statements are confirmed before finishing; a server error
     * passes false and just finishes.
     */
    public void showErrorDialog(String msg, boolean finish) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(this).builder();
        }
        alertDialog.clear();
        alertDialog.setTitle("提示")
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finish) {
                            PbTradeJSDManager.getInstance().confirmTradeStatements(mPagerId);
                        }
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending timer and drops queued messages so nothing reaches the handler after
        // destruction.
        cancelTimeout();
        responseHandler.removeCallbacksAndMessages(null);
    }

    private void requestStatements() {
        // The timer is scheduled before the request is sent, and requestNo is replaced by the new
        // request's number.
        scheduleTimeout();
        requestNo = PbTradeJSDManager.getInstance().requestTradeStatements(mPagerId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截Back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed so the statement cannot be skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_jyjsd) {
            // Confirms the statements under this page id, then closes the screen.
            PbTradeJSDManager.getInstance().confirmTradeStatements(mPagerId);
            finish();
        }
    }

    private void scheduleTimeout() {
        cancelTimeout();
        // The task cancels its own timer after firing once at 10000 ms, and puts the timer in
        // msg.obj for the identity check in the handler.
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Message msg = new Message();
                msg.what = TIMEOUT_WHAT;
                msg.obj = timer;
                responseHandler.sendMessage(msg);
            }
        }, 10 * 1000);
    }

    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    protected void showProgress() {
        // closeProgress nulls a dialog that is showing, so in that case a new non-cancelable
        // dialog is built here.
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Cancels and dismisses, then drops the reference so the next showProgress builds a
            // new dialog.
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
