/*
 * Static wrappers that start the JPush SDK for a context and stop its push delivery.
 */
package com.welbevo.app.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 启动和关闭服务
 */
public class JPushServiceManagement {


    public static void initService(Context context) {
        JPushInterface.init(context);
    }


    public static void stopService(Context context) {
        JPushInterface.stopPush(context);
    }
}
