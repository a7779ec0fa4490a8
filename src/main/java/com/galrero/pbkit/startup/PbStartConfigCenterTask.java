/*
 * Runs as an asynchronous startup task. run() only sends the request, and the task ends in
 * finish(). finish() is called at once when the configuration centre is off, or later from the
 * success or failure callback.
 */
package com.galrero.pbkit.startup;

import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.startup.task.PbTask;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Fetches the chosen company's configuration from the configuration centre, when
 * PbThirdSDKConfig.cfg enables one; finishes at once otherwise.
 */
public class PbStartConfigCenterTask extends PbTask {

    private final PbIStartupTaskListener listener;

    public PbStartConfigCenterTask(String name, PbIStartupTaskListener listener) {
        super(name);
        this.listener = listener;
    }

    /**
     * Returning true stops PbTask.execute from finishing the task when run() returns, so later
     * tasks wait for the reply.
     */
    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    public void run() {
        if (!PbGlobalData.getInstance().getConfigCenterEnabled()) {
            finish();
            return;
        }
        if (listener != null) {
            listener.onProcess(PbStartupController.STARTUP_ACTION.PB_CONFIG_CENTER, PbStartupController.STARTUP_STATE.START_UPGRADE_CONFIGCENTER, 5);
        }
        // The chosen company id wins; a null or empty one falls back to the global id.
        String jgid = PbJgManager.getInstance().getChosenJGID();
        if (jgid == null || jgid.isEmpty()) {
            jgid = PbGlobalData.getInstance().getJGID();
        }
        PbConfigCenterUtils.getInstance(PbGlobalData.getInstance().getContext()).requestConfigCenter(new PbConfigCenterUtils.OnConfigCenterUpdateCallback() {
            @Override
            public void onConfigUpdateSuccess() {
                if (listener != null) {
                    listener.onSuccess(PbStartupController.STARTUP_ACTION.PB_CONFIG_CENTER);
                }
                finish();
            }

            @Override
            public void onConfigUpdateFail() {
                if (listener != null) {
                    // Failure is reported with code -1 and a fixed text, and the task still
                    // finishes, so the startup goes on.
                    listener.onFailure(PbStartupController.STARTUP_ACTION.PB_CONFIG_CENTER, -1, "config center update failed");
                }
                finish();
            }
        }, jgid);
    }

    /**
     * onFinish reaches the listener before notifyFinished, so the listener hears the end before
     * any later task is submitted.
     */
    private void finish() {
        if (listener != null) {
            listener.onFinish(PbStartupController.STARTUP_ACTION.PB_CONFIG_CENTER);
        }
        notifyFinished();
    }
}
