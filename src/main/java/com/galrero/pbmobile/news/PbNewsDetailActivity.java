/*
 * Activity that shows one web page, taken from the "url" intent extra, with a PbEngine bridge
 * exposed to the page's scripts as "pbE". onPreCreated sets the layout, then initView binds the
 * web view and routes mBaseHandler to mHandler. initEngine queries the information module, creates
 * the engine with owner and receiver 904002, attaches the quote listener and bridge, and then
 * loads the page. The back key walks the web view's history before leaving the activity.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;

import net.minidev.json.JSONObject;

public class PbNewsDetailActivity extends PbHybridBaseActivity {
    private String url;

    private int ownerId;
    private int receiverId;
    private PbModuleObject moduleObject;

    @Override
    public void onPreCreated() {
        setContentView(R.layout.pb_public_webview_activity);

        initView();
        initEngine();
    }

    private void initView() {
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        mPagerId = 904002;
        mBaseHandler = mHandler;
    }

    private void initEngine() {
        ownerId = 904002;
        receiverId = 904002;

        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleInformation", 0, moduleObject);
        // The engine must exist before loadPage, because the url is resolved through
        // mPbEngine.parseUrl.
        mPbEngine = new PbEngine(ownerId, receiverId, mHandler, this);
        mPbWebView.setHQListener(mHQlistenerH5);
        mPbEngine.setOwnerAndReceiver(ownerId, receiverId);
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        loadPage();
    }

    private void loadPage() {
        Intent intent = getIntent();
        // The raw extra is passed through parseUrl rather than loaded directly.
        url = mPbEngine.parseUrl(intent.getStringExtra("url"));

        mPbWebView.loadUrl(url);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();

        int reservId;
        int functionNO;
        reservId = bundle.getInt("reservId");
        functionNO = bundle.getInt("functionNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        int what = msg.what;
    }

    public boolean canGoBack() {
        if (mPbWebView != null && mPbWebView.canGoBack()) {
            return true;
        } else {
            return false;
        }
    }

    public void goBack() {
        if (mPbWebView != null) {
            mPbWebView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After two in-page navigations, back returns to the previous page. Only when the web view
        // has no history does the key reach super, which handles it as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, after the base class has handled its own
        // teardown.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
