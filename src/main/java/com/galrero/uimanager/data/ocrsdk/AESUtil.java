package com.galrero.uimanager.data.ocrsdk;

public class AESUtil {
    public static String getDecryptString(String p0) { return null; }
    public static String getEncryptString(String p0) { return null; }
}
