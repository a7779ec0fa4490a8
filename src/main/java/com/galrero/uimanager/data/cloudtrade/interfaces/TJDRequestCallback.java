package com.galrero.uimanager.data.cloudtrade.interfaces;

// GENERATED-STAGE
public interface TJDRequestCallback {
    void onRequestBack(boolean p0, String p1);
}
