/*
 * Abstract entry point for the kit: callers get one shared instance from a synchronized lazy
 * accessor that builds the internal implementation on first use. They then launch it with a
 * context and login flags, register or unregister a startup UI listener, query module state by
 * function code, and release it through destroy.
 */
package com.galrero.pbkit;

import android.content.Context;

import com.galrero.pbkit.internal.PbKitMainImpl;
import com.galrero.pbkit.startup.PbStartupUIListener;

public abstract class PbKitMain {

    /**
     * Set on the first getInstance call. Nothing here clears it, so destroy leaves the same object
     * in place.
     */
    private static PbKitMain instance;

    // PoboKit内部小版本号
    public static final String POBO_INNER_VERSION = "5.5.55.11";

    // 内部版本日期
    public static final String POBO_INNER_VERSION_DATE = "2023-03-13";

    public static final String APP_ORIGINAL_PACKAGENAME = "com.galrero.pbmobile";

    /**
     * 获取单例对象
     *
     * @return
     */
    public synchronized static final PbKitMain getInstance() {
        // Because the method is synchronized, concurrent first calls still create only one
        // instance.
        if (instance == null) {
            instance = new PbKitMainImpl();
        }
        return instance;
    }

    // ----------------------------------------------------------------------------
    // 初始化和销毁
    // ----------------------------------------------------------------------------
    /**
     * 启动pbkit
     * @param context
     * @param isLogin
     * @param isAccIn
     */
    public abstract void launchAppCommon(Context context, boolean isLogin, boolean isAccIn);

    /**
     * 注册启动UI监听
     * @param listener
     */
    public abstract void registerStartup(PbStartupUIListener listener);

    /**
     * 释放操作
     */
    public abstract void destroy();

    /**
     * 获取当前模块工作路径
     *
     * @return
     */
    public abstract String getModuleWorkPath();

    /**
     * 查询模块状态接口
     * @param funcCode
     * @param mode
     * @param obp
     * @return
     */
    public abstract int queryModule(String funcCode, int mode, Object obp);

    /**
     * 注销UI监听
     */
    public abstract void unregisterStartup();
}
