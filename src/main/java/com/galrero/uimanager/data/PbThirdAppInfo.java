/*
 * Public-field holder of a packageName, a downloadUrl and noticeInfo text.
 */
package com.galrero.uimanager.data;

public class PbThirdAppInfo {
    public String downloadUrl;
    public String noticeInfo;
    public String packageName;
}
