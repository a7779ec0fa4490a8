package com.galrero.uimanager.data.tools;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Whether the OCR SDK's native libraries ship with the app.
 */
public class PbSoChecker {

    /**
     * True when the app's native library folder holds an OCR or face library.
     */
    public static boolean checkOCRSoExist(Context context) {
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().nativeLibraryDir == null) {
            return false;
        }
        File[] libs = new File(context.getApplicationInfo().nativeLibraryDir).listFiles();
        if (libs == null) {
            return false;
        }
        for (File lib : libs) {
            String name = lib.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".so") && (name.contains("ocr") || name.contains("face"))) {
                return true;
            }
        }
        return false;
    }
}
