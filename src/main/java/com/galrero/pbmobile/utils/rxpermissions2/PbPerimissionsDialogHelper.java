package com.galrero.pbmobile.utils.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * After a permission was refused: tells the user why it is needed and offers the app's system
 * settings page to turn it on.
 */
public class PbPerimissionsDialogHelper {

    /**
     * @param isMessage true when text is the whole message, false when it names the permission
     */
    public static void showOpenAppSettingDialog(Activity activity, boolean isMessage, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String msg = isMessage ? text
                : "需要" + text + "权限才能使用此功能，请在“设置-应用-" + activity.getString(R.string.IDS_APP_NAME) + "-权限”中开启。";
        new PbAlertDialog(activity).builder().setTitle("权限提示").setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("去设置", v -> launchAppDetailsSettings())
                .setNegativeButton(activity.getString(R.string.IDS_QuXiao), v -> { })
                .show();
    }

    public static void showOpenAppSettingDialog(Activity activity, boolean isMessage, String[] texts) {
        showOpenAppSettingDialog(activity, isMessage, texts == null ? "" : TextUtils.join("、", texts));
    }

    public static void launchAppDetailsSettings() {
        Context context = PbGlobalData.getInstance().getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
