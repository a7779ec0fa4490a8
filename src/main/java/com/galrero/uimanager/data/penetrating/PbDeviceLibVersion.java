/*
 * Holds the parts of a device-library version string and joins them with dots. The constructor
 * sets the environment and platform. Subclasses then assign the desk, version numbers, publish
 * days and MD5 text.
 */
package com.galrero.uimanager.data.penetrating;

import android.text.TextUtils;

public class PbDeviceLibVersion {
    // 对应公司的桌面（DD,CTP）
    protected String desk;
    /** 环境信息
     * 1.	PB（项目기획，开发）
     * 2.	SC（测试）
     * 3.	UAT（用户验收）
     * 4.	PD（正式生产）
     * */
    protected String sc;
    // 平台，ANDROID:安卓，IPHONE:苹果
    protected String platform;
    // 使用version
    @Deprecated
    protected String version;
    // 是否正式环境使用对应MD5版本
    @Deprecated
    protected String libMD5Info;
    // version发布日期
    @Deprecated
    protected String publishDay;

    protected String newVersion;

    protected String newPublishDay;

    /**
     * A null or empty environment falls back to PbDeviceLibEnvi.ENVI as it is at construction
     * time, so later changes do not affect existing instances.
     */
    public PbDeviceLibVersion(String environment) {
        if (TextUtils.isEmpty(environment)) {
            this.sc = PbDeviceLibEnvi.ENVI;
        } else {
            this.sc = environment;
        }
        this.platform = PbDeviceLibEnvi.PLAT;
    }

    /**
     * 【桌面】.【环境】.【平台】.【版本号】.【发布日期】.
     */
    @Deprecated
    protected String getVersionInfo() {
        // Ends with a trailing dot, and unset fields appear as the text "null".
        return desk +
                "." +
                sc +
                "." +
                platform +
                "." +
                version +
                '.' +
                publishDay +
                ".";
    }

    /**
     * For the CTP desk in environment SC this gives CTP.SC.ANDROID.3 followed by a dot and
     * newPublishDay. Unlike getVersionInfo, it has no trailing dot.
     */
    protected String getNewVersionInfo() {
        return desk +
                "." +
                sc +
                "." +
                platform +
                "." +
                newVersion +
                '.' +
                newPublishDay;
    }
}
