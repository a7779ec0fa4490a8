/*
 * Keeps the host Application in a static field and runs one-time startup: cache, logging, global
 * state, clearing notifications and optional third-party SDKs. The host must build this with its
 * Application and call init() before anything calls getInstance(), which throws until then.
 * reInitApp finishes every tracked activity, repeats init with the same Application and restarts
 * from PbStartupActivity in a cleared task. APP_STATUS starts as killed, and isAppNormal only
 * compares it with APP_STATUS_NORMAL.
 */
package com.galrero.pbmobile;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.PbAppConstants;
import com.galrero.pbkit.config.local.PbCacheManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.thirdsdkinterface.PbHaiZhengSDKInterface;
import com.galrero.thirdsdkinterface.PbHengShengLiCaiManagerInterface;
import com.galrero.thirdsdkinterface.PbHengShengZTInterface;
import com.galrero.thirdsdkinterface.PbPingAnSDKInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;

public class PbMobileApplication {

    public static final int APP_STATUS_KILLED = 0;
    public static final int APP_STATUS_NORMAL = 1;

    /**
     * Public and mutable; this class only reads it.
     */
    public static int APP_STATUS = APP_STATUS_KILLED;

    /**
     * Set at the start of init and never reset.
     */
    private static boolean initialized = false;

    private static Application application;

    //外部传入实际运行的application进行初始化
    public PbMobileApplication(Application application){
        // Each construction overwrites the static field, and reInitApp reuses it.
        PbMobileApplication.application = application;
    }

    public void init() {
        // Set first because every call below goes through getInstance().
        initialized = true;

        PbCacheManager.getInstance().init(getInstance());

        // Logcat output is turned off; the crash handler is installed only in debug mode.
        PbLog.setLogCat(false);
        if (PbAppConstants.DEBUG_MODE)
        {
            PbCrashHandler.getInstance().init(getInstance());
        }

        PbGlobal.getInstance().init(getInstance());

        // A failure here is caught and printed so the SDK setup below still runs.
        try {
            NotificationManager mNotificationManager = (NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (PbGlobalData.getInstance().isSupportHengshengLicai()) {
            // getProxyInstance may return null, and then that SDK is skipped; the same check
            // guards each SDK below.
            PbHengShengLiCaiManagerInterface mHSLiCaiManager = new PbThirdSDKProxyFactory().getProxyInstance(PbHengShengLiCaiManagerInterface.class);
            if (mHSLiCaiManager != null) {
                mHSLiCaiManager.init(getInstance().getApplicationContext());
            }
        }
        //海证sdk实例化
        PbThirdSDKProxyFactory proxyFactory = new PbThirdSDKProxyFactory();

        PbHaiZhengSDKInterface haizhengSdk = proxyFactory.getProxyInstance(PbHaiZhengSDKInterface.class);
        if (haizhengSdk != null)
            haizhengSdk.initDoubleRecordBase(getInstance().getApplicationContext());


        //平安sdk实例化
        PbPingAnSDKInterface pinganSdk = proxyFactory.getProxyInstance(PbPingAnSDKInterface.class);
        if (pinganSdk != null)
            pinganSdk.initSparta(getInstance().getApplicationContext());

        //恒生ZT sdk实例化
        PbHengShengZTInterface hengshengSdk = proxyFactory.getProxyInstance(PbHengShengZTInterface.class);
        if (hengshengSdk != null)
            hengshengSdk.init(getInstance().getApplicationContext());
    }

    public static Application getInstance() {
        if (!initialized) {
            throw new RuntimeException("PbMobileApplication init() is not called in application");
        }
        return application;
    }

    /**
     * Needs a prior construction to have set application; the order is finish activities, re-run
     * init, then start the startup screen.
     */
    public static void reInitApp() {
        PbActivityStack.getInstance().finishAllActivity();
        new PbMobileApplication(application).init();
        Intent intent = new Intent(application, PbStartupActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so the startup screen becomes its
        // root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }

    public static boolean isAppNormal() {
        return APP_STATUS == APP_STATUS_NORMAL;
    }
}
