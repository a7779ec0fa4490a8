package com.galrero.pbmobile.trade.tradedetailpages;
import android.content.BroadcastReceiver;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;
import com.galrero.pbmobile.trade.PbGaidanWindow;
import com.galrero.pbmobile.trade.PbQHKJFSManager;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.qhgaijia.PbGaijiaRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhNewCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhSelfView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhTrendLineView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

// Trade order page: handles quotation and data pushes, red-dot tab markers, entrust and cancel
// responses, and the refresh of fund and position figures.
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener,IExpandingListLayout,PbOnThemeChangedListener {
    private RotateAnimation rotateAnimation;
    private TradeOrderManager tradeOrderManager;
    private PbGaidanWindow gaidanWindow;
    private PbGaijiaRequestUtils gaijiaRequestUtils;
    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;
    private Timer timer;
    private ArrayList<String> stringList;
    private PbQhMxView mxView;
    private PbQhTrendLineView trendLineView;
    private PbQhSelfView selfView;
    private PbQhNewCCView ccView;
    /**
     * Starts at -1, which matches none of the page checks (0, 1, 4, 5). No page-specific refresh
     * happens until a page is selected.
     */
    private int currentPage = -1;
    private boolean hqFlag = false;
    private boolean stateFlag = false;
    boolean initFlag = false;
    boolean loadFlag = false;
    boolean refreshFlag = false;
    int counter = 0;
    boolean isAutoRefresh = true;

    @Override
    public void onHQDetailDataResult(final ArrayList<PbCodeInfo> list, int reqNO) {
        // Hands the work to the UI thread because it updates views.
        runOnUiThread(() -> updateCJDataView(list));
    }

    private void updateCJDataView(ArrayList list){
        //更新成交
        if(tradeOrderManager.isCurrentContract(list)){
            // The deal list is rebuilt only for the current contract, and only when the manager
            // reports its deal data as returned.
            if(tradeOrderManager.onDealDataReturn()){
                tradeOrderManager.updateCJList();
                // The manager's list is updated whatever the page, but the detail view gets it
                // only while page 5 is shown.
                if (mxView != null && currentPage == 5) {
                    mxView.updateData(tradeOrderManager.mCJDataArray);
                }
            }
        }
    }
    @Override
    public void onHQDataPush(int notifyNo, int requestNo, int mainRequestNO, int errorNo, JSONObject jsonObject) {
        runOnUiThread(() -> handleHQPushReset(mainRequestNO));
    }

    private void handleHQPushReset(int mainRequestNO){
        // 0x0011: 期权组合数据推送
        if (mainRequestNO == 17) {
            // Prices are cleared before the views are redrawn, so nothing from before the
            // combination push remains.
            viewHolder.clearPrices();
            updateMxView();
            updateTrendLineView();
            if (currentPage == 4) {
                if (selfView != null)
                    selfView.updateData(null, false);
            } else if (currentPage == 0) {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                // Positions are refreshed only while the connect state equals 1709. The list is
                // null here, unlike on quotation pushes.
                if (tradeData != null && tradeData.mCurrentConnectState == 1709) {
                    updatePositionPush(null);
                }
            }
            if (gaidanWindow != null && gaidanWindow.isShowing()) {
                gaidanWindow.onHQPush();
            }
        }
    }

    @Override
    public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> list, int requestNO, int errorNO, int notifyNO, JSONObject jsonData) {
        // Null lists are dropped before posting, so the UI-thread handler never sees null.
        if (null == list){
            return;
        }
        runOnUiThread(() -> handleQuotationPush(list));
    }

    private void handleQuotationPush(ArrayList list) {
        if (currentPage == 4) {
            if (selfView != null)
                selfView.updateData(list, true);
        } else if (currentPage == 0) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null && tradeData.mCurrentConnectState == 1709) {
                updatePositionPush(list);
            }
        }
        if (gaidanWindow != null && gaidanWindow.isShowing()) {
            gaidanWindow.onHQPush();
        }
        // A fresh record is used for each push. mOptionData is replaced only when the lookup
        // succeeds, so a failed lookup keeps the previous quote.
        PbStockRecord optionRecord = new PbStockRecord();
        if (null != tradeOrderManager.mOptionCodeInfo &&
                tradeOrderManager.getQHStockHQData(optionRecord, tradeOrderManager.mOptionCodeInfo, false)) {
            tradeOrderManager.mOptionData = optionRecord;
            viewHolder.updateHQView(hqFlag, "", true,codePriceKeyBoard);
        }
    }


    @Override
    public void onHQDataAllReturn(int nIndex, int nDataType, int groupFlag, int errorNo, int requestNO, int funcNO, long time, int nFlags1, int nFlags2, JSONObject jsonObject) {
        runOnUiThread(() -> updateQQCCMoney(funcNO, requestNO));

    }

    private void updateQQCCMoney(int funcNO, int requestNO){
        // 0x000A: 请求期权持仓权益、支保
        if(funcNO == 10){
            PbLog.d("onHQDataAllReturn reqNO:"+requestNO+" funcNO:"+funcNO);
            // With no option positions, fields 1108 and 1109 and the fund view are left untouched.
            if(tradeOrderManager != null && tradeOrderManager.mQQCCList != null && tradeOrderManager.mQQCCList.size() >0){
                double dQQSZ = 0;
                for(int i = 0; i<tradeOrderManager.mQQCCList.size();i++){
                    PbFutureOption futureOption = tradeOrderManager.mQQCCList.get(i);
                    PbStockRecord stockRecord;
                    if(futureOption != null) {
                        if (futureOption.getMMBZ()) {
                            stockRecord = new PbStockRecord();
                            if(PbHQDataManager.getInstance().getHQData(stockRecord,futureOption.getHqMarket(),futureOption.getHqCode(),futureOption.getGroupFlag())){
                                // Adds position value for rows where getMMBZ() is true and
                                // subtracts it otherwise. Value is price field 5 times getMSSL()
                                // times the held count. For example, 2.5 × 10 × 3 = 75. Rows that
                                // are null or have no quote add nothing.
                                dQQSZ += PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5,stockRecord)) * futureOption.getMSSL() * PbSTD.StringToInt(futureOption.getCcNum().toString());
                            }
                        } else {
                            stockRecord = new PbStockRecord();
                            if(PbHQDataManager.getInstance().getHQData(stockRecord,futureOption.getHqMarket(),futureOption.getHqCode(),futureOption.getGroupFlag())){
                                dQQSZ -= PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5,stockRecord)) * futureOption.getMSSL() * PbSTD.StringToInt(futureOption.getCcNum().toString());
                            }
                        }
                    }
                }
                BigDecimal dQQSZItem = new BigDecimal(dQQSZ);

                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if(tradeData != null) {
                    JSONObject money = tradeData.GetMoney();
                    if (money != null) {
                        JSONArray array = (JSONArray) money.get("data");
                        if (array != null && array.size() > 0) {
                            JSONObject value = (JSONObject) array.get(0);
                            if (value != null) {
                                // Writes into the first money row in place, so the stored object
                                // itself changes. Field 1109 is this sum plus field 7129, e.g. 75
                                // + 1000 = 1075.
                                value.put("1108", dQQSZItem.toPlainString());
                                String dSZQYItem = value.getAsString("7129");
                                dSZQYItem = dQQSZItem.add(new BigDecimal(dSZQYItem)).toPlainString();
                                value.put("1109", dSZQYItem);
                                PbLog.d("TradeMoney","onHQDataAllReturn  dQQSZ:"+dQQSZ+" SZQY:"+dSZQYItem);
                            }
                        }
                    }
                    tradeData.SetMoney(money);
                }
                //更新期权佛脸值和界面
                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(true);
            }
        }
    }

    private void loadFdtsSetting() {
        // If the setting has never been stored, auto refresh defaults to on.
        isAutoRefresh = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
    }

    @Override
    public void onDataPush(JSONObject data, int event, int seqNO, int funcNO, int errorNO, int requestNO, int version) {

        PbTradeData tradeData;
        tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Without current trade data every push is dropped, including 90007 notices.
        if (null == tradeData) {
            return;
        }

        //处理实时推送消息
        if (event == 90007) {
            if (isCloseNotice(data)) {
                queryYunConditionsType2();
            }
            return;
        }

        switch (funcNO) {
            case 6012: {//资金
                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(false);
                if ((ccView != null) && (currentPage == 0)) {
                    ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
                }
                break;
            }
            case 56004: {// 委托回报
                // Field 223 selects the report type. Only 1, 3 and 5 change state here.
                int type = PbSTD.StringToInt(data.getAsString("223"));
                if (type == 1) {//可撤单数据
                    tradeOrderManager.mDRWTCDList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                    tradeOrderManager.mDRWTList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                    if (currentPage == 1) {
                        updateKCViewAndQuery();
                    }
                    tradeOrderManager.updateZJData();
                    viewHolder.updateZJView(false);
                } else if (type == 3) {//全部成交
                    PbLog.d("PbNewTradeOrderFragment", "Func_Push_WTHB:" + data.toString());
                    updatePositionList();

                    tradeOrderManager.updateZJData();

                    viewHolder.updateZJView(false);
                } else if (type == 5) {
                    updatePositionList();
                    viewHolder.updateOrderPriceBtn(false);

                    tradeOrderManager.updateZJData();
                    viewHolder.updateZJView(false);
                }
                // Sent for every 56004 push, including types other than 1, 3 and 5.
                sendRedSpotMessage("funcNO:56004 type:" + type);
                break;
            }
            case 56006: {//成交回报
                PbLog.d("PbNewTradeOrderFragment", "Func_Push_CJHB:" + data.toString());

                PbBaseActivity mActivity = (PbBaseActivity)this.mActivity;
                updatePositionList();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);

                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(false);
                break;
            }
            case 56014: {//持仓更新
                PbLog.d("PbNewTradeOrderFragment", "Func_Push_CCGX:" + data.toString());

                updatePositionList();

                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(false);
                break;
            }
            case 56019: {
                updatePositionList();
                viewHolder.updateOrderPriceBtn(false);
                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(false);
                break;
            }
            case 56005: {
                PbLog.d("PbNewTradeOrderFragment", "Func_Push_WTHB:" + data.toString());
                scheduleDRWTUpdate(data, seqNO);

                // The gaijia helper is waiting for its cancel to be confirmed. Only the first
                // row's field 65 and field 156 are checked.
                if (gaijiaRequestUtils != null && gaijiaRequestUtils.getWaitForCDState() && data != null) {
                    JSONArray array = (JSONArray) data.get("data");
                    if (array != null && array.size() > 0) {
                        JSONObject item = (JSONObject) array.get(0);
                        if (item != null) {
                            String wtbhStr = item.getAsString("65");
                            String wtzt = item.getAsString("156");
                            if (gaijiaRequestUtils != null && gaijiaRequestUtils.isCDSuccess(wtbhStr, wtzt)) { //待撤单成功
                                gaijiaRequestUtils.onCheDanResponse(false);
                            }
                        }
                    }
                }
                break;
            }
            case 6040: {
                requestKMSLAmount();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Packs the count of cancellable orders into arg1, or 0 when the list is null. The handler
     * uses it to set the tab markers.
     */
    private void sendRedSpotMessage(String info) {
        if (mBaseHandler == null || PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        Message message = mBaseHandler.obtainMessage();
        message.what = 1000040;
        JSONArray drwtArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (drwtArray != null) {
            message.arg1 = drwtArray.size();
        } else {
            message.arg1 = 0;
        }
        mBaseHandler.sendMessage(message);
        PbLog.d("RED SPOT", " send message. info:" + info + "  cd list size:" + message.arg1);
    }

    /**
     * Shows the red spot only on tabs whose bottom tag is 1, and only while size is above 0. All
     * other tabs are hidden. Tabs beyond the bottom text list are left as they are.
     */
    private void showRedSpot(int size) {
        PbLog.d("RED SPOT", " receive message. show red spot. size" + size);
        for (int i = 0; i < viewHolder.getTabLayout().getTabCount(); i++) {
            View customView = viewHolder.getTabLayout().getTabAt(i).getCustomView();
            if (i < viewHolder.getBottomTextList().size()) {
                PbTradeBottomTagUtils.BottomTag bottomTag = viewHolder.getBottomTextList().get(i);
                if (customView != null && 1 == bottomTag.tag && size > 0) {
                    customView.findViewById(R.id.tab_red_spot).setVisibility(View.VISIBLE);
                } else if (customView != null) {
                    customView.findViewById(R.id.tab_red_spot).setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Debounces order-report pushes. The runnable is created once and then reused. Each call
     * cancels the pending run, overwrites its data and seqNO, and posts it again. A burst of 56005
     * pushes less than 500 ms apart therefore produces one run, which carries only the last push's
     * data.
     */
    private void scheduleDRWTUpdate(JSONObject data, int seqNO) {
        if (mBaseHandler != null) {
            if (updateDRWTRunnable == null) {
                updateDRWTRunnable = new UpdateDRWTRunnable();
            }
            mBaseHandler.removeCallbacks(updateDRWTRunnable);

            updateDRWTRunnable.setParams(data, seqNO);

            mBaseHandler.postDelayed(updateDRWTRunnable, 500);
        }
    }

    UpdateDRWTRunnable updateDRWTRunnable;

    /**
     * A notice that cannot be parsed counts as not being a close notice.
     */
    private boolean isCloseNotice(JSONObject notice) {
        PbNotificationBean notificationBean = PbYTZUtils.pareseOnlinePush(notice);
        if (notificationBean == null) {
            return false;
        }
        return notificationBean.msgTypeInt == 6 && "24".equals(notificationBean.msgStatus);
    }
    BroadcastReceiver receiver;

    private PbAlertDialog alertDialog = null;

    /**
     * One dialog is reused. If it is already showing, only its text is replaced, so repeated
     * errors do not stack dialogs.
     */
    private void showEntrustDialog(String message) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(message);
        } else {

            alertDialog.setTitle("委托").
                    setMsg(message).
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
    public void onDataAllReturn(JSONObject data, int event, int seqNO, int funcNO, int errorNO, int requestNO, int version) {
        // Event 90005 is handled before the null check, so it refreshes the self view even without
        // data.
        if (event == 90005) {
            if (currentPage == 4 && selfView != null) {
                selfView.updateData(null, false);
            }
            return;
        }
        if(data == null){
            return;
        }
        // Field 1 is the result code. Every branch below treats a negative value as failure.
        int iResult = PbSTD.StringToInt(data.getAsString("1"));

        // Position pushes count only when they answer request slot 2. A 6014 response for any
        // other request falls through to the later branches.
        if (tradeOrderManager.mRequestCode[2] == requestNO && funcNO == 6014) {
            updatePositionList();
        } else if (funcNO == 6012) {
            tradeOrderManager.updateZJData();
            viewHolder.updateZJView(false);
            if ((ccView != null) && (currentPage == 0)) {
                ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
            }
        } else if (funcNO == 6044) {

            JSONArray array = (JSONArray) data.get("data");
            if (array != null && array.size() > 0) {
                JSONObject value = (JSONObject) array.get(0);
                // Request slots 6 to 9 fill mKMSL[0] to mKMSL[3] from field 250. A 6044 response
                // that matches none of them still refreshes the view with the old values.
                if (tradeOrderManager.mRequestCode[6] == requestNO) {
                    tradeOrderManager.mKMSL[0] = (int) PbSTD.StringToValue(value.getAsString("250"));
                } else if (tradeOrderManager.mRequestCode[7] == requestNO) {
                    tradeOrderManager.mKMSL[1] = (int) PbSTD.StringToValue(value.getAsString("250"));
                } else if (tradeOrderManager.mRequestCode[8] == requestNO) {
                    tradeOrderManager.mKMSL[2] = (int) PbSTD.StringToValue(value.getAsString("250"));
                } else if (tradeOrderManager.mRequestCode[9] == requestNO) {
                    tradeOrderManager.mKMSL[3] = (int) PbSTD.StringToValue(value.getAsString("250"));
                }
                viewHolder.updateKMSLView(tradeOrderManager.mKMSL);
            }
        } else if (funcNO == 6021
                && (
                requestNO == tradeOrderManager.mRequestCode[5] ||
                        requestNO == tradeOrderManager.mRequestCode[10] ||
                        requestNO == tradeOrderManager.mRequestCode[11])
                ) {//委托
            tradeOrderManager.mIsWTBack = true;
            dissmissProgress();
            if (iResult < 0) {
                String errInfo = data.getAsString("2");
                if (requestNO == tradeOrderManager.mRequestCode[11]) {
                    PbQHKJFSManager.getInstance().setKJFSRuning(false);
                }
                showEntrustDialog(errInfo);
            } else {
                tradeOrderManager.requestHoldStock(null, null);
                tradeOrderManager.requestDRCJ();
                tradeOrderManager.requestDRWT();

                // Stays empty when the response carries no data row, and an empty number is still
                // added to the KJFS list.
                String wtbh = "";
                JSONArray array = (JSONArray) data.get("data");
                if (array != null && array.size() > 0) {
                    JSONObject item = (JSONObject) array.get(0);
                    if (item != null) {
                        wtbh = item.getAsString("65");
                    }
                }
                if (requestNO == tradeOrderManager.mRequestCode[11]) {
                    PbQHKJFSManager.getInstance().setKJFSRuning(true);
                    PbQHKJFSManager.getInstance().mTradeWTBHArrayKJFSForPC.add(wtbh);
                    PbQHKJFSManager.getInstance().startKJFS();
                }
            }
        }
        else if (funcNO == 6021) {
            boolean isKJFS = false;
            if (tradeOrderManager.mWTRequestCodeArray.size() > 0 && tradeOrderManager.mWTRequestCodeArray.contains(requestNO)) {
                resetWTTimer();
                // Integer.valueOf makes this remove by value. A plain int would call remove(index)
                // on the list instead.
                tradeOrderManager.mWTRequestCodeArray.remove(Integer.valueOf(requestNO));
                if (tradeOrderManager.mWTRequestCodeArray.size() == 0) {
                    tradeOrderManager.mIsWTBack = true;
                    dissmissProgress();
                    ToastUtils.showToast("委托已发送");
                }
                Log.d("CDLOG", " all close wt code array size:" + tradeOrderManager.mWTRequestCodeArray.size());
            } else if (PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.size() > 0 && PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.contains(requestNO)) {
                PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.remove(Integer.valueOf(requestNO));
                resetWTTimer();
                if (PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.size() == 0) {
                    tradeOrderManager.mIsWTBack = true;
                    dissmissProgress();
                    ToastUtils.showToast("委托已发送");
                }
                isKJFS = true;
                Log.d("CDLOG", " kjfs wt code array size:" + PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.size());
            }else if(gaijiaRequestUtils != null){
                if(gaijiaRequestUtils.getGaiJiaWtRequestcodeArr().remove(Integer.valueOf(requestNO))){
                    if (gaijiaRequestUtils.getGaiJiaWtRequestcodeArr().size() <= 0) {
                        gaijiaRequestUtils.onWtResponse();
                    }
                }
            }
            // The error path runs for whichever batch matched, and also when none matched. A
            // failure dismisses progress even if other codes in the batch are still pending.
            if (iResult < 0) {
                tradeOrderManager.mIsWTBack = true;
                dissmissProgress();
                if (isKJFS) {
                    PbQHKJFSManager.getInstance().setKJFSRuning(false);
                }
                String errInfo = data.getAsString("2");
                if (errInfo == null || errInfo.isEmpty()) {
                    errInfo = "委托失败";
                }
                Log.d("CDLOG", " wt error:" + errInfo);
                showEntrustDialog(errInfo);
            } else {
                if (isKJFS) {
                    JSONArray array = (JSONArray) data.get("data");
                    if (array != null && array.size() > 0) {
                        JSONObject value = (JSONObject) array.get(0);
                        String wtbh = value.getAsString("65");
                        PbQHKJFSManager.getInstance().setKJFSRuning(true);
                        PbQHKJFSManager.getInstance().mTradeWTBHArrayKJFSForPC.add(wtbh);
                        // The KJFS run starts only once every request in its batch has answered.
                        // Every earlier success only records its order number.
                        if (PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.size() == 0) {
                            PbQHKJFSManager.getInstance().startKJFS();
                        }
                    }
                }
            }
        } else if (funcNO == 6019) {
            // Both order lists are reloaded from the trade data before the cancellable list is
            // refreshed and the markers are updated.
            tradeOrderManager.mDRWTCDList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
            sendRedSpotMessage("funcNO:6019");
            tradeOrderManager.mDRWTList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();

            tradeOrderManager.requestHoldStock(null, null);
            tradeOrderManager.updateZJData();
            viewHolder.updateZJView(false);

            PbQHKJFSManager.getInstance().processReversHandOpen();
            if (currentPage == 1) {
                updateKCViewAndQuery();
            }
        } else if (funcNO == 56006) {
            // Positions, orders and deals are re-requested only when the deal report list is
            // non-empty.
            JSONArray array3 = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetCJHB().get("data");
            if (array3.size() > 0) {
                tradeOrderManager.requestHoldStock(null, null);
                tradeOrderManager.requestDRWT();
                tradeOrderManager.requestDRCJ();
            }
        } else if (funcNO == 6022) {//撤单
            // Cancel response. On failure the gaijia helper is told at once with true. On success
            // it is put into wait state, and the later 56005 push completes it through
            // onCheDanResponse(false). The order list is re-requested in both cases.
            String info = data.getAsString("2");
            if (iResult < 0) {
                tradeOrderManager.mIsWTCDSucess = false;
                closeCircleProgress();
                Toast.makeText(mActivity, info, Toast.LENGTH_LONG).show();
                if (gaijiaRequestUtils != null && requestNO == gaijiaRequestUtils.getChedanRequestCode()) {
                    gaijiaRequestUtils.onCheDanResponse(true);
                }
            } else {
                tradeOrderManager.mIsWTCDSucess = true;
                closeCircleProgress();
                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                if (gaijiaRequestUtils != null && requestNO == gaijiaRequestUtils.getChedanRequestCode()) {
                    gaijiaRequestUtils.setWaitForCDState(true);
                }
            }


            tradeOrderManager.requestDRWT();
        }else if(funcNO == 6079) {
            // Only successful responses with at least one data row update the margin view.
            if (iResult >= 0 && data != null) {

                JSONArray array = (JSONArray) data.get("data");
                if (array != null && array.size() > 0) {
                    JSONObject value = (JSONObject) array.get(0);
                    if (tradeOrderManager != null) {
                        tradeOrderManager.updateBZJData(value,requestNO);
                        if(viewHolder != null){
                            viewHolder.showBaozhengJinView(tradeOrderManager.mOptionData);
                        }
                    }
                }
            }
        }
    }
}
