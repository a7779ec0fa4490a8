package com.galrero.pbkit.startup;

import com.galrero.pbkit.upgrade.PbUpgradeManager;

/**
 * The app side of the startup controller: progress, upgrade dialogs and the end of the startup
 * tasks are reported here.
 */
public interface PbStartupUIListener {

    void init(PbStartupController controller);

    void showDialog(PbStartupController.Dialog type, String msg, PbUpgradeManager.PbUpdateInfo updateInfo, boolean isDefaultTask, int taskId);

    void dismissDialog(PbStartupController.Dialog type);

    void showMainScreen();

    void onStartupProcess(PbStartupController.STARTUP_ACTION type, PbStartupController.STARTUP_STATE state, int progress);

    void onStartupFinish();

    void onTaskFinish(String taskName);

    void onFailure(PbStartupController.STARTUP_ACTION type, int code, String msg);
}
