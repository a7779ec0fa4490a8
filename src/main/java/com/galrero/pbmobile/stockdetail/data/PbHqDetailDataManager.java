/*
 * Keeps the data of the one contract shown on the detail screen and sends its quote queries.
 * Request methods pass mOwner and mReceiver, set by initBeforeRequest, to PbHQController. The
 * matching on...Return methods later read the controller's cached result with the same parameters
 * and store it here. Trend days, K-line counts and the "more" flags connect the two sides: a
 * request records what it asked for, and the reply reader uses that record to decide what to keep.
 * Setting a new contract is expected to follow clearData, and the contract's lookups follow
 * updateStockDataWhenAllDataReturn.
 */
package com.galrero.pbmobile.stockdetail.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbHQArrayRetData;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Requests and keeps the data of the contract shown on the detail screen: quote, trend (up to five
 * days), K-lines per view type, ticks, the option's underlying and, for indexes, the leading
 * rising and falling contracts.
 */
public class PbHqDetailDataManager {
    private static final String TAG = "PbHqDetailDataManager";
    /**
     * Page size for K-lines: a first fetch asks for this many bars, and each "more" request widens
     * the count by this much.
     */
    private static final int KLINE_PAGE = 200;
    private static final int DEAL_REQUEST_MAX = 50;
    private static final int DEAL_SHOW_MAX = 50;
    private static final int TOP_RANK_COUNT = 10;
    /**
     * Upper bound on the trend days kept, for both the contract and its underlying.
     */
    private static final int MAX_TREND_DAYS = 5;

    /**
     * Each flag is true while a request for more data is outstanding; the reply readers,
     * clearRequestFlags and resetData set them back to false.
     */
    public boolean isMoreTrendRequest;
    public boolean isMoreBiaodiTrendRequest;
    public boolean isMoreKlineRequest;

    /**
     * Request codes returned by the controller, so the caller can match replies; -1 means nothing
     * has been asked.
     */
    public int mReqCodeZQStockInfo = -1;
    public int mReqCodeLinZhang = -1;
    public int mReqCodeLinDie = -1;

    /**
     * -1 until initBeforeRequest sets them; every query passes these two values.
     */
    private int mOwner = -1;
    private int mReceiver = -1;
    /**
     * Main-looper handler used only by onDataCurStatus; removeHandlerMessage drops its pending
     * posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PbStockRecord mOptionData;
    private PbStockRecord mBiaoDiStockRecord;
    private PbCodeInfo mCodeInfoForTrade;
    /**
     * The record the contract trades as: the same object as mOptionData for a plain contract, or a
     * separate record for a main contract.
     */
    private PbStockRecord mMappedStock;
    private final PbStockBaseInfoRecord mStockBaseInfo = new PbStockBaseInfoRecord();

    /**
     * Latest day of the contract's trend; after onTrendReturn it is also element 0 of
     * mTrendDaysDataArray.
     */
    private ArrayList<PbTrendRecord> mTrendDataArray = new ArrayList<>();
    /**
     * One list per trading day: index 0 is the latest day, and higher indexes are earlier days.
     */
    private final ArrayList<ArrayList<PbTrendRecord>> mTrendDaysDataArray = new ArrayList<>();
    /**
     * Days asked for in the last trend request, kept between 1 and MAX_TREND_DAYS by the code that
     * sets it.
     */
    private int mTrendDaysWanted = 1;
    private ArrayList<PbTrendRecord> mBiaodiTrendArray = new ArrayList<>();
    private final ArrayList<ArrayList<PbTrendRecord>> mBiaodiTrendDaysArray = new ArrayList<>();
    private int mBiaodiTrendDaysWanted = 1;
    /**
     * Date of the last requestTrendLineHistory, so onTrendHistoryReturn reads with the same
     * fields.
     */
    private int mHistoryTrendDate;

    /**
     * All three are keyed by view type: the bars held, the count last requested, and whether the
     * server ran out of bars.
     */
    private final SparseArray<ArrayList<PbKLineRecord>> mKLineMap = new SparseArray<>();
    private final SparseIntArray mKLineRequestNum = new SparseIntArray();
    private final SparseBooleanArray mKLineDataEnd = new SparseBooleanArray();

    private final ArrayList<PbDealRecord> mDealDataArray = new ArrayList<>();
    private final ArrayList<PbCJListData> mCJDataArray = new ArrayList<>();

    private final ArrayList<PbTopRankData> mTopRankDatas = new ArrayList<>();
    private final ArrayList<PbCodeInfo> mTopRankCodes = new ArrayList<>();

    /**
     * Must run before any request, or queries go out with owner and receiver -1.
     */
    public void initBeforeRequest(int owner, int receiver) {
        mOwner = owner;
        mReceiver = receiver;
    }

    public void setOptionRecord(PbStockRecord record) {
        mOptionData = record;
    }

    public PbStockRecord getPbOptionRecord() {
        return mOptionData;
    }

