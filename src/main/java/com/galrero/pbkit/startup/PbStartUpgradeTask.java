/*
 * Wraps the upgrade session in an asynchronous startup task. The caller's listener gets onStart,
 * then every state the manager reports, and the task finishes only from the state callback.
 */
package com.galrero.pbkit.startup;

import com.galrero.pbkit.startup.task.PbTask;
import com.galrero.pbkit.upgrade.PbIUpgradeStateListener;
import com.galrero.pbkit.upgrade.PbUpgradeManager;

/**
 * Runs the upgrade check through PbUpgradeManager and ends when the upgrade session reports its
 * end (state 1001). Every state is passed on to the listener.
 */
public class PbStartUpgradeTask extends PbTask {

    private final PbIUpgradeStateListener listener;

    public PbStartUpgradeTask(String name, PbIUpgradeStateListener listener) {
        super(name);
        this.listener = listener;
    }

    /**
     * Without this, PbTask.execute would finish the task as soon as startUpgrade returns.
     */
    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStart();
        }
        PbUpgradeManager.getInstance().startUpgrade(new PbIUpgradeStateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpgradeStateChanged(int state, String updateTip, PbUpgradeManager.PbUpdateInfo updateInfo, boolean isShowResUpdateTip, int updateSize) {
                if (listener != null) {
                    listener.onUpgradeStateChanged(state, updateTip, updateInfo, isShowResUpdateTip, updateSize);
                }
                // The state is forwarded before this check, so the listener sees 1001 before the
                // project is told; until 1001 arrives, tasks after this one wait.
                if (state == 1001) {
                    notifyFinished();
                }
            }
        });
    }
}
