/*
 * Holds the state and request logic for an order-entry page that trades futures and options
 * contracts and can attach stop orders. The page and its view holder read and write the public
 * fields directly. These fields hold the current contract's quote record, the price mode, the
 * FOK/FAK flags and the request sequence numbers. The constructor loads settings from preference
 * keys. setStockData or updateOptionDataForResume then loads a contract, refreshDWBZJ loads its
 * tick size, and setPriceEditContent or getMarket with getMCurrentKJBJContent turn a chosen price
 * label into mSellWTPriceMode. requestWT sends one order or splits it into chunks on the worker
 * thread, and postStopOrder builds a JSON stop-order payload tied to a preset order id.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeZSOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnFOKFAKChangeListener;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeZSOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeOrderParam;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Implements OnHandlerMsgListener, but every callback body here is empty and onPreProcessMsg
 * returns true. The listener is only registered once setHandler has been called.
 */
public class TradeZSOrderManager implements OnHandlerMsgListener {
    /**
     * Set by setHandler and passed as-is to PbYunJYManager.getInstance in getYunTradeTjdNum and
     * getYunTradeZszyNum, so call setHandler before those getters.
     */
    private TradeDetailHandler detailHandler;
    private OnFOKFAKChangeListener fokFakListener;
    // 交易请求流水号
    public int[] mRequestCode;
    public ArrayList<Integer> mKJFSRequestCodeArray;
    public boolean mIsJC;

    /**
     * Maps the sequence number of each chunk of a split order to that chunk's amount string. It is
     * cleared before each split and then filled by sendSplitOrders on the worker thread.
     */
    public HashMap<Integer, String> mWTRequestCodeArray;
    /**
     * Cleared at the start of every requestWT call, so it only ever describes the latest order.
     */
    public ArrayList<String> mTradeWTBHArray;
    /**
     * Cleared together with mTradeWTBHArray at the start of every requestWT call.
     */
    public ArrayList<String> mTradeWTSLArray;
    public String mCurrentWTSL; // 当前委托数量

    /**
     * Label of the price mode last picked through getMCurrentKJBJContent. It becomes the empty
     * string when the picked index falls past the end of the market's table.
     */
    public String mCurrentKJBJContent;
    /**
     * Replaced wholesale by updateZJData with the object that the current trade data returns from
     * GetMoney.
     */
    public JSONObject mMoney;
    /**
     * Loaded by getTradeSettings from the Is_AUTO_STORAGE_SET_QH preference, defaulting to false.
     */
    public boolean mbTradeModeAuto;
    /**
     * Together with mbFak, this feeds PbTradeOrderParam.getPriceParam in requestKMSL and
     * requestWT. Both flags are cleared by resetFOKFAKStatus, and also by setPriceEditContent
     * whenever a mode outside -1..4 is chosen with surplus off.
     */
    public boolean mbFok;
    public boolean mbFak;
    public int mStatusPC;
    public int mStatusInCC;
    // 最小价格变动的显示字符串
    public String mStrMinStep;
    /**
     * Not assigned in this class. requestWT copies it into every order it sends, so callers must
     * set it before submitting.
     */
    public char mMMLB;
    /**
     * Like mMMLB, it must be set by the caller before requestWT, which passes it unchanged into
     * each order or chunk.
     */
    public char mKPBZ;
    /**
     * Passed with sessionId into every quote, funds, order and quantity request this manager
     * issues.
     */
    private int accountId;
    private int sessionId;
    /**
     * Only assigned in the constructor. submitSplitOrders runs every chunked order on it.
     */
    protected ExecutorService mWorkerThread;

    /**
     * Price sent by requestWT. It is set by callers and copied into the snapshot that is used for
     * split chunks.
     */
    public String mWTPrice; // 委托价格

    static private volatile TradeZSOrderManager instance = null;
    /**
     * Created lazily by submitTask on first use, and kept for later tasks.
     */
    private ExecutorService singleExecutor;

    /**
     * Defaults to 0.01 and is reset and reloaded by refreshDWBZJ. getPriceByStep uses it to move a
     * quote price by one tick.
     */
    public float mMinPriceStep;// 最小价格变动
    public String mSJPrice;

    public boolean mIsWTCDSucess;
    /**
     * The price mode. In getEditPriceText, -1 takes the typed price and 0 to 4 pick quote fields.
     * Larger values come from the per-market tables in PbQqSJPopWindow, and setPriceEditContent
     * disables the +/- buttons and FOK/FAK for them. getSellEntrustPriceMode and
     * loadEntrustPriceMode overwrite it from preferences.
     */
    public int mSellWTPriceMode;
    /**
     * Refreshed from the DefaultOrderMode_CHAOYI_QH preference by loadSurplusMode and
     * getIsSurplus. When true, it changes both the label shown and the price resolved for modes 0
     * to 2.
     */
    public boolean mbIsChaoYiUse;
    /**
     * Fixed to "1" in initFields. It is sent with every order and quantity request and used to
     * look up the shareholder account.
     */
    public String mTbbz;
    /**
     * isZSOrderModeBuyOpen treats 0 as buy-open. The stop helpers subtract or add spreads on that
     * basis, and postStopOrder picks the attached and closing order directions from it.
     */
    public int m2Key3CheckModule;
    /**
     * Holds 0 or 1 and is loaded by getTradeSettings. Any stored value other than 1 becomes 0.
     */
    public int mKeysMode;
    /**
     * Step used to change the order amount, loaded from DefaultOrderCount_AddNum_QH with a default
     * of 1.
     */
    public int mAmountChangeNum;

    /**
     * Decimal count passed to getPriceByStep. It is fixed at 2 here.
     */
    public int mPriceDotLen;
    public int[] mKMSL;
    /**
     * Internal market code that selects which pair of PbQqSJPopWindow label and mode tables to
     * read. setPriceEditContent and getMarket set it, and getMCurrentKJBJContent reads it. It
     * starts at 2, and if no market test matches it keeps its previous value.
     */
    private int marketType;
    public ArrayList<PbFutureOption> mQQCCList;
    /**
     * The three local records are created once in initFields. The null checks there always pass on
     * first construction because the fields start out null.
     */
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    /**
     * Parsed from the matching contract's strDWBZJ in refreshDWBZJ. It stays 0 when no contract is
     * loaded or none matches.
     */
    public float mDWBZJ;
    /**
     * Quote record of the current contract. Most methods return early when it is null.
     * requestKMSL, requestYunZSKC and hasContractId read it directly, so a contract must be loaded
     * before they run.
     */
    public PbStockRecord mOptionData;
    /**
     * Code identity of the current contract. requestHQPushData and updateOptionDataForResume set
     * it, and setPriceEditContent does nothing while it is null.
     */
    public PbCodeInfo mOptionCodeInfo;
    public List<PbTradeZJRecord> m_ZJDataList;
    /**
     * Read by position in getRawSearchResult and getSearchResult.
     */
    public ArrayList<PbStockSearchDataItem> mSearchResultList;
    /**
     * Built by initSearchStockList and then pruned by removeUnsupportedSearchItems.
     */
    public ArrayList<PbStockSearchDataItem> mSearchStockList;

    public boolean mbKJFSRuning, mIsWTBack;
    public boolean mbInitInputAmount;

    /**
     * initFields runs first and loads preference-backed settings. It does not read the ids or the
     * worker thread, which are assigned afterwards.
     */
    public TradeZSOrderManager(int accountId, int sessionId, ExecutorService workerThread) {
        initFields();
        this.accountId = accountId;
        this.sessionId = sessionId;
        this.mWorkerThread = workerThread;
    }

    /**
     * Resets every field to its default, then reloads the preference-backed settings.
     */
    private void initFields() {
        mKeysMode = 0;
        m2Key3CheckModule = 0;
        mbTradeModeAuto = false;
        mOptionCodeInfo = null;
        mOptionData = null;
        // Twenty slots are allocated. This class writes slot 1 for the quote subscription, slot 5
        // for a single order, and slots 6 and 8 for the two quantity queries.
        mRequestCode = new int[20];// 初始化请求流水数
        m_ZJDataList = new ArrayList<PbTradeZJRecord>();
        mbFok = false;
        mbFak = false;
        mIsJC = false;
        mCurrentKJBJContent = "";
        mSellWTPriceMode = -1;
        mbIsChaoYiUse = false;
        mStatusPC = 0;
        mStatusInCC = 0;

        mMinPriceStep = 0.01f;
        mStrMinStep = "";
        mPriceDotLen = 2;
        mAmountChangeNum = 1;

        marketType = 2;

        mSearchResultList = new ArrayList<PbStockSearchDataItem>();
        mSearchStockList = new ArrayList<PbStockSearchDataItem>();
        mbKJFSRuning = false;
        mIsWTBack = true;

        mWTRequestCodeArray = new HashMap<Integer, String>();
        mKJFSRequestCodeArray = new ArrayList<Integer>();
        mKMSL = new int[4];

        mMoney = new JSONObject();
        if (mTradeRecordZDWTPC == null) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        if (mTradeRecordZDWTPJ == null) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        if (mTradeRecordZDWT == null) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        mbInitInputAmount = false;
        mTradeWTBHArray = new ArrayList<String>();
        mTradeWTSLArray = new ArrayList<String>();
        mTbbz = String.valueOf('1');
        PbLog.d("TaoBao", "trade data manager init. tbbz:" + mTbbz);

        // Runs last so that the preference values replace the defaults written above for
        // mKeysMode, mAmountChangeNum and mbTradeModeAuto.
        getTradeSettings();
    }