    public PbStockRecord getBiaoDiStockRecord() {
        return mBiaoDiStockRecord;
    }

    public PbStockBaseInfoRecord getStockBaseInfo() {
        return mStockBaseInfo;
    }

    public void removeHandlerMessage() {
        mHandler.removeCallbacksAndMessages(null);
    }

    // ------------------------------------------------------------------ contract

    public static boolean isCurrentContract(PbStockRecord record, ArrayList<PbCodeInfo> codes) {
        // A match needs the same market and contract id on one non-null entry; a null record or
        // list gives false.
        if (record == null || codes == null) {
            return false;
        }
        for (PbCodeInfo code : codes) {
            if (code != null && code.MarketID == record.MarketID && TextUtils.equals(code.ContractID, record.ContractID)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentContract(ArrayList<PbCodeInfo> codes) {
        return isCurrentContract(mOptionData, codes);
    }

    public boolean isCurrentBiaodiContract(ArrayList<PbCodeInfo> codes) {
        return isCurrentContract(mBiaoDiStockRecord, codes);
    }

    public boolean isCurrentContract(PbStockRecord record) {
        return record != null && isCurrentContract(record.MarketID, record.ContractID);
    }

    public boolean isCurrentContract(short market, String code) {
        return mOptionData != null && mOptionData.MarketID == market && TextUtils.equals(mOptionData.ContractID, code);
    }

    public boolean isMainContract() {
        return PbDataTools.isMainContract(mOptionData);
    }

    /**
     * A main (virtual) contract trades as the real contract its base data names; any other contract
     * trades as itself. Until the base data of a main contract has come, there is no trade contract
     * and the base data is asked for (its reply, function 103, calls this again).
     */
    public void updateCodeInfo() {
        // Both are cleared first, so any early return leaves no trade contract.
        mCodeInfoForTrade = null;
        mMappedStock = null;
        if (mOptionData == null) {
            return;
        }
        // A contract outside the virtual futures markets trades as itself.
        if (!PbDataTools.isFutureVirtualContract(mOptionData.MarketID)) {
            mCodeInfoForTrade = mOptionData.getCodeInfo();
            mMappedStock = mOptionData;
            return;
        }
        PbFutureBaseInfoRecord baseInfo = new PbFutureBaseInfoRecord();
        // The base data is read from the local cache. If it names a real contract but that
        // contract has no cached quote, nothing is set and nothing is requested.
        if (PbHQDataManager.getInstance().getFutureBaseInfo(baseInfo, mOptionData.MarketID, mOptionData.ContractID)
                && !TextUtils.isEmpty(baseInfo.StockCode)) {
            PbStockRecord real = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData(real, baseInfo.StockMarket, baseInfo.StockCode, 0)) {
                mMappedStock = real;
                mCodeInfoForTrade = real.getCodeInfo();
            }
        } else {
            // There is no cached base data, or it names no code, so the base data is asked for.
            PbHQDataManager.getInstance().requestFutureBaseInfo(mOptionData.getCodeInfo());
        }
    }

    public PbCodeInfo getCodeInfoForTrade() {
        return mCodeInfoForTrade;
    }

    public PbStockRecord getMappedStockForTrade() {
        return mMappedStock;
    }

    /**
     * The underlying of an option, from its option record; none for other contracts.
     */
    public void searchBiaoDi() {
        // The old underlying's trend and K-line are dropped before the lookup, so they cannot show
        // under a new contract that has no underlying.
        mBiaoDiStockRecord = null;
        clearBiaodiTrend();
        mKLineMap.remove(PbViewTools.VIEW_KLINE_BIAODI);
        if (mOptionData == null || mOptionData.OptionRecord == null || TextUtils.isEmpty(mOptionData.OptionRecord.StockCode)) {
            return;
        }
        PbStockRecord record = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData(record, mOptionData.OptionRecord.StockMarket, mOptionData.OptionRecord.StockCode, 0)) {
            mBiaoDiStockRecord = record;
        }
    }

    public boolean updateStockWhenPush() {
        // Refills mOptionData in place; gives false when there is no contract or no cached quote.
        return mOptionData != null
                && PbHQDataManager.getInstance().getHQData(mOptionData, mOptionData.MarketID, mOptionData.ContractID, mOptionData.GroupFlag);
    }

    public boolean updateBiaoDiStockWhenPush() {
        return mBiaoDiStockRecord != null
                && PbHQDataManager.getInstance().getHQData(mBiaoDiStockRecord, mBiaoDiStockRecord.MarketID, mBiaoDiStockRecord.ContractID, 0);
    }

    public void updateStockDataWhenAllDataReturn() {
        // The quote is refreshed first, so the trade mapping and the underlying lookup read the
        // latest record of the contract.
        updateStockWhenPush();
        updateCodeInfo();
        searchBiaoDi();
    }

    // ------------------------------------------------------------------ requests

    /**
     * Marks the next request of this view type as a first fetch: its K-lines start again from one
     * page.
     */
    public void onViewFirstGet(int viewType) {
        // Other view types are ignored. The flag is global, so a first fetch of any K-line type
        // also ends a pending "more" state.
        if (PbViewTools.isKLineViewType(viewType)) {
            mKLineRequestNum.put(viewType, KLINE_PAGE);
            mKLineDataEnd.put(viewType, false);
            isMoreKlineRequest = false;
        }
    }

    public void requestDataForRefresh(int viewType) {
        requestDataForRefresh(viewType, true);
    }

    public void requestDataForRefresh(int viewType, boolean withDetail) {
        if (mOptionData == null) {
            return;
        }
        if (PbViewTools.isTrendViewType(viewType)) {
            // Asks again for as many days as are wanted, so a refresh keeps a multi-day trend; the
            // max keeps the count at one or more.
            requestTrend(mOptionData, Math.max(mTrendDaysWanted, 1), 0);
            if (mBiaoDiStockRecord != null) {
                requestTrend(mBiaoDiStockRecord, Math.max(mBiaodiTrendDaysWanted, 1), 0);
            }
        } else if (PbViewTools.isKLineViewType(viewType)) {
            requestKLine(viewType);
        }
        if (withDetail) {
            requestDetail(viewType);
        }
    }

    public void onDataCurStatus(int viewType) {
        // Posting runs the refresh on the main thread; removeHandlerMessage cancels it if it has
        // not run yet.
        mHandler.post(() -> requestDataForRefresh(viewType));
    }

    public void requestDetail(int viewType) {
        if (mOptionData == null) {
            return;
        }
        PbJSONObject dataJson = new PbJSONObject();
        dataJson.put("4", "-1", false);
        // Field "5" asks for up to DEAL_REQUEST_MAX ticks.
        dataJson.put("5", String.valueOf(DEAL_REQUEST_MAX), false);
        dataJson.put("6", "1", false);
        PbHQController.getInstance().HQQueryTick(mOwner, mReceiver, mOptionData.MarketID, mOptionData.ContractID, dataJson.getString());
    }

    /**
     * Trend request; "8" is the number of days asked for and "9" a single past trading day (0 for
     * the latest days).
     */
    private void requestTrend(PbStockRecord record, int days, int date) {
        PbHQController.getInstance().HQQueryTrend(mOwner, mReceiver, record.MarketID, record.ContractID, trendFields(record, days, date));
    }

    /**
     * Shared by the requests and the reply readers, so a reply is read with exactly the fields it
     * was asked with; "20" carries the record's compare-price type.
     */
    private static String trendFields(PbStockRecord record, int days, int date) {
        JSONObject dataJson = new JSONObject();
        dataJson.put("4", 0);
        dataJson.put("5", 0);
        dataJson.put("6", 0);
        dataJson.put("7", 0);
        dataJson.put("8", days);
        dataJson.put("9", date);
        dataJson.put("20", PbViewTools.getCustomZDComparePriceTypeString(record));
        return dataJson.toJSONString();
    }

    public void requestTrendLineFive(int num, int viewType) {
        if (mOptionData == null) {
            return;
        }
        // The count grows from the days held, with none held counting as one, and is capped at
        // five. For example, 1 day held and num 2 gives 3; 4 days held and num 3 gives min(7, 5) =
        // 5.
        mTrendDaysWanted = Math.min(Math.max(getTrendDays(), 1) + num, MAX_TREND_DAYS);
        isMoreTrendRequest = true;
        requestTrend(mOptionData, mTrendDaysWanted, 0);
    }

    public void requestBidaodiTrendLineFive(int num, int viewType) {
        if (mBiaoDiStockRecord == null) {
            return;
        }
        // Same growth rule as the contract's trend, applied to the underlying's own day count.
        mBiaodiTrendDaysWanted = Math.min(Math.max(getBiaodiTrendDays(), 1) + num, MAX_TREND_DAYS);
        isMoreBiaodiTrendRequest = true;
        requestTrend(mBiaoDiStockRecord, mBiaodiTrendDaysWanted, 0);
    }

    /**
     * The trend of the day of the index-th day K-line.
     */
    public void requestTrendLineHistory(int index, int viewType) {
        ArrayList<PbKLineRecord> klines = mKLineMap.get(viewType);
        // No K-lines for the view type, or an index outside them, asks for nothing.
        if (mOptionData == null || klines == null || index < 0 || index >= klines.size()) {
            return;
        }
        // Stored before the request so the reply reader filters by the same date.
        mHistoryTrendDate = klines.get(index).date;
        requestTrend(mOptionData, 1, mHistoryTrendDate);
    }

    private void requestKLine(int viewType) {
        // Underlying view types ask for the underlying's bars and the rest for the contract; with
        // no such record nothing is sent.
        PbStockRecord record = PbViewTools.isBiaodiViewType(viewType) ? mBiaoDiStockRecord : mOptionData;
        if (record == null) {
            return;
        }
        int num = mKLineRequestNum.get(viewType, KLINE_PAGE);
        // Writes the default back, so the reply reader and later "more" requests see the same
        // count.
        mKLineRequestNum.put(viewType, num);
        PbJSONObject dataJson = new PbJSONObject();
        dataJson.put("4", "-1", false);
        dataJson.put("5", String.valueOf(num), false);
        dataJson.put("6", "1", false);
        PbHQController.getInstance().HQQueryHistory(mOwner, mReceiver, record.MarketID, record.ContractID,
                getPeriodMinutes(viewType), dataJson.getString());
    }

    public void requestMoreKLineData(int viewType) {
        // Only one "more" request runs at a time, and none is sent once the server has run out of
        // bars.
        if (isMoreKlineRequest || isKLineDataEnd(viewType)) {
            return;
        }
        isMoreKlineRequest = true;
        // The whole widened count is asked for again, not just the next page; for example 200
        // becomes 400.
        mKLineRequestNum.put(viewType, mKLineRequestNum.get(viewType, KLINE_PAGE) + KLINE_PAGE);
        requestKLine(viewType);
    }

    public boolean isKLineDataEnd(int viewType) {
        return mKLineDataEnd.get(viewType, false);
    }

    public void requestZQStockInfo() {
        if (mOptionData == null) {
            return;
        }
        PbJSONArray codes = new PbJSONArray();
        PbJSONObject code = new PbJSONObject();
        code.put("3", PbSTD.IntToString(mOptionData.MarketID), false);
        code.put("4", mOptionData.ContractID, false);
        codes.add(code.getString());
        PbJSONObject json = new PbJSONObject();
        json.put("2", codes.getString(), true);
        // The base data is also copied at once from the cache, which may be empty or old until the
        // reply to this request arrives.
        mReqCodeZQStockInfo = PbHQController.getInstance().HQQueryBaseData(mOwner, mReceiver, 2, json.toJSONString());
        PbHQDataManager.getInstance().getStockBaseInfo(mStockBaseInfo, mOptionData.MarketID, mOptionData.ContractID);
    }

    /**
     * Re-reads the quote of the contract and subscribes it again, for when another page took the
     * pushes.
     */
    public void queryPushData() {
        updateStockWhenPush();
        // The quote is read first; false keeps earlier subscriptions in the subscribe call.
        hqSingleSubscribe(false);
    }

    public void requestLingZhang() {
        mReqCodeLinZhang = requestTopRank(0);
    }

    public void requestLingDie() {
        mReqCodeLinDie = requestTopRank(101);
    }

    /**
     * Sort field 0 ranks the rising contracts of the index's market first, 101 the falling ones.
     */
    private int requestTopRank(int sortField) {
        // Gives -1 without a contract, which leaves the stored request code at "nothing asked".
        if (mOptionData == null) {
            return -1;
        }
        PbJSONArray markets = new PbJSONArray();
        PbJSONObject market = new PbJSONObject();
        market.put("3", PbSTD.IntToString(mOptionData.MarketID), false);
        markets.add(market.getString());
        PbJSONObject json = new PbJSONObject();
        json.put("2", markets.getString(), true);
        // Asks for the top TOP_RANK_COUNT (10) contracts.
        json.put("5", PbSTD.IntToString(TOP_RANK_COUNT), false);
        return PbHQController.getInstance().HQQueryContractRank(mOwner, mReceiver, 0, sortField, json.toJSONString());
    }

    // ------------------------------------------------------------------ subscriptions

    public void hqSingleSubscribe(boolean changeOld) {
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        // The shown contract, its underlying and its trade mapping are always part of the
        // subscription.
        addCurrentCodes(codes);
        subscribe(codes, changeOld);
    }

    /**
     * Subscribes the visible part (startIndex to endIndex) of the landscape contract list together
     * with the contract shown.
     */
    public void hqListSubscribe(ArrayList<PbNameTableItem> list, int startIndex, int endIndex) {
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        addCurrentCodes(codes);
        if (list != null) {
            // The range is clamped to the list; for example, a list of 5 with 3..9 subscribes
            // items 3 and 4, and an end before the start adds no items.
            int from = Math.max(startIndex, 0);
            int to = Math.min(endIndex, list.size() - 1);
            for (int i = from; i <= to; i++) {
                PbNameTableItem item = list.get(i);
                if (item != null) {
                    codes.add(new PbCodeInfo(item.MarketID, item.ContractID));
                }
            }
        }
        subscribe(codes, false);
    }

    public void hqListLZLDSubscribe() {
        ArrayList<PbCodeInfo> codes = new ArrayList<>();
        addCurrentCodes(codes);
        // The codes read by the last onTopRankDataReturn, in rank order.
        codes.addAll(mTopRankCodes);
        subscribe(codes, false);
    }

    private void addCurrentCodes(ArrayList<PbCodeInfo> codes) {
        if (mOptionData != null) {
            codes.add(mOptionData.getCodeInfo());
        }
        if (mBiaoDiStockRecord != null) {
            codes.add(mBiaoDiStockRecord.getCodeInfo());
        }
        // The mapping is added only when it is a separate record, which happens for a main
        // contract mapped to a real one.
        if (mMappedStock != null && mMappedStock != mOptionData) {
            codes.add(mMappedStock.getCodeInfo());
        }
    }

    private void subscribe(ArrayList<PbCodeInfo> codes, boolean changeOld) {
        // An empty list sends no subscription at all.
        if (codes.isEmpty()) {
            return;
        }
        PbJSONArray array = new PbJSONArray();
        for (PbCodeInfo code : codes) {
            PbJSONObject json = new PbJSONObject();
            json.put("2", PbSTD.IntToString(code.MarketID), false);
            json.put("3", code.ContractID, false);
            array.add(json.getString());
        }
        PbJSONObject json = new PbJSONObject();
        json.put("1", array.getString(), true);
        PbHQController.getInstance().HQSubscribe(mOwner, mReceiver, changeOld ? 1 : 0, json.toJSONString());
    }

    // ------------------------------------------------------------------ replies

    public static ArrayList<PbTrendRecord> getTrendArray(String fieldList, PbStockRecord record) {
        if (record == null) {
            return null;
        }
        PbHQArrayRetData<PbTrendRecord> result = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetTrend(result, record.MarketID, record.ContractID, fieldList);
        // A negative result code gives null, which the callers treat as "no data".
        return result.m_result >= 0 ? result.getDatas() : null;
    }

    public static ArrayList<PbDealRecord> getDealArray(PbStockRecord record) {
        if (record == null) {
            return null;
        }
        PbHQArrayRetData<PbDealRecord> result = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetTick(result, record.MarketID, record.ContractID, null);
        return result.m_result >= 0 ? result.getDatas() : null;
    }

    /**
     * Splits records of several days into one list per trading day, the latest day first.
     */
    private static ArrayList<ArrayList<PbTrendRecord>> splitByDay(ArrayList<PbTrendRecord> records) {
        ArrayList<ArrayList<PbTrendRecord>> days = new ArrayList<>();
        ArrayList<PbTrendRecord> day = null;
        // A sentinel that no trade date can equal; together with the null check, it makes the
        // first record start a day.
        int dayDate = Integer.MIN_VALUE;
        for (PbTrendRecord record : records) {
            // The trade date is preferred, with the calendar date used when the trade date is 0.
            int date = record.tradeDate != 0 ? record.tradeDate : record.date;
            if (day == null || date != dayDate) {
                day = new ArrayList<>();
                dayDate = date;
                // Each new day is inserted at the front, so records in time order come out latest
                // day first. For example, dates A, A, B give [[B], [A, A]]. Only runs of equal
                // dates are grouped.
                days.add(0, day);
            }
            day.add(record);
        }
        return days;
    }

    private ArrayList<ArrayList<PbTrendRecord>> readTrendDays(PbStockRecord record, int days) {
        ArrayList<PbTrendRecord> trends = getTrendArray(trendFields(record, days, 0), record);
        if (trends == null) {
            return null;
        }
        // The time zone is changed before the split, so grouping uses the adjusted dates.
        PbContractDetailUtil.changeTrendTimeZone(record, trends);
        return splitByDay(trends);
    }

    private static void putDays(ArrayList<ArrayList<PbTrendRecord>> target, ArrayList<ArrayList<PbTrendRecord>> days, int from, int wanted) {
        // Copies days from index from up to wanted, replacing slots that already exist and
        // appending the others. For example, with target [today], three days read and wanted 3,
        // days 1 and 2 are appended.
        for (int i = from; i < days.size() && i < wanted; i++) {
            if (i < target.size()) {
                target.set(i, days.get(i));
            } else {
                target.add(days.get(i));
            }
        }
    }

    /**
     * Reads today's trend of the contract; false when the quote layer has none.
     */
    public boolean onTrendReturn() {
        ArrayList<ArrayList<PbTrendRecord>> days = readTrendDays(mOptionData, Math.max(mTrendDaysWanted, 1));
        if (days == null) {
            return false;
        }
        // An empty reply stores an empty list rather than null; slot 0 then always holds this
        // latest day.
        mTrendDataArray = days.isEmpty() ? new ArrayList<>() : days.get(0);
        if (mTrendDaysDataArray.isEmpty()) {
            mTrendDaysDataArray.add(mTrendDataArray);
        } else {
            mTrendDaysDataArray.set(0, mTrendDataArray);
        }
        return true;
    }

    /**
     * Takes the earlier days of a request for more days; true once that request is answered, even
     * when the server had fewer days than asked.
     */
    public boolean onTrendDaysReturn() {
        ArrayList<ArrayList<PbTrendRecord>> days = readTrendDays(mOptionData, mTrendDaysWanted);
        // Cleared before the null check, so a failed read does not block later requests for more
        // days.
        isMoreTrendRequest = false;
        if (days == null) {
            return false;
        }
        // Starts at 1, so the latest day set by onTrendReturn stays in place.
        putDays(mTrendDaysDataArray, days, 1, mTrendDaysWanted);
        // The wanted count shrinks to the days actually held. For example, asking for 5 when the
        // server has 3 leaves 3, and the next request grows from there.
        mTrendDaysWanted = getTrendDays();
        return true;
    }

    public boolean onStockTrendReturn() {
        ArrayList<ArrayList<PbTrendRecord>> days = readTrendDays(mBiaoDiStockRecord, Math.max(mBiaodiTrendDaysWanted, 1));
        if (days == null) {
            return false;
        }
        mBiaodiTrendArray = days.isEmpty() ? new ArrayList<>() : days.get(0);
        if (mBiaodiTrendDaysArray.isEmpty()) {
            mBiaodiTrendDaysArray.add(mBiaodiTrendArray);
        } else {
            mBiaodiTrendDaysArray.set(0, mBiaodiTrendArray);
        }
        return true;
    }

    public boolean onBiaoDiTrendDaysReturn() {
        ArrayList<ArrayList<PbTrendRecord>> days = readTrendDays(mBiaoDiStockRecord, mBiaodiTrendDaysWanted);
        isMoreBiaodiTrendRequest = false;
        if (days == null) {
            return false;
        }
        // Same as onTrendDaysReturn, applied to the underlying's list and count.
        putDays(mBiaodiTrendDaysArray, days, 1, mBiaodiTrendDaysWanted);
        mBiaodiTrendDaysWanted = getBiaodiTrendDays();
        return true;
    }

    /**
     * The trend of the past day last asked with requestTrendLineHistory.
     */
    public ArrayList<PbTrendRecord> onTrendHistoryReturn() {
        // Reads with the stored date, then keeps only records whose trade date or date matches it.
        // The result is an empty list, never null, when nothing matches or nothing is cached.
        ArrayList<PbTrendRecord> trends = getTrendArray(trendFields(mOptionData, 1, mHistoryTrendDate), mOptionData);
        ArrayList<PbTrendRecord> day = new ArrayList<>();
        if (trends != null) {
            PbContractDetailUtil.changeTrendTimeZone(mOptionData, trends);
            for (PbTrendRecord record : trends) {
                if (record.tradeDate == mHistoryTrendDate || record.date == mHistoryTrendDate) {
                    day.add(record);
                }
            }
        }
        return day;
    }

    public boolean onKLineReturn(int viewType) {
        return readKLine(mOptionData, viewType);
    }

    public boolean onBiaoDiKLineReturn(int viewType) {
        return readKLine(mBiaoDiStockRecord, viewType);
    }

    private boolean readKLine(PbStockRecord record, int viewType) {
        if (record == null) {
            return false;
        }
        // The count last asked for, so the read covers the whole widened request.
        int num = mKLineRequestNum.get(viewType, KLINE_PAGE);
        PbHQArrayRetData<PbKLineRecord> result = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetKLine(result, record.MarketID, record.ContractID, num, null);
        if (result.m_result < 0) {
            return false;
        }
        // Taken before the map is replaced, to tell whether a "more" reply brought new bars.
        int oldNum = getCurrentKLineNum(viewType);
        ArrayList<PbKLineRecord> klines = result.getDatas();
        mKLineMap.put(viewType, klines);
        // Fewer bars than asked means the server has no earlier ones; for example, 350 bars for a
        // request of 400.
        if (klines.size() < num) {
            mKLineDataEnd.put(viewType, true);
        }
        // A "more" reply that brought no new bars clears the flag here. One that did keeps it set
        // until onViewFirstGet, clearRequestFlags or resetData.
        if (isMoreKlineRequest && klines.size() <= oldNum) {
            isMoreKlineRequest = false;
        }
        return true;
    }

    public int getCurrentKLineNum(int viewType) {
        ArrayList<PbKLineRecord> klines = mKLineMap.get(viewType);
        return klines == null ? 0 : klines.size();
    }

    public ArrayList<PbKLineRecord> getKLineDataArray(int viewType) {
        // Stores an empty list when none exists, so callers always get a non-null list that stays
        // in the map until a reply replaces it.
        ArrayList<PbKLineRecord> klines = mKLineMap.get(viewType);
        if (klines == null) {
            klines = new ArrayList<>();
            mKLineMap.put(viewType, klines);
        }
        return klines;
    }

    public boolean onDealDataReturn() {
        ArrayList<PbDealRecord> deals = getDealArray(mOptionData);
        if (deals == null) {
            return false;
        }
        // Times are adjusted before the ticks are copied into the kept list.
        PbContractDetailUtil.changeDetailTimeZone(mOptionData, deals);
        mDealDataArray.clear();
        mDealDataArray.addAll(deals);
        return true;
    }

    public void updateCJDataArray() {
        if (mOptionData == null) {
            return;
        }
        ArrayList<PbCJListData> list;
        // Contracts for which isStockZQ is true use the gegu deal list and others the filtered
        // one; both keep at most DEAL_SHOW_MAX rows.
        if (PbDataTools.isStockZQ(mOptionData)) {
            list = PbHQDataManager.getInstance().getGeguDealList(mOptionData, mDealDataArray, DEAL_SHOW_MAX);
        } else {
            list = PbHQDataManager.getInstance().getFilterDealList(mOptionData, mDealDataArray, DEAL_SHOW_MAX);
        }
        // A null list keeps the previous rows.
        if (list != null) {
            mCJDataArray.clear();
            mCJDataArray.addAll(list);
        }
    }

    public ArrayList<PbCJListData> getCJDataArray() {
        return mCJDataArray;
    }

    /**
     * Reads the rank reply: "Data" entries whose "RankSize" rows carry the market ("11") and code
     * ("10"); the names come from the quotes.
     */
    public void onTopRankDataReturn(JSONObject data) {
        // Cleared first, so a null reply or one without "Data" leaves both lists empty.
        mTopRankDatas.clear();
        mTopRankCodes.clear();
        JSONArray entries = data == null ? null : (JSONArray) data.get("Data");
        if (entries == null) {
            return;
        }
        for (Object entry : entries) {
            if (!(entry instanceof JSONObject)) {
                continue;
            }
            JSONArray rank = (JSONArray) ((JSONObject) entry).get("RankSize");
            if (rank == null) {
                continue;
            }
            for (Object row : rank) {
                if (!(row instanceof JSONObject)) {
                    continue;
                }
                JSONObject json = (JSONObject) row;
                PbTopRankData rankData = new PbTopRankData();
                rankData.market = (short) PbSTD.StringToInt(json.getAsString("11"));
                rankData.code = json.getAsString("10");
                // Field "802" carries the sort value.
                rankData.fSortValue = PbSTD.StringToValue(json.getAsString("802"));
                PbStockRecord record = new PbStockRecord();
                // The name is filled only when the contract's quote is cached; otherwise it stays
                // unset.
                if (PbHQDataManager.getInstance().getHQData(record, rankData.market, rankData.code, 0)) {
                    rankData.name = record.ContractName;
                }
                mTopRankDatas.add(rankData);
                // Codes are kept in the same order as the rows, for hqListLZLDSubscribe.
                mTopRankCodes.add(new PbCodeInfo(rankData.market, rankData.code));
            }
        }
    }

    public ArrayList<PbTopRankData> getTopRankDatas() {
        return mTopRankDatas;
    }

    public ArrayList<PbCodeInfo> getTopRankCodes() {
        return mTopRankCodes;
    }

    // ------------------------------------------------------------------ data

    public ArrayList<PbTrendRecord> getTrendDataArray() {
        return mTrendDataArray;
    }

    public ArrayList<ArrayList<PbTrendRecord>> getTrendDaysDataArray() {
        return mTrendDaysDataArray;
    }

    public int getTrendDays() {
        // Days held, which can differ from the days wanted while a request is outstanding.
        return mTrendDaysDataArray.size();
    }

    public ArrayList<PbTrendRecord> getBiaodiTrendArray() {
        return mBiaodiTrendArray;
    }

    public ArrayList<ArrayList<PbTrendRecord>> getBiaodiTrendDaysArray() {
        return mBiaodiTrendDaysArray;
    }

    public int getBiaodiTrendDays() {
        return mBiaodiTrendDaysArray.size();
    }

    public void clearTrendDaysData() {
        mTrendDaysDataArray.clear();
        mTrendDataArray = new ArrayList<>();
        // Back to one day, so the next refresh asks for today only.
        mTrendDaysWanted = 1;
        isMoreTrendRequest = false;
    }

    private void clearBiaodiTrend() {
        mBiaodiTrendDaysArray.clear();
        mBiaodiTrendArray = new ArrayList<>();
        mBiaodiTrendDaysWanted = 1;
        isMoreBiaodiTrendRequest = false;
    }

    public void clearMingxiData() {
        mDealDataArray.clear();
        mCJDataArray.clear();
    }

    public void clearRequestFlags() {
        isMoreTrendRequest = false;
        isMoreBiaodiTrendRequest = false;
        isMoreKlineRequest = false;
    }

    /**
     * Drops the series after a market reset; the contract and its mapping stay.
     */
    public void resetData() {
        // The contract, its underlying record, the trade mapping, the rank lists and the base data
        // all stay.
        clearTrendDaysData();
        clearBiaodiTrend();
        mKLineMap.clear();
        mKLineRequestNum.clear();
        mKLineDataEnd.clear();
        clearMingxiData();
        clearRequestFlags();
    }

    /**
     * Drops everything of the contract before another is set.
     */
    public void clearData() {
        resetData();
        mTopRankDatas.clear();
        mTopRankCodes.clear();
        mBiaoDiStockRecord = null;
        mCodeInfoForTrade = null;
        mMappedStock = null;
        // Reset by copying from a fresh record, so the object returned by getStockBaseInfo stays
        // the same.
        mStockBaseInfo.copyData(new PbStockBaseInfoRecord());
        PbLog.d(TAG, "clearData");
    }

    // ------------------------------------------------------------------ K-line cycles

    /**
     * The quote server's K-line cycle of a view type: day 0, week 1, month 2, season 3, 5 min 4,
     * 60 min 5, 15 min 6, 1 min 7, 3 min 8, 30 min 9, 240 min 10, 120 min 11, 10 min 12, 180 min 13,
     * year 14. The underlying's K-line is a day K-line.
     */
    public static int getHQKLineDefineOfViewType(int viewType) {
        // The default 0 covers the day K-line, the underlying's K-line and any type not listed.
        switch (viewType) {
            case PbViewTools.VIEW_KLINE_WEEK:
                return 1;
            case PbViewTools.VIEW_KLINE_MONTH:
                return 2;
            case PbViewTools.VIEW_KLINE_SEASON:
                return 3;
            case PbViewTools.VIEW_KLINE_5M:
                return 4;
            case PbViewTools.VIEW_KLINE_60M:
                return 5;
            case PbViewTools.VIEW_KLINE_15M:
                return 6;
            case PbViewTools.VIEW_KLINE_1M:
                return 7;
            case PbViewTools.VIEW_KLINE_3M:
                return 8;
            case PbViewTools.VIEW_KLINE_30M:
                return 9;
            case PbViewTools.VIEW_KLINE_240M:
                return 10;
            case PbViewTools.VIEW_KLINE_120M:
                return 11;
            case PbViewTools.VIEW_KLINE_10M:
                return 12;
            case PbViewTools.VIEW_KLINE_180M:
                return 13;
            case PbViewTools.VIEW_KLINE_YEAR:
                return 14;
            default:
                return 0;
        }
    }

    /**
     * The length of one K-line of a view type in minutes, as the history query takes it.
     */
    public static int getPeriodMinutes(int viewType) {
        // Day and any other type default to 1440. Longer cycles are fixed day counts times 1440:
        // week 7 gives 10080, month 30 gives 43200, season 90 gives 129600, and year 365 gives
        // 525600.
        switch (viewType) {
            case PbViewTools.VIEW_KLINE_1M:
                return 1;
            case PbViewTools.VIEW_KLINE_3M:
                return 3;
            case PbViewTools.VIEW_KLINE_5M:
                return 5;
            case PbViewTools.VIEW_KLINE_10M:
                return 10;
            case PbViewTools.VIEW_KLINE_15M:
                return 15;
            case PbViewTools.VIEW_KLINE_30M:
                return 30;
            case PbViewTools.VIEW_KLINE_60M:
                return 60;
            case PbViewTools.VIEW_KLINE_120M:
                return 120;
            case PbViewTools.VIEW_KLINE_180M:
                return 180;
            case PbViewTools.VIEW_KLINE_240M:
                return 240;
            case PbViewTools.VIEW_KLINE_WEEK:
                return 10080;
            case PbViewTools.VIEW_KLINE_MONTH:
                return 43200;
            case PbViewTools.VIEW_KLINE_SEASON:
                return 129600;
            case PbViewTools.VIEW_KLINE_YEAR:
                return 525600;
            default:
                return 1440;
        }
    }

    public String getHqMarket() {
        return mOptionData == null ? "" : mOptionData.MarketCode;
    }

    public String getExtCode() {
        if (mOptionData == null) {
            return "";
        }
        // The exchange's own code is used when it is set, otherwise the contract id.
        return TextUtils.isEmpty(mOptionData.ExchContractID) ? mOptionData.ContractID : mOptionData.ExchContractID;
    }

    public String getPeriod(int viewType) {
        return String.valueOf(getPeriodMinutes(viewType));
    }

    /**
     * Date and time (yyyymmddhhmmss) of the first K-line loaded for the view type.
     */
    public String getOrderStart(int viewType) {
        ArrayList<PbKLineRecord> klines = mKLineMap.get(viewType);
        return klines == null || klines.isEmpty() ? "" : klineTime(klines.get(0));
    }

    public String getOrderEnd(int viewType) {
        ArrayList<PbKLineRecord> klines = mKLineMap.get(viewType);
        return klines == null || klines.isEmpty() ? "" : klineTime(klines.get(klines.size() - 1));
    }

    private static String klineTime(PbKLineRecord record) {
        // The long multiply keeps an eight-digit date from overflowing int, and the time fills the
        // last six digits; for example, a time of 93000 gives ...093000.
        return String.valueOf(record.date * 1000000L + record.time);
    }
}
