package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order-entry fragment. It can split an order into close-today, close-old and open parts against
 * the current holdings, and it can split a large quantity into fixed-size chunks.
 */
public class PbXHTradeOrderFragment extends PbBaseFragment  implements View.OnClickListener,View.OnTouchListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener
{
    /**
     * 数字键盘
     */
    private PbStockDigitKeyBoard digitKeyBoard;
    /**
     * 字母键盘
     */
    private PbStockZMKeyBoard zmKeyBoard;
    private TextView amountText;
    private EditText amountEdit;
    ArrayList<PbStockSearchDataItem> searchStockList;
    ArrayList<PbStockSearchDataItem> searchResultList;
    ViewFlipper viewFlipper;
    /**为自动拆单 而定义*/
    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public ArrayList<Integer> mWTRequestCodeArray;
    
    private int[] requestCodes;
    private int accountIndex;
    private int accountId;
    private char buySellFlag;
    private char openCloseFlag;
    private String orderPriceText;
    
    private PbAlertDialog confirmDialog;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbStockRecord currentStockRecord;

    int pendingCount;
    /**
     * This shows one confirmation dialog listing only the parts with a quantity above 0.
     * Confirming submits exactly those parts.
     */
    private void showEntrustConfirmDialog(PbTradeLocalRecord localRec){
        String jylx = "";
        // 根据平今、平仓、开仓各自是否有数量，分情况弹出委托确认框
        byte mask = 0;
        int count = 0;
        PbTradeLocalRecord FirstRec = new PbTradeLocalRecord();
        PbTradeLocalRecord SecondRec = new PbTradeLocalRecord();
        PbTradeLocalRecord ThirdRec = new PbTradeLocalRecord();
        String pcJylx = "";
        String pjJylx = "";
        String zdJylx = "";
        // Integer.valueOf throws on a non-numeric string. splitCloseOrders must run first so that
        // all three mWTSL values hold digit strings, at least "0".
        if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL) > 0) {
            count = 1;
            mask = 4;
        }
        if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL) > 0) {
            count++;
            mask |= 2;
        }
        if (Integer.valueOf(mTradeRecordZDWT.mWTSL) > 0) {
            count ++;
            mask |= 1;
        }
        if (count == 3) {
            // Any flag other than '0' or '1' leaves the label empty.
            if (mTradeRecordZDWTPJ.mMMLB == '0') {
                pjJylx = "买入平今";
            } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                pjJylx = "卖出平今";
            } else {
                pjJylx = "";
            }
            if (mTradeRecordZDWTPC.mMMLB == '0') {
                jylx = "买入平仓";
            } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                jylx = "卖出平仓";
            } else {
                jylx = "";
            }
            if (mTradeRecordZDWT.mMMLB == '0') {
                zdJylx = "买入开仓";
            } else if (mTradeRecordZDWT.mMMLB == '1') {
                zdJylx = "卖出开仓";
            }
            // The three slots take close-today, close-old and open in that order.
            confirmDialog// 委托确认对话框
                    .setTitle("委托确认")
                    .setOptionInfo(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWTPJ.mWTPrice,
                            mTradeRecordZDWTPJ.mWTSL,
                            null)
                    .setOptionJYLX(pjJylx)
                    .setKJFS()
                    .setOptionInfo_fs(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWTPC.mWTPrice,
                            mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(jylx)
                    .setKJZD()
                    .setOptionInfo_zd(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            mTradeRecordZDWT.mWTPrice,
                            mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(zdJylx)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Close-today goes first, then close-old, then open. The split assumes
                            // the closing parts use up the opposite holdings before any new
                            // position is opened.
                            submitOrder(mTradeRecordZDWTPJ);
                            submitOrder(mTradeRecordZDWTPC);
                            submitOrder(mTradeRecordZDWT);

                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
        // Of the two records, FirstRec fills the main slot and SecondRec the secondary slot. The
        // earlier of close-today, close-old and open always comes first, and that is also the
        // order of submission.
        if (count == 2) {
            FirstRec.clear();
            SecondRec.clear();
            if(mask == 6)
            {
                FirstRec.copy(mTradeRecordZDWTPJ);
                SecondRec.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx = "卖出平今";
                }
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    pcJylx = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    pcJylx = "卖出平仓";
                }

            }
            else if(mask == 5) {
                FirstRec.copy(mTradeRecordZDWTPJ);
                SecondRec.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx = "卖出平今";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    pcJylx = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    pcJylx = "卖出开仓";
                }
            }
            else if(mask == 3){
                FirstRec.copy(mTradeRecordZDWTPC);
                SecondRec.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylx = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylx = "卖出平仓";
                }
                if (mTradeRecordZDWT.mMMLB == '0') {
                    pcJylx = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    pcJylx = "卖出开仓";
                }
            }
            confirmDialog// 委托确认对话框
                    .setTitle("委托确认")
                    .setOptionInfo(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            FirstRec.mWTPrice,
                            FirstRec.mWTSL,
                            null)
                    .setOptionJYLX(jylx)
                    .setKJFS()
                    .setOptionInfo_fs(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            SecondRec.mWTPrice,
                            SecondRec.mWTSL)
                    .setOptionJYLX_fs(pcJylx)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder(FirstRec);
                            submitOrder(SecondRec);

                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        // If every quantity is 0, count stays 0 and no dialog is shown, so nothing is submitted.
        if (count == 1) {
            FirstRec.clear();
            if(mask == 4)
            {
                FirstRec.copy(mTradeRecordZDWTPJ);
                if (mTradeRecordZDWTPJ.mMMLB == '0') {
                    jylx = "买入平今";
                } else if (mTradeRecordZDWTPJ.mMMLB == '1') {
                    jylx = "卖出平今";
                }
            }
            else if(mask == 2) {
                FirstRec.copy(mTradeRecordZDWTPC);
                if (mTradeRecordZDWTPC.mMMLB == '0') {
                    jylx = "买入平仓";
                } else if (mTradeRecordZDWTPC.mMMLB == '1') {
                    jylx = "卖出平仓";
                }
            }
            else if(mask == 1){
                FirstRec.copy(mTradeRecordZDWT);
                if (mTradeRecordZDWT.mMMLB == '0') {
                    jylx = "买入开仓";
                } else if (mTradeRecordZDWT.mMMLB == '1') {
                    jylx = "卖出开仓";
                }
            }
            confirmDialog// 委托确认对话框
                    .setTitle("委托确认")
                    .setOptionInfo(
                            currentStockRecord.ContractName,
                            currentStockRecord.ExchContractID,
                            FirstRec.mWTPrice,
                            FirstRec.mWTSL,
                            null)
                    .setOptionJYLX(jylx)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitOrder(FirstRec);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }


    }
    //按已有持仓把委托拆分为平今、平仓和开仓
    private void splitCloseOrders(PbTradeLocalRecord localRec) {
        int iPJSL = 0;//今仓
        int iPCSL = 0;//老仓
        int nXBNum = 0;//本次下单的数量
        int nUserInputNum = 0;
        // All three records are reset and their quantities set to "0" before the holdings are
        // read, so an early return never leaves quantities from an earlier call.
        mTradeRecordZDWTPC.clear();
        mTradeRecordZDWTPJ.clear();
        mTradeRecordZDWT.clear();
        mTradeRecordZDWTPC.mWTSL = "0";
        mTradeRecordZDWTPJ.mWTSL = "0";
        mTradeRecordZDWT.mWTSL = "0";
        // If the holdings object is null, the loop is skipped. All three records keep their
        // cleared fields, and only the final quantities below are written.
        JSONObject holdStockJson = getHoldStockJson();// 获取用户持仓

        if (holdStockJson != null) {
            JSONArray holdStocks = (JSONArray)holdStockJson.get("data");
            // With no holdings array, the whole order becomes an open order. The early return
            // leaves the close-today and close-old quantities at "0".
            if (holdStocks == null) {
                mTradeRecordZDWT.mStockCode = localRec.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRec.mMarketCode;
                mTradeRecordZDWT.mWTPrice  = localRec.mWTPrice;
                mTradeRecordZDWT.mKPBZ     = localRec.mKPBZ;
                mTradeRecordZDWT.mMMLB     = localRec.mMMLB;
                mTradeRecordZDWT.mGDZH     = localRec.mGDZH;
                mTradeRecordZDWT.mXWH      = localRec.mXWH;
                mTradeRecordZDWT.mSJType   = localRec.mSJType;
                mTradeRecordZDWT.mWTSL     = localRec.mWTSL;
                return;
            }
            boolean flag = false;// 是否找到匹配的持仓

            for (int i = 0; i < holdStocks.size(); i++)
            {
                JSONObject holdObj = (JSONObject) holdStocks.get(i);

                String strStockCode = holdObj.getAsString("63");
                String strMarketId  = holdObj.getAsString("54");
                String sMMLB    = holdObj.getAsString("112");

                // 搜索与下单合约相同、买卖方向相反的持仓
                char tmp;
                // The search looks for holdings on the opposite side. An order flagged '1' looks
                // for '0' holdings, and any other flag looks for '1'.
                if(localRec.mMMLB == '1'){
                    tmp = '0';
                }else{
                    tmp = '1';
                }
                if (localRec.mStockCode.equalsIgnoreCase(strStockCode)
                        && localRec.mMarketCode.equalsIgnoreCase(strMarketId)
                        && tmp == sMMLB.charAt(0) )
                {
                    // Every match writes into the same three records. If several entries match, a
                    // later entry of the same kind replaces the earlier quantity instead of adding
                    // to it.
                    mTradeRecordZDWTPJ.mStockCode = strStockCode;
                    mTradeRecordZDWTPJ.mMarketCode = strMarketId;

                    mTradeRecordZDWTPC.mStockCode = strStockCode;
                    mTradeRecordZDWTPC.mMarketCode = strMarketId;

                    mTradeRecordZDWT.mStockCode = strStockCode;
                    mTradeRecordZDWT.mMarketCode = strMarketId;
                    // 支持平今的市场区分今仓和老仓
                    if (PbTradeData.IsTradeMarketSupportPingJin(localRec.mMarketCode)) {
                        String strTodayPosition = holdObj.getAsString("742");
                        // A missing field 742 counts as '1'. Only a value starting with '2' sends
                        // the entry to the close-today path.
                        boolean bTodayPosition = ((strTodayPosition != null ? strTodayPosition.charAt(0) : '1') == '2');
                        if (bTodayPosition) {
                            // lock is true when field 112 parses to 0. It selects the side passed
                            // to GetDJSL.
                            boolean lock = PbSTD.StringToValue(holdObj.getAsString("112")) == 0;// 买卖标志
                            mTradeRecordZDWTPJ.mWTPrice = localRec.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
                            String positionSize = holdObj.getAsString("137");
                            // The sentinel -99999999 means the quantity is recomputed as field 135
                            // minus GetDJSL(...), with a floor of 0. For example, 8 with 3 gives
                            // 5, and 2 with 3 gives 0.
                            if (positionSize.equalsIgnoreCase("-99999999"))
                            {
                                int closeNum = PbJYDataManager.getInstance()
                                        .getCurrentTradeData()
                                        .GetDJSL(strStockCode, strMarketId, lock, 0);
                                int todaySize = Integer.valueOf(holdObj
                                        .getAsString("135"));
                                nUserInputNum = todaySize - closeNum;
                                if (nUserInputNum < 0) {
                                    nUserInputNum = 0;
                                }
                                positionSize = PbSTD.IntToString(nUserInputNum);
                            }
                            iPJSL = Integer.valueOf(positionSize);
                            // The close-today part is flagged '2' and the close-old part '1'. The
                            // open part keeps the caller's own flag from localRec.
                            mTradeRecordZDWTPJ.mKPBZ = '2';
                            mTradeRecordZDWTPJ.mMMLB = localRec.mMMLB;
                            mTradeRecordZDWT.mKPBZ = localRec.mKPBZ;
                            mTradeRecordZDWT.mMMLB = localRec.mMMLB;

                            mTradeRecordZDWTPJ.mGDZH = localRec.mGDZH;
                            mTradeRecordZDWTPJ.mXWH = localRec.mXWH;
                            mTradeRecordZDWTPJ.mSJType = localRec.mSJType;

                            mTradeRecordZDWT.mGDZH = localRec.mGDZH;
                            mTradeRecordZDWT.mXWH = localRec.mXWH;
                            mTradeRecordZDWT.mSJType = localRec.mSJType;
                        } else {
                            boolean lock = PbSTD.StringToValue(holdObj.getAsString("112")) == 0;// 买卖标志
                            mTradeRecordZDWTPC.mWTPrice = localRec.mWTPrice;
                            mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
                            String positionSize = holdObj.getAsString("137");
                            if (positionSize.equalsIgnoreCase("-99999999"))
                            {
                                int closeNum = PbJYDataManager.getInstance()
                                        .getCurrentTradeData()
                                        .GetDJSL(strStockCode, strMarketId, lock, 0);
                                int todaySize = Integer.valueOf(holdObj
                                        .getAsString("135"));
                                nUserInputNum = todaySize - closeNum;
                                if (nUserInputNum < 0) {
                                    nUserInputNum = 0;
                                }
                                positionSize = PbSTD.IntToString(nUserInputNum);
                            }
                            iPCSL = Integer.valueOf(positionSize);
                            mTradeRecordZDWTPC.mKPBZ = '1';
                            mTradeRecordZDWTPC.mMMLB =localRec.mMMLB;
                            mTradeRecordZDWT.mKPBZ = localRec.mKPBZ;
                            mTradeRecordZDWT.mMMLB = localRec.mMMLB;
                            mTradeRecordZDWTPC.mGDZH = localRec.mGDZH;
                            mTradeRecordZDWTPC.mXWH = localRec.mXWH;
                            mTradeRecordZDWTPC.mSJType = localRec.mSJType;

                            mTradeRecordZDWT.mGDZH = localRec.mGDZH;
                            mTradeRecordZDWT.mXWH = localRec.mXWH;
                            mTradeRecordZDWT.mSJType = localRec.mSJType;
                        }
                    }else{
                        // 不支持平今的市场只按平仓处理
                        boolean lock = PbSTD.StringToValue(holdObj.getAsString("112")) == 0;// 买卖标志
                        mTradeRecordZDWTPC.mWTPrice = localRec.mWTPrice;
                        mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
                        String positionSize = holdObj.getAsString("137");
                        if (positionSize.equalsIgnoreCase("-99999999"))
                        {
                            int closeNum = PbJYDataManager.getInstance()
                                    .getCurrentTradeData()
                                    .GetDJSL(strStockCode, strMarketId, lock, 0);
                            int todaySize = Integer.valueOf(holdObj
                                    .getAsString("135"));
                            nUserInputNum = todaySize - closeNum;
                            if (nUserInputNum < 0) {
                                nUserInputNum = 0;
                            }
                            positionSize = PbSTD.IntToString(nUserInputNum);
                        }
                        iPCSL = Integer.valueOf(positionSize);
                        mTradeRecordZDWTPC.mKPBZ = '1';
                        mTradeRecordZDWTPC.mMMLB = localRec.mMMLB;
                        mTradeRecordZDWT.mKPBZ = localRec.mKPBZ;
                        mTradeRecordZDWT.mMMLB = localRec.mMMLB;
                        mTradeRecordZDWTPC.mGDZH = localRec.mGDZH;
                        mTradeRecordZDWTPC.mXWH = localRec.mXWH;
                        mTradeRecordZDWTPC.mSJType = localRec.mSJType;

                        mTradeRecordZDWT.mGDZH = localRec.mGDZH;
                        mTradeRecordZDWT.mXWH = localRec.mXWH;
                        mTradeRecordZDWT.mSJType = localRec.mSJType;
                    }

                    flag = true;
                }

            }
            // 没有匹配的持仓时全部按开仓处理
            if (!flag) {
                mTradeRecordZDWT.mStockCode = localRec.mStockCode;
                mTradeRecordZDWT.mMarketCode = localRec.mMarketCode;
                mTradeRecordZDWT.mWTSL    = localRec.mWTSL;
                mTradeRecordZDWT.mWTPrice = localRec.mWTPrice;
                mTradeRecordZDWT.mKPBZ    = localRec.mKPBZ;
                mTradeRecordZDWT.mMMLB    = localRec.mMMLB;
                mTradeRecordZDWT.mGDZH    = localRec.mGDZH;
                mTradeRecordZDWT.mXWH     = localRec.mXWH;
                mTradeRecordZDWT.mSJType  = localRec.mSJType;
            }
        }

        // 下单数量先用于平今，再用于平仓，剩余部分开仓
        nXBNum= Integer.valueOf(localRec.mWTSL);
        // The order quantity fills close-today first, then close-old, and the rest opens. With 3
        // today and 4 old: ordering 10 gives 3, 4 and 3 to open; ordering 5 gives 3, 2 and 0;
        // ordering 2 gives 2, 0 and 0.
        if (nXBNum >= iPCSL + iPJSL) {
            iPCSL = iPCSL;
            iPJSL = iPJSL;
        } 
        else
        {
            if (nXBNum <= iPJSL) {
                iPJSL = nXBNum;
                iPCSL = 0;
            } else {
                iPJSL = iPJSL;
                iPCSL = nXBNum - iPJSL;
            }
        }
        // The remainder is 0 whenever the order fits inside the holdings, so the open part is
        // never negative here.
        nXBNum = nXBNum - iPJSL-iPCSL;
        mTradeRecordZDWTPJ.mWTSL = String.valueOf(iPJSL);
        mTradeRecordZDWTPC.mWTSL = String.valueOf(iPCSL);
        mTradeRecordZDWT.mWTSL = String.valueOf(nXBNum);
    }

    private void submitOrders() {
        // Without a selected contract there is nothing to route, so no request is sent.
        if (currentStockRecord == null) {
            return;
        }
        // The trade market, account number, seat number and trade code all come from the
        // quote-side contract.
        String market = PbTradeData.GetTradeMarketFromHQMarket(
                currentStockRecord.MarketID, currentStockRecord.GroupOffset);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetGDZHFromMarket(market, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetXWHFromMarket(market);
        String stock = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetTradeCodeFromHQCode(currentStockRecord.ContractID,
                        currentStockRecord.ExchContractID,
                        currentStockRecord.MarketID);
        // 拆单配置
        int ChaiDan_XH = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        int nXH = 0;
        // A chunk size of 0, the default, turns splitting off. Splitting happens only when the
        // total is larger than one chunk. A total of 25 with chunk 10 sends 10, 10 and 5.
        if (ChaiDan_XH > 0) {
            // The chunk size is compared with the amount typed in the field, not with a split
            // record.
            int XBTotalNum = PbSTD.StringToInt(amountEdit.getText().toString());
            if (ChaiDan_XH < XBTotalNum) 
            {
                if (mWTRequestCodeArray == null) {
                    mWTRequestCodeArray = new ArrayList<Integer>();
                }
                // The array is cleared so that it holds only the request codes from this batch,
                // one per chunk, in the order sent.
                mWTRequestCodeArray.clear();
                while (XBTotalNum > 0) {
                    if (XBTotalNum > ChaiDan_XH) {
                        nXH = ChaiDan_XH;
                    } else
                        nXH = XBTotalNum;
                    XBTotalNum -= nXH;
                    String XH = PbSTD.IntToString(nXH);

                    int searchCode = PbJYDataManager
                            .getInstance()
                            .Request_WT(-1,
                                    accountIndex,
                                    accountId,
                                    market,
                                    stock,
                                    buySellFlag,
                                    openCloseFlag,
                                    XH,
                                    orderPriceText, gdzh, xwh, 0, getMarketFlag(), "1"
                            );
                    mWTRequestCodeArray.add(searchCode);
                    try {
                        // This blocks the calling thread for m_wtIntervalTime between requests,
                        // including after the last chunk.
                        Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The progress indicator is shown once after all chunks have been sent.
                showProgress();
            }
            else 
            {
                // A single order stores its code in requestCodes[5], so requestCodes must hold at
                // least 6 entries.
                requestCodes[5] = PbJYDataManager
                        .getInstance()
                        .Request_WT(-1,
                                accountIndex,
                                accountId,
                                market,
                                stock,
                                buySellFlag,
                                openCloseFlag,
                                amountEdit.getText()
                                        .toString(),
                                orderPriceText, gdzh, xwh, 0, getMarketFlag(), "1"
                        );
                showProgress();
            }
        } else
        {
            requestCodes[5] = PbJYDataManager
                    .getInstance()
                    .Request_WT(-1,
                            accountIndex,
                            accountId,
                            market,
                            stock,
                            buySellFlag,
                            openCloseFlag,
                            amountEdit.getText()
                                    .toString(),
                            orderPriceText, gdzh, xwh, 0, getMarketFlag(), "1"
                    );
            showProgress();
        }
    }
}
