package com.galrero.uimanager.data;

// GENERATED-STAGE
public class PbThirdAppInfo {
    public String downloadUrl;
    public String noticeInfo;
    public String packageName;
}
