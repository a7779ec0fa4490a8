/*
 * Shows the account-binding prompts as alert dialogs on whatever activity is on top of
 * PbActivityStack. Each button choice is relayed back to PbBindAccountManager (confirm bind,
 * cancel, or register again), or goes to the register page or the function navigator instead.
 * Calls that start a longer operation hand the manager a BindingProgress from getBindingProgress.
 * Its show and dismiss callbacks open and close a single blocking loading dialog held in the
 * progressDialog field, so showing a new one replaces any that is still open.
 */
package com.galrero.pbmobile.home;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.uimanager.data.cloudtrade.BindUserInfo;
import com.galrero.uimanager.data.cloudtrade.BindingProgress;
import com.galrero.uimanager.data.cloudtrade.BindingPropDialog;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

/**
 * 绑定券商账号相关Dialog提示
 */
public class PbBindDialog implements BindingPropDialog {

    /**
     * The one blocking loading dialog, or null when none is open; set only by showProgressDialog
     * and cleared by closeProgressDialog.
     */
    private Dialog progressDialog;

    public PbBindDialog() {

    }

    @Override
    public void onAuthErrorProp(String message) {
        // A null or empty message shows nothing and reports nothing back to the manager.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Skips the prompt when no activity is on top or the top one is finishing, so no dialog is
        // attached to a window that is going away.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PbAlertDialog mGotoRegisterDialog = new PbAlertDialog(activity);
        mGotoRegisterDialog.builder().setMsg(message)
                .setNegativeButton("重新连接", v1 -> {
                    // The only button asks the manager to register again; passing null as the
                    // message leaves the loading dialog with its layout's default text.
                    PbBindAccountManager.getInstance().onUserConfirmRegister(getBindingProgress(null));
                    mGotoRegisterDialog.dismiss();
                }).setCancelable(false).setTitle("提示")
                .setMsg(message).show();
    }

    @Override
    public void onAuthRegisterProp(String message) {
        Activity mActivity = PbActivityStack.getInstance().currentActivity();
        PbAlertDialog aDialog = new PbAlertDialog(mActivity);
        // The button hands control to retryLogin, which opens the register page instead of
        // reporting back to PbBindAccountManager.
        aDialog.builder().setMsg("认证失败").setCancelable(true).setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", v -> {
                    retryLogin(v);
                }).show();
    }

    private static void retryLogin(View view) {
        PbRegisterManager.getInstance().showRegisterPage(false);
    }

    /**
     * 错误提示 只确定按钮
     */
    @Override
    public void onErrorProp(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PbAlertDialog mGotoRegisterDialog = new PbAlertDialog(activity);
        // The single button only closes the alert; the manager is not told anything.
        mGotoRegisterDialog.builder().setMsg(message)
                .setNegativeButton("确定", v -> dismissAlert(mGotoRegisterDialog, v))
                .setCancelable(false).setTitle("提示").show();
    }

    private static void dismissAlert(PbAlertDialog builder, View view) {
        builder.dismiss();
    }

    /**
     * @param logined  true 已经 登录到云账号 false 未登录到云账号
     * @param showText 显示当前是哪个账号登录还是不登录的提示语
     */
    @Override
    public void onBindDialog(boolean logined, String showText, String bindMsg, String title, BindUserInfo bindUserInfo) {
        // Without account info neither button could report back, so the prompt is skipped
        // entirely.
        if (bindUserInfo == null) {
            return;
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PbAlertDialog aDialog = new PbAlertDialog(activity);
        // An empty message or title falls back to a fixed default; the title is used as the
        // confirm button's label, not as the dialog title.
        if (TextUtils.isEmpty(bindMsg)) {
            bindMsg = "是否绑定当前的交易账号";
        }
        if (TextUtils.isEmpty(title)){
            title = "绑定";
        }
        aDialog.builder().setCancelable(false).setMsg(bindMsg)
                .setPositiveButton(title, v -> confirmBind(logined, bindUserInfo, showText, aDialog, v))
                .setNegativeButton("取消", v -> cancelBind(bindUserInfo, aDialog, v))
                .setCanceledOnTouchOutside(false).show();
    }

    private void confirmBind(boolean finalLogined, BindUserInfo bindUserInfo, String showText, PbAlertDialog
            aDialog, View view) {
        // logined and showText are passed through untouched, and the progress object carries a
        // fixed binding-in-progress text.
        PbBindAccountManager.getInstance().onUserConfirmBind(finalLogined, bindUserInfo, showText, getBindingProgress("交易账号绑定中..."));
        aDialog.dismiss();
    }

    private static void cancelBind(BindUserInfo bindUserInfo, PbAlertDialog aDialog, View view) {
        // Cancel hands the same BindUserInfo back to the manager before closing the alert.
        PbBindAccountManager.getInstance().onUserCancel(bindUserInfo);
        aDialog.dismiss();
    }

    @Override
    public void onMHallAdequacy(String mHallContent, String linkContent) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PbAlertDialog dialog = new PbAlertDialog(activity);
        dialog.builder().setCancelable(false).setTitle("提示")
                .setMsg(mHallContent).setPositiveButton("确定", v -> jumpToFunction(activity, linkContent, dialog, v))
                .setNegativeButton("取消", v -> dismissAlertDialog(dialog, v)).setCanceledOnTouchOutside(false).show();
    }

    private static void jumpToFunction(Activity activity, String linkContent, PbAlertDialog dialog, View view) {
        // The cast requires the activity that was on top when the alert was built to be a
        // FragmentActivity; linkContent goes to jumpTo unchanged.
        new FunctionNavigator((FragmentActivity) activity).jumpTo(linkContent);
        dialog.dismiss();
    }

    private static void dismissAlertDialog(PbAlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Each call returns a new wrapper, but every wrapper from this instance drives the same
     * progressDialog field, so dismissProgress on an older wrapper also closes a newer dialog.
     */
    public BindingProgress getBindingProgress(final String message) {
        return new BindingProgress() {
            @Override
            public void showProgress() {
                showProgressDialog(message);
            }

            @Override
            public void dismissProgress() {
                closeProgressDialog();
            }
        };
    }

    /**
     * 打开全局阻塞加载框
     */
    protected void showProgressDialog(String message) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Any earlier dialog is closed and dropped first, so the next one is built on the
        // current activity with the new message.
        closeProgressDialog();
        // After the close above, the field is always null here, so a new dialog is built on the
        // current activity each time.
        if (progressDialog == null) {
            progressDialog = new Dialog(activity, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            // A null or empty message keeps the text from pb_list_loading.
            if (!TextUtils.isEmpty(message)) {
                TextView loading_text = progressDialog.findViewById(R.id.loading_text);
                loading_text.setText(message);
            }
            // Back cannot close it; only closeProgressDialog removes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * 关闭阻塞加载框
     */
    protected void closeProgressDialog() {
        // This runs even with no live activity, so the reference is always dropped.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
