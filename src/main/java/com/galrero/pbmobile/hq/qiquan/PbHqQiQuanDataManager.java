/*
 * Holds the state behind an option quote board: the chosen underlying, its quote, the call and put
 * rows paired by strike, their labels and the row nearest the underlying price. The constructor
 * restores the saved underlying from preferences, rebuilds the underlying list from the groups the
 * quote manager returns and settles on a current entry. loadListData then fetches call and put
 * codes, and sortListsAndFindIndex fills upData, downData and xqjDataList with index-aligned rows.
 * requestHQPushData subscribes to a window of those rows plus the underlying, while
 * changeDataViaAscendOrder and refreshListData keep the sort order and the pinned row in step.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbOptionBDGroupDetail;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Getters hand out the live lists rather than copies, so the clear calls in sortListsAndFindIndex
 * and initBiaoDiList also empty any list a caller already holds.
 */
public class PbHqQiQuanDataManager {
    private static final String TAG = "PbHqQiQuanDataManager";

    /**
     * Minimum window width for requestHQPushData: the end index is raised to at least the start
     * index plus this value.
     */
    private static final int PAGE_SIZE = 15;

    //期权品种List
    public ArrayList<PbStockRecord> mHotHeYueList;
    /**
     * Call rows and put rows, aligned by index so that row i of each holds the same strike and
     * multiplier; where one side has no match it holds a blank PbStockRecord.
     */
    private ArrayList<PbStockRecord> upData;
    private ArrayList<PbStockRecord> downData;
    /**
     * One label per row of whichever list sortListsAndFindIndex treats as primary, built from the
     * field 307 text followed by the cleaned field 22 name.
     */
    private ArrayList<String> xqjDataList;
    //看涨期权代码列表
    private ArrayList<PbCodeInfo> contractCodeList;
    //看跌期权代码列表
    private ArrayList<PbCodeInfo> groupCodeList;
    /**
     * Has two slots, but only index 0 is written here, with the return value of HQSubscribe; a
     * negative value is logged as an error.
     */
    private int[] hqSubscribeResult;
    /**
     * Created empty by initData, so it is non-null until setBiaoDiStockRecord(null) is called;
     * several methods return early, or skip the pinned subscription, when it is null.
     */
    private PbStockRecord currentBiaodiData = null;
    /**
     * The selected underlying and expiry; persisted to preferences by setCurrentBiaodiInfo and
     * replaced by buildBiaoDiData when no saved entry matches.
     */
    private PbBiaoDiCodeInfo currentBiaodiInfo = null;
    /**
     * Raw groups in futures, index, stock order; biaoDiDataList holds the entries derived from
     * them, and both are cleared and refilled together in initBiaoDiList.
     */
    private ArrayList<PbOptionBDGroupDetail> biaoDiOriginListData;
    private ArrayList<PbBiaoDiData> biaoDiDataList;
    // 钉桩的position
    private int pzPosition = 0;
    /**
     * These counts are only overwritten when the matching group list is non-empty, so a reload
     * that returns no groups keeps the previous count.
     */
    private int stockOptionGroupCount = 0;//个股期权标的个数
    private int indexOptionGroupCount = 0;//指数期权标的个数
    private int futuresOptionGroupCount = 0;//期货期权标的个数

    /**
     * Set to -1 while buildBiaoDiData searches for a saved entry; it resets both to 0 if either
     * stays negative.
     */
    private int currentBiaoDiGroupIndex = 0;//当前标的在group中的index
    private int currentBiaoDiCodeInfoIndex = 0;//当前标的在codeinfo 中的index

    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * True means PriceComparator sorts strikes from low to high; changeDataViaAscendOrder compares
     * against these flags before reversing, so they must match the lists' current order.
     */
    boolean ascendingUp = true;//是否正序
    boolean ascendingDown = true;//是否正序
    /**
     * Subscription window over upData and downData; requestHQPushData clamps these fields in
     * place, so the clamped values persist for later calls.
     */
    private int listStartIndex = 0;
    private int listEndIndex = 20;

    public int getCurrentBiaoDiGroupIndex() {
        return currentBiaoDiGroupIndex;
    }

    public void setCurrentBiaoDiGroupIndex(int index) {
        this.currentBiaoDiGroupIndex = index;
    }

    public int getCurrentBiaoDiCodeInfoIndex() {
        return currentBiaoDiCodeInfoIndex;
    }

    public void setCurrentBiaoDiCodeInfoIndex(int index) {
        this.currentBiaoDiCodeInfoIndex = index;
    }

    public ArrayList<PbOptionBDGroupDetail> getBiaoDiOriginListData() {
        return biaoDiOriginListData;
    }

    public ArrayList<PbBiaoDiData> getBiaoDiDataList() {
        return biaoDiDataList;
    }

    /**
     * All loading happens here, and the status code from initData is dropped, so a new manager may
     * start with no underlying entry or with an empty quote record.
     */
    public PbHqQiQuanDataManager() {
        initData();

    }

    public PbStockRecord getCurrentBiaodiData() {
        return currentBiaodiData;
    }

