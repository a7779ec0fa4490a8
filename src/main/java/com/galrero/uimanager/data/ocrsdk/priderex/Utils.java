package com.galrero.uimanager.data.ocrsdk.priderex;

/**
 * Helpers of the ID-card OCR bridge.
 */
public class Utils {

    /**
     * True for no image data.
     */
    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }
}
