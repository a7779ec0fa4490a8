/*
 * Turns Bundles into JSON text and passes it to a PbWebView by calling a named JavaScript function
 * with the text as one single-quoted string argument. setCallbackDataToJs calls "callback" after
 * rebuilding some values as JSON and applying the H5 character replacement;
 * setCallbackHttpDataToJS calls "WSCallBack" with values copied as they are and no replacement.
 * callJsOnUiThread posts the call to the view, either right away once the page is initialized or
 * after a 300 ms delay. The script then runs through evaluateJavascript on KitKat and later, or
 * through loadUrl on older versions.
 */
package com.galrero.pbmobile.utils;

import android.os.Bundle;

import com.galrero.commutils.fileutils.PbApiVersionUtil;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.view.PbWebView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbJSUtils {
    private static final String TAG = "CloudRoom PbJSUtils";
    /**
     * Delay in milliseconds used when the page is not yet initialized; the delayed call does not
     * check the page state again.
     */
    private static final int DELAY_MILLIS = 300;

    private PbJSUtils() {
    }

    //h5会把"解析成\"或者\\\"掉即"&quot;";
    public static String replaceCharacterForH5(String aOldString) {
        String tempString = "";
        if (aOldString != null && !aOldString.isEmpty()) {
            tempString = aOldString.replace("\\\\\\\"", "&quot;");
            tempString = tempString.replace("\\\"", "&quot;");
            tempString = tempString.replace("\\r\\n", "<br>");
            tempString = tempString.replace("\\r", "<br>");
            tempString = tempString.replace("\\n", "<br>");
            tempString = tempString.replace("\\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
        }

        return tempString;
    }

    public static String getBundleString(Bundle bundle) {
        if (bundle == null) {
            return " bundle is null";
        }
        JSONObject bundleString = new JSONObject();
        for (String key : bundle.keySet()) {
            // A null jData is skipped, while other keys are stored even when their value is null;
            // a non-null jData must be a JSONObject or the cast throws.
            if ("jData".equals(key)) {
                if (bundle.get(key) != null) {
                    JSONObject jsonObject = (JSONObject) bundle.get(key);
                    bundleString.put(key, jsonObject);
                }
            } else {
                bundleString.put(key, bundle.get(key));
            }

        }

        return bundleString.toJSONString();
    }

    /**
     * 直播回调js
     */
    public static void setCallbackDataToJs(Bundle bundle, PbWebView pbWebView) {
        if (bundle == null) {
            return;
        }
        if (pbWebView == null) {
            return;
        }
        JSONObject inRecData = new JSONObject();

        for (String key : bundle.keySet()) {
            Object obje = bundle.get(key);
            if (obje == null) {
                continue;
            }
            // jData must hold a JSONObject and codeInfo a JSONArray, or the casts throw; null
            // values were already skipped above.
            if ("jData".equals(key)) {
                inRecData.put(key, (JSONObject) obje);
            } else if ("codeInfo".equals(key)) {
                inRecData.put(key, (JSONArray) obje);
            } else if (obje.toString().startsWith("___jsonObject:")) {
                inRecData.put(key, (JSONObject) JSONValue.parse(obje.toString().substring("___jsonObject:".length(), obje.toString().length())));
            } else {
                inRecData.put(key, obje);
            }
        }
        String dataString = inRecData.toJSONString();
        PbLog.d(TAG, "setCallbackDataToJs: " + dataString);
        // The three-argument overload applies replaceCharacterForH5 to the data.
        PbJSUtils.callJsOnUiThread(pbWebView, "callback", dataString);
    }

    public static void setCallbackHttpDataToJS(Bundle bundle, PbWebView pbWebView) {
        if (bundle == null) {
            return;
        }
        if (pbWebView == null) {
            return;
        }
        JSONObject inRecData = new JSONObject();

        for (String key : bundle.keySet()) {
            Object obje = bundle.get(key);
            if (obje == null) {
                continue;
            }
            inRecData.put(key, obje);
        }
        String dataString = inRecData.toJSONString();
        PbLog.d(TAG, "setCallbackDataToJs: " + dataString);
        // false skips the H5 character replacement, so the JSON text reaches "WSCallBack"
        // unchanged apart from quote escaping.
        PbJSUtils.callJsOnUiThread(pbWebView, "WSCallBack", dataString, false);
    }

    /**
     * 由于javascript:和file://都属于URI schemes所以不能一起使用
     * javascript:方式来添加
     **/
    public static void callJsOnUiThread(PbWebView pbWebView, String jsFuncName, String data, boolean needReplaceCharacter) {
        // Only the function name is set here; the quoted argument is added later in runJsNow or
        // runJsDelayed.
        String requestUrl = "javascript:" + jsFuncName;
        if (needReplaceCharacter) {
            data = replaceCharacterForH5(data);
        }

        boolean isPageInitialed = pbWebView.isPageInitialed();
        PbLog.d(TAG, "isPageInitialed: " + isPageInitialed);

        if (isPageInitialed) {
            // Copies into final locals are needed because data may have been reassigned above and
            // lambdas need effectively final variables.
            String finalRequestUrl = requestUrl;
            String finalData = data;
            pbWebView.post(() -> runJsNow(finalRequestUrl, finalData, pbWebView));
        } else {
            PbLog.d(TAG, "postDelayed. delay:" + DELAY_MILLIS);
            String finalRequestUrl = requestUrl;
            String finalData = data;
            pbWebView.postDelayed(() -> runJsDelayed(finalRequestUrl, finalData, pbWebView), DELAY_MILLIS);
        }
    }

    private static void runJsNow(String aRequestUrl, String aData, PbWebView aWebView) {
        // For the function callback and the data {"a":"it's"}, this builds
        // javascript:callback('{"a":"it\x27s"}'); replacing ' with \x27 stops it from closing the
        // JavaScript string early.
        String requestUrl = aRequestUrl + "('" + escapeSingleQuote(aData) + "')";

        // evaluateJavascript exists from KitKat on; older versions run the script through loadUrl.
        if (PbApiVersionUtil.hasKitKat()) {
            aWebView.evaluateJavascript(requestUrl, s -> PbJSUtils.onJsEvaluatedResult(s));
        } else {
            aWebView.loadUrl(requestUrl);
        }
    }

    private static void runJsDelayed(String aRequestUrl, String aData, PbWebView aWebView) {
        String requestUrl = aRequestUrl + "('" + escapeSingleQuote(aData) + "')";

        if (PbApiVersionUtil.hasKitKat()) {
            // The same as runJsNow apart from the result callback it registers.
            aWebView.evaluateJavascript(requestUrl, s -> PbJSUtils.onJsEvaluated(s));
        } else {
            aWebView.loadUrl(requestUrl);
        }
    }


    public static void callJsOnUiThread(PbWebView pbWebView, String jsFuncName, String data) {
        callJsOnUiThread(pbWebView, jsFuncName, data, true);
    }

    private static void onJsEvaluated(final String result) {
    }

    /**
     * Null is returned unchanged, and string concatenation in the callers then turns it into the
     * text null.
     */
    private static String escapeSingleQuote(String aData) {
        return aData == null ? null : aData.replace("'", "\\x27");
    }

    private static void onJsEvaluatedResult(final String result) {
    }
}
