/*
 * Loads and lists the account's transfer records each time this page becomes visible, through
 * onResume when not hidden or onHiddenChanged when shown again. Each query registers mBaseHandler
 * with PbJYDataManager, sends Request_ZZLS, stores the returned request number, shows a progress
 * dialog and arms a 20-second local timer. mHandler accepts only a matching reply for module
 * 90002, function 6205. It either refills the shared item list behind the adapter or shows an
 * alert. Server timeout messages and the local timer both end in a timeout alert. initData uses
 * mListView, which initViews looks up from initView, so initView must have run before it.
 */
package com.galrero.pbmobile.trade.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeTransferLSItem;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 银行查询页面
 */
public class PbBankQueryFragment extends PbBaseThemeFragment {
    /**
     * Value posted as msg.what by the local timeout task, so the handler's switch can tell a
     * client-side timeout apart from the 1000 and 1003 messages coming from the data manager.
     */
    private static final int NO_REQUEST= -1;
    protected View mView;
    private ListView mListView;
    private Timer mTimeoutTimer;
    private Dialog mProgressDialog;
    private PbAlertDialog mAlertDialog;
    private PbTradeTransferLSListViewAdapter mAdapter;
    /**
     * One slot holding the number of the latest query; a 1000 reply whose requestNO differs is
     * ignored, so an answer to an earlier query cannot refill the list.
     */
    private int[] mRequestNo;
    protected PbLinearlayout mPbLL_transfer;
    /**
     * The same list instance is handed to the adapter in initData and later cleared and refilled
     * by showItems, so it must not be reassigned after initData.
     */
    private ArrayList<PbTradeTransferLSItem> mItems;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_transfer_liushui_fragment, null);
        mPagerId = 802020;
        // This is the handler registered with PbJYDataManager on resume and un-hide, which routes
        // every response and timeout for this page to mHandler below.
        mBaseHandler = mHandler;
        initViews();

        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        mRequestNo = new int[1];
        mItems = new ArrayList<PbTradeTransferLSItem>();
        mAdapter = new PbTradeTransferLSListViewAdapter(mActivity, mItems);
        mListView.setAdapter(mAdapter);
    }

    private void initViews() {
        mPbLL_transfer = (PbLinearlayout) mView.findViewById(R.id.llayout_transfer_ls);
        mListView = (ListView) mView.findViewById(R.id.lv_zzls);
    }

    protected void refresh() {
        queryTransfer("");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment neither takes over the data manager's handler nor queries;
        // onHiddenChanged covers the page being shown later without a new resume.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);

            queryTransfer("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);

            queryTransfer("");
        }
    }

    //流水查询
    private void queryTransfer(String bankCode) {
        // When the trade connection check fails, nothing is sent and no progress dialog or timer
        // is started.
        if (!wtPrehandleTradeConnected()) {
            return;
        }
        // The returned number is what handleMessage compares with requestNO to accept a reply; the
        // -1 and the bank code are passed through unchanged.
        mRequestNo[0] = PbJYDataManager.getInstance().Request_ZZLS(mOwner, mReceiver, -1, bankCode);
        showProgress("正在请求，请等待...");
        startTimeout();
    }

    /**
     * Handler，用于消息处理
     */
    PbHandler mHandler = new PbHandler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // preHandleMessage can stop processing; when it returns false none of the message
            // fields below are read.
            if (!preHandleMessage(msg)) {
                return;
            }
            JSONObject responseJSDN = (JSONObject) b.get("jData");
            int moduleId = b.getInt("moduleId");
            int functionId = b.getInt("functionNO");
            b.getInt("reservId");
            b.getInt("status");
            int requestNO = b.getInt("requestNO");

            switch (msg.what) {
                // 应答
                case 1000:
                    // 流水
                    if (moduleId == 90002 &&
                            6205 == functionId &&
                            mRequestNo[0] == requestNO) {
                        closeProgress();
                        cancelTimeout();
                        // A matching reply with no JSON body is treated as accepted, and the user
                        // is sent to the day's records instead of seeing a list.
                        if (responseJSDN == null) {
                            showMessage("请求已提交，请到当日流水中查看");
                            return;
                        }

                        // Field "1" carries the return code: a negative value such as "-3" shows
                        // the text in field "2", while zero or more reads the rows from the "data"
                        // array.
                        int iRetCode = PbSTD.StringToInt(responseJSDN.getAsString("1"));
                        if (iRetCode < 0) {
                            final String strMsg = (String) responseJSDN.get("2");
                            showMessage(strMsg);
                        } else {
                            net.minidev.json.JSONArray data = (net.minidev.json.JSONArray) responseJSDN.get("data");
                            showItems(data);
                        }
                    }
                    break;
                case 1003:
                    // This check has no request-number test, so a 1003 for function 6202, 6203 or
                    // 6205 in module 90002 closes this page's progress and shows the timeout alert
                    // whatever query it belongs to.
                    if (moduleId == 90002
                            && (6202 == functionId
                            || 6203 == functionId
                            || 6205 == functionId)) {
                        closeProgress();
                        cancelTimeout();
                        final String strMsg = "请求超时，请稍后再试！";
                        showMessage(strMsg);
                    }
                    break;

                // 本地超时
                case NO_REQUEST:
                    closeProgress();
                    final String strMsg = "请求超时，请稍后再试！";
                    showMessage(strMsg);
                    break;

                default:
                    break;
            }
        }
    };

    //    添加查询到的数据到数据集
    private void showItems(net.minidev.json.JSONArray data) {
        // A null array keeps the previous rows on screen, while an empty array clears them.
        if (data == null) {
            return;
        }

        int iLength = data.size();
        mItems.clear();
        // Each element is read as a JSONObject and its numbered keys are copied into the matching
        // item fields, one item per row, in array order.
        for (int i = 0; i < iLength; i++) {
            PbTradeTransferLSItem item = new PbTradeTransferLSItem();
            net.minidev.json.JSONObject band = (net.minidev.json.JSONObject) data.get(i);

            item.mHBDM = band.getAsString("56");
            item.mHBDMMC = band.getAsString("57");
            item.mJGSM = band.getAsString("226");
            item.mLSXH = band.getAsString("200");
            item.mYHBM = band.getAsString("215");
            item.mYHMC = band.getAsString("216");
            item.mYHYE = band.getAsString("224");
            item.mYZYWBZ = band.getAsString("206");
            item.mYZYWSM = band.getAsString("207");
            item.mYZYWZT = band.getAsString("210");
            item.mYZYWZTSM = band.getAsString("211");
            item.mZZJE = band.getAsString("220");
            item.mZZRQ = band.getAsString("227");
            item.mZZSJ = band.getAsString("228");

            mItems.add(item);
        }

        // The adapter is told once, after every row has been added, so the list redraws with the
        // complete set.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showMessage(String msg) {
        // No dialog is created or shown while the activity is missing, finishing or destroyed.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }

        // One alert is reused; if it is already on screen only its text is replaced, so a second
        // error overwrites the first instead of stacking another dialog.
        if (mAlertDialog == null) {
            mAlertDialog = new PbAlertDialog(mActivity).builder();
        }

        if (mAlertDialog.isShowing()) {
            mAlertDialog.setMsg(msg);
        } else {
            mAlertDialog.setTitle("提示").
                    setMsg(msg).
                    setCancelable(false).
                    setCanceledOnTouchOutside(false).
                    setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) mView);
    }

    private void startTimeout() {
        // Any earlier timer is cancelled first, so at most one timeout is pending and each new
        // query restarts the full 20000 ms window.
        cancelTimeout();

        final Timer timer = new Timer();
        mTimeoutTimer = timer;

        timer.schedule(new TimerTask() {
            public void run() {
                // The timer's thread is stopped after it fires once, and the message is handed to
                // mHandler, which runs the NO_REQUEST case.
                timer.cancel();
                Message msg = new Message();
                msg.what = NO_REQUEST;
                mHandler.sendMessage(msg);
            }
        }, 20000);
    }

    private void cancelTimeout() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer.purge();
        }
        // Cleared even when no timer existed, so the field is always null after this call.
        mTimeoutTimer = null;
    }

    protected void showProgress(String progressTitle) {
        if (mActivity == null) {
            return;
        }
        // closeProgress drops a dialog only while it is showing; a dialog that exists but is
        // hidden is reused below and keeps its earlier title.
        closeProgress();

        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);

            mProgressDialog.setContentView(R.layout.pb_list_loading);

            if (!TextUtils.isEmpty(progressTitle)) {
                ((TextView) (mProgressDialog.findViewById(R.id.loading_text))).setText(progressTitle);
            }

            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.show();
    }

    protected void closeProgress() {
        if (mActivity == null) {
            return;
        }

        // The reference is dropped after dismissing, so the next showProgress builds a new dialog
        // and applies its title.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected boolean wtPrehandleTradeConnected() {
        // The connection state comes from the reconnect manager for the data manager's current
        // cid.
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(
                PbJYDataManager.getInstance().getCurrentCid());
    }
}
