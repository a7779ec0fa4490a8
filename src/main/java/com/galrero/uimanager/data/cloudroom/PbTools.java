package com.galrero.uimanager.data.cloudroom;

public class PbTools {
    public static String getTimeStr(int p0) { return null; }
}