    /**
     * Copies into the existing record rather than storing the argument, so a reference obtained
     * earlier from getCurrentBiaodiData stays the live one; a null argument drops the record
     * instead.
     */
    public void setBiaoDiStockRecord(PbStockRecord data) {
        if (data != null) {
            if (currentBiaodiData == null) {
                currentBiaodiData = new PbStockRecord();
            }
            currentBiaodiData.copyData(data);
        } else {
            currentBiaodiData = null;
        }
    }
    public PbBiaoDiCodeInfo getCurrentBiaodiInfo() {
        return currentBiaodiInfo;
    }

    public void setCurrentBiaodiInfo(PbBiaoDiCodeInfo currentBiaodiInfo) {
        // The field is assigned first because setGotoLoginType reads optionmarketId from it.
        this.currentBiaodiInfo = currentBiaodiInfo;
        //保存本地
        saveCurrentBiaodiInfo(currentBiaodiInfo);
        setGotoLoginType();
    }

    /**
     * 设置trade的跳入登录类型
     */
    public void setGotoLoginType(){
        // The checks run in order and the first match wins; the last two branches both set type
        // "8", and when no check matches, the previous login type is left unchanged.
        if (PbDataTools.isStockQiQuan(currentBiaodiInfo.optionmarketId)) {
            //跳入入股票期权交易
            PbJYDataManager.getInstance().setGotoLoginType("6");
        } else if (PbDataTools.isStockQHQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            //跳入期货期权交易
            PbJYDataManager.getInstance().setGotoLoginType("8");
        }else if (PbDataTools.isStockGZQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            //跳入股指期权交易
            PbJYDataManager.getInstance().setGotoLoginType("8");
        }
    }
    public ArrayList<PbStockRecord> getQiQuanUpData(){
        return upData;
    }
    public ArrayList<PbStockRecord> getQiQuanDownData(){
        return downData;
    }
    /**
     * Looks up the option codes for the current underlying's pbCode and market with flag 0, and
     * returns a fresh record filled with the quote of the first code; null when there is no
     * underlying entry or no codes. The date filter stays 0 unless the market passes one of the
     * first two checks.
     */
    public PbStockRecord getQiQuanDaoQRData(){
        if(currentBiaodiInfo == null){
            return null;
        }
        int date = 0;
        if (PbDataTools.isStockQiQuan(currentBiaodiInfo.optionmarketId)) {
            date = currentBiaodiInfo.date;
        } else if (PbDataTools.isStockGZQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            date = currentBiaodiInfo.date;
        } else if (PbDataTools.isStockQHQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
        }

        ArrayList<PbCodeInfo> recentOpList = PbHQDataManager.getInstance().getOptionList(
                currentBiaodiInfo.pbCode,
                currentBiaodiInfo.marketId,
                date,
                (byte) 0);

        // Only the first entry of the list is used; the rest are ignored.
        if(recentOpList != null && recentOpList.size() > 0){
            PbStockRecord recentOptionRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(recentOptionRecord,
                    recentOpList.get(0).MarketID, recentOpList.get(0).ContractID,
                    recentOpList.get(0).GroupFlag);
            return recentOptionRecord;
        }

        return null;
    }
    public ArrayList<String> getXQJDataList() {
        return xqjDataList;
    }

    public ArrayList<PbMyTitleSetting> getTitleSetting() {
        return titleSettings;
    }

    public int getPZPosition() {
        return pzPosition;
    }

    public ArrayList<PbStockRecord> getCurrentHotOptionList() {
        return mHotHeYueList;
    }

    /**
     * Refreshes the cache that isTitleSettingChanged compares against and that
     * getTitleSubscribeFields reads.
     */
    public void reloadTitleSettings() {
        titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
    }

