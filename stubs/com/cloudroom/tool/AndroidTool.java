// Stand-in for the CloudRoom video SDK's helper (com.cloudroom.tool.AndroidTool): whether an app's process is in the
// foreground.
package com.cloudroom.tool;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AndroidTool {
    public static boolean isAppForground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
