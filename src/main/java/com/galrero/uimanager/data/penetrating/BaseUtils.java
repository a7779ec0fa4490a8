/*
 * Base64-encodes a string (in the default charset) or a byte array, without line breaks. A null
 * string gives "", and any other string is logged before encoding.
 */
package com.galrero.uimanager.data.penetrating;

import android.util.Base64;

import com.galrero.commutils.fileutils.PbLog;

public class BaseUtils {

    public static String base64encode(String src) {
        if (src == null) {
            return "";
        }
        PbLog.d("PbDeviceMonitor", " before base64:" +
                ""+ src);
        return Base64.encodeToString(src.getBytes(), Base64.NO_WRAP);
    }

    public static String base64encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
