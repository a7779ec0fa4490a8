package com.galrero.uimanager.data.tools;

import com.galrero.commutils.fileutils.PbIniFile;

import java.util.Date;

/**
 * Moves a time of day between a market's time zone and another one (hours east of UTC), with the
 * daylight-saving hours that daylight.ini gives per market code.
 */
public class PbTimeZone {

    public enum ENUM_LOCAL_TIME_FORMAT {
        TIME_FORMAT_HHMMSS,
        TIME_FORMAT_HHMM
    }

    private static final int LOCAL_TIME_ZONE = 8;

    /**
     * The daylight-saving hours of a market: key "fix" of the market code's section, 0 without one.
     */
    public static int getDayLightFix(String marketCode, PbIniFile dayLightIni) {
        if (dayLightIni == null || marketCode == null || marketCode.isEmpty()) {
            return 0;
        }
        return dayLightIni.ReadInt(marketCode, "fix", 0);
    }

    /**
     * The fix counts on the market side: added when converting into a zone other than the local
     * one, taken off when converting out of it. A date given is moved when the time crosses midnight.
     */
    public static int convertZoneTime(int time, ENUM_LOCAL_TIME_FORMAT format, int fix, int fromZone, int toZone, Date date) {
        int shiftHours = toZone - fromZone;
        if (toZone != LOCAL_TIME_ZONE) {
            shiftHours += fix;
        }
        if (fromZone != LOCAL_TIME_ZONE) {
            shiftHours -= fix;
        }
        boolean withSeconds = format != ENUM_LOCAL_TIME_FORMAT.TIME_FORMAT_HHMM;
        int hhmm = withSeconds ? time / 100 : time;
        int seconds = withSeconds ? time % 100 : 0;
        int minutes = (hhmm / 100) * 60 + hhmm % 100 + shiftHours * 60;
        int dayShift = 0;
        while (minutes < 0) {
            minutes += 24 * 60;
            dayShift--;
        }
        while (minutes >= 24 * 60) {
            minutes -= 24 * 60;
            dayShift++;
        }
        if (date != null && dayShift != 0) {
            date.setTime(date.getTime() + dayShift * 24L * 3600 * 1000);
        }
        int result = (minutes / 60) * 100 + minutes % 60;
        return withSeconds ? result * 100 + seconds : result;
    }
}
