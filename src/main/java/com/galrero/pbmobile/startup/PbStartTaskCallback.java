package com.galrero.pbmobile.startup;

import com.galrero.pbkit.startup.PbStartupController;

/**
 * Receives the progress of the startup tasks run by {@link PbStartupUIController}.
 */
public interface PbStartTaskCallback {
    void onStartupProcess(PbStartupController.STARTUP_ACTION startupAction, PbStartupController.STARTUP_STATE startupState, int percentValue);
}
