/*
 * Shares a web link or a local image to QQ through the Tencent SDK, from a singleton that
 * remembers the latest Activity and share data. Callers set the data with setQQData and then call
 * doShare, which creates a Tencent instance and builds the link bundle; doShareImg builds an image
 * bundle instead. Both return without sharing when the app id is empty. Results go to a single
 * listener whose callbacks are empty.
 */
package com.welbevo.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.bean.WxDataBean;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

/**
 * qq分享
 */

public class SywgQQShareUtil {

    /**
     * Created again on every share call and used right away by the same call.
     */
    private   Tencent tencent;
    private static   String appID="YOUR_QQ_APP_ID";
    private    Context context;
    private  Activity activity;
    private WxDataBean wxDataBean;//传入分享的数据
    private static   SywgQQShareUtil instance = null;
    private  SywgQQShareUtil(Activity activity) {
        this.activity=activity;
    }

    /**
     *单例
     */
    public static SywgQQShareUtil getInstance(Activity activity) {
        // Locks on ShareUtil.class, the same monitor used by ShareUtil's singleton. The most
        // recently passed Activity is the one used for sharing.
        if (instance == null) {
            synchronized (ShareUtil.class) {
                if (instance == null) {
                    instance = new SywgQQShareUtil(activity);
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * 赋值
     */
    public  SywgQQShareUtil setQQData(WxDataBean wxDataBean) {
        // Returns the singleton, which is this object, so the call can be chained into doShare.
        this.wxDataBean = wxDataBean;
        return instance;
    }

    /**
     * 分享 网页链接
     */
    public  void doShare() {
        Log.d("=====qq=====","appid:" + appID);
        if (TextUtils.isEmpty(appID)){
            return;
        }
        // setData needs the Tencent instance, so it is created right before. If no data was set,
        // setData returns and nothing is shared.
        tencent = Tencent.createInstance(appID, SywgqhMobileApplication.app);
        setData();
    }

    /**
     *
     * QQ本地图片分享
     *
     * localImagePath 图片本地地址
     */
    public  void doShareImg(String localImagePath) {
        if (TextUtils.isEmpty(appID)) {
            return;
        }
        tencent = Tencent.createInstance(appID, SywgqhMobileApplication.app);
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putInt("cflag", 6);
        params.putString("imageLocalUrl", localImagePath);
        params.putString("appName", "期货仿真");
        tencent.shareToQQ(activity, params, getUiListener());
    }
    /**
     *
     * qq分享的数据
     */
    private  void setData() {
        // Missing data returns quietly. An empty title is replaced with a default that is written
        // back into the caller's bean.
        if (wxDataBean==null)return;
        Log.d("=====qq=====","wxDataBean:" + wxDataBean.title);
        if (TextUtils.isEmpty(wxDataBean.title)) {
            wxDataBean.title = "分享";
        }
        Log.d("=====qq=====","wxDataBean:" + wxDataBean.webShareUrl);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", wxDataBean.title);
        params.putString("summary", wxDataBean.des);
        params.putString("targetUrl", wxDataBean.webShareUrl);
        // A remote image URL is preferred. Without one, a fixed icon file name under
        // StringUtil.FILE_PATH is sent instead.
        if (!TextUtils.isEmpty(wxDataBean.shareImg)) {
            params.putString("imageUrl", wxDataBean.shareImg);
        }else{
            params.putString("imageLocalUrl", StringUtil.FILE_PATH+ "pb_icon.png");
        }

        params.putString("appName", "期货仿真");
        tencent.shareToQQ(activity, params, getUiListener());
    }

    /**
     *
     * 判断QQ客户端是否存在
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Checks the full installed-package list for the QQ package name. A null list returns
        // false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if (packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
    private IUiListener uiListener;
    /**
     * Created lazily and reused for every share. All its callbacks are empty, so share results are
     * not acted on.
     */
    private IUiListener getUiListener() {
        if (uiListener == null) {
            uiListener = new IUiListener() {
                @Override
                public void onComplete(Object response) {

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }

                public void onWarning(int i) {

                }
            };
        }
        return uiListener;
    }
    public boolean doShareCallback(int requestCode, int resultCode, Intent data) {
        // Always reports true without looking at its arguments.
        return true;
    }
}
