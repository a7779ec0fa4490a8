// Stand-in for the Apex (Dingdian) counter's terminal-information collection SDK
// (com.apexsoft.deviceinfo.library.DeviceInfo). The SDK encrypts the terminal's details with the counter's RSA key;
// that key is not here, so this stand-in returns the details it can read from the host in plain text, with no key
// version.
package com.apexsoft.deviceinfo.library;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public DeviceResult getInfo(int type, int flag) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String info = "Android;" + Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + ";" + Build.MODEL + ";"
                + (androidId == null ? "" : androidId);
        return new DeviceResult(0, info, "");
    }
}
