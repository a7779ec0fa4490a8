package com.galrero.uimanager.data.tools;

public class PbChineseToPinyinHelper {
    private static PbChineseToPinyinHelper instance;

    public static synchronized PbChineseToPinyinHelper getInstance() {
        if (instance == null) {
            instance = new PbChineseToPinyinHelper();
        }
        return instance;
    }
}
