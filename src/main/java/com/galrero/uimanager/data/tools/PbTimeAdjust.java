package com.galrero.uimanager.data.tools;

// GENERATED-STAGE
public class PbTimeAdjust {
    public Object dstTimeZone;
    public Object srcTimeZone;
    public Object timeZoneFix;
    public Object zoneInfo;
}
