package com.galrero.uimanager.data.cloudroom;

// GENERATED-STAGE
public class PbTools {
    public static String getTimeStr(int p0) { return null; }
}
