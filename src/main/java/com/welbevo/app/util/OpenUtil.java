/*
 * Turns a navigation request, usually a JSON string with a URL, a dispatch type, a login flag and
 * a title, into an action: opening WebViewActivity, routing through PbNavigatorUtil, showing
 * LoginActivity first, or handing a URI to the system. openAllHandle chooses the parser by
 * openType; openFromWebView accepts both camelCase and snake_case keys and more dispatch types
 * than open. openNativeH5 maps a local page path through PbConfManager before opening the web
 * view, and PbNavigatorUtil calls back into it for some pages. In the two JSON parsers, malformed
 * input and other exceptions are swallowed.
 */
package com.welbevo.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.welbevo.app.activity.LoginActivity;
import com.welbevo.app.activity.WebViewActivity;

import org.json.JSONObject;

public class OpenUtil {

    /**
     * openType 4 goes to open, 1 or 2 to openFromWebView, and any other value treats data as a
     * route string for PbNavigatorUtil.jumpTo instead of JSON.
     */
    public static void openAllHandle(Activity activity, String data, int openType, String title) {
        if (openType == 4) {
            open(activity, data, title);
        } else if (openType == 2||openType==1) {
            openFromWebView(activity, data);
        } else {
            PbNavigatorUtil.jumpTo(activity, data);
        }

    }

    /**
     * 来自于webview的跳转和普通列表的跳转有区别
     */
    private static void openFromWebView(Activity activity, String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                return;
            }

            JSONObject object = new JSONObject(data);
            int dispatchType = 0;
            int is_need_login = 0;
            // The key style is chosen by a substring search of the raw text; camelCase wins when
            // both appear, and when neither appears the type stays 0 with no login needed, so the
            // URL opens in the built-in browser.
            if (data.contains("dispatchType")) {
                dispatchType = object.optInt("dispatchType");
                is_need_login = object.optInt("isNeedLogin");
            } else if (data.contains("dispatch_type")) {
                dispatchType = object.optInt("dispatch_type");
                is_need_login = object.optInt("is_need_login");
            }


            String url = object.optString("url");

            String title = "";
            try {
                // An http URL with type 3 is wrapped as a route; because it carries uncheck=1 it
                // skips the uncheck=0 login check below, and PbNavigatorUtil parses it into page
                // 900005 with the http address as its url entry.
                if(url.startsWith("http")&&dispatchType==3){
                    url = "pobo:uncheck=1&pageId=900005&url="+url;
                }
                title = object.optString("title");

            } catch (Exception e) {

            }
            Log.e("sywg","url====="+url);
            // The login flag is checked before any dispatch, so a logged-out user only sees
            // LoginActivity and the requested target is not opened afterwards.
            if (is_need_login == 1) {
                if (!LoginUtil.isLogined(activity)) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
            }
            // Type 3 URLs are route strings; those containing uncheck=0 require a logged-in user
            // before routing.
            if (dispatchType == 3) {
                if (url.contains("uncheck=0")) {
                    if (!LoginUtil.isLogined(activity)) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        return;
                    }
                }
                PbNavigatorUtil.jumpTo(activity, url);
            } else if (dispatchType == 4) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "1");
                activity.startActivity(intent);
            } else if (dispatchType == 0) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "0");
                intent.putExtra("title", title == null?"":title);
                activity.startActivity(intent);
            } else if (dispatchType == 5) {
                String urlNow = "";
                if (url.contains("pbres/")) {
                    urlNow = url.substring(url.indexOf("pbres/") + 6);
                } else {
                    urlNow = url;
                }
                url = PbConfManager.getInstance().getValidUrl(urlNow);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "0");
                intent.putExtra("title", title == null?"":title);
                activity.startActivity(intent);
            } else if (dispatchType == 6) {
                String urlNow = "";
                if (url.contains("pbres/")) {
                    urlNow = url.substring(url.indexOf("pbres/") + 6);
                } else {
                    urlNow = url;
                }
                url = PbConfManager.getInstance().getValidUrl(urlNow);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "1");
                activity.startActivity(intent);
            } else if (dispatchType == 1) {
                if (url.equals("100001")) {
                    if (!LoginUtil.isLogined(activity)) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                    return;
                }
            } else if (dispatchType == 2) {
                // Type 2 hands the URI to whatever app handles ACTION_VIEW; if none does,
                // startActivity throws and the outer catch swallows it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }


        } catch (Exception e) {

        }

    }

    /**
     * Reads only snake_case keys and handles dispatch types 0, 3 and 4; other types do nothing.
     */
    private static void open(Activity activity, String data, String title) {
        try {
            if (TextUtils.isEmpty(data)) {
                return;
            }

            JSONObject object = new JSONObject(data);
            int dispatch_type = object.optInt("dispatch_type");
            int is_need_login = object.optInt("is_need_login");
            String url = object.optString("url");
            try {
                // The JSON title replaces the caller's title only when the key is present;
                // otherwise the passed-in title is kept.
                title = object.optString("title", title);
            } catch (Exception e) {

            }
            if (is_need_login == 1) {
                if (!LoginUtil.isLogined(activity)) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
            }
            if (dispatch_type == 3) {
                if (url.contains("uncheck=0")) {
                    if (!LoginUtil.isLogined(activity)) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        return;
                    }
                }
                PbNavigatorUtil.jumpTo(activity, url);
            } else if (dispatch_type == 4) {

                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "1");
                activity.startActivity(intent);

            } else if (dispatch_type == 0) {
                //内置浏览器
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", "0");
                intent.putExtra("title", title==null?"":title);
                activity.startActivity(intent);

            }


        } catch (Exception e) {

        }

    }

    /**
     * Unlike the JSON parsers this has no try block, so an exception from PbConfManager or
     * startActivity reaches the caller; the type string is passed through unchanged as the "type"
     * extra.
     */
    public static void openNativeH5(Activity activity, String data,String type) {


        String url = "";
        url = data;
        url = PbConfManager.getInstance().getValidUrl(url);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        activity.startActivity(intent);

    }
}
