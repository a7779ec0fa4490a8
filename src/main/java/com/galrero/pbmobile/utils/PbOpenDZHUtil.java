/*
 * Fetches a page URL from the auth server named in the config center and opens it as an in-app
 * page through PbUIManager. openDZY builds the request path from the configured authUrl and the
 * JGID. It sends the GET with the headers from getRequestHeaders. On a response with code "0" it
 * forwards obj.resultUrl, and every other outcome after the request ends in a toast.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class PbOpenDZHUtil {

    private static final String dzhUrlPath = "/v1.0.0/app/dzh/getDzhUrl/";

    public static void openDZY(Activity activity) {
        String url = PbGlobalData.getInstance().readFromConfigCenter("reg", "authUrl");
        // Without an authUrl nothing is requested and no toast is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // An authUrl ending in /api with JGID 12 gives .../api/v1.0.0/app/dzh/getDzhUrl/12.
        url = url + dzhUrlPath + PbGlobalData.getInstance().getJGID();

        Header[] headers = getRequestHeaders();
        PbAuthAsynHttpClient client = new PbAuthAsynHttpClient();
        client.get(PbGlobalData.getInstance().getContext(), url, headers, null, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject response = (JSONObject) JSONValue.parse(content);
                        // Only code "0" counts as success. The return after launching the page is
                        // what skips the toast below, so a missing obj, an empty resultUrl, a
                        // finishing activity or a caught exception all end in that toast.
                        if (response != null && response.getAsString("code").equals("0")) {
                            JSONObject obj = (JSONObject) response.get("obj");
                            if (obj != null) {
                                String resultUrl = obj.getAsString("resultUrl");
                                if (!TextUtils.isEmpty(resultUrl) && activity != null && !activity.isFinishing()) {
                                    Intent intent = new Intent();
                                    // The same page id goes into the intent extra and into the UI
                                    // command.
                                    int pageId = 900004;
                                    intent.putExtra("pageId", pageId);
                                    intent.putExtra("url", resultUrl);
                                    PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, activity, intent, false));
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showToast("解析大智慧直播地址失败。 " + (content == null ? "" : content));
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showToast("获取大智慧直播地址失败。 " + error.getMessage());
            }
        });
    }

    /**
     * Two headers carry the cloud certification user id as uid and its token as sid.
     */
    public static Header[] getRequestHeaders() {
        Header[] headers = new Header[2];
        headers[0] = new BasicHeader("uid", PbGlobalData.getInstance().getCloudCertifyUserId());
        headers[1] = new BasicHeader("sid", PbGlobalData.getInstance().getCloudCertifyToken());
        return headers;
    }
}
