/*
 * Routes a page string to a screen. Strings naming page 900005 or 900004 that also contain
 * information/, messageCenter/ or customMenu/ are parsed by PbH5Utils and opened as local H5 pages
 * through OpenUtil.openNativeH5, with web view type "1" for 900005 and "0" for 900004. All other
 * strings are parsed by buildBundle into a Bundle and sent as a PbUICommand to PbUIManager for the
 * page in pageId. Any exception, including a malformed string, is logged and the jump is dropped.
 */
package com.welbevo.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbNavigatorUtil {

    private static final String TAG = "PbNavigatorUtil";


    public static void jumpTo(Activity activity, String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            if ((url.contains("pageId=900005") || url.contains("pageId=900004"))
                    && (url.contains("information/") || url.contains("messageCenter/") || url.contains("customMenu/"))) {

                Bundle bundle = new Bundle();
                PbH5Utils.putIntoBundle(url, bundle);
                String clientUrl = bundle.getString("url", "");
                if (url.contains("pageId=900005")) {
                    OpenUtil.openNativeH5(activity, clientUrl,"1");
                } else {
                    OpenUtil.openNativeH5(activity, clientUrl,"0");
                }
            } else {
                Bundle bundle = new Bundle();
                buildBundle(url, bundle);
                // A string without pageId leaves the Bundle without that key, so getInt yields 0
                // here.
                int pageId = bundle.getInt("pageId");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                PbUICommand cmd = new PbUICommand(pageId, activity, intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
            }


        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Parses "pobo:k=v&k=v&url=..." recursively: strips the prefix, cuts out the url part, splits
     * the rest on "&" and calls itself on each piece until each piece is a single key=value pair.
     */
    private static void buildBundle(String param, Bundle bundle) {

        if (TextUtils.isEmpty(param) || bundle == null)
            return;
        if (param.startsWith("pobo:")) {

            param = param.substring(5);
        }
        String[] arr = null;
        String key = null;
        String value = null;
        //先拆分出来一组独立的key/url，url中的内容无论是啥都放到一起
        int index = param.indexOf("url");
        if (index != -1) {
            key = "url";
            value = param.substring(index + 3 + 1);
            bundle.putString(key, value);
            param = param.substring(0, index);
        }

        //因为刚才被拎出来给url字段单独处理了，所以下面肯定没有url了
        if (param.contains("&")) {

            // split drops trailing empty strings, so the "&" left after cutting out url adds no
            // piece; an empty piece in the middle returns early at the isEmpty check.
            arr = param.split("&");
            if (arr.length < 1) {
                throw new RuntimeException("illegal parameter format");
            } else {
                for (int i = 0; i < arr.length; i++) {
                    buildBundle(arr[i], bundle);
                }

            }
        } else {

            // A piece such as "a=b=c" or "a" throws; jumpTo catches it and abandons the whole
            // jump.
            arr = param.split("=");
            if (arr.length != 2) {
                throw new RuntimeException("illegal parameter format");
            }
            key = arr[0];
            value = arr[1];
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                throw new RuntimeException("illegal parameter format: key value pair");
            }
            if ("pageId".equals(key)) {
                // pageId is the only key stored as an int; a non-numeric value throws
                // NumberFormatException and aborts the jump.
                bundle.putInt(key, Integer.valueOf(value));
            } else {
                bundle.putString(key, value);
            }
        }
    }

}
