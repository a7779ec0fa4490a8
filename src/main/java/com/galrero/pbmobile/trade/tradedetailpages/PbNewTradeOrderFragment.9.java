package com.galrero.pbmobile.trade.tradedetailpages;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbDataTools;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener,IExpandingListLayout, PbOnThemeChangedListener
{

    private PbAlertDialog alertDialog2;

    private TradeOrderManager tradeOrderManager;
    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;
    private int currentPage = -1;
    private boolean hqFlag = false;
    private boolean initializing = false;
    BroadcastReceiver broadcastReceiver;
    UpdateDRWTRunnable updateDRWTRunnable;
    boolean pendingRefresh = false;
    int refreshCount = 0;
    boolean firstShow = true;


    /**
     * Toggles the selected contract between its TAS code and its base trade code. mTASState is
     * only flipped when a quote code is found for the target, so a failed lookup leaves the
     * current contract and state unchanged.
     */
    public void procTASClick() {
        if(null==tradeOrderManager||null==tradeOrderManager.mOptionData){
            return;
        }
        final PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // The trade-side item is built lazily from mOptionData. If conversion still yields null,
        // there is no trade code to map from, so the method stops.
        if(null==tradeOrderManager.mTradeOptionData)
            tradeOrderManager.convertToTradeItem(tradeOrderManager.mOptionData);
        if(null==tradeOrderManager.mTradeOptionData){
            return;
        }
        boolean isTAS = true;
        PbCodeInfo codeinfo = null;
        // State 2 means the current contract is the TAS one, so this maps back to the base code.
        // Any other state maps forward to the TAS code.
        if(tradeOrderManager.mTASState == 2) {
            String tradecode = PbTradeData.getTradeCodeFromTAS(tradeOrderManager.mTradeOptionData.tradeCode);
            codeinfo = tradeData.getHQCodeInfoFromTrade(tradeOrderManager.mTradeOptionData.tradeMarket, tradecode);
            isTAS = false;
        } else {
            String tradecode = tradeData.getTASTradeCode(tradeOrderManager.mTradeOptionData.tradeMarket, tradeOrderManager.mTradeOptionData.tradeCode);
            codeinfo = tradeData.getHQCodeInfoFromTrade(tradeOrderManager.mTradeOptionData.tradeMarket, tradecode);
            isTAS = true;
        }
        if (codeinfo != null) {
            if (isTAS){
                tradeOrderManager.mTASState = 2;
            }else
                tradeOrderManager.mTASState = 1;
            viewHolder.setTransTypeChecked(201);

            // The global current option must be set before resetFOKFAKState and updateOptionData,
            // because the refresh reads the newly selected contract.
            PbGlobalData.getInstance().setCurrentOption(codeinfo);
            resetFOKFAKState();
            updateOptionData(false);
            viewHolder.getContractName().setThreshold(100);
            // Price mode and the CHAOYI flag are reloaded from settings, so a toggle always starts
            // from the user defaults. The mode is used directly as an index into sKjbjTypesSH.
            tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH",0);
            tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
            tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], viewHolder.getTradePrice(), codePriceKeyBoard,viewHolder);
            viewHolder.updateHQView(hqFlag, "",false, codePriceKeyBoard);
            tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
            tradeOrderManager.requestDetail();
            tradeOrderManager.requestTrendLine();
        }
    }

    /**
     * position indexes the filtered list below, not the full self-stock list. A position at or
     * past its size does nothing.
     */
    private void selectSelfStockItem(int position) {
        tradeOrderManager.mSelfSearch = true;
        updateMxView();
        updateTrendLineView();
        ArrayList<PbCodeInfo> mCodes = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        ArrayList<PbCodeInfo> mFutureCodes = new ArrayList<PbCodeInfo>();
        mFutureCodes.addAll(mCodes);

        // 只保留期货、期货期权和股指期权
        for (int i = mFutureCodes.size() - 1; i >= 0; i--) {
            PbCodeInfo cur = mFutureCodes.get(i);

            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(cur.MarketID,cur.ContractID);
            if(item==null){
                mFutureCodes.remove(i);
            } else if(!PbDataTools.isStockQH(item.MarketID,item.GroupFlag) && !PbDataTools.isStockQHQiQuan(item.MarketID,item.GroupFlag) && !PbDataTools.isStockGZQiQuan(item.MarketID,item.GroupFlag)){
                mFutureCodes.remove(i);
            }
        }

        if(position<mFutureCodes.size()){
            PbCodeInfo codeinfo = mFutureCodes.get(position);
            // Must run before setCurrentOption, since it compares against the option that is still
            // current.
            boolean bUpdate = isOptionChanged(codeinfo);

            int rule = PbFuturesConfigBean.getInstance().getRuleType(codeinfo.MarketID, codeinfo.ContractID);
            PbFutureBaseInfoRecord baseinfo = new PbFutureBaseInfoRecord();
            // Base info is only filled for rule type 1. For other rules baseinfo keeps its
            // defaults, so actualCode stays null and the selected code is used as is.
            if (rule == 1) {
                PbHQDataManager.getInstance().getFutureBaseInfo(baseinfo, codeinfo.MarketID, codeinfo.ContractID);
            }

            PbCodeInfo actualCode = null;
            if(!TextUtils.isEmpty(baseinfo.StockCode) && baseinfo.StockMarket > 0){
                PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(baseinfo.StockMarket,baseinfo.StockCode);
                if(nameTableItem!=null){
                    actualCode = new PbCodeInfo();
                    actualCode.MarketID = nameTableItem.MarketID;actualCode.ContractID = nameTableItem.ContractID;
                    actualCode.GroupOffset = nameTableItem.GroupOffset;actualCode.GroupFlag = nameTableItem.GroupFlag;
                    actualCode.ContractName = nameTableItem.ContractName;
                }
            }

            if(actualCode!=null)
                codeinfo = actualCode;
            PbGlobalData.getInstance().setCurrentOption(codeinfo);
            // Picking a self-stock item clears any selected position row.
            tradeOrderManager.mCCSelectedIndex = -1;
            resetFOKFAKState();
            String keyong = tradeOrderManager.getKeYong(codeinfo);
            // An available quantity of "0" is passed on as empty rather than as a zero count.
            if(keyong.equalsIgnoreCase("0")){
                keyong = "";
            }
            if (bUpdate) {
                viewHolder.setTransTypeChecked(201);
            }
            onSelfDataChanged(keyong);
            tradeOrderManager.requestHQPushData(codeinfo, null, currentPage);
        }
    }

    private void selectPositionItem(int position) {
        updateMxView();
        updateTrendLineView();
        PbStockRecord stockRecord = new PbStockRecord();
        JSONArray jsArrayPositionData = (JSONArray) tradeOrderManager.mListData_CC.get("data");
        if(jsArrayPositionData==null){
            return;
        }

        if(position  > jsArrayPositionData.size()-1)
            return;

        // Tapping the row that is already selected deselects it (-1). Any other row becomes the
        // selection.
        if(tradeOrderManager.mCCSelectedIndex == position)
            tradeOrderManager.mCCSelectedIndex = -1;
        else
            tradeOrderManager.mCCSelectedIndex = position;
        JSONObject pbJsonObject = (JSONObject) jsArrayPositionData.get(position);
        String contractCode = pbJsonObject.getAsString("63");
        String tradeCode = pbJsonObject.getAsString("54");
        String keyong = pbJsonObject.getAsString("137");
        float fdirection = PbSTD.StringToValue(pbJsonObject.getAsString("112"));
        char typeOfPJ = '1';
        if(PbTradeData.IsTradeMarketSupportPingJin(tradeCode)) {
            String typebz = pbJsonObject.getAsString("742");
            if(typebz != null){
                typeOfPJ = typebz.charAt(0);
            }
        }

        StringBuffer code = new StringBuffer();
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeCode, contractCode, code, null);
        PbCodeInfo pbCodeInfo = new PbCodeInfo();
        boolean bUpdate;
        // If no quote record is found, the option keeps only market and code, and GroupFlag stays
        // at its default.
        if (tradeOrderManager.getQHStockHQData(stockRecord, (short)market, code.toString(), false)) {
            pbCodeInfo.ContractID = stockRecord.ContractID;
            pbCodeInfo.MarketID = stockRecord.MarketID;
            pbCodeInfo.GroupFlag = stockRecord.GroupFlag;
            bUpdate = isOptionChanged(pbCodeInfo);
            PbGlobalData.getInstance().setCurrentOption(pbCodeInfo);
            resetFOKFAKState();
        }
        else {
            pbCodeInfo.ContractID = code.toString();
            pbCodeInfo.MarketID = (short)market;
            //这个合约在行情中没找到
            bUpdate = isOptionChanged(pbCodeInfo);
            PbGlobalData.getInstance().setCurrentOption(pbCodeInfo);
            resetFOKFAKState();
        }

        if (bUpdate) {
            viewHolder.setTransTypeChecked(201);
        }
        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(pbCodeInfo.MarketID, pbCodeInfo.ContractID);

        if(nameTableItem!=null){
            // Anything that is not a plain future counts as an option when picking the default
            // count.
            String defaultorderCount = getDefaultOrderCount(contractCode,!PbDataTools.isStockQH(nameTableItem.MarketID,nameTableItem.GroupFlag),keyong);
            onPositionDataChanged(defaultorderCount, pbJsonObject.getAsString("119"));
        }else{
            viewHolder.clearTradeOption();
        }
    }

    /**
     * In key mode 1 a non-empty available quantity replaces the configured default. Example:
     * default 1 with keyong "5" gives "5" in mode 1 and "1" in any other mode.
     */
    private String getDefaultOrderCount(String contractCode,boolean isQiQuan, String keyong) {
        int orderCount = PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(contractCode, isQiQuan);
        String finalCount = String.valueOf(orderCount);
        if(tradeOrderManager.getKeyMode() == 1) {
            finalCount = TextUtils.isEmpty(keyong)?finalCount:keyong;
        }
        return finalCount;
    }

    /**
     * Returns true when the option is null or has no ContractID. Returns false only when both
     * ContractID and MarketID match the current option.
     */
    private boolean isOptionChanged(PbCodeInfo option) {//判断两个商品是否一致
        boolean bUpdate = true;
        if (option != null && option.ContractID != null) {
            PbCodeInfo oldOption = PbGlobalData.getInstance().getCurrentOption();
            if (oldOption != null && oldOption.ContractID != null && oldOption.ContractID.equals(option.ContractID) && oldOption.MarketID == option.MarketID) {
                bUpdate = false; //未发生变化
            }
        }
        return bUpdate;
    }

    private void submitPositionOrder(Message msg) {
        // The online timer is reset before any early return, so every click counts as activity.
        PbJYDataManager.getInstance().resetOnlineTime();
        int index = msg.arg1;
        String optionCode = "";
        Bundle bundle = msg.getData();
        if(bundle!=null){
            // A code passed in the message bundle takes precedence. Otherwise fields "64" and then
            // "63" are tried in order.
            optionCode = msg.getData().getString("cc_click_bundle_name","");
        }
        if(null==tradeOrderManager.mListData_CC)
            return;
        JSONArray jsArr = (JSONArray) tradeOrderManager.mListData_CC.get("data");
        if(jsArr==null||index>jsArr.size()-1){
            return;
        }
        JSONObject pbJsonObject = (JSONObject) jsArr.get(index);
        if(index < jsArr.size()) {
            float dValue = PbSTD.StringToValue(pbJsonObject.getAsString("112"));
            char typeOfPJ = '1';
            if(PbTradeData.IsTradeMarketSupportPingJin(pbJsonObject.getAsString("54"))) {
                String typebz = pbJsonObject.getAsString("742");
                if(typebz != null)
                    typeOfPJ = typebz.charAt(0);
            }

            boolean isPingJin = false;
            if(typeOfPJ == '2')
                isPingJin = true;
            if (TextUtils.isEmpty(optionCode)){
                optionCode = pbJsonObject.getAsString("64");
            }

            if(TextUtils.isEmpty(optionCode))
                optionCode = pbJsonObject.getAsString("63");
            final String mOptionCode = optionCode;
            String price = pbJsonObject.getAsString("136");
            final String bottomCode = pbJsonObject.getAsString("63");
            String tradeCode = pbJsonObject.getAsString("54");
            String orderCountForSale = pbJsonObject.getAsString("137");
            // A zero (or unparsable) available quantity only shows a notice. No order is built.
            if (PbSTD.StringToInt(orderCountForSale) == 0) {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMsg("可用数量为零")
                        .setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                return;
            }
            String message = String.format("%s        均价：%s    %s张",mOptionCode,price,orderCountForSale);


            final PbTradeLocalRecord tradeRecord = new PbTradeLocalRecord();
            JSONObject jDataObj = (JSONObject) ((JSONArray) tradeOrderManager.mListData_CC.get("data")).get(index);
            tradeRecord.mStockCode = jDataObj.getAsString("63");
            tradeRecord.mMarketCode = jDataObj.getAsString("54");
            tradeRecord.mTBBZ = jDataObj.getAsString("119");
            String optionJYLX = "";

            // Closing trades go against the held direction. When field "112" starts with '0', the
            // order sells (mMMLB '1'); otherwise it buys (mMMLB '0').
            if ((jDataObj.getAsString("112").charAt(0)) == '0') {
                tradeRecord.mMMLB = '1';
                optionJYLX = "卖出";
            }else{
                tradeRecord.mMMLB = '0';
                optionJYLX = "买入";
            }
            StringBuffer tempCode = new StringBuffer();
            int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeRecord.mMarketCode, tradeRecord.mStockCode, tempCode, null);

            PbStockRecord stockData = new PbStockRecord();
            tradeOrderManager.getQHStockHQData(stockData,(short)marketID,tempCode.toString(),false);
            //根据系统设置确定买入或者卖出挂单价
            int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QH",0);

            price = tradeOrderManager.getPriceBySettings(priceMode,stockData,tradeRecord.mMMLB,true);

            // Only these price modes require a valid quote price. Empty, "--" or the -999999999
            // sentinel string aborts with a notice.
            if(priceMode == 0|| priceMode == 2
                    || priceMode == 1 ||  priceMode == 30){
                if(TextUtils.isEmpty(price) || price.contains("--") || price.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("无法获取正确的价格")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
            }

            tradeRecord.mWTPrice = price;
            tradeRecord.mWTSL = orderCountForSale;

            // typeOfPJ '2' is sent as mKPBZ '2' (close today). Every other value, including the
            // default '1', closes with mKPBZ '1'.
            if(isPingJin){
                tradeRecord.mKPBZ = '2';
                optionJYLX = optionJYLX + "平今" +  mapTbbzToLabel(tradeRecord.mTBBZ);
            }else{
                tradeRecord.mKPBZ = '1';
                optionJYLX = optionJYLX + "平仓" +mapTbbzToLabel(tradeRecord.mTBBZ);
            }

            if(tradeRecord.mBDFlag==1)
                price = price + " 备兑";

            String gdzh =PbJYDataManager.getInstance().getCurrentTradeData().
                    GetGDZHFromMarket(tradeRecord.mMarketCode,tradeRecord.mTBBZ);
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeRecord.mMarketCode);
            tradeRecord.mGDZH = gdzh;
            tradeRecord.mXWH = xwh;
            tradeRecord.mSJType = '0';

            //根据设置决定是否弹出委托确认
            if(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)){
                // One dialog instance is reused. An existing one is dismissed and cleared before
                // being reconfigured, so earlier option info does not remain.
                if(alertDialog2 != null){
                    alertDialog2.dismiss();
                }
                else{
                    alertDialog2 = new PbAlertDialog(getActivity()).builder() ;
                }
                // In mode 30 the label shows the limit-down price for a sell and the limit-up
                // price for a buy.
                String newPrice = (priceMode == 30) ? ((tradeRecord.mMMLB == '1') ? price + "(跌停价)" : price + "(涨停价)"):price;
                alertDialog2.clear();
                alertDialog2.setTitle("委托确认").setOptionInfo(mOptionCode, tradeRecord.mStockCode,newPrice, tradeRecord.mWTSL,null)
                        .setOptionJYLX(optionJYLX)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认" + optionJYLX, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tradeOrderManager.requestWTWithFlag(tradeRecord, true,true,PbNewTradeOrderFragment.this);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }else{
                tradeOrderManager.requestWTWithFlag(tradeRecord, true,true,PbNewTradeOrderFragment.this);
            }
        }
    }
}
