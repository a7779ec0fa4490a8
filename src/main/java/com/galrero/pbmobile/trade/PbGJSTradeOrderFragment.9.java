package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private Timer refreshTimer = null;
    LinearLayout contentLayout;

    int maxRows = 25;
    /**
     * This is five rows below maxRows, which is 20 when maxRows is 25.
     */
    int defaultCount = maxRows - 5;

    private int accountIndexMain;
    private int accountIndexSub;

    private int[] requestCodes;

    ViewFlipper viewFlipper;

    private View contentView;
    /**
     * The step and the decimal count must agree. 0.0001 needs 4 decimals for a one-step shift to
     * show in the price text.
     */
    private float priceStep = 0.0001F;
    private int priceDecimals = 4;

    private PbAlertDialog alertDialog;

    public PbTradeLocalRecord mTradeRecordKJFS;
    public PbTradeLocalRecord mTradeRecordQBPC;

    private TextView firstTextView;
    private TextView buyOpenCount;

    private JSONObject firstJson;

    private static final String chaoYiTag = "超一";


    private void confirmClosePosition(Message msg) {
        // 记录当前时间作为最后在线的时间
        PbJYDataManager.getInstance().resetOnlineTime();

        int position = msg.arg1;

        if (firstJson == null) {
            return;
        }

        JSONArray accountRecordList = (JSONArray)firstJson.get("data");
        if (accountRecordList == null) {
            return;
        }

        // The position comes from msg.arg1. An index past the end of the list returns without any
        // action.
        if (position > (accountRecordList.size() - 1)) {
            return;
        }

        //点击的持仓记录
        JSONObject accountRecord = (JSONObject)accountRecordList.get(position);

        if (position < accountRecordList.size()) {
            boolean isRi = false;
            // isRi is true only when field 112 parses to 0. It is passed to the frozen-quantity
            // lookups below.
            if (PbSTD.StringToValue(accountRecord.getAsString("112")) == 0) {
                isRi = true;
            }
            char flag = '1';
            String ppStr = null;
            // The open/close flag stays '1' unless the market supports PingJin and field 742 is
            // present. In that case the flag is the first character of field 742, and '2' marks
            // the position as hedge.
            if (!PbTradeData.IsTradeMarketSupportPingJin(accountRecord.getAsString("54"))) {
                flag = '1';
            } else {
                ppStr = accountRecord.getAsString("742");
                if (ppStr != null) {
                    flag = ppStr.charAt(0);
                }
            }
            boolean b_Hedge = false;
            if ('2'==flag) {
                b_Hedge = true;
            }

            String namePrice = accountRecord.getAsString("64");
            // An empty or missing display name falls back to the contract code for the dialog.
            if (null == namePrice || namePrice.isEmpty()) {
                namePrice = accountRecord.getAsString("63");
            }

            String gdzh = accountRecord.getAsString("136");
            String stockCode = accountRecord.getAsString("63");
            String marketCode = accountRecord.getAsString("54");


            String cc = accountRecord.getAsString("137");
            // 可平数量无效时，用持仓数量减去冻结数量
            if (cc.equalsIgnoreCase("-99999999")) {
                int zJszSl = 0;
                // Hedge positions (flag '2') subtract the frozen count from GetJCDJSL; all others
                // use GetDJSL. Both receive the same isRi value.
                if (b_Hedge) {
                    zJszSl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(stockCode,marketCode,isRi,0);
                } else {
                    zJszSl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode,marketCode,isRi,0);
                }
                int jyCc = Integer.valueOf(accountRecord.getAsString("135"));
                int jyKxCc = jyCc - zJszSl;
                if (jyKxCc < 0) {
                    jyKxCc = 0;
                }
                cc = PbSTD.IntToString(jyKxCc);
            }


            mTradeRecordQBPC.clear();

            JSONArray dataArray = (JSONArray)firstJson.get("data");
            JSONObject data = (JSONObject)dataArray.get(position);
            String stockcode = data.getAsString("63");
            String marketcode = data.getAsString("54");


            mTradeRecordQBPC.mMarketCode = marketcode;
            mTradeRecordQBPC.mStockCode = stockcode;

            //买卖类别
            StringBuilder sb_nsbz = new StringBuilder();
            String buysellStr = data.getAsString("112");
            // A close always trades against the held direction. Field 112 starting with '0' gives
            // a sell close ('1'); any other first character gives a buy close ('0').
            switch (buysellStr.charAt(0)) {
                case '0' :{
                    mTradeRecordQBPC.mMMLB = '1';
                    sb_nsbz.append("卖出平仓");

                }
                break;

                default :{
                    mTradeRecordQBPC.mMMLB = '0';
                    sb_nsbz.append("买入平仓");
                }
                break;
            }


            StringBuffer hqStockcode = new StringBuffer();
            int hqStockMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketcode, stockcode, hqStockcode, null);

            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockRecord, (short) hqStockMarket, hqStockcode.toString(), -1);

            // The close-all price mode defaults to 0.
            int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_GJS", 0);
            String wtPrice = getOrderPrice(priceMode, stockRecord, mTradeRecordQBPC.mMMLB, true);
            // Modes 0 to 2 read a live quote, and a zero price there means no usable quote, so the
            // order is dropped behind an alert. Modes 3 and 4, and unknown modes, skip this check.
            if ((priceMode == 0 || priceMode == 2 || priceMode == 1) && PbSTD.StringToValue(wtPrice) == 0) {
                new PbAlertDialog(mActivity).builder().setTitle("提示")
                        .setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
                return;
            }

            mTradeRecordQBPC.mWTPrice = wtPrice;
            mTradeRecordQBPC.mWTSL = cc;

            //开平标志
            if ('2'==flag) {
                mTradeRecordQBPC.mKPBZ = '2';
            } else {
                mTradeRecordQBPC.mKPBZ = '1';
            }


            String wtPriceText;
            //委托价格
            if (mTradeRecordQBPC.mBDFlag == 1) {
                wtPriceText = wtPrice + " 备兑";
            } else {
                wtPriceText = wtPrice;
            }
            //处理股东账号
            String gd = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketcode, "");
            String xw = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketcode);
            mTradeRecordQBPC.mGDZH = gd;
            mTradeRecordQBPC.mXWH = xw;
            mTradeRecordQBPC.mSJType = '0';

            // This defaults to true, so a confirmation dialog is shown. Only when it is switched
            // off is the close-all order sent at once with no prompt.
            boolean isXDCDFS = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            if (!isXDCDFS) {
                requestWTWithFlag(mTradeRecordQBPC, true);
            } else {
                // A single dialog instance is reused. Any dialog already showing is dismissed and
                // cleared before it is rebuilt, so old option rows do not carry over.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new PbAlertDialog(getActivity()).builder();

                }
                alertDialog.clear();
                alertDialog.setTitle("委托确认")
                        .setOptionInfo(namePrice, mTradeRecordQBPC.mStockCode, wtPriceText, mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(sb_nsbz.toString())
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestWTWithFlag(mTradeRecordQBPC, true);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }


        }
    }

    /**
     * This builds two orders from one held row. The first closes the whole position, and the
     * second opens the same quantity in the opposite direction. Both are passed to
     * PbGjsKJFSManager together.
     */
    private void confirmReversePosition(Message msg) {
        // 记录当前时间作为最后在线的时间
        PbJYDataManager.getInstance().resetOnlineTime();

        int position = msg.arg1;

        if (firstJson == null) {
            return;
        }

        JSONArray accountRecordList = (JSONArray)firstJson.get("data");
        if (accountRecordList == null) {
            return;
        }

        if (position > (accountRecordList.size() - 1)) {
            return;
        }

        //点击的持仓记录
        JSONObject accountRecord = (JSONObject)accountRecordList.get(position);

        if (position < accountRecordList.size()) {
            boolean isRi = false;
            if (PbSTD.StringToValue(accountRecord.getAsString("112")) == 0) {
                isRi = true;
            }

            String namePrice = accountRecord.getAsString("64");
            if (null == namePrice || namePrice.isEmpty()) {
                namePrice = accountRecord.getAsString("63");
            }

            String gdzh = accountRecord.getAsString("136");
            String stockCode = accountRecord.getAsString("63");
            String marketCode = accountRecord.getAsString("54");

            char flag = '1';
            if (PbTradeData.IsTradeMarketSupportPingJin(accountRecord.getAsString("54"))) {
                String ppStr = accountRecord.getAsString("742");
                if (ppStr != null) {
                    flag = ppStr.charAt(0);
                }
            }

            boolean b_Hedge = false;

            if (flag == '2') {
                b_Hedge = true;
            }

            String cc = accountRecord.getAsString("137");
            // 可平数量无效时，用持仓数量减去冻结数量
            if (cc.equalsIgnoreCase("-99999999")) {
                int zJszSl = 0;
                if (b_Hedge) {
                    zJszSl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(stockCode,marketCode,isRi,0);
                } else {
                    zJszSl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode,marketCode,isRi,0);
                }
                int jyCc = Integer.valueOf(accountRecord.getAsString("135"));
                int jyKxCc = jyCc - zJszSl;
                if (jyKxCc < 0) {
                    jyKxCc = 0;
                }
                cc = PbSTD.IntToString(jyKxCc);
            }


            mTradeRecordQBPC.clear();
            mTradeRecordKJFS.clear();

            JSONArray dataArray = (JSONArray)firstJson.get("data");
            JSONObject data = (JSONObject)dataArray.get(position);
            String stockcode = data.getAsString("63");
            String marketcode = data.getAsString("54");
            mTradeRecordQBPC.mMarketCode = marketCode;
            mTradeRecordKJFS.mMarketCode = marketCode;
            mTradeRecordQBPC.mStockCode = stockCode;
            mTradeRecordKJFS.mStockCode = stockCode;
            //买卖类别
            StringBuilder sb_nsbz = new StringBuilder();
            if (data.getAsString("112").charAt(0) == '0') {
                mTradeRecordQBPC.mMMLB = '1';
                sb_nsbz.append("卖出平仓");
            } else {
                mTradeRecordQBPC.mMMLB = '0';
                sb_nsbz.append("买入平仓");
            }

            //开平标志
            StringBuilder sb_nsbz_fs = new StringBuilder();
            // The reverse open takes the same buy/sell code as the close. For example, closing a
            // '0' position sells ('1'), and the new open also sells, which flips the position.
            if (mTradeRecordQBPC.mMMLB == '0') {
                mTradeRecordKJFS.mMMLB = '0';
                sb_nsbz_fs.append("买入开仓");
            } else if (mTradeRecordQBPC.mMMLB == '1') {
                mTradeRecordKJFS.mMMLB = '1';
                sb_nsbz_fs.append("卖出开仓");
            }

            StringBuffer hqStockcode = new StringBuffer();
            int hqStockMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketcode, stockcode, hqStockcode, null);

            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockRecord, (short) hqStockMarket, hqStockcode.toString(), -1);

            // Quick reverse uses its own saved price mode, separate from close-all, and also
            // defaults to 0.
            int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_GJS", 0);
            String wtPriceQB = getOrderPrice(priceMode, stockRecord, mTradeRecordQBPC.mMMLB, false);
            String wtPriceKJFS = getOrderPrice(priceMode, stockRecord, mTradeRecordKJFS.mMMLB, false);
            if (priceMode == 0 || priceMode == 2 || priceMode == 1) {
                float priceQB = PbSTD.StringToValue(wtPriceQB);
                float priceKJFS = PbSTD.StringToValue(wtPriceKJFS);
                // Both legs need a usable price. If either one is zero, neither order is sent.
                if (priceQB == 0 || priceKJFS == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示")
                            .setMsg("无法获取正确的价格").setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                    return;
                }
            }
            mTradeRecordQBPC.mWTPrice = wtPriceQB;
            mTradeRecordKJFS.mWTPrice = wtPriceKJFS;

            mTradeRecordQBPC.mWTSL = cc;
            mTradeRecordKJFS.mWTSL = cc;

            //开平标志
            if ('2'==flag) {
                mTradeRecordQBPC.mKPBZ = '2';
            } else {
                mTradeRecordQBPC.mKPBZ = '1';
            }


            // '0' marks the second leg as an opening order, while the close leg keeps the
            // hedge-aware flag set above.
            mTradeRecordKJFS.mKPBZ = '0';

            //处理股东账号
            String gd = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketcode, "");
            String xw = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketcode);
            mTradeRecordQBPC.mGDZH = gd;
            mTradeRecordQBPC.mXWH = xw;
            mTradeRecordQBPC.mSJType = '0';

            mTradeRecordKJFS.mGDZH = gd;
            mTradeRecordKJFS.mXWH = xw;
            mTradeRecordKJFS.mSJType = '0';


            if (alertDialog != null) {
                alertDialog.dismiss();
            } else {
                alertDialog = new PbAlertDialog(getActivity()).builder();

            }
            alertDialog.clear();
            // The cid is fixed when the dialog is built, so a later confirm tap submits against
            // that cid even if the current one has changed since.
            final int cid = PbJYDataManager.getInstance().getCurrentCid();
            boolean isXDCDFS = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            // With confirmation off, both legs go straight to the manager. The dialog was still
            // reset above, but it is not shown.
            if (!isXDCDFS) {
                PbGjsKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
                PbGjsKJFSManager.getInstance().processKJFS(accountIndexMain, accountIndexSub, cid, messageHandler);
            } else {
                alertDialog.setTitle("委托确认")
                        .setOptionInfo(namePrice, mTradeRecordQBPC.mStockCode, mTradeRecordQBPC.mWTPrice, mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(sb_nsbz.toString())
                        .setKJFS()
                        .setOptionInfo_fs(namePrice, mTradeRecordKJFS.mStockCode, mTradeRecordKJFS.mWTPrice, mTradeRecordKJFS.mWTSL)
                        .setOptionJYLX_fs(sb_nsbz_fs.toString())
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbGjsKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
                                PbGjsKJFSManager.getInstance().processKJFS(accountIndexMain, accountIndexSub, cid, messageHandler);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }


        }
    }

    private void cancelOrder(int groupPosition) {
        // 记录当前时间作为最后在线的时间
        PbJYDataManager.getInstance().resetOnlineTime();

        PbTradeLocalRecord cdRecord = new PbTradeLocalRecord();
        JSONArray drwtRecordList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (drwtRecordList == null) {
            return;
        }

        if (groupPosition > (drwtRecordList.size() - 1)) {
            return;
        }

        //点击的委托记录
        JSONObject wtRecord = (JSONObject)drwtRecordList.get(groupPosition);
        // A null entry in the list ends the cancel with nothing sent.
        if (null == wtRecord) {
            return;
        }
        String wtKey = wtRecord.getAsString("65");
        String stockName = wtRecord.getAsString("64");
        cdRecord.mStockCode = wtRecord.getAsString("63");
        cdRecord.mWTBH = wtRecord.getAsString("65");
        cdRecord.mWTSHJ = wtRecord.getAsString("159");
        cdRecord.mGDZH = cdRecord.mGDZH;
        cdRecord.mMarketCode = wtRecord.getAsString("54");
        cdRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(cdRecord.mMarketCode);
        cdRecord.mXDXW = wtRecord.getAsString("162");
        cdRecord.mWTZT = wtRecord.getAsString("156");
        cdRecord.mWTZTMC = wtRecord.getAsString("157");
        cdRecord.mBiaodiCode = wtRecord.getAsString("121");
        cdRecord.mBiaodiMC = wtRecord.getAsString("122");
        cdRecord.mWTPrice = wtRecord.getAsString("129");
        String scsl =  wtRecord.getAsString("130");
        int isScsl = 0;
        if (null != scsl) {
            isScsl = (int) PbSTD.StringToValue(scsl);
        }
        int isYjmsl = 0;
        String yjmsl = wtRecord.getAsString("113");
        if (null != yjmsl) {
            isYjmsl = (int) PbSTD.StringToValue(yjmsl);
        }
        // Cancel quantity is field 130 minus field 113, with a missing field counted as 0. For
        // example, 10 and 4 give 6.
        cdRecord.mWTSL = String.valueOf(isScsl - isYjmsl);

        String extra = wtRecord.getAsString("44");
        // If no account was set on the record, the account for the order's market is used instead.
        if (null == cdRecord.mGDZH) {
            cdRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(cdRecord.mMarketCode, "");
        }


        if (alertDialog != null) {
            alertDialog.dismiss();
        } else {
            alertDialog = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog.clear();

        boolean isXDCDFS = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        if (!isXDCDFS) {
            // The request id is kept in slot 12 so that the reply can be matched to this cancel.
            requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndexMain, accountIndexSub,
                    cdRecord.mWTBH, cdRecord.mWTSHJ, cdRecord.mGDZH, cdRecord.mMarketCode,
                    cdRecord.mStockCode, cdRecord.mXWH, cdRecord.mXDXW, extra);
            showProgress();
        } else {
            // The list alternates label and value, giving six pairs for the ten-text dialog body.
            ArrayList<String> tips = new ArrayList<>();

            tips.add("委托编号:");
            tips.add(cdRecord.mWTBH);
            tips.add("委托时间:");
            tips.add(cdRecord.mWTSHJ);
            tips.add("委托状态:");
            tips.add(cdRecord.mWTZTMC);
            tips.add("合约名称:");
            tips.add(stockName);
            tips.add("委托价格:");
            tips.add(cdRecord.mWTPrice);
            tips.add("撤单数量:");
            tips.add(cdRecord.mWTSL);

            alertDialog.setTitle("撤单确认")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setSelfDefinedTenTxt(tips)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndexMain, accountIndexSub,
                                    cdRecord.mWTBH, cdRecord.mWTSHJ, cdRecord.mGDZH, cdRecord.mMarketCode,
                                    cdRecord.mStockCode, cdRecord.mXWH, cdRecord.mXDXW, extra);
                            // Both buttons reset the custom text so that the next use of the
                            // shared dialog starts blank.
                            alertDialog.reSetSelfDefinedTenTxt();
                            showProgress();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.reSetSelfDefinedTenTxt();
                        }
                    })
                    .show();

        }


    }


    /**
     * The timer is cancelled and nulled, so this can be called repeatedly. A Timer cannot be
     * restarted after cancel, so a new one must be created.
     */
    private void stopRefreshTimer() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
        }

        refreshTimer = null;
    }

    /**
     * Picks the order price from the quote by mode. Mode 0 and mode 2 use opposite quote fields
     * for the same side: in mode 0 a sell ('1') reads field 72 and a buy reads 73, and mode 2
     * swaps these. Mode 1 ignores the side. Modes 3 and 4 read fixed fields. Unknown modes return
     * an empty string.
     */
    private String getOrderPrice(int mode, PbStockRecord stockRecord, char mftype, boolean isQuanPingMode) {
        String priceStr = "";
        switch (mode) {
            case 0: {
                boolean isChaoyi = false;
                // Close-all and quick-reverse each have their own 超一 setting, and both default to
                // off.
                if (isQuanPingMode) {
                    isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
                    //超一
                } else {
                    isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
                    //超一
                }
                if (mftype == '1') {
                    priceStr = PbViewTools.getStringByFieldID(stockRecord, 72);
                    // The 超一 setting shifts the price by one priceStep at priceDecimals, which is
                    // 0.0001 at 4 places. The boolean flag moves a sell and a buy in opposite
                    // directions.
                    if (isChaoyi) {
                        priceStr = PbViewTools.getPriceByStep(priceStr, priceStep, false, priceDecimals);
                    }
                } else {
                    priceStr = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (isChaoyi) {
                        priceStr = PbViewTools.getPriceByStep(priceStr, priceStep, true, priceDecimals);
                    }
                }
            }
            break;
            case 1: {
                priceStr = PbViewTools.getStringByFieldID(stockRecord, 5);
            }
            break;

            case 2: {
                if (mftype == '1') {
                    priceStr = PbViewTools.getStringByFieldID(stockRecord, 73);
                } else {
                    priceStr = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
            }
            break;
            case 3: {
                priceStr = PbViewTools.getStringByFieldID(stockRecord, 70);
            }
            break;
            case 4: {
                priceStr = PbViewTools.getStringByFieldID(stockRecord, 71);
            }
            break;
            default: {
                priceStr = "";
            }
            break;
        }

        return priceStr;
    }

}
