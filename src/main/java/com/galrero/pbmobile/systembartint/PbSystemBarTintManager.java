/*
 * Reads the status bar height from the platform's own dimension resource for an activity; the
 * translucency flags passed in do not change the result.
 */
package com.galrero.pbmobile.systembartint;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Measures of the system bars of an activity's window.
 */
public class PbSystemBarTintManager {

    public static class SystemBarConfig {
        private final int statusBarHeight;

        public SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
            statusBarHeight = getInternalDimensionSize(activity.getResources(), "status_bar_height");
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        private static int getInternalDimensionSize(Resources res, String key) {
            int resourceId = res.getIdentifier(key, "dimen", "android");
            // A name the platform does not define gives identifier 0, so the height comes back as
            // 0 instead of failing.
            return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        }
    }
}
