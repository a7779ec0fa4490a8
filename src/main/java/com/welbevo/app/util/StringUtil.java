/*
 * Shared constants: the WeChat scene values used as share types, preference key names, and the
 * external-storage folder that SywgQQShareUtil reads its default share icon from.
 */
package com.welbevo.app.util;

import android.os.Environment;

public class StringUtil {
   public static final int WXSceneSession  = 0;//聊天界面
    public static final int WXSceneTimeline = 1;//朋友圈

    public static String LOGIN_ID="login_id";
    public static String LOGIN_NAME="login_name";
    public static String LOGIN_TOKEN="login_token";

    /**
     * Computed once when the class loads and ends with a slash, so file names are appended
     * directly.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory()+"/AutoUpdate/" ;
    public static String CMB_OA_ID_SP="cmb_oa_id_sp";
    public static String CMB_DEVICES_ID_SP="cmb_devices_id_sp";
    public static String url;
    public static String ver;
}
