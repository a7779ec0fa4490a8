/*
 * Builds the cells of one watch-list group for the multi-column screen and keeps the trend and
 * K-line series each cell draws. getSelfStock fills selfList and selfStockNameTable, either from a
 * list handed in through setSelfListFromIntent or from the group held by PbNewSelfDataManager, and
 * reads each cell's quote from the quote layer. initTrendList or initKLineList then sends one
 * request per cell and sets up an empty slot for each position. onTrendReturn and onKLineReturn
 * fill the slot at a position when its answer arrives, and updateItemPush rereads a cell's quote
 * after a push. Both init methods read selfList by index, so getSelfStock must run first and size
 * must not exceed selfList's size.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbHQArrayRetData;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contracts of one watch-list group for the multi-column screen, with the quote, trend or K-lines
 * of each cell, asked for and read through the quote layer.
 */
public class SelfStockDataManager {
    /**
     * The same number BaseActivity sets as its page, owner and receiver; every request here passes
     * it twice.
     */
    private static final int PAGE_ID = 803003;
    /**
     * Bars asked for by each K-line request and read back when its answer arrives.
     */
    private static final int KLINE_NUM = 200;

    /**
     * Cells in list order. Each getSelfStock call assigns a new list here, so a caller still
     * holding the earlier list keeps the old cells until it is handed the new one.
     */
    public List<BasicInfoBean> selfList = new ArrayList<>();
    /**
     * One name-table entry per cell, in the same order as selfList; it is cleared and refilled in
     * place, so references to it stay valid.
     */
    public ArrayList<PbNameTableItem> selfStockNameTable = new ArrayList<>();

    /**
     * Null until setSelfListFromIntent receives a List; once set, getSelfStock uses it instead of
     * the group.
     */
    private ArrayList<PbCodeInfo> intentList;
    /**
     * One trend list per position; onTrendReturn replaces the slot at a position.
     */
    private final ArrayList<ArrayList<PbTrendRecord>> trendLists = new ArrayList<>();
    /**
     * One K-line bean per position; onKLineReturn fills the bean at a position.
     */
    private final ArrayList<KLineDataBean> kLineBeans = new ArrayList<>();

    public SelfStockDataManager(Context context) {
    }

    /**
     * A list of contracts given by the opener replaces the group's.
     */
    public void setSelfListFromIntent(Serializable list) {
        // Anything that is not a List, including null, returns here and leaves any earlier intent
        // list in place.
        if (!(list instanceof List)) {
            return;
        }
        // Replaces any earlier list. Items of other types are skipped, so the result can be
        // shorter than the input.
        intentList = new ArrayList<>();
        for (Object item : (List<?>) list) {
            if (item instanceof PbCodeInfo) {
                intentList.add((PbCodeInfo) item);
            } else if (item instanceof PbNameTableItem) {
                PbNameTableItem nameItem = (PbNameTableItem) item;
                // A name-table item is turned into a code info carrying the same market, code,
                // group offset, name and group flag.
                intentList.add(new PbCodeInfo(nameItem.MarketID, nameItem.ContractID, nameItem.GroupOffset, nameItem.ContractName, nameItem.GroupFlag));
            }
        }
    }

    /**
     * Uses the intent list when one is set, otherwise the contracts of group plateId; null codes
     * give an empty list. Each bean gets a fresh record before readQuote fills it.
     */
    public List<BasicInfoBean> getSelfStock(int plateId) {
        ArrayList<PbCodeInfo> codes = intentList != null ? intentList : PbNewSelfDataManager.getInstance().getSelfGroupContractList(plateId);
        selfList = new ArrayList<>();
        selfStockNameTable.clear();
        if (codes != null) {
            for (PbCodeInfo code : codes) {
                BasicInfoBean bean = new BasicInfoBean();
                bean.marketId = code.MarketID;
                bean.contractId = code.ContractID;
                bean.GroupFlag = code.GroupFlag;
                bean.contractInfo = new PbStockRecord();
                readQuote(bean);
                selfList.add(bean);

                // When the quote layer has no entry, one is built from the code info so the name
                // table stays aligned with selfList.
                PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(code.MarketID, code.ContractID);
                if (item == null) {
                    item = new PbNameTableItem();
                    item.MarketID = code.MarketID;
                    item.ContractID = code.ContractID;
                    item.ContractName = code.ContractName;
                    item.GroupFlag = code.GroupFlag;
                }
                selfStockNameTable.add(item);
            }
        }
        return selfList;
    }

