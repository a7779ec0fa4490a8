/*
 * Holds the state of a futures order screen and turns it into quote subscriptions, margin lookups,
 * available-quantity requests and order requests. The selected contract lives in mOptionCodeInfo,
 * mOptionData and mTradeOptionData. updateOptionDataForResume, setStockData and convertToTradeItem
 * fill these fields, and most other methods read the trade market and code back through
 * getTradeMarketCode and getTradeStockCode. Holdings arrive in mListData_CC through
 * detailHoldListJustMSSL and feed getPingArray, getCurrentFutureInHoldList and processZdWT, which
 * derive closable quantities and the mStatusInCC/mStatusPC flags. The price type is kept in
 * mSellWTPriceMode and marketType, set from preferences, setPriceEditContent, getMarket and
 * getMCurrentKJBJContent, and read when orders are built. Orders go out through requestWT and
 * requestWTWithFlag, and are split on a worker thread when they exceed the per-order maximum; the
 * request codes are stored in mRequestCode and mWTRequestCodeArray.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.quick.PbBZJLUtil;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.PbQHKJFSManager;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeOrderParam;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.tools.PbChineseToPinyinHelper;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbPinYin;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Implements OnHandlerMsgListener so that setHandler can register it, but every callback at the
 * end of the class is empty or returns true. The fields here are refreshed by callers, who invoke
 * methods such as detailHoldListJustMSSL, onTrendReturn, onDealDataReturn and updateZJData after
 * data arrives.
 */
public class TradeOrderManager implements OnHandlerMsgListener {
    /**
     * Starts as "1" (set in initData) and is passed as the flag argument of the quantity and order
     * requests built from screen state. isDefaultTbbz also compares holding rows against it, so
     * changing it changes which holdings getPingArray counts as closable.
     */
    public String mTbbz;
    /**
     * requestWT(boolean, String, fragment) copies mKPBZ and mMMLB into the outgoing record and the
     * direct Request_WT call, so set both before calling it.
     */
    public char mKPBZ;
    public char mMMLB;
    public List<PbTradeZJRecord> m_ZJDataList = new ArrayList<>();
    public boolean mbTradeModeAuto = false;
    public int mPos;
    /**
     * Holdings object whose "data" key holds the JSONArray of holding rows that every holdings
     * scan here reads. detailHoldListJustMSSL replaces it. It starts as an empty object, so
     * get("data") returns null until real holdings are loaded.
     */
    public JSONObject mListData_CC;
    /**
     * Four closable-quantity slots. getCurrentTLFutureInHoldList fills them for spread contracts,
     * and getPingArray returns this same array (not a copy) for such contracts. Both holdings
     * scans zero the slots when no contract is selected.
     */
    public int[] mKePingSL;
    public ArrayList<PbTrendRecord> mTrendDataArray;
    public ArrayList<PbDealRecord> mDealDataArray;
    public ArrayList<PbCJListData> mCJDataArray;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public PbTradeLocalRecord mTradeRecordZDWT;
    /**
     * Per-unit margin parsed from the matching tradable item's strDWBZJ by refreshDWBZJ. Each
     * refresh first resets it to 0, so a contract with no match shows 0 instead of the previous
     * contract's value.
     */
    public float mDWBZJ;
    public JSONObject mDRWTList;
    public JSONArray mDRWTCDList;
    public JSONArray mJZSZYArray;
    public boolean mIsWTCDSucess;
    /**
     * requestDetail asks for mDealRequestMax ticks, and mDealShowMax (20 with the default 25) caps
     * the rows that updateCJList keeps. mDealShowMax is computed once when the object is built, so
     * changing mDealRequestMax later leaves it unchanged.
     */
    public int mDealRequestMax = 25;
    public int mDealShowMax = mDealRequestMax - 5;
    public int[]    mKMSL;
    public String mWTPrice, mSJPrice;
    public ArrayList<PbFutureOption> mQQCCList;
    /**
     * Three views of the selected contract: the quote market/code pair, the record filled from
     * PbHQDataManager for it, and the trade-side item. getTradeMarketCode and getTradeStockCode
     * prefer mTradeOptionData and fall back to mOptionData, so both may be set at once.
     */
    public PbCodeInfo mOptionCodeInfo = null;
    public PbStockRecord mOptionData = null;
    public PbTradeDataItem mTradeOptionData = null;
    /**
     * Result of isSupportTAS for the current trade item (0 when there is none). A value of 2
     * forces price mode 33, which shows as "TAS". It also makes getCurrentFutureInHoldList match
     * holdings under the code returned by getTradeCodeFromTAS.
     */
    public int mTASState = 0;
    /**
     * Routing ids passed with every quote and trade request made here. The margin callback in
     * initBZJUtil also reads them.
     */
    private int receiver, owner;

    /**
     * Last request code for each request kind, by slot: 0 HQQueryTrend, 1 HQSubscribe, 3
     * HQQueryTick, 5 requestWT orders, 6 and 8 the two Request_KMSL calls, 10 and 11 the
     * requestWTWithFlag orders, 12 Request_WTCD. Each new request overwrites its slot, and this
     * class writes no other slot.
     */
    public int[] mRequestCode;
    /**
     * Collects the request codes of the pieces of one split order. sendWTmsg appends to it on the
     * worker thread, and the callers of postWTSend clear it first.
     */
    public ArrayList<Integer> mWTRequestCodeArray;
    public boolean mIsWTBack=true;
    public boolean mbInitInputAmount = false;
    /**
     * Passed to PbTradeOrderParam.getPriceParam to choose the order qualifiers.
     * setPriceEditContent forces both to false for price modes that disable FOK/FAK, and the order
     * methods reset them after sending when their clear argument is true.
     */
    public boolean mbFok = false;
    public boolean mbFak = false;

    /**
     * Set from the first character of a holding row's "742" value by getCurrentFutureInHoldList.
     * Both holdings scans reset it to false when nothing is held.
     */
    public boolean mIsJC = false;
    public JSONObject mMoney;

    public String mCurrentKJBJContent = "";
    /**
     * Current price-type code used by getPriceParam and getQhShwtType. -1 means no listed type
     * matched, and 33 is the TAS mode. For modes 0 to 4 and -1, setPriceEditContent keeps the
     * price +/- buttons enabled. Several methods overwrite it, so the last writer wins.
     */
    public int mSellWTPriceMode = -1;
    /**
     * Selects which pair of name/mode arrays in PbQqSJPopWindow applies. setPriceEditContent and
     * getMarket set it, and getMCurrentKJBJContent reads it. Values 8 and 9 are set only by
     * getMarket. The default is 2.
     */
    private int marketType = 2;
    /**
     * Derived from mStatusInCC at the end of each holdings scan. A status of 1 gives 2 and a
     * status of 2 gives 1 (the two are swapped). Statuses 3, 13 and 14 give 3, and the spread scan
     * gives 4 when both of its first two slots are non-zero. The selected holding row can override
     * it.
     */
    public int mStatusPC = 0;
    /**
     * 0 means no matching holding. 1 means only rows whose "112" value is 0, 2 means only other
     * rows, and 3 means both. 13 and 14 are 1 and 2 plus 12, used when rows of one kind carry
     * mixed "742" flags.
     */
    public int mStatusInCC = 0;
    /**
     * refreshDWBZJ resets the step to 0.01 and then replaces it from the matching tradable item.
     * getPriceBySettings uses it together with mPriceDotLen to move a price by one step.
     */
    public float mMinPriceStep = 0.01f;
    public int mPriceDotLen = 2;
    /**
     * Step for nudging the order amount, read from preferences (default 1) and returned by
     * getTradeAmountChangeNum.
     */
    public int mAmountChangeNum = 1;
    /**
     * Supplied by the constructor's caller. postWTSend runs each split-order loop here so that the
     * sleeps between the pieces do not block the caller.
     */
    protected ExecutorService mWorkerThread;
    public ArrayList<PbStockSearchDataItem> mSearchResultList = new ArrayList<>(); //搜索结果数组
    public ArrayList<PbStockSearchDataItem> mSearchStockList = new ArrayList<>();  //搜索范围内的数组

    /**
     * initData runs before owner and receiver are assigned; this works because initData reads
     * neither. The callback built by initBZJUtil reads owner and receiver only when it is called,
     * after both are set.
     */
    public TradeOrderManager(int owner, int receiver, ExecutorService workerThread) {
        initData();

        this.owner = owner;
        this.receiver = receiver;
        mWorkerThread = workerThread;
        initBZJUtil();
    }

    /**
     * Order-entry mode with a default of 201; getOrderMode and setOrderMode read and write it
     * without any range check.
     */
    public int m2Key3CheckModule = 201;
    public boolean mbIsChaoYiUse = false;
    /**
     * Looked up by module name in initData. requestWTSynFlash checks it for null before use.
     */
    private PbTradeRequestService tradeService;// 交易服务
    /**
     * getTradeSettings reduces it to 0 or 1, and getWPTradeSettings forces it to 0.
     */
    public int mKeysMode = 0;
    public boolean mSelfSearch = false;
    /**
     * -1 means no row is selected. When it indexes an existing holding row and some holding
     * matches, getCurrentFutureInHoldList takes mIsJC and mStatusPC from that row instead of from
     * the aggregate scan.
     */
    public int mCCSelectedIndex = -1;

    /**
     * Created on the first submitTask call and then reused, so tasks sent through submitTask run
     * one at a time in submission order.
     */
    private ExecutorService singleThreadExecutor;

    /**
     * Allocates the request-code table (20 slots), the four-slot quantity arrays and the empty
     * JSON containers, so the getters and scans can index them without null checks.
     */
    private void initData() {
        mRequestCode = new int[20];
        mWTRequestCodeArray = new ArrayList<>();
        mKMSL = new int[4];
        mKePingSL = new int[4];
        mListData_CC = new JSONObject();
        mMoney = new JSONObject();
        mDRWTCDList = new JSONArray();

        // 获取交易服务
        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");

        this.mTrendDataArray = new ArrayList<PbTrendRecord>();
        this.mDealDataArray = new ArrayList<PbDealRecord>();

        // The null guards make a repeated call keep the existing local order records instead of
        // replacing them.
        if (null == mTradeRecordQBPC) {
            mTradeRecordQBPC = new PbTradeLocalRecord();
        }

        if (null == mTradeRecordKJFS) {
            mTradeRecordKJFS = new PbTradeLocalRecord();
        }

        if (null == mTradeRecordZDWTPC) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        if (null == mTradeRecordZDWTPJ) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        if (null == mTradeRecordZDWT) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        this.mCJDataArray = new ArrayList<PbCJListData>();
        mTbbz = String.valueOf('1');// 默认套保标志 1

        Log.d("TaoBao", "trade data manager init. tbbz:" + mTbbz);


        // Called last, so the saved key mode, amount step and auto flag are in place as soon as
        // the constructor returns.
        getTradeSettings();
    }

    public PbBZJLUtil pbBZJLUtil;

    /**
     * Each callback method reads the current field values at the moment it is called, so
     * pbBZJLUtil sees later contract changes without being rebuilt.
     */
    private void initBZJUtil() {
        if (pbBZJLUtil == null) {
            pbBZJLUtil = new PbBZJLUtil(new PbBZJLUtil.IPPBZJData() {
                @Override
                public String getMarketCode() {
                    return getTradeMarketCode();
                }

                @Override
                public String getTradeCode() {
                    return getTradeStockCode();
                }

                @Override
                public PbCodeInfo getStockRecord() {
                    return mOptionCodeInfo;
                }

                @Override
                public int getOwner() {
                    return owner;
                }

                @Override
                public int getReceiver() {
                    return receiver;
                }
            });
        }
    }

    /*=============================================================================================
 * 							请求保证金率 相关数据函数
 * =============================================================================================*/
    public void requestBZJ() {
        // Forwards to the margin helper; after the constructor the helper is set, so the null
        // check matters only for a half-built object.
        if (pbBZJLUtil != null) {
            pbBZJLUtil.requestBZJ();
        }
    }

    /**
     * Returns 0 when there is no helper or the code is null; otherwise returns the helper's value
     * for that code.
     */
    public int getBZJ(String tradeCode) {
        int bzj = 0;
        if (null == pbBZJLUtil || null == tradeCode) {
            return bzj;
        }
        return pbBZJLUtil.getBZJ(tradeCode);
    }

    /**
     * Passes a margin response and its request code to the helper, which decides whether the
     * response is its own.
     */
    public void updateBZJData(JSONObject dataObj, int requestCode) {
        if (pbBZJLUtil != null) {
            pbBZJLUtil.updateBZJData(dataObj, requestCode);
        }
    }

    /**********************************************************
     * 各种界面上要使用的数据处理函数
     ********************************************************/
    private TradeDetailHandler tradeHandler;

    /**
     * Registers this object with the handler at index 0, and keeps the handler for
     * PbYunJYManager.getInstance. That instance is used by detailZSZYWithHoldData,
     * detailHoldListJustMSSL and the two count getters, so call this method before them.
     */
    public void setHandler(TradeDetailHandler handler) {
        tradeHandler = handler;
        handler.addOnMsgListeners(this, 0);
    }

    /**
     * Loads the futures order settings from the "MySettingConfig" preferences, using the global
     * default order mode when no key mode is saved.
     */
    public void getTradeSettings() {
        mKeysMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "QHOrderUiStyle",
                PbGlobalData.getInstance().getDefaultQhTradeMode());
        // Any stored value other than 1 becomes 0; for example, a stored 2 becomes 0.
        if (mKeysMode == 1) {
            mKeysMode = 1;
        } else {
            mKeysMode = 0;
        }

