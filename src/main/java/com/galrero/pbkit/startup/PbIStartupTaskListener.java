/*
 * Callbacks a startup step uses to report, each tagged with its action, progress with a
 * percentage, success, failure with a code and text, and its end.
 */
package com.galrero.pbkit.startup;

public interface PbIStartupTaskListener {

    void onProcess(PbStartupController.STARTUP_ACTION action, PbStartupController.STARTUP_STATE state, int percentage);

    void onSuccess(PbStartupController.STARTUP_ACTION action);

    void onFailure(PbStartupController.STARTUP_ACTION action, int errCode, String errInfo);

    void onFinish(PbStartupController.STARTUP_ACTION action);
}
