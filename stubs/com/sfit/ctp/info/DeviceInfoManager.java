// Stand-in for the CTP counter's terminal-information collection SDK (com.sfit.ctp.info.DeviceInfoManager). The
// SDK encrypts the terminal's details with the exchange's key; that key is not here, so this stand-in returns the
// details it can read from the host in plain text.
package com.sfit.ctp.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

public class DeviceInfoManager {
    public static byte[] getCollectInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String info = "Android@" + Build.VERSION.RELEASE + "@" + Build.MANUFACTURER + "@" + Build.MODEL + "@"
                + (androidId == null ? "" : androidId);
        return info.getBytes(StandardCharsets.UTF_8);
    }
}
