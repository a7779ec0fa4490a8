/*
 * Shows the message-center web page in a PbWebView and exposes the PbEngine bridge to JavaScript
 * as "pbE". After the first resume, each return to the page signals onPageShow and reloads; each
 * pause signals onPageHide and clears the PbJYDataManager handler. The back key steps through web
 * history first and leaves the activity only when there is no history left.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

public class PbMsgCenterActivity extends PbHybridBaseActivity {
    private String pageUrl;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);
        initViews();
        initData();
    }

    /**
     * Skips the reload on the first onResume, because loadPage has just loaded the page during
     * creation.
     */
    private boolean firstResume=true;

    @Override
    public void onResume() {
        super.onResume();
        if(!firstResume) {
            mPbWebView.onPageShow();
            //不是第一次进入
            mPbWebView.doReload();
        }
        firstResume=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mPbWebView) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
        // The PbJYDataManager handler is set to null on each pause.
        PbJYDataManager.getInstance().setHandler(null);
    }

    /**
     * Must run before initData, which uses mPbWebView. The page id and handler are also set here.
     */
    private void initViews() {
        mPbWebView = (PbWebView)findViewById(R.id.pbwv);
        mPagerId = 905003;
        mBaseHandler = mHandler;

    }

    private void initData() {
        mOwner = 905003;
        mReceiver = 905003;
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, PbMsgCenterActivity.this);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        mPbWebView.setWebChromeClient(new PbWebChromeClient(PbMsgCenterActivity.this));
        loadPage();
    }


    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNO = bundle.getInt("functionNO");
        int size = bundle.getInt("size");
        JSONObject jsonObj = (JSONObject) bundle.getSerializable("jData");
    }

    private void loadPage() {
        pageUrl = getIntent().getStringExtra("url");
        String urlString = mPbEngine.parseUrl(pageUrl);
        mPbWebView.loadUrl(urlString);
    }

    /**
     * False when the WebView is null, so the back key falls through to the default handling.
     */
    public boolean canGoBack() {
        return mPbWebView != null && mPbWebView.canGoBack();
    }

    public void goBack() {
        if (mPbWebView != null) {
            mPbWebView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves one step back in web history while possible; only then does the default back
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
