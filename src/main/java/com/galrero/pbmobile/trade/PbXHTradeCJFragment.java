/*
 * Hosts the H5 page spot-dl.html in a PbWebView and reloads it when the fragment comes back into
 * view. initView inflates the shared web view layout and records the page id. initData uses the
 * view that initView set, so it must run after it. It builds a PbEngine with 902703 as both owner
 * and receiver, exposes that engine to the page's JavaScript as pbE, and loads the page 75 ms
 * later. onHiddenChanged and onResume share the firstLoad flag, so the first show skips the
 * reload. Every later show calls doReload and points PbJYDataManager's handler back at mHandler.
 */
package com.galrero.pbmobile.trade;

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
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

public class PbXHTradeCJFragment extends PbBaseWebViewFragment {
    /**
     * Starts true. The first show clears it instead of reloading, whichever of
     * onHiddenChanged(false) or a visible onResume comes first, so the page loaded by initData is
     * not loaded twice.
     */
    private boolean firstLoad = true;
    private PbModuleObject moduleObject;

    @Override
    public View initView() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) contentView.findViewById(R.id.pbwv);
        // Matches mOwner and mReceiver set in initData.
        mPagerId = 902703;
        mBaseHandler = mHandler;
        return contentView;
    }

    @Override
    public void initData() {
        mOwner = 902703;
        mReceiver = 902703;

        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade",
                0,
                moduleObject);

        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this.getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        PbWebChromeClient webChromeClient = new PbWebChromeClient(mActivity);
        mPbWebView.setWebChromeClient(webChromeClient);
        // parseUrl turns the relative page path into the URL to load. The load itself is posted to
        // the view with a 75 ms delay rather than run inline.
        final String url = mPbEngine.parseUrl("web0/modules/spot/view/spot-dl.html");
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(url);
            }
        }, 75);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses the page. Showing resumes it, reloads it unless this is the first show,
        // and makes mHandler the trade data handler again.
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            mPbWebView.onPageShow();
            if (firstLoad) {
                firstLoad = !firstLoad;
            } else {
                mPbWebView.doReload();
            }

            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Owner and receiver are applied to the engine again on every resume, before the page is
        // shown.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        if (!isHidden()) {
            mPbWebView.onPageShow();
            if (firstLoad) {
                firstLoad = !firstLoad;
            } else {
                mPbWebView.doReload();
            }
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }


    public void selfUpdate() {
        // The null check makes this a no-op if initView has not yet set the view.
        if (mPbWebView != null) {
            mPbWebView.doRefresh();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int nModuleId = bundle.getInt("moduleId");
        int nReservId = bundle.getInt("reservId");
        int nFunctionNo = bundle.getInt("functionNO");
        int size = bundle.getInt("size");
        JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");

        int nMsg = msg.what;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            // Child views are removed before the web view itself is destroyed.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
