package com.galrero.pbmobile.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Order entry fragment for the XH trade screen. It builds local order records from the inputs or
 * from a held position, then sends them directly or after a confirmation dialog.
 */
public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private static final float ZERO_FLOAT = 0.0F;
    private static final String LABEL_TEXT = "超一";

    private EditText priceEdit;
    private EditText amountEdit;
    ArrayList<PbStockSearchDataItem> searchDataList;
    ArrayList<PbStockSearchDataItem> filteredSearchDataList;
    ViewFlipper viewFlipper;
    //当前是否买卖的标识
    private char buySellFlag;
    //当前是否开仓的标识
    private char openCloseFlag;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private JSONObject positionJson;

    /**
     * 委托的价格
     */
    private String orderPriceText;

    /**
     * 市价的文字提示
     */
    private String marketPriceText;

    /**
     * 开平类型
     */
    private int buyOrderType = 200;
    /**
     * Only modes 0, 1 and 2 reject an order whose resolved price parses to zero. Other modes skip
     * that check.
     */
    private int defaultOrderMode;

    /**
     * The ZDWT, ZDWTPJ and ZDWTPC records are read after splitCloseOrders. Each mWTSL must hold an
     * integer string for Integer.valueOf.
     */
    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordKJFS;

    /**
     * One dialog instance is reused. Any showing copy is dismissed and cleared before new content
     * is set.
     */
    private PbAlertDialog confirmDialog;
    private int accountId;
    private int accountIndex;
    private PbCodeInfo currentCodeInfo;
    private PbStockRecord currentStockRecord;
    boolean isBusy;
    PbHandler handler;

    /**
     * Quick reverse for held row `row`. It builds a close record (QBPC) and a reverse-open record
     * (KJFS) for the same quantity, then sends both, with or without confirmation. It returns
     * silently when the row has no data.
     */
    private void submitQuickReverse(int row) {
        PbJYDataManager.getInstance().resetOnlineTime();

        JSONObject deData = getHoldStockItem(row);
        if (deData == null) return;
        boolean buy;
        // The held side counts as buy only when field "112" parses to 0.
        if (PbSTD.StringToValue(deData.getAsString("112")) == 0) {
            buy = true;
        } else {
            buy = false;
        }

        // `price` is only passed to the confirmation dialog, not to the records.
        String price = deData.getAsString("64");
        if (price == null || price.isEmpty()) {
            price = deData.getAsString("63");
        }

        String code = deData.getAsString("63");
        String market = deData.getAsString("54");

        String value = deData.getAsString("742");
        // Defaults to '1' when field "742" is absent. Only '2' selects the GetJCDJSL count and
        // close flag '2'.
        char kpbz = '1';
        if (value != null) {
            kpbz = value.charAt(0);
        }

        boolean bKP = false;
        if (kpbz == '2') {
            bKP = true;
        }
        String wtsl = deData.getAsString("137");
        // "-99999999" means no quantity is given. The quantity becomes field "135" minus the
        // pending count, clamped at 0. Example: 10 - 3 gives "7", and 10 - 12 gives "0".
        if (wtsl.equalsIgnoreCase("-99999999")) {
            int availableQuantity;
            int zsl = Integer.valueOf(deData.getAsString("135")).intValue();
            int djsl;
            if (bKP == false) {
                djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, buy, 0);
                availableQuantity = zsl - djsl;
            } else {
                djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, buy, 0);
                availableQuantity = zsl - djsl;
            }
            if (availableQuantity < 0)
                availableQuantity = 0;
            wtsl = PbSTD.IntToString(availableQuantity);
        }
        //构造全部平仓报单录入数据
        mTradeRecordQBPC.clear();
        mTradeRecordKJFS.clear();

        String jylx_qbpc = "";
        String jylx_kjfs = "";

        mTradeRecordKJFS.mMarketCode = market;
        mTradeRecordQBPC.mMarketCode = market;

        mTradeRecordKJFS.mStockCode = code;
        mTradeRecordQBPC.mStockCode = code;
        // The close side is the opposite of the held side. The reverse-open side equals the close
        // side. Example: a held side of '0' closes with '1' and opens with '1'.
        if (deData.getAsString("112").charAt(0) == '0') {
            mTradeRecordQBPC.mMMLB = '1';
            jylx_qbpc = "卖出平仓";
        } else {
            mTradeRecordQBPC.mMMLB = '0';
            jylx_qbpc = "买入平仓";
        }

        if (mTradeRecordQBPC.mMMLB == '0') {
            mTradeRecordKJFS.mMMLB = '0';
            jylx_kjfs = "买入开仓";
        } else if (mTradeRecordQBPC.mMMLB == '1') {
            mTradeRecordKJFS.mMMLB = '1';
            jylx_kjfs = "卖出开仓";
        }

        StringBuffer sbHQCode = new StringBuffer();
        // Both prices come from a quote fetched with the quote-side market and code. The second
        // buffer's output is discarded.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, sbHQCode, new StringBuffer());
        PbStockRecord pbStockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(pbStockRecord, (short) hqMarket, sbHQCode.toString(), 0);
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_XH", 0);
        //全部平仓价格
        String qbpcPrice = getOrderPriceText(mode, pbStockRecord, mTradeRecordQBPC.mMMLB, false);
        //快捷反手开仓价格
        String kjfsPrice = getOrderPriceText(mode, pbStockRecord, mTradeRecordKJFS.mMMLB, false);
        // In modes 0, 1 and 2 both legs need a non-zero price. Otherwise nothing is sent.
        if (mode == 0 || mode == 2 || mode == 1) {
            float qbpcPriceValue = PbSTD.StringToValue(qbpcPrice);
            float kjfsPriceValue = PbSTD.StringToValue(kjfsPrice);
            if (qbpcPriceValue == 0 || kjfsPriceValue == 0) {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                return;
            }
        }

        mTradeRecordQBPC.mWTPrice = qbpcPrice;
        mTradeRecordKJFS.mWTPrice = kjfsPrice;
        mTradeRecordQBPC.mWTSL = wtsl;
        mTradeRecordKJFS.mWTSL = wtsl;
        if (bKP) {
            mTradeRecordQBPC.mKPBZ = '2';
        } else {
            mTradeRecordQBPC.mKPBZ = '1';
        }
        // The reverse-open leg is always flagged '0'. The close leg takes '2' or '1' from the
        // position flag.
        mTradeRecordKJFS.mKPBZ = '0';
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(market, "");
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market);
        mTradeRecordQBPC.mGDZH = gdzh;
        mTradeRecordQBPC.mXWH = xwh;
        mTradeRecordQBPC.mSJType = '0';
        mTradeRecordKJFS.mGDZH = gdzh;
        mTradeRecordKJFS.mXWH = xwh;
        mTradeRecordKJFS.mSJType = '0';

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }

        confirmDialog.clear();
        // Read now because the dialog listener runs later and uses this value.
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        // The preference defaults to true, so confirmation is shown unless it was switched off.
        boolean Is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "Is XDCDFS_Set_XH", true);
        if (Is_XDCDFS_Set == false) {
            //不需要确认时直接执行快捷反手
            PbXhKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
            PbXhKJFSManager.getInstance().processKJFS(accountIndex, accountId, cid, handler);
        } else {
            confirmDialog.setTitle("委托确认").setOptionInfo(price, mTradeRecordQBPC.mStockCode, mTradeRecordQBPC.mWTPrice, mTradeRecordQBPC.mWTSL, null).setOptionJYLX(jylx_qbpc).
                    setKJFS().setOptionInfo_fs(price, mTradeRecordKJFS.mStockCode, mTradeRecordKJFS.mWTPrice, mTradeRecordKJFS.mWTSL).
                    setOptionJYLX_fs(jylx_kjfs).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认快捷反手", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setQBFS must come before processKJFS, which sends the records stored there.
                    PbXhKJFSManager.getInstance().setQBFS(mTradeRecordQBPC, mTradeRecordKJFS);
                    PbXhKJFSManager.getInstance().processKJFS(accountIndex, accountId, cid, handler);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }

    }

    /**
     * Makes `item` the current contract. It clears lists and inputs first, stores the option
     * globally, then notifies with an empty string and false.
     */
    private void selectOption(PbNameTableItem item) {
        clearLists();
        clearInputs();
        PbCodeInfo selectCodeInfo = new PbCodeInfo();

        selectCodeInfo.MarketID = item.MarketID;
        selectCodeInfo.ContractID = item.ContractID;
        selectCodeInfo.GroupFlag = item.GroupFlag;
        selectCodeInfo.ContractName = item.ContractName;
        selectCodeInfo.GroupFlag = item.GroupFlag;
        currentCodeInfo = selectCodeInfo;
        PbGlobalData.getInstance().setCurrentOption(currentCodeInfo);
        JSONObject jsonObject = getHoldStockJson();
        if (jsonObject != null) {
            JSONArray jsonArray = (JSONArray) jsonObject.get("data");
        }
        onCurrentOptionChanged("", false, currentCodeInfo);
    }

    /**
     * Sends a buy (100) or sell (101) order from the inputs. It returns without a message when no
     * contract record is loaded. Empty price or quantity inputs show a prompt and stop.
     */
    private void submitOrder(int optionType) {
        if (currentStockRecord == null) {
            return;
        }
        PbJYDataManager.getInstance().resetOnlineTime();
        if (priceEdit.getText().toString().isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托价格").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }
        String sl = amountEdit.getText().toString();
        if (sl.isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托数量").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }
        String jylx = "";
        String title = "";
        // For any other optionType, or a buyOrderType outside 200–203, both flags keep their
        // values from the previous call.
        boolean isShowDialog = false;//是否为自动开平
        // 100: 买入, 101: 卖出
        if (optionType == 100) {
            // Stock markets use plain buy/sell with open flag '0' and never split the order.
            if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID) == true) {
                jylx = "买入";
                title = "确认买入";
                isShowDialog = false;
                buySellFlag = '0';
                openCloseFlag = '0';
            } else {
                // 200: 自动, 201: 开仓, 202: 平仓, 203: 平今
                if (buyOrderType == 200) {
                    jylx = "买入开仓";
                    title = "确认自动买入开仓";
                    isShowDialog = true;
                    buySellFlag = '0';
                    openCloseFlag = '0';
                } else if (buyOrderType == 201) {
                    jylx = "买入开仓";
                    title = "确认买入开仓";
                    isShowDialog = false;
                    buySellFlag = '0';
                    openCloseFlag = '0';
                } else if (buyOrderType == 202) {
                    jylx = "买入平仓";
                    title = "确认买入平仓";
                    isShowDialog = false;
                    buySellFlag = '0';
                    openCloseFlag = '1';
                } else if (buyOrderType == 203) {
                    jylx = "买入平今";
                    title = "确认买入平今";
                    isShowDialog = false;
                    buySellFlag = '0';
                    openCloseFlag = '2';
                }
            }

        } else if (optionType == 101) {
            if (PbDataTools.isStockCash_GuPiao(currentStockRecord.MarketID) == true) {
                jylx = "卖出";
                title = "确认卖出";
                isShowDialog = false;
                buySellFlag = '1';
                openCloseFlag = '0';
            } else {
                if (buyOrderType == 200) {
                    jylx = "卖出开仓";
                    title = "确认自动卖出开仓";
                    isShowDialog = true;
                    buySellFlag = '1';
                    openCloseFlag = '0';
                } else if (buyOrderType == 201) {
                    jylx = "卖出开仓";
                    title = "确认卖出开仓";
                    isShowDialog = false;
                    buySellFlag = '1';
                    openCloseFlag = '0';
                } else if (buyOrderType == 202) {
                    jylx = "卖出平仓";
                    title = "确认卖出平仓";
                    isShowDialog = false;
                    buySellFlag = '1';
                    openCloseFlag = '1';
                } else if (buyOrderType == 203) {
                    jylx = "卖出平今";
                    title = "确认卖出平今";
                    isShowDialog = false;
                    buySellFlag = '1';
                    openCloseFlag = '2';
                }
            }
        }

        if (!isShowDialog) {
            // The price is resolved from the current buy/sell flag, so it must be set in the
            // branches above first.
            String price = getTradePrice(buySellFlag);
            if (defaultOrderMode == 0 || defaultOrderMode == 2 || defaultOrderMode == 1) {
                float priceValue = PbSTD.StringToValue(price);
                if (priceValue == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    return;
                }
            }

            orderPriceText = price;
            // When the literal "市价" comes back and a display text exists, that text is shown and
            // sent instead.
            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPriceText.equalsIgnoreCase("市价")) {
                orderPriceText = marketPriceText;
            }

            boolean Is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is XDCDFS_Set_XH", true);
            if (Is_XDCDFS_Set == false) {
                //不需要确认时直接下单
                submitOrders();
            } else {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                }
                confirmDialog.clear();
                confirmDialog.setTitle("委托确认").setOptionInfo(currentStockRecord.ContractName, currentStockRecord.ExchContractID, orderPriceText, sl, null).setOptionJYLX(jylx).
                        setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitOrders();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        } else {
            // Automatic open/close path. It applies the same price check, then builds one record
            // that splitCloseOrders may divide.
            String price = getTradePrice(buySellFlag);
            if (defaultOrderMode == 0 || defaultOrderMode == 2 || defaultOrderMode == 1) {
                float priceValue = PbSTD.StringToValue(price);
                if (priceValue == 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("无法获取正确的价格").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    return;
                }
            }
            orderPriceText = price;
            if (marketPriceText != null && !marketPriceText.isEmpty() && orderPriceText.equalsIgnoreCase("市价")) {
                orderPriceText = marketPriceText;
            }

            PbTradeLocalRecord recordTemp = new PbTradeLocalRecord();
            String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentStockRecord.MarketID, currentStockRecord.GroupOffset);
            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode, "");
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);

            String code = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStockRecord.ContractID, currentStockRecord.ExchContractID, currentStockRecord.MarketID);
            recordTemp.mMarketCode = marketCode;
            recordTemp.mStockCode = code;
            recordTemp.mMMLB = buySellFlag;
            recordTemp.mKPBZ = openCloseFlag;
            recordTemp.mWTSL = amountEdit.getText().toString();
            recordTemp.mWTPrice = orderPriceText;
            recordTemp.mGDZH = gdzh;
            recordTemp.mXWH = xwh;

            // Must run before the ZDWT records are read below.
            splitCloseOrders(recordTemp);
            boolean Is_XDCDFS_Set = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "Is XDCDFS_Set_XH", true);
            if (Is_XDCDFS_Set == false) {
                //不需要确认时直接按拆分结果报单
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL).intValue() > 0) {
                    sendOrder(mTradeRecordZDWTPJ);
                }
                if (Integer.valueOf(mTradeRecordZDWTPC.mWTSL).intValue() > 0) {
                    sendOrder(mTradeRecordZDWTPC);
                }
                if (Integer.valueOf(mTradeRecordZDWT.mWTSL).intValue() > 0) {
                    sendOrder(mTradeRecordZDWT);
                }
                // When no part has a positive quantity, the unsplit record is sent as entered.
                if (Integer.valueOf(mTradeRecordZDWTPJ.mWTSL).intValue() <= 0
                        && Integer.valueOf(mTradeRecordZDWTPC.mWTSL).intValue() <= 0
                        && Integer.valueOf(mTradeRecordZDWT.mWTSL).intValue() <= 0) {
                    sendOrder(recordTemp);
                }
            } else {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                }

                confirmDialog.clear();
                // Receives the unsplit record. The dialog was dismissed and cleared just above.
                showEntrustConfirmDialog(recordTemp);
            }
        }
    }
}