        mAmountChangeNum = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", 1);
        mbTradeModeAuto = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
    }

    /**
     * Foreign-market variant of getTradeSettings: it reads only the amount step from its own key,
     * and always turns key mode 0 and auto mode off.
     */
    public void getWPTradeSettings(){
        mKeysMode = 0;

        mAmountChangeNum = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderCount_AddNum_WP", 1);
        mbTradeModeAuto = false;
    }

    /**
     * Maps a price mode to a price string read from stockRecord's numbered fields; bIsQuanPing
     * decides which 超一 preference applies, and only in mode 0. Unknown modes return "", so callers
     * must handle an empty price.
     */
    public String getPriceBySettings(int priceMode, PbStockRecord stockRecord, char mmlb,
                                     boolean bIsQuanPing) {

        String ret = "";
        boolean bIsChaoyi = false;
        switch (priceMode) {
            case 0:
                // 超一配置：全平与快捷反手分别读取
                if (bIsQuanPing) {
                    bIsChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                            "DefaultQuanPingMode_CHAOYI_QH", false);
                } else {
                    bIsChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                            "DefaultKJFSMode_CHAOYI_QH", false);
                }
                // For mmlb '1' it reads field 72, otherwise field 73. With the 超一 flag on, the
                // price moves one mMinPriceStep, rounded to mPriceDotLen places, with the
                // direction argument false for '1' and true for the other side.
                if (mmlb == '1') {
                    ret = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (bIsChaoyi) {
                        ret = PbViewTools.getPriceByStep(ret, mMinPriceStep, false, mPriceDotLen);
                    }
                } else {
                    ret = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (bIsChaoyi) {
                        ret = PbViewTools.getPriceByStep(ret, mMinPriceStep, true, mPriceDotLen);
                    }
                }
                break;
            case 1:
                ret = PbViewTools.getStringByFieldID(stockRecord, 5);
                break;
            // Reads the opposite field pair from mode 0, for example field 73 when mmlb is '1',
            // with no step adjustment.
            case 2:
                if (mmlb == '1') {
                    ret = PbViewTools.getStringByFieldID(stockRecord, 73);
                } else {
                    ret = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
                break;
            // Modes 3 and 4 read fixed fields, so the side does not matter.
            case 3:
                ret = PbViewTools.getStringByFieldID(stockRecord, 70);
                break;
            case 4:
                ret = PbViewTools.getStringByFieldID(stockRecord, 71);
                break;
            // Reads the fields from modes 3 and 4, chosen by side: field 71 for '1' and field 70
            // otherwise.
            case 30:
                if (mmlb == '1') {
                    ret = PbViewTools.getStringByFieldID(stockRecord, 71);
                } else {
                    ret = PbViewTools.getStringByFieldID(stockRecord, 70);
                }
                break;
            // Any other mode, for example 33 or -1, leaves ret as "".
            default:
                break;
        }
        return ret;
    }

    public int getKeyMode() {
        return mKeysMode;
    }

    public int getTradeAmountChangeNum() {
        return mAmountChangeNum;
    }

    public int getOrderMode()
    {
        return m2Key3CheckModule;
    }

    public void setOrderMode(int mode) {
        m2Key3CheckModule = mode;
    }

    /**
     * Reloads the saved futures price mode (default 0) into mSellWTPriceMode, replacing whatever
     * the screen last chose.
     */
    public void loadEntrustPriceMode() {
        // 初始价格类型
        mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderMode_QH", 0);
    }

    public void loadWPEntrustPriceMode() {
        // 初始价格类型
        mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderMode_WP", 0);
    }

    /**
     * Loads the futures 超一 flag, which setPriceEditContent and the getIsSurplus getters read.
     */
    public void loadSurplusMode() {
        // 超一设置
        mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "DefaultOrderMode_CHAOYI_QH", false);
    }

    public void loadWPSurplusMode() {
        // 超一设置
        mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "DefaultOrderMode_CHAOYI_WP", false);
    }

    /**
     * Attaches the matching cloud stop-profit/stop-loss array to each holding row under "1008" and
     * returns the total number of attached entries. For example, two rows with 2 and 1 matching
     * entries return 3. A missing "data" array returns 0.
     */
    public int detailZSZYWithHoldData() {//将云交易的止盈止损数据挂到持仓列表上
        int zdCount = 0;
        JSONArray listCC = (JSONArray) mListData_CC.get("data");
        if (listCC == null) {
            return 0;
        }
        for (int i = 0; i < listCC.size(); i++) {
            JSONObject holdCC = (JSONObject) listCC.get(i);
            String tradeCode = holdCC.getAsString("63");
            String tradeMarket = holdCC.getAsString("54");

            String cccjWeight = holdCC.getAsString("112");
            String pingjinFlag = holdCC.getAsString("742");
            // Flag values other than 1 and 2 pass through unchanged, and a missing flag is passed
            // on as null.
            if (pingjinFlag != null) {
                // 平仓类型 1 与 2 互换
                int value = PbSTD.StringToInt(pingjinFlag);
                if (value == 1)
                {
                    pingjinFlag = "2";
                } else if (value == 2)
                {
                    pingjinFlag = "1";
                }
            }
            // The lookup is keyed by the row's market, code, "112" value and the swapped flag, so
            // it must see the same flag convention as detailHoldListJustMSSL, which performs the
            // same swap.
            JSONArray zszy = PbYunJYManager.getInstance(tradeHandler).getYunTradeZSZYJArrayWithCC(tradeMarket, tradeCode, cccjWeight, pingjinFlag);
            if (zszy != null && zszy.size() > 0) {
                zdCount += zszy.size();
                holdCC.put("1008", zszy);//仅仅拷贝持仓的指针指向云交易列表的地址
            }
        }

        return zdCount;
    }

    /**
     * Both counts come from PbYunJYManager using the handler given to setHandler.
     */
    public int getYunTradeTjdNum() {
        return PbYunJYManager.getInstance(tradeHandler).getYunTradeTjdNum();
    }

    public int getYunTradeZszyNum() {
        return PbYunJYManager.getInstance(tradeHandler).getYunTradeZszyNum();
    }

    /**
     * Clears both order qualifiers; the order methods call this after sending when clear is true,
     * and then ask the fragment to redraw them.
     */
    public void resetFOKFAKStatus() {
        mbFak = false;
        mbFok = false;
        return;
    }

    public PbStockSearchDataItem getSearchResult(int position) {
        PbStockSearchDataItem item = findSearchResult(position);
        return item;
    }

    /**
     * Returns null for an empty list or an index outside 0..size-1, for example -1 or size.
     */
    private PbStockSearchDataItem findSearchResult(int position) {
        PbStockSearchDataItem item = null;
        if (PbTradeDetailUtils.isListEmpty(mSearchResultList)) {
            return item;
        }
        if (position >= 0 && position <= mSearchResultList.size() - 1) {
            item = mSearchResultList.get(position);
        }

        return item;
    }

    /**
     * Re-reads the saved futures mode and stores it, replacing a mode set by setPriceEditContent,
     * getMCurrentKJBJContent or the TAS default.
     */
    public int getSellEntrustPriceMode() {
        // 初始价格类型
        mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderMode_QH", 0);
        return mSellWTPriceMode;
    }

    public int getWPSellEntrustPriceMode() {
        // 初始价格类型
        mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderMode_WP", 0);
        return mSellWTPriceMode;
    }

    /**
     * Lazily creates a single-thread executor, so tasks submitted here never overlap one another.
     */
    private void submitTask(Runnable runnable) {
        if (null == singleThreadExecutor) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        singleThreadExecutor.submit(runnable);
    }

    /**
     * Does nothing without a quote record. Otherwise it builds the request JSON with keys "4" to
     * "7" set to 0 and key "20" set to the custom comparison price type.
     */
    public void requestTrendLine() {
        if (null == this.mOptionData) {
            return;
        }

        JSONObject dataJson = new JSONObject();
        dataJson.put("4", 0);
        dataJson.put("5", 0);
        dataJson.put("6", 0);
        dataJson.put("7", 0);
        String type = PbViewTools.getCustomZDComparePriceTypeString(mOptionData);
        dataJson.put("20", type);
        String content = dataJson.toJSONString();
        // The code is kept in slot 0 so the response can be matched later.
        mRequestCode[0] = PbHQController.getInstance().HQQueryTrend(owner, receiver, mOptionData.MarketID, mOptionData.ContractID, content);
    }

    /**
     * Asks PbJYDataManager for funds with -1 and empty strings as its first and last arguments;
     * updateZJData reads the result later.
     */
    public void requestZJ() {
        PbJYDataManager.getInstance().Request_Money(-1, owner, receiver, "", "");
    }

    /**
     * Requests up to mDealRequestMax ticks (25 by default) for the current quote record. The
     * request code goes to slot 3.
     */
    public void requestDetail() {
        if (null == this.mOptionData) {
            return;
        }

        PbJSONObject dataJson = new PbJSONObject();
        dataJson.put("4", "-1", false);
        dataJson.put("5", String.valueOf(mDealRequestMax), false);
        dataJson.put("6", "1", false);
        String content = dataJson.getString();

        if (mOptionData != null) {
            mRequestCode[3] = PbHQController.getInstance().HQQueryTick(owner, receiver, mOptionData.MarketID, mOptionData.ContractID, content);
        }
    }

    /**
     * An empty code opens a non-cancelable dialog on the current activity and returns false, which
     * stops the order method that called it.
     */
    private boolean checkContractTradable(String tradeCode) {
        if (TextUtils.isEmpty(tradeCode)) {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setMsg("该合约暂不支持交易")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认", v -> onAlertConfirm(v)).show();
            return false;
        }
        return true;
    }

    /**
     * Listener for the dialog's confirm button; its body is empty.
     */
    private static void onAlertConfirm(View v) {

    }

    /**
     * Turns the current price mode into the market-order type character that is sent with orders.
     */
    public char getSJType() {
        return PbTradeOrderParam.getQhShwtType(mSellWTPriceMode);
    }

    /**
     * Sends up to two Request_KMSL calls, one with '0' and the amount and one with '1' and the
     * price. Nothing is sent without current trade data, before login, or when both stockRecord
     * and tradeItem are null.
     */
    public void requestKMSL(String szAmount, String szPrice, PbStockRecord stockRecord, PbTradeDataItem tradeItem, char sjType) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // Only the login flag matters here; it keeps quantity requests from going out before the
        // trade login.
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (false == pbTradeData.mTradeLoginFlag)//未登录则不请求
        {
            return;
        }
        if (null == stockRecord && null == tradeItem) {
            return;
        }

        String szMarketCode = "";
        String szStockCode = "";
        // A quote record takes priority: its market and code are converted to trade market and
        // code. Otherwise the trade item's own fields are used as they are.
        if (null != stockRecord) {
            szMarketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
            szStockCode = tradeData.GetTradeCodeFromHQCode(stockRecord.ContractID, mOptionData.ExchContractID, stockRecord.MarketID);
        } else {
            szMarketCode = tradeItem.tradeMarket;
            szStockCode = tradeItem.tradeCode;
        }
        // The account and seat values are looked up from the resolved trade market; the account
        // lookup also uses mTbbz.
        String szGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(szMarketCode, mTbbz);
        String szXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(szMarketCode);
        // Derives the price class, validity and fill type from the current mode and the FOK/FAK
        // flags, the same way requestWT does.
        PbTradeOrderParam param = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglb = param.jglb;
        char yxq = param.yxq;
        char cjlx = param.cjlx;
        // An amount of "0" or "----" skips this request unless sjType is '1'. For example, "----"
        // with sjType '0' sends nothing to slot 6.
        if ((szAmount.equalsIgnoreCase("0") == false && szAmount.equalsIgnoreCase("----") == false) || sjType == '1') {
            mRequestCode[6] = PbJYDataManager.getInstance().Request_KMSL(-1, owner, receiver, szMarketCode, szStockCode,
                    '0', '0', szAmount, szGDZH, szXWH, 0, sjType,
                    jglb, yxq, cjlx, null, mTbbz);
        }
        // Same rule for the price: "0" or "----" is skipped unless sjType is '1'; the request code
        // goes to slot 8.
        if ((szPrice.equalsIgnoreCase("0") == false && szPrice.equalsIgnoreCase("----") == false) || sjType == '1') {
            mRequestCode[8] = PbJYDataManager.getInstance().Request_KMSL(-1, owner, receiver, szMarketCode, szStockCode,
                    '1', '0', szPrice, szGDZH, szXWH, 0, sjType,
                    jglb, yxq, cjlx, null, mTbbz);
        }
    }

    /**
     * Reloads the flag from preferences before returning it, so a value set in between is
     * overwritten.
     */
    public boolean getIsSurplus() {
        loadSurplusMode();
        return mbIsChaoYiUse;
    }

    public boolean getWPIsSurplus() {
        loadWPSurplusMode();
        return mbIsChaoYiUse;
    }

    /**
     * Turns a price-type name chosen in the UI into mSellWTPriceMode for the current market,
     * writes it into priceEdit, and enables or disables FOK/FAK and the +/- buttons. It returns
     * early when neither a quote code nor a trade item is set.
     */
    public void setPriceEditContent(String content, EditText priceEdit, PbTradeOrderCodePriceKeyBoard priceKeyboard, PbTradeOrderViewHolder holder) {
        if (null == mOptionCodeInfo && null == mTradeOptionData) {
            return;
        }

        // The market id stays 0 when only a trade item is known, so only the trade-market checks
        // can match.
        short curMarketId = 0;
        if (mOptionCodeInfo != null) {
            curMarketId = mOptionCodeInfo.MarketID;
        }
        String tradeMarket = getTradeMarketCode();
        // Stock-option market ids are checked before the trade-market names, and the czce branch
        // separates options from futures by market id. When no branch matches, marketType keeps
        // its previous value.
        if (PbDataTools.isMarketIdSZGPQQ(curMarketId)) {
            marketType = 3;
        } else if (PbDataTools.isMarketIdSHGPQQ(curMarketId)) {
            marketType = 2;
        } else if (PbDataTools.isTradeMarketSHFE(tradeMarket)) {
            marketType = 4;
        } else if (PbDataTools.isTradeMarketDCE(tradeMarket)) {
            marketType = 5;
        } else if (PbDataTools.isTradeMarketGFEX(tradeMarket)) {
            marketType = 21;
        } else if (PbDataTools.isTradeMarketCZCE(tradeMarket)) {
            if (PbDataTools.isMarketIdCZCE_QHQQ(curMarketId)) {
                marketType = 14;
            } else {
                marketType = 6;
            }

        } else if (PbDataTools.isTradeMarketCFFEX(tradeMarket)) {
            marketType = 7;
        } else if (PbDataTools.isTradeMarketINE(tradeMarket)) {
            marketType = 10;
        } else if (PbDataTools.isWPMarket(curMarketId)) {
            marketType = 11;
        }

        // TAS合约使用TAS委托
        if (mTASState == 2) {
            mSellWTPriceMode = 33;
        } else {
            // Each branch finds content's index in that market's name array and reads the mode at
            // the same index. Empty content or an index below 0 gives -1. A marketType with no
            // branch here, such as 8 or 9, leaves the mode unchanged.
            if (marketType == 3) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZ[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 2) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSH[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 4) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHQH, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHQH[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 5) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesDLQH, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeDLQH[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 21) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesGZQH, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeGZQH[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 6) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQH, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQH[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 14) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQHQQ, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQHQQ[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 7) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZJQH, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZJQH[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 10) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHNYZX, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHNYZX[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            } else if (marketType == 11) {
                int mark = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesWP, content);

                if (content.isEmpty() == false && mark >= 0) {
                    mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeWP[mark];
                } else {
                    mSellWTPriceMode = -1;
                }
            }
        }

        // 超一打开时，价格类型名称以"超一"结尾显示
        if (mbIsChaoYiUse && mSellWTPriceMode >= 0 && !TextUtils.isEmpty(content)) {
            // Drops the last character before appending, so a three-character name keeps its first
            // two characters followed by 超一. An empty content is left as it is.
            String ret = content;
            content = ret.substring(0, ret.length() - 1) + "超一";
        }

        // Mode 33 always shows "TAS" in the price field, whatever content was passed in.
        if (mSellWTPriceMode == 33) {
            priceEdit.setText("TAS");
        } else {
            priceEdit.setText(content);
        }
        // Modes -1 to 4, or any mode with 超一 on, keep FOK/FAK selectable, clear the keyboard's
        // list selection and enable the price +/- buttons.
        if (mSellWTPriceMode == -1 || mSellWTPriceMode == 0 || mSellWTPriceMode == 1 || mSellWTPriceMode == 2 || mSellWTPriceMode == 3 || mSellWTPriceMode == 4 || mbIsChaoYiUse) {
            if (priceKeyboard != null) {
                priceKeyboard.setFOKFAKEnabled(true);
                priceKeyboard.setSJListAdapterSelectIndex(-1);
            }

            holder.getAddPriceBtn().setEnabled(true);
            holder.getReducePriceBtn().setEnabled(true);
        } else {
            // Every other mode clears and hides FOK/FAK, since those qualifiers are not offered
            // with these price types, and disables the price buttons.
            mbFok = false;
            mbFak = false;
            holder.showFOK(false, priceKeyboard);
            holder.showFAK(mbFak, priceKeyboard);
            if (priceKeyboard != null) {
                priceKeyboard.setFOKFAKEnabled(false);
            }
            // 禁用加减价按钮
            holder.getAddPriceBtn().setEnabled(false);
            holder.getReducePriceBtn().setEnabled(false);

        }

        // For modes 0 to 4 with 超一 on, the keyboard's 超一 control is turned off.
        if (mSellWTPriceMode == 0 || mSellWTPriceMode == 1 || mSellWTPriceMode == 2 || mSellWTPriceMode == 3 || mSellWTPriceMode == 4) {
            if (mbIsChaoYiUse) {
                if (priceKeyboard != null) {
                    priceKeyboard.setChaoYiEnable(false);
                }
            }
        }
    }


    /*=============================================================================================
  * 							 请求 行情数据----设置可以交易的品种列表
  * =============================================================================================*/
    public boolean getQHStockHQData(PbStockRecord stockHQRecord, PbCodeInfo optionInfo, boolean bDevariation)
    {
        // A null code info returns false before the market/code overload is reached.
        if (optionInfo == null)
        {
            return false;
        }

        boolean suc = getQHStockHQData(stockHQRecord, optionInfo.MarketID, optionInfo.ContractID, bDevariation);

        return suc;
    }

    /**
     * Rejects a null record, market 0 or an empty code; otherwise returns whether PbHQDataManager
     * filled stockHQRecord for that pair.
     */
    public boolean getQHStockHQData(PbStockRecord stockHQRecord, short marketID, String ContractID, boolean bDevariation)
    {
        if (stockHQRecord == null || marketID == 0 || ContractID == null || ContractID.isEmpty())
        {
            return false;
        }

        boolean isOK = PbHQDataManager.getInstance().getHQData(stockHQRecord, marketID, ContractID, 0);

        return isOK;
    }

    /**
     * Builds the dedup key from the market id, "$" and the lowercased code; for example, market 12
     * and code "Ab1" give "12$ab1".
     */
    private String makeSubscribeKey(int marketID, String ContractID)
    {
        String strKey = "";

        strKey+=marketID;
        strKey+="$";
        strKey+= ContractID.toLowerCase();

        return strKey;
    }

    /**
     * 订阅行情推送
     * <p>
     * type 0: 同时订阅持仓合约, 4: 同时订阅自选合约
     *
     * @param codeInfoArray
     * @param type
     */
    public void requestHQPushData(PbCodeInfo mainCodeInfo, ArrayList<PbCodeInfo> codeInfoArray, int type) {
        // Subscribes to pushes for the main contract plus holdings (type 0) or the self-selected
        // list (type 4), and skips duplicate market/code keys. A non-null codeInfoArray is
        // appended to in place, and its original entries are not added to the dedup set.
        ArrayList<PbCodeInfo> codeList = codeInfoArray;

        if(codeList == null)
        {
            codeList = new ArrayList<PbCodeInfo>();
        }

        // A non-null main code replaces mOptionCodeInfo; with null, the previously selected
        // contract is subscribed again.
        if(mainCodeInfo != null)
        {
            mOptionCodeInfo = mainCodeInfo;
        }

        HashSet<String> codeSet = new HashSet<>();
        // The main contract is added first, so its key is already in the set when holdings and
        // self-selected entries are checked.
        if (mOptionCodeInfo != null && mOptionCodeInfo.ContractID != null) {
            codeList.add(mOptionCodeInfo);

            codeSet.add(makeSubscribeKey(mOptionCodeInfo.MarketID,mOptionCodeInfo.ContractID));
        }
        // Converts each holding's trade market and code to a quote market and code; rows that give
        // a quote market of 0 or less are skipped.
        if(type == 0) {
            JSONObject mCCList = mListData_CC;
            if (mCCList != null) {
                JSONArray csArray = (JSONArray) mCCList.get("data");
                if (csArray != null) {
                    int itemCount = csArray.size();
                    for (int i = 0; i < itemCount; i++) {
                        JSONObject jsContentDict = (JSONObject) csArray.get(i);
                        String tradeMarket = jsContentDict.getAsString("54");
                        String tradeCode = jsContentDict.getAsString("63");
                        StringBuffer hqCode = new StringBuffer();
                        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, hqCode, null);
                        if (hqMarket > 0) {
                            String strCode = makeSubscribeKey(hqMarket,hqCode.toString().toLowerCase());
                            if (!codeSet.contains(strCode)) {
                                codeList.add(new PbCodeInfo((short) hqMarket, hqCode.toString()));
                                codeSet.add(strCode);
                            }
                        }
                    }
                }
            }
        }

        // Adds self-selected entries whose key is not in the set yet; null entries are skipped.
        if (type == 4)//自选
        {
            ArrayList<PbCodeInfo> allSelfStock = PbNewSelfDataManager.getInstance().getAllSelfStockList();
            if (allSelfStock != null) {
                int itemcount = allSelfStock.size();
                for (int i = 0; i < itemcount; i++) {
                    PbCodeInfo stock = allSelfStock.get(i);
                    if(stock != null) {
                        String strCode = makeSubscribeKey(stock.MarketID,stock.ContractID);

                        if (!codeSet.contains(strCode)) {
                            codeList.add(stock);
                            codeSet.add(strCode);
                        }
                    }
                }
            }
        }

        // Each entry becomes an object with "2" = market id and "3" = code, collected into an
        // array placed under "1".
        PbJSONArray jsArray = new PbJSONArray();
        int realCount = codeList.size();
        for (int i = 0; i < realCount; i++) {
            PbCodeInfo codeInfo = codeList.get(i);
            PbJSONObject jsContent = new PbJSONObject();
            jsContent.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            jsContent.put("3", codeInfo.ContractID, false);
            jsArray.add(jsContent.getString());
        }

        PbJSONObject jsContent = new PbJSONObject();
        jsContent.put("1", jsArray.getString(), true);
        String strContent = jsContent.toJSONString();
        // The subscription code is kept in slot 1.
        mRequestCode[1] = PbHQController.getInstance().HQSubscribe(owner, receiver,0, strContent);
    }

    /*=============================================================================================
     * 							请求 行情推送数据----获取期权当前交易品种的各种行情指标etc
     * =============================================================================================*/
    public String getTradeMarketCode() {
        // The trade item's market wins. Otherwise the market is derived from the quote record's
        // market id and group offset, and the result is null when neither is set.
        if (mTradeOptionData != null) {
            return mTradeOptionData.tradeMarket;
        } else if (mOptionData != null) {
            return PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
        }
        return null;
    }

    /**
     * Same priority as getTradeMarketCode; converting from the quote record also needs current
     * trade data, and the result is null without it.
     */
    public String getTradeStockCode() {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (mTradeOptionData != null) {
            return mTradeOptionData.tradeCode;
        } else if (currentTradeData != null && mOptionData != null) {
            return currentTradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        }
        return null;
    }

    /**
     * tbbzStr may be null. A null or empty flag counts as default, as does one equal to mTbbz
     * ignoring case.
     */
    private boolean isDefaultTbbz(String tbbzStr) {
        boolean isDefault = false;
        // 套保标志为空时也视为默认
        if (TextUtils.isEmpty(tbbzStr) || tbbzStr.equalsIgnoreCase(mTbbz)) {
            isDefault = true;
        }
        return isDefault;
    }

    /**
     * Returns the "137" value of the first holding row whose "63" equals the contract id and whose
     * "54" equals the numeric market id as text, ignoring case. With no match or no holdings it
     * returns "0".
     */
    public String getKeYong(PbCodeInfo codeInfo) {
        String keyong = "0";
        JSONArray array = (JSONArray) mListData_CC.get("data");
        if (!Utils.isEmpty(array)) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject content = (JSONObject) array.get(i);
                String tradeCode = content.getAsString("63");
                String tradeMarket = content.getAsString("54");
                if (tradeCode.equalsIgnoreCase(codeInfo.ContractID)
                        && tradeMarket.equalsIgnoreCase(String.valueOf(codeInfo.MarketID))) {

                    keyong = content.getAsString("137");
                    break;
                }
            }
        }
        return keyong;
    }

    /**
     * Returns four closable totals: [0] and [2] come from rows with a non-zero "112" value, [1]
     * and [3] from rows where it is 0. Slots 2 and 3 hold rows with "742" value 2 in markets that
     * support it.
     */
    public int[] getPingArray() {
        // Spread contracts return the shared mKePingSL array filled by
        // getCurrentTLFutureInHoldList, not a fresh array.
        if (mOptionData != null && PbDataTools.isSPContract(mOptionData.ContractID)) {
            if (mKePingSL != null) {
                return mKePingSL;
            }
        }
        JSONArray listData_CC = (JSONArray) mListData_CC.get("data");
        int[] kepingArray = {0, 0, 0, 0};
        int buypingjin = 0;
        int sellpingjing = 0;
        int buypingcang = 0;
        int sellpingcang = 0;
        if (listData_CC != null) {
            // The scan runs over a clone, so later changes to the held array during the loop do
            // not affect it.
            listData_CC = (JSONArray) listData_CC.clone();
        } else {
            return kepingArray;
        }
        String marketType = getTradeMarketCode();
        String stockCode = getTradeStockCode();
        if (TextUtils.isEmpty(marketType) || TextUtils.isEmpty(stockCode)) {
            return kepingArray;
        }
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == pbTradeData) {
            return kepingArray;
        }
        String tasCode = stockCode;
        // When the contract supports TAS with state 2, rows under the base code from
        // getTradeCodeFromTAS also count.
        if (pbTradeData.isSupportTAS(marketType, stockCode) == 2) {
            tasCode = PbTradeData.getTradeCodeFromTAS(stockCode);
        }

        for (int i = 0; i < listData_CC.size(); i++) {
            JSONObject content = (JSONObject) listData_CC.get(i);
            String tradeCode = content.getAsString("63");
            String tradeMarket = content.getAsString("54");
            String cjsl = content.getAsString("112");
            String tbbz = content.getAsString("119");
            // A row counts when its code equals the TAS base code or the contract code, its market
            // matches, and its "119" flag passes isDefaultTbbz.
            if ((tradeCode.equalsIgnoreCase(tasCode)
                    || tradeCode.equalsIgnoreCase(stockCode))
                    && tradeMarket.equalsIgnoreCase(marketType) && isDefaultTbbz(tbbz)) {
                // A "112" value of 0 sends the row to the second-side totals, [1] and [3].
                boolean caccjklWeightBuy = PbSTD.StringToValue(content.getAsString("112")) == 0;
                String fKPSLString = content.getAsString("137");
                int pcType = 1;
                // pcType stays 1 unless the market supports the "742" split and the value is 2; a
                // missing value counts as 1.
                if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarket)) {
                    String valueString = content.getAsString("742");
                    int value;
                    if (valueString != null) {
                        value = (int) PbSTD.StringToValue(valueString);
                    } else {
                        value = 1;
                    }
                    if (value == 2) {
                        pcType = 2;
                    } else {
                        pcType = 1;
                    }
                }

                if (caccjklWeightBuy == false) {
                    if (pcType == 1) {
                        buypingjin += (int) PbSTD.StringToValue(fKPSLString);
                    } else {
                        buypingcang += (int) PbSTD.StringToValue(fKPSLString);
                    }
                } else {
                    if (pcType == 1) {
                        sellpingjing += (int) PbSTD.StringToValue(fKPSLString);
                    } else {
                        sellpingcang += (int) PbSTD.StringToValue(fKPSLString);
                    }
                }
            }
        }
        // Example: rows ("112"=1, "137"=5, "742"=1) and ("112"=1, "137"=2, "742"=2) in such a
        // market give [5, 0, 2, 0].
        kepingArray[0] = buypingjin;
        kepingArray[1] = sellpingjing;
        kepingArray[2] = buypingcang;
        kepingArray[3] = sellpingcang;
        return kepingArray;
    }

    /**
     * Scans the holdings for the current contract to set mStatusInCC, mStatusPC and mIsJC. Without
     * a quote record it only zeroes mKePingSL, and spread contracts go to
     * getCurrentTLFutureInHoldList.
     */
    public void getCurrentFutureInHoldList() {
        if (mOptionData == null) {

            if (mKePingSL != null) {
                mKePingSL[0] = 0;
                mKePingSL[1] = 0;
                mKePingSL[2] = 0;
                mKePingSL[3] = 0;
            }
            return;
        }
        if (PbDataTools.isSPContract(mOptionData.ContractID)) {
            getCurrentTLFutureInHoldList();
            return;
        }
        // The status is reset before the early returns below, so a missing market or code leaves
        // it at 0 while mStatusPC and mIsJC keep their old values.
        mStatusInCC = 0;
        int jcFlag = -1;//-1:无持仓 0:非交叉 1:交叉 2:两种都有
        JSONArray listData_CC = (JSONArray) mListData_CC.get("data");
        String currentMarket = getTradeMarketCode();
        String currentCode = getTradeStockCode();
        // In TAS state the holdings are matched under the base code, since the rows carry that
        // code.
        if (mTASState == 2) {
            currentCode = PbTradeData.getTradeCodeFromTAS(currentCode);
        }
        if (TextUtils.isEmpty(currentMarket)) {
            return;
        }
        if (TextUtils.isEmpty(currentCode)) {
            return;
        }
        if (listData_CC != null) {
            for (int i = 0; i < listData_CC.size(); i++) {
                JSONObject content = (JSONObject) listData_CC.get(i);
                String tradeCode = content.getAsString("63");
                String tradeMarket = content.getAsString("54");
                if (tradeMarket.equalsIgnoreCase(currentMarket) && tradeCode.equalsIgnoreCase(currentCode)) {
                    float kpslWeight = PbSTD.StringToValue(content.getAsString("112"));
                    char k = '1';
                    if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarket)) {
                        String valueString = content.getAsString("742");
                        if (valueString != null && !valueString.isEmpty()) {
                            k = valueString.charAt(0);
                        }
                    }
                    boolean KPKLFlag = kpslWeight == 0;
                    // The first matching row fixes the starting direction (1 when "112" is 0,
                    // otherwise 2) and sets jcFlag to 1 for a '2' flag, otherwise 0.
                    if (mStatusInCC == 0) {
                        if (KPKLFlag) {
                            mStatusInCC = 1;
                        } else {
                            mStatusInCC = 2;
                        }
                        if (k == '2') {
                            jcFlag = 1;
                        } else {
                            jcFlag = 0;
                        }
                    } else {
                        // Later rows of the other kind raise the status to 3. Rows of the same
                        // kind merge their flag into jcFlag, so a '1' and a '2' together give 2.
                        if (mStatusInCC == 2) {
                            if (KPKLFlag) {
                                mStatusInCC = 3;
                            } else if (jcFlag == 0) {
                                if (k == '1') {
                                    jcFlag = 0;
                                } else if (k == '2') {
                                    jcFlag = 2;
                                }
                            } else if (jcFlag == 1) {
                                if (k == '1') {
                                    jcFlag = 2;
                                } else if (k == '2') {
                                    jcFlag = 1;
                                }
                            }
                        } else if (mStatusInCC == 1) {
                            if (!KPKLFlag) {
                                mStatusInCC = 3;
                            } else if (jcFlag == 0) {
                                if (k == '1') {
                                    jcFlag = 0;
                                } else if (k == '2') {
                                    jcFlag = 2;
                                }
                            } else if (jcFlag == 1) {
                                if (k == '1') {
                                    jcFlag = 2;
                                } else if (k == '2') {
                                    jcFlag = 1;
                                }
                            }
                        }

                        if (mStatusInCC == 3)// 如果存在就可直接跳出
                        {
                            break;
                        }
                    }
                }
            }
        }
        // Mixed flags on one side add 12; for example, status 2 with jcFlag 2 becomes 14, which
        // maps to mStatusPC 3 below.
        if (jcFlag == 2 && (mStatusInCC == 1 || mStatusInCC == 2)) {
            mStatusInCC += 12;
        }
        // jcFlag 2 or -1 leaves mIsJC unchanged here.
        if (jcFlag == 1) {
            mIsJC = true;
        } else if (jcFlag == 0) {
            mIsJC = false;
        }
        // Other values, such as 13 and 14 before the shift to mStatusPC, are listed; any status
        // not listed leaves mStatusPC unchanged.
        switch (mStatusInCC) {
            case 0:
                mStatusPC = 0;
                break;
            case 1: {
                mStatusPC = 2;
                break;
            }
            case 2:
                mStatusPC = 1;
                break;
            case 3:
            case 13:
            case 14:
                mStatusPC = 3;
                break;
            default:
                break;
        }

        // A valid selected row overrides mIsJC and mStatusPC with that row's own flag and "112"
        // value. It is used only when some holding of the current contract exists, and the row
        // itself is not checked against the contract.
        if (mCCSelectedIndex >= 0 && null != listData_CC && mCCSelectedIndex < listData_CC.size() && mStatusInCC != 0) {

            JSONObject content = (JSONObject) listData_CC.get(mCCSelectedIndex);
            float kpslWeight = PbSTD.StringToValue(content.getAsString("112"));
            boolean isSafeKai = kpslWeight == 0;
            char kcflag = '1';
            String marketType = content.getAsString("54");

            if (PbTradeData.IsTradeMarketSupportPingJin(marketType)) {
                String valueString = content.getAsString("742");
                if (valueString != null && !valueString.isEmpty()) {
                    kcflag = valueString.charAt(0);
                }
            }
            if (kcflag == '2') {
                mIsJC = true;
            } else {
                mIsJC = false;
            }
            if (isSafeKai) {
                mStatusPC = 2;
            } else {
                mStatusPC = 1;
            }
        }

        // 无持仓时重置交叉标志
        if (mStatusInCC == 0) {
            mIsJC = false;
        }
    }

    /**
     * Spread variant: splits the current code into two legs, sums each leg's "137" into four
     * slots, and stores in mKePingSL the smaller leg amount for each paired slot. It then derives
     * mStatusInCC (0 to 3) and mStatusPC from the first two slots.
     */
    public void getCurrentTLFutureInHoldList() {
        if (null == mOptionData) {
            if (mKePingSL != null) {
                mKePingSL[0] = 0;
                mKePingSL[1] = 0;
                mKePingSL[2] = 0;
                mKePingSL[3] = 0;
            }
            return;
        }
        // The status is reset before the early returns, so an empty market or code, or a code that
        // does not split into exactly two legs, leaves it at 0 with mKePingSL unchanged.
        mStatusInCC = 0;
        JSONArray listData_CC = (JSONArray) mListData_CC.get("data");
        String currentMarket = getTradeMarketCode();
        String currentCode = getTradeStockCode();
        if (TextUtils.isEmpty(currentMarket)) {
            return;
        }
        if (TextUtils.isEmpty(currentCode)) {
            return;
        }
        ArrayList<String> tlCodes = PbDataTools.getTLSepareateCode(currentCode);
        if (tlCodes == null || tlCodes.size() != 2) {
            return;
        }
        // Slot layout per leg: "112" value non-zero gives [0], or [2] with "742" '2'; "112" value
        // 0 gives [1], or [3] with "742" '2'. The "119" value is read but not used to filter rows.
        int[] buyFirstBuyCount = {0, 0, 0, 0};
        int[] sellFirstSellCount = {0, 0, 0, 0};
        String iFCode = tlCodes.get(0);
        String iHCode = tlCodes.get(1);
        if (listData_CC != null) {
            for (int i = 0; i < listData_CC.size(); i++) {
                JSONObject content = (JSONObject) listData_CC.get(i);
                String tradeCode = content.getAsString("63");
                String tradeMarket = content.getAsString("54");
                String tbbzStr = content.getAsString("119");
                if (tradeMarket.equalsIgnoreCase(currentMarket)) {
                    if (tradeCode.equalsIgnoreCase(iFCode)) {
                        float chicangSL = PbSTD.StringToValue(content.getAsString("112"));
                        int count = PbSTD.StringToInt(content.getAsString("137"));
                        char sellBuy = '1';
                        if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarket)) {
                            String valueString = content.getAsString("742");
                            if (valueString != null && !valueString.isEmpty()) {
                                sellBuy = valueString.charAt(0);
                            }
                        }
                        boolean isBuyKai = chicangSL == 0;
                        if (isBuyKai) {
                            if (sellBuy == '2') {
                                buyFirstBuyCount[3] += count;
                            } else {
                                buyFirstBuyCount[1] += count;
                            }
                        } else {
                            if (sellBuy == '2') {
                                buyFirstBuyCount[2] += count;
                            } else {
                                buyFirstBuyCount[0] += count;
                            }
                        }
                    } else if (tradeCode.equalsIgnoreCase(iHCode)) {
                        float chicangSL = PbSTD.StringToValue(content.getAsString("112"));
                        int count = PbSTD.StringToInt(content.getAsString("137"));
                        char sellBuy = '1';
                        if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarket)) {
                            String valueString = content.getAsString("742");
                            if (valueString != null && !valueString.isEmpty()) {
                                sellBuy = valueString.charAt(0);
                            }
                        }
                        boolean isBuyKai = chicangSL == 0;
                        if (isBuyKai) {
                            if (sellBuy == '2') {
                                sellFirstSellCount[3] += count;
                            } else {
                                sellFirstSellCount[1] += count;
                            }
                        } else {
                            if (sellBuy == '2') {
                                sellFirstSellCount[2] += count;
                            } else {
                                sellFirstSellCount[0] += count;
                            }
                        }

                    }
                }

            }
            // Each slot pairs opposite slots of the two legs; for example, first leg [0] = 5 and
            // second leg [1] = 3 give mKePingSL[0] = 3. Without holdings data these writes are
            // skipped, so the old values stay.
            mKePingSL[0] = buyFirstBuyCount[0] < sellFirstSellCount[1] ? buyFirstBuyCount[0] : sellFirstSellCount[1];
            mKePingSL[1] = buyFirstBuyCount[1] < sellFirstSellCount[0] ? buyFirstBuyCount[1] : sellFirstSellCount[0];
            mKePingSL[2] = buyFirstBuyCount[2] < sellFirstSellCount[3] ? buyFirstBuyCount[2] : sellFirstSellCount[3];
            mKePingSL[3] = buyFirstBuyCount[3] < sellFirstSellCount[2] ? buyFirstBuyCount[3] : sellFirstSellCount[2];
        }
        // Slot [0] adds 2 and slot [1] adds 1, so both non-zero give 3, which maps to mStatusPC 4.
        if (mKePingSL[0] > 0) {
            mStatusInCC += 2;
        }
        if (mKePingSL[1] > 0) {
            mStatusInCC += 1;
        }

        switch (mStatusInCC) {
            case 0:
                mStatusPC = 0;
                break;
            case 1: {
                mStatusPC = 2;
                break;
            }
            case 2:
                mStatusPC = 1;
                break;
            case 3:
                mStatusPC = 4;
                break;
            default:
                break;
        }

        // 无持仓时重置交叉标志
        if (mStatusInCC == 0) {
            mIsJC = false;
        }
    }

    /**
     * When PbHQDataManager has no quote data, builds mOptionData from the matching name-table
     * entry plus market and group info, then derives the trade item. When the lookup succeeds,
     * this method assigns nothing.
     */
    public void setStockData(PbCodeInfo optionInfo) {
        if (optionInfo == null) {
            return;
        }
        PbStockRecord stockRecord = new PbStockRecord();
        // mOptionData is cleared first, so a code missing from the name table leaves it null and
        // returns.
        if (!getQHStockHQData(stockRecord, optionInfo, false)) {
            mOptionData = null;

            ArrayList<PbNameTableItem> nameTableArray = PbHQDataManager.getInstance().getNameTableArray(optionInfo.MarketID);
            if (nameTableArray != null) {
                int nameTableArrayCount = nameTableArray.size();

                for (int i = 0; i < nameTableArrayCount; i++) {
                    PbNameTableItem item = nameTableArray.get(i);
                    // The name-table match compares the market id and the code without case.
                    if (item != null && item.MarketID == optionInfo.MarketID &&
                            optionInfo.ContractID.equalsIgnoreCase(item.ContractID)) {
                        mOptionData = stockRecord;
                        mOptionData.PriceDecimal = item.PriceDecimal;
                        mOptionData.PriceRate = item.PriceRate;
                        mOptionData.VolUnit = item.VolUnit;
                        mOptionData.ContractName = item.ContractName;
                        mOptionData.ContractID = item.ContractID;
                        mOptionData.MarketID = item.MarketID;
                        mOptionData.GroupCode = item.GroupCode;
                        mOptionData.GroupOffset = item.GroupOffset;
                        mOptionData.ExchContractID = item.ExchContractID;
                        mOptionData.GroupOffset = item.GroupOffset;
                        mOptionData.GroupFlag = item.GroupFlag;
                        break;
                    }
                }
            }

            if (mOptionData == null) {
                return;
            }

            // Without group info, the trading fields, the start/end arrays and the group flag keep
            // their name-table values, and the failure is only logged.
            PbGroupInfoRecord groupInfo = PbHQDataManager.getInstance().searchMarketGroupInfo(mOptionData.MarketID, mOptionData.ContractID);
            PbMarketInfoRecord market = PbHQDataManager.getInstance().getMarketInfoByMarket(mOptionData.MarketID);
            if (market != null) {
                mOptionData.MarketCode = market.Code;
            }
            if (groupInfo != null) {
                mOptionData.TradeFields = groupInfo.TradeFields;
                PbSTD.memcpy(mOptionData.Start, groupInfo.Start, 4);
                PbSTD.memcpy(mOptionData.End, groupInfo.End, 4);
                mOptionData.GroupFlag = groupInfo.Flag;
            } else {
                PbLog.e("MyApp",
                        "ERROR: MarketInfo.search failed," +
                                "marketId=" + (int) mOptionData.HQRecord.MarketID +
                                ",code=" + mOptionData.HQRecord.ContractID);
            }

            // Runs after the record is complete, since convertToTradeItem looks up the trade item
            // by mOptionData's market and code.
            convertToTradeItem(mOptionData);
        }

    }

    /**
     * Reloads the holdings into mListData_CC, drops spread-contract rows, and stamps each
     * remaining row with its "244" amount from the step list and its cloud stop array. It returns
     * early, with the rows untouched, when the step list is missing or empty.
     */
    public void detailHoldListJustMSSL() {
        PbTradeData tradedata = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradedata == null) {
            return;
        }
        mListData_CC = tradedata.GetHoldStock();
        JSONArray array = (JSONArray) mListData_CC.get("data");
        if (array == null) {
            return;
        }
        JSONArray mstk = (JSONArray) tradedata.GetStepOptionDealedList().get("data");
        if (mstk == null || mstk.size() <= 0) {
            return;
        }
        // Walks backwards so that remove(i) does not shift rows that have not been visited yet.
        for (int i = array.size() - 1; i >= 0; i--) {
            JSONObject content = (JSONObject) array.get(i);
            String chicangcode = content.getAsString("63");
            if (PbDataTools.isSPContract(chicangcode)) {
                array.remove(i);
            } else {
                String market = content.getAsString("54");
                int mssl = 0;
                // Takes the first step row with the same code and market; rows with an empty
                // market or code are skipped.
                for (int j = 0; j < mstk.size(); j++) {
                    JSONObject stepObj = (JSONObject) mstk.get(j);
                    String stepmarket = stepObj.getAsString("54");
                    String stockcode = stepObj.getAsString("63");
                    if (!TextUtils.isEmpty(stepmarket) && !TextUtils.isEmpty(stockcode)) {
                        if (stockcode.equalsIgnoreCase(chicangcode) && stepmarket.equalsIgnoreCase(market)) {
                            mssl = PbSTD.StringToInt(stepObj.getAsString("244"));
                            break;
                        }
                    }
                }
                // Rows with no step match get "0", so every remaining row has the key.
                content.put("244", String.valueOf(mssl));

                String cccjWeight = content.getAsString("112");

                String pingjinFlag = content.getAsString("742");
                if (pingjinFlag != null) {
                    // 平仓类型 1 与 2 互换
                    int value = PbSTD.StringToInt(pingjinFlag);
                    if (value == 1)
                    {
                        pingjinFlag = "2";
                    } else if (value == 2)
                    {
                        pingjinFlag = "1";
                    }
                }

                // The flag is swapped as in detailZSZYWithHoldData before the lookup; the array is
                // stored by reference under "1008".
                JSONArray ZSZY = PbYunJYManager.getInstance(tradeHandler).getYunTradeZSZYJArrayWithCC(market, chicangcode, cccjWeight, pingjinFlag);
                if (ZSZY != null && ZSZY.size() > 0) {
                    content.put("1008", ZSZY);//仅仅拷贝持仓的指针指向云交易列表的地址
                }
            }

        }
    }

    /**
     * Fills mSearchStockList from the cached search list when there is one. Otherwise it builds
     * the list once and also adds each item to the trade data's cache, so the next call takes the
     * first branch. The branches that build the list append without clearing it first.
     */
    public void initSearchStockList(boolean isAll) {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return;
        }
        ArrayList<PbStockSearchDataItem> searchStockList = currentTradeData.getSearchStockList();
        if (searchStockList != null && searchStockList.size() > 0) {
            mSearchStockList.clear();
            mSearchStockList.addAll(searchStockList);
        } else {
            ArrayList<PbTradeDataItem> canTradeOptionList = currentTradeData.getCanTradeOptionList();
            // isAll filters the global searchable codes down to tradable ones; otherwise search
            // items are built directly from the tradable list.
            if (isAll) {
                // 获取所有可以搜索的所有品类
                ArrayList<PbStockSearchDataItem> mAllHQRecordList = null;
                // If the wait is interrupted, the list stays null and nothing is added.
                try {
                    mAllHQRecordList = PbGlobalData.getInstance().getSearchCodeArray();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (canTradeOptionList != null && !canTradeOptionList.isEmpty() && mAllHQRecordList != null && !mAllHQRecordList.isEmpty()) {
                    int arrayCount = mAllHQRecordList.size();
                    // Keys are lowercased quote codes mapped to trade markets; when two items
                    // share a code, the later one wins.
                    HashMap<String, String> hashMap = new HashMap<>();
                    for (PbTradeDataItem item : canTradeOptionList) {
                        hashMap.put(item.hqCode.toLowerCase(), item.tradeMarket);
                    }
                    boolean checkWp = PbGlobalData.getInstance().isWPLogin();

                    for (int i = 0; i < arrayCount; i++) {
                        PbStockSearchDataItem item = mAllHQRecordList.get(i);
                        // needCheck marks kinds that are left out: index, bond, spot and gold
                        // kinds, and stock options unless the login type is "6".
                        boolean needCheck = false;
                        if ((PbDataTools.isStockQiQuan(item.market) && !"6".equals(currentTradeData.mLoginType))
                                || PbDataTools.isStockIndex(item.market, item.groupFlag)
                                || PbDataTools.isStockBKIndex(item.market, item.groupFlag)
                                || PbDataTools.isStockZQ(item.market, item.groupFlag)
                                || PbDataTools.isStockXH(item.market, item.groupFlag)
                                || PbDataTools.isStockSHGoldXH(item.market,item.groupFlag)
                                || PbDataTools.isStockSHGoldTD(item.market,item.groupFlag)
                        ) {
                            needCheck = true;
                        }

                        // With a foreign-market login, futures and futures/index option kinds are
                        // left out as well.
                        if (checkWp) {// 外盘登录时

                            if (needCheck || PbDataTools.isStockQH(item.market, item.groupFlag) || PbDataTools.isStockQHQiQuan(item.market, item.groupFlag) || PbDataTools.isStockGZQiQuan(item.market, item.groupFlag)) {
                                needCheck = true;
                            } else {
                                needCheck = false;
                            }
                        }

                        if (!needCheck) {
                            // An item is kept when its code is tradable in the same trade market
                            // its quote market converts to (group offset 0).
                            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(item.market, 0);

                            String market = hashMap.get(item.code.toLowerCase());
                            if (market != null && market.equalsIgnoreCase(tradeMarket)) {
                                currentTradeData.addStockIntoSearchList(item);
                                mSearchStockList.add(item);
                            }
                        }
                    }
                }
            } else {
                if (canTradeOptionList != null && !canTradeOptionList.isEmpty()) {

                    // The three builders are reused for every item and emptied at the start of
                    // each item.
                    StringBuilder jianPinBuilder = new StringBuilder();
                    StringBuilder quanPinBuilder = new StringBuilder();
                    StringBuilder tradeJianPinBuilder = new StringBuilder();

                    for (PbTradeDataItem item : canTradeOptionList) {
                        if (item == null) {
                            continue;
                        }
                        PbStockSearchDataItem dataItem = new PbStockSearchDataItem();
                        String tradeName = item.tradeName;
                        String hqname = item.hqName;
                        dataItem.tradename = item.tradeName;
                        dataItem.tradeCode = item.tradeCode;
                        dataItem.tradeMarket = item.tradeMarket;
                        dataItem.compareCode1 = item.tradeCode;
                        // 生成交易的简拼
                        {
                            tradeJianPinBuilder.delete(0, tradeJianPinBuilder.length());
                            // Digits, ASCII letters and '-' are kept as they are; every other
                            // character is replaced by its pinyin first letter.
                            for (int j = 0; tradeName != null && j < tradeName.length(); j++) {
                                char ch = tradeName.charAt(j);
                                if (ch >= '0' && ch <= '9') {
                                    tradeJianPinBuilder.append(ch);
                                } else if (ch >= 'a' && ch <= 'z') {
                                    tradeJianPinBuilder.append(ch);
                                } else if (ch >= 'A' && ch <= 'Z') {
                                    tradeJianPinBuilder.append(ch);
                                } else if (ch == '-') {
                                    tradeJianPinBuilder.append(ch);
                                } else {
                                    // Subtracting 32 maps ASCII 'a'..'z' to 'A'..'Z'; for example,
                                    // 'z' (122) becomes 'Z' (90).
                                    tradeJianPinBuilder.append((char) (PbPinYin.pinyinFirstLetter(ch) - 32));
                                }
                            }
                        }

                        // 生成hq的简拼、 全拼
                        {
                            jianPinBuilder.delete(0, jianPinBuilder.length());
                            quanPinBuilder.delete(0, quanPinBuilder.length());
                            for (int j = 0; hqname != null && j < hqname.length(); j++) {
                                char ch = hqname.charAt(j);
                                if (ch >= '0' && ch <= '9') {
                                    jianPinBuilder.append(ch);
                                    quanPinBuilder.append(ch);
                                } else if (ch >= 'a' && ch <= 'z') {
                                    jianPinBuilder.append(ch);
                                    quanPinBuilder.append(ch);
                                } else if (ch >= 'A' && ch <= 'Z') {
                                    jianPinBuilder.append(ch);
                                    quanPinBuilder.append(ch);
                                } else if (ch == '-') {
                                    jianPinBuilder.append(ch);
                                    quanPinBuilder.append(ch);
                                } else {
                                    jianPinBuilder.append((char) (PbPinYin.pinyinFirstLetter(ch) - 32));
                                    // The full-pinyin form converts each non-ASCII character on
                                    // its own and appends the result.
                                    quanPinBuilder.append(PbChineseToPinyinHelper.getInstance().convert(String.valueOf(ch)));
                                }
                            }
                        }

                        dataItem.name = item.hqName;
                        dataItem.code = item.hqCode;
                        dataItem.groupOffset = 0;
                        dataItem.market = item.hqMarket;

                        dataItem.tradeJianpin = tradeJianPinBuilder.toString();
                        dataItem.jianpin = jianPinBuilder.toString();
                        dataItem.quanPin = quanPinBuilder.toString();
                        dataItem.extcode = item.hqExtCode;
                        dataItem.groupFlag = 0;

                        dataItem.groupCode = "";
                        // The built item goes into the shared cache and into the local list.
                        currentTradeData.addStockIntoSearchList(dataItem);
                        mSearchStockList.add(dataItem);
                    }
                }
            }
        }
    }

    /**
     * The funds object is created if it is missing, then replaced by GetMoney's result whenever
     * current trade data exists.
     */
    public void updateZJData() {
        if (mMoney == null) {
            mMoney = new JSONObject();
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            mMoney = tradeData.GetMoney();
        }
    }

    /**
     * Asks the trade service to resync orders for the current connection id; without the service
     * or trade data it does nothing.
     */
    public void requestWTSynFlash() {
        if (tradeService != null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                tradeService.WTSynFlash(tradeData.cid, 0, "");
            }
        }
    }

    /**
     * These three methods are marked deprecated and have empty bodies, so calling them has no
     * effect.
     */
    @Deprecated
    public void requestDRCJ() {
    }

    @Deprecated
    public void requestHoldStock(String contractCode, String marketCode) {
    }

    @Deprecated
    public void requestDRWT() {
    }

    /**
     * Finds cancelWTBH among the cancelable orders and sends Request_WTCD with that row's fields,
     * returning the request code. It returns -1 when no row matches or when the matched row's
     * status does not allow the request.
     */
    public int requestWTCD(PbTradeLocalRecord item, String cancelWTBH) {
        int requestNo = -1;//没有符合条件的
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray stkWT = tradeData.GetDRWT_CD();
        if (stkWT != null) {
            PbLog.d("WTCD", "drwt" + stkWT.size());
            for (int i = 0; i < stkWT.size(); i++) {
                JSONObject stkData = (JSONObject) stkWT.get(i);
                String tempWTBH = stkData.getAsString("65");
                // item.mStockCode is overwritten for every row examined, so afterwards it holds
                // the code of the last row visited.
                item.mStockCode = stkData.getAsString("63");
                if (TextUtils.isEmpty(item.mStockCode)) {
                    continue;
                }
                String XWH = PbTradeData.getXWH(item.mMarketCode, stkData.getAsString("161"));
                // The account is filled from the first row that has a code, and only while
                // item.mGDZH is empty.
                if (TextUtils.isEmpty(item.mGDZH)) {
                    item.mGDZH = PbTradeData.getGDZH(item.mMarketCode, stkData.getAsString("119"), stkData.getAsString("52"));
                }
                if (tempWTBH.equalsIgnoreCase(cancelWTBH)) {
                    String wtzt = stkData.getAsString("156");
                    // A match whose status fails the check ends the loop, so the method returns
                    // -1.
                    if (PbDataTools.isCDStatusEnabled(wtzt) == false) {
                        PbLog.d("WTCD", "drwtcontinuetempWTBH");
                        break;
                    }
                    String mWTLSH = stkData.getAsString("44");//委托流水号
                    PbLog.d("WTCD", item.mWTBH);
                    // Uses the row's own order number and market/code rather than item's; the code
                    // is kept in slot 12.
                    mRequestCode[12] = PbJYDataManager.getInstance().Request_WTCD(-1, owner, receiver, stkData.getAsString("65"), stkData.getAsString("160"), item.mGDZH, stkData.getAsString("54"), stkData.getAsString("63"), XWH, stkData.getAsString("162"), mWTLSH);
                    requestNo = mRequestCode[12];

                    break;
                }
            }
        }
        return requestNo;
    }

    /**
     * Sends a prepared record with fixed order parameters ('2', GFD, AV, '1', "0"). boKJFS true
     * uses flag "2" and slot 10; false uses flag "3" and slot 11, and is refused while
     * PbQHKJFSManager reports a run in progress.
     */
    public void requestWTWithFlag(PbTradeLocalRecord TradeRecord, boolean boKJFS, boolean clear, PbNewTradeOrderFragment fragment) {
        PbTradeData currentTradeData;
        if (!boKJFS && PbQHKJFSManager.getInstance().isKJFSRunning()) {
            Toast.makeText(fragment.getActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        // The maximum per order is read for the record's market and code; 0 (no data) means no
        // splitting.
        int maxOrderNum = 0;
        if (currentTradeData != null) {
            maxOrderNum = currentTradeData.getMaxOrderNum(TradeRecord.mMarketCode,
                    TradeRecord.mStockCode, true);
        }
        int wtamount = PbSTD.StringToInt(TradeRecord.mWTSL);
        String marketCode = TradeRecord.mMarketCode;
        String stockCode = TradeRecord.mStockCode;
        // A failed connection check or an empty code stops the method before anything is sent.
        if(false == wtPrehandleTradeConnected())
            return;

        if (!checkContractTradable(stockCode)) {
            return;
        }
        // Example: amount 25 with a maximum of 10 is split into 10, 10 and 5 on the worker thread;
        // the codes of the pieces collect in the list that is cleared just before.
        if (maxOrderNum > 0 && maxOrderNum < wtamount) {
            char tc = PbJYDefine.POBO_TRADE_TC_GFD;
            char vc = PbJYDefine.POBO_TRADE_VC_AV;
            // boKJFS collects into this class's list; the other path collects into
            // PbQHKJFSManager's shared list, creating it if needed.
            if (boKJFS) {
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<Integer>();
                }
                mWTRequestCodeArray.clear();
                postWTSend(mWTRequestCodeArray, wtamount, maxOrderNum,
                        TradeRecord, '2',
                        tc, vc, '1',
                        "0", "2");
            } else {
                if (PbQHKJFSManager.getInstance().mKJFSRequestCodeArray == null) {
                    PbQHKJFSManager.getInstance().mKJFSRequestCodeArray = new ArrayList<Integer>();
                }
                PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.clear();
                postWTSend(PbQHKJFSManager.getInstance().mKJFSRequestCodeArray, wtamount, maxOrderNum,
                        TradeRecord, '2',
                        tc, vc, '1',
                        "0", "3");
            }
            fragment.showProgress();
        } else // 下单
        {
            char tc = PbJYDefine.POBO_TRADE_TC_GFD;
            char vc = PbJYDefine.POBO_TRADE_VC_AV;
            if (boKJFS) {
                mRequestCode[10] =
                        PbJYDataManager.getInstance().Request_WT(-1, owner,
                                receiver, marketCode, stockCode, TradeRecord.mMMLB,
                                TradeRecord.mKPBZ, TradeRecord.mWTSL,
                                TradeRecord.mWTPrice, TradeRecord.mGDZH,
                                TradeRecord.mXWH, TradeRecord.mBDFlag, TradeRecord.mSJType,
                                '2', tc, vc,
                                '1', "0",
                                TradeRecord.mTBBZ, "2");
            }
            else
            {
                mRequestCode[11] =
                        PbJYDataManager.getInstance().Request_WT(-1, owner,
                                receiver, marketCode, stockCode, TradeRecord.mMMLB,
                                TradeRecord.mKPBZ, TradeRecord.mWTSL,
                                TradeRecord.mWTPrice, TradeRecord.mGDZH,
                                TradeRecord.mXWH, TradeRecord.mBDFlag, TradeRecord.mSJType,
                                '2', tc, vc,
                                '1', "0",
                                TradeRecord.mTBBZ, "3");
            }
            fragment.showProgress();
        }
        // With clear set, FOK/FAK are reset and the fragment is told to redraw them.
        if (clear) {
            resetFOKFAKStatus();
            if (fragment != null) {
                fragment.invalidateFAKFOK();
            }
        }
    }

    /**
     * Builds an order record from the current contract, mMMLB, mKPBZ, mWTPrice, mTbbz and the
     * current price mode, then sends it directly or split, with flag "1". It returns early when no
     * contract is selected.
     */
    public void requestWT(boolean clear, String szAmount, PbNewTradeOrderFragment fragment) {
        if (null == mOptionData && null == mTradeOptionData) {
            return;
        }

        String szMarketCode = "";
        String szStockCode = "";
        // The quote record takes priority; without current trade data the stock code stays "" and
        // checkContractTradable stops the order.
        if (null != mOptionData) {

            szMarketCode = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
            PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (pbTradeData != null) {
                szStockCode = pbTradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
            }
        } else {
            szMarketCode = mTradeOptionData.tradeMarket;
            szStockCode = mTradeOptionData.tradeCode;
        }
        String szGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(szMarketCode, mTbbz);
        String szXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(szMarketCode);
        // The same parameters are used for the split path and the direct path, so FOK/FAK apply to
        // every piece.
        PbTradeOrderParam param = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglx = param.jglb;
        char tc = param.yxq;
        char vc = param.cjlx;
        int weight = PbSTD.StringToInt(szAmount);
        PbTradeLocalRecord TradeRecord = new PbTradeLocalRecord();
        TradeRecord.mMarketCode = szMarketCode;
        TradeRecord.mStockCode = szStockCode;
        TradeRecord.mGDZH = szGDZH;
        TradeRecord.mXWH = szXWH;
        TradeRecord.mMMLB = mMMLB;
        TradeRecord.mKPBZ = mKPBZ;
        TradeRecord.mWTSL = szAmount;
        TradeRecord.mWTPrice = mWTPrice;
        TradeRecord.mSJType = getSJType();
        TradeRecord.mBDFlag = 0;
        TradeRecord.mTBBZ = mTbbz;
        // The connection check runs after the record is built but before any request, so a failed
        // check sends nothing.
        if(false == wtPrehandleTradeConnected())
            return;

        if (!checkContractTradable(TradeRecord.mStockCode)) {
            return;
        }
        // The maximum depends on whether the price class is '2'.
        int maxOrderNum = 0;
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null) {
            maxOrderNum = currentTradeData.getMaxOrderNum(szMarketCode, szStockCode, jglx == '2');
        }

        if (maxOrderNum > 0 && maxOrderNum < weight) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<Integer>();
            }
            mWTRequestCodeArray.clear();
            postWTSend(mWTRequestCodeArray, weight, maxOrderNum,
                    TradeRecord, jglx,
                    tc, vc, '1',
                    "0", "1");

            // The requested amount is saved as the default quick amount whichever path is taken.
            PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(weight);

            if (fragment != null) {
                fragment.showProgress();
            }

        } else // 下单
        {
            // The direct order code goes to slot 5; the call passes the same fields as the record,
            // reading getSJType again.
            mRequestCode[5] = PbJYDataManager.getInstance().Request_WT(-1, owner, receiver, szMarketCode, szStockCode,
                    mMMLB, mKPBZ, szAmount, mWTPrice, szGDZH, szXWH, 0, getSJType(),
                    jglx, tc, vc, '1', "0", mTbbz, "1");

            PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(PbSTD.StringToInt(szAmount));

            if (fragment != null) {
                fragment.showProgress();
            }
        }

        // With clear set, the qualifiers are reset after sending, so the next order starts without
        // FOK/FAK.
        if (clear) {
            resetFOKFAKStatus();
            if (fragment != null) {
                fragment.invalidateFAKFOK();
            }
        }
    }

    /**
     * Same flow as the other requestWT, but the market, code, side, amount, price and flags come
     * from TEMPRecord; only the price parameters come from the current mode and FOK/FAK.
     */
    public void requestWT(PbTradeLocalRecord TEMPRecord, boolean clear, PbNewTradeOrderFragment fragment) {
        int weight = PbSTD.StringToInt(TEMPRecord.mWTSL);
        PbTradeOrderParam param = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglx = param.jglb;
        char tc = param.yxq;
        char vc = param.cjlx;
        if(false == wtPrehandleTradeConnected())
            return;

        if (!checkContractTradable(TEMPRecord.mStockCode)) {
            return;
        }
        int maxOrderNum = 0;
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null) {
            maxOrderNum = currentTradeData.getMaxOrderNum(TEMPRecord.mMarketCode, TEMPRecord.mStockCode, jglx == '2');
        }

        // Example: with a maximum of 50, an amount of 120 is split into 50, 50 and 20; an amount
        // of 50 goes out directly to slot 5.
        if (maxOrderNum > 0 && maxOrderNum < weight) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<Integer>();
            }
            mWTRequestCodeArray.clear();
            postWTSend(mWTRequestCodeArray, weight, maxOrderNum,
                    TEMPRecord, jglx,
                    tc, vc, '1',
                    "0", "1");

            PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(weight);

            if (fragment != null) {
                fragment.showProgress();
            }
        } else // 下单
        {
            mRequestCode[5] = PbJYDataManager.getInstance().Request_WT(-1, owner, receiver,
                    TEMPRecord.mMarketCode, TEMPRecord.mStockCode, TEMPRecord.mMMLB, TEMPRecord.mKPBZ, TEMPRecord.mWTSL, TEMPRecord.mWTPrice,
                    TEMPRecord.mGDZH, TEMPRecord.mXWH, TEMPRecord.mBDFlag, TEMPRecord.mSJType, jglx, tc, vc, '1',
                    "0", TEMPRecord.mTBBZ, "1");

            PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(PbSTD.StringToInt(TEMPRecord.mWTSL));

            if (fragment != null) {
                fragment.showProgress();
            }
        }

        if (clear) {
            resetFOKFAKStatus();
            if (fragment != null) {
                fragment.invalidateFAKFOK();
            }
        }
    }

    /**
     * Hands the split to mWorkerThread, so the caller returns at once and the sleeps between
     * pieces happen off the caller's thread.
     */
    private void postWTSend(final ArrayList<Integer> arr, final int vol,
                            final int maxVol, final PbTradeLocalRecord tempRecord,
                            final char jglx, final char tc, final char vc,
                            final char bdFlag, final String cd, final String flag) {
        final TradeOrderManager manager = this;
        mWorkerThread.execute(new Runnable() {

            @Override
            public void run() {
                manager.sendWTmsg(arr, vol, maxVol, tempRecord, jglx, tc, vc, bdFlag, cd, flag);
            }
        });
    }


    // 按单笔最大委托量拆分下单
    private void sendWTmsg(ArrayList<Integer> arr, int vol, int maxVol,
                           PbTradeLocalRecord tempRecord, char jglx,
                           char tc, char vc, char bdFlag, String cd,
                           String flag) {
        // Sends vol in pieces of at most maxVol and appends each request code to arr. The callers
        // reach this only when maxVol > 0, which guarantees that vol drops on every pass.
        int requestCode = 0;
        while (vol > 0) {
            int num = 0;
            // Example: vol 25 with maxVol 10 sends 10, then 10, then 5, and the loop ends when vol
            // reaches 0.
            if (vol > maxVol) {
                num = maxVol;
            } else {
                num = vol;
            }

            vol -= num;
            String sendStr = PbSTD.IntToString(num);
            requestCode = PbJYDataManager.getInstance().Request_WT(-1, owner, receiver, tempRecord.mMarketCode,
                    tempRecord.mStockCode, tempRecord.mMMLB, tempRecord.mKPBZ, sendStr, tempRecord.mWTPrice, tempRecord.mGDZH,
                    tempRecord.mXWH, tempRecord.mBDFlag, tempRecord.mSJType, jglx, tc,
                    vc, bdFlag, cd, tempRecord.mTBBZ, flag);
            // arr is the list the caller cleared, so its size counts the pieces sent so far.
            arr.add(requestCode);

            Log.d("CDLOG", " new wt cd:" + requestCode + " size:" + arr.size());

            // Waits for the trade data's order interval after every piece, including the last; an
            // interrupt only ends the current wait.
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the trend data for the current quote record into mTrendDataArray after converting its
     * time zone; it returns false and leaves the array unchanged when there is no data.
     */
    public boolean onTrendReturn() {
        boolean ret = false;

        ArrayList<PbTrendRecord> trends = PbHqDetailDataManager.getTrendArray(null, this.mOptionData);
        if (null != trends) {
            PbContractDetailUtil.changeTrendTimeZone(this.mOptionData, trends);
            mTrendDataArray.clear();
            this.mTrendDataArray.addAll(trends);
            ret = true;
        }

        return ret;
    }

    public boolean isCurrentContract(ArrayList<PbCodeInfo> champArray) {
        return PbHqDetailDataManager.isCurrentContract(this.mOptionData, champArray);
    }

    /**
     * Same pattern for ticks: mDealDataArray is replaced only when data exists, and the result
     * says whether it was replaced.
     */
    public boolean onDealDataReturn() {
        boolean ret = false;

        ArrayList<PbDealRecord> deals = PbHqDetailDataManager.getDealArray(this.mOptionData);
        if (null != deals) {
            PbContractDetailUtil.changeDetailTimeZone(this.mOptionData, deals);
            if (deals != null) {
                mDealDataArray.clear();
                this.mDealDataArray.addAll(deals);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Builds the display list from mDealDataArray, capped at mDealShowMax; a null result keeps the
     * previous rows.
     */
    public void updateCJList() {
        ArrayList<PbCJListData> cjListData = PbHQDataManager.getInstance().getFilterDealList(mOptionData, mDealDataArray, mDealShowMax);

        if (cjListData != null) {
            this.mCJDataArray.clear();
            this.mCJDataArray.addAll(cjListData);
        }
    }

    /**
     * Refreshes the per-unit margin and price step from the tradable item that matches the current
     * contract. The defaults are restored first, so any early return leaves 0 and 0.01.
     */
    public void refreshDWBZJ() {

        mDWBZJ = 0;
        mMinPriceStep = 0.01f;
        if (null == this.mOptionData && null == mTradeOptionData) {
            return;
        }
        String marketCode = "";
        String stockCode = "";

        // With a quote record, only the market is derived and the stock code stays "", so the
        // match below goes by quote code; a trade item alone matches by trade code.
        if (null != mOptionData) {
            marketCode = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);

        } else {
            marketCode = mTradeOptionData.tradeMarket;
            stockCode = mTradeOptionData.tradeCode;
        }

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == currentTradeData) {
            return;
        }
        ArrayList<PbTradeDataItem> allCanTradeOptions = currentTradeData.getCanTradeOptionList();
        if (allCanTradeOptions == null || allCanTradeOptions.size() <= 0) {
            return;
        }

        for (PbTradeDataItem dataStock : allCanTradeOptions) {
            if ((mOptionData != null && !TextUtils.isEmpty(dataStock.hqCode) && dataStock.hqCode.equalsIgnoreCase(mOptionData.ContractID)) ||
                    (!TextUtils.isEmpty(stockCode) && stockCode.equalsIgnoreCase(dataStock.tradeCode))) {
                // The market must also match; the first such item wins.
                if (dataStock.tradeMarket.equalsIgnoreCase(marketCode)) {
                    mDWBZJ = PbSTD.StringToValue(dataStock.strDWBZJ);
                    mMinPriceStep = PbSTD.StringToValue(dataStock.strMinPrice);
                    PbSTD.subZeroAndDot(dataStock.strMinPrice);
                    break;
                }
            }
        }
    }



    /**
     * Resyncs the contract from the global current option and trade option, then subscribes,
     * refreshes the margin data and resets the quantity view. Nothing is requested when neither is
     * set.
     */
    public void updateOptionDataForResume(PbTradeOrderViewHolder holder, int pushSource) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            mOptionCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        }
        if (PbGlobalData.getInstance().getCurrentTradeOption() != null) {
            mTradeOptionData = PbGlobalData.getInstance().getCurrentTradeOption();
        }
        if (mOptionCodeInfo != null) {
            PbStockRecord stockRecord = new PbStockRecord();
            // On success, the loaded record becomes mOptionData and the trade item is rebuilt from
            // it before subscribing.
            if (getQHStockHQData(stockRecord, mOptionCodeInfo, false)) {

                mOptionData = stockRecord;
                convertToTradeItem(stockRecord);
                requestHQPushData(mOptionCodeInfo, null, pushSource);

                refreshDWBZJ();
                holder.initKMSLAmount();
            } else {
                setStockData(mOptionCodeInfo);
                requestHQPushData(mOptionCodeInfo, null, pushSource);
                refreshDWBZJ();
                holder.initKMSLAmount();
            }
            // The margin rate request follows only the quote-code path; the trade-item-only path
            // skips it.
            requestBZJ();
        } else if (mTradeOptionData != null) {
            refreshDWBZJ();
            holder.initKMSLAmount();
        }
    }

    /**
     * Rebuilds mTradeOptionData as a copy of the trade item for mOptionData's market and contract,
     * and sets mTASState from it. Any missing piece sets the item to null and the TAS state to 0.
     */
    public void convertToTradeItem(PbStockRecord stockRecord) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        PbTradeDataItem dataItem;
        if (stockRecord != null) {
            if (tradeData != null) {
                // The lookup uses mOptionData's market and contract, not stockRecord's, so
                // mOptionData must be set before this call.
                dataItem = tradeData.getTradeDataItem(mOptionData.MarketID, mOptionData.ContractID);
                if (dataItem != null) {
                    // A copy is stored, so later edits to mTradeOptionData do not change the trade
                    // data's item.
                    mTradeOptionData = new PbTradeDataItem();
                    mTradeOptionData.copy(dataItem);
                } else {
                    mTradeOptionData = null;
                }
            } else {
                mTradeOptionData = null;
            }
        } else {
            mTradeOptionData = null;
        }
        // When no item was found the state is 0; otherwise it is isSupportTAS's answer for the
        // item's market and code.
        if (mTradeOptionData != null && tradeData == null) {
            mTASState = 0;
        } else {
            mTASState = mTradeOptionData != null ? tradeData.isSupportTAS(mTradeOptionData.tradeMarket, mTradeOptionData.tradeCode) : 0;
        }

        // 如果TAS合约，则委托类型默认选为“TAS”
        if (mTASState == 2)
        {
            mSellWTPriceMode = 33;
        }
    }

    /**
     * Splits wtItem's amount into three records: mTradeRecordZDWTPJ (close with flag '2'),
     * mTradeRecordZDWTPC (close with flag '1') and mTradeRecordZDWT (the remainder with wtItem's
     * own flag). All three are cleared and set to amount "0" first. couldKai decides which held
     * amount is used up first.
     */
    public void processZdWT(PbTradeLocalRecord wtItem, boolean couldKai) {
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();

        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";
        mTradeRecordZDWTPJ.mTBBZ = wtItem.mTBBZ;
        mTradeRecordZDWTPC.mTBBZ = wtItem.mTBBZ;
        mTradeRecordZDWT.mTBBZ = wtItem.mTBBZ;
        JSONArray listData_CC = null;

        int chicangCountBuy = 0;
        int chicangCountSell = 0;

        // If mListData_CC is null, only the amount of mTradeRecordZDWT is set at the end, to the
        // full weight.
        if (mListData_CC != null) {
            listData_CC = (JSONArray) mListData_CC.get("data");
            // Without holding rows, the whole order goes into mTradeRecordZDWT unchanged.
            if (listData_CC == null) {
                mTradeRecordZDWT.mStockCode = wtItem.mStockCode;
                mTradeRecordZDWT.mMarketCode = wtItem.mMarketCode;
                mTradeRecordZDWT.mWTPrice = wtItem.mWTPrice;
                mTradeRecordZDWT.mKPBZ = wtItem.mKPBZ;
                mTradeRecordZDWT.mMMLB = wtItem.mMMLB;
                mTradeRecordZDWT.mGDZH = wtItem.mGDZH;
                mTradeRecordZDWT.mXWH = wtItem.mXWH;
                mTradeRecordZDWT.mSJType = wtItem.mSJType;
                mTradeRecordZDWT.mWTSL = wtItem.mWTSL;
                return;
            }
            PbHQDefine.STOCK_ATTR tasAttr = PbHQDefine.STOCK_ATTR.STOCK_TAS;
            // A TAS code is matched against holdings under its base code.
            boolean isTas = (tasAttr == PbDataTools.getStockAttr("", wtItem.mStockCode));
            String stockCode = wtItem.mStockCode;
            if (isTas) {
                stockCode = PbTradeData.getTradeCodeFromTAS(stockCode);
            }
            // For spread codes, the closable amounts come from getCurrentTLFutureInHoldList, and
            // all three records take wtItem's fields.
            boolean bSpContract = PbDataTools.isSPContract(stockCode);
            if (bSpContract) {
                getCurrentTLFutureInHoldList();
                if (mKePingSL != null && (mKePingSL[0] > 0 || mKePingSL[1] > 0 || mKePingSL[2] > 0 || mKePingSL[3] > 0)) {
                    mTradeRecordZDWTPJ.mStockCode = wtItem.mStockCode;
                    mTradeRecordZDWTPJ.mMarketCode = wtItem.mMarketCode;
                    mTradeRecordZDWTPJ.mWTPrice = wtItem.mWTPrice;
                    mTradeRecordZDWTPJ.mKPBZ = '2';
                    mTradeRecordZDWTPJ.mMMLB = wtItem.mMMLB;
                    mTradeRecordZDWTPJ.mGDZH = wtItem.mGDZH;
                    mTradeRecordZDWTPJ.mXWH = wtItem.mXWH;
                    mTradeRecordZDWTPJ.mSJType = wtItem.mSJType;

                    mTradeRecordZDWTPC.mStockCode = wtItem.mStockCode;
                    mTradeRecordZDWTPC.mMarketCode = wtItem.mMarketCode;
                    mTradeRecordZDWTPC.mWTPrice = wtItem.mWTPrice;
                    mTradeRecordZDWTPC.mKPBZ = '1';
                    mTradeRecordZDWTPC.mMMLB = wtItem.mMMLB;
                    mTradeRecordZDWTPC.mGDZH = wtItem.mGDZH;
                    mTradeRecordZDWTPC.mXWH = wtItem.mXWH;
                    mTradeRecordZDWTPC.mSJType = wtItem.mSJType;
                    mTradeRecordZDWT.mStockCode = wtItem.mStockCode;
                    mTradeRecordZDWT.mMarketCode = wtItem.mMarketCode;
                    mTradeRecordZDWT.mWTPrice = wtItem.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = wtItem.mKPBZ;
                    mTradeRecordZDWT.mMMLB = wtItem.mMMLB;
                    mTradeRecordZDWT.mGDZH = wtItem.mGDZH;
                    mTradeRecordZDWT.mXWH = wtItem.mXWH;
                    mTradeRecordZDWT.mSJType = wtItem.mSJType;

                    // A buy ('1') takes slots 3 and 1 as the two closable amounts; any other side
                    // takes slots 2 and 0.
                    if (wtItem.mMMLB == '1') {
                        chicangCountBuy = mKePingSL[3];

                        chicangCountSell = mKePingSL[1];
                    } else {
                        chicangCountBuy = mKePingSL[2];

                        chicangCountSell = mKePingSL[0];

                    }
                } else {
                    // With no closable amount, the order is treated as a plain one and goes whole
                    // into mTradeRecordZDWT.
                    bSpContract = false;
                }
                if (bSpContract == false) {
                    mTradeRecordZDWT.mStockCode = wtItem.mStockCode;
                    mTradeRecordZDWT.mMarketCode = wtItem.mMarketCode;

                    mTradeRecordZDWT.mWTSL = wtItem.mWTSL;
                    mTradeRecordZDWT.mWTPrice = wtItem.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = wtItem.mKPBZ;
                    mTradeRecordZDWT.mMMLB = wtItem.mMMLB;
                    mTradeRecordZDWT.mGDZH = wtItem.mGDZH;
                    mTradeRecordZDWT.mXWH = wtItem.mXWH;
                    mTradeRecordZDWT.mSJType = wtItem.mSJType;
                }
            } else {
                boolean isMatch = false;
                for (int i = 0; i < listData_CC.size(); i++) {
                    JSONObject content = (JSONObject) listData_CC.get(i);
                    String tradeCode = content.getAsString("63");
                    String tradeMarket = content.getAsString("54");
                    String mmlbString = content.getAsString("112");
                    // The holding side to match is the character '0' for a buy and '1' otherwise,
                    // compared with the first character of the row's "112" value.
                    int mmlb = wtItem.mMMLB == '1' ? '0' : '1';
                    if (!TextUtils.isEmpty(tradeCode)) {
                        // Each matching row assigns, not adds, its amount, so with several
                        // matching rows of one flag the last one wins.
                        if (tradeCode.equalsIgnoreCase(stockCode) && wtItem.mMarketCode.equalsIgnoreCase(tradeMarket) && mmlb == mmlbString.charAt(0)) {
                            mTradeRecordZDWTPJ.mStockCode = wtItem.mStockCode;
                            mTradeRecordZDWTPJ.mMarketCode = tradeMarket;

                            mTradeRecordZDWTPC.mStockCode = wtItem.mStockCode;
                            mTradeRecordZDWTPC.mMarketCode = tradeMarket;

                            mTradeRecordZDWT.mStockCode = wtItem.mStockCode;
                            mTradeRecordZDWT.mMarketCode = tradeMarket;

                            // In markets that support the "742" split, a '2' flag fills the PJ
                            // record and chicangCountBuy; everything else fills the PC record and
                            // chicangCountSell.
                            if (PbTradeData.IsTradeMarketSupportPingJin(wtItem.mMarketCode)) {
                                String pingcanlx = content.getAsString("742");
                                char flag = '1';
                                if (pingcanlx != null && !pingcanlx.isEmpty()) {
                                    flag = pingcanlx.charAt(0);
                                }
                                boolean isPingjin = (flag == '2');
                                if (isPingjin) {
                                    float cjsl = PbSTD.StringToValue(content.getAsString("112"));
                                    chicangCountBuy = (int) PbSTD.StringToValue(content.getAsString("137"));
                                    mTradeRecordZDWTPJ.mWTPrice = wtItem.mWTPrice;
                                    mTradeRecordZDWT.mWTPrice = wtItem.mWTPrice;
                                    mTradeRecordZDWTPJ.mKPBZ = '2';

                                    mTradeRecordZDWTPJ.mMMLB = wtItem.mMMLB;

                                    mTradeRecordZDWT.mKPBZ = wtItem.mKPBZ;

                                    mTradeRecordZDWT.mMMLB = wtItem.mMMLB;
                                    mTradeRecordZDWTPJ.mGDZH = wtItem.mGDZH;
                                    mTradeRecordZDWTPJ.mXWH = wtItem.mXWH;
                                    mTradeRecordZDWTPJ.mSJType = wtItem.mSJType;
                                    mTradeRecordZDWT.mGDZH = wtItem.mGDZH;
                                    mTradeRecordZDWT.mXWH = wtItem.mXWH;
                                    mTradeRecordZDWT.mSJType = wtItem.mSJType;
                                } else {
                                    float cjsl = PbSTD.StringToValue(content.getAsString("112"));
                                    chicangCountSell = (int) PbSTD.StringToValue(content.getAsString("137"));
                                    mTradeRecordZDWTPC.mWTPrice = wtItem.mWTPrice;
                                    mTradeRecordZDWT.mWTPrice = wtItem.mWTPrice;
                                    mTradeRecordZDWTPC.mKPBZ = '1';

                                    mTradeRecordZDWTPC.mMMLB = wtItem.mMMLB;

                                    mTradeRecordZDWT.mKPBZ = wtItem.mKPBZ;

                                    mTradeRecordZDWT.mMMLB = wtItem.mMMLB;
                                    mTradeRecordZDWTPC.mGDZH = wtItem.mGDZH;
                                    mTradeRecordZDWTPC.mXWH = wtItem.mXWH;
                                    mTradeRecordZDWTPC.mSJType = wtItem.mSJType;

                                    mTradeRecordZDWT.mGDZH = wtItem.mGDZH;
                                    mTradeRecordZDWT.mXWH = wtItem.mXWH;
                                    mTradeRecordZDWT.mSJType = wtItem.mSJType;
                                }
                            } else {
                                float cjsl = PbSTD.StringToValue(content.getAsString("112"));
                                chicangCountSell = (int) PbSTD.StringToValue(content.getAsString("137"));
                                mTradeRecordZDWTPC.mWTPrice = wtItem.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = wtItem.mWTPrice;
                                mTradeRecordZDWTPC.mKPBZ = '1';

                                mTradeRecordZDWTPC.mMMLB = wtItem.mMMLB;

                                mTradeRecordZDWT.mKPBZ = wtItem.mKPBZ;

                                mTradeRecordZDWT.mMMLB = wtItem.mMMLB;
                                mTradeRecordZDWTPC.mGDZH = wtItem.mGDZH;
                                mTradeRecordZDWTPC.mXWH = wtItem.mXWH;
                                mTradeRecordZDWTPC.mSJType = wtItem.mSJType;
                                mTradeRecordZDWT.mGDZH = wtItem.mGDZH;
                                mTradeRecordZDWT.mXWH = wtItem.mXWH;
                                mTradeRecordZDWT.mSJType = wtItem.mSJType;
                            }
                            // The remainder record takes the holding's market rather than
                            // wtItem's.
                            isMatch = true;
                        }
                    }

                }

                // When no holding matches, the whole order goes into mTradeRecordZDWT with
                // wtItem's amount.
                if (!isMatch) {
                    mTradeRecordZDWT.mStockCode = wtItem.mStockCode;
                    mTradeRecordZDWT.mMarketCode = wtItem.mMarketCode;

                    mTradeRecordZDWT.mWTSL = wtItem.mWTSL;
                    mTradeRecordZDWT.mWTPrice = wtItem.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = wtItem.mKPBZ;
                    mTradeRecordZDWT.mMMLB = wtItem.mMMLB;
                    mTradeRecordZDWT.mGDZH = wtItem.mGDZH;
                    mTradeRecordZDWT.mXWH = wtItem.mXWH;
                    mTradeRecordZDWT.mSJType = wtItem.mSJType;
                }
            }
        }
        // When weight is at least the sum of both held amounts, both are kept and the rest goes to
        // the remainder. For example, weight 10 with 4 and 3 gives PJ 4, PC 3 and remainder 3.
        int weight = (int) PbSTD.StringToValue(wtItem.mWTSL);
        // couldKai true uses the buy-side amount first. For example, weight 5 with 4 and 3 gives
        // PJ 4, PC 1 and remainder 0.
        if (couldKai) {
            if (weight < (chicangCountBuy + chicangCountSell)) {
                if (weight <= chicangCountBuy) {
                    chicangCountBuy = weight;
                    chicangCountSell = 0;

                } else {
                    chicangCountSell = weight - chicangCountBuy;
                }
            }
        } else {
            // Otherwise the sell-side amount is used first. For example, weight 5 with 4 and 3
            // gives PC 3, PJ 2 and remainder 0.
            if (weight < (chicangCountBuy + chicangCountSell)) {
                if (weight <= chicangCountSell) {
                    chicangCountSell = weight;
                    chicangCountBuy = 0;
                } else {
                    chicangCountBuy = weight - chicangCountSell;
                }
            }
        }
        int newChicangBuy = weight - chicangCountBuy - chicangCountSell;
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(chicangCountBuy);

        mTradeRecordZDWTPC.mWTSL = String.valueOf(chicangCountSell);

        mTradeRecordZDWT.mWTSL = String.valueOf(newChicangBuy);

    }

    /**
     * Returns the extra price-type names for the market (array entries from index 5 on) and sets
     * marketType to the same selector that getMCurrentKJBJContent reads. An unmatched market
     * returns an empty list and leaves marketType unchanged.
     */
    public ArrayList<String> getMarket(int marketId, String tradeMarket) {
        ArrayList<String> ret = new ArrayList<>();
        ret.clear();
        int i = 0;
        if (PbDataTools.isMarketIdSHGPQQ(marketId)) {
            marketType = 2;
            for (i = 0; i < PbQqSJPopWindow.sKjbjTypesSH.length; ++i) {

                // Indexes 0 to 4 are skipped, so list position p corresponds to array index p + 5.
                if (i > 4) {
                    ret.add(PbQqSJPopWindow.sKjbjTypesSH[i]);
                }
            }
        } else if (PbDataTools.isMarketIdSZGPQQ(marketId)) {
            marketType = 3;
            for (i = 0; i < PbQqSJPopWindow.sKjbjTypesSZ.length; ++i) {

                if (i > 4) {
                    ret.add(PbQqSJPopWindow.sKjbjTypesSZ[i]);
                }
            }
        } else if (PbDataTools.isTradeMarketSHFE(tradeMarket)) {
            marketType = 4;
            for (i = 0; i < PbQqSJPopWindow.sKjbjTypesSHQH.length; ++i) {

                if (i > 4) {
                    ret.add(PbQqSJPopWindow.sKjbjTypesSHQH[i]);
                }
            }
        } else if (PbDataTools.isTradeMarketDCE(tradeMarket)) {
            marketType = 5;
            // The dce and gfex branches set marketType but add nothing for their option market
            // ids.
            if (!PbDataTools.isMarketIdDCE_QHQQ(marketId)) {
                for (i = 0; i < PbQqSJPopWindow.sKjbjModeDLQH.length; ++i) {

                    if (i > 4) {
                        ret.add(PbQqSJPopWindow.sKjbjTypesDLQH[i]);
                    }
                }
            }
        } else if (PbDataTools.isTradeMarketGFEX(tradeMarket)) {
            marketType = 21;
            if (!PbDataTools.isMarketIdGFEX_QHQQ(marketId)) {
                for (i = 0; i < PbQqSJPopWindow.sKjbjModeGZQH.length; ++i) {

                    if (i > 4) {
                        ret.add(PbQqSJPopWindow.sKjbjTypesGZQH[i]);
                    }
                }
            }
        }else if (PbDataTools.isTradeMarketCZCE(tradeMarket)) {
            if (PbDataTools.isMarketIdCZCE_QHQQ(marketId)) {
                marketType = 14;
                for (i = 0; i < PbQqSJPopWindow.sKjbjTypesZZQHQQ.length; ++i) {

                    if (i > 4) {
                        ret.add(PbQqSJPopWindow.sKjbjTypesZZQHQQ[i]);
                    }
                }
            } else {
                marketType = 6;
                for (i = 0; i < PbQqSJPopWindow.sKjbjTypesZZQH.length; ++i) {

                    if (i > 4) {
                        ret.add(PbQqSJPopWindow.sKjbjTypesZZQH[i]);
                    }
                }
            }
        } else if (PbDataTools.isTradeMarketCFFEX(tradeMarket)) {
            marketType = 7;
            // For these two market ids the list stays empty while marketType is still set to 7.
            if (marketId != 2390 && marketId != 2302) {
                for (i = 0; i < PbQqSJPopWindow.sKjbjTypesZJQH.length; ++i) {

                    if (i > 4) {
                        ret.add(PbQqSJPopWindow.sKjbjTypesZJQH[i]);
                    }
                }
            }
        } else if (marketId == 1000) {
            marketType = 8;
            for (i = 0; i < PbQqSJPopWindow.sKjbjTypesSHZQ.length; ++i) {

                if (i > 4) {
                    ret.add(PbQqSJPopWindow.sKjbjTypesSHZQ[i]);
                }
            }
        } else if (marketId == 1001) {
            marketType = 9;
            for (i = 0; i < PbQqSJPopWindow.sKjbjTypesSZZQ.length; ++i) {

                if (i > 4) {
                    ret.add(PbQqSJPopWindow.sKjbjTypesSZZQ[i]);
                }
            }
        } else if (PbDataTools.isTradeMarketINE(tradeMarket)) {
            marketType = 10;
            for (i = 0; i < PbQqSJPopWindow.sKjbjTypesSHNYZX.length; ++i) {

                if (i > 4) {
                    ret.add(PbQqSJPopWindow.sKjbjTypesSHNYZX[i]);
                }
            }
        } else if (PbDataTools.isWPMarket(marketId)){
            marketType = 11;
            for (i = 0; i < PbQqSJPopWindow.sKjbjTypesWP.length; ++i) {
                if (i > 4) {
                    ret.add(PbQqSJPopWindow.sKjbjTypesWP[i]);
                }
            }
        }
        return ret;
    }

    // 取第 pos 个扩展价格类型（跳过前 5 项）
    public String getMCurrentKJBJContent(int pos) {
        // Maps a position in getMarket's list back to index pos + 5 of the same tables, setting
        // both the mode and the name. For example, pos 0 reads index 5.
        if (marketType == 3) {
            // A position past the end returns "" and leaves mSellWTPriceMode unchanged; an
            // unmatched marketType returns the previous name.
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeSZ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZ[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSZ[pos + 5];


            }
        } else if (marketType == 2) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeSH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSH[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSH[pos + 5];

            }
        } else if (marketType == 4) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeSHQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHQH[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHQH[pos + 5];

            }
        } else if (marketType == 5) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeDLQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeDLQH[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesDLQH[pos + 5];

            }
        } else if (marketType == 21) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeGZQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeGZQH[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesGZQH[pos + 5];

            }
        } else if (marketType == 6) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeZZQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQH[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZZQH[pos + 5];

            }
        } else if (marketType == 14) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeZZQHQQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQHQQ[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZZQHQQ[pos + 5];

            }
        } else if (marketType == 7) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeZJQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZJQH[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZJQH[pos + 5];

            }
        } else if (marketType == 8) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeSHZQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHZQ[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHZQ[pos + 5];

            }
        } else if (marketType == 9) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeSZZQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZZQ[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSZZQ[pos + 5];

            }

        } else if (marketType == 10) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeSHNYZX.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHNYZX[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHNYZX[pos + 5];
            }
        }else if (marketType == 11) {
            if (pos + 5 >= PbQqSJPopWindow.sKjbjModeWP.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeWP[pos + 5];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesWP[pos + 5];

            }

        }
        return mCurrentKJBJContent;
    }

    /**
     * The quote record decides when it exists, even if the trade item has a code.
     */
    public boolean hasContractId() {
        if (mOptionData != null) {
            return !TextUtils.isEmpty(mOptionData.ContractID);
        } else if (mTradeOptionData != null) {
            return !TextUtils.isEmpty(mTradeOptionData.tradeCode);
        }
        return false;
    }

    /**
     * Returning true lets the handler keep processing every message; the other callbacks below do
     * nothing.
     */
    @Override
    public boolean onPreProcessMsg(JSONObject jsonObj, int itemTag, int svrId, int errorCode, final int requestID, int userData, int taskId) {
        return true;
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObj, int itemTag, int svrId, int errorCode, int requestID, int userData, int taskId) {

    }

    @Override
    public void onDataPush(JSONObject jsonObj, int itemTag, int svrId, int errorCode, int requestID, int userData, int taskId) {

    }

    @Override
    public void onDataRepReturn(JSONObject jsonObj, int itemTag, int svrId, int errorCode, int requestID, int userData, int taskId) {

    }

    @Override
    public void onDataAllReturn(JSONObject jsonObj, int itemTag, int svrId, int errorCode, int requestID, int userData, int taskId) {

    }

    @Override
    public void onDataTimeOut(JSONObject jsonObj, int itemTag, int keyValue, int errorCode, int requestID, int userData, int taskId) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jsObjCache, int itemTag, int keyValue, int errorCode, int requestID, int userData, int taskId) {

    }

    /**
     * Asks the reconnect manager about the current connection id; each order method returns
     * without sending when this is false.
     */
    public boolean wtPrehandleTradeConnected() {
        boolean bOK = false;
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        bOK = PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(cid);
        return bOK;
    }
}
