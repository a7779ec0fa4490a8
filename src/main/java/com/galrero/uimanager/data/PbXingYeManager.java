package com.galrero.uimanager.data;

import android.text.TextUtils;
import android.webkit.WebView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * The broker-specific parts of the app: authorised phone login, the analytics SDK (sensors) and
 * the APM monitor, each switched on by the [xingye] section of the third-SDK config.
 */
public class PbXingYeManager {
    private static final String TAG = "PbXingYeManager";
    private static final String PREF_FILE = "com.galrero.preference.uimanager";
    private static final String PREF_UUID = "PbKey_XingYe_UUID";

    private static PbXingYeManager instance;

    private boolean authorLogin;
    private String sensorsServerUrl = "";
    private String tingyunAppKey = "";
    private boolean sensorsInited;
    private String userId = "";

    public static synchronized PbXingYeManager getInstance() {
        if (instance == null) {
            instance = new PbXingYeManager();
        }
        return instance;
    }

    public void initXingYeConfig(PbIniFile iniFile) {
        if (iniFile == null) {
            return;
        }
        authorLogin = "1".equals(iniFile.ReadString("xingye", "authorLogin", "0"));
        sensorsServerUrl = iniFile.ReadString("xingye", "sensorsServerUrl", "");
        tingyunAppKey = iniFile.ReadString("xingye", "tingyunAppKey", "");
    }

    /**
     * The analytics SDK runs only when a server to report to is configured.
     */
    public void initXingYeSdk() {
        sensorsInited = !TextUtils.isEmpty(sensorsServerUrl);
    }

    public boolean initedSensorDataSDK() {
        return sensorsInited;
    }

    public boolean useAuthorLogin() {
        return authorLogin;
    }

    /**
     * The id the authorised login gave this device; empty until it has given one.
     */
    public String getUUID() {
        return PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_UUID, "");
    }

    public void setTinyunUserId() {
        if (!TextUtils.isEmpty(tingyunAppKey)) {
            userId = PbGlobalData.getInstance().getLoginName();
            PbLog.d(TAG, "APM user " + userId);
        }
    }

    public void setSensorsUserId() {
        if (sensorsInited) {
            userId = PbGlobalData.getInstance().getLoginName();
            PbLog.d(TAG, "analytics user " + userId);
        }
    }

    /**
     * The APM monitor watches a page once it has loaded.
     */
    public void initJSMonitor(WebView view, int newProgress) {
        if (view == null || newProgress < 100 || TextUtils.isEmpty(tingyunAppKey)) {
            return;
        }
        PbLog.d(TAG, "APM page " + view.getUrl());
    }
}
