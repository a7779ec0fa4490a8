/*
 * Reads a package name from the config centre, asks the package manager for that app's launch
 * intent and starts it, or shows a toast when no name is configured or the package has no launch
 * intent.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Opens the EStar trading app named in the config centre (section "EStar", key "packageName").
 */
public class PbOpenEStarUtil {

    public static void openEStarSDK(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String packageName = PbGlobalData.getInstance().readFromConfigCenter("EStar", "packageName");
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.showToast("未安装易星客户端");
            return;
        }
        activity.startActivity(intent);
    }
}
