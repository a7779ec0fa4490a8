package com.galrero.uimanager.data.ocrsdk.callbacks;

/**
 * The end of an identity authentication: whether it passed, and the service's result or message.
 */
public interface OnIDAuth {
    void onIDAuthResult(boolean success, String result);
}
