/*
 * Static helpers that relay app install and removal broadcasts to registered listeners, and that
 * query or launch other installed apps. registerPkgChangeReceiver creates the single
 * PkgChangeReceiver and the listener list together. addListener only works after that call and
 * before unregisterPkgChangeReceiver, which drops both. PkgChangeReceiver reads the list back
 * through getListeners each time a broadcast arrives. isAppInstalled guards startApp, which
 * quietly does nothing when the package is absent.
 */
package com.peltaren.lib.allinone.pkg;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class PackageUtil {

    private static List<IPkgChangeListener> mPkgChangeListeners;

    private static PkgChangeReceiver mPkgChangeReceiver;

    /**
     * 注册应用安装/卸载广播接收者
     *
     * @param context
     */
    public static void registerPkgChangeReceiver(Context context) {
        // A second call while a receiver exists does nothing, so only one receiver is registered
        // and the existing listener list is kept.
        if (context != null && mPkgChangeReceiver == null) {
            mPkgChangeReceiver = new PkgChangeReceiver();
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry the package name in a package: URI, so the filter must
            // accept that scheme or it matches nothing.
            filter.addDataScheme("package");

            context.registerReceiver(mPkgChangeReceiver, filter);

            // The list is created only here, so listeners added before registration are silently
            // dropped.
            mPkgChangeListeners = new LinkedList<>();
        }
    }

    /**
     * 反注册应用安装/卸载广播接收者
     *
     * @param context
     */
    public static void unregisterPkgChangeReceiver(Context context) {
        if (mPkgChangeListeners != null) {
            mPkgChangeListeners.clear();
        }

        // With the list gone, addListener becomes a no-op until the next registration.
        mPkgChangeListeners = null;

        // With a null context the listeners are still dropped, but the receiver stays registered
        // and the field keeps it.
        if (context != null && mPkgChangeReceiver != null) {
            context.unregisterReceiver(mPkgChangeReceiver);
            mPkgChangeReceiver = null;
        }
    }

    /**
     * 添加应用状态监听
     *
     * @param listener
     */
    public static void addListener(IPkgChangeListener listener) {
        if (mPkgChangeListeners != null && listener != null) {
            mPkgChangeListeners.add(listener);
        }
    }

    /**
     * 移除应用状态监听
     *
     * @param listener
     */
    public static void removeListener(IPkgChangeListener listener) {
        if (mPkgChangeListeners != null) {
            mPkgChangeListeners.remove(listener);
        }
    }

    /**
     * 获取应用的状态监听集合
     *
     * @return
     */
    public static List<IPkgChangeListener> getListeners() {
        // Returns the live list rather than a copy; it is null before registration and after
        // unregistration.
        return mPkgChangeListeners;
    }

    /**
     * 启动app
     *
     * @param context
     * @param pkgName
     */
    public static void startApp(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName) || context == null) {
            return;
        }

        boolean installed = isAppInstalled(context, pkgName);

        if (!installed) {
            return;
        }

        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkgName);
            // Any failure here, for example a package with no launchable activity, is swallowed,
            // so the caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 判断应用是否已经安装
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName) || context == null) {
            return false;
        }

        PackageInfo info = null;

        try {
            PackageManager pm = context.getPackageManager();
            // Flags of 0 ask for basic package info only; a missing package throws
            // NameNotFoundException, which leaves info null.
            info = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return info != null;
    }

    /**
     * 获取当前应用包名
     *
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        try {
            // A null context throws here, and the catch turns that into a null result.
            return context.getPackageName();
        } catch (Exception e) {
            return null;
        }
    }
}
