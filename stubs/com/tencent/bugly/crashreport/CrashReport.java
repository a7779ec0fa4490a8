// Stand-in for the Bugly crash-reporting SDK (com.tencent.bugly.crashreport.CrashReport). The SDK uploads crashes
// to Bugly's server; with no server here nothing is uploaded and crashes go to the default handler as before.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
