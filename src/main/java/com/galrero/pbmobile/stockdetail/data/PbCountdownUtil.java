package com.galrero.pbmobile.stockdetail.data;

import java.util.Locale;

/**
 * Text of the time left until the current K-line bar closes.
 */
public class PbCountdownUtil {

    /**
     * remainingSeconds as "mm:ss", or "hh:mm:ss" from one hour on; day and longer cycles also count
     * whole days ("1天 02:03:04"). Nothing is shown for a negative time.
     */
    public static String getCountDownString(int remainingSeconds, int cycle) {
        if (remainingSeconds < 0) {
            return "";
        }
        int days = remainingSeconds / 86400;
        int hours = remainingSeconds % 86400 / 3600;
        int minutes = remainingSeconds % 3600 / 60;
        int seconds = remainingSeconds % 60;
        String time;
        if (days > 0 || hours > 0) {
            time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            time = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        return days > 0 ? days + "天 " + time : time;
    }
}
