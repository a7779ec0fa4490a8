/*
 * Hosts a hybrid web page loaded from the "url" intent extra, with a banner above it showing the
 * trade connection state. onPreCreated sets the layout, finds the views and then wires the
 * PbEngine bridge before loading the page. While the activity is resumed, its handler is
 * registered with PbJYDataManager. Trade responses for module 90002 with certain function numbers
 * are then forwarded to the page's JavaScript "callback", and message 504 brings up a re-login
 * dialog. The back key walks back through the page history before leaving the activity.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.Serializable;

import net.minidev.json.JSONObject;

public class PbTradeMoreActivity extends PbHybridBaseActivity {

    protected TextView mConnectStateText;
    protected RelativeLayout mConnectStateLayout;

    private String pageUrl;
    /**
     * Keeps the first onResume from reloading the page that loadPage has only just started.
     */
    private boolean isFirstResume = true;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before initView looks up views. That method sets
        // mPbWebView, which initWebView then uses, so these two calls must stay in
        // this order.
        setContentView(R.layout.pb_public_webview_activity);

        initView();
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume with the ids set in initWebView.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);

        mPbWebView.onPageShow();

        if (!isFirstResume) {
            mPbWebView.doReload();
        }
        isFirstResume = false;
        // The banner is rebuilt from the reconnect manager's current status, since the state may
        // have changed while paused.
        readJYConnectState();
        // 交易回包处理
        PbJYDataManager.getInstance().setHandler(mHandler);
    }

    @Override
    public void onPause() {
        super.onPause();

        mPbWebView.onPageHide();

        // 交易回包处理
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    private void initView() {
        initNetWorkStateLayout();

        mPbWebView = findViewById(R.id.pbwv);

        mPbWebView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

        mPagerId = 902105;
        mBaseHandler = mHandler;
    }

    protected void initNetWorkStateLayout() {
        mConnectStateLayout = findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = findViewById(R.id.tv_hq_connect_state);
    }

    /**
     * true hides the banner and false shows it. Nothing happens if the layout was not found.
     */
    public void showConnectionStateTip(boolean isReady) {
        if (mConnectStateLayout != null)
            if (isReady) {
                mConnectStateLayout.setVisibility(View.GONE);
            } else {
                mConnectStateLayout.setVisibility(View.VISIBLE);
            }
    }

    @Override
    public void onJYConnected() {
        showConnectionStateTip(true);
    }

    public void readJYConnectState() {
        String stateText = getConnectStateText();

        if (TextUtils.isEmpty(stateText)) {
            showConnectionStateTip(true);
        } else {
            if (mConnectStateText != null) {
                mConnectStateText.setText(stateText);
            }
            showConnectionStateTip(false);
        }
    }

    /**
     * Statuses 1706, 1707, 1708 and 1710 map to the off-network, off-trade, connecting and
     * waiting-to-reconnect strings. Any other status gives an empty string, which
     * readJYConnectState treats as connected and hides the banner.
     */
    private String getConnectStateText() {
        String stateText = "";
        int curStatus = PbTradeReconnectManager.getInstance().getCurrentStatus(PbJYDataManager.getInstance().getCurrentCid());
        switch (curStatus) {
            case 1706:
                stateText = getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK).toString();
                break;
            case 1707:
                stateText = getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE).toString();
                break;
            case 1708:
                stateText = getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING).toString();
                break;
            case 1710:
                stateText = getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT).toString();
                break;
        }
        return stateText;
    }

    @Override
    public void onJYDisConnected(boolean isNetOff) {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            if (isNetOff) {
                mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_OFF_NETWORK));
            } else {
                mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_OFF_TRADE));
            }
        }
    }

    @Override
    public void onJYConnecting() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING));
        }
    }

    @Override
    public void onJyReconnectWait() {
        showConnectionStateTip(false);
        if (mConnectStateText != null) {
            mConnectStateText.setText(getResources().getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT));
        }
    }

    /**
     * mOwner and mReceiver, both 902105, must be set before PbEngine is built from them. The
     * engine is exposed to page scripts as "pbE". loadPage runs last because it needs mPbEngine to
     * parse the URL.
     */
    private void initWebView() {
        mOwner = 902105;
        mReceiver = 902105;
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);

        mPbWebView.addJsBridge(mPbEngine, "pbE");

        mPbWebView.setHQListener(mHQlistenerH5);

        mPbWebView.setWebChromeClient(new PbWebChromeClient(this));

        loadPage();
    }

    /**
     * The bundle carries the response fields. "reservId" is read as the request number, and "size"
     * is passed on unchanged under the same key.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();

        int moduleID = data.getInt("moduleId");
        int reqNo = data.getInt("reservId");
        int functionNO = data.getInt("functionNO");
        int windCode = data.getInt("size");
        Serializable tempData = data.getSerializable("jData");
        JSONObject jData = (JSONObject) tempData;

        switch (msg.what) {
            case 1002: {
                // Only these module and function numbers are forwarded; other 1002 messages are
                // dropped. The page receives one JSON string with the keys moduleId, reservId,
                // functionNO, size and jData.
                if (moduleID == 90002
                        && (functionNO == 56004
                        || functionNO == 56005
                        || functionNO == 56006
                        || functionNO == 56014)) {
                    //将回包转交给js处理
                    JSONObject object = new JSONObject();
                    object.put("moduleId", moduleID);
                    object.put("reservId", reqNo);
                    object.put("functionNO", functionNO);
                    object.put("size", windCode);
                    object.put("jData", jData);
                    String jDataStr = object.toJSONString();

                    PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jDataStr);
                }
            }
            break;
            // The dialog cannot be dismissed without its button. Confirming runs UI command 802002
            // from this activity.
            case 504: {
                new PbAlertDialog(this).builder()
                        .setTitle("提示")
                        .setMsg("在线时间超时，请重新登录")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent mIntent = new Intent();
                                PbUICommand command = new PbUICommand(802002, PbTradeMoreActivity.this, mIntent, true);
                                PbUIManager.getInstance().execUICommand(command);
                            }
                        }).show();
            }
            break;
        }
    }

    private void loadPage() {
        pageUrl = getIntent().getStringExtra("url");

        final String parsedUrl = mPbEngine.parseUrl(pageUrl);

        // The URL is parsed at once but loaded 50 ms later through the view's message queue.
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(parsedUrl);
            }
        }, 50);
    }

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
        // Back goes to the previous web page when there is one and consumes the key; otherwise the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