    /**
     * Reports a change when nothing is cached, when the counts differ, or when any position fails
     * isEQuqla. It does not update the cache, so it keeps returning true until reloadTitleSettings
     * runs.
     */
    public boolean isTitleSettingChanged() {
        ArrayList<PbMyTitleSetting> titles = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        if(titleSettings != null && titleSettings.size() == titles.size()){
            for (int i = 0; i < titles.size(); i++) {
                PbMyTitleSetting titleSetting = titles.get(i);
                PbMyTitleSetting oldTitleSetting = titleSettings.get(i);
                if (!titleSetting.isEQuqla(oldTitleSetting)) {
                    return true;
                }
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Stored exactly as given; requestHQPushData clamps them on its next call.
     */
    public void setListStartAndEndIndex(int startIndex, int endIndex){
        this.listStartIndex = startIndex;
        this.listEndIndex = endIndex;
    }
    /**
     * @param type 0-看涨 1-看跌 2-看涨看跌都要 3-热门合约
     */
    public void requestHQPushData(int type) {
        // Collects the codes to subscribe; a type outside 0 to 3 leaves this empty, so only the
        // underlying record is subscribed.
        ArrayList<PbCodeInfo> mHQCodeList = new ArrayList<>();
        PbStockRecord stockData;

        // Clamps the window: a negative start becomes 0, and the end is raised to start plus
        // PAGE_SIZE when shorter, e.g. start 30 and end 20 give end 45. Rows in the range from
        // start up to but not including end are taken, stopping early at the list size.
        if(listStartIndex < 0){
            listStartIndex = 0;
        }

        if(listEndIndex < listStartIndex + PAGE_SIZE){
            listEndIndex = listStartIndex + PAGE_SIZE;
        }

        PbLog.e("SKYTEST", "start=" + listStartIndex + ";end=" + listEndIndex);
        if (type == 0) {
            if (upData != null) {
                for (int i = listStartIndex; i < upData.size(); i++) {
                    if(i >= listEndIndex){
                        break;
                    }

                    stockData = upData.get(i);
                    if (stockData != null) {
                        PbCodeInfo pbCodeItem = new PbCodeInfo
                                (stockData.MarketID,
                                        stockData.ContractID
                                );
                        mHQCodeList.add(pbCodeItem);
                    }
                }
            }
        } else if (type == 1) {
            if (downData != null) {
                for (int i = listStartIndex; i < downData.size(); i++) {
                    if(i >= listEndIndex){
                        break;
                    }

                    stockData = downData.get(i);
                    if (stockData != null) {
                        PbCodeInfo pbCodeItem = new PbCodeInfo
                                (stockData.MarketID,
                                        stockData.ContractID
                                );
                        mHQCodeList.add(pbCodeItem);
                    }
                }
            }
        } else if (type == 2){
            if (upData != null) {
                for (int i = listStartIndex; i < upData.size(); i++) {
                    if(i >= listEndIndex){
                        break;
                    }

                    stockData = upData.get(i);
                    if (stockData != null) {
                        PbCodeInfo pbCodeItem = new PbCodeInfo
                                (stockData.MarketID,
                                        stockData.ContractID
                                );
                        mHQCodeList.add(pbCodeItem);
                    }
                }
            }

            if (downData != null) {
                for (int i = listStartIndex; i < downData.size(); i++) {
                    if(i >= listEndIndex){
                        break;
                    }

                    stockData = downData.get(i);
                    if (stockData != null) {
                        PbCodeInfo pbCodeItem = new PbCodeInfo
                                (stockData.MarketID,
                                        stockData.ContractID
                                );
                        mHQCodeList.add(pbCodeItem);
                    }
                }
            }
        }else if (type == 3) {
            // Hot rows use the market and contract of their HQRecord plus GroupFlag and name; rows
            // without an HQRecord are skipped, and the underlying codes returned for these options
            // are appended after them.
            for (int i = 0; i < mHotHeYueList.size(); i++) {
                if (mHotHeYueList.get(i).HQRecord != null) {
                    PbCodeInfo pbCodeItem = new PbCodeInfo
                            (mHotHeYueList.get(i).HQRecord.MarketID,
                                    mHotHeYueList.get(i).HQRecord.ContractID,
                                    mHotHeYueList.get(i).GroupFlag,
                                    mHotHeYueList.get(i).ContractName
                            );
                    mHQCodeList.add(pbCodeItem);
                }
            }
            List<PbCodeInfo> stockInfos = PbHQDataManager.getInstance()
                    .getStockListByOptionList(mHQCodeList);
            mHQCodeList.addAll(stockInfos);
        }

        //增加钉桩的订阅
        if (currentBiaodiData != null) {
            // Added for every type whenever an underlying record exists, so its quote keeps
            // streaming alongside the visible rows.
            PbCodeInfo pbCodeItem = new PbCodeInfo
                    (currentBiaodiData.MarketID,
                            currentBiaodiData.ContractID
                    );
            mHQCodeList.add(pbCodeItem);
        }

        // Each code becomes an object with key "2" holding the market as a string and key "3"
        // holding the contract; the array goes under "1" and the field list under "5".
        PbJSONArray contractArray = new PbJSONArray();
        for (int i = 0; i < mHQCodeList.size(); i++) {
            PbCodeInfo pbCodeItem = mHQCodeList.get(i);
            PbJSONObject contractObject = new PbJSONObject();
            contractObject.put("2", PbSTD.IntToString(pbCodeItem.MarketID), false);
            contractObject.put("3", pbCodeItem.ContractID, false);
            contractArray.add(contractObject.getString());
        }
        PbJSONObject paramObject = new PbJSONObject();
        paramObject.put("1", contractArray.getString(), true);

        // Hot rows use the fixed field list; every other type uses the configured title columns.
        if (type == 3) {
            String title = getHotSubscribeFields();
            paramObject.put("5", title, true);
        } else {
            String title = getTitleSubscribeFields();
            paramObject.put("5", title, true);
        }

        String param = paramObject.toJSONString();
        // The same value is passed as both of the first two arguments, matching the query sent in
        // initHotOptionList.
        hqSubscribeResult[0] = PbHQController.getInstance().HQSubscribe(
                801200,
                801200,
                0,
                param);

        PbLog.d("QiQuanPush", " query push. sender:" + 801200
                + " " + "\n" + " param:" + param);

        if (hqSubscribeResult[0] < 0) {
            PbLog.e(TAG, "HQSubscribe Errorcode=" + hqSubscribeResult[0]);
        }
    }

    /**
     * Matches each code against the current underlying record; returns false for a null or empty
     * list, or when no underlying record is held.
     */
    public boolean isCurrentBiaodiContract(ArrayList<PbCodeInfo> contractCodeList) {
        if (contractCodeList != null && contractCodeList.size() > 0) {
            for (PbCodeInfo contractCode : contractCodeList) {
                if (contractCode != null && isCurrentContract(currentBiaodiData, contractCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isCurrentContract(PbStockRecord stockRecord,
                                            ArrayList<PbCodeInfo> contractCodeList) {
        if (contractCodeList != null && contractCodeList.size() > 0) {
            for (PbCodeInfo contractCode : contractCodeList) {
                if (contractCode != null && isCurrentContract(stockRecord, contractCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Equal when the ContractID strings match and the MarketID values are equal; GroupFlag is not
     * compared. A null for either argument gives false.
     */
    public static boolean isCurrentContract(PbStockRecord stockRecord, PbCodeInfo contractCode) {
        return contractCode != null && stockRecord != null &&
                stockRecord.ContractID.equals(contractCode.ContractID)
                && stockRecord.MarketID == contractCode.MarketID;
    }

    /*******************
     * 私有方法
     *****************************/

    /**
     * 初始化数据
     */
    private int initData() {
        // Each list is created only when missing, so calling this again keeps existing contents.
        if (hqSubscribeResult == null) {
            hqSubscribeResult = new int[2];
        }
        if (upData == null) {
            upData = new ArrayList<>();
        }
        if (downData == null) {
            downData = new ArrayList<>();
        }
        if (contractCodeList == null) {
            contractCodeList = new ArrayList<>();
        }
        if (groupCodeList == null) {
            groupCodeList = new ArrayList<>();
        }
        if (xqjDataList == null) {
            xqjDataList = new ArrayList<>();
        }
        if (currentBiaodiData == null) {
            currentBiaodiData = new PbStockRecord();
        }
        if (mHotHeYueList == null) {
            mHotHeYueList = new ArrayList<>();
        }

        if (titleSettings == null) {
            titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        }

        // The saved entry must be loaded before initBiaoDiList, because buildBiaoDiData uses it to
        // find the matching group and expiry, or fills in a replacement when it is absent.
        currentBiaodiInfo = loadCurrentBiaodiInfo();

        initBiaoDiList();
        if (currentBiaodiInfo == null) {
            return -1;
        }

        // Uses currentBiaodiInfo as settled by buildBiaoDiData, which may differ from the saved
        // one. Returns -1 when no entry exists or the quote has no HQRecord, and 0 otherwise.
        PbHQDataManager.getInstance().getHQData(currentBiaodiData,
                currentBiaodiInfo.marketId,
                currentBiaodiInfo.pbCode,
               0);
        if (currentBiaodiData == null || currentBiaodiData.HQRecord == null) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns null for an empty preference or when an exception is thrown; if parsing yields no
     * object, a blank PbBiaoDiCodeInfo comes back instead. biaodiType is not stored, so it keeps
     * its default value.
     */
    private PbBiaoDiCodeInfo loadCurrentBiaodiInfo() {
        String json = PbPreferenceEngine.getInstance().getString("pb_hq_qiquan",
                "pb_hq_qiquan_current_biaodi", "");
        PbBiaoDiCodeInfo codeInfo = new PbBiaoDiCodeInfo();
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                JSONObject jsonObj = (JSONObject) JSONValue.parse(json);
                if (jsonObj != null) {
                    codeInfo.date = PbSTD.StringToInt(jsonObj.getAsString("date"));
                    codeInfo.marketId = (short) PbSTD.StringToInt(jsonObj.getAsString("marketId"));
                    codeInfo.code = jsonObj.getAsString("code");
                    codeInfo.name = jsonObj.getAsString("name");
                    codeInfo.pbCode = jsonObj.getAsString("pbCode");
                    codeInfo.optionmarketId = PbSTD.StringToInt(jsonObj.getAsString("optionmarketId"));
                    codeInfo.showName = jsonObj.getAsString("showName");
                }
            }
        } catch (Exception e) {
            return null;
        }

        return codeInfo;
    }

    /**
     * Writes the same keys that loadCurrentBiaodiInfo reads; date and marketId are written as
     * strings, optionmarketId as its raw int.
     */
    private void saveCurrentBiaodiInfo(PbBiaoDiCodeInfo codeInfo) {
        if (codeInfo == null) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("date", PbSTD.IntToString(codeInfo.date));
        json.put("marketId", PbSTD.IntToString(codeInfo.marketId));
        json.put("code", codeInfo.code);
        json.put("name", codeInfo.name);
        json.put("pbCode", codeInfo.pbCode);
        json.put("optionmarketId", codeInfo.optionmarketId);
        json.put("showName", codeInfo.showName);
        String data = json.toString();
        PbPreferenceEngine.getInstance().saveString("pb_hq_qiquan",
                "pb_hq_qiquan_current_biaodi", data);

    }


    /**
     * Support type "6" fetches stock groups with argument 1; "8" fetches index groups with 4 and
     * futures groups with 2, each only when its config market list is non-empty. Groups are then
     * appended futures, index, stock whatever the support order, so group indices follow that
     * order.
     */
    public void initBiaoDiList() {
        ArrayList<PbLogintMarkets> supportList = PbGlobalData.getInstance().getSupportLoginType();
        ArrayList<PbOptionBDGroupDetail> stockGroupList = null,
                futuresGroupList = null, indexGroupList = null;
        for (int i = 0; i < supportList.size(); i++) {
            PbLogintMarkets support = supportList.get(i);
            if (support.getSupportHQType().equalsIgnoreCase("6")) {//股票期权
                stockGroupList = PbHQDataManager.getInstance().getBiaoDiList(1);
            } else if (support.getSupportHQType().equalsIgnoreCase("8")) {//期货期权，支持期货期权和股指期权
                ArrayList<String> indexOptioMarketList = PbIndexOptionConfigBean.getInstance().getMarketList();
                if (indexOptioMarketList != null && indexOptioMarketList.size() > 0) {
                    indexGroupList = PbHQDataManager.getInstance().getBiaoDiList(4);
                }
                ArrayList<String> futuoresOptionMarktList = PbFuturesOptionConfigBean.getInstance().getMarketList();
                if (futuoresOptionMarktList != null && futuoresOptionMarktList.size() > 0) {
                    futuresGroupList = PbHQDataManager.getInstance().getBiaoDiList(2);
                }
            }
        }

        // Both lists are cleared in place before refilling, because the getters hand out these
        // same instances.
        if (biaoDiOriginListData == null) {
            biaoDiOriginListData = new ArrayList<>();
        }
        biaoDiOriginListData.clear();

        if (biaoDiDataList == null) {
            biaoDiDataList = new ArrayList<>();
        }
        biaoDiDataList.clear();

        if (futuresGroupList != null && futuresGroupList.size() > 0) {
            futuresOptionGroupCount = futuresGroupList.size();
            biaoDiOriginListData.addAll(futuresGroupList);

        }
        if (indexGroupList != null && indexGroupList.size() > 0) {
            indexOptionGroupCount = indexGroupList.size();
            biaoDiOriginListData.addAll(indexGroupList);
        }
        if (stockGroupList != null && stockGroupList.size() > 0) {
            stockOptionGroupCount = stockGroupList.size();
            biaoDiOriginListData.addAll(stockGroupList);
        }
        buildBiaoDiData();
    }

    /**
     * Works in two modes. With a saved entry, both indices start at -1 and are set where marketId
     * and code match, then where date and pbCode match. Without one, a blank entry is filled from
     * the group and expiry at the current indices, which are 0 and 0 on first use.
     */
    private void buildBiaoDiData() {
        if (biaoDiOriginListData == null) {
            return;
        }
        boolean needAutoGotoBiaodi = false;
        if (currentBiaodiInfo == null) {
            currentBiaodiInfo = new PbBiaoDiCodeInfo();
            needAutoGotoBiaodi = true;
        } else {
            currentBiaoDiGroupIndex = -1;
            currentBiaoDiCodeInfoIndex = -1;
        }
        for (int detailIdx = 0; detailIdx < biaoDiOriginListData.size(); detailIdx++) {
            PbOptionBDGroupDetail detail = biaoDiOriginListData.get(detailIdx);
            if (detail != null) {
                int size = detail.m_date_code_amount;
                PbBiaoDiData biaoDiData = new PbBiaoDiData();
                biaoDiData.code = detail.m_item.code;
                biaoDiData.optionBDName = detail.m_item.optionBDName;
                biaoDiData.targetSymbol = detail.m_item.targetSymbol;
                biaoDiData.marketId = detail.m_item.marketId;
                biaoDiData.optionmarketId = detail.m_item.optionmarketId;

                // In auto mode, the group at the current index supplies market, code, name and
                // option market; otherwise the else branch records the index of the group whose
                // market and code match.
                if (needAutoGotoBiaodi && detailIdx == currentBiaoDiGroupIndex) {
                    currentBiaodiInfo.marketId = (short) biaoDiData.marketId;
                    currentBiaodiInfo.code = biaoDiData.code;
                    currentBiaodiInfo.name = biaoDiData.optionBDName;
                    currentBiaodiInfo.optionmarketId = biaoDiData.optionmarketId;
                } else if (biaoDiData.marketId == currentBiaodiInfo.marketId && biaoDiData.code.equals(currentBiaodiInfo.code)) {
                    currentBiaoDiGroupIndex = detailIdx;
                }
                // m_date_code_amount sets how many entries of m_optionDateItems are read, one
                // expiry entry each.
                for (int i = 0; i < size; i++) {
                    PbBiaoDiCodeInfo codeItem = new PbBiaoDiCodeInfo();
                    codeItem.marketId = (short) detail.m_item.marketId;
                    codeItem.code = detail.m_item.code;
                    codeItem.pbCode = detail.m_optionDateItems.get(i).pbCode;
                    codeItem.date = detail.m_optionDateItems.get(i).Date;
                    codeItem.name = detail.m_item.optionBDName;
                    codeItem.optionmarketId = detail.m_item.optionmarketId;
                    // For markets that pass this check, the show name joins name and date with no
                    // separator. Others join name, "|" and the last four digits of the date, e.g.
                    // 123456 gives name|3456; dates of four or fewer digits are used whole.
                    if (PbDataTools.isStockQHQiQuan(codeItem.optionmarketId, 0)) {
                        codeItem.showName = codeItem.name + codeItem.date;
                    } else {
                        String dateShowName = PbSTD.IntToString(codeItem.date);
                        if (!TextUtils.isEmpty(dateShowName) && dateShowName.length() > 4) {
                            dateShowName = dateShowName.substring(dateShowName.length() - 4);
                        }
                        codeItem.showName = codeItem.name + "|" + dateShowName;
                    }
                    biaoDiData.addBiaoDiCodeInfo(codeItem);
                    // needAutoGotoBiaodi is cleared once the expiry is filled, so later rows only
                    // run the match test. The expiry match is not limited to the matched group, so
                    // the last group holding the same date and pbCode sets the index.
                    if (needAutoGotoBiaodi && i == currentBiaoDiCodeInfoIndex
                            && detailIdx == currentBiaoDiGroupIndex) {
                        currentBiaodiInfo.pbCode = detail.m_optionDateItems.get(i).pbCode;
                        currentBiaodiInfo.date = detail.m_optionDateItems.get(i).Date;
                        currentBiaodiInfo.showName = codeItem.showName;
                        needAutoGotoBiaodi = false;
                    } else if (detail.m_optionDateItems.get(i).Date == currentBiaodiInfo.date &&
                            detail.m_optionDateItems.get(i).pbCode.equals(currentBiaodiInfo.pbCode)) {
                        currentBiaoDiCodeInfoIndex = i;
                    }
                }
                biaoDiDataList.add(biaoDiData);
            }
        }

        // Falls back to the first expiry of the first group when either index is still negative;
        // if the list is empty, currentBiaodiInfo keeps its value while both indices become 0.
        if (currentBiaoDiGroupIndex < 0 || currentBiaoDiCodeInfoIndex < 0) {
            currentBiaoDiGroupIndex = 0;
            currentBiaoDiCodeInfoIndex = 0;
            if (biaoDiDataList != null && biaoDiDataList.size() > 0) {
                currentBiaodiInfo = biaoDiDataList.get(0).getBiaoDiCodeInfo(0);
            }

        }
    }

    /**
     * Only sends the query for up to 20 hot contracts of the current option market and code;
     * mHotHeYueList is never filled in this class.
     */
    public void initHotOptionList() {
        if (currentBiaodiInfo != null) {
            PbHQController.getInstance().HQQueryReChaoData(801200,
                    801200,
                    currentBiaodiInfo.optionmarketId,
                    currentBiaodiInfo.code, 20);
        }
    }


    public void loadListData(boolean descend) {
        // Returns without change when there is no underlying entry or record. Otherwise it sets
        // biaodiType from the market checks, uses the date as a filter only for the first two
        // kinds, and fetches flag 0 codes into contractCodeList and flag 1 codes into
        // groupCodeList.
        if (currentBiaodiInfo == null || currentBiaodiData == null) {
            return;
        }

        contractCodeList.clear();
        int date = 0;
        if (PbDataTools.isStockQiQuan(currentBiaodiInfo.optionmarketId)) {
            date = currentBiaodiInfo.date;
            currentBiaodiInfo.biaodiType = 0;
        } else if (PbDataTools.isStockGZQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            date = currentBiaodiInfo.date;
            currentBiaodiInfo.biaodiType = 2;
        } else if (PbDataTools.isStockQHQiQuan(currentBiaodiInfo.optionmarketId, 0)) {
            currentBiaodiInfo.biaodiType = 1;
        }

        contractCodeList = PbHQDataManager.getInstance().getOptionList(
                currentBiaodiInfo.pbCode,
                currentBiaodiInfo.marketId,
                date,
                (byte) 0);

        groupCodeList.clear();
        groupCodeList = PbHQDataManager.getInstance().getOptionList(
                currentBiaodiInfo.pbCode,
                currentBiaodiInfo.marketId,
                date,
                (byte) 1);

        // Both sort flags take the argument before sorting; PriceComparator sorts ascending when
        // it is true, and the returned nearest-strike row becomes the pinned position.
        ascendingDown = descend;
        ascendingUp = descend;
        pzPosition = sortListsAndFindIndex();
    }
    /**
     * Reverses a list only when its flag differs from the requested order, and maps the pinned
     * position through the reversal: with 10 rows, position 2 becomes 7. For type 2 both lists may
     * reverse, but the position moves only once because both share the same row indices;
     * xqjDataList is reversed only in this branch.
     */
    public void changeDataViaAscendOrder(boolean ascend, int type) {
        if (type == 0) {
            if (ascendingUp != ascend) {
                ascendingUp = ascend;
                if (upData != null) {
                    Collections.reverse(upData);
                    pzPosition = upData.size() - 1 - pzPosition;
                }
            }
        } else if (type == 1) {
            if (ascendingDown != ascend) {
                ascendingDown = ascend;
                if (downData != null) {
                    Collections.reverse(downData);
                    pzPosition = downData.size() - 1 - pzPosition;
                }
            }
        } else if (type == 2) {
            boolean needChangeXQJ = false;
            if (ascendingUp != ascend) {
                ascendingUp = ascend;
                if (upData != null) {
                    Collections.reverse(upData);
                    pzPosition = upData.size() - 1 - pzPosition;
                    needChangeXQJ = true;
                }
            }
            if (ascendingDown != ascend) {
                ascendingDown = ascend;
                if (downData != null) {
                    Collections.reverse(downData);
                    if (!needChangeXQJ) {
                        pzPosition = downData.size() - 1 - pzPosition;
                    }
                    needChangeXQJ = true;
                }
            }
            if (needChangeXQJ) {
                if (xqjDataList != null) {
                    Collections.reverse(xqjDataList);
                }
            }
        }
    }


    /**
     * Reads fresh quotes for each row of upData, or of downData for type 1, and finds the row
     * whose strike is nearest the field 5 price of the underlying, with ties going to the earlier
     * row. Returns false at once when a row has no HQRecord, and true only when the pinned
     * position moved; if no row has an OptionRecord, the position becomes -1.
     */
    public boolean refreshListData(int type) {
        if (currentBiaodiData == null || currentBiaodiData.HQRecord == null) {
            return false;
        }

        ArrayList<PbStockRecord> listData = upData;
        if(type == 1){
            listData = downData;
        }
        float lastDiff = -1;
        int lastPosition = -1;
        for (int i = 0; i < listData.size(); i++) {
            PbStockRecord  stockData= listData.get(i);
            PbStockRecord record = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(record, stockData.MarketID, stockData.ContractID, stockData.GroupFlag);
            if(record.HQRecord == null){
                return false;
            }
            if(record.OptionRecord != null){
                float diff = Math.abs((record.OptionRecord.StrikePrice
                        - PbViewTools.getPriceByFieldNo(5, currentBiaodiData)));
                if (lastDiff < 0) {
                    lastDiff = diff;
                    lastPosition = i;
                } else if (diff < lastDiff) {
                    lastDiff = diff;
                    lastPosition = i;
                }
            }

        }

        if (pzPosition != lastPosition) {
            pzPosition = lastPosition;
            return true;
        }
        return false;
    }

    /**
     * The longer code list is primary, with calls winning a tie: its quotes are loaded, sorted by
     * strike, scanned for the nearest strike and labelled. The other side is then paired by strike
     * and multiplier, with a blank record where there is no match. Example: call strikes 2.5, 2.6,
     * 2.7 and put strikes 2.5, 2.7 give puts [2.5, blank, 2.7]; a price of 2.62 gives distances
     * 0.12, 0.02, 0.08 and returns 1.
     */
    private int sortListsAndFindIndex() {
        upData.clear();
        downData.clear();
        xqjDataList.clear();
        boolean isGz = false;
        // A biaodiType of -1 falls back to the market check to decide whether the labels use the
        // index form.
        if (currentBiaodiInfo != null) {
            if (currentBiaodiInfo.biaodiType == 2 ||
                    (currentBiaodiInfo.biaodiType == -1 &&
                            PbDataTools.isStockGZQiQuan(currentBiaodiInfo.optionmarketId, 0))) {
                isGz = true;
            }
        }

        // Stays -1 when the primary list is empty.
        int nReturn = -1;
        if (contractCodeList.size() >= groupCodeList.size()) {
            for (int i = 0; i < contractCodeList.size(); i++) {
                PbCodeInfo codeInfo = contractCodeList.get(i);
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(record, codeInfo.MarketID,
                        codeInfo.ContractID, 0);
                upData.add(record);
            }
            PriceComparator comparator = new PriceComparator(ascendingUp);
            Collections.sort(upData, comparator);
            float lastDiff = -1.0f;
            float stockPrice = PbViewTools.getPriceByFieldNo(5, currentBiaodiData);
            StringBuilder xqj = new StringBuilder();
            // Tracks the row whose strike is nearest to the underlying price (field 5). Only a
            // strictly smaller distance replaces the current best, so on a tie the earlier row
            // wins. The first row seeds both lastDiff and nReturn.
            for (int i = 0; i < upData.size(); i++) {
                PbStockRecord stockData = upData.get(i);
                float diff = Math.abs((stockData.OptionRecord.StrikePrice - stockPrice));
                if (lastDiff < 0) {
                    lastDiff = diff;
                    nReturn = i;
                } else if (diff < lastDiff) {
                    lastDiff = diff;
                    nReturn = i;
                }
                // The builder is reused and cleared for each row; the label has the same shape as
                // the one built in the else branch.
                xqj.delete(0, xqj.length());
                String optionName = PbViewTools.getStringByFieldID(stockData, 22);
                xqj.append(PbViewTools.getStringByFieldID(stockData, 307, currentBiaodiData, isGz));
                xqj.append(PbDataTools.distinguishStockName(optionName));
                xqjDataList.add(xqj.toString());
            }

            ArrayList<PbStockRecord> downOption = new ArrayList<>();
            for (int i = 0; i < groupCodeList.size(); i++) {
                PbCodeInfo codeInfo = groupCodeList.get(i);
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, 0);
                downOption.add(stockRecord);
            }

            // A match needs an equal strike and an equal multiplier, and the first match is taken.
            // If the other side has no records at all, the inner loop never runs, so no rows are
            // added and the two lists differ in length.
            for (int i = 0; i < upData.size(); i++) {
                for (int j = 0; j < downOption.size(); j++) {
                    PbStockRecord downRecord = downOption.get(j);
                    if ((downRecord.OptionRecord.StrikePrice == upData.get(i).OptionRecord.StrikePrice)
                            && (downRecord.Multiplier == upData.get(i).Multiplier)) {
                        downData.add(downRecord);
                        break;
                    } else if (j == downOption.size() - 1) {
                        PbStockRecord downRecord1 = new PbStockRecord();
                        downData.add(downRecord1);
                    }
                }
            }
            // The temporary list is only needed for pairing; records from it that matched no
            // primary row are dropped.
            downOption.clear();

        } else {
            for (int i = 0; i < groupCodeList.size(); i++) {
                PbCodeInfo codeInfo = groupCodeList.get(i);
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(record, codeInfo.MarketID, codeInfo.ContractID, 0);
                downData.add(record);
            }
            // Mirrors the branch above with puts as the primary side, sorted by ascendingDown.
            PriceComparator comparator = new PriceComparator(ascendingDown);
            Collections.sort(downData, comparator);

            float lastDiff = -1.0f;
            float stockPrice = PbViewTools.getPriceByFieldNo(5, currentBiaodiData);
            for (int i = 0; i < downData.size(); i++) {
                PbStockRecord  stockData= downData.get(i);

                float diff = Math.abs((stockData.OptionRecord.StrikePrice - stockPrice));
                if (lastDiff < 0) {
                    lastDiff = diff;
                    nReturn = i;
                } else if (diff < lastDiff) {
                    lastDiff = diff;
                    nReturn = i;
                }
                String optionName = PbViewTools.getStringByFieldID(stockData, 22);
                optionName = PbDataTools.distinguishStockName(optionName);
                String date = PbViewTools.getStringByFieldID(stockData, 307, currentBiaodiData, isGz);
                xqjDataList.add(date + optionName);
            }

            ArrayList<PbStockRecord> upOption = new ArrayList<>();
            for (int i = 0; i < contractCodeList.size(); i++) {
                PbCodeInfo codeInfo = contractCodeList.get(i);
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.MarketID, codeInfo.ContractID, 0);
                upOption.add(stockRecord);
            }

            for (int i = 0; i < downData.size(); i++) {
                for (int j = 0; j < upOption.size(); j++) {
                    PbStockRecord upRecord = upOption.get(j);
                    if (upRecord.OptionRecord.StrikePrice == downData.get(i).OptionRecord.StrikePrice
                            && upRecord.Multiplier == downData.get(i).Multiplier) {
                        upData.add(upRecord);
                        break;
                    } else if (j == upOption.size() - 1) {
                        PbStockRecord upRecord1 = new PbStockRecord();
                        upData.add(upRecord1);
                    }

                }
            }
            upOption.clear();
        }
        return nReturn;
    }


    //获取热门品种的订阅字段
    private String getHotSubscribeFields() {
        // A fixed field list that ignores title settings; the last four entries are the same ones
        // that getTitleSubscribeFields appends.
        ArrayList<String> fieldNoList = new ArrayList<String>();
        fieldNoList.add(String.valueOf(5));
        fieldNoList.add(String.valueOf(17));
        fieldNoList.add(String.valueOf(23));
        fieldNoList.add(String.valueOf(72));
        fieldNoList.add(String.valueOf(73));
        fieldNoList.add(String.valueOf(6));

        fieldNoList.add(String.valueOf(305));
        fieldNoList.add(String.valueOf(306));
        fieldNoList.add(String.valueOf(320));
        fieldNoList.add(String.valueOf(319));

        fieldNoList.add(String.valueOf(300));
        fieldNoList.add(String.valueOf(301));
        fieldNoList.add(String.valueOf(304));
        fieldNoList.add(String.valueOf(314));
        fieldNoList.add(String.valueOf(315));

        fieldNoList.add(String.valueOf(317));
        fieldNoList.add(String.valueOf(316));
        fieldNoList.add(String.valueOf(318));
        fieldNoList.add(PbSTD.IntToString(3));
        fieldNoList.add(PbSTD.IntToString(4));
        fieldNoList.add(PbSTD.IntToString(6));
        fieldNoList.add(PbSTD.IntToString(305));

        return PbViewTools.getHQSubscribeFieldNoArray(fieldNoList);

    }

    /**
     * 获取订阅字段
     */
    private String getTitleSubscribeFields() {
        // Loads the title settings if none are cached; the column ids come first, followed by four
        // fixed fields.
        if (titleSettings == null) {
            titleSettings = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        }
        ArrayList<String> fieldNoList = new ArrayList<String>();
        for (PbMyTitleSetting titleSetting : titleSettings) {
            fieldNoList.add(titleSetting.id);
        }
        fieldNoList.add(PbSTD.IntToString(3));
        fieldNoList.add(PbSTD.IntToString(4));
        fieldNoList.add(PbSTD.IntToString(6));
        fieldNoList.add(PbSTD.IntToString(305));

        return PbViewTools.getHQSubscribeFieldNoArray(fieldNoList);
    }

    /**
     * Orders PbStockRecord values by OptionRecord.StrikePrice; the constructor flag, named
     * descend, sets ascending, so true gives low to high.
     */
    static class PriceComparator implements Comparator {
        boolean ascending = true;

        public PriceComparator(boolean descend) {
            ascending = descend;
        }


        @Override
        public int compare(Object lhs, Object rhs) {
            PbStockRecord item1 = (PbStockRecord) lhs;
            PbStockRecord item2 = (PbStockRecord) rhs;

            if (ascending) {
                return Float.valueOf(item1.OptionRecord.StrikePrice)
                        .compareTo(item2.OptionRecord.StrikePrice);
            } else {
                return Float.valueOf(item2.OptionRecord.StrikePrice)
                        .compareTo(item1.OptionRecord.StrikePrice);
            }
        }
    }
}
