// Stand-in for the Baidu statistics SDK (com.baidu.mobstat.StatService). The SDK records page views and events and
// uploads them to Baidu's server; with no server here, calls are only logged and nothing is uploaded.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static boolean sDebug;

    public static void setDebugOn(boolean debug) {
        sDebug = debug;
    }

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int intervalHours, boolean wifiOnly) {
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    public static void onPageStart(Context context, String page) {
        log("onPageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        log("onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, int count, Map<String, String> attributes) {
        log("onEvent " + eventId + " " + label + " x" + count + " " + attributes);
    }

    public static void onEventStart(Context context, String eventId, String label) {
        log("onEventStart " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label, Map<String, String> attributes) {
        log("onEventEnd " + eventId + " " + label + " " + attributes);
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds,
                                       Map<String, String> attributes) {
        log("onEventDuration " + eventId + " " + label + " " + milliseconds + "ms " + attributes);
    }

    /** The SDK adds a JS bridge so the page can report too; with nothing to report to, no bridge is added. */
    public static void bindJSInterface(Context context, WebView webView, WebViewClient client) {
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }
}
