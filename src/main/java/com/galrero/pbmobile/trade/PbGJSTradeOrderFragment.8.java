package com.galrero.pbmobile.trade;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * This is the order-entry fragment. It tracks the selected contract, builds trend and deal lists
 * from quote ticks, and confirms up to three pending orders (平今, 平仓, 开仓) in one dialog.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private PbAlertDialog alertDialog;
    ViewFlipper viewFlipper;
    LinearLayout averageLayout;
    private PbStockRecord stockRecord = null;
    private ArrayList<PbCodeInfo> codeInfoList;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;

    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> filteredSearchResults;
    /**
     * This evaluates to 20. selectOptionAt reads its own local defaultCount from preferences
     * instead.
     */
    int defaultCount = 25 - 5;
    private JSONObject firstJson;
    private TextView firstTextView;
    private TextView addNumView;
    private TextView addNumAltView;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;

    public PbTradeLocalRecord mTradeRecordZDWT;// 要委托的订单记录
    public PbTradeLocalRecord mTradeRecordZDWTPC;// 要平仓的订单记录
    public PbTradeLocalRecord mTradeRecordZDWTPJ;// 要平今的订单记录

    private View contentView;

    /**
     * 显示委托确认对话框
     */
    private void showConfirmDialog(PbTradeLocalRecord tradeLocalRecord) {
        // These are final so the button listeners below can capture them; the two- and one-order
        // branches fill them from the pending records.
        final PbTradeLocalRecord firstRecord = new PbTradeLocalRecord();
        final PbTradeLocalRecord secondRecord = new PbTradeLocalRecord();
        // 位标志：4 平今，2 平仓，1 开仓；count 为有数量的委托个数
        int jyType = 0;
        int count = 0;
        // All three mWTSL values must parse as integers; an empty or non-numeric quantity throws
        // NumberFormatException before any dialog appears.
        if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
            count++;
            jyType |= 4;
        }
        if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
            count++;
            jyType |= 2;
        }
        if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
            count++;
            jyType |= 1;
        }
        String strJYType = "";
        String strJYTypeFs;
        if (count == 3) {
            String strJYTypePJ;
            // mMMLB '0' is labelled a buy and '1' a sell; any other value leaves the label empty.
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                strJYTypePJ = "买入平今";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                strJYTypePJ = "卖出平今";
            } else {
                strJYTypePJ = "";
            }
            if (mTradeRecordZDWTPC.mMMLB == '0') {
                strJYTypeFs = "买入平仓";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                strJYTypeFs = "卖出平仓";
            } else {
                strJYTypeFs = "";
            }
            if (mTradeRecordZDWT.mMMLB == '0') {
                strJYType = "买入开仓";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                strJYType = "卖出开仓";
            }
            alertDialog
                    .setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPJ.mWTPrice, mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(strJYTypePJ)
                    .setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWTPC.mWTPrice, mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(strJYTypeFs)
                    .setKJZD()
                    .setOptionInfo_zd(stockRecord.ContractName, stockRecord.ExchContractID, mTradeRecordZDWT.mWTPrice, mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(strJYType)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Orders are sent in the same order the dialog lists them: 平今, then
                            // 平仓, then 开仓.
                            requestSplitOrder(mTradeRecordZDWTPJ);
                            requestSplitOrder(mTradeRecordZDWTPC);
                            requestSplitOrder(mTradeRecordZDWT);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            strJYType = strJYTypePJ;
        } else {
            // strJYTypeFs is otherwise assigned only in the three-order branch. This gives the
            // two- and one-order dialogs an empty second label when no case sets it.
            strJYTypeFs = "";
        }

        // Here jyType is 6, 5 or 3. The earlier of 平今, 平仓, 开仓 goes to firstRecord, e.g. 平今 plus 开仓
        // gives 4 | 1 = 5.
        if (count == 2) {
            firstRecord.clear();
            secondRecord.clear();
            if (jyType == 6) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                secondRecord.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYType = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYType = "卖出平今";
                }
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYTypeFs = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYTypeFs = "卖出平仓";
                }
            } else if (jyType == 5) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                secondRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYType = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYType = "卖出平今";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYTypeFs = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYTypeFs = "卖出开仓";
                }
            } else if (jyType == 3) {
                firstRecord.copy(mTradeRecordZDWTPC);
                secondRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYType = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYType = "卖出平仓";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYTypeFs = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYTypeFs = "卖出开仓";
                }
            }
            alertDialog
                    .setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, firstRecord.mWTPrice, firstRecord.mWTSL, null)
                    .setOptionJYLX(strJYType)
                    .setKJFS()
                    .setOptionInfo_fs(stockRecord.ContractName, stockRecord.ExchContractID, secondRecord.mWTPrice, secondRecord.mWTSL)
                    .setOptionJYLX_fs(strJYTypeFs)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitOrder(firstRecord);
                            requestSplitOrder(secondRecord);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

        // With no positive quantity, count stays 0, none of the three branches runs and no dialog
        // is shown.
        if (count == 1) {
            firstRecord.clear();
            if (jyType == 4) {
                firstRecord.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    strJYType = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    strJYType = "卖出平今";
                }
            } else if (jyType == 2) {
                firstRecord.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    strJYType = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    strJYType = "卖出平仓";
                }
            } else if (jyType == 1) {
                firstRecord.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0') {
                    strJYType = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    strJYType = "卖出开仓";
                }
            }
            alertDialog
                    .setTitle("委托确认")
                    .setOptionInfo(stockRecord.ContractName, stockRecord.ExchContractID, firstRecord.mWTPrice, firstRecord.mWTSL, null)
                    .setOptionJYLX(strJYType)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSplitOrder(firstRecord);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * This adds one quote tick to trendRecords only when ret is true; ticks older than the last
     * record are dropped, so the list stays in time order.
     */
    public void setOptionDataForTLine(PbStockRecord stockRecord, boolean ret) {
        if (ret) {
            PbTrendRecord rec = new PbTrendRecord();
            // Integer division drops the last five digits, e.g. 1234567 / 100000 = 12, so every
            // update sharing the remaining digits lands in one trend record.
            rec.time = stockRecord.HQRecord.nUpdateTime / 100000;
            rec.volume = stockRecord.HQRecord.currentCJ;
            rec.now = stockRecord.HQRecord.nLastPrice;
            int count = trendRecords.size();
            if (count != 0 && (rec.time < (trendRecords.get(count - 1).time))) {
                return;
            }
            // Older ticks already returned above, so this only sees an equal bucket. Its volume is
            // added to the stored one, and time and price are overwritten.
            if (count != 0 && (rec.time <= (trendRecords.get(count - 1).time))) {
                //如果时间一样，则更新当前数据
                PbTrendRecord existRec = trendRecords.get(count - 1);
                existRec.volume = existRec.volume + rec.volume;
                existRec.time = rec.time;
                existRec.now = rec.now;
            } else {
                // The cap applies only to new buckets. Adds happen while the size is at most 1500,
                // so the list tops out at 1501, and ticks in the last bucket still merge after
                // that.
                if (count > 1500) {
                    return;
                }
                trendRecords.add(rec);
            }
        }
    }

    /**
     * 根据行情数据设置分时成交列表
     */
    public void setOptionDataForDeal(PbStockRecord stockRecord, boolean ret) {
        if (ret) {
            PbDealRecord rec = new PbDealRecord();
            // This divides by 1000 rather than 100000, so deal records keep three more digits of
            // time than trend records; 1234567 becomes 1234.
            rec.time = stockRecord.HQRecord.nUpdateTime / 1000;
            rec.now = stockRecord.HQRecord.nLastPrice;
            rec.totalVolume = stockRecord.HQRecord.volume;
            rec.ccl = stockRecord.HQRecord.dOpenInterest;
            rec.inoutflag = (byte) (stockRecord.HQRecord.nTradeDirect);
            // The first deal record needs a nonzero cumulative volume and takes currentCJ as its
            // own volume, since there is no earlier total to subtract.
            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0) {
                    rec.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(rec);
                }
            } else {
                // A tick is appended only if it is not older than the last record and either the
                // cumulative volume rose or the price changed. Its volume is the rise in
                // cumulative volume, so 1200 after 1000 gives 200, and a price-only change gives
                // 0.
                if ((rec.time >= dealRecords.get(dealRecords.size() - 1).time) && ((rec.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) || (rec.now != (dealRecords.get(dealRecords.size() - 1).now)))) {
                    rec.volume = rec.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(rec);
                }
            }
        }
    }

    private void selectSelfStockOption(int position) {
        clearDealData();
        clearTrendData();
        ArrayList<PbCodeInfo> selfList = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        ArrayList<PbCodeInfo> codeList = new ArrayList<>();
        for (int i = 0; i < selfList.size(); i++) {
            PbCodeInfo selfInfo = selfList.get(i);
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(selfInfo.MarketID, selfInfo.ContractID);
            // One self-stock missing from the name table stops the whole selection, after deal and
            // trend data have already been cleared.
            if (item == null) {
                return;
            }
            // position indexes this filtered list, not the raw self-stock list. A self-stock
            // matching several entries of codeInfoList is added once per match.
            for (PbCodeInfo info : codeInfoList) {
                if (item.MarketID == info.MarketID && item.ContractID.equalsIgnoreCase(info.ContractID)) {
                    codeList.add(selfInfo);
                }
            }
        }
        if (position < codeList.size()) {
            PbCodeInfo selfInfo = codeList.get(position);
            PbGlobalData.getInstance().setCurrentOption(selfInfo);
            final String CODE_INSTRUMENTID = "63";
            final String CODE_VOLUME = "135";
            final String CODE_VOL = "137";   // 可平仓量
            final String CODE_SJLX = "112";
            final String CODE_SPJG = "742";
            final String CODE_MARKETID = "54";
            JSONArray array = (JSONArray) firstJson.get("data");
            if (array == null) {
                return;
            }
            String strAvailable = "0";
            // The loop does not stop at the first match, so the last matching row sets
            // strAvailable. With no match it stays "0", and an empty quantity is shown.
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = (JSONObject) array.get(i);

                String strCode = item.getAsString(CODE_INSTRUMENTID);
                String strStockType = item.getAsString(CODE_MARKETID);
                if (!(strCode.equalsIgnoreCase(selfInfo.ContractID) && strStockType.equalsIgnoreCase(String.valueOf(selfInfo.MarketID)))) {
                    continue;
                }

                strAvailable = item.getAsString(CODE_VOL);
                String strSjlx = item.getAsString(CODE_SJLX);
                float sjlx = PbSTD.StringToValue(strSjlx);
                boolean bDuotou = false;
                if (sjlx == 0)//0 为多头
                {
                    bDuotou = true;
                }

                // This defaults to '1', so markets without 平今 support and rows lacking the field
                // take the GetDJSL path.
                char cSpjgFlag = '1';
                if (PbTradeData.IsTradeMarketSupportPingJin(strStockType)) {
                    String strSPJGFlag = item.getAsString(CODE_SPJG);
                    if (strSPJGFlag != null) {
                        cSpjgFlag = strSPJGFlag.charAt(0);
                    }
                }
                boolean bSupportPJ = cSpjgFlag == '2';
                // This value means the amount must be worked out: the CODE_VOLUME field minus
                // GetDJSL, or minus GetJCDJSL when the row's CODE_SPJG flag is '2', floored at 0,
                // e.g. 10 - 12 gives 0.
                if (strAvailable.equalsIgnoreCase("-99999999")) {
                    int cjsl = 0;
                    if (!bSupportPJ) {
                        cjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strStockType, bDuotou, 0);
                    } else {
                        cjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(strCode, strStockType, bDuotou, 0);
                    }
                    // Integer.valueOf throws NumberFormatException if the CODE_VOLUME field is
                    // missing or not an integer.
                    int djsl = Integer.valueOf(item.getAsString(CODE_VOLUME));
                    int lvalue = djsl - cjsl;
                    if (lvalue < 0) {
                        lvalue = 0;
                    }
                    strAvailable = PbSTD.IntToString(lvalue);
                }
                PbSTD.StringToValue(strAvailable);
            }
            updateTradeOrderOptionData(strAvailable.equalsIgnoreCase("0") ? "" : strAvailable);
            subscribeQuotes(selfInfo, null);

        }
    }

    private void selectOptionAt(int position) {
        clearDealData();
        clearTrendData();
        PbStockRecord localStockRecord = new PbStockRecord();
        final String CODE_INSTRUMENTID = "63";
        final String CODE_VOLUME = "135";
        final String CODE_VOL = "137";   // 可平仓量
        final String CODE_SJLX = "112";
        final String CODE_SPJG = "742";
        final String CODE_MARKETID = "54";
        JSONArray array = (JSONArray) firstJson.get("data");
        if (array == null) {
            return;
        }
        // A position past the last row returns after the deal and trend data have already been
        // cleared.
        if (position > array.size() - 1) {
            return;
        }
        // Choosing the selected row again resets selectedIndex to -1, yet the row is still applied
        // below.
        if (selectedIndex == position) {
            selectedIndex = -1;
        } else {
            selectedIndex = position;
        }
        JSONObject item = (JSONObject) array.get(position);

        String strCode = item.getAsString(CODE_INSTRUMENTID);
        String strStockType = item.getAsString(CODE_MARKETID);

        String strAvailable = item.getAsString(CODE_VOL);
        String strSjlx = item.getAsString(CODE_SJLX);
        float sjlx = PbSTD.StringToValue(strSjlx);
        boolean bDuotou = false;
        if (sjlx == 0)//0 为多头
        {
            bDuotou = true;
        }

        char cSpjgFlag = '1';
        if (PbTradeData.IsTradeMarketSupportPingJin(strStockType)) {
            String strSPJGFlag = item.getAsString(CODE_SPJG);
            if (strSPJGFlag != null) {
                cSpjgFlag = strSPJGFlag.charAt(0);
            }
        }
        boolean bSupportPJ = cSpjgFlag == '2';
        if (strAvailable.equalsIgnoreCase("-99999999")) {
            int cjsl = 0;
            if (!bSupportPJ) {
                cjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strStockType, bDuotou, 0);
            } else {
                cjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(strCode, strStockType, bDuotou, 0);
            }
            int djsl = Integer.valueOf(item.getAsString(CODE_VOLUME));
            int lvalue = djsl - cjsl;
            if (lvalue < 0) {
                lvalue = 0;
            }
            strAvailable = PbSTD.IntToString(lvalue);
        }

        StringBuffer sbHqContractID = new StringBuffer();
        // This converts the trade market and code to quote ones; the quote contract ID is written
        // into sbHqContractID.
        int nHQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strStockType, strCode, sbHqContractID, null);
        PbCodeInfo codeInfo = new PbCodeInfo();
        // If quote data is found, that record's IDs are used; otherwise the converted market and
        // code are used as they are.
        if (PbHQDataManager.getInstance().getHQData(localStockRecord, (short) nHQMarketID, sbHqContractID.toString(), -1)) {
            codeInfo.ContractID = localStockRecord.ContractID;
            codeInfo.MarketID = localStockRecord.MarketID;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        } else {
            codeInfo.ContractID = sbHqContractID.toString();
            codeInfo.MarketID = (short) nHQMarketID;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }
        // This local shadows the field; the quantity comes from preferences with 1 as default.
        int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
        updateTradeOrderOptionData(String.valueOf(defaultCount));
        subscribeQuotes(codeInfo, null);
    }

    private void selectCodeInfoAt(int position) {
        // Out-of-range positions change nothing, including any position on an empty list.
        if (position < 0 || position >= codeInfoList.size()) {
            return;
        }
        PbCodeInfo codeInfo = codeInfoList.get(position);
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        // Unlike the other selectors, this leaves the quantity empty and also requests trend data
        // before subscribing.
        updateTradeOrderOptionData("");
        requestTrendQuery();
        subscribeQuotes(codeInfo, null);
    }

}
