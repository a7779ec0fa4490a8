/*
 * Holds the state behind a WP order page and sends its quote and trade requests through
 * PbHQController and PbJYDataManager. The current contract comes either from quote data
 * (mOptionData) or from an integrated trade item (mTradeOptionData), and most methods read
 * whichever is set. Request codes land in fixed slots of mRequestCode. Holdings in mListData_CC
 * feed the position counts, the lock split in processZdWT and the merging of PbYunJYManager
 * entries. For quick reverse, startKJFS arms a one-shot timer that cancels close orders still
 * listed in mTradeWTBHArray, and refreshPCRecordStatus tracks their fills in mTradeRecordQBPC.
 * updateOptionDataForResume or setStockData should run before price, margin or order calls, and
 * setHandler before any PbYunJYManager lookup, which is otherwise given a null handler.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbWPTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbWPTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeOrderParam;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbChineseToPinyinHelper;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbPinYin;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

// 外盘交易下单页数据管理
public class PbWPTradeOrderManager implements OnHandlerMsgListener {
    private static volatile PbWPTradeOrderManager instance;

    /** 请求code */
    public int[] mRequestCode;

    /** 委托请求code列表 */
    public ArrayList<Integer> mWTRequestCodeArray;

    public boolean mIsWTCDSucess;

    /** 快捷反手委托code列表 */
    public ArrayList<Integer> mKJFSRequestCodeArray;

    /** 委托单编号 */
    public ArrayList<String> mTradeWTBHArray;

    /** 成交列表数据 */
    public ArrayList<PbCJListData> mCJDataArray;

    /** 可开数量 */
    public int[] mKMSL;
    /** 客户资金 */
    public JSONObject mMoney;
    /** 当日委托拆单信息 */
    public JSONArray mDRWTCDList;
    /** 当日委托 */
    public JSONObject mDRWTList;
    /** 持仓信息 */
    public JSONObject mListData_CC;
    /** 单位保证金 */
    public float mDWBZJ;
    /** 成交明细数据 */
    public ArrayList<PbDealRecord> mDealDataArray;
    /** 分时数据 */
    public ArrayList<PbTrendRecord> mTrendDataArray;

    public boolean mSelfSearch = false;
    /**
     * Reset to 0 by getWPTradeSettings and returned unchanged by getKeyMode.
     */
    public int mKeysMode = 0;
    // 开平标志
    public char mKPBZ;
    // 买卖类别
    public char mMMLB;

    // 委托价格
    public String mWTPrice;
    public String mSJPrice;
    public int mPos;
    public JSONArray mJZSZYArray;

    /** 全部平仓 */
    public PbTradeLocalRecord mTradeRecordQBPC;
    /** 快捷反手 */
    public PbTradeLocalRecord mTradeRecordKJFS;
    /** 锁仓拆分后的平仓、平今、开仓委托 */
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    /**
     * Close-today leg of the lock split. processZdWT clears it, gives it kpbz '2' and fills it
     * from holding rows whose key "742" starts with '2'.
     */
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    /**
     * Opening leg of the lock split; it receives whatever quantity is left after both close legs.
     */
    public PbTradeLocalRecord mTradeRecordZDWT;

    /**
     * Order mode code, 201 until setOrderMode changes it; getOrderMode hands it back unchanged.
     */
    public int m2Key3CheckModule = 201;

    /**
     * Forced back to false each time getWPTradeSettings runs, which includes the run from
     * initFields.
     */
    public boolean mbTradeModeAuto = false;

    /**
     * Contract chosen on the quote side. requestHQPushData and updateOptionDataForResume replace
     * it, and setPriceEditContent reads its MarketID to decide whether the WP price list applies.
     */
    public PbCodeInfo mOptionCodeInfo = null;
    // 手动
    public PbStockRecord mOptionData = null;
    // 一体化
    public PbTradeDataItem mTradeOptionData = null;

    /**
     * Set to "1" in initFields. requestKMSL sends it with margin queries, and isSameTbbzOrEmpty
     * compares it case-insensitively against holding key "119".
     */
    public String mTbbz = null;

    public List<PbTradeZJRecord> m_ZJDataList = new ArrayList<>();

    /**
     * The FOK and FAK flags are passed to PbTradeOrderParam.getPriceParam by requestKMSL and by
     * both requestWT overloads. resetFOKFAKStatus clears both, and setPriceEditContent clears them
     * for modes other than -1, 0, 1 and 2 when chaoyi is off.
     */
    public boolean mbFok = false;
    // 立即成交（余下自动撤销）
    public boolean mbFak = false;

    // 价差
    public boolean mIsJC = false;
    /** 当前报价方式文字显示 */
    public String mCurrentKJBJContent = "";
    /** 卖出委托价格方式 **/
    public int mSellWTPriceMode = -1;
    /** 是否使用超一档 */
    public boolean mbIsChaoYiUse = false;

    public int mStatusPC = 0;
    public int mStatusInCC = 0;

    /**
     * Tick used by getPriceBySettings for its one-step shift. refreshDWBZJ resets it to 0.01, then
     * overwrites it from the matching tradable item's strMinPrice.
     */
    public float mMinPriceStep = 0.01f;
    /**
     * Decimal places passed to getPriceByStep; no method here changes it from 2.
     */
    public int mPriceDotLen = 2;

    /**
     * Step for the quantity buttons, read from preference DefaultOrderCount_AddNum_WP with 1 as
     * the default.
     */
    public int mAmountChangeNum = 1;

    public int mCCSelectedIndex = -1;

    /**
     * Tick count asked for by requestDetail; initFields sets it to 25.
     */
    public int mDealRequestMax;

    /**
     * Passed to getFilterDealList by updateCJList. initFields derives it as mDealRequestMax - 5,
     * so 25 gives 20.
     */
    public int mDealShowMax;

    /** 搜索结果* */
    public ArrayList<PbStockSearchDataItem> mSearchResultList = new ArrayList<>();

    /** 搜索的合约列表* */
    public ArrayList<PbStockSearchDataItem> mSearchStockList = new ArrayList<PbStockSearchDataItem>();

    public boolean mIsWTBack = true;
    public boolean mbInitInputAmount = false;

    /**
     * Passed to every PbYunJYManager.getInstance call; it stays null until setHandler runs.
     */
    private TradeDetailHandler tradeDetailHandler;
    /**
     * Trade module looked up by name in initFields; requestWTSynFlash does nothing when this
     * lookup returned null.
     */
    private PbTradeRequestService tradeRequestService;
    /**
     * Single-thread executor created lazily by submitTask; it is separate from mWorkerThread.
     */
    private ExecutorService executorService;

    /**
     * The client and session ids are passed to every HQ and trade request this class sends.
     */
    private int clientId;
    private int sessionId;
    /**
     * Executor supplied by the caller. submitBatchWT runs split orders on it, so it must be
     * non-null before a split order is placed.
     */
    protected ExecutorService mWorkerThread;

    public PbWPTradeOrderManager(int cid, int sid, ExecutorService executorService) {
        // initFields runs before the ids and the worker executor are stored. That is harmless only
        // because initFields sends no request that needs them.
        initFields();
        clientId = cid;
        sessionId = sid;
        mWorkerThread = executorService;

    }

    /**
     * Allocates 20 request-code slots and the four-entry openable-quantity array, then replaces
     * every list with a new empty one. Each PbTradeLocalRecord is created only when missing, so a
     * second call keeps the existing records but drops list contents.
     */
    private void initFields() {
        mDealRequestMax = 25;
        mDealShowMax = mDealRequestMax - 5;

        // 各种请求code集合
        mRequestCode = new int[20];
        mWTRequestCodeArray = new ArrayList<>();
        mKJFSRequestCodeArray = new ArrayList<>();

        mKMSL = new int[4];
        mListData_CC = new JSONObject();
        mMoney = new JSONObject();
        mDRWTCDList = new JSONArray();
        // The module can come back null; requestWTSynFlash is the only user and checks for that.
        tradeRequestService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");

        // 分时数据
        mTrendDataArray = new ArrayList<>();
        // 成交数据
        mDealDataArray = new ArrayList<>();
        if (mTradeRecordQBPC == null) {
            mTradeRecordQBPC = new PbTradeLocalRecord();
        }
        // 快捷反手数据维护
        if (mTradeRecordKJFS == null) {
            mTradeRecordKJFS = new PbTradeLocalRecord();
        }
        // 锁仓数据
        if (mTradeRecordZDWTPC == null) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        if (mTradeRecordZDWTPJ == null) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        if (mTradeRecordZDWT == null) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        mTradeWTBHArray = new ArrayList<>();
        mCJDataArray = new ArrayList<>();

        mTbbz = String.valueOf('1');
        PbLog.d("TaoBao", "trade data manager init. tbbz:" + mTbbz);
        // Loading the WP settings here means the quantity step is ready as soon as the constructor
        // returns.
        getWPTradeSettings();
    }

    public void setHandler(TradeDetailHandler handler) {
        // Registers this manager as a message listener on the handler, with 0 as the second
        // argument, in addition to storing the handler for later PbYunJYManager lookups.
        tradeDetailHandler = handler;
        handler.addOnMsgListeners(this, 0);
    }

    /**
     * 获取外盘交易设置
     * -
     */
    public void getWPTradeSettings() {
        // Keyboard mode and auto mode are fixed values here; only the quantity step comes from
        // preferences.
        mKeysMode = 0;
        mAmountChangeNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_WP", 1);
        mbTradeModeAuto = false;
    }

    /**
     * 根据用户设置获取对应的价格
     * -
     *
     * @param mode       用户设置的价格类型
     * @param stock      股票信息
     * @param flag       买卖方向
     * @param isQuanPing true 读取全平的超一设置，false 读取快捷反手的超一设置
     * @return 价格
     */
    public String getPriceBySettings(int mode, PbStockRecord stock, char flag, boolean isQuanPing) {
        // Each mode reads one field of the stock record through getStringByFieldID; an unknown
        // mode returns the empty string.
        String price = "";
        switch (mode) {
            case 0:
                // Mode 0 reads a separate chaoyi preference for full close (isQuanPing true) and
                // for quick reverse (false).
                boolean isChaoYi;
                if (isQuanPing) {
                    isChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
                } else {
                    isChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
                }
                // Flag '1' reads field 72 and any other flag reads field 73. With chaoyi on, the
                // price moves one mMinPriceStep via getPriceByStep, passing false for '1' and true
                // otherwise.
                if (flag == '1') {
                    price = PbViewTools.getStringByFieldID(stock, 72);
                    if (isChaoYi) {
                        price = PbViewTools.getPriceByStep(price, mMinPriceStep, false, mPriceDotLen);
                    }
                } else {
                    price = PbViewTools.getStringByFieldID(stock, 73);
                    if (isChaoYi) {
                        price = PbViewTools.getPriceByStep(price, mMinPriceStep, true, mPriceDotLen);
                    }
                }
                break;
            case 1:
                price = PbViewTools.getStringByFieldID(stock, 5);
                break;
            case 2:
                // Mode 2 reads the opposite field to mode 0 (73 for flag '1', 72 otherwise) and
                // never applies the chaoyi shift.
                if (flag == '1') {
                    price = PbViewTools.getStringByFieldID(stock, 73);
                } else {
                    price = PbViewTools.getStringByFieldID(stock, 72);
                }
                break;
            case 3:
                price = PbViewTools.getStringByFieldID(stock, 70);
                break;
            case 4:
                price = PbViewTools.getStringByFieldID(stock, 71);
                break;
            default:
                break;
        }
        return price;
    }

    /**
     * 获取键盘模式
     * -
     *
     * @return 键盘类型
     */
    public int getKeyMode() {
        return mKeysMode;
    }

    /**
     * 获取下单数量每次增减的数值
     * -
     */
    public int getTradeAmountChangeNum() {
        return mAmountChangeNum;
    }

    /**
     * 获取下单方式
     * -
     */
    public int getOrderMode() {
        return m2Key3CheckModule;
    }

    /**
     * 设置下单方式
     * -
     *
     * @param key2Key3CheckModule 下单方式
     */
    public void setOrderMode(int key2Key3CheckModule) {
        this.m2Key3CheckModule = key2Key3CheckModule;
    }

    /**
     * 加载外盘委托价格方式
     * -
     */
    public void loadWPEntrustPriceMode() {
        mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_WP", 0);
    }

    /**
     * 获取委托报价方式是否是超一档
     * -
     */
    public void loadWPSurplusMode() {
        mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_WP", false);
    }

    /**
     * 详情页的止损止赢参数加到持仓数据中
     * -
     */
    public int detailZSZYWithHoldData() {
        // Returns the total number of entries attached, or 0 when the holdings have no "data"
        // array. Entries are written into the holding rows under key "1008", so every reader of
        // mListData_CC sees them.
        JSONArray holdList = (JSONArray) mListData_CC.get("data");
        if (holdList == null) {
            return 0;
        }

        int size = 0;
        for (int i = 0; i < holdList.size(); i++) {
            JSONObject holdJson = (JSONObject) holdList.get(i);
            String contractId = holdJson.getAsString("63");
            String marketId = holdJson.getAsString("54");
            String mmlb = holdJson.getAsString("112");

            String kpbz = holdJson.getAsString("742");
            // 开平标志 1、2 互换
            if (kpbz != null) {
                // Values 1 and 2 of key "742" are swapped before the lookup, so a row with "1" is
                // looked up as "2". Other numbers pass through unchanged and a missing key stays
                // null.
                int kpbz_number = PbSTD.StringToInt(kpbz);
                if (kpbz_number == 1) {
                    kpbz = "2";
                } else if (kpbz_number == 2) {
                    kpbz = "1";
                }
            }

            JSONArray zszyArray = PbYunJYManager.getInstance(tradeDetailHandler).getYunTradeZSZYJArrayWithCC(marketId, contractId, mmlb, kpbz);
            // Rows with no matching entries are left without key "1008".
            if (zszyArray != null && zszyArray.size() > 0) {
                size += zszyArray.size();
                holdJson.put("1008", zszyArray);
            }
        }

        return size;
    }

    /**
     * 获取条件单个数
     * -
     */
    public int getYunTradeTjdNum() {
        return PbYunJYManager.getInstance(tradeDetailHandler).getYunTradeTjdNum();
    }

    /**
     * 获取止损止赢条件单个数
     * -
     */
    public int getYunTradeZszyNum() {
        return PbYunJYManager.getInstance(tradeDetailHandler).getYunTradeZszyNum();
    }

    /**
     * 重置FOK、FAK状态
     * -
     */
    public void resetFOKFAKStatus() {
        mbFak = false;
        mbFok = false;
    }

    public PbStockSearchDataItem getSearchResult(int position) {
        // Returns null instead of throwing when the position is out of range or the list is empty.
        return searchResultAt(position);
    }

    /**
     * 搜索结果的items
     * -
     *
     * @param position 索引值
     */
    private PbStockSearchDataItem searchResultAt(int position) {
        PbStockSearchDataItem item = null;
        if (!PbTradeDetailUtils.isListEmpty(mSearchResultList)) {
            // The valid range is 0 to size-1; with three results, position 3 returns null.
            if (position >= 0 && position <= (mSearchResultList.size() - 1)) {
                item = mSearchResultList.get(position);
            }
        }

        return item;
    }

    /**
     * 获取当前委托价格方式
     * -
     */
    public int getWPSellEntrustPriceMode() {
        // Re-reads the preference on every call, overwriting any mode picked through
        // setPriceEditContent or getMCurrentKJBJContent.
        mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_WP", 0);
        return mSellWTPriceMode;
    }

    /**
     * 线程池子任务提交
     * -
     *
     * @param task 执行任务
     */
    private void submitTask(Runnable task) {
        // The executor is created on first use and then reused, so submitted tasks run one after
        // another.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.submit(task);
    }

    /**
     * 请求分时
     * -
     */
    public void requestTrendLine() {
        // Does nothing until mOptionData is set.
        if (mOptionData == null) {
            return;
        }

        JSONObject jsonObj = new JSONObject();
        // Keys "4" to "7" are sent as 0. Key "20" carries the compare-price type for the contract,
        // and the request code goes into slot 0.
        jsonObj.put("4", 0);
        jsonObj.put("5", 0);
        jsonObj.put("6", 0);
        jsonObj.put("7", 0);
        jsonObj.put("20", PbViewTools.getCustomZDComparePriceTypeString(mOptionData));
        String content = jsonObj.toJSONString();
        mRequestCode[0] = PbHQController.getInstance().HQQueryTrend(clientId, sessionId, mOptionData.MarketID, mOptionData.ContractID, content);
    }

    /**
     * 请求资金
     * -
     */
    public void requestZJ() {
        // Money query with -1 as the first argument and empty strings for the last two.
        // updateZJData reads the answer later from the current trade data.
        PbJYDataManager.getInstance().Request_Money(-1, clientId, sessionId, "", "");
    }

    /**
     * 请求成交数据
     * -
     */
    public void requestDetail() {
        if (mOptionData == null) {
            return;
        }
        PbJSONObject dict = new PbJSONObject();
        // Asks for mDealRequestMax ticks (25 by default) with "4" set to "-1" and "6" to "1"; the
        // request code goes into slot 3.
        dict.put("4", "-1", false);
        dict.put("5", String.valueOf(mDealRequestMax), false);
        dict.put("6", "1", false);
        String content = dict.getString();

        if (mOptionData != null) {
            mRequestCode[3] = PbHQController.getInstance().HQQueryTick(clientId, sessionId, mOptionData.MarketID, mOptionData.ContractID, content);
        }
    }

    /**
     * 刷新平仓委托结果单状态
     * -
     */
    public boolean refreshPCRecordStatus() {
        // Returns true only on the call where the last tracked order number is seen filled. The
        // empty-list check comes first, so once that number is removed, later calls return false
        // even though mWTZT is "2".
        if (mTradeWTBHArray.size() == 0) {
            // 没有要判断的数据
            return false;
        }

        // Status "2" means all filled and "3" means stopped; both end the check before any data is
        // read.
        if (mTradeRecordQBPC.mWTZT.equals("2")) {
            // 已全部成交
            return true;
        }
        if (mTradeRecordQBPC.mWTZT.equals("3")) {
            return false;
        }

        // Scans today's orders (the GetDRWT "data" rows). Each row must match a tracked number by
        // key "65" and the full-close record's stock code by key "63", ignoring case.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject recordDict = tradeData.GetDRWT();
        if (recordDict == null) {
            return false;
        }

        JSONArray recordArray = (JSONArray) recordDict.get("data");
        if (recordArray == null) {
            return false;
        }

        for (int i = 0; i < recordArray.size(); i++) {
            JSONObject record = (JSONObject) recordArray.get(i);
            String wtbh = record.getAsString("65");
            String stockCode = record.getAsString("63");

            for (int j = 0; j < mTradeWTBHArray.size(); j++) {
                String tempWTBH = mTradeWTBHArray.get(j);
                if (wtbh.equals(tempWTBH) && stockCode.equalsIgnoreCase(mTradeRecordQBPC.mStockCode)) {
                    String cjzt = record.getAsString("156");
                    // A filled order is dropped from tracking. With two tracked numbers, the first
                    // fill leaves one and the scan goes on; the second fill empties the list, sets
                    // "2", stops the timer and returns true.
                    if (PbDataTools.isTradeSucceed(cjzt)) {
                        // 已成交
                        mTradeWTBHArray.remove(j);
                        if (mTradeWTBHArray.size() == 0) {
                            // 全部成交
                            mTradeRecordQBPC.mWTZT = "2";
                            cancelKjfsTimer();
                            return true;
                        }
                    } else if (!PbDataTools.isCDStatusEnabled(cjzt)) {
                        // 不可撤单，未全部成交
                        if (mbKJFSRuning) {
                            String strMsg = "\u6301\u4ed3\u624b\u6570\uff1a" + record.getAsString("130")
                                    + "\uff0c\u5e73\u4ed3\u6210\u4ea4\u624b\u6570\uff1a" + record.getAsString("113")
                                    + "\uff0c\u672a\u5168\u90e8\u6210\u4ea4\uff0c\u4e0d\u8fdb\u884c\u53cd\u624b\u5f00\u4ed3\uff0c\u5e76\u64a4\u9500\u672a\u6210\u4ea4\u7684\u5e73\u4ed3\u59d4\u6258\uff01";

                            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                                    .setTitle("\u53cd\u624b\u5931\u8d25").setMsg(strMsg)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setNegativeButton("\u786e\u8ba4", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {}
                                    }).show();
                        }

                        mTradeRecordQBPC.mWTZT = "3";
                        cancelKjfsTimer();
                        setKJFSRuning(false);
                    } else {
                        // The order can still be cancelled, so the status stays in progress.
                        mTradeRecordQBPC.mWTZT = "1";
                    }
                    // Only the first tracked number matching a row is handled for that row.
                    break;
                }
            }
        }

        return false;
    }

    /**
     * 检测合约是否可以交易
     * -
     *
     * @param code 合约代码
     */
    private boolean checkContractTradable(String code) {
        // An empty trade code blocks the order. The user sees a dialog whose button calls the
        // empty onDialogConfirmed.
        if (TextUtils.isEmpty(code)) {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setMsg("\u8be5\u5408\u7ea6\u6682\u4e0d\u652f\u6301\u4ea4\u6613")
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setNegativeButton("\u786e\u8ba4", view -> onDialogConfirmed(view)).show();
            return false;
        }
        return true;
    }

    /**
     * 获取外盘委托价格类型
     * -
     */
    public char getSJType() {
        // Maps mSellWTPriceMode to a price-type char through PbTradeOrderParam; mode -1 is passed
        // through as it is.
        return PbTradeOrderParam.getQhShwtType(mSellWTPriceMode);
    }

    /**
     * 请求买、卖可开数量
     * -
     *
     * @param buyPrice        买的委托价格
     * @param sellPrice       卖的委托价格
     * @param stockData       行情合约信息
     * @param tradeData       一体化信息
     * @param queryMarginRate 可开数量查询类型
     */
    public void requestKMSL(String buyPrice, String sellPrice,
                            PbStockRecord stockData, PbTradeDataItem tradeData, char queryMarginRate) {
        // Exits silently when there is no current trade data, when the user is not logged in, or
        // when neither contract source is given.
        PbTradeData tradeDataInfo = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeDataInfo == null) {
            return;
        }
        if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            return;
        }
        if (stockData == null && tradeData == null) {
            return;
        }
        String marketCode;
        String stockCode;
        // stockData takes priority over tradeData for the market and the code.
        if (stockData != null) {
            marketCode = PbTradeData.GetTradeMarketFromHQMarket(stockData.MarketID, stockData.GroupOffset);
            stockCode = tradeDataInfo.GetTradeCodeFromHQCode(stockData.ContractID, mOptionData.ExchContractID, stockData.MarketID);
        } else {
            marketCode = tradeData.tradeMarket;
            stockCode = tradeData.tradeCode;
        }

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode, mTbbz);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);

        // Price type, validity and fill type come from the current price mode together with the
        // FOK and FAK flags.
        PbTradeOrderParam sj = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglb = sj.jglb;
        char wtyxq = sj.yxq;
        char cjly = sj.cjlx;
        // && binds tighter than ||, so the buy query goes out when the price is neither "0" nor
        // "----", or whenever queryMarginRate is '1' whatever the price. Buy uses direction '0'
        // and slot 6.
        if (!buyPrice.equalsIgnoreCase("0") && !buyPrice.equalsIgnoreCase("----") || queryMarginRate == '1') {
            mRequestCode[6] = PbJYDataManager.getInstance().Request_KMSL(-1, clientId, sessionId,
                    marketCode, stockCode, '0', '0', buyPrice, gdzh, xwh, 0, queryMarginRate, jglb, wtyxq, cjly, null, mTbbz);
        }

        // Sell query under the same rule, with direction '1' and slot 8.
        if (!sellPrice.equalsIgnoreCase("0") && !sellPrice.equalsIgnoreCase("----") || queryMarginRate == '1') {
            mRequestCode[8] = PbJYDataManager.getInstance().Request_KMSL(-1, clientId, sessionId,
                    marketCode, stockCode, '1', '0', sellPrice, gdzh, xwh, 0, queryMarginRate, jglb, wtyxq, cjly, null, mTbbz);
        }
    }

    /**
     * 是否使用超一档
     * -
     */
    public boolean getIsSurplus() {
        // Both getters re-read the chaoyi preference first, so a value written straight to
        // mbIsChaoYiUse lasts only until the next call.
        loadWPSurplusMode();
        return mbIsChaoYiUse;
    }

    /**
     * 获取外盘是否使用超一档
     * -
     */
    public boolean getWPIsSurplus() {
        loadWPSurplusMode();
        return mbIsChaoYiUse;
    }

    // 根据报价方式设置价格输入框内容及相关按钮状态
    public void setPriceEditContent(String content, EditText price_noqh, PbTradeOrderCodePriceKeyBoard keyBoard_content, PbWPTradeOrderViewHolder holder) {
        // Exits when neither a quote contract nor a trade item is chosen.
        if (mOptionCodeInfo == null && mTradeOptionData == null) {
            return;
        }

        short marketId;
        if (mOptionCodeInfo != null) {
            marketId = mOptionCodeInfo.MarketID;
        } else {
            // Without a quote contract the market id is taken as 0, which passes only through the
            // HK branch, and that branch also needs a trade item.
            marketId = 0;
        }
        // 无行情市场时，香港外盘的一体化合约
        boolean isHKWaiPanTrade = marketId <= 0 && PbGlobalData.getInstance().isHKWaiPan() && mTradeOptionData != null;

        // 外盘报价方式为 11
        if (PbDataTools.isWPMarket(marketId)) {
            tradeModeFlag = 11;
        } else {
            // Markets that are neither WP nor the HK case leave the text box and the buttons
            // untouched.
            if (!isHKWaiPanTrade) {
                return;
            }
            tradeModeFlag = 11;
        }

        if (tradeModeFlag == 11) {
            // The text is looked up in sKjbjTypesWP, and the same index in sKjbjModeWP gives the
            // mode. Empty text, or text not in the list, gives -1.
            int pos = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesWP, content);
            if (!content.isEmpty() && pos >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeWP[pos];
            } else {
                mSellWTPriceMode = -1;
            }
        }

        // 使用超一档
        if (mbIsChaoYiUse && mSellWTPriceMode >= 0) {
            String strChaoYi = PbQqSJPopWindow.sKjbjTypesSH[mSellWTPriceMode];
            content = strChaoYi.substring(0, strChaoYi.length() - 1) + "\u8d85\u4e00";
        }
        price_noqh.setText(content);

        // Modes outside -1..2 with chaoyi off force FOK and FAK off and disable both price-step
        // buttons. Every other case re-enables them and clears the keyboard list selection.
        if (mSellWTPriceMode != -1 &&
                mSellWTPriceMode != 0 &&
                mSellWTPriceMode != 1 &&
                mSellWTPriceMode != 2 &&
                !mbIsChaoYiUse) {
            mbFok = false;
            mbFak = false;
            holder.showFOK(false, keyBoard_content);
            holder.showFAK(mbFak, keyBoard_content);

            if (keyBoard_content != null) {
                keyBoard_content.setFOKFAKEnabled(false);
            }
            holder.getAddPriceBtn().setEnabled(false);
            holder.getReducePriceBtn().setEnabled(false);
        } else {
            if (keyBoard_content != null) {
                keyBoard_content.setFOKFAKEnabled(true);
                keyBoard_content.setSJListAdapterSelectIndex(-1);
            }
            holder.getAddPriceBtn().setEnabled(true);
            holder.getReducePriceBtn().setEnabled(true);
        }

        // Modes 0 to 2 with chaoyi on also switch off the keyboard's chaoyi control.
        if ((mSellWTPriceMode == 0 ||
                mSellWTPriceMode == 1 ||
                mSellWTPriceMode == 2)
                && mbIsChaoYiUse && keyBoard_content != null) {
            keyBoard_content.setChaoYiEnable(false);
        }
    }

    // 根据选中合约信息，获取行情数据
    public boolean getQHStockHQData(PbStockRecord stockData, PbCodeInfo selectStock, boolean isSub) {
        // A null selection fails here, before the lookup.
        if (selectStock == null) {
            return false;
        }
        return getQHStockHQData(stockData, selectStock.MarketID, selectStock.ContractID, isSub);
    }

    public boolean getQHStockHQData(PbStockRecord stockData, short marketId, String contractCode, boolean isSub) {
        // Rejects a null record, market 0 or an empty code. Otherwise it returns the result of
        // getHQData, which fills stockData.
        if (stockData == null || marketId == 0 || contractCode == null || contractCode.isEmpty()) {
            return false;
        }

        boolean isOK = PbHQDataManager.getInstance().getHQData(stockData, marketId, contractCode, 0);
        return isOK;
    }

    private String buildPriceKey(int marketID, String contractID) {
        // The key is market, "$", then the lowercased code; market 12 with "AbC" gives "12$abc",
        // so codes differing only in case count as one.
        return marketID + "$" + contractID.toLowerCase();
    }

    public void requestHQPushData(PbCodeInfo contractInfo, ArrayList<PbCodeInfo> codeArray, int useModel) {
        // A null list becomes a new one; a list passed in is added to in place.
        if (codeArray == null) {
            codeArray = new ArrayList<>();
        }

        if (contractInfo != null) {
            // A non-null contract replaces mOptionCodeInfo, so a later call with null reuses it.
            mOptionCodeInfo = contractInfo;
        }
        HashSet<String> priceKeys = new HashSet<>();
        // The caller's entries and the current contract are appended without consulting the key
        // set. The set only filters holdings and self-selected contracts against what has already
        // been keyed.
        if (mOptionCodeInfo != null && mOptionCodeInfo.ContractID != null) {
            // 订阅当前合约
            codeArray.add(mOptionCodeInfo);
            priceKeys.add(buildPriceKey(mOptionCodeInfo.MarketID, mOptionCodeInfo.ContractID));
        }

        // useModel 0 adds holdings and useModel 4 adds self-selected contracts; any other value
        // subscribes to the current contract and the caller's list only.
        if (useModel == 0 && mListData_CC != null) {
            // 订阅持仓合约
            JSONArray jsonArray = (JSONArray) mListData_CC.get("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject json = (JSONObject) jsonArray.get(i);
                    String marketCode = json.getAsString("54");
                    String stockCode = json.getAsString("63");
                    StringBuffer hqStockCode = new StringBuffer();
                    // Each holding's trade market and code are converted to quote form; rows that
                    // yield no positive market are skipped.
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, hqStockCode, null);
                    if (hqMarket > 0) {
                        String priceKey = buildPriceKey(hqMarket, hqStockCode.toString().toLowerCase());
                        if (!priceKeys.contains(priceKey)) {
                            codeArray.add(new PbCodeInfo((short) hqMarket, hqStockCode.toString()));
                            priceKeys.add(priceKey);
                        }
                    }
                }
            }
        }

        if (useModel == 4) {
            // 订阅自选合约
            for (PbCodeInfo item : PbNewSelfDataManager.getInstance().getAllSelfStockList()) {
                String priceKey = buildPriceKey(item.MarketID, item.ContractID);
                if (!priceKeys.contains(priceKey)) {
                    codeArray.add(item);
                    priceKeys.add(priceKey);
                }
            }
        }

        // Request body: key "1" holds an array of {"2": market id, "3": code} objects. The
        // subscription code goes into slot 1.
        PbJSONArray contractArray = new PbJSONArray();
        for (int i = 0; i < codeArray.size(); i++) {
            PbCodeInfo item = codeArray.get(i);
            PbJSONObject contractItem = new PbJSONObject();
            contractItem.put("2", PbSTD.IntToString(item.MarketID), false);
            contractItem.put("3", item.ContractID, false);
            contractArray.add(contractItem.getString());
        }
        PbJSONObject requestParam = new PbJSONObject();
        requestParam.put("1", contractArray.getString(), true);
        String requstContent = requestParam.toJSONString();
        // 订阅推送行情数据
        mRequestCode[1] = PbHQController.getInstance().HQSubscribe(clientId, sessionId, 0, requstContent);
    }

    /**
     * 获取外盘交易市场编码
     * -
     */
    public String getTradeMarketCode() {
        // Quote contract first, trade item second; null when neither is set.
        if (mOptionData != null) {
            return PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
        } else if (mTradeOptionData != null) {
            return mTradeOptionData.tradeMarket;
        }
        return null;
    }

    /**
     * 获取外盘交易合约编码
     * -
     */
    public String getTradeStockCode() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Unlike the market lookup, the quote path here also needs current trade data. Without it
        // the trade item is used, or null is returned.
        if (tradeData != null && mOptionData != null) {
            return tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        } else if (mTradeOptionData != null) {
            return mTradeOptionData.tradeCode;
        }
        return null;
    }

    /**
     * 判断tbbz和mTbbz是否相等，或者tbbz为空也认为正确
     * -
     *
     * @param tbbz 交易数据中合约的投保标志
     * @return true 相等，false 不相等
     */
    private boolean isSameTbbzOrEmpty(String tbbz) {
        // Null or empty counts as a match, so holdings lacking key "119" are counted whatever
        // mTbbz is.
        return TextUtils.isEmpty(tbbz) || tbbz.equalsIgnoreCase(mTbbz);
    }

    /**
     * 获取当前合约的持仓数量统计
     * -
     */
    public int[] getPingArray() {
        // Slots: [0] sell, [1] buy, [2] sell pingjin, [3] buy pingjin. Each is key "137" summed
        // over holdings matching the current market, code and tbbz.
        int[] result = new int[4];
        int sellCount = 0;
        int buyCount = 0;
        int sellPjCount = 0;
        int buyPjCount = 0;

        JSONArray holdList = (JSONArray) mListData_CC.get("data");
        if (holdList != null) {
            // Iterates a shallow copy of the row list.
            JSONArray jsonArray = (JSONArray) holdList.clone();

            String tradeCode = getTradeMarketCode();
            String stockCode = getTradeStockCode();
            // Returns all zeros when the current contract has no trade market or code.
            if (TextUtils.isEmpty(tradeCode) || TextUtils.isEmpty(stockCode)) {
                return result;
            }

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                String tempStockCode = json.getAsString("63"); // 持仓合约
                String tempTradeCode = json.getAsString("54"); // 持仓市场
                String mmlb = json.getAsString("112"); // 买卖类别
                String tbbz = json.getAsString("119");
                if (tempStockCode.equalsIgnoreCase(stockCode) && tempTradeCode.equalsIgnoreCase(tradeCode) && isSameTbbzOrEmpty(tbbz)) {

                    // Key "112" parsing to 0 means buy; any other value counts as sell.
                    boolean isBuy = PbSTD.StringToValue(mmlb) == 0.0f;
                    String ccsl = json.getAsString("137");

                    int pingjin = 0;
                    // 支持平今
                    if (PbTradeData.IsTradeMarketSupportPingJin(tempTradeCode)) {
                        // A missing key "742" counts as 1, and only the value 2 sends a row to the
                        // pingjin slots. A buy row with "742" = "2" and "137" = "3" adds 3 to slot
                        // 3 in a pingjin market and to slot 1 elsewhere.
                        String jsonValue = json.getAsString("742");
                        int currentValue;
                        if (jsonValue != null) {
                            currentValue = PbSTD.StringToInt(jsonValue);
                        } else {
                            currentValue = 1;
                        }

                        if (currentValue == 1) {
                            pingjin = 1;
                        } else if (currentValue == 2) {
                            pingjin = 2;
                        }
                    }

                    if (!isBuy) {
                        if (pingjin == 2) {
                            sellPjCount += (int) PbSTD.StringToValue(ccsl);
                        } else {
                            sellCount += (int) PbSTD.StringToValue(ccsl);
                        }
                    } else {
                        if (pingjin == 2) {
                            buyPjCount += (int) PbSTD.StringToValue(ccsl);
                        } else {
                            buyCount += (int) PbSTD.StringToValue(ccsl);
                        }
                    }
                }
            }
        }

        result[0] = sellCount;
        result[1] = buyCount;
        result[2] = sellPjCount;
        result[3] = buyPjCount;
        return result;
    }

    /**
     * 设置交易合约数据、行情数据
     * -
     *
     * @param currentOption 当前选中的合约信息
     */
    public void setStockData(PbCodeInfo currentOption) {
        // Acts only when the quote lookup fails, rebuilding mOptionData from the name-table row
        // with the same market and case-insensitive code. When the lookup succeeds, mOptionData is
        // left as it was; updateOptionDataForResume assigns it itself on that path.
        if (currentOption == null) {
            return;
        }

        PbStockRecord stockData = new PbStockRecord();


        // 从行情中获得合约数据失败
        if (!getQHStockHQData(stockData, currentOption, false)) {
            // Cleared first, so a name-table miss leaves it null and the method returns below.
            mOptionData = null;
            // 从码表中取合约静态数据
            ArrayList<PbNameTableItem> entries = PbHQDataManager.getInstance().getNameTableArray(currentOption.MarketID);
            if (entries != null) {
                for (int i = 0, n = entries.size(); i < n; ++i) {
                    PbNameTableItem entry = entries.get(i);
                    if ((entry != null) && (entry.MarketID == currentOption.MarketID) && currentOption.ContractID.equalsIgnoreCase(entry.ContractID)) {
                        mOptionData = stockData;
                        mOptionData.PriceDecimal = entry.PriceDecimal;
                        mOptionData.PriceRate = entry.PriceRate;
                        mOptionData.VolUnit = entry.VolUnit;
                        mOptionData.ContractName = entry.ContractName;
                        mOptionData.ContractID = entry.ContractID;
                        mOptionData.MarketID = entry.MarketID;
                        mOptionData.GroupCode = entry.GroupCode;
                        mOptionData.GroupOffset = entry.GroupOffset;
                        mOptionData.ExchContractID = entry.ExchContractID;
                        mOptionData.GroupOffset = entry.GroupOffset;
                        mOptionData.GroupFlag = entry.GroupFlag;
                        break;
                    }
                }
            }

            // With no match there is nothing to complete.
            if (mOptionData == null) {
                return;
            }

            // 获取 MarketInfo、MarketConfig数据
            PbGroupInfoRecord marketInfo = PbHQDataManager.getInstance().searchMarketGroupInfo(mOptionData.MarketID, mOptionData.ContractID);
            PbMarketInfoRecord marketConfig = PbHQDataManager.getInstance().getMarketInfoByMarket(mOptionData.MarketID);
            if (marketConfig != null) {
                mOptionData.MarketCode = marketConfig.Code;
            }
            if (marketInfo != null) {
                mOptionData.TradeFields = marketInfo.TradeFields;
                PbSTD.memcpy(mOptionData.Start, marketInfo.Start, 4);
                PbSTD.memcpy(mOptionData.End, marketInfo.End, 4);
                mOptionData.GroupFlag = marketInfo.Flag;
            } else {
                PbLog.e("MyApp",
                        "ERROR: MarketInfo.search failed,marketId=" + mOptionData.HQRecord.MarketID + ",code=" + mOptionData.HQRecord.ContractID);
            }
        }

    }

    /**
     * 将成交列表中的MSSL及止损止赢数据合并到持仓数据中
     * -
     */
    public void detailHoldListJustMSSL() {
        // Replaces mListData_CC with the current holdings, then edits those rows in place:
        // isSPContract rows are removed, key "244" is written and PbYunJYManager entries go under
        // "1008".
        PbTradeData mCurrentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (mCurrentTradeData == null) {
            return;
        }
        mListData_CC = mCurrentTradeData.GetHoldStock();

        JSONArray holdList = (JSONArray) mListData_CC.get("data");
        if (holdList == null) {
            return;
        }

        JSONArray dealedList = (JSONArray) mCurrentTradeData.GetStepOptionDealedList().get("data");
        // With no dealed rows the method returns before any editing, so SP rows stay and no "244"
        // is written.
        if (dealedList == null || dealedList.size() <= 0) {
            return;
        }

        // Runs backwards so that remove(i) does not shift rows still to be visited.
        for (int i = holdList.size() - 1; i >= 0; i--) {
            JSONObject holdData = (JSONObject) holdList.get(i);
            String contractId = holdData.getAsString("63"); // 持仓合约

            if (PbDataTools.isSPContract(contractId)) {
                holdList.remove(i);
                continue;
            }

            String marketId = holdData.getAsString("54"); // 持仓市场
            int mssl = 0;

            // The first dealed row with the same code and market (ignoring case, both non-empty)
            // supplies the value; no match writes "0".
            for (int j = 0; j < dealedList.size(); j++) {
                JSONObject dealedData = (JSONObject) dealedList.get(j);
                String marketid = dealedData.getAsString("54");
                String cpbh = dealedData.getAsString("63");
                if (!TextUtils.isEmpty(marketid) && !TextUtils.isEmpty(cpbh) && cpbh.equalsIgnoreCase(contractId) && marketid.equalsIgnoreCase(marketId)) {
                    mssl = PbSTD.StringToInt(dealedData.getAsString("244"));
                    break;
                }
            }
            holdData.put("244", "" + mssl);
            // 处理止损止赢
            String bsFlag = holdData.getAsString("112");
            String kpbz = holdData.getAsString("742");
            // 开平标志 1、2 互换
            if (kpbz != null) {
                // Same 1/2 swap of key "742" as in detailZSZYWithHoldData before the lookup.
                int kpbz_number = PbSTD.StringToInt(kpbz);
                if (kpbz_number == 1) {
                    kpbz = "2";
                } else if (kpbz_number == 2) {
                    kpbz = "1";
                }
            }

            JSONArray zszyjArr = PbYunJYManager.getInstance(tradeDetailHandler).getYunTradeZSZYJArrayWithCC(marketId, contractId, bsFlag, kpbz);
            if (zszyjArr != null && zszyjArr.size() > 0) {
                holdData.put("1008", zszyjArr);
            }
        }
    }

    /**
     * 初始化搜索的交易数据
     * -
     *
     * @param canSearchAll true 从全部码表中筛选可交易合约，false 由可交易合约列表生成
     */
    public void initSearchStockList(boolean canSearchAll) {

        // Returns early without trade data. A non-empty cached list on the trade data is copied
        // in; otherwise the list is built here and pushed into that cache too, so the next call
        // takes the copy branch.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        ArrayList<PbStockSearchDataItem> stockList = tradeData.getSearchStockList();
        if (stockList != null && stockList.size() > 0) {
            // 已经加入搜索列表的数据，直接使用
            mSearchStockList.clear();
            mSearchStockList.addAll(stockList);
        } else {
            ArrayList<PbTradeDataItem> canTradeOptionList = tradeData.getCanTradeOptionList();
            if (canSearchAll) {
                ArrayList<PbStockSearchDataItem> allStockList = null;
                try {
                    allStockList = PbGlobalData.getInstance().getSearchCodeArray();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (canTradeOptionList != null &&
                        !canTradeOptionList.isEmpty() && allStockList != null && !allStockList.isEmpty()) {
                    int totalCount = allStockList.size();
                    // Maps the lowercased quote code to its trade market; a later tradable item
                    // with the same code overwrites an earlier one.
                    HashMap<String, String> codeInfo = new HashMap<>();
                    for (PbTradeDataItem item : canTradeOptionList) {
                        codeInfo.put(item.hqCode.toLowerCase(), item.tradeMarket);
                    }
                    boolean isWPLogin = PbGlobalData.getInstance().isWPLogin();
                    for (int i = 0; i < totalCount; i++) {
                        PbStockSearchDataItem item = allStockList.get(i);
                        // 排除不参与交易的合约类型
                        boolean isExcluded = (PbDataTools.isStockQiQuan(item.market) ||
                                (PbDataTools.isStockIndex(item.market, item.groupFlag) || PbDataTools.isStockBKIndex(item.market, item.groupFlag)) ||
                                PbDataTools.isStockZQ(item.market, item.groupFlag) ||
                                PbDataTools.isStockXH(item.market, item.groupFlag) ||
                                PbDataTools.isStockSHGoldXH(item.market, item.groupFlag) || PbDataTools.isStockSHGoldTD(item.market, item.groupFlag) ||
                                PbDataTools.isSPContract(item.code));
                        if (isWPLogin) {
                            isExcluded = isExcluded || PbDataTools.isStockQH(item.market, item.groupFlag) ||
                                    PbDataTools.isStockQHQiQuan(item.market, item.groupFlag) ||
                                    PbDataTools.isStockGZQiQuan(item.market, item.groupFlag);

                        }

                        if (!isExcluded) {

                            // An item is kept only if its lowercased code is in the map and the
                            // mapped market equals the one derived from its quote market with
                            // offset 0.
                            String marketCode = PbTradeData.GetTradeMarketFromHQMarket(item.market, 0);
                            String stockCode = item.code;
                            String value = codeInfo.get(stockCode.toLowerCase());
                            if (value != null && value.equalsIgnoreCase(marketCode)) {
                                //交易存储使用
                                tradeData.addStockIntoSearchList(item);
                                //品种管理使用
                                mSearchStockList.add(item);
                            }
                        }
                    }

                }
            } else {
                if (canTradeOptionList != null && !canTradeOptionList.isEmpty()) {
                    // Each builder is reused for every item and emptied with delete before the
                    // item's name is processed.
                    StringBuilder tradeJianpinBuilder = new StringBuilder();
                    StringBuilder quanPinBuilder = new StringBuilder();
                    StringBuilder jianpinBuilder = new StringBuilder();
                    for (PbTradeDataItem itemData : canTradeOptionList) {
                        if (itemData == null) {
                            continue;
                        }

                        PbStockSearchDataItem dataItem = new PbStockSearchDataItem();
                        String name = itemData.tradeName;
                        String hqName = itemData.hqName;

                        dataItem.tradename = itemData.tradeName;
                        dataItem.tradeCode = itemData.tradeCode;
                        dataItem.tradeMarket = itemData.tradeMarket;
                        dataItem.compareCode1 = dataItem.tradeCode;

                        tradeJianpinBuilder.delete(0, tradeJianpinBuilder.length());
                        // 交易名称简拼
                        for (int i = 0; name != null && i < name.length(); i++) {
                            char ch = name.charAt(i);
                            int ascii = ch - 0;
                            if (ascii >= 48 && ascii <= 57) {
                                tradeJianpinBuilder.append(ch);
                            } else if (ascii >= 97 && ascii <= 122) {
                                //如果是英文字母
                                tradeJianpinBuilder.append(ch);
                            } else if (ascii >= 65 && ascii <= 90) {
                                //如果是英文字母
                                tradeJianpinBuilder.append(ch);
                            } else if (ascii == 45) {
                                //如果是-
                                tradeJianpinBuilder.append(ch);
                            } else {
                                tradeJianpinBuilder.append((char) (PbPinYin.pinyinFirstLetter(ch) - 32));
                            }
                        }
                        jianpinBuilder.delete(0, jianpinBuilder.length());
                        quanPinBuilder.delete(0, quanPinBuilder.length());
                        // 行情名称简拼及全拼
                        for (int i = 0; hqName != null && i < hqName.length(); i++) {
                            char ch = hqName.charAt(i);
                            int ascii = ch - 0;
                            if (ascii >= 48 && ascii <= 57) {
                                jianpinBuilder.append(ch);
                                quanPinBuilder.append(ch);
                            } else if (ascii >= 97 && ascii <= 122) {
                                //如果是英文字母
                                jianpinBuilder.append(ch);
                                quanPinBuilder.append(ch);
                            } else if (ascii >= 65 && ascii <= 90) {
                                //如果是英文字母
                                jianpinBuilder.append(ch);
                                quanPinBuilder.append(ch);
                            } else if (ascii == 45) {
                                //如果是-
                                jianpinBuilder.append(ch);
                                quanPinBuilder.append(ch);
                            } else {
                                jianpinBuilder.append((char) (PbPinYin.pinyinFirstLetter(ch) - 32));
                                quanPinBuilder.append(PbChineseToPinyinHelper.getInstance().convert(
                                        String.valueOf(ch)));
                            }
                        }

                        //行情中合约名称
                        dataItem.name = itemData.hqName;
                        //行情中合约代码
                        dataItem.code = itemData.hqCode;
                        //偏移几位
                        dataItem.groupOffset = 0;
                        //代表市场id
                        dataItem.market = itemData.hqMarket;

                        //交易名称拼音
                        dataItem.tradeJianpin = tradeJianpinBuilder.toString();
                        //行情名称拼音
                        dataItem.jianpin = jianpinBuilder.toString();
                        //行情名称拼音全拼
                        dataItem.quanPin = quanPinBuilder.toString();
                        //行情扩展代码
                        dataItem.extcode = itemData.hqExtCode;
                        dataItem.groupFlag = 0;
                        dataItem.groupCode = "";

                        //交易存储使用
                        tradeData.addStockIntoSearchList(dataItem);
                        //品种管理使用
                        mSearchStockList.add(dataItem);

                    }
                }

            }

        }
    }

    /**
     * 更新资金数据
     * -
     */
    public void updateZJData() {
        // Keeps a non-null map even without trade data; with trade data it takes the object
        // returned by GetMoney.
        if (mMoney == null) {
            mMoney = new JSONObject();
        }
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null) {
            mMoney = currentTradeData.GetMoney();
        }
    }

    /**
     * 请求委托同步刷新
     * -
     */
    public void requestWTSynFlash() {
        // Needs both the trade module and current trade data, and sends the trade data's cid
        // rather than clientId.
        if (tradeRequestService != null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                tradeRequestService.WTSynFlash(tradeData.cid, 0, "");
            }
        }

    }

    /**
     * 开启快捷反手的定时撤单，定时调用撤单接口。
     * -
     */
    public void startKJFS() {
        // Marks the full-close record as in progress ("1"), the state the timer task checks before
        // cancelling, then restarts the timer.
        if (mTradeRecordQBPC != null && mTradeRecordKJFS != null) {
            mTradeRecordQBPC.mWTZT = "1";
            startKjfsTimer(clientId, sessionId);
        }
    }

    private Timer kjfsTimer = null;

    private void startKjfsTimer(final int cid, final int sid) {
        // Any earlier timer is cancelled before a new one is made.
        cancelKjfsTimer();
        // Delay and period both come from KJFS_ZDCD_TIME_QH in seconds; the default 10 becomes
        // 10000 ms at the schedule call.
        long seconds = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
        kjfsTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer as its first step, so it runs once even though a
                // period is given.
                kjfsTimer.cancel();
                // With nothing tracked, no trade data or no login, the single run ends without
                // cancelling anything.
                if (mTradeWTBHArray.size() <= 0) {
                    return;
                }
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (tradeData == null) {
                    return;
                }
                // 未登录时不撤单
                if (!tradeData.mTradeLoginFlag) {
                    return;
                }

                PbLog.d("WTCD", String.valueOf("size" + mTradeWTBHArray.size()));

                // 平仓委托未完成时逐个撤单
                if (mTradeRecordQBPC.mWTZT.equals("1")) {
                    for (int i = 0; i < mTradeWTBHArray.size(); i++) {
                        String tempWTBH = mTradeWTBHArray.get(i);
                        PbLog.d("WTCD", String.valueOf("KC" + tempWTBH));
                        requestWTCD(mTradeRecordQBPC, tempWTBH);
                        try {
                            Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        long period = seconds * 1000L;
        kjfsTimer.schedule(timerTask, period, period);
    }

    // 定时器的取消
    private void cancelKjfsTimer() {
        // Tolerates a missing timer and always leaves the field null, so startKjfsTimer and the
        // fill tracking can call it at any time.
        if (kjfsTimer != null) {
            kjfsTimer.cancel();
        }
        kjfsTimer = null;
    }

    /**
     * 设置快捷反手运行状态
     * -
     *
     * @param isKjfsRunning 是否正在快捷反手
     */
    public void setKJFSRuning(boolean isKjfsRunning) {
        mbKJFSRuning = isKjfsRunning;
    }

    /**
     * Set through setKJFSRuning. refreshPCRecordStatus shows its failure dialog only while this is
     * true and clears it on a stop.
     */
    public boolean mbKJFSRuning = false;

    /**
     * 请求撤单
     * -
     *
     * @param pcRecord 委托平仓, 获取一些委托信息
     * @param wtbh     委托编号
     */
    public int requestWTCD(PbTradeLocalRecord pcRecord, String wtbh) {
        // Searches the GetDRWT_CD rows for key "65" equal to wtbh, ignoring case. Returns the
        // cancel request code, also stored in slot 12, or -1 when the list is null, nothing
        // matches or the match cannot be cancelled.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray recordArray = tradeData.GetDRWT_CD();
        if (recordArray != null) {
            PbLog.d("WTCD", String.valueOf("drwt" + recordArray.size()));

            int count = recordArray.size();
            for (int i = 0; i < count; i++) {
                JSONObject record = (JSONObject) recordArray.get(i);
                // 委托编号
                String tempWTBH = record.getAsString("65");
                // Rows without a contract code are skipped.
                String rowStockCode = record.getAsString("63");
                // Rows with an empty key "63" are skipped before they can fill the account or
                // match.
                if (TextUtils.isEmpty(rowStockCode)) {
                    continue;
                }
                String xwh = PbTradeData.getXWH(pcRecord.mMarketCode, record.getAsString("161"));
                // 获取股东账号
                if (TextUtils.isEmpty(pcRecord.mGDZH)) {
                    pcRecord.mGDZH = PbTradeData.getGDZH(pcRecord.mMarketCode, record.getAsString("119"), record.getAsString("52"));
                }

                // 找到待撤委托
                if (tempWTBH.equalsIgnoreCase(wtbh)) {
                    // 不可撤单状态
                    if (!PbDataTools.isCDStatusEnabled(record.getAsString("156"))) {
                        PbLog.d("WTCD", "drwtcontinuetempWTBH");
                        break;
                    }
                    String wtjg = record.getAsString("44");
                    PbLog.d("WTCD", pcRecord.mWTBH);
                    mRequestCode[12] = PbJYDataManager.getInstance().Request_WTCD(-1, clientId, sessionId,
                            record.getAsString("65"),
                            record.getAsString("160"), pcRecord.mGDZH, record.getAsString("54"),
                            record.getAsString("63"), xwh, record.getAsString("162"), wtjg);
                    return mRequestCode[12];
                }
            }
        }
        return -1;
    }

    /**
     * 发起外盘委托。
     * -
     *
     * @param isNeedFakFok          是否重置FAK/FOK
     * @param wpTradeOrderParent    下单界面的view holder
     * @param wpTradeOrderFragment  下单界面
     */

    public void requestWT(boolean isNeedFakFok, PbWPTradeOrderViewHolder wpTradeOrderParent, PbWPTradeOrderFragment wpTradeOrderFragment) {
        String marketCode = "";
        String stockCode = "";
        // Returns at once when no contract is chosen. The market and code come from the quote
        // contract when present, otherwise from the trade item.
        if (mOptionData == null && mTradeOptionData == null) {
            return;
        }
        if (mOptionData != null) {
            marketCode = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                stockCode = tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
            }
        } else {
            marketCode = mTradeOptionData.tradeMarket;
            stockCode = mTradeOptionData.tradeCode;
        }

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);

        PbTradeOrderParam sj = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglb = sj.jglb;
        char wtyxq = sj.yxq;
        char cjly = sj.cjlx;

        // 外盘拆单
        int slccxf = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_WP", 0);
        String slchStr = wpTradeOrderParent.getTradeAmount().getText().toString();
        int slch = PbSTD.StringToInt(slchStr);

        PbTradeLocalRecord pingRecord = new PbTradeLocalRecord();
        pingRecord.mMarketCode = marketCode;
        pingRecord.mStockCode = stockCode;
        pingRecord.mGDZH = gdzh; // 股东账号
        pingRecord.mXWH = xwh;
        pingRecord.mMMLB = mMMLB;
        pingRecord.mKPBZ = mKPBZ;
        pingRecord.mWTSL = wpTradeOrderParent.getTradeAmount().getText().toString();
        pingRecord.mWTPrice = mWTPrice;
        pingRecord.mSJType = getSJType();
        pingRecord.mBDFlag = 0;
        // The connection and tradable-code checks run after the record is built but before
        // anything is sent.
        if (!wtPrehandleTradeConnected()) {
            return;
        }

        if (!checkContractTradable(pingRecord.mStockCode)) {
            return;
        }
        // zdzyfs is "" when preference WP_TRADE_T_PLUS_ONE is on and "1" otherwise.
        String zdzyfs = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "WP_TRADE_T_PLUS_ONE", false) ? "" : "1";
        // A split setting above 0 and below the quantity sends chunks; quantity 25 with a setting
        // of 10 goes out as 10, 10 and 5. Otherwise one request is sent and its code goes into
        // slot 5.
        if (slccxf > 0 && slccxf < slch) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            // Emptied before each split run, so it holds only codes from the latest split order;
            // the worker adds to it as each chunk is sent.
            mWTRequestCodeArray.clear();
            submitBatchWT(mWTRequestCodeArray, slch, slccxf, pingRecord, jglb, wtyxq, cjly, '1', "0", "1", zdzyfs);
            wpTradeOrderFragment.showProgress();
        } else {
            mRequestCode[5] = PbJYDataManager.getInstance().Request_WT(-1, clientId, sessionId,
                    marketCode, stockCode, mMMLB, mKPBZ, wpTradeOrderParent.getTradeAmount().getText().toString(), mWTPrice, gdzh, xwh,
                    0, getSJType(), jglb, wtyxq, cjly, '1', "0", pingRecord.mTBBZ, "1", zdzyfs);
            wpTradeOrderFragment.showProgress();
        }

        // 刷新fak/fok
        if (isNeedFakFok) {
            // The reset comes after the request is issued, so the request used the flags as they
            // were before this call.
            resetFOKFAKStatus();
            if (wpTradeOrderFragment != null) {
                wpTradeOrderFragment.invalidateFAKFOK();
            }
        }
    }

    /**
     * 在工作线程中按拆单手数分批提交外盘委托，每笔之间间隔一段时间。
     * -
     *
     * @param requestIdArray 请求code数组
     * @param leftCount      剩余手数
     * @param cc             拆单手数
     * @param pingRecord     委托记录
     * @param jglb           价格类别
     * @param wtyxq          委托有效期
     * @param cjly           成交类型
     */
    private void submitBatchWT(final ArrayList<Integer> requestIdArray, final int leftCount, final int cc,
                               final PbTradeLocalRecord pingRecord, final char jglb, final char wtyxq,
                               final char cjly, final char bddf, final String cddf, final String cjtm, final String zdzyfs) {
        // Runs on mWorkerThread, so the sleeps between chunks do not block the caller.
        mWorkerThread.execute(() -> sendBatchWT(leftCount, cc, pingRecord, jglb, wtyxq, cjly, bddf, cddf
                , cjtm, zdzyfs, requestIdArray));
    }

    private void sendBatchWT(int leftCount, final int cc, final PbTradeLocalRecord pingRecord, final char jglb, final char wtyxq, final char cjly, final char bddf, final String cddf, final String cjtm, final String zdzyfs, final ArrayList<Integer> requestIdArray) {
        // leftCount 25 with cc 10 sends 10, 10, then 5, adding three codes to requestIdArray. Each
        // chunk, the last included, is followed by a sleep of m_wtIntervalTime. Callers pass only
        // cc > 0, which lets the loop end.
        while (leftCount > 0) {
            int reqSlch;
            if (leftCount > cc) {
                reqSlch = cc;
            } else {
                reqSlch = leftCount;
            }
            leftCount -= reqSlch;
            String strSlch = PbSTD.IntToString(reqSlch);
            int cdcRequestCode = PbJYDataManager.getInstance().Request_WT(-1, clientId, sessionId, pingRecord.mMarketCode,
                    pingRecord.mStockCode, pingRecord.mMMLB, pingRecord.mKPBZ, strSlch, pingRecord.mWTPrice, pingRecord.mGDZH, pingRecord.mXWH,
                    pingRecord.mBDFlag, pingRecord.mSJType, jglb, wtyxq, cjly, bddf, cddf, pingRecord.mTBBZ, cjtm, zdzyfs
            );
            requestIdArray.add(cdcRequestCode);
            Log.d("CDLOG", " new wt cd:" + cdcRequestCode + " size:" + requestIdArray.size());
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按委托记录发起外盘委托。
     * -
     *
     * @param pingRecord           委托记录
     * @param isNeedFakFok         是否重置FAK/FOK
     * @param wpTradeOrderFragment 下单界面
     */

    public void requestWT(PbTradeLocalRecord pingRecord, boolean isNeedFakFok, PbWPTradeOrderFragment wpTradeOrderFragment) {
        // 外盘拆单
        int slccxf = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_WP", 0);
        // Same split rule as the other overload, but quantity, price, account and price type all
        // come from pingRecord. Only jglb, validity and fill type come from the current mode and
        // the FOK and FAK flags.
        String slchStr = pingRecord.mWTSL;
        int slch = PbSTD.StringToInt(slchStr);

        PbTradeOrderParam sj = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglb = sj.jglb;
        char wtyxq = sj.yxq;
        char cjly = sj.cjlx;
        if (!wtPrehandleTradeConnected()) {
            return;
        }
        if (!checkContractTradable(pingRecord.mStockCode)) {
            return;
        }

        String zdzyfs = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "WP_TRADE_T_PLUS_ONE", false) ? "" : "1";

        if (slccxf > 0 && slccxf < slch) {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new ArrayList<>();
            }
            mWTRequestCodeArray.clear();
            submitBatchWT(mWTRequestCodeArray, slch, slccxf, pingRecord, jglb, wtyxq, cjly, '1', "0", "1", zdzyfs);
            wpTradeOrderFragment.showProgress();
        } else {
            mRequestCode[5] = PbJYDataManager.getInstance().Request_WT(-1, clientId, sessionId, pingRecord.mMarketCode,
                    pingRecord.mStockCode, pingRecord.mMMLB, pingRecord.mKPBZ, pingRecord.mWTSL, pingRecord.mWTPrice, pingRecord.mGDZH,
                    pingRecord.mXWH, pingRecord.mBDFlag, pingRecord.mSJType, jglb, wtyxq, cjly, '1', "0", pingRecord.mTBBZ, "1", zdzyfs);
            wpTradeOrderFragment.showProgress();
        }

        // 刷新fak/fok
        if (isNeedFakFok) {
            resetFOKFAKStatus();
            if (wpTradeOrderFragment != null) {
                wpTradeOrderFragment.invalidateFAKFOK();
            }
        }
    }

    /**
     * 分时数据返回处理
     * -
     */
    public boolean onTrendReturn() {
        // Returns false and keeps the old trend when no array is available. Otherwise the times
        // are converted with changeTrendTimeZone and the list is replaced.
        ArrayList<PbTrendRecord> dataArray = PbHqDetailDataManager.getTrendArray(null, mOptionData);
        if (dataArray != null) {
            PbContractDetailUtil.changeTrendTimeZone(mOptionData, dataArray);
            // 分时数据
            mTrendDataArray.clear();
            mTrendDataArray.addAll(dataArray);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否为当前合约
     * -
     */
    public boolean isCurrentContract(ArrayList<PbCodeInfo> codeInfoList) {
        return PbHqDetailDataManager.isCurrentContract(mOptionData, codeInfoList);
    }

    /**
     * 成交明细数据返回处理
     * -
     */
    public boolean onDealDataReturn() {
        // Same pattern for ticks: times are converted with changeDetailTimeZone, then the list is
        // replaced; null keeps the old data.
        ArrayList<PbDealRecord> entries = PbHqDetailDataManager.getDealArray(mOptionData);
        if (entries != null) {
            PbContractDetailUtil.changeDetailTimeZone(mOptionData, entries);
            if (entries != null) {
                mDealDataArray.clear();
                mDealDataArray.addAll(entries);
                return true;
            }
        }
        return false;
    }

    public void updateCJList() {
        // Builds display rows from mDealDataArray with mDealShowMax as the limit argument, so
        // onDealDataReturn should run first. A null result leaves the previous rows.
        ArrayList<PbCJListData> cjListData = PbHQDataManager.getInstance().getFilterDealList(mOptionData, mDealDataArray, mDealShowMax);
        if (cjListData != null) {
            mCJDataArray.clear();
            mCJDataArray.addAll(cjListData);
        }
    }

    /**
     * 刷新单位保证金和最小价格变动
     * -
     */
    public void refreshDWBZJ() {
        // 单位保证金
        mDWBZJ = 0;
        // 最小价格跳动
        mMinPriceStep = 0.01f;
        // Both values are reset before any early exit, so missing data leaves margin 0 and tick
        // 0.01.
        if (mOptionData == null && mTradeOptionData == null) {
            return;
        }
        // 合约代码
        String stockCode = "";
        // 市场编码
        String marketCode;
        // With a quote contract stockCode stays empty, so only the hqCode comparison can match;
        // with only a trade item, its trade code is compared instead.
        if (mOptionData != null) {
            marketCode = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
        } else {
            marketCode = mTradeOptionData.tradeMarket;
            stockCode = mTradeOptionData.tradeCode;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        ArrayList<PbTradeDataItem> canTradeArray = tradeData.getCanTradeOptionList();
        if (canTradeArray == null || canTradeArray.size() <= 0) {
            return;
        }

        for (PbTradeDataItem item : canTradeArray) {

            // Reads as (quote code matches or trade code matches) and the trade market matches;
            // the first such item wins.
            if ((mOptionData != null && !TextUtils.isEmpty(item.hqCode)
                    && item.hqCode.equalsIgnoreCase(mOptionData.ContractID) || (!TextUtils.isEmpty(stockCode)
                    && stockCode.equalsIgnoreCase(item.tradeCode)))
                    && item.tradeMarket.equalsIgnoreCase(marketCode)) {
                mDWBZJ = PbSTD.StringToValue(item.strDWBZJ);
                mMinPriceStep = PbSTD.StringToValue(item.strMinPrice);
                PbSTD.subZeroAndDot(item.strMinPrice);

                break;
            }
        }
    }

    /**
     * 进入界面时加载最新的外盘数据
     * -
     *
     * @param wpTradeOrderParent 下单界面的view holder
     * @param useModel           行情订阅范围
     */
    public void updateOptionDataForResume(PbWPTradeOrderViewHolder wpTradeOrderParent, int useModel) {
        // Global selections replace the stored ones only when they are non-null.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            mOptionCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        }
        if (PbGlobalData.getInstance().getCurrentTradeOption() != null) {
            mTradeOptionData = PbGlobalData.getInstance().getCurrentTradeOption();
        }

        // Both branches subscribe, refresh margin and tick, then reset the quantity view, in that
        // order; they differ only in how mOptionData is obtained.
        if (mOptionCodeInfo != null) {
            PbStockRecord stockData = new PbStockRecord();
            if (getQHStockHQData(stockData, mOptionCodeInfo, false)) {
                mOptionData = stockData;
                requestHQPushData(mOptionCodeInfo, null, useModel);
                refreshDWBZJ();
                wpTradeOrderParent.initKMSLAmount();
            } else {
                // The quote lookup failed, so setStockData builds mOptionData from the name table
                // or leaves it null.
                setStockData(mOptionCodeInfo);
                requestHQPushData(mOptionCodeInfo, null, useModel);
                refreshDWBZJ();
                wpTradeOrderParent.initKMSLAmount();
            }
        } else if (mTradeOptionData != null) {
            // 一体化
            refreshDWBZJ();
            wpTradeOrderParent.initKMSLAmount();
        }
    }

    /**
     * 处理锁仓委托，按持仓拆分为平今、平仓、开仓三笔委托数量。
     *
     * @param pingRecord   委托数据.
     * @param pingJinFirst true 优先平今，false 优先平仓
     */
    public void processZdWT(PbTradeLocalRecord pingRecord, boolean pingJinFirst) {

        // Splits pingRecord's quantity into close-today, close and open legs. It matches holdings
        // with the same code and market whose key "112" is opposite to the order side: order '1'
        // looks for '0', anything else for '1'.
        mTradeRecordZDWTPC.clear(); // 平仓
        mTradeRecordZDWTPJ.clear(); // 平今
        mTradeRecordZDWT.clear();  // 开仓
        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        mTradeRecordZDWTPJ.mTBBZ = pingRecord.mTBBZ;
        mTradeRecordZDWTPC.mTBBZ = pingRecord.mTBBZ;
        mTradeRecordZDWT.mTBBZ = pingRecord.mTBBZ;

        int pjWTSL = 0;
        int pcCount = 0;
        int pjCount = 0;
        // When mListData_CC is null, no leg gets a code and the formula below puts the whole
        // quantity on the open leg.
        if (mListData_CC != null) {
            JSONArray holdList = (JSONArray) mListData_CC.get("data");
            boolean hasThisStock = false;
            // No "data" array: the open leg copies every field of pingRecord and the method
            // returns with both close legs at "0".
            if (holdList == null) {
                // 无持仓，全部开仓
                mTradeRecordZDWT.mStockCode = pingRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode = pingRecord.mMarketCode;
                mTradeRecordZDWT.mWTPrice = pingRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ = pingRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB = pingRecord.mMMLB;
                mTradeRecordZDWT.mGDZH = pingRecord.mGDZH;
                mTradeRecordZDWT.mXWH = pingRecord.mXWH;
                mTradeRecordZDWT.mSJType = pingRecord.mSJType;
                mTradeRecordZDWT.mWTSL = pingRecord.mWTSL;
                return;
            }

            for (int i = 0; i < holdList.size(); i++) {
                JSONObject holdData = (JSONObject) holdList.get(i);
                String tempStockCode = holdData.getAsString("63"); // 持仓合约
                String tempTradeCode = holdData.getAsString("54"); // 持仓市场
                String holdMmlb = holdData.getAsString("112"); // 持仓买卖类别
                // 与委托方向相反的持仓
                char createDirection = pingRecord.mMMLB == '1' ? '0' : '1';

                if (pingRecord.mStockCode.equalsIgnoreCase(tempStockCode) && pingRecord.mMarketCode.equalsIgnoreCase(tempTradeCode)
                    && createDirection == holdMmlb.charAt(0)) {
                    mTradeRecordZDWTPJ.mStockCode = tempStockCode;
                    mTradeRecordZDWTPJ.mMarketCode = tempTradeCode;
                    mTradeRecordZDWTPC.mStockCode = tempStockCode;
                    mTradeRecordZDWTPC.mMarketCode = tempTradeCode;
                    mTradeRecordZDWT.mStockCode = tempStockCode;
                    mTradeRecordZDWT.mMarketCode = tempTradeCode;

                    // In pingjin markets, key "742" starting with '2' feeds the close-today leg
                    // (kpbz '2'); anything else, or a missing key, feeds the close leg (kpbz '1').
                    // Other markets use the close leg only.
                    if (PbTradeData.IsTradeMarketSupportPingJin(pingRecord.mMarketCode)) {
                        String jsonValue = holdData.getAsString("742");
                        char currentValue = '1';
                        if (jsonValue != null && !jsonValue.isEmpty()) {
                            currentValue = jsonValue.charAt(0);
                        }
                        boolean isPingjin = currentValue == '2';

                        if (isPingjin) {
                            mTradeRecordZDWTPJ.mWTPrice = pingRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = pingRecord.mWTPrice;

                            // 平今数量
                            pjCount = (int) PbSTD.StringToValue(holdData.getAsString("137"));
                            mTradeRecordZDWTPJ.mKPBZ = '2';
                            mTradeRecordZDWTPJ.mMMLB = pingRecord.mMMLB;
                            mTradeRecordZDWT.mKPBZ = pingRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB = pingRecord.mMMLB;

                            mTradeRecordZDWTPJ.mGDZH = pingRecord.mGDZH;
                            mTradeRecordZDWTPJ.mXWH = pingRecord.mXWH;
                            mTradeRecordZDWTPJ.mSJType = pingRecord.mSJType;
                            mTradeRecordZDWT.mGDZH = pingRecord.mGDZH;
                            mTradeRecordZDWT.mXWH = pingRecord.mXWH;
                            mTradeRecordZDWT.mSJType = pingRecord.mSJType;
                        } else {
                            mTradeRecordZDWTPC.mWTPrice = pingRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = pingRecord.mWTPrice;
                            // 平仓数量
                            pcCount = (int) PbSTD.StringToValue(holdData.getAsString("137"));
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = pingRecord.mMMLB;
                            mTradeRecordZDWT.mKPBZ = pingRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB = pingRecord.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = pingRecord.mGDZH;
                            mTradeRecordZDWTPC.mXWH = pingRecord.mXWH;
                            mTradeRecordZDWTPC.mSJType = pingRecord.mSJType;
                            mTradeRecordZDWT.mGDZH = pingRecord.mGDZH;
                            mTradeRecordZDWT.mXWH = pingRecord.mXWH;
                            mTradeRecordZDWT.mSJType = pingRecord.mSJType;
                        }
                    } else {
                        mTradeRecordZDWTPC.mWTPrice = pingRecord.mWTPrice;
                        mTradeRecordZDWT.mWTPrice = pingRecord.mWTPrice;
                        // 平仓数量
                        pcCount = (int) PbSTD.StringToValue(holdData.getAsString("137"));
                        mTradeRecordZDWTPC.mKPBZ = '1';
                        mTradeRecordZDWTPC.mMMLB = pingRecord.mMMLB;
                        mTradeRecordZDWT.mKPBZ = pingRecord.mKPBZ;
                        mTradeRecordZDWT.mMMLB = pingRecord.mMMLB;
                        mTradeRecordZDWTPC.mGDZH = pingRecord.mGDZH;
                        mTradeRecordZDWTPC.mXWH = pingRecord.mXWH;
                        mTradeRecordZDWTPC.mSJType = pingRecord.mSJType;
                        mTradeRecordZDWT.mGDZH = pingRecord.mGDZH;
                        mTradeRecordZDWT.mXWH = pingRecord.mXWH;
                        mTradeRecordZDWT.mSJType = pingRecord.mSJType;
                    }
                    hasThisStock = true;
                }
            }
            // No matching holding: the open leg takes the whole order.
            if (!hasThisStock) {
                // 无对应持仓，全部开仓
                mTradeRecordZDWT.mStockCode = pingRecord.mStockCode;
                mTradeRecordZDWT.mMarketCode = pingRecord.mMarketCode;
                mTradeRecordZDWT.mWTSL = pingRecord.mWTSL;
                mTradeRecordZDWT.mWTPrice = pingRecord.mWTPrice;
                mTradeRecordZDWT.mKPBZ = pingRecord.mKPBZ;
                mTradeRecordZDWT.mMMLB = pingRecord.mMMLB;
                mTradeRecordZDWT.mGDZH = pingRecord.mGDZH;
                mTradeRecordZDWT.mXWH = pingRecord.mXWH;
                mTradeRecordZDWT.mSJType = pingRecord.mSJType;
            }
        }

        int kpslAfter = (int) PbSTD.StringToValue(pingRecord.mWTSL);
        // Close-today first, with 5 close-today and 3 close held. An order of 6 gives 5
        // close-today and 1 close; an order of 4 gives 4 and 0; an order of 10 gives 5 and 3.
        if (pingJinFirst) {
            if (kpslAfter < pjCount + pcCount) {
                if (kpslAfter <= pjCount) {
                    // 委托数量不超过平今数量，全部平今
                    pcCount = 0;
                    pjWTSL = kpslAfter;
                } else {
                    pcCount = kpslAfter - pjCount;
                    pjWTSL = pjCount;
                }
            } else {
                pjWTSL = pjCount;
            }
        } else {
            // Close first, same holdings: an order of 6 gives 3 close and 3 close-today; an order
            // of 2 gives 2 close and none close-today; an order of 10 again gives 3 and 5.
            if (kpslAfter < pjCount + pcCount) {
                if (kpslAfter > pcCount) {
                    pjWTSL = kpslAfter - pcCount;
                } else {
                    // 委托数量不超过平仓数量，全部平仓
                    pcCount = kpslAfter;
                }
            } else {
                pjWTSL = pjCount;
            }
        }

        // 剩余部分开仓
        int kpsl2 = kpslAfter - pjWTSL - pcCount;

        // The open leg is the remainder: 10 - 5 - 3 leaves 2 to open, while 6 leaves 0.
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(pjWTSL);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(pcCount);
        mTradeRecordZDWT.mWTSL = String.valueOf(kpsl2);

    }

    /**
     * 获取显示的报价方式列表
     * -
     *
     * @param marketID 市场ID
     */
    public ArrayList<String> getMarket(int marketID) {
        ArrayList<String> tradeType = new ArrayList<>();
        tradeType.clear();
        // Indices 0-2 of sKjbjTypesWP are left out, so list position p matches array index p + 3,
        // as getMCurrentKJBJContent expects. Non-WP markets get an empty list and leave
        // tradeModeFlag unchanged.
        if (PbDataTools.isWPMarket(marketID)) {
            // 外盘
            tradeModeFlag = 11;
            for (int i = 0; i < PbQqSJPopWindow.sKjbjTypesWP.length; i++) {
                if (i > 2) {
                    tradeType.add(PbQqSJPopWindow.sKjbjTypesWP[i]);
                }
            }
        }
        return tradeType;
    }


    /**
     * 报价方式类别，11 为外盘
     * -
     */
    private int tradeModeFlag = 2;

    /**
     * 获取当前报价方式文字显示
     * -
     */
    public String getMCurrentKJBJContent(int position) {
        // Position 0 selects index 3 of both arrays. An index at or past the length of sKjbjModeWP
        // clears the text but keeps the mode, and with a flag other than 11 the last text comes
        // back unchanged.
        if (tradeModeFlag == 11) {
            // 外盘
            int offsetIndex = 3;
            if ((position + offsetIndex) >= PbQqSJPopWindow.sKjbjModeWP.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeWP[position + offsetIndex];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesWP[position + offsetIndex];
            }
        }
        return mCurrentKJBJContent;
    }

    /**
     * 是否包含合约编号
     * -
     */
    public boolean hasContractId() {
        boolean hasContractId = false;
        // A quote contract takes precedence: if mOptionData exists with an empty code, the trade
        // item is not consulted.
        if (mOptionData != null) {
            if (!TextUtils.isEmpty(mOptionData.ContractID)) {
                hasContractId = true;
            }
        } else if (mTradeOptionData != null) {
            if (!TextUtils.isEmpty(mTradeOptionData.tradeCode)) {
                hasContractId = true;
            }
        }
        return hasContractId;
    }

    /**
     * 委托前判断交易连接状态
     * -
     */
    public boolean wtPrehandleTradeConnected() {
        // Asks PbTradeReconnectManager about the current trade cid; both requestWT overloads stop
        // when this is false.
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        PbTradeReconnectManager tradeReconnectManager = PbTradeReconnectManager.getInstance();
        return tradeReconnectManager.wtPrehandleTradeConnected(cid);
    }

    /**
     * Click handler for the dialog in checkContractTradable; it has no body.
     */
    private static void onDialogConfirmed(View view) {

    }

    /**
     * The three deprecated request methods keep empty bodies, so calling them has no effect.
     */
    @Deprecated
    public void requestHoldStock(String contractId, String marketId) {
    }

    // 查询当日成交
    @Deprecated
    public void requestDRCJ() {
    }

    // 查询当日委托
    @Deprecated
    public void requestDRWT() {
    }

    @Override
    public boolean onPreProcessMsg(JSONObject mainContent, int requestId, int errorNo, int errorInfo, int status, int subCode, int cid) {
        // Returns true for every message without reading it. The remaining listener callbacks are
        // empty, so messages from the handler registered in setHandler change nothing here.
        return true;
    }

    @Override
    public void onDataPush(JSONObject mainContent, int requestId, int type, int errorNo, int errorInfo, int status, int subCode) {

    }

    @Override
    public void onDataRepReturn(JSONObject mainContent, int requestId, int type, int errorNo, int errorInfo, int status, int subCode) {

    }

    @Override
    public void onDataAllReturn(JSONObject mainContent, int requestId, int type, int errorNo, int errorInfo, int status, int subCode) {

    }

    @Override
    public void onDataTimeOut(JSONObject mainContent, int requestId, int type, int errorNo, int errorInfo, int status, int subCode) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject mainContent, int requestId, int type, int errorNo, int errorInfo, int status, int subCode) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject mainContent, int requestId, int type, int errorNo, int errorInfo, int status, int subCode) {

    }
}
