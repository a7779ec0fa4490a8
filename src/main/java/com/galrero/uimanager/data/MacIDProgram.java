package com.galrero.uimanager.data;

import android.content.Context;

public class MacIDProgram {
    public static String getLocalMacAddressFromWifiInfo(Context p0) { return null; }
    public static String getMacAddress(Context p0) { return null; }
    public static String getMacAddress() { return null; }
}
