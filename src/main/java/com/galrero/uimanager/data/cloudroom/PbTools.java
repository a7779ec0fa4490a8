package com.galrero.uimanager.data.cloudroom;

import java.util.Locale;

/**
 * Small helpers of the video-room screens.
 */
public class PbTools {

    /**
     * A duration in seconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String getTimeStr(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }
}
