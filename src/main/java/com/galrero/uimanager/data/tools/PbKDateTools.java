package com.galrero.uimanager.data.tools;

public class PbKDateTools {
    public static int season(String p0) { return 0; }
    public static int year(String p0) { return 0; }
}
