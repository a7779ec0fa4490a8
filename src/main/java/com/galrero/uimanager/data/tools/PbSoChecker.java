package com.galrero.uimanager.data.tools;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Whether the OCR SDK's native libraries ship with the app.
 */
public class PbSoChecker {

    /**
     * True when the app's native library folder holds an OCR or face library, or when the face SDK
     * built into the app has no native code to load.
     */
    public static boolean checkOCRSoExist(Context context) {
        if (!faceSdkIsNative()) {
            return true;
        }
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

    private static boolean faceSdkIsNative() {
        try {
            for (Method method : Class.forName("com.priderex.face.LivenessActivity").getDeclaredMethods()) {
                if (Modifier.isNative(method.getModifiers())) {
                    return true;
                }
            }
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }
}
