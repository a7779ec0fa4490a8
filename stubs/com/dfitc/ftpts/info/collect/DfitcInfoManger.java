// Stand-in for the DFITC counter's terminal-information collection SDK (com.dfitc.ftpts.info.collect.DfitcInfoManger).
// The SDK encrypts the terminal's details with the exchange's key; that key is not here, so this stand-in returns
// the details it can read from the host in plain text.
package com.dfitc.ftpts.info.collect;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

public class DfitcInfoManger {
    public static byte[] getSystemInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String info = "OS=Android " + Build.VERSION.RELEASE + ";MODEL=" + Build.MANUFACTURER + " " + Build.MODEL
                + ";ID=" + (androidId == null ? "" : androidId);
        return info.getBytes(StandardCharsets.UTF_8);
    }
}
