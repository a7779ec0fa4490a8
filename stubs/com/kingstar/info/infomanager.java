// Stand-in for the Kingstar counter's terminal-information collection SDK (com.kingstar.info.infomanager). The SDK
// encrypts the terminal's details with the exchange's key; that key is not here, so this stand-in returns the
// details it can read from the host in plain text.
package com.kingstar.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

public class infomanager {
    public static byte[] KingStar_GetSystemInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String info = "Android|" + Build.VERSION.RELEASE + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|"
                + (androidId == null ? "" : androidId);
        return info.getBytes(StandardCharsets.UTF_8);
    }
}
