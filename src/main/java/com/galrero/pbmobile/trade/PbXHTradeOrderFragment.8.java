package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup
        .OnCheckedChangeListener
{
    private int accountIndex;
    private int accountId;

    /**
     * Indexes 5, 10 and 12 hold the request codes of the single order, the recorded GFD order and
     * the cancel request.
     */
    private int[] requestCodes;

    private ArrayList<PbDealRecord> dealRecords;    // list of dealRecord
    private ArrayList<PbTrendRecord> trendRecords; // list of trendRecord
    private ArrayList<PbTradeZJRecord> zjRecords;
    private JSONObject holdStockJson;
    private JSONObject holdStockData;

    ArrayList<PbStockSearchDataItem> searchItems;
    ArrayList<PbStockSearchDataItem> allSearchItems;
    int selectedItemIndex;

    private RadioGroup contractChooseGroup;
    private RadioGroup cashGroup;
    private View buyView;
    private View sellView;
    private int defaultOrderCode = 204;

    private TextView[] textViewGroup;
    ViewFlipper viewFlipper;
    private PbAutoCompleteTextView codeInput;
    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private PbAutoScaleTextView latestPriceValue;
    private TextView changeValueView;
    private PbAutoScaleTextView buyAmountText;
    private PbAutoScaleTextView lowPriceView;
    private PbAutoScaleTextView bidPriceView;
    private PbAutoScaleTextView askPriceView;

    private TextView labelTop;
    private TextView labelBottom;
    private TextView lastPriceView, lastPriceMirrorView;
    private static final String LABEL_TEXT = "超一";
    private int orderModeIndex = 2;
    private EditText priceEdit;
    private PbFFTrendFrameForTrade trendFrame;

    /**
     * A value of 0 means no step was found for the current contract. Stepped prices then stay
     * unchanged.
     */
    private float priceStep;//默认步长
    /**
     * -1 means the price typed into priceEdit. 0 to 4 select a price taken from the quote.
     */
    private int defaultOrderMode;
    private boolean chaoJiaActive;    //超价功能是否开启

    // 持仓部分
    private RadioGroup groupCC;
    private PbXhCCView ccView; // 持仓股票
    // 成交明细部分
    private PbGoldMxView goldMxView;

    private ArrayList<PbCJListData> cjListData;

    private PbStockRecord currentStockRecord;//当前操作的合约

    /**
     * These are the request codes of the child orders from the most recent split submit, in send
     * order. The list is created on first use.
     */
    public ArrayList<Integer> mWTRequestCodeArray ;
    private void submitOrder(PbTradeLocalRecord submitRecord) {
        boolean needCD = false;
        int runCounter = 0;//每笔子单的数量
        int defaultCD = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int wtslValue = PbSTD.StringToInt(submitRecord.mWTSL);
        String mStockCode = submitRecord.mStockCode;
        String mMarketCode = submitRecord.mMarketCode;
        // The do/while body runs once: needCD is cleared at the end of the pass. Splitting happens
        // only when the DEFAULT_CHAIDAN_NUM_XH setting is positive and smaller than the quantity.
        // Example: quantity 1050 with a setting of 500 sends child orders of 500, 500 and 50.
        do
        {
            if (defaultCD > 0 && defaultCD < wtslValue)
            {
                needCD = true;
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                // The list is cleared before every split submit, so it holds only the request
                // codes of this order's child orders. An unsplit order leaves it untouched and
                // stores its code in requestCodes[5].
                mWTRequestCodeArray.clear();
            }
            else
            {
                requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, accountIndex, accountId, mMarketCode, mStockCode, submitRecord.mMMLB, submitRecord.mKPBZ, submitRecord.mWTSL,
                        submitRecord.mWTPrice, submitRecord.mGDZH, submitRecord.mXWH, submitRecord.mBDFlag, submitRecord.mSJType, "1");
                showProgress();
                return;
            }
            runCounter = 0;
            while (wtslValue > 0)//需要拆单
            {
                if (wtslValue > defaultCD)
                {
                    runCounter = defaultCD;
                }
                else
                {
                    runCounter = wtslValue;
                }

                wtslValue -= runCounter;

                String m_strWTSL = PbSTD.IntToString(runCounter);
                int requestCode = PbJYDataManager.getInstance().Request_WT(-1, accountIndex, accountId, mMarketCode, mStockCode, submitRecord.mMMLB, submitRecord.mKPBZ, m_strWTSL, submitRecord.mWTPrice, submitRecord.mGDZH, submitRecord.mXWH, submitRecord.mBDFlag, submitRecord.mSJType, "1");
                mWTRequestCodeArray.add(requestCode);

                try//切分为子单时中间间隔
                {
                    // This blocks the calling thread for m_wtIntervalTime between child orders,
                    // and once more after the last one. An interrupt is only printed, and the
                    // remaining child orders are still sent.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                }
                catch (InterruptedException e) { //停顿异常
                    e.printStackTrace();
                }
            }
            needCD = false;
        }while (needCD);


        showProgress();
    }

    /*
    * 按委托编号查找可撤的委托并发送撤单请求
    * */
    public void requestWTCD(PbTradeLocalRecord submitRecord , String orderSysID)
    {
        JSONArray drwt = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (drwt != null)
        {
            PbLog.d("WTCD", "drwt" + drwt.size());
            for (int nIndex = 0; nIndex < drwt.size(); ++nIndex) { //遍历委托回报的数组 依次获取委托信息实体JSONObject

                JSONObject WTDetails = (JSONObject) drwt.get(nIndex); //获取委托报文实体
                String mOrderSyhID = WTDetails.getAsString("65");
                // mStockCode is overwritten from every row visited, not just the matching one, so
                // after a scan with no match it holds the last row's code.
                submitRecord.mStockCode = WTDetails.getAsString("63");

                // xwh is looked up from the market code the caller passed in, before a match
                // replaces mMarketCode with the row's "54" value.
                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(submitRecord.mMarketCode);

                // Rows are compared case-insensitively on field "65". The first match that can be
                // cancelled is sent and ends the scan. A match in a non-cancellable state is
                // skipped and the scan goes on.
                if (mOrderSyhID.equalsIgnoreCase(orderSysID))
                {
                    boolean sfkecd = PbDataTools.isCDStatusEnabled(WTDetails.getAsString("156"));
                    if (sfkecd)
                    {
                        submitRecord.mWTBH = WTDetails.getAsString("65");
                        submitRecord.mWTSHJ = WTDetails.getAsString("160");
                        submitRecord.mGDZH = submitRecord.mGDZH;
                        submitRecord.mMarketCode = WTDetails.getAsString("54");
                        submitRecord.mXWH = xwh;
                        submitRecord.mXDXW = WTDetails.getAsString("162");
                        submitRecord.mWTZT = WTDetails.getAsString("156");
                        submitRecord.mWTZTMC = WTDetails.getAsString("157");
                        submitRecord.mBiaodiCode = WTDetails.getAsString("121");
                        submitRecord.mBiaodiMC = WTDetails.getAsString("122");
                        submitRecord.mWTPrice = WTDetails.getAsString("129");
                        submitRecord.mWTSL = WTDetails.getAsString("130");
                        String mBDWTBH = WTDetails.getAsString("44");
                        PbLog.d("WTCD", submitRecord.mWTBH);
                        // Only the request code of the cancel request is kept, in
                        // requestCodes[12]. If drwt is null or nothing matches, no request is sent
                        // and requestCodes stays as it was.
                        requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndex, accountId, submitRecord.mWTBH, submitRecord.mWTSHJ, submitRecord.mGDZH, submitRecord.mMarketCode, submitRecord.mStockCode, submitRecord.mXWH, submitRecord.mXDXW, mBDWTBH);
                        return;
                    }
                    else
                    {
                        PbLog.d("WTCD", "drwtcontinuetempWTBH");
                        continue;
                    }
                }
            }
        }
    }


    public void requestWTWithFlag(PbTradeLocalRecord submitRecord , boolean needRecord)
    {
        boolean needCD = false;
        int runCounter = 0;
        int defaultCD = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int wtslValue = PbSTD.StringToInt(submitRecord.mWTSL);
        char mTCBZ = PbJYDefine.POBO_TRADE_TC_GFD;//设置为GFD
        char mVCBZ = PbJYDefine.POBO_TRADE_VC_AV;//设置为普通委托
        String mStockCode = submitRecord.mStockCode;
        String mMarketCode = submitRecord.mMarketCode;

        // This splits the order the same way as submitOrder and uses the same setting. Every order
        // sent here is GFD with the normal order type. Request codes are recorded only when
        // needRecord is true: the single order goes to requestCodes[10] and child orders go to
        // mWTRequestCodeArray.
        do
        {
            if (defaultCD > 0 && defaultCD < wtslValue)
            {
                needCD = true;
                // The list is created and cleared only when request codes are wanted. Without
                // needRecord it is never touched and may stay null.
                if (needRecord&&mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                if(needRecord) {
                    mWTRequestCodeArray.clear();
                }
            }
            else
            {
                if(needRecord) {//如果需要委托编号
                    requestCodes[10] = PbJYDataManager.getInstance().Request_WT(-1, accountIndex, accountId, mMarketCode, mStockCode, submitRecord.mMMLB, submitRecord.mKPBZ,
                            submitRecord.mWTSL, submitRecord.mWTPrice, submitRecord.mGDZH, submitRecord.mXWH, submitRecord.mBDFlag,
                            submitRecord.mSJType, '2', mTCBZ, mVCBZ,
                            '1', "0", submitRecord.mTBBZ, "2");
                }
                showProgress();
                return;
            }
            runCounter = 0;
            while (wtslValue > 0)
            {
                if (wtslValue > defaultCD)
                {
                    runCounter = defaultCD;
                }
                else
                {
                    runCounter = wtslValue;
                }

                wtslValue -= runCounter;

                String m_strWTSL = PbSTD.IntToString(runCounter);

                int requestCode =PbJYDataManager.getInstance().Request_WT(-1, accountIndex, accountId, mMarketCode, mStockCode, submitRecord.mMMLB, submitRecord.mKPBZ, m_strWTSL,
                        submitRecord.mWTPrice, submitRecord.mGDZH, submitRecord.mXWH, submitRecord.mBDFlag,
                        submitRecord.mSJType, '2', mTCBZ, mVCBZ,
                        '1', "0", "2");

                if(needRecord)
                {
                    mWTRequestCodeArray.add(requestCode);
                }

                try
                {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            needCD = false;
        }while (needCD);

        showProgress();
    }


    // 从步长列表中取当前合约的价格步长并显示
    private void updatePrevClosePrice() {
        // This is reset first so that a contract with no matching step entry leaves priceStep at
        // 0, not at the previous contract's step.
        priceStep = 0;

        if (currentStockRecord == null)
            return;

        String mCurrentTradeMarketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if(currentTradeData == null)
            return;

        JSONArray stepOption = (JSONArray) currentTradeData.GetStepOptionDealedList().get("data");
        if (stepOption != null) {
            int len = stepOption.size();
            for (int i = 0; i < len; i++) {
                JSONObject item = (JSONObject) stepOption.get(i);

                String optionTradeMarketCode = item.getAsString("54");
                String optionCode = item.getAsString("63");

                StringBuffer requestMarketID = new StringBuffer();
                StringBuffer requestCode = new StringBuffer();
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(optionTradeMarketCode, optionCode, requestCode, requestMarketID);

                // An entry matches only if both its code, converted to the quotes form, and its
                // trade market equal those of the current contract. The first such entry wins.
                if (requestCode.toString().equalsIgnoreCase(currentStockRecord.ContractID)) {
                    if (optionTradeMarketCode.equalsIgnoreCase(mCurrentTradeMarketCode)) {
                        String prevClose = item.getAsString("245");
                        // priceStep keeps the parsed field "245" value. Only the displayed text
                        // goes through subZeroAndDot.
                        priceStep = PbSTD.StringToValue(prevClose);
                        prevClose = PbSTD.subZeroAndDot(prevClose);
                        lastPriceView.setText(prevClose);
                        lastPriceMirrorView.setText(prevClose);
                        return;
                    }
                }
            }
        }
    }

    // get the price according to index
    private String getOrderPriceText(int defaultOrderMode, PbStockRecord record,
                                     char mBuyOrSaleFlag, boolean ifQuanPingFlag) {
        String price = "";
        if (defaultOrderMode == 0) {
            boolean chaoYiFlag;
            // ifQuanPingFlag picks which preference controls the one-step shift. The shift moves
            // the price by priceStep, in the direction given by the boolean passed to
            // getPriceByStep.
            if (ifQuanPingFlag) {
                chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                        "DefaultQuanPingMode_CHAOYI_XH",
                        false);
            } else {
                chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                        "DefaultKJFSMode_CHAOYI_XH",
                        false);
            }
            // In mode 0 the result depends on currentStockRecord being set, even though the price
            // is read from the record parameter. With no current contract it returns "".
            if (currentStockRecord != null) {
                if (mBuyOrSaleFlag == '1') {
                    price = PbViewTools.getStringByFieldID(record, 72);
                    if (chaoYiFlag) {
                        price = PbViewTools.getPriceByStep(price, priceStep, false,
                                currentStockRecord.PriceDecimal);
                    }
                } else {
                    price = PbViewTools.getStringByFieldID(record, 73);
                    if (chaoYiFlag) {
                        price = PbViewTools.getPriceByStep(price, priceStep, true,
                                currentStockRecord.PriceDecimal);
                    }
                }
            }

        } else if (defaultOrderMode == 1) {
            price = PbViewTools.getStringByFieldID(record, 5);
        } else if (defaultOrderMode == 2) {
            if (mBuyOrSaleFlag == '1') {
                price = PbViewTools.getStringByFieldID(record, 73);
            } else {
                price = PbViewTools.getStringByFieldID(record, 72);
            }

        } else if (defaultOrderMode == 3) {
            price = PbViewTools.getStringByFieldID(record, 70);
        } else if (defaultOrderMode == 4) {
            price = PbViewTools.getStringByFieldID(record, 71);
        }

        return price;
    }

    private String getOrderPriceString(char mBuyOrSaleFlag, Boolean bNeedShowFloat)
    {
        String price = "";
        if(currentStockRecord == null)
            return price;
        // Mode -1 means the price typed into priceEdit. With chaoJiaActive set, a -1 mode matches
        // none of the branches and returns "". Modes 3 and 4 return "" in either case.
        if(defaultOrderMode == -1 || chaoJiaActive)
        {
            if(chaoJiaActive)
            {
                // Unlike getOrderPriceText, modes 0 and 2 are treated alike here. bNeedShowFloat
                // picks field 73, with 72 as fallback, and steps it one priceStep with true.
                // Otherwise it picks field 72, with 73 as fallback, and steps with false.
                if(defaultOrderMode == 0 || defaultOrderMode == 2)
                {
                    // bNeedShowFloat is a Boolean and is unboxed here, so callers must not pass
                    // null.
                    if(bNeedShowFloat)
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        if(price.isEmpty())
                        {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        }
                        price = PbViewTools.getPriceByStep(price,priceStep,true, currentStockRecord.PriceDecimal);
                    }
                    else
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                        if(price.isEmpty())
                        {
                            price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                        }
                        price = PbViewTools.getPriceByStep(price,priceStep,false, currentStockRecord.PriceDecimal);
                    }
                }
                else if(defaultOrderMode == 1)
                {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                    if(price.isEmpty())
                    {
                        price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                    }
                    if(bNeedShowFloat)
                    {
                        price = PbViewTools.getPriceByStep(price,priceStep,true, currentStockRecord.PriceDecimal);
                    }
                    else
                    {
                        price = PbViewTools.getPriceByStep(price,priceStep,false, currentStockRecord.PriceDecimal);
                    }
                }
            }
            else
            {
                price = priceEdit.getText().toString();
            }
        }
        else if(defaultOrderMode == 0 || defaultOrderMode == 2)
        {
            if(bNeedShowFloat)
            {
                price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                if(price.isEmpty())
                {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                }
            }
            else
            {
                price = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                if(price.isEmpty())
                {
                    price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                }
            }
        }
        else if(defaultOrderMode == 1)
        {
            price = PbViewTools.getStringByFieldID(currentStockRecord, 5);
            if(price.isEmpty())
            {
                price = PbViewTools.getStringByFieldID(currentStockRecord, 73);
            }
        }

        return price;
    }

    // clear deal fragment list and trade list
    private void clearDealAndTradeLists() {
        // dealRecords and cjListData must already exist. goldMxView may be null and is then
        // skipped.
        dealRecords.clear();

        cjListData.clear();
        if(goldMxView!=null) {
            goldMxView.updateData(cjListData);
        }
    }

    private void clearTrendRecords() {
        trendRecords.clear();
        if (trendFrame != null) {
            trendFrame.updateAllView();
        }
    }

    // 更新当前合约的数据
    public void updateDataOfCurrentOption(boolean ifLowFlush, PbCodeInfo codeInfo) {
        // The preferences are reread before setPriceEditContent because that method reads
        // chaoJiaActive. The stored mode must be a valid index into sKjbjTypesSH.
        if (!ifLowFlush) {
            defaultOrderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultOrderMode_XH", 0);
            chaoJiaActive = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultOrderMode_CHAOYI_XH", false);
            setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[defaultOrderMode]);
        }

            if (codeInfo != null) {
                PbStockRecord stockRecord = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo
                        .MarketID, codeInfo.ContractID, codeInfo.GroupFlag)) {
                    // If neither the quotes snapshot nor the name table knows the code,
                    // currentStockRecord keeps the previous contract.
                    currentStockRecord = stockRecord;
                } else {
                    loadStockRecord(codeInfo);
                }

                // A low flush only refreshes currentStockRecord. Input text, tick and trend
                // requests, subscription and the refresh interval are set up only on a full
                // change.
                if (!ifLowFlush) {
                    if (currentStockRecord != null) {
                        codeInput.setText(currentStockRecord.ContractName, 0.0);
                        requestTick();
                        requestTrend();
                        subscribeQuotes(codeInfo, null);
                    }

                    setRefreshInterval(100L);
                }
            }
    }

    public void resetHQViews() {
        latestPriceValue.setText(getResources().getString(R.string.IDS_QH_NULL));
        latestPriceValue.setTextColor(PbViewTools.getColor(0));
        changeValueView.setText(getResources().getString(R.string.IDS_QH_NULL));
        changeValueView.setTextColor(PbViewTools.getColor(0));
        bidPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        buyAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        askPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        lowPriceView.setText(getResources().getString(R.string.IDS_QH_NULL));
        clearState();

        updateOrderView();
        refreshOrderViews();
        // This is cleared so that stepped prices for the next contract never reuse the old
        // contract's step.
        priceStep = 0.0f;
        // Clear Pre Close Price.

        lastPriceView.setText("");
        lastPriceMirrorView.setText("");

        loadOrderPreferences();
        if (ccView != null) {
            ccView.resetCurrentIndex();
        }
        // Clear dealRecords and cjListData
        clearDealAndTradeLists();
        clearTrendRecords();
    }

    public void onCurrentOptionChanged(String codeText, boolean ifLowFlush, PbCodeInfo codeInfo) {
        // This must run first: everything below reads the currentStockRecord it sets.
        updateDataOfCurrentOption(ifLowFlush, codeInfo);
        updateOrderPriceBtn();
        if (currentStockRecord == null) {
            codeInput.setText("");
            resetHQViews();
        } else {
            if (!ifLowFlush) {
                codeInput.setText(currentStockRecord.ContractName, 0.0);
                updatePrevClosePrice();
                loadOrderPreferences();
                refreshOrderViews();
                // Stock markets show cashGroup. Other markets show the contract group instead,
                // re-enable both buy and sell and return defaultOrderCode to 204.
                if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID)) {
                    cashGroup.setVisibility(View.VISIBLE);
                    contractChooseGroup.setVisibility(View.GONE);

                    updateStatisticsMonitor();
                } else {
                    cashGroup.setVisibility(View.GONE);
                    contractChooseGroup.setVisibility(View.VISIBLE);
                    buyView.setEnabled(true);
                    sellView.setEnabled(true);
                    defaultOrderCode = 204;
                }
            }

            // Update view data of current stock
            String fieldString = PbViewTools.getStringByFieldID(currentStockRecord, 5);
            latestPriceValue.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 5));
            latestPriceValue.setText(fieldString);

            fieldString = PbViewTools.getStringByFieldID(currentStockRecord, 17);
            changeValueView.setTextColor(PbViewTools.getColorByFieldID(currentStockRecord, 17));
            changeValueView.setText(fieldString);

            bidPriceView.setText(PbViewTools.getStringByFieldID(currentStockRecord, 72));

            buyAmountText.setText(PbViewTools.getStringByFieldID(currentStockRecord, 60));

            askPriceView.setText(PbViewTools.getStringByFieldID(currentStockRecord, 73));

            lowPriceView.setText(PbViewTools.getStringByFieldID(currentStockRecord, 61));
        }
    }

    private void loadStockRecord(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return;
        }
        // This is a fallback for when the quotes snapshot is missing. It builds a bare record from
        // the name table entry and leaves quote fields empty.
        PbStockRecord stockRecord = new PbStockRecord();
        if (!PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo
                .MarketID, codeInfo.ContractID, codeInfo.GroupFlag)) {
            ArrayList<PbNameTableItem> optionVector =
                    PbHQDataManager.getInstance().getNameTableArray(codeInfo
                            .MarketID);
            PbNameTableItem item;
            if (optionVector != null) {

                int vec_size = optionVector.size();
                for (int i = 0; i < vec_size; i++) {
                    item = optionVector.get(i);
                    if (item != null) {

                        // The market must match exactly and the code case-insensitively. Only the
                        // first matching entry is used.
                        if (item.MarketID == codeInfo.MarketID && codeInfo.ContractID.equalsIgnoreCase(item.ContractID)) {

                            currentStockRecord = stockRecord;
                            currentStockRecord.PriceDecimal = item.PriceDecimal;
                            currentStockRecord.PriceRate = item.PriceRate;
                            currentStockRecord.VolUnit = item.VolUnit;
                            currentStockRecord.ContractName = item.ContractName;
                            currentStockRecord.ContractID = item.ContractID;
                            currentStockRecord.MarketID = item.MarketID;
                            currentStockRecord.GroupCode = item.GroupCode;
                            currentStockRecord.GroupOffset = item.GroupOffset;
                            currentStockRecord.ExchContractID = item.ExchContractID;
                            currentStockRecord.GroupOffset = item.GroupOffset;
                            currentStockRecord.GroupFlag = item.GroupFlag;
                            break;

                        }
                    }
                }
            }

            if (currentStockRecord == null) {
                return;
            }

            PbGroupInfoRecord recordInfo =
                    PbHQDataManager.getInstance().searchMarketGroupInfo(currentStockRecord.MarketID,
                    currentStockRecord.ContractID);

            PbMarketInfoRecord marketInfoByMarket =
                    PbHQDataManager.getInstance().getMarketInfoByMarket(currentStockRecord
                    .MarketID);
            if (marketInfoByMarket != null)
                currentStockRecord.MarketCode = marketInfoByMarket.Code;

            if (recordInfo != null) {
                currentStockRecord.TradeFields = recordInfo.TradeFields;
                // Start and End each receive 4 elements from the group info.
                PbSTD.memcpy(currentStockRecord.Start, recordInfo.Start, 4);
                PbSTD.memcpy(currentStockRecord.End, recordInfo.End, 4);
                currentStockRecord.GroupFlag = recordInfo.Flag;
            } else {
                PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStockRecord
                        .HQRecord.MarketID + ",code=" + currentStockRecord.HQRecord
                        .ContractID);
            }

        }
    }


    public void setPriceEditContent(String content) {
        // The position in sKjbjTypesSH is mapped through sKjbjModeSH, so the mode value need not
        // equal the position. Empty or unknown text gives -1, a typed price. content must not be
        // null.
        int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
        if (content.isEmpty() || index < 0) {
            defaultOrderMode = -1;
        } else {  //如果用户设置过
            defaultOrderMode = PbQqSJPopWindow.sKjbjModeSH[index];
        }
        if(chaoJiaActive)
        {
            // The text is rebuilt by indexing sKjbjTypesSH with the mode, not the position found
            // above, and its last character is replaced with LABEL_TEXT. A three-character label
            // keeps its first two characters followed by LABEL_TEXT.
            content = PbQqSJPopWindow.sKjbjTypesSH[defaultOrderMode];
            content = content.substring(0,content.length()-1) + LABEL_TEXT;
        }
        priceEdit.setText(content);
    }


    public void updateChiCang(boolean allUpdate)
    {
        if (ccView != null) {
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData == null)
                return;

            // A full update reloads the holdings and then requests funds and refreshes
            // subscriptions. Otherwise the view only redraws its current data. Nothing happens
            // without ccView or current trade data.
            if (allUpdate) {
                holdStockJson = currentTradeData.GetHoldStock();
                if (holdStockJson != null) {
                    detailHoldListJustMSSL();
                    // The view gets a shallow clone, so entries it adds or removes do not change
                    // holdStockJson. Values inside are still shared.
                    ccView.updateData((JSONObject) holdStockJson.clone());
                    requestMoney();
                    subscribeQuotes((PbCodeInfo) null, null);
                }
            } else {
                ccView.notifyDataSet();
            }
        }
    }
}
