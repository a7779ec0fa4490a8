/*
 * Shows an H5 page in a web view with a native title bar and takes over its URL routing. onCreate
 * reads private fields of PbWebView by reflection and then installs its own WebViewClient, whose
 * callbacks rely on the activity, engine and tool those reads stored. The client cancels loads
 * that hit SSL errors and sets or clears the window's secure flag for each URL. It also routes
 * links by permission, custom scheme, back and close commands, and passes page-start events on to
 * the listener the web view already had.
 */
package com.welbevo.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;

import java.lang.reflect.Field;

public class MyWebviewActivity extends PbWebViewWithNativeTitleActivity {
    /**
     * The host activity read from the web view is used for window flags and for finishing the
     * screen.
     */
    private Activity activity;
    private PbEngine engine;
    private PbWebViewTool webViewTool;

    /**
     * The listener is captured before the client is replaced so page-start events still reach it.
     */
    private PbWebView.PbOnPageStarted pageStartedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads PbWebView's declared fields activity, webViewTool and onPageStartedListener. Any
        // failure is swallowed and leaves those fields null.
        try{
            Class pbWebviewClass = Class.forName("com.galrero.h5browser.view.PbWebView");
            Field activityField = pbWebviewClass.getDeclaredField("activity");
            activityField.setAccessible(true);
            activity = (Activity) activityField.get(mPbWebView);

            engine = mPbEngine;

            Field webViewToolField = pbWebviewClass.getDeclaredField("webViewTool");
            webViewToolField.setAccessible(true);
            webViewTool = (PbWebViewTool) webViewToolField.get(mPbWebView);

            Field pageStartedField = pbWebviewClass.getDeclaredField("onPageStartedListener");
            pageStartedField.setAccessible(true);
            pageStartedListener = (PbWebView.PbOnPageStarted) pageStartedField.get(mPbWebView);

        }catch (Exception e) {

        }

        // Installing this client replaces the one the superclass set, so all URL handling below
        // applies from now on.
        mPbWebView.setWebViewClient(new PbWebViewClient());

    }

    private class PbWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any load whose certificate check failed instead of showing the
            // page.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed and nothing is loaded.
            if (url == null || url.length() == 0) {
                return true;
            }

            // mShouldFinish is static and is rewritten on every navigation, so it always reflects
            // the latest URL.
            if (url.contains("goback=0")) {
                PbWebView.mShouldFinish = true;
            } else {
                PbWebView.mShouldFinish = false;
            }

            // FLAG_SECURE blocks screenshots and screen recording while one of these pages is
            // shown, and it is cleared on any other URL.
            if (url.contains("option-bk.html") || url.contains("future-bank-balance.html") || url.contains("gold-bk.html") || url.contains("spot-bk.html") || url.contains("reg-one.html") || url.contains("reg/index.html") || url.contains("stock-bk.html")) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            // When the web view is not enabled, every URL stops here. Only a URL containing the
            // string form of 800001 opens the auth page, and any other one sends the no-permission
            // notice to native code.
            if (!mPbWebView.isEnable) {
                if (webViewTool == null) {
                    webViewTool = new PbWebViewTool(engine);
                }
                // 鉴权h5跳转
                if (url.contains(PbSTD.IntToString(800001))) {
                    webViewTool.jumpToAuthH5(activity, 800001, url);
                } else {
                    if (engine != null) {
                        engine.SYS().sendMessageToNative("PbKey_Home_isVisitor", "当前账号无此权限");
                    }
                }
                return true;
            }
            /* 自定义协议定义为 "pobo" */
            if (url.startsWith("pobo")) {
                if (webViewTool == null) {
                    webViewTool = new PbWebViewTool(engine);
                }
                return true;
            } else if (url.endsWith("goBack")) { // h5关闭网页跳转url
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    activity.finish();
                }
                return true;
            } else if (url.endsWith("close")) {
                activity.finish();
                return true;
            } else if (url.startsWith("http") || url.contains("html")) {
                mPbWebView.loadUrl(url);
                return true;
            } else {
                // Any other scheme is consumed without loading.
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (pageStartedListener != null) {
                pageStartedListener.onPageStarted(url);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view != null) {
                // Clearing and then requesting focus gives the web view focus again after each
                // page finishes.
                view.clearFocus();
                view.requestFocus();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
