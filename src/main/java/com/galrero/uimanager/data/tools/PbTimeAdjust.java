package com.galrero.uimanager.data.tools;

import com.galrero.hqunit.data.PbMarketInfoRecord;

/**
 * A time-zone conversion worked out once for a market: its info record, the zones to convert
 * between and its daylight-saving hours.
 */
public class PbTimeAdjust {
    public PbMarketInfoRecord zoneInfo;
    public short srcTimeZone;
    public short dstTimeZone;
    public int timeZoneFix;
}
