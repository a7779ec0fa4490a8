/*
 * One boolean preference, true by default, means the screen may sleep; keepScreenLongLight reads
 * it and sets or clears FLAG_KEEP_SCREEN_ON on the activity's window, so a window already open
 * follows a changed setting only when keepScreenLongLight runs again.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * The "keep the screen lit" setting and applying it to an activity's window.
 */
public class PbScreenLongLightUtils {
    private static final String PREF_FILE = "MySettingConfig";
    private static final String PREF_KEY = "PREF_KEY_IS_SCREEN_AUTO_SLEEP";

    public static boolean isScreenAutoSleep() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, PREF_KEY, true);
    }

    /**
     * Stores false under the auto-sleep key, which keeps the screen on.
     */
    public static void setScreenLongLight() {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, PREF_KEY, false);
    }

    public static void setScreenAutoSleep() {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, PREF_KEY, true);
    }

    /**
     * Does nothing without an activity or window; otherwise applies the stored setting every time
     * it is called.
     */
    public static void keepScreenLongLight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (isScreenAutoSleep()) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
