/*
 * Shares one QQDataBean through the Tencent QQ SDK. doShare creates the SDK instance and checks
 * that the QQ app is installed. It then shares a link right away, or first asks for storage
 * permission, because the image and screenshot modes hand QQ a local file path. shareToQQ picks
 * the request from contentType: a link with a thumbnail, an image decoded from bigImageString, or
 * a screenshot for anything else. The callback is told only whether QQ was found, right after the
 * share starts. SDK results are only logged, by one reused IUiListener.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareCallBackInterface;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.galrero.pbmobile.utils.PermissionApplyHelper;
import com.galrero.uimanager.data.PbGlobalData;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class PbTencentQQShare implements PbShareInterface<PbShareDataInterface.QQDataBean> {
    private static final String TAG = "PbTencentQQShare";

    private PbShareCallBackInterface callBack;
    private Tencent tencent;
    private PbShareDataInterface.QQDataBean dataBean;
    private IUiListener uiListener;

    public PbTencentQQShare(PbShareDataInterface.QQDataBean dataBean) {
        this.dataBean = dataBean;
    }

    public void setCallBack(PbShareCallBackInterface callBack) {
        this.callBack = callBack;
    }

    @Override
    public void doShare() {
        String authority = PbGlobalData.getInstance().getContext().getPackageName() + ".fileprovider";
        // The authority is the app package name plus ".fileprovider", which the SDK uses to expose
        // local image files. It has to match the app's FileProvider authority. A new Tencent
        // instance is made on every share.
        tencent = Tencent.createInstance(dataBean.appid, dataBean.activity, authority);
        Tencent.setIsPermissionGranted(true);
        if (isQQClientAvailable(dataBean.activity)) {
            // Link mode needs both a non-empty shareUrl and contentType "0". For example,
            // contentType "0" with an empty shareUrl goes through the permission request and then
            // takes the screenshot branch in shareToQQ.
            if (!TextUtils.isEmpty(dataBean.shareUrl) && PbShareDataInterface.TYPE_CONTENT_URL.equalsIgnoreCase(dataBean.contentType)) {
                shareToQQ();
            } else {
                applyStoragePermission(dataBean.activity);
            }
            // Reports 1 as soon as QQ is present, before the permission result or any SDK
            // response. A later denial or a failed image still leaves 1 reported.
            if (callBack != null) {
                callBack.onItemClick(this, dataBean.getDesType(), 1);
            }
        } else {
            Toast.makeText(dataBean.activity, "请先安装QQ软件!", Toast.LENGTH_SHORT).show();
            if (callBack != null) {
                callBack.onItemClick(this, dataBean.getDesType(), 0);
            }
        }

    }

    /**
     * 申请存储权限
     */
    private void applyStoragePermission(Activity activity) {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionApplyHelper.AfterPermission afterPermission = new PermissionApplyHelper.AfterPermission() {
            @Override
            public void onGranted() {
                // Only a grant continues to shareToQQ. Cancel and denial do nothing, so the share
                // ends without further notice.
                shareToQQ();     //授权后分享
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onNoGranted() {

            }
        };
        String appName = activity.getResources().getString(R.string.IDS_APP_NAME);

        // The first text explains the request before the system prompt. The long text, built with
        // the app name, points the user to the app's permission settings if storage stays off.
        PermissionApplyHelper.applyPermissionWithDescribe(activity, "为了保证您的分享功能正常使用，需要访问您设备的照片、媒体内容和文件，需要您对【存储】权限进行授权",
                "", permissions,
                appName + "访问您设备的照片、媒体内容和文件，用于QQ分享功能。为保证" + appName + "正常使用，请在设置-应用-" + appName + "-权限中开启【存储】"
                ,
                true, afterPermission);
    }

    @Override
    public PbShareDataInterface.QQDataBean getDataBean() {
        return dataBean;
    }

    private void shareToQQ() {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(dataBean.shareUrl)
                && PbShareDataInterface.TYPE_CONTENT_URL.equalsIgnoreCase(dataBean.contentType)) {
            //图文分享
            params.putInt("req_type", 1);
            params.putString("targetUrl", dataBean.shareUrl);
            params.putString("title", dataBean.title);
            String imageLocalUrl = dataBean.createImg(dataBean.iconImageString, "_icon");
            if (!TextUtils.isEmpty(imageLocalUrl)) {
                params.putString("imageUrl", imageLocalUrl);
            }
            params.putString("summary", dataBean.content);
            params.putString("appName", dataBean.activity.getResources().getString(R.string.IDS_APP_NAME));
            tencent.shareToQQ(dataBean.activity, params, getUiListener());
        } else if (!TextUtils.isEmpty(dataBean.bigImageString)
                && PbShareDataInterface.TYPE_CONTENT_IMAGE.equalsIgnoreCase(dataBean.contentType)) {
            //图片分享
            params.putInt("req_type", 5);
            params.putString("title", dataBean.title);
            String imagePath = dataBean.createImg(dataBean.bigImageString, "bigImageString");
            if (TextUtils.isEmpty(imagePath)) {
                return;
            }
            params.putString("imageLocalUrl", imagePath);
            params.putString("targetUrl", dataBean.shareUrl);
            params.putString("summary", dataBean.content);
            tencent.shareToQQ(dataBean.activity, params, getUiListener());
        } else {
            //截屏分享
            params.putInt("req_type", 5);
            params.putString("title", dataBean.title);
            // Anything that is neither a valid link nor a valid image share sends a fresh
            // screenshot, using the path returned by PbScreenUtils.screenshot(false).
            params.putString("imageLocalUrl", PbScreenUtils.screenshot(false));
            params.putString("targetUrl", dataBean.shareUrl);
            params.putString("summary", dataBean.content);
            tencent.shareToQQ(dataBean.activity, params, getUiListener());
        }
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQzone() {
        // Relies on tencent having been set by doShare. It sends the imageLocalPath list as
        // imageUrl with req_type 1.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", dataBean.title);
        params.putString("summary", dataBean.content);
        params.putString("targetUrl", dataBean.shareUrl);
        params.putStringArrayList("imageUrl", dataBean.imageLocalPath);

        tencent.shareToQzone(dataBean.activity, params, getUiListener());
    }

    /**
     * 判断QQ是否可用
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        // QQ counts as installed when its package name can be looked up. NameNotFoundException
        // leaves packageInfo null and gives false.
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.tencent.mobileqq", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    //调起qq分享回调
    private IUiListener getUiListener() {
        // Created on first use and kept for the life of this share object, so every shareToQQ and
        // shareToQzone call passes the same listener.
        if (uiListener == null) {
            uiListener = new IUiListener() {
                // 分享完成
                @Override
                public void onComplete(Object response) {
                    PbLog.d(TAG, "onComplete: " + response.toString());
                }

                @Override
                public void onError(UiError error) {
                    PbLog.d(TAG, "onError: " + error.toString());
                }

                @Override
                public void onCancel() {
                    PbLog.d(TAG, "onCancel: ");
                }

                public void onWarning(int i) {
                    // Only warning code -19 is logged, with a prompt to let QQ read the shared
                    // file. Other codes are ignored.
                    if (-19 == i) {
                        PbLog.d(TAG, "i=" + i + ", 请授权手Q访问分享的文件的读取权限!");
                    }
                }
            };
        }
        return uiListener;
    }
}
