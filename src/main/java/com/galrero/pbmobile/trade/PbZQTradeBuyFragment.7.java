package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.PbZqKCView;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForTrade;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter
{
    /**
     * true for the buy view, false for the sell view. This decides the default count and the
     * request type.
     */
    protected boolean mIsBuyOrSellView = true;
    boolean bondsBackReverse;

    private PbZqKCView kcView;

    private LinearLayout orderTypeLayout;
    private PbFFTrendFrameForTrade trendFrame;
    private ArrayList<PbTrendRecord> trendRecordList;

    private PbZqTrendFiveView  trendFiveView;

    private TextView priceTypeText;
    /**
     * 左侧买入框的View
     */
    private View buyPanelView;
    private View mSellPanel;
    private View holdPanelView;
    private View moneyPanelView;

    /** 委买价格 **/
    private EditText priceEdit;

    /** 委买多少股（手） **/
    private EditText countEdit;

    /** 最小申报数量 **/
    private int defaultCount = 100;

    protected char mMMLB;

    protected int mOwner;

    protected int mReceiver;

    protected View mView;

    private TextView buyLimitText;

    private TextView askPriceText;
    private TextView askCountText;
    private TextView[] assetLabelTexts;
    private TextView[] askPriceTexts;
    private TextView availableText;
    private TextView availableFundsText;
    private TextView hintText;
    private TextView downMinXjText;
    private TextView mTvTickSizeBottom;
    /**
     * 可用资金
     */
    TextView stockNameText;
    /**
     * 占用天数
     * */
    TextView clearTextView;

    private TextView feeText;
    private TextView mTvCreditAmount;
    private TextView buyPriceLabel;
    private TextView availableAmountText;
    private PopupWindow popupWindow;

    private ArrayList<PbTradeZJRecord> tradeZJRecords;

    private JSONObject mHoldStockResponse;
    /**
     * 持仓查询JSON
     **/
    private JSONObject ccResultJson;
    private JSONObject fzResultJson;
    private JSONObject kyResultJson;
    private JSONObject mMoneyData;
    private boolean initialized = false;

    private int currentPageId;
    /** * 当前选择的合约 */
    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;
    private int[] buyCountArray;
    private int[] mRequestIds;

    private PbZqOrderCountKeyBoard countKeyBoard;
    private EditText etProtectPrice;
    private RadioButton priceModeDsjButton;

    private RelativeLayout mRootLayout;
    private TextView gudongText;
    private PbZqGdPopWindow gudongPopWindow;
    private PbAutoCompleteTextView codeAutoComplete;
    private TextView contractNameView;

    /**
     * The tick size and decimals used by every price step; resetAll returns them to these values.
     */
    private float mPriceStep = 0.01F;
    private int mPriceDecimals = 2;
    private boolean chaoYiMode = false;

    /**
     * Returns the held quantity of the selected position, or 0 when there is no hold data, no
     * "data" array, no matching row or an out-of-range index. When selectedPosition is -1, it
     * first looks the row up by matching codeInfo, so codeInfo must be set before this is called.
     */
    private int getHoldQuantity()
    {
        int holdQuantity = 0;
        if(null != ccResultJson){
            // A cached but empty result is rebuilt from the trade data's current hold stock. A
            // null ccResultJson is not reloaded here and simply yields 0.
            if(ccResultJson.size() == 0){
                mHoldStockResponse = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                ccResultJson = PbTradeData.deepCopy(mHoldStockResponse);
            }
        }

        if(null != ccResultJson)
        {
            JSONArray records = (JSONArray) ccResultJson.get("data");
            if(records == null)
                return 0;

            // The match runs only while no row is chosen. The found index is kept in
            // selectedPosition, so later calls read that row directly without matching again.
            if(selectedPosition == -1 && (codeInfo != null))
            {
                if (records.size() > 0)
                {
                    for (int i = 0; i < records.size(); i++)
                    {
                        JSONObject aRecord = (JSONObject) records.get(i);
                        String stockCode = aRecord.getAsString("63");
                        String stockMarketId = aRecord.getAsString("54");
                        StringBuffer codeIdBuffer = new StringBuffer();
                        StringBuffer marketIdBuffer = new StringBuffer();
                        // The trade-side market and code are converted to the quote market id and
                        // contract code before comparing with codeInfo. The code comparison
                        // ignores case.
                        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockMarketId, stockCode, codeIdBuffer, marketIdBuffer);
                        if (codeInfo.MarketID == marketID && codeInfo.ContractID.equalsIgnoreCase(codeIdBuffer.toString()))
                        {
                            selectedPosition = i;
                            break;
                        }
                    }
                }
            }

            // Guards against a stored index that no longer fits after the list has shrunk.
            if(selectedPosition != -1 && selectedPosition <= records.size()-1)
            {
                JSONObject object = (JSONObject) records.get(selectedPosition);
                String kel = object.getAsString("137");
                // The value is parsed as a double and truncated to int, e.g. "1500.00" becomes
                // 1500.
                holdQuantity = (int) PbSTD.StringToDouble(kel);
            }
        }
        return holdQuantity;
    }

    /**
     * 顶部 资金组件更新
     */
    private void updateZjRecordViews() {
        if(mMoneyData != null && initialized){
            JSONArray records = (JSONArray) mMoneyData.get("data");
            if (records != null)
            {
                int recordsCount = records.size();
                for (int i = 0; i < recordsCount; i++)
                {
                    JSONObject aRecord = (JSONObject) records.get(i);
                    for (int j = 0; j < tradeZJRecords.size(); j++)
                    {
                        PbTradeZJRecord zjRecord = tradeZJRecords.get(j);
                        assetLabelTexts[j].setText(zjRecord.mTitle+":");
                        String fieldText = PbTradeData.GetFieldValueStringWithBackup(zjRecord.mStepVaules[0],zjRecord.mStepVaules[1],aRecord);
                        if( fieldText != null)
                        {
                            askPriceTexts[j].setText(fieldText);
                        }
                        else{
                            askPriceTexts[j].setText("--");
                        }
                        // Keeps the reverse-repo available-funds field in step with askCountText
                        // after each update.
                        updateExpendableFund();
                    }
                }
            }else
            {
                askCountText.setText("--");
                askPriceText.setTag("--");
            }
        }
    }

    /**
     * 逆回购页面切换
     */
    public void updateBondsReverseRepoView()
    {
        if(bondsBackReverse)
        {
            mView.findViewById(R.id.jy_lay1).setVisibility(View.GONE);
            mView.findViewById(R.id.bonds_reverse_repo_layout).setVisibility(View.VISIBLE);
            if(stockNameText == null)
                stockNameText = (TextView)mView.findViewById(R.id.bonds_expendable_fund_value);
            updateExpendableFund();
            if(clearTextView == null)
                clearTextView = (TextView)mView.findViewById(R.id.bonds_occupancy_days_value);
            clearTextView.setText(getResources().getString(R.string.IDS_Null));
            requestSJZYTS(codeInfo,getKMSLTypeChar());

        }else
        {
            mView.findViewById(R.id.jy_lay1).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.bonds_reverse_repo_layout).setVisibility(View.GONE);
        }
    }
    /**
     * Writes only while the field is visible, so a reply that arrives after leaving reverse-repo
     * mode does not touch the hidden field.
     */
    private void setOccupancyDays(int days)
    {
            if(clearTextView != null && clearTextView.getVisibility() == View.VISIBLE)
            clearTextView.setText(String.valueOf(days));
    }
    /**
     * 同步可用资金显示
     */
    private void updateExpendableFund()
    {
        if(stockNameText != null && stockNameText.getVisibility() == View.VISIBLE)
        stockNameText.setText(askCountText.getText());
    }


    /***
     * 只要小数点后两位数字并不进行四舍五入
     * @param value 字符串型数字
     * @return 小数点后两位数字，不四舍五入
     */
    private String trimDecimals(String value)
    {//非法处理
        if(value == null || value.isEmpty())
            return value;
        int valueLenght = value.length();
        int decimalIndex = value.indexOf(".");
        String newValue = value;
        if(decimalIndex != -1)
            if((valueLenght - decimalIndex) > 2)
                newValue = value.substring(0,decimalIndex + 3);
        return newValue;
    }


    private void requestMoney(){
        PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver,  "", "");
    }

    public void requestHoldStock(String type,String marketCode)
    {
        // The request id is kept in slot 2 of mRequestIds, which must already be allocated.
        mRequestIds[2] = PbJYDataManager.getInstance().Request_HoldStock( -1, mOwner, mReceiver, null, null);
    }
    public void requestHoldFZ()
    {
        // The list query id is kept in slot 13.
        mRequestIds[13] = PbJYDataManager.getInstance().Request_ListQuery(7006, mOwner, mReceiver, -1, null);
    }
    public void  requestHoldKR()
    {
        // The list query id is kept in slot 14.
        mRequestIds[14] = PbJYDataManager.getInstance().Request_ListQuery(7106, mOwner, mReceiver, -1, null);
    }
    private void refreshKcView(){
        if(kcView != null){
            kcView.updateData();
        }
    }


    /**
     * 请求当日委托
     */
    public void requestDRWT()
    {
       PbJYDataManager.getInstance().Request_DRWT( -1, mOwner, mReceiver);
    }

    public void selfUpdate(){
        requestDRWT();
        showProgress();
    }

    private PbAlertDialog confirmDialog;

    private void resetCountKeyboard(){
        if(null != countKeyBoard)
            countKeyBoard.ResetKeyboard(countEdit);
    }

    /** 持仓页面点击的数据下标 */
    private int selectedPosition = -1;
    /**
     * -1 means plain price-edit mode; any other value means the price comes from
     * getOrderPriceText.
     */
    private int currentOrderMode = -1;

    private ArrayList<PbCodeInfo> codeInfoList;

    /**
     * The caller must pass an index that is valid within fzResultJson's "data" array, because
     * there is no bounds check here. The code is read from key "512", not from "63" as in the hold
     * list.
     */
    private void selectFzOption(int index) {
        resetPriceFields();

        JSONArray data = (JSONArray) fzResultJson.get("data");
        JSONObject recv = (JSONObject) data.get(index);
        String stockCode = recv.getAsString("512");
        String stockMarketId = recv.getAsString("54");
        StringBuffer codeIdBuffer = new StringBuffer();
        StringBuffer marketIdBuffer = new StringBuffer();
        int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockMarketId, stockCode, codeIdBuffer, marketIdBuffer);

        PbCodeInfo fenzuCodeInfo = new PbCodeInfo();
        fenzuCodeInfo.MarketID = (short)marketId;
        fenzuCodeInfo.ContractID = codeIdBuffer.toString();

        PbGlobalData.getInstance().setCurrentOption(fenzuCodeInfo);

        int defaultOrderCountInfenzu = getDefaultOrderCount();
        updateTradeOrderOptionData(PbSTD.IntToString(defaultOrderCountInfenzu));
        updateSubscribedCodes(fenzuCodeInfo,null);
    }

    private void selectKyOption(int index) {
        resetPriceFields();

        JSONArray data = (JSONArray) kyResultJson.get("data");
        JSONObject recv = (JSONObject) data.get(index);
        String stockCode = recv.getAsString("512");
        String stockMarketId = recv.getAsString("54");
        StringBuffer codeIdBuffer = new StringBuffer();
        StringBuffer marketIdBuffer = new StringBuffer();
        int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockMarketId, stockCode, codeIdBuffer, marketIdBuffer);

        PbCodeInfo kyCodeInfo = new PbCodeInfo();
        kyCodeInfo.MarketID = (short)marketId;
        kyCodeInfo.ContractID = codeIdBuffer.toString();

        PbGlobalData.getInstance().setCurrentOption(kyCodeInfo);

        // Unlike the other selections, this one leaves the count empty.
        updateTradeOrderOptionData("");
        updateSubscribedCodes(kyCodeInfo,null);
    }

    /**
     * Clears the current code, price fields and charts before the bounds checks, so an invalid
     * index leaves the screen cleared with nothing selected. The buy side fills the default count
     * and the sell side fills the held quantity of this row.
     */
    private void selectHoldStock(int index) {
        codeInfo = null;
        stockRecord = null;
        resetPriceFields();

        selectedPosition = -1;
        clearTrendFiveView();
        clearTrendFrame();
        JSONArray stockRecords = (JSONArray) ccResultJson.get("data");
        if(stockRecords == null)
            return;
        if(index > stockRecords.size()-1)
            return;

        // Setting selectedPosition here lets getHoldQuantity read this row directly instead of
        // matching by code.
        if(selectedPosition != index){
            selectedPosition = index;
        }
        JSONObject object = (JSONObject) stockRecords.get(index);

        String stockCode = object.getAsString("63");
        String stockMarketId = object.getAsString("54");
        StringBuffer codeIdBuffer = new StringBuffer();
        StringBuffer marketIdBuffer = new StringBuffer();
        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockMarketId, stockCode, codeIdBuffer, marketIdBuffer);

        PbCodeInfo holdCodeInfo = new PbCodeInfo();
        holdCodeInfo.MarketID = (short) marketID;
        holdCodeInfo.ContractID = codeIdBuffer.toString();

        PbGlobalData.getInstance().setCurrentOption(holdCodeInfo);


        int defaultOrderCountInHold = getDefaultOrderCount();
        updateTradeOrderOptionData(PbSTD.IntToString( mIsBuyOrSellView? defaultOrderCountInHold: getHoldQuantity()));
        updateSubscribedCodes(holdCodeInfo,null);
    }

    /**
     * Returns after clearing when the list is null, empty or shorter than index + 1.
     */
    private void selectCodeFromList(int index) {
        codeInfo = null;
        stockRecord = null;
        resetPriceFields();

        selectedPosition = -1;
        clearTrendFiveView();
        clearTrendFrame();
        if(codeInfoList == null || codeInfoList.size() <= 0){
            return;
        }
        if(index > codeInfoList.size() - 1)
            return;

        PbCodeInfo tempCodeInfo = codeInfoList.get(index);
        PbGlobalData.getInstance().setCurrentOption(tempCodeInfo);

        // codeInfo is read back from the global option before the count is computed, because on
        // the sell side getHoldQuantity matches rows against codeInfo while selectedPosition is
        // -1.
        codeInfo = PbGlobalData.getInstance().getCurrentOption();
        int defaultOrderCount = getDefaultOrderCount();
        updateTradeOrderOptionData( PbSTD.IntToString(mIsBuyOrSellView?defaultOrderCount:getHoldQuantity()));
        updateSubscribedCodes(tempCodeInfo,null);

    }

    /**
     * Same sequence as selectCodeFromList, but takes the code directly and has no list or bounds
     * checks.
     */
    private void setCurrentCode(PbCodeInfo tempCodeInfo)
    {
        codeInfo = null;
        stockRecord = null;
        resetPriceFields();

        selectedPosition = -1;
        clearTrendFiveView();
        clearTrendFrame();

        PbGlobalData.getInstance().setCurrentOption(tempCodeInfo);

        codeInfo = PbGlobalData.getInstance().getCurrentOption();
        int defaultOrderCount = getDefaultOrderCount();
        updateTradeOrderOptionData( PbSTD.IntToString(mIsBuyOrSellView?defaultOrderCount:getHoldQuantity()));
        updateSubscribedCodes(tempCodeInfo,null);
    }

    // 显示撤单对话框
    private void showCancelDialog(int index) {

        final PbTradeLocalRecord record = new PbTradeLocalRecord();
        JSONObject drwt = (JSONObject) PbJYDataManager.getInstance().getCurrentTradeData()
                .GetDRWT_CD().get(index);

        if (drwt == null)
            return;

        String stockName = drwt.getAsString("64");

        record.mStockCode = drwt.getAsString("63");
        record.mWTBH = drwt.getAsString("65");
        record.mWTSHJ = drwt.getAsString("160");
        record.mGDZH = drwt.getAsString("52");
        record.mMarketCode = drwt.getAsString("54");
        record.mXWH = drwt.getAsString("161");
        record.mXDXW = drwt.getAsString("162");

        record.mWTZT = drwt.getAsString("156");
        record.mWTZTMC = drwt.getAsString("157");
        record.mBiaodiCode = drwt.getAsString("121");
        record.mBiaodiMC = drwt.getAsString("122");

        record.mWTPrice = drwt.getAsString("129");

        //撤单数量=委托数量 - 成交数量
        String sWTSL = drwt.getAsString("130"); //委托数量
        String sCJSL = drwt.getAsString("113");//成交数量
        final String backup = drwt.getAsString("44");

        // A missing or empty count is treated as 0.
        int iWTSL = 0;
        if(sWTSL != null )
        {
            if(sWTSL.length() == 0)
                sWTSL = "0";
            iWTSL = (int)PbSTD.StringToValue(sWTSL);
        }
        int iCJSL = 0;
        if(sCJSL != null)
        {
            if(sCJSL.length() == 0)
                sCJSL = "0";
            iCJSL = (int)PbSTD.StringToValue(sCJSL);
        }

        // 委托数量 - 已成交数量
        int iSYSL = iWTSL - iCJSL;
        record.mWTSL = String.valueOf(iSYSL);

        // A single dialog instance is reused: it is dismissed and cleared rather than created
        // again.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();

        ArrayList<String> txtsLeft = new ArrayList<>();

        txtsLeft.add("委托编号:");
        txtsLeft.add(record.mWTBH);

        txtsLeft.add("委托时间:");
        txtsLeft.add(record.mWTSHJ);

        txtsLeft.add("委托状态:");
        txtsLeft.add(record.mWTZTMC);

        txtsLeft.add("股票名称:");
        txtsLeft.add(stockName);

        txtsLeft.add("委托价格:");
        txtsLeft.add(record.mWTPrice);

        txtsLeft.add("撤单数量:");
        txtsLeft.add(record.mWTSL);

        confirmDialog.setTitle("撤单确认").setSelfDefinedTenTxt(txtsLeft)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRequestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, record.mWTBH, record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, backup);
                        confirmDialog.reSetSelfDefinedTenTxt();
                        showProgress();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }
    /**
     * feeText and buyLimitText must already be bound, because every selection path calls this.
     * Only the first two slots of buyCountArray are reset.
     */
    private void resetPriceFields() {
        if(buyCountArray != null)
        {
            buyCountArray[0] = 0;
            buyCountArray[1] = 0;
        }
        feeText.setText(getResources().getString(R.string.IDS_Null));
        buyLimitText.setText(getResources().getString(R.string.IDS_Null));
    }

    /**
     * 清空五档View
     * */
    private void clearTrendFiveView(){
        if (trendFiveView != null){
            trendFiveView.clearView();
        }
    }
    /**
     * 清空分时窗口数据
     * */
    private void clearTrendFrame()
    {
        trendRecordList.clear();
        if(trendFrame != null)
            trendFrame.updateAllView();
    }

    public void updateTradeOrderOptionData(String countText){
        updateOptionData(false);
        updateHQView(countText, true, false);
    }

    private PbQqSJPopWindow mPopWindow;

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.zq_option_clear) {// 清除合约
            codeAutoComplete.setText("");

        } else if (viewID == R.id.zq_jy_iv_hq_detail) {// 跳转到行情详情界面
            // Stops here when the registration page has to be shown.
            if(PbRegisterManager.getInstance().needShowRegisterPage(801001))
            {
                return;
            }
            // Requires a non-empty contract and a nonzero market. The detail screen takes its
            // values from the name-table item.
            if(codeInfo == null || codeInfo.ContractID.isEmpty() ||codeInfo.MarketID ==0)
                return;
            PbNameTableItem info = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
            if(info == null)
                return;
            Intent it = new Intent();
            it.putExtra("market", info.MarketID);
            it.putExtra("code", info.ContractID);
            it.putExtra("groupflag", info.GroupFlag);
            it.putExtra("hideflag", "1");
            it.putExtra("langflag", "1");
            PbUICommand command = new PbUICommand(801001,this.mActivity, it ,false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (viewID == R.id.pb_jy_zq_price_type) {// 限价弹框
            String marketIdForTrade = getTradeMarketCode();

            if (mPopWindow == null) {
                // The pop window is built once and reused. It falls back to the fixed market id
                // 1020 when there is no quote record. resetAll drops the window so the next open
                // rebuilds it.
                short localMarketId;
                if(stockRecord != null)
                    localMarketId = stockRecord.MarketID;
                else
                    localMarketId = 1020;

                mPopWindow = new PbQqSJPopWindow(mActivity, PbZQTradeBuyFragment.this,localMarketId,marketIdForTrade,messageHandler);
            }

            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setFocusable(false);
            String currentPriceStr = priceEdit.getText().toString();

            // Runs on every open because the cached window may still hold the market of an earlier
            // contract. Market 0 is passed when there is no quote record.
            if (stockRecord != null) {
                mPopWindow.resetMarket(stockRecord.MarketID,marketIdForTrade);
            } else {
                mPopWindow.resetMarket(0,marketIdForTrade);
            }


            mPopWindow.showAsDropDown(buyPanelView, 0, 0);
        } else if (viewID == R.id.pb_jy_zq_price_type_xj) {// 弹出限价提示弹框
            PbAlertDialog xjWarningDialog = new PbAlertDialog(getActivity())
                    .builder()
                    .setTitle("提示")
                    .setMsg("保护限价取值必须大于\u00a00\u00a0且小于\u00a01\u00a0万元，表示投资者能够接受的最高买入价或最低卖出价，即买入申报的成交价格和转限价的价格不高于保护限价，卖出申报的成交价格和转限价的价格不低于保护限价。")
                    .setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            xjWarningDialog.show();
        } else if (viewID == R.id.zq_reduceprice) {// 委买价减
            if (stockRecord == null)
                return;

            String currentPriceStr;
            // While a non-limit order mode or chaoYiMode is active, the step starts from
            // getOrderPriceText(mMMLB) rather than the edit box. An empty result shows a toast and
            // aborts with the mode unchanged.
            if(currentOrderMode != -1 || chaoYiMode)
            {
                currentPriceStr = getOrderPriceText(mMMLB);
                if(currentPriceStr.isEmpty())
                {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else {
                currentPriceStr = priceEdit.getText().toString();
            }
            // Any price step switches back to the plain price-edit mode (-1).
            currentOrderMode =-1;
            priceEdit.setText(PbViewTools.getPriceByStep(currentPriceStr, mPriceStep,false, mPriceDecimals));
            setOrderMode(-1);

            resetPriceFields();
            // Cleared figures are recomputed by the request scheduled 100 ms later, based on the
            // new price.
            scheduleKMSLRequest(100L);
        } else if (viewID == R.id.zq_addprice) {// 委买价加
            if (stockRecord == null)
                return;
            String currentPriceStr;
            if(currentOrderMode != -1 || chaoYiMode)
            {
                currentPriceStr = getOrderPriceText(mMMLB);
                if(currentPriceStr.isEmpty())
                {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else {
                currentPriceStr = priceEdit.getText().toString();
            }

            currentOrderMode =-1;
            priceEdit.setText(PbViewTools.getPriceByStep(currentPriceStr, mPriceStep, true, mPriceDecimals));
            setOrderMode(-1);

            resetPriceFields();
            scheduleKMSLRequest(100L);
        } else if (viewID == R.id.zq_reduceprice_xj) {// 保护限价减
            if (stockRecord == null)
                return;

            // The protect price steps by the same tick size and decimals as the order price.
            String currentPriceStr = etProtectPrice.getText().toString();
            etProtectPrice.setText(PbViewTools.getPriceByStep(currentPriceStr, mPriceStep,false, mPriceDecimals));

        } else if (viewID == R.id.zq_addprice_xj) {// 保护限价加
            if (stockRecord == null)
                return;

            String currentPriceStr = etProtectPrice.getText().toString();
            etProtectPrice.setText(PbViewTools.getPriceByStep(currentPriceStr, mPriceStep, true, mPriceDecimals));

        } else if (viewID == R.id.zq_addamount) { // 委买数量加


            if (stockRecord == null)
                return;

            String currentCountStr = countEdit.getText().toString();
            int countVale = 0;
            // An empty count is left unchanged. A non-integer text is parsed as a double and
            // truncated, e.g. "150.7" becomes 150, then 250 after adding defaultCount.
            if (currentCountStr.length() > 0) {
                try {
                    countVale = Integer.parseInt(currentCountStr);
                } catch (Exception e) {
                    countVale = (int) Double.parseDouble(currentCountStr);
                }
                int result = countVale + defaultCount;
                countEdit.setText(String.valueOf(result));
            }
        } else if (viewID == R.id.zq_reduceamount) {

            if (stockRecord == null)
                return;

            String currentCountStr = countEdit.getText().toString();
            int countVale = 0;
            if (currentCountStr.length() > 0) {
                try {
                    countVale = Integer.parseInt(currentCountStr);
                } catch (Exception e) {
                    countVale = (int) Double.parseDouble(currentCountStr);
                }
                if (countVale < 0) {
                    countEdit.setText("0");
                    return;
                }
                // The count is clamped at 0, e.g. 50 - 100 gives 0.
                int result = countVale - defaultCount;
                if (result < 0) {
                    result = 0;
                }
                countEdit.setText(String.valueOf(result));
            }

        } else if (viewID == R.id.btn_jy_zq_buy_sell) {//添加入委托队列

            // Passes 0 for the buy view and 1 for the sell view.
            if (mIsBuyOrSellView) {
                requestWTClick(0);
            } else {
                requestWTClick(1);
            }
        } else if (viewID == R.id.btn_jy_zq_reset) {//重置所有
            resetAll();
        }

    }

    /**
     * 获取tradeMarketCode
     * @return tradeMarketCode
     */
    public String  getTradeMarketCode()
    {
        String marketIdForTrade = null;
        if(stockRecord != null)
        {
           marketIdForTrade=PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID,stockRecord.GroupOffset);
        }
        return marketIdForTrade;
    }

    /**
     * bondsBackReverse is cleared before updateBondsReverseRepoView so the normal layout comes
     * back, and the global option is set to null. The tick size returns to 0.01 with 2 decimals.
     */
    private void resetAll(){
        codeInfo = null;
        stockRecord = null;
        bondsBackReverse = false;
        updateBondsReverseRepoView();
        PbGlobalData.getInstance().setCurrentOption(codeInfo);

        gudongText.setText("");
        codeAutoComplete.setText("");
        contractNameView.setText("----");

        mPriceStep = 0.01f;
        mPriceDecimals = 2;
        availableFundsText.setText("0.01");
        hintText.setText("0.01");
        downMinXjText.setText("0.01");
        mTvTickSizeBottom.setText("0.01");
        mPopWindow = null;
        // The default order mode is restored and the pending timer is cancelled before the fields
        // are cleared.
        loadDefaultOrderMode();
        cancelKMSLTimer();

        resetPriceFields();
        clearTrendFiveView();
        clearTrendFrame();
        // performClick re-selects the default price mode through the same handlers a user tap
        // would run.
        priceModeDsjButton.performClick();
    }
}
