/*
 * Hosts the cloud-account bind prompts and shows them from intent extras. onCreate and onNewIntent
 * each try a bind request, a plain error and an authorisation error, and each shows a
 * PbAlertDialog only when its extra is present. Every dialog button passes the user's choice to
 * PbBindAccountManager, or just closes, and then finishes the activity. Closing an error dialog by
 * any route also finishes it. While resumed, the activity registers page id mPagerId as top with
 * PbUIManager and attaches mBaseHandler to that page's listener. It detaches the handler on pause.
 */
package com.galrero.pbmobile.trade.yun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.cloudtrade.BindUserInfo;
import com.galrero.uimanager.data.cloudtrade.BindingProgress;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbCloudBindDialogActivity extends FragmentActivity {

    /**
     * Page id used for registerTop and getUIListener. It stays 0 until onCreate assigns it, and
     * onResume, which always runs after onCreate, is its first reader.
     */
    protected int mPagerId;
    private PbUIListener uiListener;
    private Dialog progressDialog;
    protected Handler mBaseHandler = null;

    /**
     * Drops any message without a data bundle, then offers the rest to preHandleMessage. Nothing
     * more is done whatever that returns.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            if (bundle == null) {
                return;
            }

            if (preHandleMessage(msg)) {
                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_cloud_dialog_bind_activity);

        Intent intent = getIntent();

        // Each show method returns early when its extra is missing, so an intent carrying several
        // of these extras stacks several dialogs.
        showBindDialog(intent);
        showErrorDialog(intent);
        showAuthErrorDialog(intent);

        mPagerId = 802340;
        mBaseHandler = messageHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is marked top before its listener is fetched, so the handler is only attached
        // while this activity is in the foreground.
        PbUIManager.getInstance().registerTop(mPagerId);

        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);

        if (uiListener != null) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is looked up again rather than taken from the field, and unRegHandler is
        // only called when one exists.
        uiListener = PbUIManager.getInstance().getUIListener(mPagerId);

        if (uiListener != null) {
            uiListener.unRegHandler();
        }
    }

    /**
     * Does nothing when "errMsg" is null or empty. The dialog cannot be cancelled with the back
     * key, so the "确定" button is the user's only exit.
     */
    private void showErrorDialog(Intent intent) {
        String errMsg = intent.getStringExtra("errMsg");

        if (TextUtils.isEmpty(errMsg)) {
            return;
        }

        PbAlertDialog dialog = new PbAlertDialog(this);

        // Finishing on dismiss means any way the dialog closes also ends the activity.
        dialog.setOnDismissListener(dialog1 -> onErrorDismiss(dialog1));

        dialog.builder()
                .setMsg(errMsg)
                .setNegativeButton("确定", dialog1 -> onErrorConfirmed(dialog, dialog1))
                .setCancelable(false)
                .setTitle("提示")
                .show();
    }

    private void onErrorDismiss(DialogInterface dialog) {
        finish();
    }

    private void onErrorConfirmed(PbAlertDialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Does nothing without "auth_errMsg". The "重新连接" button asks the manager to register again
     * before the activity finishes.
     */
    private void showAuthErrorDialog(Intent intent) {
        String authErrMsg = intent.getStringExtra("auth_errMsg");

        if (TextUtils.isEmpty(authErrMsg)) {
            return;
        }

        PbAlertDialog dialog = new PbAlertDialog(this);

        dialog.setOnDismissListener(dialog1 -> onAuthErrorDismiss(dialog1));

        dialog.builder()
                .setMsg(authErrMsg)
                .setNegativeButton("重新连接", dialog1 -> onRegisterConfirmed(dialog, dialog1))
                .setCancelable(false)
                .setTitle("提示")
                .setMsg(authErrMsg)
                .show();

    }

    private void onAuthErrorDismiss(DialogInterface dialog) {
        finish();
    }

    private void onRegisterConfirmed(PbAlertDialog dialog, View view) {
        // A null title leaves the loading dialog's text as the layout provides it.
        PbBindAccountManager.getInstance().onUserConfirmRegister(getBindingProgress(null));
        dialog.dismiss();
        finish();
    }

    /**
     * Wraps this activity's loading dialog in a BindingProgress so the manager can show and close
     * it. The title is captured and reused on every showProgress call.
     */
    public BindingProgress getBindingProgress(String title) {
        return new BindingProgress() {
            @Override
            public void showProgress() {
                showProgressDialog(title);
            }

            @Override
            public void dismissProgress() {
                closeProgressDialog();
            }
        };
    }

    protected void showProgressDialog(String title) {
        // closeProgressDialog nulls the field, so a new dialog is normally built with the current
        // title. A dialog that exists but is not showing, or one kept because the activity is
        // finishing, is reused with its old title.
        closeProgressDialog();

        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = progressDialog.findViewById(R.id.loading_text);
                titleView.setText(title);
            }
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    protected void closeProgressDialog() {
        // Once the activity is finishing or destroyed this returns at once and leaves the dialog
        // and field as they are.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows nothing unless the "current_user_info" parcelable is present. The message and confirm
     * text fall back to built-in defaults when their extras are empty.
     */
    private void showBindDialog(Intent intent) {
        BindUserInfo currentUserInfo = intent.getParcelableExtra("current_user_info");

        if (currentUserInfo == null) {
            return;
        }

        PbAlertDialog dialog = new PbAlertDialog(this);

        String dialogContent = intent.getStringExtra("dialog_content");

        if (TextUtils.isEmpty(dialogContent)) {
            dialogContent = "是否绑定当前的交易账号";
        }

        String positiveBtnContent = intent.getStringExtra("positive_btn_content");

        if (TextUtils.isEmpty(positiveBtnContent)) {
            positiveBtnContent = "绑定";
        }

        final boolean isReplace = intent.getBooleanExtra("isReplace", false);

        // "-1" is sent unless isReplace is set. In that case the "bindID" extra is sent, which is
        // null if it is absent.
        String bindId = "-1";

        if (isReplace) {
            bindId = intent.getStringExtra("bindID");
        }

        // Effectively final copies are needed because the button lambdas capture these values.
        String finalBindId = bindId;

        String finalPositiveBtnContent = positiveBtnContent;

        String finalDialogContent = dialogContent;

        dialog.builder()
                .setCancelable(false).setMsg(finalDialogContent)
                .setPositiveButton(finalPositiveBtnContent, btnLeft -> onBindConfirmed(isReplace, currentUserInfo, finalBindId, dialog, btnLeft))
                .setNegativeButton("取消", btnRight -> onCancelBind(currentUserInfo, dialog, btnRight))
                .setCanceledOnTouchOutside(false)
                .show();
    }

    private void onBindConfirmed(boolean isReplace, BindUserInfo currentUserInfo, String finalBindId, PbAlertDialog dialog, View view) {
        // The progress object carries the title "交易账号绑定中..." for the loading dialog shown during
        // binding.
        PbBindAccountManager.getInstance().onUserConfirmBind(isReplace, currentUserInfo, finalBindId, getBindingProgress("交易账号绑定中..."));
        dialog.dismiss();
        finish();
    }

    /**
     * Cancelling reports the same user info to the manager so it can end that bind request.
     */
    private void onCancelBind(BindUserInfo currentUserInfo, PbAlertDialog dialog, View view) {
        PbBindAccountManager.getInstance().onUserCancel(currentUserInfo);
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. Unlike onCreate, the error dialog is
        // tried first here.
        setIntent(intent);
        showErrorDialog(getIntent());
        showBindDialog(getIntent());
        showAuthErrorDialog(getIntent());
    }

    /**
     * The back key is swallowed, so the activity closes only through its dialogs.
     */
    @Override
    public void onBackPressed() {
    }
}
