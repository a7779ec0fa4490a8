/*
 * Loads the OCR settings from the config center once, when the class is first used, and configures
 * the shared Priderex SDK instance that subclasses such as PrideRexBankCard rely on. isEnabled
 * becomes true only when both app ID and app key are non-empty and PbSoChecker finds the native
 * libraries. Otherwise setup stops early and sdk stays null. Instances only hold the activity and
 * handler that results are sent to.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbSoChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PrideRexBase {
    protected Activity activity;
    protected static String token;

    public static boolean isEnabled;

    static {
        // Runs once per class load, before any subclass constructor or static method executes.
        initialization();
    }

    protected static void initialization() {
        Const.APPID = readOcrConfig(Const.COMM_CONF_APPID);
        Const.APPKEY = readOcrConfig(Const.COMM_CONF_APPKEY);

        boolean isOCRcfgVisible = !TextUtils.isEmpty(Const.APPID) && !TextUtils.isEmpty(Const.APPKEY);
        if (!isOCRcfgVisible) {
            isEnabled = false;
            return;
        }

        if (!PbSoChecker.checkOCRSoExist(PbGlobalData.getInstance().getContext())) {
            isEnabled = false;
            PbLog.d("ocr so not exist");
            return;
        }

        isEnabled = true;

        Const.AESKEY = readOcrConfig(Const.COMM_CONF_AES);
        Const.BASE_URL = PbGlobalData.getInstance().readFromConfigCenter(Const.COMM_CONF_OCR, Const.COMM_CONF_URL);
        String ocrName = readOcrConfig(Const.COMM_CONF_FACE);
        try {
            // The face module's app name comes from the faceName setting, or else from the second
            // segment of the package name, so a package named org.sample.app gives
            // sample-face-android.
            if (!TextUtils.isEmpty(ocrName)) {
                com.priderex.face.Config.appName = ocrName + "-face-android";
            } else {
                String[] packageName = PbGlobalData.getInstance().getContext().getPackageName().split("\\.");
                if (!com.galrero.uimanager.data.ocrsdk.Utils.isEmpty(packageName)) {
                    com.priderex.face.Config.appName = packageName[1] + "-face-android";
                }
            }

            sdk = PriderexAuthSDK.getInstance();
            sdk.setAppId(Const.APPID);
            sdk.setAppKey(Const.APPKEY);
            sdk.setIsDeviceRiskOpen(false);
            sdk.setContext(PbGlobalData.getInstance().getContext());

            String aiFaceShowAlbum = readOcrConfig(Const.COMM_CONF_SHOW_ALBUM);
            boolean isShowAlbum = !"0".equals(aiFaceShowAlbum);//用此种方式防止无显示设置时不能显示相册导入按钮
            sdk.setShowAlbum(isShowAlbum);//是否显示相册导入图片按钮
            sdk.init();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a single key from the config center's OCR section.
     */
    private static String readOcrConfig(String conf) {
        return readOcrConfig(conf, "");
    }

    private static String readOcrConfig(String conf, String def) {
        return PbGlobalData.getInstance().readFromConfigCenter(Const.COMM_CONF_OCR, conf);
    }

    public PrideRexBase(Handler activityHandler, Activity activity) {
        this.activity = activity;
        this.handler = activityHandler;
    }

    protected Handler handler;
    /**
     * Three worker threads shared by all instances and subclasses.
     */
    protected static final ExecutorService workingPool = Executors.newFixedThreadPool(3);

    public static PriderexAuthSDK sdk;
}
