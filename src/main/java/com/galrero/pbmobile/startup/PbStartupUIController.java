/*
 * Connects PbKit's startup process to this app's UI: it is the registered startup listener, turns
 * dialog requests into alert dialogs and passes task progress to a PbStartTaskCallback.
 * initContext must come first, because it stores the activity and a main-looper Handler in static
 * fields and registers with PbKitMain. destroyContext clears those fields, dismisses open dialogs,
 * unregisters and drops the singleton. Each event is posted through the handler as it was on
 * entry, and returns silently when there is none. Dialog buttons report the user's choice back to
 * the controller received in init through handleAction, along with the task id and default-task
 * flag.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.startup.PbStartupUIListener;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbUpgradeAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * PbKit与应用层对话框处理，对应单例
 */
public class PbStartupUIController implements PbStartupUIListener {

    private static final String TAG = "PbStartupUIController";

    /**
     * Created lazily; destroyContext sets it to null, so the next getInstance builds a fresh
     * object without the old dialogs, callback or controller.
     */
    private static PbStartupUIController instance = null;


    /**
     * Null before initContext and after destroyContext; every event copies it into a local before
     * checking it, so the handler checked is the one used for posting.
     */
    private static Handler mainHandler = null;
    /**
     * Posted runnables read this field when they run, not when they are posted, so they see a
     * destroyContext that happened in between.
     */
    private static Activity activity = null;
    private PbAlertDialog alertDialog;
    private PbUpgradeAlertDialog upgradeAlertDialog;
    private PbStartTaskCallback taskCallback;

    /**
     * Set only through init. Every dialog button reports through it, so init must have run before
     * any dialog is shown.
     */
    private PbStartupController startupController;

    private PbStartupUIController() {

    }

    /**
     * 获取单例
     *
     * @return PbStartupUIController
     */
    public synchronized static PbStartupUIController getInstance() {
        if (instance == null) {
            instance = new PbStartupUIController();
        }
        return instance;
    }

    public void initContext(Activity activity, PbStartTaskCallback callback) {
        PbStartupUIController.activity = activity;
        this.taskCallback = callback;
        // Bound to the main looper, so the dialogs and callbacks posted below run on the UI thread
        // whichever thread PbKit reports from.
        mainHandler = new Handler(activity.getMainLooper());

        // getInstance returns this same object as long as it is the live singleton.
        PbKitMain.getInstance().registerStartup(PbStartupUIController.getInstance());
    }

