// Stand-in for the JCore SDK's settings entry (cn.jiguang.api.JCoreInterface): only keeps the setting.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    private static boolean sWakeEnable = true;

    public static void setWakeEnable(Context context, boolean enable) {
        sWakeEnable = enable;
    }
}
