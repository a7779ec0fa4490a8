// Stand-in for the Hundsun counter's terminal-information collection SDK (com.hundsun.base.HsSysInfoUtils). The SDK
// encrypts the terminal's details with the exchange's key; that key is not here, so this stand-in returns the
// details it can read from the host in plain text, and reports which of them it could not read.
package com.hundsun.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class HsSysInfoUtils {
    private static final HsSysInfoUtils INSTANCE = new HsSysInfoUtils();

    private String sysInfo = "";
    private String completion = "";
    private String abnormalType = "";
    private String detailError = "";

    public static HsSysInfoUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String[] fields = {Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, androidId};
        StringBuilder info = new StringBuilder("Android");
        StringBuilder done = new StringBuilder();
        int missing = 0;
        for (String field : fields) {
            info.append('|').append(field == null ? "" : field);
            boolean read = !TextUtils.isEmpty(field);
            done.append(read ? '1' : '0');
            if (!read) {
                missing++;
            }
        }
        sysInfo = info.toString();
        completion = done.toString();
        abnormalType = missing == 0 ? "0" : "1";
        detailError = missing == 0 ? "" : missing + " field(s) not readable";
    }

    public synchronized String getSysInfo() {
        return sysInfo;
    }

    public synchronized String getSysInfoCompletion() {
        return completion;
    }

    public synchronized String getAbnormalType() {
        return abnormalType;
    }

    public synchronized String getDetailError() {
        return detailError;
    }
}
