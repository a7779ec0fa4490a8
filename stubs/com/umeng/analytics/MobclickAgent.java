// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). The SDK records page views and events
// and uploads them to Umeng's server; with no server here, calls are only logged and nothing is uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static PageMode sPageMode = PageMode.AUTO;

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }
}
