/*
 * Checks and requests runtime permissions for an Activity and reports the outcome through the
 * AfterPermission callbacks. applyPermissionWithDescribe calls onGranted at once if every
 * permission is held. Otherwise, the first time for a given preference key, it shows an
 * explanation dialog whose buttons lead to the request or to onCancel; on later calls it requests
 * directly. The request runs through RxPermissions, and a denial can open a dialog pointing to the
 * app settings before onNoGranted is called.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.utils.rxpermissions2.PbPerimissionsDialogHelper;
import com.galrero.pbmobile.utils.rxpermissions2.Permission;
import com.galrero.pbmobile.utils.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 权限申请辅助类
 */
public class PermissionApplyHelper {

    /**
     * onGranted follows when all permissions are held or granted, onNoGranted follows a denial,
     * and onCancel follows a null activity, an empty permission list or the dialog's cancel
     * button.
     */
    public interface AfterPermission {
        void onNoGranted();

        void onGranted();

        void onCancel();
    }

    /**
     * * <p>
     * * 通用的请求多个不同用途权限方法，请求前，请确认权限已经在AndroidManifest.xml文件中声明<br/>
     * * 如果传入的权限全部已经拥有则直接回调“已允许”方法<br/>
     * * 如果传入的权限中有部分没有获得，首次先弹框说明权限用途再请求，已询问过则直接请求。<br/>
     *
     * @param activity          传入调用请求权限的Activity，需为FragmentActivity
     * @param alertReminderText 询问用户是否需要打开权限的提示语
     * @param preferenceKey     是否已询问的标记的key
     * @param permissions       请求权限列表，此方法参数使用等同于 ActivityCompat.requestPermissions 方法
     * @param afterPermission   选填 权限回调
     */
    public static void applyPermissionWithDescribe(Activity activity,
                                                   String alertReminderText,
                                                   String preferenceKey,
                                                   String[] permissions,
                                                   String openNRappDescText,
                                                   boolean isReopenNRapp,
                                                   final AfterPermission afterPermission) {
        if (activity == null) {
            if (afterPermission != null) {
                afterPermission.onCancel();
            }
            return;
        }
        // With an empty preferenceKey this stays false and nothing is saved, so the explanation
        // dialog is shown on every call.
        boolean isAsked = false;
        if (!TextUtils.isEmpty(preferenceKey))
            isAsked = PbPreferenceEngine.getInstance().getBoolean("com.galrero.preference.application", preferenceKey, false);
        // Checked after the preference read but before any permission check; a null or empty list
        // ends with onCancel.
        if (permissions == null || permissions.length == 0) {
            if (afterPermission != null) {
                afterPermission.onCancel();
            }
            return;
        }

        boolean allGranted = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (!allGranted) {
            // 权限未全部获得，首次弹框询问并做一次标识避免再次询问
            if (!isAsked && !TextUtils.isEmpty(alertReminderText)) {
                //询问框
                new PbAlertDialog(activity).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("去允许", view -> requestPermissionsFromDialog(activity, permissions, openNRappDescText, isReopenNRapp, afterPermission, view))
                        .setNegativeButton("取消", view -> cancelPermissionFromDialog(afterPermission, view))
                        .setMsg(alertReminderText)
                        .setTitle("提示")
                        .show();
                // The flag is saved as soon as the dialog is shown, not after the user answers, so
                // even a cancel counts as asked and later calls go straight to the system request.
                if (!TextUtils.isEmpty(preferenceKey))
                    PbPreferenceEngine.getInstance().saveBoolean("com.galrero.preference.application", preferenceKey, true);
            } else {
                // This branch is also taken when alertReminderText is empty, so no explanation is
                // shown.
                requestPermissions(activity, permissions, openNRappDescText, isReopenNRapp, afterPermission);
            }
        } else {
            if (afterPermission != null) {
                afterPermission.onGranted();
            }
        }
    }

    /**
     * 注意，此为核心调用方法，请勿直接调用，调用前提是供能的权限需要已经在 AndroidManifest.xml 文件中声明
     *
     * @param permissions      必须 标准 Manifest.permission.XXX 列表，权限请求的方法调用步骤会类似旧版本的 ActivityCompat.requestPermissions 方法
     * @param afterPermission  权限请求回调，成功会调用 afterPermission.onGranted()， 失败则会调用 afterPermission.onNoGranted()
     */
    private static void requestPermissions(Activity activity,
                                           String[] permissions,
                                           String openNRappDescText,
                                           boolean isReopenNRapp,
                                           final AfterPermission afterPermission) {
        // activity must be a FragmentActivity; any other Activity type makes this cast throw
        // ClassCastException.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
        rxPermissions.requestEachCombined(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // The outcome depends only on the granted flag of the emitted Permission.
                        if (permission.granted) {
                            // 用户已经同意该权限
                            if (afterPermission != null) {
                                afterPermission.onGranted();
                            }
                        } else {
                            // 用户拒绝了该权限，按需弹出打开设置的对话框
                            if (isReopenNRapp && permissions != null && permissions.length > 0) {

                                // Custom text wins; without it the settings dialog is built from
                                // the permission array.
                                if (!TextUtils.isEmpty(openNRappDescText)) {
                                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(activity, true, openNRappDescText);
                                } else {
                                    PbPerimissionsDialogHelper.showOpenAppSettingDialog(activity, false, permissions);
                                }

                            }
                            // Called right after the settings dialog is shown, not after the user
                            // returns from settings.
                            if (afterPermission != null) {
                                afterPermission.onNoGranted();
                            }
                        }
                    }
                });

    }

    /**
     * Dialog click handler that forwards to requestPermissions with the arguments captured when
     * the dialog was built.
     */
    private static void requestPermissionsFromDialog(Activity activity,
                                                     String[] permissions,
                                                     String openNRappDescText,
                                                     boolean isReopenNRapp,
                                                     final AfterPermission afterPermission,
                                                     View view) {
        requestPermissions(activity, permissions, openNRappDescText, isReopenNRapp, afterPermission);
    }

    /**
     * Handler for the dialog's cancel button.
     */
    private static void cancelPermissionFromDialog(final AfterPermission afterPermission, View view) {
        if (afterPermission != null) {
            afterPermission.onCancel();
        }
    }
}
