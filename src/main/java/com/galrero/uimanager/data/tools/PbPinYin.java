package com.galrero.uimanager.data.tools;

public class PbPinYin {
    public static Object pinyinFirstLetter(char p0) { return null; }
}