    /**
     * Registers this object on the handler with the argument 0. It must be called before the yun
     * getters, which pass detailHandler on.
     */
    public void setHandler(TradeDetailHandler msgHandler) {
        detailHandler = msgHandler;
        detailHandler.addOnMsgListeners(this, 0);
    }

    /**
     * The QHOrderUiStyle value defaults to the global futures trade mode. Only 1 selects key mode
     * 1, so a stored 2 falls back to 0. The amount step and the auto-save flag come from two
     * further keys.
     */
    public void getTradeSettings() {
        PbPreferenceEngine engine = PbPreferenceEngine.getInstance();
        int defaultMode = PbGlobalData.getInstance().getDefaultQhTradeMode();
        int orderMode = engine.getInt("MySettingConfig", "QHOrderUiStyle", defaultMode);
        switch (orderMode) {
            case 0:
                mKeysMode = 0;
                break;
            case 1:
                mKeysMode = 1;
                break;
            default:
                mKeysMode = 0;
                break;
        }
        String amountKey = "DefaultOrderCount_AddNum_QH";
        mAmountChangeNum = engine.getInt("MySettingConfig", amountKey, 1);
        // 是否自动存盘
        mbTradeModeAuto = engine.getBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
    }

    /**
     * Stores the order direction mode that the stop helpers and postStopOrder read through
     * m2Key3CheckModule.
     */
    public void setOrderMode(int mode) {
        m2Key3CheckModule = mode;
    }

    /**
     * 根据价格设置获取初始价格
     */
    public String getPriceBySettings(int priceType, PbStockRecord stockData, char wtlb, boolean is4Key) {
        // Chooses a starting price string from quote fields by priceType. Case 0 reads field 72
        // for wtlb '1' and field 73 otherwise, and case 2 swaps them. Cases 1, 3 and 4 read fields
        // 5, 70 and 71. Any other priceType gives the empty string. For example, priceType 2 with
        // wtlb '0' returns field 72.
        String result = "";
        switch (priceType) {
            case 0: {
                // is4Key picks between DefaultQuanPingMode_CHAOYI_QH and
                // DefaultKJFSMode_CHAOYI_QH. Only case 0 consults this surplus setting.
                boolean isChaoyi = is4Key ? PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH",
                        false) :
                        PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH",
                                false);
                if (wtlb == '1') {
                    result = PbViewTools.getStringByFieldID(stockData, 72);
                    if (isChaoyi) {
                        // With the surplus setting on, the quote is moved by mMinPriceStep through
                        // getPriceByStep. The direction flag is false for side '1' here and true
                        // for the other side below.
                        result = PbViewTools.getPriceByStep(result, mMinPriceStep, false, mPriceDotLen);
                    }
                } else {
                    result = PbViewTools.getStringByFieldID(stockData, 73);
                    if (isChaoyi) {
                        result = PbViewTools.getPriceByStep(result, mMinPriceStep, true, mPriceDotLen);
                    }
                }
                break;
            }
            case 1:
                result = PbViewTools.getStringByFieldID(stockData, 5);
                break;
            case 2:
                if (wtlb == '1') {
                    result = PbViewTools.getStringByFieldID(stockData, 73);
                } else {
                    result = PbViewTools.getStringByFieldID(stockData, 72);
                }
                break;
            case 3:
                result = PbViewTools.getStringByFieldID(stockData, 70);
                break;
            case 4:
                result = PbViewTools.getStringByFieldID(stockData, 71);
                break;

