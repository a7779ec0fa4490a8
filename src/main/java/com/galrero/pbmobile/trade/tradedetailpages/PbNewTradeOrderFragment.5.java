package com.galrero.pbmobile.trade.tradedetailpages;

import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.utils.PbSensorDataMonitor;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;

/**
 * Order-entry fragment for futures trades. It builds the order from the view holder and
 * TradeOrderManager, then sends it either directly or after a confirmation dialog.
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener, IExpandingListLayout,PbOnThemeChangedListener {
    private TradeOrderManager tradeOrderManager;
    /**
     * One dialog instance shared by the position-choice prompt and the confirmation prompt. Each
     * use dismisses and clears it before reuse, so only one is shown at a time.
     */
    private PbAlertDialog alertDialog2;
    boolean stateFlag = false;
    boolean isAutoRefresh = true;
    UpdateDRWTRunnable updateDRWTRunnable;

    /**
     * transitId sets the direction and the open/close flag. Going by the labels, mMMLB '0' is buy
     * and '1' is sell, and mKPBZ '0' is open, '1' is close and '2' is close-today. Auto mode with
     * 100/101 takes the combined-entrust path below.
     */
    private void submitTradeOrder(final int transitId) {
        if( tradeOrderManager.mOptionData == null )
        {
            return;
        }
        // Called before any validation, so even a rejected attempt counts as activity.
        PbJYDataManager.getInstance().resetOnlineTime();
        if (viewHolder.getTradePrice().getText().toString().isEmpty()) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        int cmbCanTradeAmount = 0;
        final String tradeAmount = viewHolder.getTradeAmount().getText().toString();
        // Rejects an empty field and any quantity below 1, such as "0" or "-3".
        if (TextUtils.isEmpty(tradeAmount) || PbSTD.StringToInt(tradeAmount) <= 0) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入有效委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        // These buy-close labels are the fallback. Branches that only set the flags for a buy
        // close rely on them: 100 with module 202, and 104/106 without mIsJC.
        String strBuySell = "确认买入平仓";
        String strOrderType = "买入平仓";
        // set when the position must be picked from the holdings list first
        boolean checkTranId = false;
        boolean isCmbEntrust = false;
        // The auto-mode checks come first, so in auto mode transitId 100/101 ignore
        // m2Key3CheckModule.
        if (transitId == 100 && tradeOrderManager.mbTradeModeAuto) //自动开
        {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '0';
            isCmbEntrust = true;
            strBuySell = "确认自动买入开仓";
            strOrderType = "买入开仓";
        } else if (transitId == 101 && tradeOrderManager.mbTradeModeAuto) //自动开
        {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '0';
            isCmbEntrust = true;
            strBuySell = "确认自动卖出开仓";
            strOrderType = "卖出开仓";
        } else if (transitId == 100 && tradeOrderManager.m2Key3CheckModule == 201) {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '0';
            strBuySell = "确认买入开仓";
            strOrderType = "买入开仓";
        } else if (transitId == 101 && tradeOrderManager.m2Key3CheckModule == 201) {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '0';
            strBuySell = "确认卖出开仓";
            strOrderType = "卖出开仓";
        } else if (transitId == 100 && tradeOrderManager.m2Key3CheckModule == 202) {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '1';
        } else if (transitId == 101 && tradeOrderManager.m2Key3CheckModule == 202) {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '1';
            strBuySell = "确认卖出平仓";
            strOrderType = "卖出平仓";
        } else if (transitId == 100 && tradeOrderManager.m2Key3CheckModule == 203) {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '2';
            strBuySell = "确认买入平今";
            strOrderType = "买入平今";
        } else if (transitId == 101 && tradeOrderManager.m2Key3CheckModule == 203) {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '2';
            strBuySell = "确认卖出平今";
            strOrderType = "卖出平今";
        } else if (transitId == 102) {
            // 102 and 103 always open, whatever the mode, and never use the combined path.
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '0';
            strBuySell = "确认买入开仓";
            strOrderType = "买入开仓";
        } else if (transitId == 103) {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '0';
            strBuySell = "确认卖出开仓";
            strOrderType = "卖出开仓";
        } else if (transitId == 104) {
            // mStatusPC 1 is a buy close and 2 is a sell close. mIsJC selects close-today ('2')
            // over a plain close ('1').
            if (tradeOrderManager.mStatusPC == 1) {
                tradeOrderManager.mMMLB = '0';
                if (tradeOrderManager.mIsJC) {
                    tradeOrderManager.mKPBZ = '2';
                    strOrderType = "买入平今";
                    strBuySell = "确认买入平今";
                } else {
                    tradeOrderManager.mKPBZ = '1';
                }
            } else if (tradeOrderManager.mStatusPC == 2) {
                tradeOrderManager.mMMLB = '1';
                if (tradeOrderManager.mIsJC) {
                    tradeOrderManager.mKPBZ = '2';
                    strOrderType = "卖出平今";
                    strBuySell = "确认卖出平今";
                } else {
                    tradeOrderManager.mKPBZ = '1';
                    strOrderType = "卖出平仓";
                    strBuySell = "确认卖出平仓";
                }

            } else if (tradeOrderManager.mStatusPC == 3) {
                strOrderType = "";
                strBuySell = "";
                // Leaves mMMLB/mKPBZ unset; the check below stops before anything is sent.
                checkTranId = true;
            } else {
                strOrderType = "";
                strBuySell = "";
            }
        }
        else  if (transitId == 105) {
            tradeOrderManager.mMMLB = '1';
            if (tradeOrderManager.mIsJC) {
                tradeOrderManager.mKPBZ = '2';
                strOrderType = "卖出平今";
                strBuySell = "确认卖出平今";
            } else {
                tradeOrderManager.mKPBZ = '1';
                strOrderType = "卖出平仓";
                strBuySell = "确认卖出平仓";
            }

        }  else if (transitId == 106) {
            tradeOrderManager.mMMLB = '0';
           if (tradeOrderManager.mIsJC) {
                tradeOrderManager.mKPBZ = '2';
                strOrderType = "买入平今";
                strBuySell = "确认买入平今";
            } else {
                tradeOrderManager.mKPBZ = '1';
            }

        } else {
            strOrderType = "";
            strBuySell = "";
        }
        // Only reachable for transitId 104 with mStatusPC 3. It always returns without sending.
        // Only mStatusInCC 3, 13 and 14 show a message; other values return silently.
        if (checkTranId && !isCmbEntrust) {
            if (alertDialog2 != null) {
                alertDialog2.dismiss();
            } else {
                alertDialog2 = new PbAlertDialog(getActivity()).builder();
            }
            if (tradeOrderManager.mStatusInCC == 3) {
                alertDialog2.clear();
                alertDialog2.setTitle("锁仓状态")
                        .setMsg("该合约锁仓状态 请选择一条持仓").setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else if (tradeOrderManager.mStatusInCC == 13 || tradeOrderManager.mStatusInCC == 14) {
                alertDialog2.clear();
                alertDialog2.setTitle("提示")
                        .setMsg("该合约有昨仓和今仓 请选择一条持仓")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
            return;
        }
        if (!isCmbEntrust) {
            String strPrice = viewHolder.getPriceEditContent(tradeOrderManager.mMMLB);
            // Skipped for TAS (mTASState 2) and for price modes outside 0–2. A price is invalid if
            // it is empty, contains "--", or equals the text of -999999999.
            if (tradeOrderManager.mTASState != 2 &&
                    (tradeOrderManager.mSellWTPriceMode == 0 || tradeOrderManager.mSellWTPriceMode == 2 || tradeOrderManager.mSellWTPriceMode == 1)  ) {
                if (TextUtils.isEmpty(strPrice) || strPrice.contains("--") || strPrice.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    String strMsg = PbTradeDetailUtils.getTradePriceErrorMsg(tradeOrderManager.mSellWTPriceMode, tradeOrderManager.mMMLB);
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg(strMsg)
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
            tradeOrderManager.mWTPrice = strPrice;
            // "市价" is swapped for mSJPrice when that is known. strPrice is updated too, so the
            // confirmation shows the number.
            if (tradeOrderManager.mSJPrice != null && !tradeOrderManager.mSJPrice.isEmpty()){
                if (tradeOrderManager.mWTPrice.equalsIgnoreCase("市价")) {
                    tradeOrderManager.mWTPrice = tradeOrderManager.mSJPrice;
                    strPrice = tradeOrderManager.mWTPrice;
                }
            }

            // FOK/FAK only change the displayed text, e.g. "3500" becomes "限价3500 FOK". mWTPrice
            // stays the bare price.
            if (tradeOrderManager.mbFok){
                strPrice = String.format("限价%s FOK", strPrice);
            }else if (tradeOrderManager.mbFak){
                strPrice = String.format("限价%s FAK", strPrice);
            }

            // 委托前检查
            String mymarketcode = PbTradeData.GetTradeMarketFromHQMarket(tradeOrderManager.mOptionData.MarketID, tradeOrderManager.mOptionData.GroupOffset);
            // For SHFE/INE closes under module 202 with mKeysMode 0, a non-sending processZdWT run
            // checks the order first. Any positive quantity left in mTradeRecordZDWTPJ refuses it
            // with "持仓不足".
            if (mymarketcode != null && (mymarketcode.equalsIgnoreCase("SHFE") || mymarketcode.equalsIgnoreCase("INE")) &&
                    tradeOrderManager.m2Key3CheckModule == 202 && tradeOrderManager.mKeysMode == 0) {
                String Contractcode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(tradeOrderManager.mOptionData.ContractID, tradeOrderManager.mOptionData.ExchContractID, tradeOrderManager.mOptionData.MarketID);
                PbTradeLocalRecord stCanEntrust = new PbTradeLocalRecord();
                stCanEntrust.mMarketCode = mymarketcode;
                stCanEntrust.mStockCode = Contractcode;
                stCanEntrust.mMMLB = tradeOrderManager.mMMLB;
                stCanEntrust.mKPBZ = tradeOrderManager.mKPBZ;
                stCanEntrust.mWTSL = viewHolder.getTradeAmount().getText().toString();
                stCanEntrust.mWTPrice = tradeOrderManager.mWTPrice;
                stCanEntrust.mTBBZ = tradeOrderManager.mTbbz;  // 套保标志

                tradeOrderManager.processZdWT(stCanEntrust,false);

                // The int cast drops any fraction, so a result below 1 counts as zero and does not
                // block.
                cmbCanTradeAmount = (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPJ.mWTSL);
                if (cmbCanTradeAmount > 0) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("持仓不足")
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

            // The setting defaults to true. Only an explicit false skips confirmation and sends at
            // once.
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
                PbSensorDataMonitor.trackAppEvent(mActivity.getString(R.string.statis_label_trade_submit));
                tradeOrderManager.requestWT(true,tradeAmount,this);
            } else {
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();
                } else {
                    alertDialog2 = new PbAlertDialog(getActivity()).builder();
                }
                alertDialog2.clear();
                String strShowPrice = null;
                // TAS orders show "TAS" in place of a price.
                if (tradeOrderManager.mTASState == 2) {
                    strShowPrice = "TAS";
                } else {
                    strShowPrice = strPrice;
                }
                alertDialog2.setTitle("委托确认")
                        .setOptionInfo(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, strShowPrice, tradeAmount, null)
                        .setOptionJYLX(strOrderType + getTbbzSuffix()).setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(strBuySell, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbSensorDataMonitor.trackAppEvent(mActivity.getString(R.string.statis_label_trade_submit));
                                tradeOrderManager.requestWT(true, tradeAmount,PbNewTradeOrderFragment.this);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).
                        show();

            }
        } else {
            // Combined-entrust path. It runs the same price checks as above, but also fills the
            // account and seat fields so processZdWT can split the order.
            String strPrice = viewHolder.getPriceEditContent(tradeOrderManager.mMMLB);
            if (tradeOrderManager.mTASState != 2 &&
                    (tradeOrderManager.mSellWTPriceMode == 0 || tradeOrderManager.mSellWTPriceMode == 2 || tradeOrderManager.mSellWTPriceMode == 1)   ) {
                if (TextUtils.isEmpty(strPrice) || strPrice.contains("--") || strPrice.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    String strMsg = PbTradeDetailUtils.getTradePriceErrorMsg(tradeOrderManager.mSellWTPriceMode, tradeOrderManager.mMMLB);
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg(strMsg)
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
            tradeOrderManager.mWTPrice = strPrice;
            if (tradeOrderManager.mSJPrice != null && !tradeOrderManager.mSJPrice.isEmpty()) {
                if (tradeOrderManager.mWTPrice.equalsIgnoreCase("市价")) {
                    tradeOrderManager.mWTPrice = tradeOrderManager.mSJPrice;
                }
            }

            // Both the account and the seat are looked up by the trade market code, and the
            // account also depends on mTbbz.
            String mymarketcode = PbTradeData.GetTradeMarketFromHQMarket(tradeOrderManager.mOptionData.MarketID, tradeOrderManager.mOptionData.GroupOffset);
            String mygdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(mymarketcode, tradeOrderManager.mTbbz);
            String myxwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(mymarketcode);
            String Contractcode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(tradeOrderManager.mOptionData.ContractID, tradeOrderManager.mOptionData.ExchContractID, tradeOrderManager.mOptionData.MarketID);

            PbTradeLocalRecord stCanEntrust = new PbTradeLocalRecord();

            stCanEntrust.mMarketCode = mymarketcode;
            stCanEntrust.mStockCode = Contractcode;
            stCanEntrust.mMMLB = tradeOrderManager.mMMLB;
            stCanEntrust.mKPBZ = tradeOrderManager.mKPBZ;
            stCanEntrust.mWTSL = viewHolder.getTradeAmount().getText().toString();
            stCanEntrust.mWTPrice = tradeOrderManager.mWTPrice;
            stCanEntrust.mGDZH = mygdzh;
            stCanEntrust.mXWH = myxwh;
            stCanEntrust.mSJType = tradeOrderManager.getSJType();
            stCanEntrust.mTBBZ = tradeOrderManager.mTbbz;  //套保标志
            // Passing true lets processZdWT fill up to three records, mTradeRecordZDWTPJ,
            // mTradeRecordZDWTPC and mTradeRecordZDWT, each with its own quantity.
            tradeOrderManager.processZdWT(stCanEntrust,true);

            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
                // Each record with a positive quantity is sent as its own request, in the order
                // PJ, PC, then ZDWT.
                cmbCanTradeAmount = (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPJ.mWTSL);
                if (cmbCanTradeAmount > 0) {
                    tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWTPJ, false, this);
                }

                cmbCanTradeAmount = (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPC.mWTSL);
                if (cmbCanTradeAmount > 0) {
                    tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWTPC, false, this);
                }
                cmbCanTradeAmount = (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWT.mWTSL);
                if (cmbCanTradeAmount > 0) {
                    tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWT, false, this);
                }

                // If the split put nothing in any record, the unsplit order is sent as entered.
                if ((int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPJ.mWTSL) <= 0
                        && (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPC.mWTSL) <= 0
                        && (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWT.mWTSL) <= 0) {
                    tradeOrderManager.requestWT(stCanEntrust, false, this);
                }

                // FOK/FAK state is cleared here after the direct sends. The confirmation path
                // hands stCanEntrust to showEntrustConfirmDialog instead.
                resetFOKFAKState();
            } else {
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();
                } else {
                    alertDialog2 = new PbAlertDialog(getActivity()).builder();
                }
                alertDialog2.clear();
                showEntrustConfirmDialog(stCanEntrust);
            }
        }

    }
}
