package com.galrero.h5browser.engine.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;

/**
 * The H5 container engine of one page: it carries the page's owner/receiver ids, the handler its
 * host screen reads bridge messages from, and the SYS, WS and YTZ bridge modules that the page
 * reaches as pbE.SYS(), pbE.WS() and pbE.YTZ().
 */
public class PbEngine {
    public static final String JS_NAME = "pbE";

    public int mOwner;
    public int mReceiver;
    public Handler mHandler;
    public Activity activity;
    public boolean mbPagerShow = true;

    private PbSYSImpl sys;
    private PbWSImpl ws;
    private PbYTZImpl ytz;

    public PbEngine(int owner, int receiver, Handler handler, Activity activity) {
        this.mOwner = owner;
        this.mReceiver = receiver;
        this.mHandler = handler;
        this.activity = activity;
    }

    public void setOwnerAndReceiver(int owner, int receiver) {
        this.mOwner = owner;
        this.mReceiver = receiver;
    }

    public void setPagerShow(boolean show) {
        this.mbPagerShow = show;
    }

    /**
     * A page path of the program ("web1/modules/...") becomes the address it is loaded from.
     */
    public String parseUrl(String url) {
        return PbConfManager.getInstance().getValidUrl(url);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void injectJsInterface(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, JS_NAME);
    }

    @JavascriptInterface
    public synchronized PbSYSImpl SYS() {
        if (sys == null) {
            sys = new PbSYSImpl(this);
        }
        return sys;
    }

    @JavascriptInterface
    public synchronized PbWSImpl WS() {
        if (ws == null) {
            ws = new PbWSImpl(this);
        }
        return ws;
    }

    @JavascriptInterface
    public synchronized PbYTZImpl YTZ() {
        if (ytz == null) {
            ytz = new PbYTZImpl(this);
        }
        return ytz;
    }
}
