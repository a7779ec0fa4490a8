/*
 * Resolves a cache directory, preferring external app storage and falling back to internal
 * storage, and creates it if absent. With a non-empty dir it returns a named subdirectory of the
 * app's files area, external or internal. With an empty dir it returns the plain cache directory.
 * Null means that neither location could be obtained or created.
 */
package com.peltaren.lib.allinone.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * <p>
 * 缓存管理类
 * 缓存路径 外置存储 >> 内置存储
 * </p>
 */
public class FileCacheUtil {

    /**
     * 获取缓存主目录
     * 如果需要分类存放,那么就传入分类的目录名
     *
     * @param context 上下文
     * @param dir     子目录
     * @return
     */
    public static File getCacheDirectory(Context context, String dir) {
        File cacheDir = getExternalCacheDirectory(context, dir);

        if (cacheDir == null) {
            cacheDir = getInternalCacheDirectory(context, dir);
        }

        // The result is checked again so that a directory from either branch is guaranteed to
        // exist before it is returned.
        if (cacheDir != null && (cacheDir.exists() || cacheDir.mkdirs())) {
            return cacheDir;
        } else {
            LogUtil.e("getCacheDirectory fail ,the reason is mobile phone unknown exception !");
            return null;
        }
    }

    /**
     * <p>获取sd缓存目录</p>
     *
     * @return 缓存目录
     */
    private static File getExternalCacheDirectory(Context context, String dir) {
        // External storage is used only in the MEDIA_MOUNTED state; any other state falls through
        // to the log and null below.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState())) {
            File appCacheDir;

            if (TextUtils.isEmpty(dir)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                appCacheDir = context.getExternalFilesDir(dir);
            }

            // 取不到时手动拼接外部存储路径
            if (appCacheDir == null) {
                // For package com.example.app and dir Pictures this builds <external
                // root>/Android/data/com.example.app/cache/Pictures.
                appCacheDir = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/cache/"
                                + dir);
            }

            // A directory that cannot be created returns null, which sends getCacheDirectory to
            // internal storage.
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                LogUtil.e("getExternalDirectory fail ,the reason is make directory fail !");
                return null;
            } else {
                return appCacheDir;
            }
        }

        LogUtil.e("getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        return null;
    }

    /**
     * <p>获取内部缓存目录</p>
     *
     * @return 缓存目录
     */
    private static File getInternalCacheDirectory(Context context, String dir) {
        File appCacheDir;

        if (TextUtils.isEmpty(dir)) {
            appCacheDir = context.getCacheDir();
        } else {
            // Named subdirectories go under the internal files directory, matching
            // getExternalFilesDir on the external side.
            appCacheDir = new File(context.getFilesDir(), dir);
        }

        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            LogUtil.e("getInternalDirectory fail ,the reason is make directory fail !");
            return null;
        }

        return appCacheDir;
    }
}
