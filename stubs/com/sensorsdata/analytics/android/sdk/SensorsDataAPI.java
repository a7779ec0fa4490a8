// Stand-in for the SensorsData analytics SDK (com.sensorsdata.analytics.android.sdk.SensorsDataAPI). The SDK
// records screens and events and uploads them to the customer's SensorsData server; with no server here, calls
// are only logged and nothing is uploaded.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void trackViewScreen(String url, JSONObject properties) {
        Log.d(TAG, "trackViewScreen " + url + " " + properties);
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties);
    }

    /** The SDK bridges the page's own tracking into the app's; with nothing to report to, no bridge is added. */
    public void showUpWebView(WebView webView, boolean isSupportJellyBean, boolean enableVerify) {
    }
}
