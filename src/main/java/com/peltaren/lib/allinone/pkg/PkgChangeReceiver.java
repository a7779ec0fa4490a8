/*
 * Broadcast receiver that turns package-added and package-removed broadcasts into calls on the
 * listeners held by PackageUtil. The package name comes from the scheme-specific part of the
 * intent data, so package:com.example.app yields com.example.app. Each non-null listener is called
 * in list order. Nothing is delivered while PackageUtil has no listener list.
 */
package com.peltaren.lib.allinone.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

public class PkgChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getData() == null) {
            return;
        }

        // 安装
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
            String pkgName = intent.getData().getSchemeSpecificPart();

            if (!TextUtils.isEmpty(pkgName)) {
                notifyPkgInstalled(pkgName);
            }
        }

        // 卸载
        else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
            String pkgName = intent.getData().getSchemeSpecificPart();

            // EXTRA_REPLACING marks a removal that is part of an update, so updates report no
            // removal; the added broadcast of that update still reaches onPkgInstalled.
            if (!TextUtils.isEmpty(pkgName) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                notifyPkgRemoved(pkgName);
            }
        }
    }

    private void notifyPkgInstalled(String pkgName) {
        // Null when PackageUtil is not registered, which the check below treats like an empty
        // list.
        List<IPkgChangeListener> listeners = PackageUtil.getListeners();

        if (listeners == null || listeners.size() < 1) {
            return;
        }

        for (IPkgChangeListener listener : listeners) {
            if (listener != null) {
                listener.onPkgInstalled(pkgName);
            }
        }
    }

    private void notifyPkgRemoved(String pkgName) {
        List<IPkgChangeListener> listeners = PackageUtil.getListeners();

        if (listeners == null || listeners.size() < 1) {
            return;
        }

        for (IPkgChangeListener listener : listeners) {
            if (listener != null) {
                listener.onPkgRemoved(pkgName);
            }
        }
    }
}
