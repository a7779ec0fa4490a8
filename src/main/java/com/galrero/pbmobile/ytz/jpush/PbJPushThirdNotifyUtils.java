/*
 * Supports opening a push notification that came through a vendor channel. handleOpenClick reads
 * the payload an activity was started with and pulls out the url nested inside its n_extras
 * object. getPushSDKName turns a channel type code into a lowercase channel name. Both methods are
 * static and keep no state.
 */
package com.galrero.pbmobile.ytz.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PbJPushThirdNotifyUtils {
    private static final String TAG = "JIGUANG_" + PbJPushThirdNotifyUtils.class.getSimpleName();
    private static final String KEY_MSG_ID = "msg_id";
    private static final String KEY_ROM_TYPE = "rom_type";
    private static final String KEY_N_TITLE = "n_title";
    private static final String KEY_N_CONTENT = "n_content";
    private static final String KEY_N_EXTRAS = "n_extras";

    /**
     * 厂商Push处理点击跳转事件
     */
    public static String handleOpenClick(Activity activity) {
        // The intent's data URI is preferred; the JMessageExtra string extra is read only when the
        // data is absent or empty.
        String target = null;
        Intent intent = activity.getIntent();
        if (intent.getData() != null) {
            target = intent.getData().toString();
            Log.d(TAG, "getIntent  " + target);
        }
        if (TextUtils.isEmpty(target)) {
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null) {
                target = bundle.getString("JMessageExtra");
                Log.d(TAG, "getExtras   " + target);
            }
        }
        Log.d(TAG, "data   " + target);
        // When neither source gives a payload, the method returns an empty string rather than
        // null, so callers can test the result with isEmpty.
        if (TextUtils.isEmpty(target)) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(target);
            // n_extras may be a nested object; optString returns its JSON text, which is then
            // parsed again. For example, {"n_extras":{"url":"u"}} returns "u". A missing n_extras
            // gives an empty string, which makes the second parse throw, so the method returns an
            // empty string.
            String n_extra = jsonObject.optString(KEY_N_EXTRAS);
            jsonObject = new JSONObject(n_extra);
            return jsonObject.optString("url");
        } catch (JSONException e) {
            Log.w(TAG, "parse notification error");
            return "";
        }
    }

    public static String getPushSDKName(byte rom_type) {
        String pushSDKType = "jpush";
        // Codes 1 to 6 and 8 have their own names; any other value, including 0 and 7, falls back
        // to "jpush".
        switch (rom_type) {
            case 1:
                pushSDKType = "xiaomi";
                break;
            case 2:
                pushSDKType = "huawei";
                break;
            case 3:
                pushSDKType = "meizu";
                break;
            case 4:
                pushSDKType = "oppo";
                break;
            case 5:
                pushSDKType = "vivo";
                break;
            case 6:
                pushSDKType = "asus";
                break;
            case 8:
                pushSDKType = "fcm";
                break;
            default:
                pushSDKType = "jpush";
                break;
        }
        return pushSDKType;
    }
}
