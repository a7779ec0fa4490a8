package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.os.Looper;
import android.view.Gravity;

import com.galrero.commutils.fileutils.PbLog;

import java.util.Collection;
import java.util.Map;

public class OptionStockUtils {

    /**
     * Gravity of a config "pos"/"position" value: "left", "right", anything else centred.
     */
    public static int getGravity(String pos) {
        if ("left".equalsIgnoreCase(pos)) {
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        if ("right".equalsIgnoreCase(pos)) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        return Gravity.CENTER;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Logs the message when called on the main thread, where this work should not run.
     */
    public static void checkIfMainThread(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            PbLog.e("OptionStockUtils", message);
        }
    }
}
