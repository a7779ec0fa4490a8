/*
 * Small Android helpers: opening a URL in whatever app handles an ACTION_VIEW intent, and checking
 * whether the caller runs on the main thread.
 */
package com.peltaren.lib.allinone.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

public class AppUtil {

    /**
     * 跳转到浏览器
     *
     * @param context 上下文
     * @param url     地址
     */
    public static void startToBrowser(Context context, String url) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            LogUtil.e("url为空");
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Any failure, for example no app able to handle the URI, is logged instead of thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("不合法的url[" + url + "]");
        }
    }

    /**
     * 是否在主线程中
     *
     * @return 判断结果
     */
    public static boolean isInMainThread() {
        // Threads without a looper get null from myLooper and so return false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
