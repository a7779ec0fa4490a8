/*
 * Reads the status bar height in pixels from the platform's dimension resource.
 */
package com.galrero.pbmobile.notchutils;

import android.content.Context;

public class SizeUtils {

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the context is null or the resource is not found.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
