package com.galrero.uimanager.data.ocrsdk.priderex;

// GENERATED-STAGE
public class Utils {
    public static boolean isEmpty(String[] p0) { return false; }
}
