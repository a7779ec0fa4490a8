/*
 * Shows the H5 gold-po.html positions page in a web view tied to the trade engine under page id
 * 902604. initData looks up the trade module, attaches a PbEngine as the "pbE" JavaScript bridge
 * and loads the page after 75 ms, using the web view that initView finds. Every visible showing
 * after the first reloads the page and registers the fragment's handler with the data manager. The
 * handler deals with two messages: a session timeout leads to page 802002, and an order request
 * from the page switches the detail activity to its order tab for the chosen contract.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbGJSTradeChiCangFragment extends PbBaseWebViewFragment {

    private PbModuleObject tradeModuleObject;
    private boolean firstLoad = true;

    @Override
    public View initView() {
            /* 页面布局 */
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = view.findViewById(R.id.pbwv);
        mPagerId = 902604;
        mBaseHandler = mHandler;

        return view;
    }
    @Override
    public void initData() {
        mOwner = 902604;
        mReceiver = 902604;

        tradeModuleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade",0, tradeModuleObject);

        mPbEngine = new PbEngine(mOwner, mReceiver,  mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
        final String url = mPbEngine.parseUrl("web0/modules/gold/view/gold-po.html");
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
        // Syncs the current trade connection through the trade module, if it was found, then
        // refreshes the page; getCurrentTradeData() must return data here.
        if (tradeModuleObject != null && tradeModuleObject.mModuleObj != null) {
            ((PbTradeRequestService) tradeModuleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        if (mPbWebView != null) {
            mPbWebView.doRefresh();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The bundle is read without a null check, so every message routed here must carry data.
        Bundle bundle = msg.getData();
        bundle.getInt("moduleId");
        bundle.getInt("reservId");
        bundle.getInt("functionNO");
        bundle.getInt("size");
        JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            // online session timed out
            case 504: {
                new PbAlertDialog(mActivity)
                        .builder()
                        .setTitle("提示")
                        .setMsg("在线时间超时，请重新登录")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // Once the user confirms, the UI manager opens page 802002 from
                                // this fragment's activity.
                                PbUICommand pageUICommand = new PbUICommand(802002, mActivity, intent, true);
                                PbUIManager.getInstance().execUICommand(pageUICommand);

                            }
                        }).show();
                break;
            }
            // order request from the H5 position page
            case 5000:
                // The page sends the order target as a JSON string under
                // "Pbkey_H5_Position_XD_Data"; its "market" value is parsed as a number and cast
                // to short.
                JSONObject jsonObject = (JSONObject) JSONValue.parse(bundle.getString("Pbkey_H5_Position_XD_Data"));
                short nMarket = (short) PbSTD.StringToValue(jsonObject.getAsString("market"));
                String szCode = jsonObject.getAsString("code");
                // Acts only with a non-zero market, a non-empty code and a PbTradeDetailActivity
                // host. For example, {"market":"1","code":"X"} sets MarketID 1 and ContractID "X";
                // a market of "0" or an empty code does nothing.
                if (nMarket != 0 && (szCode != null) && !szCode.isEmpty() && mActivity instanceof PbTradeDetailActivity){
                    PbCodeInfo stCode = new PbCodeInfo();
                    stCode.MarketID = nMarket;
                    stCode.ContractID = szCode;
                    // The contract is stored globally so the order page opened next picks it up;
                    // tab 0 of the detail activity is then selected.
                    PbGlobalData.getInstance().setCurrentOption(stCode);
                    ((PbTradeDetailActivity) mActivity).setOrderPageChecked( 0);
                }

                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

}
