// Stand-in for the Tencent QQ SDK's entry point (com.tencent.tauth.Tencent). The QQ app is looked up with the package
// manager; a share is handed to it as an mqqapi://share link of the QQ package carrying the app id and the share's
// parameters, and no answer comes back here. Without QQ the user is told so and the share ends in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static final int ERROR_QQ_NOT_AVAILABLE = -6;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_NOT_INSTALLED = "你未安装手机QQ，无法进行分享，请下载安装最新版手机QQ。";

    private static boolean sPermissionGranted;
    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        return new Tencent(appId, context);
    }

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_fri", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", params, listener);
    }

    private void share(Activity activity, String target, Bundle params, IUiListener listener) {
        try {
            mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            fail(activity, listener);
            return;
        }
        Uri.Builder link = new Uri.Builder().scheme("mqqapi").authority("share").appendPath(target)
                .appendQueryParameter("share_id", mAppId);
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                link.appendQueryParameter(key, String.valueOf(value));
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, link.build()).setPackage(QQ_PACKAGE));
    }

    private void fail(final Activity activity, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(QQ_NOT_INSTALLED).setPositiveButton("确定", null).show();
                if (listener != null) {
                    listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, QQ_NOT_INSTALLED, null));
                }
            }
        });
    }
}
