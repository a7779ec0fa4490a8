package com.galrero.pbmobile.trade.tradedetailpages;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbZSZYAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbTradeOrderPagerAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.qhgaijia.PbGaijiaRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhKCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhNewCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhSelfView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhTrendLineView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import net.minidev.json.JSONObject;

public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener, IExpandingListLayout , PbOnThemeChangedListener{

    private Dialog confirmDialog;
    private TradeOrderManager tradeOrderManager;
    private PbGaijiaRequestUtils gaijiaRequestUtils;
    BroadcastReceiver broadcastReceiver;
    private PbZSZYAlertDialog zszyAlertDialog;
    private PbTradeOrderCountKeyBoard countKeyBoard;
    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;
    private PbNewQHStockZMKeyBoard stockZMKeyBoard;
    private PbAlertDialog alertDialog2;
    private Timer circleTimer;
    private ArrayList<String> stringList;

    private int currentPage = -1;

    private boolean hqFlag = false;

    private boolean initializing = false;
    private Timer countdownTimer = null;
    public Timer mWTtimer = null;
    // 可买数量请求进行中，5 秒后复位
    private boolean isDataLoaded = false;
    boolean defaultTradeFlag = false;
    boolean flagC = false;
    boolean flagD = false;
    int retryCount = 0;
    int mAmountFocusIndex = 0;
    boolean isAutoRefresh = true;

    /**
     * Returns true only when no contract data is loaded, which consumes the touch so the amount
     * field opens no keyboard. Otherwise it returns false so the EditText still handles the touch
     * itself.
     */
    private boolean onTradeAmountTouch(EditText text, View view, MotionEvent event) {
        if (tradeOrderManager.mOptionData == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // TYPE_NULL keeps the system soft keyboard from opening, so the custom count keyboard
            // below is the only input.
            text.setInputType(InputType.TYPE_NULL);
            PbTradeDetailUtils.hideSoftInputMethod(text, mActivity);
            // The count keyboard is built once and reused. Later touches only rebind it to this
            // field and refresh its assets-mode state.
            if (countKeyBoard == null) {
                countKeyBoard = new PbTradeOrderCountKeyBoard("8", mActivity, itemsOnClick, text);
            } else {
                countKeyBoard.ResetKeyboard(text, viewHolder.getCountKeyboardAssetsModeEnable());
            }
            countKeyBoard.setOutsideTouchable(true);
            // A non-focusable popup leaves focus in the EditText, so keys typed on the custom
            // keyboard still reach the field.
            countKeyBoard.setFocusable(false);
            countKeyBoard.showAtLocation(viewHolder.findViewById(R.id.rl_newtrade_parent),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Set only after the keyboard has been shown on ACTION_UP. Other touch actions leave
            // it unchanged.
            tradeOrderManager.mbInitInputAmount = true;
        }
        return false;
    }

    private void resetCountKeyboard() {
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(viewHolder.getTradeAmount(), viewHolder.getCountKeyboardAssetsModeEnable());
        }
    }

    private void requestKMSLAmount() {
        // Debounce: a second call returns at once while a request is in flight. The flag is
        // cleared by the delayed post below, so at most one request starts per 5 s.
        if (isDataLoaded) {
            return;
        }
        isDataLoaded = true;
        viewHolder.initKMSLAmount();
        // The request timer starts 100 ms after the view has been reset by initKMSLAmount.
        startRequestKMSLTimer(100L);
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearKMSLRequestFlag();
            }
        }, 5000L);
    }

    private void clearKMSLRequestFlag() {
        isDataLoaded = false;
    }

    /**
     * Modes 0 to 2 enable the keyboard's ChaoYi option and every other value, including -1,
     * disables it. In every case mbIsChaoYiUse is reset to false, so callers must set it again
     * afterwards if needed.
     */
    private void applySellPriceMode(int mode) {
        tradeOrderManager.mSellWTPriceMode = mode;
        if (mode > -1 && mode < 3) {
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setChaoYiEnable(true);
            }
        } else {
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setChaoYiEnable(false);
            }
        }
        tradeOrderManager.mbIsChaoYiUse = false;
    }

    public void selfUpdate() {
        tradeOrderManager.requestWTSynFlash();
    }

    private LinkedList<Object> mItems;

    private PbTradeOrderPagerAdapter pagerAdapter;

    private PbQhMxView mxView;
    private PbQhTrendLineView trendLineView;
    private PbQhSelfView selfView;
    private PbQhNewCCView ccView;
    private PbQHTradeEntrustFragment entrustFragment;
    private PbQHTradeDealingsFragment dealingsFragment;
    private PbQhKCView kcView;

    private boolean fromHqDetail;

    /**
     * Each page view is built lazily the first time its tab is selected. It replaces the entry at
     * oldIndex in mItems, and the adapter is refreshed once after the switch.
     */
    private void onPagerChange(int oldIndex, int index) {
        PbLog.d("BottomView", "onPagerChange：pageIndex=" + oldIndex);
        // currentPage is recorded before the switch so that the refresh calls below, which check
        // currentPage, already see the new page.
        this.currentPage = index;
        switch (index) {
            case 0:// 持仓
            {
                if (ccView == null) {
                    ccView = new PbQhNewCCView(mActivity, mBaseHandler, this);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, ccView);
                }
                updatePositionList();
            }
            break;
            case 1:// 可平
            {
                if (kcView == null) {
                    kcView = new PbQhKCView(mActivity, (PbHandler) mBaseHandler);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, kcView);
                }
                kcView.setupExpansionLayoutListener();
                updateKCViewAndQuery();
                break;
            }
            case 2:// 委托
            {
                if (entrustFragment == null) {
                    entrustFragment = new PbQHTradeEntrustFragment();
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, entrustFragment);
                }
            }
            break;
            case 3:// 成交
            {
                if (dealingsFragment == null) {
                    dealingsFragment = new PbQHTradeDealingsFragment();
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, dealingsFragment);
                }
            }
            break;
            case 4:// 自选
            {
                if (selfView == null) {
                    selfView = new PbQhSelfView(mActivity, mBaseHandler);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, selfView);
                }
                selfView.setupLayoutListener();
                selfView.updateData(null, false);
                // The push request carries currentPage, so the manager knows which page the quote
                // data is for.
                tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
            }
            break;
            case 5:// 明细
            {
                if (mxView == null) {
                    mxView = new PbQhMxView(mActivity, false);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, mxView);
                }
                mxView.setupLayoutListener();
                tradeOrderManager.requestTrendLine();
                tradeOrderManager.requestDetail();
            }
            break;
            case 6:// 分时
            {
                if (trendLineView == null) {
                    trendLineView = new PbQhTrendLineView(mActivity, getIPTrendData(), fromHqDetail);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, trendLineView);
                }
                trendLineView.setupLayoutListener();
                trendLineView.updateData();
                trendLineView.getUntriggered();
                tradeOrderManager.requestTrendLine();
                break;
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 更新持仓数据列表
     */
    public void updatePositionList() {
        // Nothing is refreshed until a trade account is current.
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }

        updateDrawerConditions();
        refreshHoldList();
        if (ccView != null && currentPage == 0) {
            ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
        }

        //发送行情列表查询的请求
        tradeOrderManager.requestHQPushData(null, null, currentPage);

        queryYunConditionsType2();
        if (zszyAlertDialog != null && zszyAlertDialog.isShowing()) {
            zszyAlertDialog.NotifyDataChangedOfZSZYDialog();
        }

        // Page 6 is the trend tab. Its untriggered orders are reloaded only while it is visible.
        if (trendLineView != null && currentPage == 6) {
            trendLineView.getUntriggered();
        }
    }

    /**
     * 行情推送数据，刷新持仓列表
     * @param codeInfos
     */
    public void updatePositionPush(ArrayList<PbCodeInfo> codeInfos) {
        // Push updates are dropped until the position view exists. A full reload happens when the
        // view is first built, in onPagerChange.
        if (ccView == null) {
            return;
        }

        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }

        updateDrawerConditions();
        ccView.updateListView(codeInfos);
    }

    /**
     * 止损止盈数据变化后，更新持仓数据
     */
    public void updatePositionZSZY() {
        // The stop-loss/take-profit data is merged into the hold data before the null checks, so
        // the merged data is ready even when the position view is not built yet.
        tradeOrderManager.detailZSZYWithHoldData();
        if (ccView == null) {
            return;
        }

        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        updateDrawerConditions();
        ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
    }

    private void updateDrawerConditions() {
        DrawerLayout drawer = viewHolder.getDrawer();
        // The drawer menu is refreshed only while it is open at the END edge. When closed it is
        // left alone.
        if (drawer != null && drawer.isDrawerOpen(Gravity.END)) {
            viewHolder.getDrawerMenu().setConditionAndZSZYEnable();
        }
    }

    /**
     * 更新持仓里的买卖数量
     */
    private void refreshHoldList() {
        tradeOrderManager.detailHoldListJustMSSL();
    }

    /**
     * 请求云条件单数据
     *
     * yunConditionsType: 1表示条件单，2表示止损止盈
     */
    private void queryYunConditionsType2() {
        PbYunJYManager.getInstance((PbHandler) mBaseHandler).queryYunConditions(2);
    }

    private void queryYunConditionsType1() {
        PbYunJYManager.getInstance((PbHandler) mBaseHandler).queryYunConditions(1);
    }

    private void updateKCViewAndQuery() {
        if (null != kcView) {
            kcView.updateData();
            queryYunConditionsType2();
        }
    }

    private void updateKCData() {
        if (null != kcView) {
            kcView.updateData();
        }
    }


    /**
     * The dialog is cancelled, dismissed and set to null. The next showProgress then builds a new
     * one bound to whatever activity is current.
     */
    protected void dissmissProgress() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Cancelling the old timer first ensures only one send-timeout is pending at a time.
     */
    public void resetWTTimer(){
        if (mWTtimer != null) {
            mWTtimer.cancel();
        }
        mWTtimer = null;
        PbLog.d("PbNewTradeOrderFragment", "reset wt timer");
        mWTtimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer thread, so the work is handed to the handler. It
                // then adds 500 ms: with a configured timeout of 10 the check runs about 10.5 s
                // after the send.
                if (mBaseHandler != null) {
                    mBaseHandler.postDelayed(runTimeout, 500);
                }
            }

            private Runnable runTimeout = () -> {
                // The runnable can fire after the screen has closed. It does nothing then, so no
                // dialog or message touches a dead activity.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }

                dissmissProgress();
                // mIsWTBack is cleared in showProgress. If no reply set it before the timeout, a
                // -1 message is dispatched for the current account's cid.
                if (tradeOrderManager.mIsWTBack == false) {
                    ((PbHandler) mBaseHandler).dispatchNetMsg(-1, mOwner, mReceiver,
                            PbJYDataManager.getInstance().getCurrentTradeData().cid);
                }
            };
        };

        // getWtTimeout() is in seconds and schedule takes milliseconds.
        mWTtimer.schedule(task, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    public void showProgress() {
        dissmissProgress();
        // This is reset before the dialog and timer start, so the timeout only judges the reply to
        // this request.
        tradeOrderManager.mIsWTBack = false;
        if (confirmDialog == null) {
            confirmDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            confirmDialog.setContentView(R.layout.pb_send_loading);
            confirmDialog.setCancelable(false);
        }

        confirmDialog.show();
        resetWTTimer();
    }

    private Dialog circleProgressDialog;

    /**
     * 显示圆圈进度条
     */
    public void showCircleProgress(final int owner, final int receiver, final int cid) {
        // Any earlier circle dialog is closed first, so only one is ever on screen.
        closeCircleProgress();
        if (circleProgressDialog == null) {
            circleProgressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            circleProgressDialog.setContentView(R.layout.pb_send_loading);
            circleProgressDialog.setCancelable(false);
        }
        circleProgressDialog.show();
        circleTimer = new Timer();
        // Fixed 10 s wait. Both branches close the dialog and cancel the timer. Only when
        // mIsWTCDSucess is still false is a -1 message dispatched to the given owner and receiver.
        circleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tradeOrderManager.mIsWTCDSucess) {
                                closeCircleProgress();
                                circleTimer.cancel();
                            }
                            else {
                                closeCircleProgress();
                                circleTimer.cancel();
                                ((PbHandler)mBaseHandler).dispatchNetMsg(-1, owner, receiver, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    });

                }
            }
        }, 10000);
    }

    /*
     * 刷新分时视图
     */
    private void updateTrendLineView() {
        // The arrays are cleared before redrawing, so the views show empty until fresh data
        // arrives.
        tradeOrderManager.mTrendDataArray.clear();
        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
    }

    /*
     * 刷新明细视图
     */
    private void updateMxView() {
        tradeOrderManager.mDealDataArray.clear();
        tradeOrderManager.mCJDataArray.clear();
        if (mxView != null) {
            mxView.updateData(tradeOrderManager.mCJDataArray);
        }
    }

    private void refreshOnResume() {
        tradeOrderManager.updateOptionDataForResume(viewHolder, currentPage);
        // defaultTradeFlag is a one-shot. It is cleared below whether or not the tab auto-switch
        // setting was on.
        if (defaultTradeFlag && PbSettingDataManager.isQhTradeTabAuto()) {
            selectTabByTag(6);
        }
        defaultTradeFlag = false;
        updatePositionList();
        // Page 5 is the detail tab. The shown deal list is rebuilt from the filtered quote deals,
        // and if the filter returns null the old list is kept.
        if (currentPage == 5) {
            ArrayList<PbCJListData> dealList = PbHQDataManager.getInstance().getFilterDealList(tradeOrderManager.mOptionData, tradeOrderManager.mDealDataArray, tradeOrderManager.mDealShowMax);
            if (dealList != null) {
                tradeOrderManager.mCJDataArray.clear();
                tradeOrderManager.mCJDataArray.addAll(dealList);
            }
            mxView.updateData(tradeOrderManager.mCJDataArray);

            tradeOrderManager.requestDetail();

        }
        if (currentPage == 6) {
            if (trendLineView != null) {
                trendLineView.updateAllView();
                tradeOrderManager.requestTrendLine();
            }
        }
    }

    public void updateAllView() {
        tradeOrderManager.updateZJData();
        viewHolder.updateZJView(false);
        if (ccView != null && currentPage == 0) {
            ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
        }
        // updateHQView gets true while the fragment is initializing or alertDialog2 is on screen,
        // and false otherwise.
        if (initializing || (alertDialog2 != null && alertDialog2.isShowing())) {
            viewHolder.updateHQView(hqFlag, "", true, codePriceKeyBoard);
        } else {
            viewHolder.updateHQView(hqFlag, "", false, codePriceKeyBoard);
        }
        viewHolder.updateKMSLView(tradeOrderManager.mKMSL);
    }

    @Override
    public void onDataTimeOut(final JSONObject message, int commandId, int func, int requestId, int rspNo,
                              final int owner, final int receiver) {
        String errMsg = null;
        // Field "2" of the message carries the error text. A fixed timeout text is used when the
        // message or that field is absent.
        if (message != null) {
            errMsg = message.getAsString("2");
        }
        if (errMsg == null) {
            errMsg = "发送数据超时";
        }
        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errMsg)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject object, int commandId, int func, int requestId,
                                      int rspNo, int owner, int receiver) {
        if (bundle == null) {
            return;
        }
        int status = bundle.getInt("status", 0);
        // Command 90000 only reacts to status 20, re-requesting quote push, detail and trend data.
        // It never shows a dialog for any status.
        if (commandId == 90000) {
            if (status == 20) {
                tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
                tradeOrderManager.requestDetail();
                tradeOrderManager.requestTrendLine();
            }
            return;
        }
        if(object == null){
            return;
        }
        // For all other commands, field "2" is shown as the alert text.
        final String errMsg = object.getAsString("2");
        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errMsg)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    private void showConditionAlarm() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // The alert is shown at most once per trade account, because the flag is stored on the
        // PbTradeData object.
        if (tradeData.hasShownConditionAlarm) {
            return;
        }
        // retryCount holds the condition-order count and mAmountFocusIndex the
        // stop-loss/take-profit count. Both are set in the 5001 handler.
        viewHolder.setConditionAlertViewParVisible(0, retryCount, mAmountFocusIndex);
        tradeData.hasShownConditionAlarm = true;
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject message, int commandId, int requestId, int func, int rspNo,
                                   int owner, int receiver) {
        switch (msg.what) {
            case 100003:// 搜索结果唯一且与输入相符时自动选中
            {
                // Auto-select happens only when there is exactly one result and the typed text
                // matches one of its name, extcode, code, quanPin or jianpin, ignoring case.
                if (tradeOrderManager.mSearchResultList.size() == 1) {
                    PbStockSearchDataItem item = tradeOrderManager.mSearchResultList.get(0);
                    String input = viewHolder.getContractName().getText().toString();
                    if (item != null && (input.equalsIgnoreCase(item.name) || input.equalsIgnoreCase(item.extcode)
                            || input.equalsIgnoreCase(item.code) || input.equalsIgnoreCase(item.quanPin)
                            || input.equalsIgnoreCase(item.jianpin))) {
                        procAutoSetSearchResult(item);
                    }
                }
            }
            break;
            case 100000:
                selectPositionItem(msg.arg1);
                break;
            case 100001:
                submitPositionOrder(msg);
                break;
            case 100002:
                showKJFSConfirmDialog(msg);
                break;
            case 100011:
                showCancelOrderDialog(msg.arg1, true);
                break;
            case 100012:
                showCancelOrderDialog(msg.arg1, false);
                break;
            case 100013:
                showOrderWindow((JSONObject) (msg.obj));
                break;
            case 100006:
                onStopProfitClicked(msg);
                break;
            case 100007:// 止盈止损明细
                // The item is picked by msg.arg1 as an index into mJZSZYArray. The dialog is
                // dismissed only after the edit page has been started.
                JSONObject conditionObject = (JSONObject) tradeOrderManager.mJZSZYArray.get(msg.arg1);
                if (conditionObject != null) {
                    String conditionId = conditionObject.getAsString("conditionID");
                    if (conditionId != null) {
                        PbYTZUtils.startEditZSZYPage(mActivity, conditionId);
                        if (zszyAlertDialog != null) {
                            zszyAlertDialog.dismiss();
                        }
                    }
                }
                break;
            case 100008:
                collapseContent();
                selectPositionItem(msg.arg1);
                break;
            case 100010:
                // -1 clears ChaoYi and the sell price mode first. An empty sjlx then falls back to
                // the stored default mode and ChaoYi setting.
                applySellPriceMode(-1);
                Bundle bundle = msg.getData();
                String priceMode = bundle.getString("sjlx");
                if (priceMode.isEmpty()) {
                    tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                    tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);

                    // The stored default mode is used directly as an index into sKjbjTypesSH, so
                    // it must stay within that array's range.
                    tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode],viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                }else {
                    tradeOrderManager.setPriceEditContent(priceMode,viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                    tradeOrderManager.mSJPrice = priceMode;
                }
                viewHolder.updateOrderPriceBtn(false);
                // After the price changes, the buyable amount is queried again, subject to the 5 s
                // debounce.
                requestKMSLAmount();
                break;
            case 100020:
                int ownCId = msg.arg1;
                collapseContent();
                selectSelfStockItem(ownCId);
                break;
            case 5001:
                // Only results for func 1005 are handled. arg1 is 2 for stop-loss/take-profit
                // results and 1 for condition-order results, as in queryYunConditions.
                if (func == PbSTD.StringToInt("1005")){
                    int num = msg.arg1;
                    if (num == 2) {
                        mAmountFocusIndex = tradeOrderManager.getYunTradeZszyNum();
                        // flagC marks a type 1 result and flagD a type 2 result. The condition
                        // alert fires when the second of the two results arrives, whichever comes
                        // first.
                        if (flagD == false && flagC == true) {
                            showConditionAlarm();
                        }
                        flagD = true;

                        if (currentPage == 0) {
                            updatePositionZSZY();
                        } else if (currentPage == 1) {
                            updateKCData();
                        }
                    } else if (num == 1) {
                        retryCount = tradeOrderManager.getYunTradeTjdNum();
                        if (flagD == true && flagC == false) {
                            showConditionAlarm();
                        }
                        flagC = true;
                    }
                }
                break;
            case 1000040:
                handleNotifyArg(msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * Each getter reads the manager's field at call time. A contract switch is therefore seen
     * without rebuilding this object.
     */
    public IPTrendData getIPTrendData() {
        return new IPTrendData() {
            @Override
            public Activity getActivityContext() {
                return mActivity;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return tradeOrderManager.mOptionData;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                return tradeOrderManager.mOptionCodeInfo;
            }

            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return tradeOrderManager.mTrendDataArray;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
                return null;
            }

            @Override
            public boolean isDrawDays() {
                return false;
            }
        };
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> srcCodeInfo, int errorNo) {
        // The result callback can arrive off the UI thread, so the refresh is posted to it.
        runOnUiThread(() -> refreshTrendLineData());
    }

    private void refreshTrendLineData() {
        // Trend data is applied only while the trend tab (page 6) is showing. The view redraws
        // only when onTrendReturn reports a change.
        if (currentPage == 6) {
            boolean refresh = tradeOrderManager.onTrendReturn();
            if (refresh && trendLineView != null) {
                trendLineView.updateData();
            }
        }
    }
}
