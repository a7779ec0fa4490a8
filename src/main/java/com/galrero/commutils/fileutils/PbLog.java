/*
 * Sends debug, info and error lines to Android's logcat under the tag "PbLog" unless a tag is
 * given, and only while enableLog is true.
 */
package com.galrero.commutils.fileutils;

import android.util.Log;

public class PbLog {
    private static final String DEFAULT_TAG = "PbLog";

    /**
     * Shared by every caller in the process, so setLogCat or a direct write turns all three levels
     * on or off at once.
     */
    public static boolean enableLog = true;

    public static void setLogCat(boolean enable) {
        enableLog = enable;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enableLog) {
            // String.valueOf writes a null msg as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enableLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enableLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
