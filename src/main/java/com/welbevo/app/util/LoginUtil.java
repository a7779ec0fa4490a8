/*
 * Treats the user as logged in when SPUtil holds a non-empty login token, and logs out by blanking
 * that token, the stored name and the "pbdata" and "pwd" entries, then clearing the token
 * information and token file held by PbGlobalData.
 */
package com.welbevo.app.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

public class LoginUtil {
    /**
     * 判断是否登录
     */
    public static boolean isLogined(Context activity) {
        if (TextUtils.isEmpty(SPUtil.getString(activity, StringUtil.LOGIN_TOKEN, ""))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Entries are overwritten with empty strings instead of removed; isLogined reads an empty
     * token as logged out, so the result is the same.
     */
    public static void loginClear(Activity activity) {
        SPUtil.putString(activity, StringUtil.LOGIN_TOKEN, "");
        SPUtil.putString(activity, StringUtil.LOGIN_NAME, "");
        SPUtil.putString(activity, "pbdata", "");
        SPUtil.putString(activity, "pwd", "");
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().deleteTokenFile();

    }
}
