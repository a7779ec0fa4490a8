package com.galrero.uimanager.data.cloudroom;


public class PbCloudroomManager {
    private static PbCloudroomManager instance;

    public static synchronized PbCloudroomManager getInstance() {
        if (instance == null) {
            instance = new PbCloudroomManager();
        }
        return instance;
    }
}
