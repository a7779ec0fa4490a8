package com.galrero.uimanager.data.cloudtrade.interfaces;

public interface TJDRequestCallback {
    void onRequestBack(boolean p0, String p1);
}
