package com.galrero.uimanager.data.tools;

public class PbTimeAdjust {
    public Object dstTimeZone;
    public Object srcTimeZone;
    public Object timeZoneFix;
    public Object zoneInfo;
}
