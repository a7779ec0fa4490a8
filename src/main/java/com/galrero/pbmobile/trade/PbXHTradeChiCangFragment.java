/*
 * Hosts the H5 page spot-po.html with id 902704 and uses the same show, hide, reload and
 * first-load logic as the other web trade fragments. handleMessage adds three native responses
 * chosen by msg.what. 1002 passes data from module 90002 back to the page through PbJSUtils. 504
 * shows a blocking alert whose button runs UI command 802002. 5000 reads a market and code sent by
 * the page, stores them as the global current option, and switches PbTradeDetailActivity to its
 * first order page.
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
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbXHTradeChiCangFragment extends PbBaseWebViewFragment {
    /**
     * Cleared on the first show so that only later shows call doReload.
     */
    private boolean firstLoad = true;
    private PbModuleObject moduleObject;

    @Override
    public View initView() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = (PbWebView) contentView.findViewById(R.id.pbwv);
        mPagerId = 902704;
        mBaseHandler = mHandler;
        return contentView;
    }

    @Override
    public void initData() {
        mOwner = 902704;
        mReceiver = 902704;

        moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade",
                0,
                moduleObject);

        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this.getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setHQListener(mHQlistenerH5);
        PbWebChromeClient webChromeClient = new PbWebChromeClient(mActivity);
        mPbWebView.setWebChromeClient(webChromeClient);
        // The page path is resolved by the engine and loaded 75 ms later through the view's
        // message queue.
        final String url = mPbEngine.parseUrl("web0/modules/spot/view/spot-po.html");
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(url);
            }
        }, 75);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On show, the page is resumed, reloaded unless it is the first show, and mHandler is
        // registered with PbJYDataManager again.
        super.onHiddenChanged(hidden);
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
        // Owner and receiver go back onto the engine on every resume, before the visibility check.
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
        switch (nMsg) {
            case 1002:
                // Only 1002 messages from module 90002 reach the page. Other modules' 1002
                // messages are dropped.
                if (nModuleId == 90002) {
                    PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
                }
                break;
            case 504:
                // The alert tells the user the online session has timed out and asks them to log
                // in again. Back and outside touches cannot close it. Its confirm button passes an
                // empty Intent to PbUIManager as command 802002.
                new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg("在线时间超时，请重新登录")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                PbUICommand command;
                                command = new PbUICommand(802002, mActivity, intent, true);
                                PbUIManager.getInstance().execUICommand(command);
                            }
                        })
                        .show();
                break;
            case 5000:
                // The page sends a JSON object string with market and code fields under this key.
                String strJYData = bundle.getString("Pbkey_H5_Position_XD_Data");
                JSONObject jsonObject = (JSONObject) JSONValue.parse(strJYData);
                String marketObj = jsonObject.getAsString("market");
                // The value is cast to int and then to short, which keeps only the low 16 bits. A
                // market value of 40000 would become -25536.
                short marketID = (short) (int) PbSTD.StringToValue(marketObj);
                String codeObj = jsonObject.getAsString("code");
                // Nothing happens if the market is 0, the code is missing or empty, or the host
                // activity is not a PbTradeDetailActivity.
                if (marketID != 0 && codeObj != null && !codeObj.isEmpty() && mActivity instanceof PbTradeDetailActivity) {
                    PbCodeInfo codeInfo = new PbCodeInfo();
                    codeInfo.MarketID = marketID;
                    codeInfo.ContractID = codeObj;
                    // The option is stored globally before the tab switch, so the order page that
                    // opens can read the chosen contract.
                    PbGlobalData.getInstance().setCurrentOption(codeInfo);
                    ((PbTradeDetailActivity) mActivity).setOrderPageChecked(0);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The web view's children are removed and the view is destroyed only if initView created
        // it.
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
