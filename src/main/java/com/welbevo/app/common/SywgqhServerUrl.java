/*
 * Lazily created singleton that returns the push message callback URL, read from the
 * wb.pushCallbackUrl system property or else a built-in default.
 */
package com.welbevo.app.common;

import com.welbevo.app.jpush.JPushOfflineMessageQueue;

public class SywgqhServerUrl {
    private static volatile SywgqhServerUrl instance;

    public static SywgqhServerUrl getInstance() {
        // Double-checked locking: the volatile field and the second null check under the lock let
        // only one instance be created when threads race.
        if (instance == null) {
            synchronized (JPushOfflineMessageQueue.class) {
                //当第一次加载为null的时候加入锁
                if (instance == null) {
                    instance = new SywgqhServerUrl();
                }
            }
        }
        return instance;
    }

    private SywgqhServerUrl() {}

    public String getViewPushMessageCallbackUrl() {
        return System.getProperty("wb.pushCallbackUrl", "http://portal.example:8282/appfzportal/servlet/json?funcNo=1109932");
    }
}
