package com.galrero.pbmobile.trade;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order entry fragment: it derives prices by order mode, splits a closing order into three records
 * and sends orders in chunks.
 */
public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener,  RadioGroup.OnCheckedChangeListener {

    private View contentView;
    ViewFlipper viewFlipper;
    LinearLayout contentLayout;

    ArrayList<PbStockSearchDataItem> searchResults;

    private TextView firstTextView;
    private PbStockRecord stockRecord = null;
    /**
     * The default step and priceDecimals must match: 0.0001 has 4 decimals.
     */
    private float priceStep = 0.0001f;//默认是0.0001
    private int priceDecimals = 4;//默认是0.0001的小数点位数
    int maxRows = 25;

    private TextView priceLabel;
    private TextView askLabel;
    private EditText priceEdit;//委托价格
    private TextView amountValueLabel;

    //超一模式
    private int orderMode  = -1;//下单类型
    private final static String chaoYiTag = "超一";
    /**
     * When true, order prices come from the quote moved by priceStep instead of from priceEdit.
     */
    private boolean chaoYiMode = false;//超一

    private String getPriceByStepText(char btn, Boolean bBuy){
        String value = "";
        if(stockRecord == null){
            return value;
        }
        // 超一 mode takes precedence over orderMode. With orderMode -1 and 超一 off, the typed price
        // is used.
        if( orderMode != -1 && !chaoYiMode ){
            switch (orderMode){
                case 0:
                case 2:{
                    value = priceEdit.getText().toString();
                    // A buy reads field 73 and falls back to 72 when it is empty; a sell does the
                    // reverse.
                    if( bBuy ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                        if( value.isEmpty() ){
                            value = PbViewTools.getStringByFieldID(stockRecord,72);
                        }
                    }else{
                        value = PbViewTools.getStringByFieldID(stockRecord,72);
                        if( value.isEmpty() ){
                            value = PbViewTools.getStringByFieldID(stockRecord,73);
                        }
                    }
                    break;
                }
                case 1:{
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    if( value.isEmpty() ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                    }
                    break;
                }
                case 3:{
                    value = PbViewTools.getStringByFieldID(stockRecord,70);
                    break;
                }
                case 4:{
                    value = PbViewTools.getStringByFieldID(stockRecord,71);
                    break;
                }
            }
        }else if(chaoYiMode){
            switch (orderMode){
                case 0:
                case 2:{
                    if( bBuy ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                        if( value.isEmpty() ){
                            value = PbViewTools.getStringByFieldID(stockRecord,72);
                        }
                    }else{
                        value = PbViewTools.getStringByFieldID(stockRecord,72);
                        if( value.isEmpty() ){
                            value = PbViewTools.getStringByFieldID(stockRecord,73);
                        }
                    }

                    // In 超一 mode the quoted price is moved by priceStep through getPriceByStep, in
                    // opposite directions for buy and sell. orderMode 3 and 4 leave the value
                    // empty here.
                    if( bBuy ){
                        value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                    }else{
                        value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                    }
                    break;
                }
                case 1:{
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    if( value.isEmpty() ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                    }

                    if( bBuy ){
                        value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                    }else{
                        value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                    }
                    break;
                }
            }

        }else{
            value = priceEdit.getText().toString();
        }
        return value;
    }

    private String getOrderPriceText(char btn){
        String value = "";
        if(stockRecord == null){
            return value;
        }

        if( orderMode != -1 && !chaoYiMode ){
            switch (orderMode){
                case 0:{
                    value = priceEdit.getText().toString();
                    if( btn == '1' ){
                        value = PbViewTools.getStringByFieldID(stockRecord,72);
                    }else{
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                    }
                    break;
                }
                case 2:{
                    if( btn == '1' ){
                        value = PbViewTools.getStringByFieldID(stockRecord,73);
                    }else{
                        value = PbViewTools.getStringByFieldID(stockRecord,72);
                    }
                    break;
                }
                case 1:{
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    break;
                }
                case 3:{
                    value = PbViewTools.getStringByFieldID(stockRecord,70);
                    break;
                }
                case 4:{
                    value = PbViewTools.getStringByFieldID(stockRecord,71);
                    break;
                }
                // Any other orderMode gives the text of a string resource, not a number.
                default:{
                    value = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                    break;
                }
            }
        }else if(chaoYiMode){
            // Modes 0 and 2 swap fields: for btn '1', mode 0 reads field 72 and mode 2 reads field
            // 73.
            if( orderMode == 0 ){
                if( btn == '1' ){
                    value = PbViewTools.getStringByFieldID(stockRecord,72);
                    // A null, empty or "----" quote returns "0" before stepping, so getPriceByStep
                    // never receives a placeholder.
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                }else{
                    value = PbViewTools.getStringByFieldID(stockRecord,73);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";//"数据错误"
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                }
            }else if(orderMode == 1){
                if( btn == '1' ){
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                }
                else{
                    value = PbViewTools.getStringByFieldID(stockRecord,5);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                }
            }else if(orderMode == 2){
                if( btn == '1' ){
                    value = PbViewTools.getStringByFieldID(stockRecord,73);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";//"数据错误"
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,false,priceDecimals);
                }else{
                    value = PbViewTools.getStringByFieldID(stockRecord,72);
                    if( value == null || value.isEmpty() || value.equalsIgnoreCase("----") ){
                        return "0";
                    }
                    value = PbViewTools.getPriceByStep(value,priceStep,true,priceDecimals);
                }
            }
        }else{
            value = priceEdit.getText().toString();
        }
        return value;
    }

    // 按当前合约刷新最小变动价位
    private void refreshPriceStep(){
        // The step is reset first so that a contract with no matching entry does not keep the
        // previous contract's step.
        priceStep = 0.0001f;//恢复价格最小变动价位
        if( stockRecord == null ){
            return;
        }
        String tradeMarketID = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null){
            return;
        }

        JSONObject stepOptionDealedJson = tradeData.GetStepOptionDealedList();
        JSONArray stepOptionDealedArray = (JSONArray)stepOptionDealedJson.get("data");
        if(stepOptionDealedArray != null){
            for(int i = 0; i < stepOptionDealedArray.size();i++){
                JSONObject item = (JSONObject)stepOptionDealedArray.get(i);
                String marketStepCode = item.getAsString("54");
                String contractStepCode = item.getAsString("63");
                if(TextUtils.isEmpty(marketStepCode) || TextUtils.isEmpty(contractStepCode)){
                    continue;
                }
                StringBuffer hqMarketAndCode = new StringBuffer();
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketStepCode,contractStepCode,hqMarketAndCode,null);
                // An entry matches only if its converted code equals stockRecord.ContractID and
                // its market "54" equals the trade market mapped from the quote market. Only the
                // first match is used.
                if(hqMarketAndCode.toString().equalsIgnoreCase(stockRecord.ContractID) && marketStepCode.equalsIgnoreCase(tradeMarketID)){
                    item.getAsString("280");
                    String tickStep = item.getAsString("245");
                    // The raw "245" value becomes the numeric step, and the version with trailing
                    // zeros removed is what both labels show.
                    priceStep = (float)PbSTD.StringToValue(tickStep);
                    tickStep = PbSTD.subZeroAndDot(tickStep);
                    priceLabel.setText(tickStep);
                    askLabel.setText(tickStep);
                    break;
                }
            }
        }
    }

    // 把委托拆成平今、平仓和剩余三笔
    private void splitTradeRecord(PbTradeLocalRecord orgTradeRecord) {
        // The three records are reused on every call, so they are cleared and set to "0" first.
        // Any record that is not filled below then still carries a valid zero amount.
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();

        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";

        int nJKZWTSL = 0;//平今数量
        int nPTZWTSL = 0;//平仓数量

            JSONArray keyArray = null;
            // When firstJson is null nothing is copied here. The split below still runs with both
            // counts at zero, so mTradeRecordZDWT gets the full amount but none of the other
            // fields.
            if (firstJson != null) {
                keyArray = (JSONArray) firstJson.get("data");
                // With no "data" array, the whole order goes to mTradeRecordZDWT and the method
                // returns before the amount split. PJ and PC keep "0".
                if (keyArray == null) {
                    mTradeRecordZDWT.mStockCode = orgTradeRecord.mStockCode;
                    mTradeRecordZDWT.mMarketCode = orgTradeRecord.mMarketCode;
                    mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                    mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                    mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                    mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                    mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                    mTradeRecordZDWT.mWTSL = orgTradeRecord.mWTSL;
                    return;
                }
                boolean exist = false;
                for (int i = 0; i < keyArray.size(); i++) {
                    JSONObject one = (JSONObject) keyArray.get(i);

                    String curContractCode = one.getAsString("63");
                    String curMarketCode = one.getAsString("54");
                    String kpbz = one.getAsString("112");

                    // The entry must carry the opposite side: an mMMLB of '1' looks for "112"
                    // starting with '0', and any other mMMLB looks for '1'.
                    char bz;
                    if(orgTradeRecord.mMMLB == '1'){
                        bz = '0';
                    }
                    else{
                        bz = '1';
                    }

                    // Every matching entry overwrites the codes and fields set by an earlier
                    // match. nJKZWTSL and nPTZWTSL each keep only the last value assigned to them.
                    if (orgTradeRecord.mStockCode.equalsIgnoreCase(curContractCode)
                            && orgTradeRecord.mMarketCode.equalsIgnoreCase(curMarketCode)
                            && bz == kpbz.charAt(0)) {
                        mTradeRecordZDWTPJ.mStockCode = curContractCode;
                        mTradeRecordZDWTPJ.mMarketCode = curMarketCode;

                        mTradeRecordZDWTPC.mStockCode = curContractCode;
                        mTradeRecordZDWTPC.mMarketCode = curMarketCode;

                        mTradeRecordZDWT.mStockCode = curContractCode;
                        mTradeRecordZDWT.mMarketCode = curMarketCode;
                        // In markets that support this, field "742" picks the record: '2' fills PJ
                        // (mKPBZ '2'), and anything else, including an empty value read as '1',
                        // fills PC (mKPBZ '1').
                        if(PbTradeData.IsTradeMarketSupportPingJin(orgTradeRecord.mMarketCode))
                        {
                            String pjlb = one.getAsString("742");//平今
                            char ICpjlbValue = '1';
                            if(!TextUtils.isEmpty(pjlb)){
                                ICpjlbValue = pjlb.charAt(0);
                            }
                            if(ICpjlbValue == '2'){
                                boolean bPC = PbSTD.StringToValue(one.getAsString("112")) == 0.0f;

                                mTradeRecordZDWTPJ.mWTPrice = orgTradeRecord.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                                String strWTSL = one.getAsString("137");//可平
                                // The "-99999999" value is replaced by field "135" minus GetDJSL,
                                // floored at zero. For example, 10 and 4 give 6, while 10 and 12
                                // give 0.
                                if (strWTSL.equalsIgnoreCase("-99999999")) {
                                    int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(curContractCode, curMarketCode, bPC, 0);
                                    int nKKEPING = Integer.valueOf(one.getAsString("135")).intValue() - nDJSL;
                                    if(nKKEPING < 0){
                                        nKKEPING = 0;
                                    }
                                    strWTSL = PbSTD.IntToString(nKKEPING);
                                }
                                nJKZWTSL = Integer.valueOf(strWTSL);

                                mTradeRecordZDWTPJ.mKPBZ = '2';
                                mTradeRecordZDWTPJ.mMMLB = orgTradeRecord.mMMLB;
                                //第三个单子依然有效
                                mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                                mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                                mTradeRecordZDWTPJ.mGDZH = orgTradeRecord.mGDZH;
                                mTradeRecordZDWTPJ.mXWH = orgTradeRecord.mXWH;
                                mTradeRecordZDWTPJ.mSJType = orgTradeRecord.mSJType;
                                //第三个单子依然有效
                                mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                                mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                                mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                            }
                            else{
                                boolean bPC = PbSTD.StringToValue(one.getAsString("112")) == 0.0f;

                                mTradeRecordZDWTPC.mWTPrice = orgTradeRecord.mWTPrice;
                                mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                                String strWTSL = one.getAsString("137");//可平
                                if (strWTSL.equalsIgnoreCase("-99999999")) {
                                    int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(curContractCode, curMarketCode, bPC, 0);
                                    int nKKEPING = Integer.valueOf(one.getAsString("135")).intValue() - nDJSL;
                                    if(nKKEPING < 0){
                                        nKKEPING = 0;
                                    }
                                    strWTSL = PbSTD.IntToString(nKKEPING);
                                }
                                nPTZWTSL = Integer.valueOf(strWTSL);
                                mTradeRecordZDWTPC.mKPBZ = '1';
                                mTradeRecordZDWTPC.mMMLB = orgTradeRecord.mMMLB;
                                //第三个单子依然有效
                                mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                                mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                                mTradeRecordZDWTPC.mGDZH = orgTradeRecord.mGDZH;
                                mTradeRecordZDWTPC.mXWH = orgTradeRecord.mXWH;
                                mTradeRecordZDWTPC.mSJType = orgTradeRecord.mSJType;
                                //第三个单子依然有效
                                mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                                mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                                mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                            }
                        }
                        else{
                            boolean bPC = PbSTD.StringToValue(one.getAsString("112")) == 0.0f;

                            mTradeRecordZDWTPC.mWTPrice = orgTradeRecord.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                            String strWTSL = one.getAsString("137");//可平
                            if (strWTSL.equalsIgnoreCase("-99999999")) {
                                int nDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(curContractCode, curMarketCode, bPC, 0);
                                int nKKEPING = Integer.valueOf(one.getAsString("135")).intValue() - nDJSL;
                                if(nKKEPING < 0){
                                    nKKEPING = 0;
                                }
                                strWTSL = PbSTD.IntToString(nKKEPING);
                            }
                            nPTZWTSL = Integer.valueOf(strWTSL);
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB = orgTradeRecord.mMMLB;
                            //第三个单子依然有效
                            mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                            mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = orgTradeRecord.mGDZH;
                            mTradeRecordZDWTPC.mXWH = orgTradeRecord.mXWH;
                            mTradeRecordZDWTPC.mSJType = orgTradeRecord.mSJType;
                            //第三个单子依然有效
                            mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                            mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                            mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                        }

                        exist = true;
                    }

                }

                // No entry matched, so the original order is copied unchanged into
                // mTradeRecordZDWT.
                if (!exist) {
                    mTradeRecordZDWT.mStockCode = orgTradeRecord.mStockCode;
                    mTradeRecordZDWT.mMarketCode = orgTradeRecord.mMarketCode;
                    mTradeRecordZDWT.mWTSL = orgTradeRecord.mWTSL;
                    mTradeRecordZDWT.mWTPrice = orgTradeRecord.mWTPrice;
                    mTradeRecordZDWT.mKPBZ = orgTradeRecord.mKPBZ;
                    mTradeRecordZDWT.mMMLB = orgTradeRecord.mMMLB;
                    mTradeRecordZDWT.mGDZH = orgTradeRecord.mGDZH;
                    mTradeRecordZDWT.mXWH = orgTradeRecord.mXWH;
                    mTradeRecordZDWT.mSJType = orgTradeRecord.mSJType;
                }
            }
            int numPC = 0;

            // Worked example: with nJKZWTSL=3 and nPTZWTSL=4, a request of 10 gives PJ 3, PC 4 and
            // ZDWT 3. A request of 5 gives PJ 3, PC 2 and ZDWT 0. A request of 2 caps PJ at 2,
            // leaving PC and ZDWT at 0. The three amounts always add up to mWTSL, which must be a
            // plain integer string or Integer.valueOf throws.
            int nwantsl = Integer.valueOf(orgTradeRecord.mWTSL);
            if(nwantsl >= (nJKZWTSL + nPTZWTSL))
            {
                numPC = nPTZWTSL;
            }
            else if( nwantsl > nJKZWTSL)
            {
                numPC = nwantsl - nJKZWTSL;
            }
            else{
                nJKZWTSL = nwantsl;
            }
            int numPT = nwantsl - nJKZWTSL - numPC;

            mTradeRecordZDWTPJ.mWTSL = String.valueOf(nJKZWTSL);
            mTradeRecordZDWTPC.mWTSL = String.valueOf(numPC);
            mTradeRecordZDWT.mWTSL = String.valueOf(numPT);
    }

    public void requestWTWithFlag(PbTradeLocalRecord record, boolean storeWT){
        // A chunk size of 0 means orders are not split.
        int nChaiShu =  PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS",0/*默认不拆单*/);
        //委托手数
        int wtNumber = PbSTD.StringToInt(record.mWTSL);
        String marketCode = record.mMarketCode;
        String stockCode = record.mStockCode;
        // With the default of 0, or a chunk size at least as large as the order, one request
        // carries the whole amount. For example, nChaiShu 10 and 7 lots gives one request for 7.
        if (nChaiShu <= 0 || nChaiShu >= wtNumber) {
            //非拆单
            char tcType = PbJYDefine.POBO_TRADE_TC_GFD;
            char vcType = PbJYDefine.POBO_TRADE_VC_AV;
            if (storeWT) {
                // Slot 10 of requestCodes keeps the code of the single request. On this path a
                // request is sent only when storeWT is true.
                requestCodes[10] = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub,
                        marketCode, stockCode, record.mMMLB, record.mKPBZ,
                        record.mWTSL, record.mWTPrice, record.mGDZH, record.mXWH,
                        record.mBDFlag, record.mSJType,
                        '2', tcType, vcType, '1'
                        ,"0","2"
                );
            }
            showProgress();
        } else {
            //拆单，按每单手数分批委托
            if (storeWT) {
                // The list is cleared, so it holds only the request codes of this batch.
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<>();
                }
                mWTRequestCodeArray.clear();
            }
            // Splits into chunks of nChaiShu, with the last chunk taking the rest. For example, 7
            // lots with nChaiShu 3 gives requests of 3, 3 and 1.
            while (wtNumber > 0) {
                int queryCount = 0;
                if (wtNumber > nChaiShu) {
                    queryCount = nChaiShu;
                } else {
                    queryCount = wtNumber;
                }
                wtNumber -= queryCount;
                String newWTsl = PbSTD.IntToString(queryCount);
                char tcType = PbJYDefine.POBO_TRADE_TC_GFD;
                char vcType = PbJYDefine.POBO_TRADE_VC_AV;
                int reqCode = PbJYDataManager.getInstance().Request_WT(-1, accountIndexMain, accountIndexSub,
                        marketCode, stockCode, record.mMMLB, record.mKPBZ,
                        newWTsl, record.mWTPrice, record.mGDZH, record.mXWH,
                        record.mBDFlag, record.mSJType,
                        '2', tcType, vcType, '1'
                        ,"0","2"
                );
                // Each chunk is sent whether or not storeWT is set; storeWT only decides whether
                // the code is kept.
                if (storeWT) {
                    mWTRequestCodeArray.add(reqCode);
                }
                try {
                    // Pauses for m_wtIntervalTime after every chunk, including the last, and
                    // blocks the calling thread for that time.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showProgress();
        }
    }

    private JSONObject firstJson;
    private JSONObject holdStockData;
    private int accountIndexMain;
    private int accountIndexSub;
    private int[] requestCodes;

    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public ArrayList<Integer> mWTRequestCodeArray;

    //用列表中对应合约的"244"字段刷新持仓数据
    public void detailHoldListJustMSSL(){
        // Works on a copy of the list so that the loop below never reads the live array; the entry
        // objects themselves are shared.
        JSONArray keyArray = new JSONArray();
        JSONObject stepOptionDealedJson = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
        JSONArray stepOptionDealedArray = (JSONArray)stepOptionDealedJson.get("data");
        if(stepOptionDealedArray == null){
            return;
        }
        // If the list exists but is empty, newsize below is 0 and no position is changed.
        if(stepOptionDealedArray.size() > 0){
            keyArray.addAll(stepOptionDealedArray);
        }

        JSONArray oldPostionDataArray = (JSONArray) holdStockData.get("data");
        if (oldPostionDataArray != null && oldPostionDataArray.size() > 0) {//持仓
            oldPostionDataArray.size();
            int i, j;
            for (i = 0; i < oldPostionDataArray.size(); i++) {
                JSONObject positionData = (JSONObject) oldPostionDataArray.get(i);
                String oldStockCode = positionData.getAsString("63");
                String oldMarketCode = positionData.getAsString("54");
                int kcl = 0;
                int newsize = keyArray.size();
                if (newsize > 0) {
                    for (j = 0; j < newsize; j++) {
                        JSONObject dealOrder = (JSONObject) keyArray.get(j);
                        String dealMarket = dealOrder.getAsString("54");
                        String dealStockCode = dealOrder.getAsString("63");
                        if (TextUtils.isEmpty(dealMarket) || TextUtils.isEmpty(dealStockCode)) {
                            continue;
                        }
                        if (dealStockCode.equalsIgnoreCase(oldStockCode) && dealMarket.equalsIgnoreCase(oldMarketCode)) {
                            // The fractional part is dropped: "12.7" is stored as 12.
                            kcl = (int) PbSTD.StringToValue(dealOrder.getAsString("244"));
                            PbSTD.StringToValue(dealOrder.getAsString("245"));
                            break;
                        }
                    }
                    // Written into the position in place, inside holdStockData. A position with no
                    // matching entry gets "0".
                    positionData.put("244", String.valueOf(kcl));
                }
            }
        }
    }

}
