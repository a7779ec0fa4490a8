/*
 * Bridge object whose nativeMethod a page can call from JavaScript with a JSON string naming a
 * method id and its parameters. The id is acted on in a Runnable posted to the WebView. 10001 goes
 * back in the WebView history or finishes the Activity, and 10002 hands the parameters to
 * OpenUtil.
 */
package com.welbevo.app.util;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 与WebView的交互
 */

public class WebViewModel {
    // WebView 和 当前Activity
    private WebView webView;
    private Activity mCtx;

    public WebViewModel(Activity c, WebView v) {
        this.mCtx = c;
        this.webView = v;
    }

    @JavascriptInterface
    public void nativeMethod(String json) {
        if (json==null){
            return;
        }
        try {
            Log.e("sywg",json);
            // Malformed JSON is caught below and dropped without any effect.
            JSONObject jsonObject=new JSONObject(json);
            // A missing methodId becomes 0 and missing methodParams an empty string, so such a
            // message matches neither branch.
            final int id=jsonObject.optInt("methodId");
            final String params=jsonObject.optString("methodParams");
            // 按 methodId 分发页面消息
            webView.post(new Runnable() {
                @Override
                public void run() {

                    // Runs on the WebView's thread because of the post above, since JavaScript
                    // interface calls arrive on a different thread.
                    if (id == 10001) {
                        //返回 上一页
                        if (webView.canGoBack()){
                            webView.goBack();
                        }else{
                            mCtx.finish();
                        }
                    }else if (id==10002){
                        //h5 页面跳转
                        OpenUtil.openAllHandle(mCtx, params,2,"");
                    }
                }
            });
        }catch (Exception ex){
        }
    }




}