            default:
                break;
        }
        return result;
    }


    public int getKeyMode() {
        return mKeysMode;
    }

    public int getTradeAmountChangeNum() {
        return mAmountChangeNum;
    }

    public int getOrderMode() {
        return m2Key3CheckModule;
    }

    /**
     * True only for mode 0. postStopOrder uses this to choose the Direction values it writes.
     */
    public boolean isZSOrderModeBuyOpen() {
        return m2Key3CheckModule == 0;
    }

    /**
     * Clears only the flags. Callers must refresh the view themselves, as requestWT does with
     * invalidateFAKFOK.
     */
    public void resetFOKFAKStatus() {
        mbFak = false;
        mbFok = false;
    }

    /**
     * Defaults to mode 0 when the preference is missing.
     */
    public void loadEntrustPriceMode() {
        PbPreferenceEngine engine = PbPreferenceEngine.getInstance();
        mSellWTPriceMode = engine.getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
    }

    /**
     * Copies the stored surplus flag into mbIsChaoYiUse without touching the view.
     */
    public void loadSurplusMode() {
        PbPreferenceEngine engine = PbPreferenceEngine.getInstance();
        boolean bChaoyi = engine.getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        mbIsChaoYiUse = bChaoyi;
    }

    /**
     * Delegates with detailHandler, which is null until setHandler has run.
     */
    public int getYunTradeTjdNum() {
        return PbYunJYManager.getInstance(detailHandler).getYunTradeTjdNum();
    }

    public int getYunTradeZszyNum() {
        return PbYunJYManager.getInstance(detailHandler).getYunTradeZszyNum();
    }

    /**
     * Copies code, market, group offset and name from the search item into a new PbCodeInfo and
     * leaves its other fields at their defaults. It returns null when the position is invalid.
     */
    public PbCodeInfo getSearchResult(int position) {
        PbStockSearchDataItem searchItem = getRawSearchResult(position);
        if (searchItem == null) {
            return null;
        }

        PbCodeInfo selectedCode = new PbCodeInfo();
        selectedCode.ContractID = searchItem.code;
        selectedCode.MarketID = searchItem.market;
        selectedCode.GroupOffset = searchItem.groupOffset;
        selectedCode.ContractName = searchItem.name;
        return selectedCode;
    }

    public PbStockSearchDataItem getRawSearchResult(int position) {
        if (PbTradeDetailUtils.isListEmpty(mSearchResultList)) {
            return null;
        }

        // Accepts positions 0 through size-1. With three results, position 3 or -1 returns null.
        if (position < 0 || position > mSearchResultList.size() - 1) {
            return null;
        }

        PbStockSearchDataItem result = mSearchResultList.get(position);
        return result;
    }

    /**
     * Reloads the mode from preferences on every call. This overwrites any mode set by
     * setPriceEditContent or getMCurrentKJBJContent.
     */
    public int getSellEntrustPriceMode() {
        PbPreferenceEngine engine = PbPreferenceEngine.getInstance();
        mSellWTPriceMode = engine.getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        return mSellWTPriceMode;
    }

    /**
     * A single-thread executor runs the submitted tasks one at a time, in submission order.
     */
    private void submitTask(Runnable task) {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.submit(task);
    }

    /**
     * 实时资金查询
     */
    public void requestZJ() {
        // Asks the current trade data for a funds refresh. The sequence number this call returns
        // is not stored.
        PbJYDataManager jyDataManager = PbJYDataManager.getInstance();
        jyDataManager.Request_Money(-1, accountId, sessionId, "", "");
    }

    /**
     * 判断合约是否支持交易
     * @param contractID 交易合约代码
     */
    private boolean checkContractSupported(String contractID) {
        // For an empty contract code, shows a non-cancelable dialog on the current activity whose
        // confirm button runs the empty onDialogNegative, and reports false so requestWT stops.
        if (TextUtils.isEmpty(contractID)) {
            new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder().setMsg("该合约暂不支持交易").setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("确认", v -> onDialogNegative(v))
                    .show();
            return false;
        }
        return true;
    }

    /**
     * 获取当前报价方式对应的市价委托类型
     */
    public char getSJType() {
        // Maps the current mSellWTPriceMode to a market-order type through PbTradeOrderParam.
        // requestWT sends this value with every order.
        return PbTradeOrderParam.getQhShwtType(mSellWTPriceMode);
    }

    /**
     * 获取可开可平数
     */
    public void requestKMSL(String buyNum, String SellNum, PbStockRecord stockData, char wtlb) {
        // Does nothing unless trade data exists, the user is logged in, and stockData is non-null.
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) return;
        if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            return;
        }
        if (stockData == null) return;

        String bigMarket = PbTradeData.GetTradeMarketFromHQMarket(stockData.MarketID, stockData.GroupOffset);
        String bigGddm = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(bigMarket, mTbbz);
        String bigXwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(bigMarket);
        // Price kind, validity and fill type are derived from the price mode and the FOK/FAK
        // flags, the same way requestWT derives them.
        PbTradeOrderParam param = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglb = param.jglb, yxq = param.yxq, cjlx = param.cjlx;
        // The exchange contract id is taken from mOptionData rather than from stockData, so
        // mOptionData must be loaded before this call.
        String tradeStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockData.ContractID, mOptionData.ExchContractID, stockData.MarketID);
        // Sends the '0' query when buyNum is neither "0" nor "----", or whenever wtlb is '1'. For
        // example, buyNum "0" with wtlb '0' skips it. The sequence number goes into slot 6.
        if ((!buyNum.equalsIgnoreCase("0") && !buyNum.equalsIgnoreCase("----")) || (wtlb == '1')) {
            mRequestCode[6] = PbJYDataManager.getInstance().Request_KMSL(-1, accountId, sessionId, bigMarket, tradeStockCode, '0', '0', buyNum, bigGddm, bigXwh, 0, wtlb, jglb, yxq, cjlx, null, mTbbz);
        }
        // Mirror of the check above for the '1' query. Its sequence number goes into slot 8.
        if ((!SellNum.equalsIgnoreCase("0") && !SellNum.equalsIgnoreCase("----")) || (wtlb == '1')) {
            mRequestCode[8] = PbJYDataManager.getInstance().Request_KMSL(-1, accountId, sessionId, bigMarket, tradeStockCode, '1', '0', SellNum, bigGddm, bigXwh, 0, wtlb, jglb, yxq, cjlx, null, mTbbz);
        }
    }

    /**
     * 获取是否超一功能开启的状态
     */
    public boolean getIsSurplus() {
        // Rereads the preference on every call, so the returned flag and mbIsChaoYiUse always
        // match the stored setting.
        loadSurplusMode();
        return mbIsChaoYiUse;
    }

    /**
     * 设置报价方式的内容
     */
    public void setPriceEditContent(String content, EditText etCurrentPrice, PbTradeOrderCodePriceKeyBoard priceAdapter, PbTradeZSOrderViewHolder viewHolder) {
        // Maps the chosen price label to a mode, then updates the price editor and keyboard. It
        // first classifies the contract into an internal market code, then finds the label in that
        // market's label table with PbSTD.IsHave. The mode at the same index of the parallel mode
        // table becomes mSellWTPriceMode. An empty label or one not found gives -1.
        if (null == mOptionCodeInfo) {
            return;
        }
        // This local string shadows the marketType field, so the field is only changed through
        // this.marketType. If no test matches, the previous code and its tables stay in use.
        String marketType = getTradeMarketCode();
        // The market-id tests for the two option markets run before the trade-market tests, so
        // they win when both would match.
        if (PbDataTools.isMarketIdSZGPQQ(mOptionCodeInfo.MarketID)) {
            this.marketType = 3;
        } else if (PbDataTools.isMarketIdSHGPQQ(mOptionCodeInfo.MarketID)) {
            this.marketType = 2;
        } else if (PbDataTools.isTradeMarketSHFE(marketType)) {
            this.marketType = 4;
        } else if (PbDataTools.isTradeMarketDCE(marketType)) { //大连
            this.marketType = 5;
        } else if (PbDataTools.isTradeMarketGFEX(marketType)) { //广州
            this.marketType = 21;
        } else if (PbDataTools.isTradeMarketCZCE(marketType)) { //郑州
            // The same trade market splits into code 14 or code 6 depending on
            // isMarketIdCZCE_QHQQ.
            if (PbDataTools.isMarketIdCZCE_QHQQ(mOptionCodeInfo.MarketID))
                this.marketType = 14;
            else
                this.marketType = 6;
        } else if (PbDataTools.isTradeMarketCFFEX(marketType)) {//中金所
            this.marketType = 7;
        } else if (PbDataTools.isTradeMarketINE(marketType)) {//能源中心
            this.marketType = 10;
        }
        if (this.marketType == 3) {
            // If the label sits at index 3 of sKjbjTypesSZ, the mode becomes sKjbjModeSZ[3]. A
            // miss returns a negative index and leaves -1.
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZ[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (this.marketType == 2) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (this.marketType == 4) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (this.marketType == 5) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesDLQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeDLQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (this.marketType == 21) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesGZQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeGZQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (this.marketType == 6) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (this.marketType == 14) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQHQQ, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQHQQ[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (this.marketType == 7) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZJQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZJQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (this.marketType == 10) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHNYZX, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHNYZX[index];
            } else {
                mSellWTPriceMode = -1;
            }
        }
        // With the surplus option on, the label is always taken from the SH list for every market,
        // for any non-negative mSellWTPriceMode. The last character is then
        // replaced by "超一".
        if (mbIsChaoYiUse && mSellWTPriceMode >= 0) {
            content = PbQqSJPopWindow.sKjbjTypesSH[mSellWTPriceMode];
            content = content.substring(0, content.length() - 1) + "超一";
        }
        // The text shown is the surplus label when one was built, and the caller's label
        // otherwise.
        etCurrentPrice.setText(content);
        // For a mode outside -1..4 with surplus off, both FOK and FAK are cleared and the
        // keyboard's FOK/FAK keys and the +/- buttons are disabled. For example, mode 7 takes this
        // path. priceAdapter may be null, but viewHolder may not.
        if (mSellWTPriceMode != -1 && mSellWTPriceMode != 0 && mSellWTPriceMode != 1 && mSellWTPriceMode != 2
                && mSellWTPriceMode != 3 && mSellWTPriceMode != 4 && !mbIsChaoYiUse) {
            mbFok = false;
            mbFak = false;
            viewHolder.showFOK(mbFok, priceAdapter);
            viewHolder.showFAK(mbFak, priceAdapter);
            if (priceAdapter != null)
                priceAdapter.setFOKFAKEnabled(false);
            viewHolder.setPriceAddAndMinusBtnEnable(false);
        } else {
            // Modes -1 to 4, or any mode with surplus on, re-enable FOK/FAK and the +/- buttons
            // and reset the keyboard's market-price list selection to -1.
            if (priceAdapter != null) {
                priceAdapter.setFOKFAKEnabled(true);
                priceAdapter.setSJListAdapterSelectIndex(-1);
            }
            viewHolder.setPriceAddAndMinusBtnEnable(true);
        }
        // This runs after the enabling above, so in surplus mode with modes 0 to 4 the keyboard's
        // surplus toggle ends up disabled.
        if (mSellWTPriceMode >= 0 && mSellWTPriceMode <= 4 && mbIsChaoYiUse && priceAdapter != null) {
            priceAdapter.setChaoYiEnable(false);
        }
    }

    /**
     * Resolves the price to submit from the mode and the surplus flag. It returns "" without a
     * contract. isBigBuyOpen is unboxed, so it must not be null.
     */
    private String getEditPriceText(EditText priceEdit, Boolean isBigBuyOpen) {
        String price = "";
        if (mOptionData == null) {
            return price;
        }
        // In surplus mode, modes 0 and 2 read one quote field, falling back to the other when it
        // is empty, and then shift it one tick. The flag is true for the isBigBuyOpen side. Mode 1
        // uses field 5 with field 73 as the fallback. In surplus mode any other mode, including
        // -1, leaves "". With surplus off and mode -1, the typed text is used.
        if (mSellWTPriceMode == -1 || mbIsChaoYiUse) {
            // 自定义报价或超一
            if ((mSellWTPriceMode == 0 || mSellWTPriceMode == 2) && mbIsChaoYiUse) {
                if (isBigBuyOpen) {
                    price = PbViewTools.getStringByFieldID(mOptionData, 73);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(mOptionData, 72);
                    }
                    price = PbViewTools.getPriceByStep(price, mMinPriceStep, true, mPriceDotLen);
                } else {
                    price = PbViewTools.getStringByFieldID(mOptionData, 72);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(mOptionData, 73);
                    }
                    price = PbViewTools.getPriceByStep(price, mMinPriceStep, false, mPriceDotLen);
                }
            } else if (mSellWTPriceMode == 1 && mbIsChaoYiUse) {
                price = PbViewTools.getStringByFieldID(mOptionData, 5);
                if (price.isEmpty()) {
                    price = PbViewTools.getStringByFieldID(mOptionData, 73);
                }
                if (isBigBuyOpen) {
                    price = PbViewTools.getPriceByStep(price, mMinPriceStep, true, mPriceDotLen);
                } else {
                    price = PbViewTools.getPriceByStep(price, mMinPriceStep, false, mPriceDotLen);
                }
            } else if (!mbIsChaoYiUse) {
                price = priceEdit.getText().toString();
            }
        } else {
            // Without surplus, modes 0 and 2 take field 73 first for the isBigBuyOpen side and
            // field 72 first otherwise, each falling back to the other. Mode 1 takes field 5 or
            // 73, and modes 3 and 4 take fields 70 and 71. Higher modes give "".
            switch (mSellWTPriceMode) {
                case 0:
                case 2:
                    price = priceEdit.getText().toString();
                    if (isBigBuyOpen) {
                        price = PbViewTools.getStringByFieldID(mOptionData, 73);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(mOptionData, 72);
                        }
                    } else {
                        price = PbViewTools.getStringByFieldID(mOptionData, 72);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(mOptionData, 73);
                        }
                    }
                    break;
                case 1:
                    price = PbViewTools.getStringByFieldID(mOptionData, 5);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(mOptionData, 73);
                    }
                    break;
                case 3:
                    price = PbViewTools.getStringByFieldID(mOptionData, 70);
                    break;
                case 4:
                    price = PbViewTools.getStringByFieldID(mOptionData, 71);
                    break;
                default:
                    break;
            }
        }
        return price;
    }

    //设置fokfak监听
    public void setFokfakListener(OnFOKFAKChangeListener listener) {
        fokFakListener = listener;
    }

    /**
     * 获取合约的行情数据
     */
    public boolean getQHStockHQData(PbStockRecord HQData, PbCodeInfo codeInfo, boolean bExpand) {
        // Rejects a null record, market id 0, or an empty code without a lookup. Otherwise it
        // fills HQData in place from the quote cache using the code's GroupFlag. bExpand is not
        // read.
        boolean bRet = false;
        short marketId = codeInfo.MarketID;
        String code = codeInfo.ContractID;
        if (HQData == null || marketId == 0 || code == null || code.isEmpty()) {
            return false;
        }
        bRet = PbHQDataManager.getInstance().getHQData(HQData, marketId, code, codeInfo.GroupFlag);
        return bRet;
    }

    /**
     * Same checks as the PbCodeInfo overload, but it always passes 0 as the group flag.
     */
    public boolean getQHStockHQData(PbStockRecord HQData, short nMarketID, String code, boolean bExpand) {
        boolean bRet = false;
        if (HQData == null || nMarketID == 0 || code == null || code.isEmpty()) {
            return false;
        }
        bRet = PbHQDataManager.getInstance().getHQData(HQData, nMarketID, code, 0);
        return bRet;
    }

    /**
     * 生成缓存key
     *
     * @param cacheType 缓存的数据类型
     * @param query      查询内容
     * @return 处理完成的key
     */
    private String buildCacheKey(int cacheType, String query) {
        // Joins the type and the lower-cased query with "$". For example, type 3 and "AbC" give
        // "3$abc", so queries that differ only in case share a key.
        String result = "";
        result = cacheType + "$" + query.toLowerCase();
        return result;
    }

    /**
     * 向行情请求当前合约的推送数据
     */
    public void requestHQPushData(PbCodeInfo optionCode, ArrayList<PbCodeInfo> holdList) {
        // When holdList is given, the current contract is appended to the caller's own list. No
        // de-duplication is done, so a contract already in holdList is listed twice.
        ArrayList<PbCodeInfo> codeList = (holdList != null ? holdList : new ArrayList<PbCodeInfo>());

        // A null optionCode keeps the previously stored contract, which is then subscribed again.
        if (null != optionCode) {
            mOptionCodeInfo = optionCode;
        }
        if (mOptionCodeInfo != null && mOptionCodeInfo.ContractID != null) {
            codeList.add(mOptionCodeInfo);
        }

        PbJSONArray arrayCode = new PbJSONArray();
        for (int i = 0; i < codeList.size(); i++) {
            PbCodeInfo codeInfo = codeList.get(i);
            // Each contract becomes an object with the market id string under "2" and the contract
            // id under "3". All of them are gathered into one array under "1".
            PbJSONObject contractObject = new PbJSONObject();
            contractObject.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            contractObject.put("3", codeInfo.ContractID, false);
            arrayCode.add(contractObject.getString());
        }

        PbJSONObject paramJsonObject = new PbJSONObject();
        paramJsonObject.put("1", arrayCode.getString(), true);
        String paramInfo = paramJsonObject.toJSONString();

        // The subscription's sequence number is kept in slot 1.
        mRequestCode[1] = PbHQController.getInstance().HQSubscribe(accountId, sessionId, 0, paramInfo);

    }

    /**
     * 获取当前合约的交易市场
     */
    public String getTradeMarketCode() {
        // Returns null until mOptionData is loaded. Otherwise the trade market comes from its
        // market id and group offset.
        String tradeMarket = null;
        if (mOptionData == null)
            return tradeMarket;
        tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
        return tradeMarket;
    }

    /**
     * Returns null when there is no trade data or no contract loaded.
     */
    public String getTradeStockCode() {
        String tradeStockCode = null;
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
            return tradeStockCode;
        if (mOptionData == null)
            return tradeStockCode;
        tradeStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        return tradeStockCode;
    }

    /**
     * 判断返回的Tbbz是否为当前Tbbz或为空
     */
    private boolean isTbbzMatch(String responseTbbzString) {
        // Compares without regard to case and also accepts an empty response value. With mTbbz
        // "1", a response of "" or "1" matches and "2" does not.
        if (responseTbbzString.equalsIgnoreCase(mTbbz) || TextUtils.isEmpty(responseTbbzString)) {
            return true;
        }
        return false;
    }

    /**
     * 将行情模块中的股票数据加载到交易
     *
     * @param codeInfo 合约信息
     */
    public void setStockData(PbCodeInfo codeInfo) {

        // A null codeInfo leaves mOptionData untouched. A failed quote lookup clears mOptionData
        // before the name-table search.
        if (codeInfo == null) {
            return;
        }

        PbStockRecord hqData = new PbStockRecord();

        // When no quote is available, only static fields are filled from the name table.
        // Without a match mOptionData is left null. When the quote lookup succeeds, hqData is not
        // stored here.
        if (!getQHStockHQData(hqData, codeInfo, false)) {
            mOptionData = null;
            // Scans the market's name table in order and takes the first entry whose market and
            // contract id match. The id comparison ignores case.
            ArrayList<PbNameTableItem> nameTableArray = PbHQDataManager.getInstance().getNameTableArray(codeInfo.MarketID);
            if (nameTableArray != null) {
                int count = nameTableArray.size();
                PbNameTableItem nameTableItem;
                for (int i = 0; i < count; i++) {
                    nameTableItem = nameTableArray.get(i);
                    if (nameTableItem != null && nameTableItem.MarketID == codeInfo.MarketID) {
                        if (codeInfo.ContractID.equalsIgnoreCase(nameTableItem.ContractID)) {
                            // The empty record becomes mOptionData only when a match is found, and
                            // only its static fields are filled in.
                            mOptionData = hqData;
                            mOptionData.PriceDecimal = nameTableItem.PriceDecimal;
                            mOptionData.PriceRate = nameTableItem.PriceRate;
                            mOptionData.VolUnit = nameTableItem.VolUnit;
                            mOptionData.ContractName = nameTableItem.ContractName;
                            mOptionData.ContractID = nameTableItem.ContractID;
                            mOptionData.MarketID = nameTableItem.MarketID;
                            mOptionData.GroupCode = nameTableItem.GroupCode;
                            mOptionData.GroupOffset = nameTableItem.GroupOffset;
                            mOptionData.ExchContractID = nameTableItem.ExchContractID;
                            mOptionData.GroupOffset = nameTableItem.GroupOffset;
                            mOptionData.GroupFlag = nameTableItem.GroupFlag;
                            break;
                        }
                    }
                }
            }

            if (mOptionData == null) {
                return;
            }

            // Group info supplies trade fields and the four-element Start and End arrays. It also
            // replaces the GroupFlag copied from the name table. Market info only supplies the
            // market code.
            PbGroupInfoRecord groupRecord = PbHQDataManager.getInstance().searchMarketGroupInfo(mOptionData.MarketID, mOptionData.ContractID);
            PbMarketInfoRecord marketRecord = PbHQDataManager.getInstance().getMarketInfoByMarket(mOptionData.MarketID);
            if (marketRecord != null) {
                mOptionData.MarketCode = marketRecord.Code;
            }

            if (groupRecord != null) {
                mOptionData.TradeFields = groupRecord.TradeFields;
                PbSTD.memcpy(mOptionData.Start, groupRecord.Start, 4);
                PbSTD.memcpy(mOptionData.End, groupRecord.End, 4);
                mOptionData.GroupFlag = groupRecord.Flag;
            } else {
                PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + mOptionData.HQRecord.MarketID + ",code=" + mOptionData.HQRecord.ContractID);
            }
        }
    }

    /**
     * 初始化-查询列表
     * 优先使用交易数据中的查询列表，否则从全局搜索列表中筛选可交易合约
     */
    public void initSearchStockList() {
        // Rebuilds the list of contracts shown for searching. SP contracts are skipped in both
        // branches, and removeUnsupportedSearchItems runs after either one.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        ArrayList<PbStockSearchDataItem> stockList = tradeData.getSearchStockList();
        if (stockList != null && stockList.size() > 0) {
            mSearchStockList.clear();
            for (int i = 0; i < stockList.size(); i++) {
                PbStockSearchDataItem searchItem = stockList.get(i);
                boolean isSPContract = PbDataTools.isSPContract(searchItem.code);
                if (!isSPContract) {
                    mSearchStockList.add(searchItem);
                }
            }
        } else {
            ArrayList<PbStockSearchDataItem> searchCodeArray = null;
            try {
                // If the global search array call is interrupted, the exception is printed and the
                // array stays null, so the fallback adds nothing.
                searchCodeArray = PbGlobalData.getInstance().getSearchCodeArray();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ArrayList<PbTradeDataItem> tradeCodeList = tradeData.getCanTradeOptionList();
            if ((tradeCodeList != null) && (!tradeCodeList.isEmpty()) && (searchCodeArray != null) && (!searchCodeArray.isEmpty())) {
                int searchStockListCount = searchCodeArray.size();
                PbStockSearchDataItem searchItem;

                //由于是对比hqcode, 这里统一都转为小写
                HashMap<String, String> tradeCodeMap = new HashMap<>();
                for (PbTradeDataItem item : tradeCodeList) {
                    tradeCodeMap.put(item.hqCode.toLowerCase(), item.tradeMarket);
                }

                for (int i = 0; i < searchStockListCount; i++) {
                    searchItem = searchCodeArray.get(i);
                    // Options, indexes, sector indexes, bonds, spot, the two gold kinds and SP
                    // contracts are all skipped before matching.
                    boolean isOther = PbDataTools.isStockQiQuan(searchItem.market) || PbDataTools.isStockIndex(searchItem.market, searchItem.groupFlag) ||
                            PbDataTools.isStockBKIndex(searchItem.market, searchItem.groupFlag) || PbDataTools.isStockZQ(searchItem.market, searchItem.groupFlag) ||
                            PbDataTools.isStockXH(searchItem.market, searchItem.groupFlag) || PbDataTools.isStockSHGoldXH(searchItem.market, searchItem.groupFlag) ||
                            PbDataTools.isStockSHGoldTD(searchItem.market, searchItem.groupFlag) || PbDataTools.isSPContract(searchItem.code);

                    if (isOther) {
                        continue;
                    }

                    // A search item is kept only when its code appears in the tradable map and the
                    // trade market derived with group offset 0 equals the mapped market. Matches
                    // are also cached in tradeData, so the next call takes the first branch.
                    String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(searchItem.market, 0);
                    String tradeStockCode = tradeCodeMap.get(searchItem.code.toLowerCase());
                    if (tradeStockCode != null && tradeStockCode.equalsIgnoreCase(tradeMarket)) {
                        tradeData.addStockIntoSearchList(searchItem);
                        mSearchStockList.add(searchItem);
                    }
                }
            }
        }
        removeUnsupportedSearchItems();
    }

    /**
     * 需要过滤掉TAS不支持的合约
     */
    private void removeUnsupportedSearchItems() {
        // Walks backwards so that removing index i does not shift entries not yet visited. Null
        // items are skipped.
        if (mSearchStockList == null) {
            return;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        for (int i = mSearchStockList.size() - 1; i >= 0; i--) {
            PbStockSearchDataItem item = mSearchStockList.get(i);
            if (item == null) {
                continue;
            }
            String code = item.code;
            if (!TextUtils.isEmpty(code)) {
                code = code.toUpperCase();
            }
            String codeOut = item.extcode;
            if (!TextUtils.isEmpty(codeOut)) {
                codeOut = codeOut.toUpperCase();
            }
            // An item is dropped when isSupportTAS returns 2 for either its upper-cased code or
            // its upper-cased extcode.
            if (tradeData.isSupportTAS(item.tradeMarket, code) == 2 || tradeData.isSupportTAS(item.tradeMarket, codeOut) == 2) {
                mSearchStockList.remove(i);
            }
        }
    }


    /**
     * 收到资金查询返回，更新页面显示
     */
    public void updateZJData() {
        // The empty object created here is replaced right away by whatever GetMoney returns.
        if (mMoney == null) {
            mMoney = new JSONObject();
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        mMoney = tradeData.GetMoney();
    }

    /**
     * 下委托
     */
    public void requestWT(boolean needResetFOKFAK, String amount, PbTradeZSOrderFragment zsOrderFragment) {

        // Sends the order for the loaded contract. It does nothing without mOptionData, when the
        // trade connection check fails, or when the trade code is empty.
        if (mOptionData == null) {
            return;
        }

        if (mTradeWTBHArray != null) {
            mTradeWTBHArray.clear();
        }
        if (mTradeWTSLArray != null) {
            mTradeWTSLArray.clear();
        }

        String bigMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
        String tradeStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        String bigGddm = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(bigMarket, mTbbz);
        String bigXwdm = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(bigMarket);
        PbTradeOrderParam param = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglb = param.jglb;
        char yxq = param.yxq;
        char cjlx = param.cjlx;
        int inAmount = PbSTD.StringToInt(amount);
        // Snapshot of every order value at this moment. The split path reads from it, so later
        // changes to mMMLB, mKPBZ or mWTPrice on this manager do not affect chunks already queued.
        PbTradeLocalRecord zdwtTrade = new PbTradeLocalRecord();
        zdwtTrade.mMarketCode = bigMarket;
        zdwtTrade.mStockCode = tradeStockCode;
        zdwtTrade.mGDZH = bigGddm;
        zdwtTrade.mXWH = bigXwdm;
        zdwtTrade.mMMLB = mMMLB;
        zdwtTrade.mKPBZ = mKPBZ;
        zdwtTrade.mWTSL = amount;
        zdwtTrade.mWTPrice = mWTPrice;
        zdwtTrade.mSJType = getSJType();
        zdwtTrade.mBDFlag = 0;
        zdwtTrade.mTBBZ = mTbbz;
        // The connection check runs only after the lookups above. When it fails the method returns
        // without any message of its own.
        boolean isTradeConnected = true;
        isTradeConnected = wtPrehandleTradeConnected();
        if (!isTradeConnected) {
            return;
        }

        if (!checkContractSupported(zdwtTrade.mStockCode)) {
            return;
        }
        // 多单操作，需要按最大下单数量分开处理
        int maxOrderNum = 0;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // A jglb of '2' asks getMaxOrderNum with the flag true, and any other value asks with
            // false. Without trade data the limit stays 0.
            if (jglb == '2') {
                maxOrderNum = tradeData.getMaxOrderNum(bigMarket, tradeStockCode, true);
            } else {
                maxOrderNum = tradeData.getMaxOrderNum(bigMarket, tradeStockCode, false);
            }
        }
        // A limit of 0 or less, or an amount within the limit, sends one order. For example, a
        // limit of 100 with an amount of 80 sends once. An amount of 250 goes to the split path as
        // 100, 100 and 50.
        if ((maxOrderNum <= 0) || ((maxOrderNum > 0) && (maxOrderNum >= inAmount))) {
            // The single order's sequence number goes into slot 5. The last four arguments match
            // the constants passed to the split path.
            mRequestCode[5] = PbJYDataManager.getInstance()
                    .Request_WT(-1, accountId, sessionId, bigMarket, tradeStockCode, mMMLB,
                            mKPBZ, amount, mWTPrice, bigGddm,
                            bigXwdm, 0, getSJType(), jglb, yxq, cjlx, '1', "0", mTbbz, "6");
            // Only the single-order path records mCurrentWTSL.
            mCurrentWTSL = amount;
            PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(PbSTD.StringToInt(amount));
            if (zsOrderFragment != null) {
                zsOrderFragment.showProgress();
            }
        } else {
            if (mWTRequestCodeArray == null) {
                mWTRequestCodeArray = new HashMap<Integer, String>();
            }
            // Cleared before splitting, so the map only ever holds the chunks of this order.
            mWTRequestCodeArray.clear();
            submitSplitOrders(mWTRequestCodeArray, inAmount, maxOrderNum, zdwtTrade, jglb, yxq, cjlx, '1', "0", "6");
            // Both paths save the full amount entered, not a chunk size, as the default
            // quick-trade amount.
            PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(inAmount);
            if (zsOrderFragment != null) {
                zsOrderFragment.showProgress();
            }
        }
        // The flags are reset after the request is queued. This does not change the parameters
        // already passed to the request.
        if (needResetFOKFAK) {
            resetFOKFAKStatus();
            //刷新页面FOK
            if (zsOrderFragment != null) {
                zsOrderFragment.invalidateFAKFOK();
            }
        }
    }

    /**
     * Runs the chunk loop on mWorkerThread, so the caller does not wait through its per-chunk
     * pauses. The entries in the request-code map appear as each chunk is sent.
     */
    private void submitSplitOrders(HashMap<Integer, String> requestCodeArray, int totalAmount, int maxOrderNum, PbTradeLocalRecord tradeDataZDWT, char jglb, char yxq, char cjlx, char autoRevert, String offsetFlag, String localWtrytype) {
        mWorkerThread.execute(() -> {
            sendSplitOrders(totalAmount, maxOrderNum, tradeDataZDWT, jglb, yxq, cjlx, autoRevert, offsetFlag, localWtrytype, requestCodeArray);
        });
    }

    /**
     * The caller only splits when maxOrderNum is positive and below the total. Each pass sends at
     * most maxOrderNum, so the loop always ends. For example, a total of 250 with a limit of 100
     * sends 100, 100 and 50 in that order.
     */
    private void sendSplitOrders(int totalAmount, int maxOrderNum, PbTradeLocalRecord tradeDataZDWT, char jglb, char yxq, char cjlx, char autoRevert, String offsetFlag, String localWtrytype, HashMap requestCodeArray) {
        int wtNum = totalAmount;
        int requestCode = -1;
        while (wtNum > 0) {
            int currentWtAmount = 0;
            if (wtNum > maxOrderNum) {
                currentWtAmount = maxOrderNum;
            } else {
                currentWtAmount = wtNum;
            }
            wtNum -= currentWtAmount;
            String amountStr = PbSTD.IntToString(currentWtAmount);
            requestCode = PbJYDataManager.getInstance()
                    .Request_WT(-1, accountId, sessionId, tradeDataZDWT.mMarketCode, tradeDataZDWT.mStockCode, tradeDataZDWT.mMMLB,
                            tradeDataZDWT.mKPBZ, amountStr, tradeDataZDWT.mWTPrice, tradeDataZDWT.mGDZH,
                            tradeDataZDWT.mXWH, tradeDataZDWT.mBDFlag, tradeDataZDWT.mSJType, jglb, yxq, cjlx, autoRevert, offsetFlag,
                            tradeDataZDWT.mTBBZ, localWtrytype);
            // Records the amount of each chunk under its sequence number. The map passed in is
            // mWTRequestCodeArray, which this loop fills on the worker thread.
            requestCodeArray.put(requestCode, amountStr);
            PbLog.d("CDLOG", " new wt cd:" + requestCode + " size:" + requestCodeArray.size());
            try {
                // Pauses 10 ms between chunks. An interrupt is printed and the loop carries on
                // with the next chunk.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 刷新当前合约的DWBZJ和最小价格变动
     */
    public void refreshDWBZJ() {
        // Resets to the defaults first, so a contract without a match in the tradable list keeps
        // no values from the previous contract.
        mDWBZJ = 0;
        mMinPriceStep = 0.01f;
        mStrMinStep = "";
        if (mOptionData == null) {
            return;
        }
        String bigMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        ArrayList<PbTradeDataItem> contractList = tradeData.getCanTradeOptionList();
        if (contractList == null || contractList.size() <= 0) {
            return;
        }
        for (int i = 0; i < contractList.size(); i++) {
            PbTradeDataItem contractItem = contractList.get(i);
            // Matches on the hq code and the trade market, both ignoring case, and stops at the
            // first match. strMinPrice supplies both the numeric step and its display string.
            if (contractItem.hqCode.equalsIgnoreCase(mOptionData.ContractID) && contractItem.tradeMarket.equalsIgnoreCase(bigMarket)) {
                mDWBZJ = PbSTD.StringToValue(contractItem.strDWBZJ);
                mMinPriceStep = PbSTD.StringToValue(contractItem.strMinPrice);
                mStrMinStep = PbSTD.subZeroAndDot(contractItem.strMinPrice);
                break;
            }
        }
    }

    /**
     * Click handler for the confirm button of the dialog in checkContractSupported. It does
     * nothing itself.
     */
    private static void onDialogNegative(View v) {

    }

    @Override
    public void onDataAllReturn(JSONObject object, int type, int result, int cfgID, int errorCode, int subCode, int packageType) {

    }

    @Override
    public void onDataRepReturn(JSONObject object, int type, int result, int cfgID, int errorCode, int subCode, int packageType) {

    }

    @Override
    public void onDataPush(JSONObject object, int type, int result, int cfgID, int errorCode, int subCode, int packageType) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject dataObj, int action, int result, int cfgID, int errorCode, int subCode, int packageType) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject dataObj, int action, int result, int cfgID, int errorCode, int subCode, int packageType) {

    }

    @Override
    public void onDataTimeOut(JSONObject dataObj, int action, int result, int cfgID, int errorCode, int subCode, int packageType) {

    }

    /**
     * Returns true for every message. The other callbacks of this listener are empty.
     */
    @Override
    public boolean onPreProcessMsg(JSONObject dataObj, int action, int result, int cfgID, int errorCode, int subCode, int packageType) {
        return true;
    }

    /**
     * Reads mOptionData without a null check, so a contract must be loaded first.
     */
    public boolean hasContractId() {
        return !TextUtils.isEmpty(mOptionData.ContractID);
    }

    /**
     * Asks the reconnect manager about the current connection id. requestWT stops when this
     * returns false.
     */
    public boolean wtPrehandleTradeConnected() {
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(PbJYDataManager.getInstance().getCurrentCid());
    }

    /**
     * Returns "" when no contract is loaded. Otherwise it returns the string cached by
     * refreshDWBZJ, which is also "" when that found no match.
     */
    public String getMinStep() {
        if (mOptionData == null) {
            return "";
        }
        String result = mStrMinStep;
        return result;
    }

    /**
     * A current option held in global data replaces mOptionCodeInfo. Codes whose stock attribute
     * is not STOCK_NORMAL are dropped. Either branch then subscribes, refreshes the tick and
     * resets the amount. In the name-table fallback mOptionData may end up null, and refreshDWBZJ
     * then restores its defaults.
     */
    public void updateOptionDataForResume(PbTradeZSOrderViewHolder workViewHolder) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            mOptionCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        }

        if (mOptionCodeInfo != null && PbHQDefine.STOCK_ATTR.STOCK_NORMAL != PbDataTools.getStockAttr("", mOptionCodeInfo.ContractID)) {
            mOptionCodeInfo = null;
            return;
        }

        if (mOptionCodeInfo != null) {
            PbStockRecord hqData = new PbStockRecord();
            if (getQHStockHQData(hqData, mOptionCodeInfo, false)) {
                mOptionData = hqData;
                requestHQPushData(mOptionCodeInfo, null);
                refreshDWBZJ();
                workViewHolder.initKMSLAmount();
            } else {
                setStockData(mOptionCodeInfo);
                requestHQPushData(mOptionCodeInfo, null);
                refreshDWBZJ();
                workViewHolder.initKMSLAmount();
            }
        }
    }

    /**
     * Returns the labels after the first five entries of the market's table and sets marketType so
     * that getMCurrentKJBJContent can add the 5 back. For example, a table of 8 labels yields
     * indices 5, 6 and 7 as a list of three. Picking list position 1 then maps to table index 6.
     */
    public ArrayList<String> getMarket(int marketID, String tradeMarket) {
        ArrayList<String> marketList = new ArrayList<>();
        marketList.clear();
        if (PbDataTools.isMarketIdSHGPQQ(marketID)) {
            marketType = 2;
            for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesSH.length; index++) {
                if (index > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSH[index]);
                }
            }
        } else if (PbDataTools.isMarketIdSZGPQQ(marketID)) {
            marketType = 3;
            for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesSZ.length; index++) {
                if (index > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSZ[index]);
                }
            }
        } else if (PbDataTools.isTradeMarketSHFE(tradeMarket)) {
            marketType = 4;
            for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesSHQH.length; index++) {
                if (index > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSHQH[index]);
                }
            }
        } else if (PbDataTools.isTradeMarketDCE(tradeMarket)) {
            marketType = 5;
            // Markets that isMarketIdDCE_QHQQ accepts get an empty list, but marketType is still
            // set to 5.
            if (!PbDataTools.isMarketIdDCE_QHQQ(marketID)) {
                for (int index = 0; index < PbQqSJPopWindow.sKjbjModeDLQH.length; index++) {
                    if (index > 4) {
                        marketList.add(PbQqSJPopWindow.sKjbjTypesDLQH[index]);
                    }
                }
            }
        } else if (PbDataTools.isTradeMarketGFEX(tradeMarket)) {
            marketType = 21;
            // Markets that isMarketIdGFEX_QHQQ accepts likewise get an empty list while marketType
            // becomes 21.
            if (!PbDataTools.isMarketIdGFEX_QHQQ(marketID)) {
                for (int index = 0; index < PbQqSJPopWindow.sKjbjModeGZQH.length; index++) {
                    if (index > 4) {
                        marketList.add(PbQqSJPopWindow.sKjbjTypesGZQH[index]);
                    }
                }
            }
        } else if (PbDataTools.isTradeMarketCZCE(tradeMarket)) {
            if (PbDataTools.isMarketIdCZCE_QHQQ(marketID)) {
                marketType = 14;
                for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesZZQHQQ.length; index++) {
                    if (index > 4) {
                        marketList.add(PbQqSJPopWindow.sKjbjTypesZZQHQQ[index]);
                    }
                }
            } else {
                marketType = 6;
                for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesZZQH.length; index++) {
                    if (index > 4) {
                        marketList.add(PbQqSJPopWindow.sKjbjTypesZZQH[index]);
                    }
                }
            }
        } else if (PbDataTools.isTradeMarketCFFEX(tradeMarket)) {
            marketType = 7;
            // Market ids 2390 and 2302 return an empty list after marketType has been set to 7.
            if ((marketID == 2390) || (marketID == 2302)) {
                return marketList;
            }
            for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesZJQH.length; index++) {
                if (index > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesZJQH[index]);
                }
            }
        } else if (marketID == 1000) {
            marketType = 8;
            for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesSHZQ.length; index++) {
                if (index > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSHZQ[index]);
                }
            }
        } else if (marketID == 1001) {
            marketType = 9;
            for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesSZZQ.length; index++) {
                if (index > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSZZQ[index]);
                }
            }
        } else if (PbDataTools.isTradeMarketINE(tradeMarket)) {
            marketType = 10;
            for (int index = 0; index < PbQqSJPopWindow.sKjbjTypesSHNYZX.length; index++) {
                if (index > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSHNYZX[index]);
                }
            }
        }
        return marketList;
    }

    /**
     * Turns a list position from getMarket back into a table index by adding 5, then updates the
     * mode and the label from the tables chosen by marketType. For example, position 0 reads index
     * 5. An index past the end clears the label but leaves mSellWTPriceMode unchanged.
     */
    public String getMCurrentKJBJContent(int index) {
        if (this.marketType == 3) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSZ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZ[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSZ[index];
            }
        } else if (this.marketType == 2) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSH[index];
            }
        } else if (this.marketType == 4) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSHQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHQH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHQH[index];
            }
        } else if (this.marketType == 5) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeDLQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeDLQH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesDLQH[index];
            }
        } else if (this.marketType == 21) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeGZQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeGZQH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesGZQH[index];
            }
        } else if (this.marketType == 6) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeZZQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZZQH[index];
            }
        } else if (this.marketType == 14) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeZZQHQQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQHQQ[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZZQHQQ[index];
            }
        } else if (this.marketType == 7) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeZJQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZJQH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZJQH[index];
            }
        } else if (this.marketType == 8) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSHZQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHZQ[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHZQ[index];
            }
        } else if (this.marketType == 9) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSZZQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZZQ[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSZZQ[index];
            }
        } else if (this.marketType == 10) {
            index = index + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSHNYZX.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHNYZX[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHNYZX[index];
            }
        }
        return mCurrentKJBJContent;
    }

    public void requestHoldStock(String bigMarket, String code) {
    }

    /**
     * 按止损价差计算预计亏损金额
     */
    public String getLoss(PbTradeZSOrderViewHolder viewHolder) {
        // Modes in this list give "". The list also holds 31 and 32, which the matching list in
        // getGain does not.
        switch (mSellWTPriceMode) {
            case 5:
            case 6:
            case 7:
            case 9:
            case 31:
            case 32:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return "";
            default:
                break;
        }
        if (mOptionData == null) {
            return "";
        }
        // Both the spread and the amount come from the view holder's text fields, so viewHolder
        // must be non-null.
        String lossSpread = viewHolder.getEtStopLossPriceDiff().getText().toString();
        String strAmount = viewHolder.getTradeAmount().getText().toString();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return "";
        }
        if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            return "";
        }
        if (TextUtils.isEmpty(strAmount)) {
            return "";
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupFlag);
        String contractCode = tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        // getMSSL returns 1 when the contract is not listed, so the result falls back to one unit
        // per lot.
        int mssl = getMSSL(tradeMarket, contractCode);
        if (!TextUtils.isEmpty(lossSpread) && !"0".equals(lossSpread)) {
            // The result is spread times multiplier times lots, to 2 decimals. For example, spread
            // "2", multiplier 10 and amount "3" give 60. Only the exact text "0" is rejected, so
            // "0.0" yields a zero amount.
            return PbViewTools.getStringByFloatPrice(PbSTD.StringToValue(lossSpread) * mssl * PbSTD.StringToInt(strAmount) * 1.0f, 2);
        }
        return "";
    }

    /**
     * 按止损价差计算止损价格
     */
    public String getLossPrice(PbTradeZSOrderViewHolder viewHolder) {
        String lossSpread = viewHolder.getEtStopLossPriceDiff().getText().toString();
        String result = "";
        // In buy-open mode the price comes from editor '0' and the spread is subtracted. Otherwise
        // it comes from editor '1' and the spread is added. For example, price 100 and spread 5
        // give 95 or 105, formatted to PriceDecimal. A price of 0 gives "".
        if (m2Key3CheckModule == 0) {
            float price = PbSTD.StringToValue(viewHolder.getPriceEditContent('0'));
            if (price != 0 && mOptionData != null && !TextUtils.isEmpty(lossSpread) && !"0".equals(lossSpread)) {
                result = PbViewTools.getStringByFloatPrice(price - PbSTD.StringToValue(lossSpread), mOptionData.PriceDecimal);
            }
        } else {
            float price = PbSTD.StringToValue(viewHolder.getPriceEditContent('1'));
            if (price != 0 && mOptionData != null && !TextUtils.isEmpty(lossSpread) && !"0".equals(lossSpread)) {
                result = PbViewTools.getStringByFloatPrice(price + PbSTD.StringToValue(lossSpread), mOptionData.PriceDecimal);
            }
        }
        return result;
    }

    /**
     * 止损价差占委托价格的百分比
     */
    public String getLossPercent(PbTradeZSOrderViewHolder viewHolder) {
        // Computes spread times 100 divided by price, to 2 decimals. For example, a spread of 5 on
        // a price of 200 gives 2.5. The zero-price check avoids dividing by zero.
        float price;
        if (m2Key3CheckModule == 0) {
            price = PbSTD.StringToValue(viewHolder.getPriceEditContent('0'));
        } else {
            price = PbSTD.StringToValue(viewHolder.getPriceEditContent('1'));
        }
        String result = "";
        if (price != 0 && mOptionData != null) {
            String lossSpread = viewHolder.getEtStopLossPriceDiff().getText().toString();
            if (!TextUtils.isEmpty(lossSpread) && !"0".equals(lossSpread)) {
                result = PbViewTools.getFromatDotlenPrice(String.valueOf(PbSTD.StringToValue(lossSpread) * 100.0f / price), 2);
            }
        }
        return result;
    }

    /**
     * 按止盈价差计算预计盈利金额
     */
    public String getGain(PbTradeZSOrderViewHolder viewHolder) {
        // Same flow as getLoss, using the take-profit spread field and a shorter list of excluded
        // modes.
        switch (mSellWTPriceMode) {
            case 5:
            case 6:
            case 7:
            case 9:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return "";
            default:
                break;
        }
        if (mOptionData == null) {
            return "";
        }
        String profitSpread = viewHolder.getEtStopGainPriceDiff().getText().toString();
        String strAmount = viewHolder.getTradeAmount().getText().toString();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return "";
        }
        if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            return "";
        }
        if (TextUtils.isEmpty(strAmount)) {
            return "";
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupFlag);
        String contractCode = tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        int mssl = getMSSL(tradeMarket, contractCode);
        if (!TextUtils.isEmpty(profitSpread) && !"0".equals(profitSpread)) {
            return PbViewTools.getStringByFloatPrice(PbSTD.StringToValue(profitSpread) * mssl * PbSTD.StringToInt(strAmount) * 1.0f, 2);
        }
        return "";
    }

    /**
     * 按止盈价差计算止盈价格
     */
    public String getGainPrice(PbTradeZSOrderViewHolder viewHolder) {
        // Signs are the reverse of getLossPrice. In buy-open mode the spread is added, so price
        // 100 and spread 5 give 105. In the other mode the result is 95.
        String profitSpread = viewHolder.getEtStopGainPriceDiff().getText().toString();
        String result = "";
        if (m2Key3CheckModule == 0) {
            float price = PbSTD.StringToValue(viewHolder.getPriceEditContent('0'));
            if (price != 0 && mOptionData != null && !TextUtils.isEmpty(profitSpread) && !"0".equals(profitSpread)) {
                result = PbViewTools.getStringByFloatPrice(price + PbSTD.StringToValue(profitSpread), mOptionData.PriceDecimal);
            }
        } else {
            float price = PbSTD.StringToValue(viewHolder.getPriceEditContent('1'));
            if (price != 0 && mOptionData != null && !TextUtils.isEmpty(profitSpread) && !"0".equals(profitSpread)) {
                result = PbViewTools.getStringByFloatPrice(price - PbSTD.StringToValue(profitSpread), mOptionData.PriceDecimal);
            }
        }
        return result;
    }

    /**
     * 止盈价差占委托价格的百分比
     */
    public String getGainPercent(PbTradeZSOrderViewHolder viewHolder) {
        // Same formula as getLossPercent, applied to the take-profit spread.
        float price;
        if (m2Key3CheckModule == 0) {
            price = PbSTD.StringToValue(viewHolder.getPriceEditContent('0'));
        } else {
            price = PbSTD.StringToValue(viewHolder.getPriceEditContent('1'));
        }
        String result = "";
        if (price != 0 && mOptionData != null) {
            String profitSpread = viewHolder.getEtStopGainPriceDiff().getText().toString();
            if (!TextUtils.isEmpty(profitSpread) && !"0".equals(profitSpread)) {
                result = PbViewTools.getFromatDotlenPrice(String.valueOf(PbSTD.StringToValue(profitSpread) * 100.0f / price), 2);
            }
        }
        return result;
    }

    /**
     * Scans the step list's "data" array for the first entry whose values under "54" and "63"
     * equal the market and code, ignoring case, and parses its "244" value. It returns 1 when the
     * array is missing, empty, or has no match.
     */
    public int getMSSL(String tradeMarket, String stockCode) {
        JSONObject stepOptionObject = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        int mssl = 1;//默认1手
        JSONArray array = (JSONArray) stepOptionObject.get("data");
        if (array == null) {
            return 1;
        }
        JSONObject jsonObject;
        String lblMarket;
        String lblCode;
        int count = array.size();
        if (count <= 0) {
            return 1;
        } else {
            for (int i = 0; i < count; i++) {
                jsonObject = (JSONObject) array.get(i);
                lblMarket = jsonObject.getAsString("54");
                lblCode = jsonObject.getAsString("63");
                if (!TextUtils.isEmpty(lblMarket) && !TextUtils.isEmpty(lblCode)) {
                    if (lblMarket.equalsIgnoreCase(tradeMarket) && lblCode.equalsIgnoreCase(stockCode)) {
                        mssl = PbSTD.StringToInt(jsonObject.getAsString("244"));
                        break;
                    }
                }
            }
        }
        return mssl;
    }

    /**
     * Needs a logged-in session and a loaded mOptionData. It names the order after the contract,
     * takes both spreads and the absolute flag from the view holder, and passes time condition 1.
     * The result code of postStopOrder is not used here, because failures reach the callback.
     */
    public void requestYunZSKC(String TJDOrderId, String strAmount, PbTradeZSOrderViewHolder zsOrderViewHolder, TJDRequestCallback fragment) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
            return;
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupFlag);
        String contractCode = tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        String mHoldName = mOptionData.ContractName + "的止损开仓";
        String mHoldContractName = mOptionData.ContractName;
        String stopLossPrice = zsOrderViewHolder.getEtStopLossPriceDiff().getText().toString();
        boolean absoluteStopLoss = zsOrderViewHolder.isAbsoluteStopLoss();
        String stopProfitPrice = zsOrderViewHolder.getEtStopGainPriceDiff().getText().toString();
        postStopOrder(tradeData.cid, mHoldName, mHoldContractName, tradeMarket, contractCode, TJDOrderId, strAmount, stopLossPrice, absoluteStopLoss, stopProfitPrice, 1, fragment);
    }

    // 提交止损开仓条件单，止损价差或止盈价差至少一个需大于0
    private int postStopOrder(int cid, String mHoldName, String mHoldContractName, String tradeMarket, String contractCode, String TJDOrderId, String strAmount, String lossSpread, boolean lossConfigAbsoluteStopLoss, String profitSpread, int timeCondition, TJDRequestCallback fragment) {
        // Returns -2 when not logged in, -3 when no bound account exists, -5 for bad parameters,
        // and 1 once the payload is handed over. Each failure also calls the callback with false
        // and a message when a callback is given.
        if (cid < 0) {
            if (fragment != null) {
                fragment.onRequestBack(false, "交易未登录");
            }
            return -2;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null || !tradeData.mTradeLoginFlag) {
            if (fragment != null) {
                fragment.onRequestBack(false, "交易未登录");
            }
            return -2;
        }
        String UserAccountID = PbBindAccountManager.getInstance().getBindIdByCID(cid);
        if (TextUtils.isEmpty(UserAccountID)) {
            if (fragment != null) {
                fragment.onRequestBack(false, "当前用户未绑定条件单");
            }
            return -3;
        }
        // 判断止损或止盈是否大于0
        float lossPrice = PbSTD.StringToValue(lossSpread);
        float profitPrice = PbSTD.StringToValue(profitSpread);
        // Besides the five non-empty text fields, at least one spread must parse above 0. For
        // example, loss "0" with profit "" returns -5, while loss "0" with profit "3" passes.
        if ((TextUtils.isEmpty(mHoldName)) || (TextUtils.isEmpty(mHoldContractName)) || (TextUtils.isEmpty(tradeMarket)) || (TextUtils.isEmpty(contractCode)) || (TextUtils.isEmpty(TJDOrderId))
                || (((TextUtils.isEmpty(lossSpread)) || (lossPrice <= 0)) && ((TextUtils.isEmpty(profitSpread)) || (profitPrice <= 0)))) {

            if (fragment != null) {
                fragment.onRequestBack(false, "参数不正确");
            }
            return -5;
        }

        String flowPrice;
        // The contract's minimum price is parsed to a double. It is sent as MiniPriceTick and, for
        // a trailing stop loss, as FlowPrice, with 0.0 whenever it is not positive.
        flowPrice = tradeData.getMiniPrice(tradeMarket, contractCode);
        double flowPriceD = PbSTD.StringToDouble(flowPrice);
        JSONObject contract = new JSONObject();
        contract.put("ExchangeCode", tradeMarket);
        contract.put("ContractCode", contractCode);
        String CustomerId = PbGlobalData.getInstance().getJGID();
        String strVolume = strAmount;
        // An empty volume is sent as 1 lot.
        if (TextUtils.isEmpty(strVolume)) {
            strVolume = "1";
        }

        JSONObject mAllData = new JSONObject();
        JSONArray mArrayAttachObject = new JSONArray();
        JSONObject attachObject = new JSONObject();
        attachObject.put("Contract", contract);
        // The attached position takes direction "0" in buy-open mode and "1" otherwise. The
        // closing order further down uses the reverse.
        if (isZSOrderModeBuyOpen()) {
            attachObject.put("Direction", "0");
        } else {
            attachObject.put("Direction", "1");
        }
        JSONObject eAccountId = new JSONObject();
        // When no user exists for the cid, the account object stays empty and UserAccountID is
        // left out of the order.
        PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
        if (user != null) {
            String XJJYMM = user.getAccountType();
            String ZJJYMM = user.getLoginType();
            String ZJZH = user.getAccount();
            String XWLB_FC = user.getXwlb();
            eAccountId.put("53", XJJYMM);
            eAccountId.put("67", ZJJYMM);
            eAccountId.put("249", ZJZH);
            eAccountId.put("879", XWLB_FC);
            eAccountId.put("895", CustomerId);
            eAccountId.put("Generator", "KeyElements");
            eAccountId.put("Type", "EAccountID");
        }
        attachObject.put("EAccountId", eAccountId);
        attachObject.put("HedgeFlag", "1");
        attachObject.put("OpenPrice", 0);
        attachObject.put("TodayFlag", "0");
        attachObject.put("Volume", PbSTD.StringToInt(strVolume));
        mArrayAttachObject.add(attachObject);

        mAllData.put("AttachObject", mArrayAttachObject);
        mAllData.put("CancelFrozenEnable", false);
        mAllData.put("ConditionChoiced", 2);
        JSONArray mArrayConditionList = new JSONArray();
        JSONObject mConditionItem = new JSONObject();
        JSONObject mPositionStop = new JSONObject();
        // When a loss spread is present, AbsoluteStopLoss is written as true either way.
        // lossConfigAbsoluteStopLoss only decides whether FlowPrice is 0.0 or the minimum price.
        if ((!TextUtils.isEmpty(lossSpread)) && (lossPrice > 0)) {
            mPositionStop.put("AbsoluteStopLoss", true);
            mPositionStop.put("StopLossSpread", lossPrice);

            if(lossConfigAbsoluteStopLoss){
                mPositionStop.put("FlowPrice", 0.0);
            }else {
                if (flowPriceD > 0) {
                    mPositionStop.put("FlowPrice", flowPriceD);
                } else {
                    mPositionStop.put("FlowPrice", 0.0);
                }
            }

        } else {
            mPositionStop.put("AbsoluteStopLoss", false);
        }
        // A take-profit spread sets the absolute profit flag and the spread. The break-even flag
        // is written only in this branch.
        if ((!TextUtils.isEmpty(profitSpread)) && (profitPrice > 0)) {
            mPositionStop.put("AbsoluteStopProfit", true);
            mPositionStop.put("AbsoluteBreakEven", false);
            mPositionStop.put("StopProfitSpread", profitPrice);
        } else {
            mPositionStop.put("AbsoluteStopProfit", false);
        }
        // Check-price type, check count, order-price type and offset values are fixed strings and
        // numbers, the same for the loss and profit sides.
        mPositionStop.put("StopLossCheckPriceType", "最新价");
        mPositionStop.put("StopLossCheckPriceCount", 1);
        mPositionStop.put("StopLossOrderPriceType", "对手价");
        // 止盈
        mPositionStop.put("StopProfitCheckPriceType", "最新价");
        mPositionStop.put("StopProfitCheckPriceCount", 1);
        mPositionStop.put("StopProfitOrderPriceType", "对手价");
        mPositionStop.put("StopProfitOrderPriceOffset", 0);
        mPositionStop.put("OffsetFlag", "6");
        mConditionItem.put("PositionStop", mPositionStop);
        mArrayConditionList.add(mConditionItem);

        // The second condition item ties the stop to the preset order through TJDOrderId.
        // ConditionList therefore holds the position stop first and the preset link second.
        JSONObject mConditionPresetOrder = new JSONObject();
        JSONObject mPresetStopOrder = new JSONObject();
        mPresetStopOrder.put("AttachPresetOrderID", TJDOrderId);
        mPresetStopOrder.put("PresetBasePriceType", 0);
        mConditionPresetOrder.put("PresetStopOrder", mPresetStopOrder);
        mArrayConditionList.add(mConditionPresetOrder);
        // 附属预置单 - End
        mAllData.put("ConditionList", mArrayConditionList);

        JSONArray mArrayContracts = new JSONArray();
        mArrayContracts.add(contract);
        mAllData.put("Contracts", mArrayContracts);
        mAllData.put("CustomerId", CustomerId);
        mAllData.put("Name", mHoldName);

        // The trade date is added only when the trade data has one, and TimeCondition only when it
        // is positive.
        String TradeDate = tradeData.trade_date;
        if (!TextUtils.isEmpty(TradeDate)) {
            mAllData.put("TradeDate", TradeDate);
        }
        if (timeCondition > 0) {
            mAllData.put("TimeCondition", timeCondition);
        }

        JSONObject mOrderAction = new JSONObject();
        mOrderAction.put("ActionType", 1);
        JSONObject mSmartOrder = new JSONObject();
        mSmartOrder.put("CancelOrderEnable", false);
        JSONObject mOrder = new JSONObject();
        mOrder.put("Contract", contract);

        mOrder.put("Direction", isZSOrderModeBuyOpen() ? "1" : "0"); //与开仓方向相反

        mOrder.put("EAccountId", eAccountId);

        JSONObject mExtRawData = new JSONObject();
        // The shareholder code is looked up with an empty tbbz here, while requestWT uses mTbbz.
        String gddm = tradeData.GetGDZHFromMarket(tradeMarket, "");
        String xwdm = tradeData.GetXWHFromMarket(tradeMarket);
        mExtRawData.put("52", gddm);
        mExtRawData.put("161", xwdm);
        mExtRawData.put("119", "1");
        mExtRawData.put("125", "0");
        mExtRawData.put("127", "0");
        mExtRawData.put("164", "mobile_yun");
        mExtRawData.put("41", "3");
        mExtRawData.put("42", "1");
        mExtRawData.put("495", "1");
        mOrder.put("ExtRawData", mExtRawData);
        if (flowPriceD > 0) {
            mOrder.put("MiniPriceTick", flowPriceD);
        } else {
            mOrder.put("MiniPriceTick", 0.0);
        }
        mOrder.put("OffsetFlag", "6");
        mOrder.put("PriceType", "2");
        if (user != null) {
            mOrder.put("UserAccountID", UserAccountID);
        }
        mOrder.put("Volume", PbSTD.StringToInt(strVolume));
        mSmartOrder.put("Order", mOrder);

        mSmartOrder.put("ReorderEnable", false);
        mSmartOrder.put("SplitOrderEnable", false);
        mOrderAction.put("SmartOrder", mSmartOrder);
        mAllData.put("OrderAction", mOrderAction);
        // The app version string is included in every payload.
        mAllData.put("Version", PbGlobalData.getInstance().getAppAndInnerVer());
        String jsonStr = mAllData.toJSONString();
        // The reply reaches the callback through the bind-account manager. A return of 1 means the
        // payload was posted, not that the stop order was accepted.
        PbBindAccountManager.getInstance().postNewZSKCTrade(jsonStr, mHoldContractName, UserAccountID, mHoldName, "", fragment);
        return 1;
    }
}