    /**
     * Drops a contract taken out of the group while its detail page was open.
     */
    public void removeContractIfNotInSelf(BasicInfoBean bean, int plateId) {
        // Only a list handed in by the opener is trimmed; without one, getSelfStock rereads the
        // group itself.
        if (bean == null || intentList == null) {
            return;
        }
        if (!contains(PbNewSelfDataManager.getInstance().getSelfGroupContractList(plateId), bean.marketId, bean.contractId)) {
            // Walks backwards so a removal does not shift entries still to be checked; every copy
            // of the contract is removed.
            for (int i = intentList.size() - 1; i >= 0; i--) {
                PbCodeInfo code = intentList.get(i);
                if (code.MarketID == bean.marketId && code.ContractID.equals(bean.contractId)) {
                    intentList.remove(i);
                }
            }
        }
    }

    /**
     * A null list counts as holding no contracts.
     */
    private static boolean contains(ArrayList<PbCodeInfo> codes, short market, String code) {
        if (codes != null) {
            for (PbCodeInfo info : codes) {
                if (info.MarketID == market && info.ContractID.equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the bean's record from the quote layer. When the option record names an underlying
     * code, it also fills biaodiInfo (created once, then reused) under group flag 0. It then takes
     * the head texts and price color from field ids 5, 32 and 24, passing the underlying's record
     * along.
     */
    private void readQuote(BasicInfoBean bean) {
        PbStockRecord record = bean.contractInfo;
        PbHQDataManager.getInstance().getHQData(record, bean.marketId, bean.contractId, bean.GroupFlag);
        // For a contract without an option record or with an empty underlying code, biaodiInfo
        // stays as it was, which is null for a new bean.
        if (record.OptionRecord != null && !record.OptionRecord.StockCode.isEmpty()) {
            if (bean.biaodiInfo == null) {
                bean.biaodiInfo = new PbStockRecord();
            }
            PbHQDataManager.getInstance().getHQData(bean.biaodiInfo, record.OptionRecord.StockMarket, record.OptionRecord.StockCode, 0);
        }
        bean.contractNameLine01 = record.ContractName;
        bean.currentPrice = PbViewTools.getStringByFieldID(record, 5, bean.biaodiInfo);
        bean.incrementNum = PbViewTools.getStringByFieldID(record, 32, bean.biaodiInfo);
        bean.incrementPercentage = PbViewTools.getStringByFieldID(record, 24, bean.biaodiInfo);
        bean.currentPriceColor = PbViewTools.getColorByFieldID(record, 5);
    }

    /**
     * Clears the trend slots, then for each of the first size cells adds an empty slot and sends a
     * trend query.
     */
    public void initTrendList(int size) {
        trendLists.clear();
        for (int i = 0; i < size; i++) {
            trendLists.add(new ArrayList<>());
            BasicInfoBean bean = selfList.get(i);
            JSONObject fields = new JSONObject();
            fields.put("4", 0);
            fields.put("5", 0);
            fields.put("6", 0);
            fields.put("7", 0);
            PbHQController.getInstance().HQQueryTrend(PAGE_ID, PAGE_ID, bean.marketId, bean.contractId, fields.toJSONString());
        }
    }

    /**
     * Clears the K-line slots, then for each of the first size cells adds an empty bean and asks
     * for KLINE_NUM bars. The period is the minute value PbHqDetailDataManager gives for viewType.
     */
    public void initKLineList(int size, int viewType) {
        kLineBeans.clear();
        for (int i = 0; i < size; i++) {
            kLineBeans.add(new KLineDataBean());
            BasicInfoBean bean = selfList.get(i);
            PbJSONObject fields = new PbJSONObject();
            fields.put("4", "-1", false);
            fields.put("5", String.valueOf(KLINE_NUM), false);
            fields.put("6", "1", false);
            PbHQController.getInstance().HQQueryHistory(PAGE_ID, PAGE_ID, bean.marketId, bean.contractId,
                    PbHqDetailDataManager.getPeriodMinutes(viewType), fields.getString());
        }
    }

    /**
     * Today's trend of the cell at pos, the latest day of what the quote layer holds.
     */
    public void onTrendReturn(int pos) {
        // Drops answers for positions outside either list, for example one arriving after
        // clearTrendKLineData has emptied the slots.
        if (pos < 0 || pos >= selfList.size() || pos >= trendLists.size()) {
            return;
        }
        ArrayList<PbTrendRecord> trends = PbHqDetailDataManager.getTrendArray(null, selfList.get(pos).contractInfo);
        if (trends == null) {
            return;
        }
        ArrayList<PbTrendRecord> today = new ArrayList<>();
        // The last record's date counts as today. Example: dates d1, d1, d2, d2, d2 give lastDate
        // d2, so the slot gets the last three records. An empty array stores an empty list.
        int lastDate = trends.isEmpty() ? 0 : trends.get(trends.size() - 1).tradeDate;
        for (PbTrendRecord trend : trends) {
            if (trend.tradeDate == lastDate) {
                today.add(trend);
            }
        }
        trendLists.set(pos, today);
    }

    /**
     * Reads up to KLINE_NUM bars for the cell. A negative m_result leaves the slot as it was.
     * mKLineNumFromTrend is reset to 0 because every stored bar comes from this history answer.
     */
    public void onKLineReturn(int viewType, int pos) {
        if (pos < 0 || pos >= selfList.size() || pos >= kLineBeans.size()) {
            return;
        }
        BasicInfoBean bean = selfList.get(pos);
        PbHQArrayRetData<PbKLineRecord> result = new PbHQArrayRetData<>();
        PbHQController.getInstance().HQGetKLine(result, bean.marketId, bean.contractId, KLINE_NUM, null);
        if (result.m_result >= 0) {
            KLineDataBean kLineBean = kLineBeans.get(pos);
            kLineBean.kLineRecords = result.getDatas();
            kLineBean.mKLineNumFromTrend = 0;
        }
    }

    /**
     * Rereads the quote into the bean's existing records, so a view bound to them shows the new
     * values the next time it is bound.
     */
    public void updateItemPush(int pos) {
        if (pos >= 0 && pos < selfList.size()) {
            readQuote(selfList.get(pos));
        }
    }

    /**
     * Null for a position outside the trend slots.
     */
    public ArrayList<PbTrendRecord> getTrendData(int pos) {
        return pos >= 0 && pos < trendLists.size() ? trendLists.get(pos) : null;
    }

    /**
     * Null for a position outside the K-line slots; the adapter substitutes an empty bean.
     */
    public KLineDataBean getKLineData(int pos) {
        return pos >= 0 && pos < kLineBeans.size() ? kLineBeans.get(pos) : null;
    }

    /**
     * Subscribes the quotes of every cell.
     */
    public void requestHQPush() {
        // An empty list sends no subscription.
        if (selfList.isEmpty()) {
            return;
        }
        // Each entry carries the market as text under "2" and the code under "3"; the array goes
        // under "1" in one subscribe call.
        PbJSONArray array = new PbJSONArray();
        for (BasicInfoBean bean : selfList) {
            PbJSONObject json = new PbJSONObject();
            json.put("2", PbSTD.IntToString(bean.marketId), false);
            json.put("3", bean.contractId, false);
            array.add(json.getString());
        }
        PbJSONObject json = new PbJSONObject();
        json.put("1", array.getString(), true);
        PbHQController.getInstance().HQSubscribe(PAGE_ID, PAGE_ID, 0, json.toJSONString());
    }

    /**
     * After this, answers are dropped by the position guards until an init method rebuilds the
     * slots.
     */
    public void clearTrendKLineData() {
        trendLists.clear();
        kLineBeans.clear();
    }
}
