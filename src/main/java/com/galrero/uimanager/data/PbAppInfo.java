package com.galrero.uimanager.data;

public class PbAppInfo {
    public Object appCompanyName;
    public Object appCopyRight;
    public Object appHomeTitle;
    public String[] appLoadArr;
    public String appLoadVersion;
    public Object appPreference;
    public Object appReleaseDate;
    public Object myHelpViewURL;
    private String appPreferenceName;
    public String[] getAppLoadArr() { return appLoadArr; }
    public String getAppPreferenceName() { return appPreferenceName; }
    public void setAppLoadArr(String[] p0) { this.appLoadArr = p0; }
}
