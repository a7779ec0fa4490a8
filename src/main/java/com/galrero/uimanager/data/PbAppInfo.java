package com.galrero.uimanager.data;

/**
 * The [appinfo] section of the third-SDK config: company, titles, dates, help page, the startup
 * images and the name of the app's preference file.
 */
public class PbAppInfo {
    public String appCompanyName;
    public String appCopyRight;
    public String appHomeTitle;
    public String[] appLoadArr;
    public String appLoadVersion;
    public String appPreference;
    public String appReleaseDate;
    public String myHelpViewURL;

    public String[] getAppLoadArr() {
        return appLoadArr;
    }

    public String getAppPreferenceName() {
        return appPreference;
    }

    public void setAppLoadArr(String[] appLoadArr) {
        this.appLoadArr = appLoadArr;
    }
}
