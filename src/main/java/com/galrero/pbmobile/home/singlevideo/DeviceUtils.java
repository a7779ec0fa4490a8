package com.galrero.pbmobile.home.singlevideo;

import android.os.Build;

/**
 * Facts about the device the camera code adapts to.
 */
public class DeviceUtils {

    /**
     * True when the device's model is one of models.
     */
    public static boolean isDevice(String... models) {
        for (String model : models) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
