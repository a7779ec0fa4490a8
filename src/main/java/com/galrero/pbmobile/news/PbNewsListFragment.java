/*
 * Web-view fragment for the news list tab, with page id, owner and receiver all 904000. initView
 * inflates the layout and routes mBaseHandler to mHandler. initData queries the information
 * module, builds a PbEngine bridged as "pbE", and loads either jumpUrl or a relative default page,
 * both resolved through parseUrl. Visibility callbacks tell the web view when the page is hidden
 * or shown and reload it. The firstLoad flag stops the reload from happening the first time the
 * fragment becomes visible.
 */
package com.galrero.pbmobile.news;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;

import net.minidev.json.JSONObject;

public class PbNewsListFragment extends PbBaseWebViewFragment {
    private View rootView;
    private boolean firstLoad = true;

    private PbModuleObject moduleObject;

    private String jumpUrl;

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv);

        mPagerId = 904000;
        mBaseHandler = mHandler;

        return rootView;
    }

    @Override
    public void initData() {
        mOwner = 904000;
        mReceiver = 904000;

        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleInformation", 0, moduleObject);
        // getActivity() is used as the engine's context, so initData must run while the fragment
        // is attached.
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);

        String url = null;
        if (jumpUrl == null || jumpUrl.isEmpty()) {
            // A relative path inside the web resources, which parseUrl turns into the url to load.
            url = "web1/modules/info/index.html";
            url = mPbEngine.parseUrl(url);
        } else {
            url = jumpUrl;
            url = mPbEngine.parseUrl(url);
        }

        mPbWebView.loadUrl(url);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The first call with hidden false only clears firstLoad. Each later one calls onPageShow
        // and then doReload, so returning to this tab refreshes the page.
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            if (firstLoad == false) {
                mPbWebView.onPageShow();
                mPbWebView.doReload();
                firstLoad = false;
            } else {
                firstLoad = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation does not reload, because the page is just loading. Only
        // once firstLoad is cleared do resumes reload the page and mark it shown.
        if (firstLoad == false) {
            mPbWebView.doReload();
            mPbWebView.onPageShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always marks the page hidden, whether or not it was shown.
        mPbWebView.onPageHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();

        int reservId;
        int functionNO;
        reservId = bundle.getInt("reservId");
        functionNO = bundle.getInt("functionNO");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        // No message type is handled here yet; every message falls through the default case.
        switch (msg.what) {
            default:
                break;
        }
    }

    public void setJumpUrl(String url) {
        jumpUrl = url;
    }
}