    public void destroyContext() {
        activity = null;
        mainHandler = null;
        // The dialogs are otherwise kept and reused between calls, so they are closed here before
        // the activity reference goes away.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (upgradeAlertDialog != null && upgradeAlertDialog.isShowing()) {
            upgradeAlertDialog.dismiss();
        }
        // Unregistering comes before the singleton is dropped, so PbKit stops sending events to an
        // object that no longer has an activity or handler.
        PbKitMain.getInstance().unregisterStartup();
        instance = null;
    }

    public PbStartupController getStartupController() {
        return startupController;
    }


    @Override
    public void init(PbStartupController controller) {
        this.startupController = controller;
    }


    @Override
    public void showDialog(PbStartupController.Dialog type, final String msg, final PbUpgradeManager.PbUpdateInfo pbUpdateInfo, final boolean isDefaultTask, final int taskId) {
        final Handler handler = mainHandler;
        switch (type) {
            case RES_UPGRADE_DIALOG:
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) {
                            return;
                        }
                        // Built once and reused; each call sets the message and buttons again, and
                        // a dialog that is already showing is dismissed and then shown again with
                        // the new content.
                        if (alertDialog == null) {
                            alertDialog = new PbAlertDialog(activity)
                                    .builder()
                                    .setTitle("发现新资源")
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setNegBtnKeepDialog(false);
                        }
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        alertDialog.setMsg(msg);
                        // The positive button is labelled skip and reports IGNORE, and the
                        // negative button is labelled update and reports CONFIRM. The colour is
                        // opaque ARGB.
                        alertDialog.setPositiveButton("跳过", v -> ignoreAction(taskId, isDefaultTask, v))
                                .setNegativeButton("立即更新", v -> confirmAction(taskId, isDefaultTask, v))
                                .setButtonColor(0xff006fff);
                        alertDialog.show();
                    }

                    // Reports the ignore choice with the task id and default flag captured from
                    // this showDialog call.
                    private void ignoreAction(int taskId, boolean isDefaultTask, View view) {
                        startupController.handleAction(PbStartupController.STARTUP_ACTION.PB_UPGRADE_RES_IGNORE, taskId, isDefaultTask);
                    }

                    private void confirmAction(int taskId, boolean isDefaultTask, View view) {
                        startupController.handleAction(PbStartupController.STARTUP_ACTION.PB_UPGRADE_RES_CONFIRM, taskId, isDefaultTask);
                    }

                });
                break;
            case APK_UPGRADE_FORCE_DIALOG:
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) {
                            return;
                        }
                        //弹出对话框提示用户下载安装
                        if (upgradeAlertDialog == null) {
                            // This one dialog object serves both the forced and the optional
                            // upgrade, and each case sets its own button and checkbox state on it.
                            upgradeAlertDialog = new PbUpgradeAlertDialog(activity)
                                    .builder()
                                    .setCancelable(false).setCanceledOnTouchOutside(false);
                        }

                        // The forced upgrade hides cancel and the checkbox and keeps the dialog
                        // open after a click; since it also cannot be cancelled, the update button
                        // is the only way to act.
                        upgradeAlertDialog.setCancelVisible(View.GONE).setCheckBoxVisibale(View.GONE).keepDialogShowAfterClick(true);
                        if (upgradeAlertDialog.isShowing()) {
                            upgradeAlertDialog.dismiss();
                        }
                        // The note and version are set only when present; otherwise the dialog
                        // keeps whatever text it already had.
                        if (pbUpdateInfo != null && !TextUtils.isEmpty(pbUpdateInfo.VersionNote)) {
                            String msg = pbUpdateInfo.VersionNote;
                            upgradeAlertDialog.setContent(msg);
                        }
                        if (pbUpdateInfo != null && !TextUtils.isEmpty(pbUpdateInfo.RemoteAppVer)) {
                            // For example, RemoteAppVer "2.3.1" is shown as "V2.3.1".
                            String version = "V" + pbUpdateInfo.RemoteAppVer;
                            upgradeAlertDialog.setVersion(version);
                        }
                        upgradeAlertDialog.setPositiveButton("立即更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (pbUpdateInfo != null) {
                                    //apk升级从新浏览器中获取解决
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // Info is used as the download address and opened with
                                    // ACTION_VIEW; if no app can handle it, the exception is
                                    // caught and the confirm is still reported.
                                    intent.setData(Uri.parse(pbUpdateInfo.Info));
                                    try {
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    // Reported only when update info exists; with null info the
                                    // button does nothing and the dialog stays open.
                                    startupController.handleAction(PbStartupController.STARTUP_ACTION.PB_APK_UPGRADE_FORCE_CONFIRM, taskId, isDefaultTask);
                                }

                            }
                        });
                        upgradeAlertDialog.show();
                    }
                });
                break;
            case APK_UPGRADE_UNFORCE_DIALOG:
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) {
                            return;
                        }
                        //弹出对话框提示用户下载安装
                        if (upgradeAlertDialog == null) {
                            upgradeAlertDialog = new PbUpgradeAlertDialog(activity)
                                    .builder()
                                    .setCancelable(false).setCanceledOnTouchOutside(false);
                        }

                        // The optional upgrade starts each time with the "don't remind me about
                        // this update" box unchecked.
                        upgradeAlertDialog.setCheckBox(false, "不再提示本次更新");
                        if (upgradeAlertDialog.isShowing()) {
                            upgradeAlertDialog.dismiss();
                        }
                        if (pbUpdateInfo != null && !TextUtils.isEmpty(pbUpdateInfo.VersionNote)) {
                            String msg = pbUpdateInfo.VersionNote;
                            upgradeAlertDialog.setContent(msg);
                        }
                        if (pbUpdateInfo != null && !TextUtils.isEmpty(pbUpdateInfo.RemoteAppVer)) {
                            String version = "V" + pbUpdateInfo.RemoteAppVer;
                            upgradeAlertDialog.setVersion(version);
                        }
                        upgradeAlertDialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //取消
                                if (upgradeAlertDialog.getCheckBoxChecked()) {
                                    if (pbUpdateInfo != null) {
                                        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", pbUpdateInfo.RemoteAppVer);
                                    } else {
                                        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", "");
                                    }
                                }
                                startupController.handleAction(PbStartupController.STARTUP_ACTION.PB_APK_UPGRADE_UNFORCE_CANCEL, taskId, isDefaultTask);
                            }
                        }).setPositiveButton("立即更新", new View.OnClickListener() {//更新
                            @Override
                            public void onClick(View v) {
                                if (pbUpdateInfo != null) {
                                    //apk升级从新浏览器中获取解决
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(pbUpdateInfo.Info));
                                    try {
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    // As with the forced case, nothing happens without update
                                    // info, but here a confirm reports the unforced action.
                                    startupController.handleAction(PbStartupController.STARTUP_ACTION.PB_APK_UPGRADE_UNFORCE_CONFIRM, taskId, isDefaultTask);
                                }
                            }
                        });

                        upgradeAlertDialog.show();
                    }
                });
                break;
            default:
                break;
        }

    }


    /**
     * Every dialog type falls through to a break, so dismiss requests have no effect; dialogs
     * close only through their buttons, the next show or destroyContext.
     */
    @Override
    public void dismissDialog(PbStartupController.Dialog type) {
        switch (type) {
            case APK_UPGRADE_FORCE_DIALOG:
            case APK_UPGRADE_UNFORCE_DIALOG:
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing; the main screen is reached through the PB_UPGRADE_FINISH event sent by
     * onStartupFinish.
     */
    @Override
    public void showMainScreen() {
    }

    @Override
    public void onStartupProcess(final PbStartupController.STARTUP_ACTION type, final PbStartupController.STARTUP_STATE state, final int progress) {
        final Handler handler = mainHandler;
        // Only these three actions reach the UI callback; all others are dropped.
        switch (type) {
            /**
             * 以下通知启动任务进度通知ui层
             */
            case PB_CONFIG_CENTER:
            case PB_BATCH_DOWNLOAD:
            case PB_UPGRADE_START:
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the runnable runs, so progress that arrives after the
                        // activity starts finishing is dropped.
                        if (activity != null && !activity.isFinishing() && taskCallback != null) {
                            taskCallback.onStartupProcess(type, state, progress);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public void onStartupFinish() {
        //服务器检查完毕，通知UI层进行初始化以及加载主界面
        final Handler handler = mainHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (taskCallback != null) {
                    // Finishing is reported as PB_UPGRADE_FINISH with state START_UPGRADE and
                    // progress -1, so the callback must recognise it by the action. Unlike
                    // progress events, it does not check the activity.
                    taskCallback.onStartupProcess(PbStartupController.STARTUP_ACTION.PB_UPGRADE_FINISH, PbStartupController.STARTUP_STATE.START_UPGRADE, -1);
                }
            }
        });

    }

    /**
     * Left empty: task completion content is not shown to the user.
     */
    @Override
    public void onTaskFinish(String content) {

    }

    /**
     * Left empty: startup failures produce no dialog or callback here.
     */
    @Override
    public void onFailure(PbStartupController.STARTUP_ACTION type, final int code, String msg) {

    }

}
