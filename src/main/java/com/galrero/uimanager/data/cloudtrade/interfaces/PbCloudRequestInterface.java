package com.galrero.uimanager.data.cloudtrade.interfaces;

import net.minidev.json.JSONObject;

public interface PbCloudRequestInterface {
    boolean isProcessServerError();
    boolean isServerErrorKeepSilent();
    void onDisconnect();
    void onReturn(JSONObject p0);
    void onStop();
    void onTimeOut();
}
