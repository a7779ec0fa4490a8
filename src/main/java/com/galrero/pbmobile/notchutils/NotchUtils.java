package com.galrero.pbmobile.notchutils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen cut-out (notch) handling for full-screen landscape pages.
 */
public class NotchUtils {
    /** Width of the cut-out side in pixels, set by {@link #shouldProcessNotch}. */
    public static int offsetForNotch = 0;

    /**
     * True when the window has a cut-out; the page then keeps its content clear of it by
     * offsetForNotch pixels.
     */
    public static boolean shouldProcessNotch(Activity activity) {
        offsetForNotch = 0;
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        if (cutout == null) {
            return false;
        }
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(attrs);
        offsetForNotch = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
        return offsetForNotch > 0;
    }

    public static void cancelProcessNotch(Activity activity) {
        offsetForNotch = 0;
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(attrs);
    }
}
