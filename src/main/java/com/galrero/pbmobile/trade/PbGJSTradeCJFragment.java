/*
 * Shows the H5 gold-dl.html trading page in a web view tied to the trade engine under page id
 * 902603. initData uses the web view that initView finds, so it relies on initView having run
 * first. It looks up the trade module, attaches a PbEngine as the "pbE" JavaScript bridge and
 * loads the page after 75 ms. Whenever the fragment becomes visible, by resuming or unhiding, the
 * page is reloaded and the fragment's handler registered with the data manager. firstLoad skips
 * that reload the first time, since initData has just loaded the page.
 */
package com.galrero.pbmobile.trade;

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
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbGJSTradeCJFragment extends PbBaseWebViewFragment {

    private PbModuleObject tradeModuleObject;
    private boolean firstLoad = true;

    @Override
    public View initView() {
            /* 页面布局 */
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = view.findViewById(R.id.pbwv);
        mPagerId = 902603;
        mBaseHandler = mHandler;

        return view;
    }
    @Override
    public void initData() {
        mOwner = 902603;
        mReceiver = 902603;
        tradeModuleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade",0, tradeModuleObject);

        mPbEngine = new PbEngine(mOwner, mReceiver,  mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
        final String url = mPbEngine.parseUrl("web0/modules/gold/view/gold-dl.html");
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(url);
            }
        },75);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            mPbWebView.onPageHide();
            return;
        }
        mPbWebView.onPageShow();
        if (firstLoad){
            firstLoad = false;
        }else{
            mPbWebView.doReload();
        }
        PbJYDataManager.getInstance().setHandler(mHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds the engine to this fragment's ids on every resume, even while hidden.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        if (!isHidden()) {
            mPbWebView.onPageShow();
            if (firstLoad){
                firstLoad = false;
            }else{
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
        // Asks the trade module, if it was found, to sync the current trade connection, then
        // refreshes the page; getCurrentTradeData() is used without a check, so a current trade
        // connection must exist.
        if (tradeModuleObject != null && tradeModuleObject.mModuleObj != null) {
            ((PbTradeRequestService) tradeModuleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        if (mPbWebView != null) {
            mPbWebView.doRefresh();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Acts on no message, so anything routed to this handler has no effect.
        int what = msg.what;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before the web view is destroyed.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

}
