package com.galrero.uimanager.data;


public class PbTradeJSDManager {
    private static PbTradeJSDManager instance;

    public static synchronized PbTradeJSDManager getInstance() {
        if (instance == null) {
            instance = new PbTradeJSDManager();
        }
        return instance;
    }
}
