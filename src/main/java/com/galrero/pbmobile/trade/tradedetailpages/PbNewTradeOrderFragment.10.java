package com.galrero.pbmobile.trade.tradedetailpages;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.trade.PbGaidanWindow;
import com.galrero.pbmobile.trade.PbQHKJFSManager;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbDataTools;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trade order page. alertDialog2 is one dialog shared by quick reverse and order cancel, so each
 * use dismisses and clears it first.
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener, IExpandingListLayout, PbOnThemeChangedListener {
    private TradeOrderManager tradeOrderManager;
    private PbGaidanWindow gaidanWindow;
    BroadcastReceiver localReceiver;
    private PbNewQHStockZMKeyBoard keyBoard;
    private PbAlertDialog alertDialog2;

    private ArrayList<String> stringList;
    boolean defaultTradeFlag = false;

    boolean secondaryFlag = false;
    boolean extraFlag = false;

    /**
     * Quick reverse: closes the whole available quantity of the tapped position and builds a
     * matching open order on the same side. For example, a long row with 5 available gives a sell
     * close of 5 and a sell open of 5.
     */
    private void KJFS(Message msg) {//快捷反手

        // Only one quick reverse may run at a time. While the manager reports one running, the tap
        // is refused.
        if (PbQHKJFSManager.getInstance().isKJFSRunning()) {
            Toast.makeText(mActivity, "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
            return;
        }

        PbJYDataManager.getInstance().resetOnlineTime();
        String StockName = "";
        Bundle bundle = msg.getData();
        if (null != bundle) {
            // A name passed in the message bundle wins. Otherwise the row's name field is used,
            // then its code.
            StockName = msg.getData().getString("cc_click_bundle_name", "");
        }
        int pos = msg.arg1;
        if (tradeOrderManager.mListData_CC == null) {
            return;
        }
        JSONArray ja = (JSONArray) tradeOrderManager.mListData_CC.get("data");//持仓数据
        // Rejects a position past the last row. With an empty array, size() - 1 is -1, so every
        // non-negative pos returns.
        if ((null == ja) || (pos > (ja.size() - 1))) { //判断是否有可操作的单子
            return;
        }

        JSONObject jsonObject = (JSONObject) ja.get(pos);

        if (pos < ja.size()) {
            float value = PbSTD.StringToValue(jsonObject.getAsString("112"));
            if (value == 0) {

            }

            String StockCode = "", wtPrice = "", StockNum = "", avgPrice = "", MarketCode = "", GDZH = "", XWH = "";
            if (TextUtils.isEmpty(StockName)) {
                StockName = jsonObject.getAsString("64");
            }
            if (TextUtils.isEmpty(StockName)) {
                StockName = jsonObject.getAsString("63");
            }
            StockCode = jsonObject.getAsString("63");
            avgPrice = jsonObject.getAsString("136");
            MarketCode = jsonObject.getAsString("54");


            // The close flag defaults to '1'. Only markets that support closing today's positions
            // read the first character of field 742, and '2' there marks a close-today.
            char kpbzChar = '1';
            if (PbTradeData.IsTradeMarketSupportPingJin(jsonObject.getAsString("54"))) {
                String pingJin = jsonObject.getAsString("742");
                if (null != pingJin) {
                    kpbzChar = pingJin.charAt(0);
                }
            }
            boolean isTodayPingCang = kpbzChar == '2';

            StockNum = jsonObject.getAsString("137");//可用数量

            // A zero available quantity stops before either record is touched. StockNum is the
            // quantity for both orders.
            if (PbSTD.StringToInt(StockNum) == 0) {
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

            String showMsg = String.format("%s        均价：%s    %s张", StockName, avgPrice, StockNum);


            String opt = null;
            String opt_fs = "";

            // Both records are cleared before refilling, so no field from an earlier reverse
            // carries over. They stay cleared if a later check returns early.
            tradeOrderManager.mTradeRecordQBPC.clear();
            tradeOrderManager.mTradeRecordKJFS.clear();
            JSONObject js = (JSONObject) ((JSONArray) tradeOrderManager.mListData_CC.get("data")).get(pos);

            StockCode = js.getAsString("63");
            MarketCode = js.getAsString("54");
            String TBBZ = js.getAsString("119");
            tradeOrderManager.mTradeRecordQBPC.mMarketCode = tradeOrderManager.mTradeRecordKJFS.mMarketCode = MarketCode;
            tradeOrderManager.mTradeRecordQBPC.mStockCode = tradeOrderManager.mTradeRecordKJFS.mStockCode = StockCode;
            tradeOrderManager.mTradeRecordQBPC.mTBBZ = TBBZ;
            String mmlb = js.getAsString("112");
            // The close goes against the held side: a '0' row is closed by selling ('1'), any
            // other by buying ('0').
            if (mmlb.charAt(0) == '0') {
                tradeOrderManager.mTradeRecordQBPC.mMMLB = '1';//平仓卖出
                opt = "卖出";
            } else {
                tradeOrderManager.mTradeRecordQBPC.mMMLB = '0';//平仓买入
                opt = "买入";
            }
            // The open order copies the close side, which is what turns the position around.
            if (tradeOrderManager.mTradeRecordQBPC.mMMLB == '0') {
                tradeOrderManager.mTradeRecordKJFS.mMMLB = '0';
                opt_fs = "买入开仓";
            } else if (tradeOrderManager.mTradeRecordQBPC.mMMLB == '1') {
                tradeOrderManager.mTradeRecordKJFS.mMMLB = '1';
                opt_fs = "卖出开仓";
            }

            StringBuffer Code = new StringBuffer();
            // Maps the trade market and code to the quote market, with the quote code written into
            // Code, so the quote can price both orders.
            short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(MarketCode, StockCode, Code, null);
            PbStockRecord stockRecord = new PbStockRecord();
            tradeOrderManager.getQHStockHQData(stockRecord, hqMarket, Code.toString(), false);

            // One strategy from settings (default 0) prices both orders. Each price uses its own
            // record's side.
            int mDefaultKJFSMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QH", 0); // 设置默认选择的快捷反手策略
            wtPrice = tradeOrderManager.getPriceBySettings(mDefaultKJFSMode, stockRecord, tradeOrderManager.mTradeRecordQBPC.mMMLB, false);
            String wtPrice_fs = tradeOrderManager.getPriceBySettings(mDefaultKJFSMode, stockRecord, tradeOrderManager.mTradeRecordKJFS.mMMLB, false);
            // For strategies 0, 1, 2 and 30, both prices must be usable. An empty price, one
            // containing "--", or one equal to the string of -999999999 aborts the whole reverse.
            // Other strategies skip this check.
            if (mDefaultKJFSMode == 0
                    || mDefaultKJFSMode == 2
                    || mDefaultKJFSMode == 1
                    || mDefaultKJFSMode == 30) {
                if (TextUtils.isEmpty(wtPrice)
                        || wtPrice.contains("--")
                        || wtPrice.equalsIgnoreCase(PbSTD.IntToString(-999999999))
                        || TextUtils.isEmpty(wtPrice_fs)
                        || wtPrice_fs.contains("--")
                        || wtPrice_fs.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("无法获取正确的价格")
                            .setCancelable(false)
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
            // Without current trade data, nothing is sent even though the records are filled.
            PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (pbTradeData == null) {
                return;
            }
            tradeOrderManager.mTradeRecordQBPC.mWTPrice = wtPrice;
            tradeOrderManager.mTradeRecordKJFS.mWTPrice = wtPrice_fs;

            tradeOrderManager.mTradeRecordQBPC.mWTSL = StockNum;
            tradeOrderManager.mTradeRecordKJFS.mWTSL = StockNum;
            // The close record gets '2' for close-today and '1' otherwise. The open record below
            // is always '0'.
            if (isTodayPingCang) {
                opt += "平今";
                tradeOrderManager.mTradeRecordQBPC.mKPBZ = '2';
            } else {
                opt += "平仓";
                tradeOrderManager.mTradeRecordQBPC.mKPBZ = '1';
            }
            // Account and seat come from the current trade data by market, and both records share
            // them.
            String temp = pbTradeData.GetGDZHFromMarket(MarketCode, tradeOrderManager.mTradeRecordQBPC.mTBBZ);
            GDZH = temp;
            tradeOrderManager.mTradeRecordQBPC.mXWH = XWH = pbTradeData.GetXWHFromMarket(MarketCode);

            tradeOrderManager.mTradeRecordQBPC.mGDZH = GDZH;
            tradeOrderManager.mTradeRecordQBPC.mSJType = '0';

            tradeOrderManager.mTradeRecordKJFS.mKPBZ = '0';
            tradeOrderManager.mTradeRecordKJFS.mGDZH = GDZH;
            tradeOrderManager.mTradeRecordKJFS.mXWH = XWH;
            tradeOrderManager.mTradeRecordKJFS.mSJType = '0';
            tradeOrderManager.mTradeRecordKJFS.mTBBZ = TBBZ;

            // The auto-cancel setting (default 10) is passed to the confirm dialog as a string.
            String timeReminder = PbSTD.IntToString(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10));
            // Reuses the shared dialog. dismiss/clear keeps earlier content out of this
            // confirmation.
            if (null != alertDialog2) {
                alertDialog2.dismiss();
            } else {
                alertDialog2 = new PbAlertDialog(getActivity()).builder();
            }
            alertDialog2.clear();
            // The manager is reset only after the running check above passed.
            PbQHKJFSManager.getInstance().reset();
            // One setting, default true, decides whether a confirmation is shown. The cancel
            // dialog reads the same key.
            boolean isNeedConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
            if (!isNeedConfirm) {
                // In both paths, the record pair is handed to the manager before the close order
                // is requested.
                PbQHKJFSManager.getInstance().setQBFS(tradeOrderManager.mTradeRecordQBPC, tradeOrderManager.mTradeRecordKJFS, PbJYDataManager.getInstance().getCurrentCid());
                tradeOrderManager.requestWTWithFlag(tradeOrderManager.mTradeRecordQBPC, false, true, this);
            } else {
                String tempPrice_kp = tradeOrderManager.mTradeRecordQBPC.mWTPrice;
                // Strategy 30 only adds a label for display: sells show 跌停价, buys show 涨停价. The
                // record prices are not changed.
                if (mDefaultKJFSMode == 30) {
                    if (tradeOrderManager.mTradeRecordQBPC.mMMLB == '1') {
                        tempPrice_kp += "(跌停价)";
                    } else {
                        tempPrice_kp += "(涨停价)";
                    }
                }
                String tempPrice_pc = tradeOrderManager.mTradeRecordKJFS.mWTPrice;
                if (mDefaultKJFSMode == 30) {
                    if (tradeOrderManager.mTradeRecordKJFS.mMMLB == '1') {
                        tempPrice_pc += "(跌停价)";
                    } else {
                        tempPrice_pc += "(涨停价)";
                    }
                }
                alertDialog2.setTitle("委托确认")
                        .setOptionInfo(StockName, tradeOrderManager.mTradeRecordQBPC.mStockCode, tempPrice_kp, tradeOrderManager.mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(opt)
                        .setKJFS()
                        .setOptionInfo_fs(StockName, tradeOrderManager.mTradeRecordKJFS.mStockCode, tempPrice_pc, tradeOrderManager.mTradeRecordKJFS.mWTSL)
                        .setOptionJYLX_fs(opt_fs)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTimeReminder(timeReminder)
                        .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbQHKJFSManager.getInstance().setQBFS(tradeOrderManager.mTradeRecordQBPC, tradeOrderManager.mTradeRecordKJFS, PbJYDataManager.getInstance().getCurrentCid());
                                tradeOrderManager.requestWTWithFlag(tradeOrderManager.mTradeRecordQBPC, false, true, PbNewTradeOrderFragment.this);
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
     * The row position is stored in mPos first, because the page opened after the check reads it
     * from there. Nothing happens without a current user.
     */
    private void onStopProfitClicked(Message msg) {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            String loginType = user.getLoginType();
            tradeOrderManager.mPos = msg.arg1;
            PbYTZUtils.checkCondition(loginType, () -> startStopProfitAfterCheck());
        }
    }

    private void startStopProfitAfterCheck() {
        openStopProfitPage();
    }

    private void openStopProfitPage() {
        if (tradeOrderManager.mListData_CC == null) {
            return;
        }
        JSONArray dataArray = (JSONArray) tradeOrderManager.mListData_CC.get("data");
        // mPos is checked at both ends, since it is shared state and not a fresh argument.
        if (dataArray == null || tradeOrderManager.mPos < 0 || tradeOrderManager.mPos > dataArray.size() - 1) {
            //判断数组可操作性
            return;
        }
        JSONObject object = (JSONObject) dataArray.get(tradeOrderManager.mPos);
        int size = dataArray.size();
        if (tradeOrderManager.mPos < size) {
            int count = 0;
            // Field 1008 holds the stop orders that already exist for the row. When it is absent,
            // the count is 0 and mJZSZYArray is left as it was.
            Object array1008 = object.get("1008");
            if (array1008 != null) {
                tradeOrderManager.mJZSZYArray = (JSONArray) array1008;
                count = tradeOrderManager.mJZSZYArray.size();
            } else {
                count = 0;
            }
            // With no existing stop order, the add page opens at once. Otherwise the user picks
            // add, modify or cancel.
            if (count <= 0) {
                String stockCode = object.getAsString("63");
                String marketCode = object.getAsString("54");
                StringBuffer gid = new StringBuffer();
                // The returned quote market becomes priceType, and gid receives the quote code.
                // defaultPrice is field 742, or "0" when it is absent.
                String priceType = String.valueOf(PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, gid, new StringBuffer()));
                String side = object.getAsString("112");
                String def = String.valueOf('0');
                String pingJin = object.getAsString("742");
                String defaultPrice = pingJin != null ? pingJin : def;
                PbYTZUtils.startZXZYTransactionActivity(mActivity, true, priceType,
                        gid.toString(),
                        "web0/modules/stopProfit/index.html#/slAdd?", side, defaultPrice, null);

            } else {
                String stockCode = object.getAsString("63");
                String marketCode = object.getAsString("54");
                StringBuffer gid = new StringBuffer();
                String priceType = String.valueOf(PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, gid, new StringBuffer()));
                String side = object.getAsString("112");
                String def = String.valueOf('0');
                String pingJin = object.getAsString("742");
                String defaultPrice = pingJin != null ? pingJin : def;
                new PbAlertDialog(getContext()).builder().setMsg("该合约已存在止损止盈")
                        .setCancelable(true).setCanceledOnTouchOutside(false)
                        .setButton1("新增", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbYTZUtils.startZXZYTransactionActivity(mActivity, true, priceType,
                                        gid.toString(),
                                        "web0/modules/stopProfit/index.html#/slAdd?", side, defaultPrice, null);
                            }
                        }).setButton2("修改", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbYTZUtils.startZSZYListPage(mActivity, "web0/modules/stopProfit/index.html#/mobileList/1");
                    }
                }).setButton3("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }

        }

    }

    /**
     * Cancel dialog for one order. isQuery picks the cancelable list; otherwise the "data" array
     * of today's orders is used.
     */
    private void showCancelOrderDialog(final int orderPosition, final boolean isQuery) {//撤单弹出框

        PbJYDataManager.getInstance().resetOnlineTime();
        PbTradeLocalRecord mCDRecord = new PbTradeLocalRecord();
        JSONArray ja;
        if (isQuery) {
            ja = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        } else {
            JSONObject drwtObj = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (null != drwtObj) {
                ja = (JSONArray) drwtObj.get("data");
            } else {
                ja = null;
            }
        }
        // A missing list or an out-of-range position shows nothing.
        if ((null == ja) || (orderPosition > (ja.size() - 1))) { //判断是否有可操作的单子
            return;
        }

        JSONObject jsonObject = (JSONObject) ja.get(orderPosition);
        if (null == jsonObject) {
            return;
        }

        // 从委托记录中读取撤单所需信息
        mCDRecord.mStockCode = jsonObject.getAsString("63");
        mCDRecord.mStockMC = jsonObject.getAsString("64");
        mCDRecord.mWTBH = jsonObject.getAsString("65");
        mCDRecord.mWTSHJ = jsonObject.getAsString("160");
        mCDRecord.mMarketCode = jsonObject.getAsString("54");
        mCDRecord.mXWH = PbTradeData.getXWH(mCDRecord.mMarketCode, jsonObject.getAsString("161"));
        mCDRecord.mXDXW = jsonObject.getAsString("162");
        mCDRecord.mWTZT = jsonObject.getAsString("156");
        mCDRecord.mWTZTMC = jsonObject.getAsString("157");

        // 从行情码表中取合约名称并判断是否为期权
        boolean bIsQiQuan = false;
        boolean bIsQiquanOption = false;
        StringBuffer gid = new StringBuffer();
        StringBuffer zjzh = new StringBuffer();
        short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(mCDRecord.mMarketCode, mCDRecord.mStockCode, gid, zjzh);
        String hqCode = gid.toString();
        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(hqMarket, hqCode);
        // When the name table knows the contract, its name replaces the row's name and the option
        // flags are set.
        if (nameTableItem != null) {
            bIsQiquanOption = PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag);
            bIsQiQuan = PbDataTools.isStockGZQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag);
            mCDRecord.mStockMC = nameTableItem.ContractName;
        }
        String tempStr;
        String wtPrice = jsonObject.getAsString("129");
        mCDRecord.mWTPrice = wtPrice;
        if (!TextUtils.isEmpty(mCDRecord.mWTPrice)) {
            mCDRecord.mWTPrice = PbSTD.subZeroAndDot(mCDRecord.mWTPrice);
        }

        String wtSL = jsonObject.getAsString("130");
        mCDRecord.mWTSL = wtSL;
        // An empty quantity string counts as 0, and a null one leaves 0. Cancel quantity is
        // ordered minus filled, e.g. 10 ordered and 3 filled gives 7.
        int iWTSL = 0;
        if (null != mCDRecord.mWTSL) {
            if (wtSL.length() == 0) {
                mCDRecord.mWTSL = "0";
            }
            iWTSL = (int) PbSTD.StringToValue(mCDRecord.mWTSL);
        }
        String cjsl = jsonObject.getAsString("113");
        int iCJSL = 0;
        if (null != cjsl) {
            if (cjsl.length() == 0) {
                cjsl = "0";
            }
            iCJSL = (int) PbSTD.StringToValue(cjsl);
        }
        int kcdSL = iWTSL - iCJSL;//可撤单数量
        tempStr = PbSTD.IntToString(kcdSL);

        String wtdm = jsonObject.getAsString("44");
        if (TextUtils.isEmpty(mCDRecord.mGDZH)) {
            mCDRecord.mGDZH = PbTradeData.getGDZH(mCDRecord.mMarketCode, mCDRecord.mTBBZ, jsonObject.getAsString("52"));
        }

        if (null != alertDialog2) {
            alertDialog2.dismiss();
        } else {
            alertDialog2 = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog2.clear();

        boolean isNeedConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);

        // Without confirmation, the cancel request goes out immediately, after the trade
        // connection check.
        if (!isNeedConfirm) {
            if (null != tradeOrderManager) {
                if (!tradeOrderManager.wtPrehandleTradeConnected()) {
                    return;
                }
            }
            tradeOrderManager.mRequestCode[12] = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, mCDRecord.mWTBH, mCDRecord.mWTSHJ, mCDRecord.mGDZH, mCDRecord.mMarketCode, mCDRecord.mStockCode, mCDRecord.mXWH, mCDRecord.mXDXW, wtdm);
        } else {
            ArrayList<String> mTitleList = new ArrayList<String>();
            mTitleList.add("委托编号:");
            mTitleList.add(mCDRecord.mWTBH);
            mTitleList.add("委托日期:");
            mTitleList.add(mCDRecord.mWTSHJ);
            mTitleList.add("委托状态:");
            mTitleList.add(mCDRecord.mWTZTMC);
            mTitleList.add("合约名称:");
            // Options show the name alone. Other contracts get the code in parentheses.
            if (bIsQiQuan || bIsQiquanOption) {
                mTitleList.add(mCDRecord.mStockMC);
            } else {
                mTitleList.add(mCDRecord.mStockMC + " (" + mCDRecord.mStockCode + ")");
            }
            mTitleList.add("委托价格:");
            mTitleList.add(mCDRecord.mWTPrice);
            mTitleList.add("撤单数量:");
            mTitleList.add(tempStr);

            alertDialog2.setTitle("撤单确认")
                    .setSelfDefinedTenTxt(mTitleList)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The connection is checked again on confirm, since the dialog may
                            // have stayed open for some time.
                            if (null != tradeOrderManager) {
                                if (!tradeOrderManager.wtPrehandleTradeConnected()) {
                                    return;
                                }
                            }
                            tradeOrderManager.mRequestCode[12] = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, mCDRecord.mWTBH, mCDRecord.mWTSHJ, mCDRecord.mGDZH, mCDRecord.mMarketCode, mCDRecord.mStockCode, mCDRecord.mXWH, mCDRecord.mXDXW, wtdm);

                            // Resets the dialog text and clears the success flag before the
                            // progress indicator waits on this cancel's result.
                            alertDialog2.reSetSelfDefinedTenTxt();
                            tradeOrderManager.mIsWTCDSucess = false;
                            showCircleProgress(mOwner, mReceiver, PbJYDataManager.getInstance().getCurrentCid());
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling only resets the dialog text; no request is sent.
                            alertDialog2.reSetSelfDefinedTenTxt();
                        }
                    })
                    .show();
        }
    }

}
