package com.galrero.uimanager.data.ocrsdk.priderex;

public class Utils {
    public static boolean isEmpty(String[] p0) { return false; }
}
