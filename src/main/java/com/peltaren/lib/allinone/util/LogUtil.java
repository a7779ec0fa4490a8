package com.peltaren.lib.allinone.util;

import android.util.Log;

import com.peltaren.lib.allinone.AllInOneSdk;

/**
 * The panel's log; written only in debug mode.
 */
public class LogUtil {
    private static final String TAG = "AllInOne";

    public static void e(String msg) {
        if (AllInOneSdk.IsDebug()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
