package com.galrero.uimanager.data;

/**
 * Install attribution values (SDK app key and scheme, channel QDH, branch YYB) kept for the open-account
 * pages; empty until the attribution SDK hands some over.
 */
public class PbShareInstallDataManager {

    private static PbShareInstallDataManager instance;

    private String shareInstallAppKey = "";
    private String shareInstallQDH = "";
    private String shareInstallYYB = "";
    private String shareInstallAppScheme = "";

    public static synchronized PbShareInstallDataManager getInstance() {
        if (instance == null) {
            instance = new PbShareInstallDataManager();
        }
        return instance;
    }

    public String getShareInstallAppKey() { return shareInstallAppKey; }
    public String getShareInstallQDH() { return shareInstallQDH; }
    public String getShareInstallYYB() { return shareInstallYYB; }
    public String getShareInstallAppScheme() { return shareInstallAppScheme; }

    public void clear() {
        shareInstallQDH = "";
        shareInstallYYB = "";
    }
}
