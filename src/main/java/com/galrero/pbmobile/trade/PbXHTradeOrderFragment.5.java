package com.galrero.pbmobile.trade;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Float zero used for price comparisons.
     */
    private static final float ZERO_FLOAT = 0.0f;
    private static final String LABEL_TEXT = "超一";
    int dealDepth;
    int pendingCount;
    boolean isBusy;
    private int defaultOrderMode;
    private PbXhCCView ccView;
    private PbXhKCView kcView;
    private PbGoldMxView goldMxView;
    private PbFFTrendFrameForTrade trendFrame;
    private int accountId;
    private int accountIndex;
    /**
     * Step used by the amount plus and minus buttons.
     */
    private int addNum = 1;
    private int buyOrderType = 200;
    private int defaultOrderCode = 204;
    private int[] requestCodes;
    private PbAlertDialog confirmDialog;
    private PbCodeInfo currentCodeInfo;
    private PbStockRecord currentStockRecord;
    private boolean chaoJiaActive;
    private EditText priceEdit;
    private EditText amountEdit;
    private TextView[] priceTexts;
    private PbStockZMKeyBoard zmKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    PbHandler handler;
    ArrayList<PbStockSearchDataItem> searchItems;
    ArrayList<PbStockSearchDataItem> extraSearchItems;

    /**
     * Tick size used when the price buttons step the price.
     */
    private float priceStep;
    /**
     * 切换segment后当前的segment.
     */
    private int currentSegmentId;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The raw indexes 0 to 5 are tested before the resource ids, so a radio id equal to one of
        // them would switch the view instead of setting an order type.
        if (checkedId == 0) {
            this.switchView(0, true);
        }
        else
        if (checkedId == 1) {
            this.switchView(1, true);
        }
        else
        if (checkedId == 2) {
            this.switchView(2, true);
        }
        else
        if (checkedId == 3) {
            this.switchView(3, true);
        }
        else
        if (checkedId == 4) {
            this.switchView(4, true);
        }
        else
        if (checkedId == 5) {
            this.switchView(5, true);
        }
        else
        if(checkedId == R.id.pb_xh_qhzd_radio){
            // The futures radios set buyOrderType to 200 to 203 and the stock radios set
            // defaultOrderCode to 204 or 205. Each choice then refreshes the text shown through
            // getReconnectStateText.
            this.buyOrderType = 200;
            this.getReconnectStateText();
        }
        else
        if(checkedId == R.id.pb_xh_qhkc_radio){
            this.buyOrderType = 201;
            this.getReconnectStateText();
        }
        else
        if(checkedId == R.id.pb_xh_qhpc_radio){
            this.buyOrderType = 202;
            this.getReconnectStateText();
        }
        else
        if(checkedId == R.id.pb_xh_qhpj_radio){
            this.buyOrderType = 203;
            this.getReconnectStateText();
        }
        else
        if(checkedId == R.id.pb_xh_gpmr_radio){
            this.defaultOrderCode = 204;
            this.getReconnectStateText();
        }
        else
        if(checkedId == R.id.pb_xh_gpmc_radio){
            this.defaultOrderCode = 205;
            this.getReconnectStateText();
        }
    }









    /**
     * 切换
     * @param index
     */
    private void switchView(int index, boolean updateSegment) {
        // Each case acts only when the index differs from mViewSwitcherIndex, so reselecting the
        // current tab neither rebuilds nor re-requests data. With updateSegment false the index
        // and data still update but the visible view stays, and currentSegmentId keeps its old
        // value.
        switch (index) {
            case 0:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    if (ccView == null) {
                        ccView = new PbXhCCView(mActivity, handler);
                    }
                    if (updateSegment) {
                        showView(index, ccView);
                    }
                    requestHoldStock();
                }
                break;
            case 1:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    if (kcView == null) {
                        kcView = new PbXhKCView(mActivity, handler);
                    }
                    kcView.updateData();
                    if (updateSegment) {
                        showView(index, kcView);
                    }
                }
                break;
            case 2:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    if (goldMxView == null) {
                        goldMxView = new PbGoldMxView(mActivity, true, true,false);
                    }
                    // Only MODE_MX sets the Xhzc part; MODE_LINEAR turns off the Mx part and
                    // leaves Xhzc as it was.
                    if (currentMode == MODE_MX) {
                        goldMxView.linearMx(true);
                        goldMxView.linearXhzc(true);
                    } else if (currentMode == MODE_LINEAR) {
                        goldMxView.linearMx(false);
                    }

                    if (updateSegment) {
                        showView(index, goldMxView);
                    }
                    updateGoldMxData();
                }
                break;
            case 3:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    // 走势图
                    if (trendFrame == null) {
                        trendFrame = new PbFFTrendFrameForTrade(mActivity, getIPTrendData());
                    }
                    if (updateSegment) {
                        showView(index, trendFrame);
                    }
                    updateTrendData();
                }
                break;
            case 4:
                if (mViewSwitcherIndex != index) {
                    mViewSwitcherIndex = index;
                    // selfView is not created here, unlike the other cases, so it must already be
                    // set before index 4 is chosen.
                    selfView.updateData();
                    if (updateSegment) {
                        showView(index, selfView);
                    }
                    subscribeQuotes(null, null);
                }
                break;
            // Index 5 leaves mViewSwitcherIndex unchanged, so a later switch to the previous tab
            // is still skipped.
            case 5:
                /* 什么都不做 */
                break;
            default:
                break;
        }



    }

    // 切换页面
    private void showView(int withSegmentId, View contentView) {

        // The flipper is kept at one child: the new view is appended, shown, and the old one at
        // position 0 removed. Changing this order would remove the view being shown. Asking again
        // for the segment already shown changes nothing.
        if (withSegmentId == currentSegmentId) {
            return;
        }
        viewFlipper.addView(contentView);
        currentSegmentId = withSegmentId;
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.qq_reduceprice) {
            if (currentStockRecord == null) {
                return;
            }
            String priceStr = "0";
            // In manual mode (-1) without the 超一 price active, stepping starts from the typed
            // price. Otherwise it starts from the price of the current mode, and an empty result
            // aborts with a toast and leaves the field untouched.
            if (defaultOrderMode == -1 && !chaoJiaActive) {
                priceStr = priceEdit.getText().toString();
            } else {
                /* 检查是否是正确的价格数据 */
                priceStr = getOrderPriceString('0', false);
                if (priceStr.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(priceStr, priceStep, false, currentStockRecord.PriceDecimal));
            // Any step switches to manual price mode, so later changes to the quote no longer
            // overwrite the edited price.
            defaultOrderMode = -1;
            setPriceMode(-1);

            updateOrderPriceBtn();
            this.refreshOrderInfo();
            setRefreshInterval(100L);
        } else if (view.getId() == R.id.qq_addprice) {
            if (currentStockRecord == null) {
                return;
            }
            String priceStr = "0";
            if (defaultOrderMode == -1 && !chaoJiaActive) {
                priceStr = priceEdit.getText().toString();
            } else {
                // Raising the price passes different arguments from lowering it, so each direction
                // reads its own starting price.
                priceStr = getOrderPriceString('1', true);
                if (priceStr.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            priceEdit.setText(PbViewTools.getPriceByStep(priceStr, priceStep, true, currentStockRecord.PriceDecimal));
            defaultOrderMode = -1;
            setPriceMode(-1);
            updateOrderPriceBtn();
            this.refreshOrderInfo();
            updateOrderPriceBtn();
            setRefreshInterval(100L);
        } else if (view.getId() == R.id.qq_reduceamount) {
            if (currentStockRecord == null) {
                return;
            }
            String amountStr = amountEdit.getText().toString();
            if (amountStr.length() > 0) {
                int amount = 0;
                try {
                    // Integer parsing fails on text such as "12.7", so the value is read as a
                    // double and truncated to 12.
                    amount = Integer.parseInt(amountStr);
                } catch (Exception e) {
                    amount = (int) Double.parseDouble(amountStr);
                }
                // A negative amount is reset to "0" instead of being stepped.
                if (amount < 0) {
                    amountEdit.setText("0");
                    return;
                }
                // The amount steps down by addNum and stops at zero. With addNum 1, "3" becomes
                // "2" and "0" stays "0".
                amount -= addNum;
                if (amount < 0)
                    amount = 0;
                amountEdit.setText(String.valueOf(amount));
            }
        } else if (view.getId() == R.id.qq_addamount) {
            if (currentStockRecord == null) {
                return;
            }
            String amountStr = amountEdit.getText().toString();
            if (amountStr.length() > 0) {
                int amount = 0;
                try {
                    amount = Integer.parseInt(amountStr);
                } catch (Exception e) {
                    amount = (int) Double.parseDouble(amountStr);
                }

                // Raising the amount has no upper limit.
                amount += addNum;

                amountEdit.setText(String.valueOf(amount));
            }
        } else if (view.getId() == R.id.order_buy_in_open) {
            // The two order buttons differ only in the code passed to submitOrder, 100 or 101.
            submitOrder(100);
        } else if (view.getId() == R.id.order_sell_in_open) {
            submitOrder(101);
        }
    }

    private TextView labelTop;
    private TextView labelBottom;

    ViewFlipper viewFlipper;

    /**
     * Display modes of goldMxView, read when switching to index 2.
     */
    private int MODE_MX = 1000;
    private int MODE_LINEAR = 1001;
    private int currentMode = MODE_MX;
    public int mViewSwitcherIndex;

    // 自选相关
    private PbXhSelfView selfView;
    private JSONObject holdStockData;
    public PbTradeLocalRecord mTradeRecordQBPC;




    /**
     * 获取持仓JSON
     *
     * @return
     */
    private JSONObject getHoldStockJson() {
        JSONObject holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        return holdStock;
    }

    /**
     * 获取持仓item数据
     *
     * @param index
     * @return
     */
    private JSONObject getHoldStockItem(int index) {
        JSONObject data = getHoldStockJson();
        JSONArray holdStockData = null;
        if (data != null) {
            holdStockData = (JSONArray) data.get("data");
        }
        // Returns null when there is no hold data or the index is past the end. With 3 items,
        // index 3 gives null.
        if ((holdStockData == null) || index > (holdStockData.size() - 1)) {
            return null;
        }
        JSONObject holdStockItem = (JSONObject) holdStockData.get(index);
        return holdStockItem;

    }

    /**
     * 打开持仓合约对应的页面
     *
     * @param index
     */
    private void openHoldStockQuote(int index) {
        JSONObject jsonObj = this.getHoldStockItem(index);
        if (jsonObj == null)
            return;

        // The registration check for page 801001 comes first; while it asks for registration, no
        // page is opened.
        if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
            return;
        }

        String marketCode = jsonObj.getAsString("54");
        String stockCode = jsonObj.getAsString("63");
        StringBuffer hqContractId = new StringBuffer();
        int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, hqContractId, new StringBuffer());
        // A market id of 0 means the trade market and code had no quote mapping, so nothing is
        // opened.
        if (marketId != 0 && hqContractId.toString() != null) {
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance()
                    .getNameTableItem((short) marketId, hqContractId.toString());
            if (nameTableItem != null) {
                Intent intent = new Intent();
                intent.putExtra("market", nameTableItem.MarketID);
                intent.putExtra("code", nameTableItem.ContractID);
                intent.putExtra("groupflag", nameTableItem.GroupFlag);
                intent.putExtra("hideflag", "1");
                intent.putExtra("langflag", "1");
                PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }
    }


    /**
     * 请求委托撤单
     */
    @SuppressWarnings("unchecked")
    private void cancelEntrustOrder(int pos) {
        // The online timer is reset before any early return, so even a failed lookup counts as
        // activity.
        PbJYDataManager.getInstance().resetOnlineTime();
        PbTradeLocalRecord cancelTradeRecord = new PbTradeLocalRecord();
        JSONArray data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (null == data) {
            return;
        }

        if (pos > data.size() - 1) {
            return;
        }

        JSONObject jsonObj = (JSONObject) data.get(pos);

        if (jsonObj == null)
            return;
        jsonObj.getAsString("65");

        String stockName = jsonObj.getAsString("64");

        cancelTradeRecord.mStockCode = jsonObj.getAsString("63");

        cancelTradeRecord.mWTBH = jsonObj.getAsString("65");
        cancelTradeRecord.mWTSHJ = jsonObj
                .getAsString("159");

        cancelTradeRecord.mMarketCode = jsonObj
                .getAsString("54");
        cancelTradeRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetXWHFromMarket(cancelTradeRecord.mMarketCode);
        cancelTradeRecord.mXDXW = jsonObj
                .getAsString("162");
        cancelTradeRecord.mWTZT = jsonObj.getAsString("156");
        cancelTradeRecord.mWTZTMC = jsonObj
                .getAsString("157");
        cancelTradeRecord.mBiaodiCode = jsonObj
                .getAsString("121");
        cancelTradeRecord.mBiaodiMC = jsonObj
                .getAsString("122");
        cancelTradeRecord.mWTPrice = jsonObj
                .getAsString("129");
        String wtsl = jsonObj.getAsString("130");
        String cjsl = jsonObj.getAsString("113");
        // A null or empty quantity counts as 0.
        int filedWtsl = (wtsl != null) ? (int) PbSTD.StringToValue(wtsl.length() == 0 ? "0" : wtsl) : 0;
        int filedCjsl = (cjsl != null) ? (int) PbSTD.StringToValue(cjsl.length() == 0 ? "0" : cjsl) : 0;
        // The quantity to cancel is what is still open. An order of 500 with 200 filled gives
        // "300".
        cancelTradeRecord.mWTSL = String.valueOf(filedWtsl - filedCjsl);
        String opName = jsonObj.getAsString("44");
        // A new record never has this field set, so the holder account is always taken from the
        // market code.
        if (cancelTradeRecord.mGDZH == null) {
            // 股东代码 不从委托列表返回，需要通过市场代码获取
            cancelTradeRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetGDZHFromMarket(cancelTradeRecord.mMarketCode, "");
        }

        // The dialog is reused across calls: an open one is dismissed and cleared before being
        // rebuilt, so old rows and buttons don't stay.
        if (confirmDialog == null) {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        } else {
            confirmDialog.dismiss();
        }
        confirmDialog.clear();

        // With the confirmation setting off the cancel is sent at once; the default true shows the
        // dialog first. Both paths store the request id in requestCodes[12].
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true)) {
            requestCodes[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndex, accountId, cancelTradeRecord.mWTBH, cancelTradeRecord.mWTSHJ, cancelTradeRecord.mGDZH, cancelTradeRecord.mMarketCode, cancelTradeRecord.mStockCode, cancelTradeRecord.mXWH, cancelTradeRecord.mXDXW, opName);
            showProgress();

        } else {
            // Label and value alternate in this list, so both must be added together.
            ArrayList<String> txts = new ArrayList<>();
            txts.add("委托编号:");
            txts.add(cancelTradeRecord.mWTBH);
            txts.add("委托时间:");
            txts.add(cancelTradeRecord.mWTSHJ);
            txts.add("委托状态:");
            txts.add(cancelTradeRecord.mWTZTMC);
            txts.add("合约名称:");
            txts.add(stockName);
            txts.add("委托价格:");
            txts.add(cancelTradeRecord.mWTPrice);
            txts.add("撤单数量:");
            txts.add(cancelTradeRecord.mWTSL);

            confirmDialog
                    .setTitle("撤单确认")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)

                    .setSelfDefinedTenTxt(txts)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            requestCodes[12] = PbJYDataManager
                                    .getInstance()
                                    .Request_WTCD(
                                            -1,
                                            accountIndex,
                                            accountId,
                                            cancelTradeRecord.mWTBH,
                                            cancelTradeRecord.mWTSHJ,
                                            cancelTradeRecord.mGDZH,
                                            cancelTradeRecord.mMarketCode,
                                            cancelTradeRecord.mStockCode,
                                            cancelTradeRecord.mXWH,
                                            cancelTradeRecord.mXDXW,
                                            opName);

                            // The dialog rows are reset after either button, so the next build
                            // starts from an empty list.
                            confirmDialog.reSetSelfDefinedTenTxt();
                            /* 等待结果 */
                            showProgress();

                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.reSetSelfDefinedTenTxt();
                }
            }).show();
        }
    }





    /**
     * 切换到选中的持仓合约
     *
     * @param pos
     */
    private void selectHoldStock(int pos) {
        // The deal, trade and trend lists are cleared before the item lookup, so they end up empty
        // even when pos is out of range.
        clearDealAndTradeLists();
        clearTrendRecords();


        JSONObject jsonObj = this.getHoldStockItem(pos);

        if (jsonObj == null)
            return;

        String ZQDM = jsonObj.getAsString("63");
        String scdm = jsonObj.getAsString("54");
        StringBuffer hqContractId = new StringBuffer();
        int readerId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(scdm, ZQDM, hqContractId, new StringBuffer());

        PbStockRecord stockRecord = new PbStockRecord();
        PbCodeInfo codeInfo = new PbCodeInfo();
        // Without quote data the contract falls back to the mapped market and code, so the
        // selection still changes.
        if (PbHQDataManager.getInstance().getHQData(stockRecord, (short) readerId,
                hqContractId.toString(), 0)) {

            codeInfo.ContractID = stockRecord.ContractID;
            codeInfo.MarketID = stockRecord.MarketID;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            currentCodeInfo = codeInfo;
        } else {
            codeInfo.ContractID = hqContractId.toString();
            codeInfo.MarketID = (short) readerId;
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            currentCodeInfo = codeInfo;
        }


        PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH", 1);

        onCurrentOptionChanged(null, false,
                currentCodeInfo);
    }

    /**
     * 一键平仓
     *
     * @param pos
     */
    private void closePosition(int pos) {
        // The online timer is reset before the item lookup, so a missing item still counts as
        // activity.
        PbJYDataManager.getInstance().resetOnlineTime();
        JSONObject stockItem = this.getHoldStockItem(pos);
        if (stockItem == null)
            return;

        String stringLongUnits = stockItem.getAsString("112");
        boolean isHidePosition = false;
        // A zero value in field "112" marks the position as hidden for the frozen-quantity lookup
        // below.
        if (PbSTD.StringToValue(stringLongUnits) == 0) {
            isHidePosition = true;
        }

        String sczcly = stockItem.getAsString("742");
        // With field "742" empty the flag defaults to '1'. Only a leading '2' selects the JCPC
        // path, which uses GetJCDJSL and sets mKPBZ to '2'.
        char cYingkuiFSBZ = '1';
        if (!TextUtils.isEmpty(sczcly)) {
            cYingkuiFSBZ = sczcly.charAt(0);
        }
        boolean isJCPC = false;
        if (cYingkuiFSBZ == '2') {

            isJCPC = true;
        }

        String holdingStockName = stockItem.getAsString("64");
        // The name falls back to the contract code when it is null or empty.
        if (holdingStockName == null || holdingStockName.isEmpty()) {
            holdingStockName = stockItem.getAsString("63");
        }
        String stringPriceAverage = stockItem
                .getAsString("136");

        String holdingStockCode = stockItem.getAsString("63");
        String holdingMarketCode = stockItem
                .getAsString("54");
        String stringKillLongUnits = stockItem.getAsString("137");
        // The sentinel "-99999999" means no closable quantity was sent. It is then computed as the
        // held quantity ("135") minus the frozen quantity and floored at zero: 10 held with 3
        // frozen gives 7, and 2 with 5 gives 0.
        if (stringKillLongUnits.equalsIgnoreCase("-99999999")) {
            int close_cj = 0;
            if (!isJCPC) {
                close_cj = PbJYDataManager.getInstance().getCurrentTradeData()
                        .GetDJSL(holdingStockCode, holdingMarketCode,
                                isHidePosition, 0);
            } else {
                close_cj = PbJYDataManager.getInstance().getCurrentTradeData()
                        .GetJCDJSL(holdingStockCode, holdingMarketCode,
                                isHidePosition, 0);
            }
            int remainingStockNo = ((Integer.valueOf(stockItem
                    .getAsString("135"))) - (int) (close_cj));
            remainingStockNo = remainingStockNo < 0 ? 0 : remainingStockNo;
            stringKillLongUnits = PbSTD.IntToString(remainingStockNo);
        }
        @SuppressWarnings("unused") String holdingPCQKInfo = String
                .format("%s        均价：%s    %s张", holdingStockName,
                        stringPriceAverage, stringKillLongUnits);

        // mTradeRecordQBPC is a shared field, cleared and refilled on every call. The confirm
        // button sends whatever it holds when pressed.
        mTradeRecordQBPC.clear();
        mTradeRecordQBPC.mMarketCode = holdingMarketCode;
        mTradeRecordQBPC.mStockCode = holdingStockCode;
        String triadingMode = null;
        // The close direction depends on the first character of field "112". A leading '0' closes
        // by selling (mMMLB '1'); anything else closes by buying (mMMLB '0').
        if (stockItem.getAsString("112").charAt(0) == '0') {
            mTradeRecordQBPC.mMMLB = '1';
            triadingMode = "卖出平仓";
        } else {
            mTradeRecordQBPC.mMMLB = '0';
            triadingMode = "买入平仓";
        }
        StringBuffer hqContractId = new StringBuffer();
        int readerId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(holdingMarketCode, holdingStockCode, hqContractId, new StringBuffer());
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, (short) readerId,
                hqContractId.toString(), 0);
        int quanping = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_XH", 0);
        String WTJG = getOrderPriceText(quanping, stockRecord, mTradeRecordQBPC.mMMLB, true);

        // Price modes 0, 1 and 2 need a nonzero price, and a zero price stops the close with a
        // notice. Other modes go on even with a zero price.
        if (((quanping == 0
                || quanping == 2 || quanping == 1) && (PbSTD
                .StringToValue(WTJG) == 0))) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示").setMsg("无法获取正确的价格")
                    .setCancelable(false).setCanceledOnTouchOutside(false)

                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        } else {
            mTradeRecordQBPC.mWTPrice = WTJG;
            mTradeRecordQBPC.mWTSL = stringKillLongUnits;
            if (isJCPC) {
                mTradeRecordQBPC.mKPBZ = '2';
            } else {
                mTradeRecordQBPC.mKPBZ = '1';
            }
            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetGDZHFromMarket(holdingMarketCode, "");
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetXWHFromMarket(holdingMarketCode);
            mTradeRecordQBPC.mGDZH = gdzh;
            mTradeRecordQBPC.mXWH = xwh;
            mTradeRecordQBPC.mSJType = '0';

            // The same setting as for cancelling decides whether the close is sent at once or only
            // after confirming.
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true)) {
                requestWTWithFlag(mTradeRecordQBPC, true);
            } else {
                if (confirmDialog == null) {
                    confirmDialog = new PbAlertDialog(getActivity()).builder();
                } else {
                    confirmDialog.dismiss();
                }
                confirmDialog.clear();
                confirmDialog
                        .setTitle("委托确认")
                        .setOptionInfo(holdingStockName,
                                mTradeRecordQBPC.mStockCode,
                                WTJG,
                                mTradeRecordQBPC.mWTSL,
                                null).setOptionJYLX(triadingMode)
                        .setCancelable(false).setCanceledOnTouchOutside(false)

                        .setPositiveButton("确认全部平仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestWTWithFlag(mTradeRecordQBPC, true);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        }
    }
}
