package com.galrero.pbkit.startup;

import com.galrero.pbkit.startup.task.PbTask;

/**
 * The silent batch download step of the startup. This version of the app names no batch of
 * resources, so the step reports its progress and ends.
 */
public class PbStartBatchDownloadTask extends PbTask {

    private final PbIStartupTaskListener listener;

    public PbStartBatchDownloadTask(String name, PbIStartupTaskListener listener) {
        super(name);
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onProcess(PbStartupController.STARTUP_ACTION.PB_BATCH_DOWNLOAD, PbStartupController.STARTUP_STATE.START_UPGRADE_BATCH, 15);
            listener.onFinish(PbStartupController.STARTUP_ACTION.PB_BATCH_DOWNLOAD);
        }
    }
}
