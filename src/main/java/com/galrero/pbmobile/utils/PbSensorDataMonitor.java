/*
 * Forwards screen views, custom events and WebView bridging to the Sensors Analytics SDK, and each
 * call does nothing unless PbXingYeManager reports that the SDK was initialized. Event calls add a
 * "uuid" property taken from PbXingYeManager or, when that is empty, from PbGlobalData. The click
 * overload builds its properties and passes them to the general event method.
 */
package com.galrero.pbmobile.utils;

import android.text.TextUtils;
import android.webkit.WebView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbXingYeManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class PbSensorDataMonitor {


    public static void trackAppScreen(String attrsTitle, String screenName) {
        if (PbXingYeManager.getInstance().initedSensorDataSDK()) {
            try {
                JSONObject properties = new JSONObject()
                        .put("$title", attrsTitle)
                        .put("$screen_name", screenName);
                // Any exception here, from JSON or the SDK, is logged and not rethrown.
                SensorsDataAPI.sharedInstance().trackViewScreen(null, properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * attrs must be non-null and is changed in place: its "uuid" entry is overwritten, and only
     * JSONException is caught.
     */
    public static void trackAppEvent(String event, JSONObject attrs) {
        if (PbXingYeManager.getInstance().initedSensorDataSDK()) {
            try {
                String uuid = PbXingYeManager.getInstance().getUUID();
                attrs.put("uuid", TextUtils.isEmpty(uuid) ? PbGlobalData.getInstance().getUUID() : uuid);
                PbLog.d("示例测试", "eventName=" + event + ",properties=" + attrs.toString());
                SensorsDataAPI.sharedInstance().track(event, attrs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void trackAppEvent(String eventElementContent) {
        if (PbXingYeManager.getInstance().initedSensorDataSDK()) {
            JSONObject prop = new JSONObject();
            try {
                prop.put("$element_content", eventElementContent);
                String uuid = PbXingYeManager.getInstance().getUUID();
                prop.put("uuid", TextUtils.isEmpty(uuid) ? PbGlobalData.getInstance().getUUID() : uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passes the properties on under the "$AppClick" event name; the called method puts
            // the same uuid again before tracking.
            trackAppEvent("$AppClick", prop);
        }
    }

    public static void showUpWebView(WebView webView, boolean flag, boolean hasNativePage) {
        if (PbXingYeManager.getInstance().initedSensorDataSDK()) {
            SensorsDataAPI.sharedInstance().showUpWebView(webView, flag, hasNativePage);
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private PbSensorDataMonitor() {
    }
}
