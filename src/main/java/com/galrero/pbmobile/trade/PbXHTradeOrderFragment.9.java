package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Shows "----" on both buttons when no contract is selected. Otherwise the price mode picks
     * the fields: mode 1 shows the same field on both sides, and mode -1 shows
     * getTradePrice(buySellFlag) on both, or IDS_Null when that is empty.
     */
    public void updateOrderPriceBtn() {
        if (currentStockRecord == null) {
            bidPriceText.setText("----");
            askPriceText.setText("----");
            return;
        }

        if (!chaoJiaActive) {
            if (defaultOrderMode == 0) {
                String bid1 = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                String ask1 = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                bidPriceText.setText(bid1);
                askPriceText.setText(ask1);
            } else if (defaultOrderMode == 1) {
                String kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                String buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                bidPriceText.setText(kowPrice);
                askPriceText.setText(buyPrice);
            } else if (defaultOrderMode == 2) {
                String kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                String buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                bidPriceText.setText(kowPrice);
                askPriceText.setText(buyPrice);
            } else if (defaultOrderMode == -1) {
                String maxPrice = getTradePrice(buySellFlag);
                if (TextUtils.isEmpty(maxPrice)) {
                    maxPrice = getResources().getString(R.string.IDS_Null);
                }
                bidPriceText.setText(maxPrice);
                askPriceText.setText(maxPrice);
            }
        } else {
            // In chaoJia mode, prices are snapped to priceStep: upward (true) for the bid button
            // and downward (false) for the ask button. A mode outside 0..2 leaves both strings
            // empty, so both buttons show "--".
            String buyPrice = "";
            String kowPrice = "";
            if (defaultOrderMode == 0) {
                buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 73);
                kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 72);
            } else if (defaultOrderMode == 1) {
                buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
                kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 5);
            } else if (defaultOrderMode == 2) {
                buyPrice = PbViewTools.getStringByFieldID(currentStockRecord, 72);
                kowPrice = PbViewTools.getStringByFieldID(currentStockRecord, 73);
            }
            // "----" is passed through unrounded, because getPriceByStep is only given values that
            // look like prices.
            if (buyPrice.isEmpty())
                buyPrice = "--";
            else if (!buyPrice.equalsIgnoreCase("----")) {
                buyPrice = PbViewTools.getPriceByStep(buyPrice, priceStep, true, currentStockRecord.PriceDecimal);
            }

            if (kowPrice.isEmpty())
                kowPrice = "--";
            else if (!kowPrice.equalsIgnoreCase("----")) {
                kowPrice = PbViewTools.getPriceByStep(kowPrice, priceStep, false, currentStockRecord.PriceDecimal);
            }

            bidPriceText.setText(buyPrice);
            askPriceText.setText(kowPrice);

        }
        getReconnectStateText();
    }


    //将已成交列表中匹配的冻结数量(244)写入对应持仓
    public void detailHoldListJustMSSL() {
        int dj_kcsl = 0;
        JSONArray djdatalist = new JSONArray();
        JSONArray dealedData = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        // Returns without touching holdings when the dealt list has no "data". The caller must
        // have set holdStockJson, since it is read without a null check.
        if (dealedData == null)
            return;
        if (dealedData.size() > 0) {
            djdatalist.addAll(dealedData);
        }

        JSONArray jsonArray = (JSONArray) holdStockJson.get("data");
        if (jsonArray != null && jsonArray.size() > 0) {
            int total = djdatalist.size();
            for (int j = 0; j < jsonArray.size(); j++) {
                JSONObject zq = (JSONObject) jsonArray.get(j);
                String tmpTradeCode = zq.getAsString("63");
                String tmpDsfCode = zq.getAsString("54");

                dj_kcsl = 0;
                // With an empty dealt list, holdings keep their existing 244. With a non-empty
                // list, holdings that have no match are overwritten with "0".
                if (total > 0) {
                    for (int k = 0; k < total; k++) {
                        JSONObject dj = (JSONObject) djdatalist.get(k);
                        String dj_dsfcode = dj.getAsString("54");
                        String dj_tradecode = dj.getAsString("63");
                        if (!(TextUtils.isEmpty(dj_dsfcode) || TextUtils.isEmpty(dj_tradecode))) {
                            if (dj_tradecode.equalsIgnoreCase(tmpTradeCode) && dj_dsfcode.equalsIgnoreCase(tmpDsfCode)) {
                                dj_kcsl = (int) PbSTD.StringToValue(dj.getAsString("244"));
                                PbSTD.StringToValue(dj.getAsString("245"));
                                break;
                            }
                        }
                    }
                    zq.put("244", String.valueOf(dj_kcsl));
                }
            }
        }
    }

    /**
     * Builds one subscription list with no duplicates, in this order: pInfo, which also becomes
     * currentCodeInfo; then held positions; then self-selected XH stocks. A non-null list passed
     * in is extended in place.
     */
    private void subscribeQuotes(PbCodeInfo pInfo, ArrayList<PbCodeInfo> pbCodeinfoSet) {
        if (pbCodeinfoSet == null) {
            pbCodeinfoSet = new ArrayList<PbCodeInfo>();
        }
        if (pInfo != null) {
            currentCodeInfo = pInfo;
            pbCodeinfoSet.add(pInfo);
        }

        int cinfo_cnt = 0;
        // Side effect: this refreshes holdStockJson, which detailHoldListJustMSSL later reads.
        holdStockJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (holdStockJson != null) {
            JSONArray jsonArray = (JSONArray) holdStockJson.get("data");

            if (jsonArray != null) {
                cinfo_cnt = pbCodeinfoSet.size();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject zq = (JSONObject) jsonArray.get(i);
                    String tmpDSFCode = zq.getAsString("54");
                    String tmpTradeCode = zq.getAsString("63");

                    StringBuffer buffer = new StringBuffer();
                    // Trade market and code are converted to the quote market and contract before
                    // comparing. Duplicates match on MarketID and on ContractID ignoring case.
                    int pbMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tmpDSFCode, tmpTradeCode,
                            buffer, new StringBuffer()); //转换
                    boolean b = true;
                    // cinfo_cnt tracks the list size, so positions added in this loop are also
                    // checked.
                    for (int j = 0; j < cinfo_cnt; j++) {
                        if (pbMarket == pbCodeinfoSet.get(j).MarketID
                                && buffer.toString().equalsIgnoreCase(pbCodeinfoSet.get(j).ContractID)) {
                            b = false;// 已存在
                            break;
                        }
                    }
                    if (b) {
                        pbCodeinfoSet.add(new PbCodeInfo(((short) pbMarket), buffer.toString()));
                        cinfo_cnt++;
                    }
                }
            }
        }

        // 自选股订阅行情
        ArrayList<PbCodeInfo> selfCodeInfos = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        if (selfCodeInfos != null) {
            int codeInfoCnt = selfCodeInfos.size();
            for (int i = 0; i < codeInfoCnt; i++) {
                PbCodeInfo pbCodeInfo = selfCodeInfos.get(i);
                String contractID = pbCodeInfo.ContractID;
                short marketID = pbCodeInfo.MarketID;
                if (!PbDataTools.isStockXH(marketID, pbCodeInfo.GroupFlag)) {
                    continue;
                }
                boolean b = true;
                for (int j = 0; j < pbCodeinfoSet.size(); j++) {
                    if (marketID == pbCodeinfoSet.get(j).MarketID
                            && contractID.equalsIgnoreCase(pbCodeinfoSet.get(j).ContractID)) {
                        b = false;// 已存在
                        break;
                    }
                }
                if (b) {
                    pbCodeinfoSet.add(pbCodeInfo);
                }
            }
        }

        PbJSONArray tickJsonArray = new PbJSONArray();
        for (int i = 0; i < pbCodeinfoSet.size(); i++) {
            PbCodeInfo pbCodeinfo = pbCodeinfoSet.get(i);
            PbJSONObject jsn = new PbJSONObject();
            jsn.put("2", PbSTD.IntToString(pbCodeinfo.MarketID), false);
            jsn.put("3", pbCodeinfo.ContractID, false);
            tickJsonArray.add(jsn.getString());
        }
        PbJSONObject tickJsonObject = new PbJSONObject();
        tickJsonObject.put("1", tickJsonArray.getString(), true);
        String subReqParam = tickJsonObject.toJSONString();
        // The handle is kept in slot 1 of requestCodes. Slots 0 (trend) and 3 (tick) are also
        // used, so the array needs at least 4 entries.
        requestCodes[1] = PbHQController.getInstance().HQSubscribe(accountIndex, accountId, 0, subReqParam);
    }

    private void requestMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, accountIndex, accountId,
                "", "");
    }

    public void requestDRWT() {
        PbJYDataManager.getInstance().Request_DRWT(-1, accountIndex, accountId);
    }

    public void requestDRCJ() {
        PbJYDataManager.getInstance().Request_DRCJ(-1, accountIndex, accountId);
    }

    public void requestHoldStock() {
        syncTradeData();
    }

    /**
     * Sends nothing when no contract is selected. dealDepth is sent as field "5".
     */
    private void requestTick() {
        PbJSONObject requestInfo = new PbJSONObject();
        requestInfo.put("4", "-1", false);
        requestInfo.put("5", String.valueOf(dealDepth), false);
        requestInfo.put("6", "1", false);
        String requestInfoStr = requestInfo.getString();
        if (currentStockRecord != null) {
            requestCodes[3] = PbHQController.getInstance().HQQueryTick(accountIndex, accountId, currentStockRecord.MarketID, currentStockRecord.ContractID, requestInfoStr);
        }
    }

    private void requestTrend() {
        JSONObject requestInfo = new JSONObject();
        requestInfo.put("4", 0);
        requestInfo.put("5", 0);
        requestInfo.put("6", 0);
        requestInfo.put("7", 0);
        String requestInfoStr = requestInfo.toJSONString();
        if (currentStockRecord != null) {
            requestCodes[0] = PbHQController.getInstance().HQQueryTrend(accountIndex, accountId, currentStockRecord.MarketID, currentStockRecord.ContractID, requestInfoStr);
        }
    }

    class TradeTextWatcher implements TextWatcher {
        private EditText editText;
        private TextView hintText;

        public TradeTextWatcher(EditText editText, TextView hintText) {
            this.editText = editText;
            this.hintText = hintText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);
        }
    }

    /**
     * Keeps the cursor at the end and shows the clear button only while there is text.
     */
    class OptionTextWatcher implements TextWatcher {
        private String lastText;
        private EditText editText;
        private TextView hintText;

        public OptionTextWatcher(EditText editText, TextView hintText) {
            this.editText = editText;
            this.hintText = hintText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0)
                clearButton.setVisibility(View.VISIBLE);
            else
                clearButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);
            // setSelection does not change the text, so it does not retrigger this watcher.
            // Editing the shown contract name to a different length drops the selection: the old
            // code is kept in previousCodeInfo and the quote views are reset.
            if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.length()) {
                if (currentCodeInfo != null
                        && currentStockRecord != null
                        && currentStockRecord.ContractName.equals(lastText)) {
                    previousCodeInfo = currentCodeInfo;
                    currentCodeInfo = null;
                    currentStockRecord = null;
                    resetHQViews();
                }
            }
        }
    }

    /**
     * Does nothing when lastRefreshTime is 0 or below. Any running timer is replaced.
     */
    private void startRefreshTimer() {
        if (lastRefreshTime <= 0) return;
        stopRefreshTimer();
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer, so despite the fixed period it fires once, after
                // lastRefreshTime ms. It runs on the Timer thread, not the UI thread.
                stopRefreshTimer();
                requestHoldStock();
            }
        }, lastRefreshTime, lastRefreshTime);
    }

    /**
     * Can be called when no timer exists.
     */
    private void stopRefreshTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = null;
    }

    /**
     * Walks the stop orders and starts a refresh for the first one that has a quoted code in codes
     * and a positive trigger interval. Later orders are not examined after that.
     */
    private void refreshStopOrders(ArrayList<PbCodeInfo> codes) {
        JSONArray array = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (array == null) return;
        for (int i = 0; i < array.size(); i++) {
            JSONObject jo = (JSONObject) array.get(i);
            String tmpDSFCode = jo.getAsString("54");
            String tmpTradeCode = jo.getAsString("63");
            StringBuffer buffer = new StringBuffer();
            int pbMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tmpDSFCode, tmpTradeCode,
                    buffer, new StringBuffer());
            boolean timerStarted = false;
            // Scans codes from the end, so removing entry j does not shift entries not yet
            // visited.
            for (int j = codes.size() - 1; j >= 0; j--) {
                PbCodeInfo info = codes.get(j);
                if (info != null && info.MarketID == pbMarket && info.ContractID.equalsIgnoreCase(buffer.toString())) {
                    PbStockRecord stockRecord = new PbStockRecord();
                    if (PbHQDataManager.getInstance().getHQData(stockRecord, (short) pbMarket, buffer.toString(), 0)) {
                        long interval = getTriggerInterval(jo, stockRecord);
                        if (interval > 0) {
                            lastRefreshTime = interval;
                            startRefreshTimer();
                            timerStarted = true;
                            break;
                        }
                    }
                    // A matched code with no quote data or a zero interval is removed from the
                    // caller's list. Later orders on the same code therefore skip it.
                    codes.remove(j);
                    break;
                }
            }
            if (timerStarted) return;
        }
    }

    /**
     * Returns the polling delay in ms: 3000 to poll, 0 for none. Any trigger type in field 127
     * other than '0' or empty always polls.
     */
    private long getTriggerInterval(JSONObject bean, PbStockRecord record) {
        String tmpTriggerNotion = bean.getAsString("127");
        char triggerNotion = 0;
        if (tmpTriggerNotion != null && tmpTriggerNotion.length() > 0) {
            triggerNotion = tmpTriggerNotion.charAt(0);
        }
        if ('0' != triggerNotion && '\0' != triggerNotion) {
            return 3000;
        }

        // Field 117 parsing to 0 is treated as the sell side.
        boolean isSell = (PbSTD.StringToValue(bean.getAsString("117")) == 0);
        float triggerPrice = PbSTD.StringToValue(bean.getAsString("129"));
        float last = PbViewTools.getPriceByFieldNo(5, record);
        float average = (float) record.HQRecord.currentCJAveragePrice;

        // Sell side: polls when the trigger is above last or above average. Example: trigger
        // 10.00, last 9.99 gives a difference of 0.01, which exceeds 0.00009, so it returns 3000.
        // When the trigger equals either price within 0.00009, it polls only if currentCJ is above
        // 0.
        if (isSell) {
            // A first sell price below 1 counts as no quote, so there is no polling.
            if (record.HQRecord.sellPrice[0] < 1) {
                return 0;
            }

            boolean last_flat = (triggerPrice - last) > -0.00009F && (triggerPrice - last) <= 0.00009F;
            // An average of 0 counts as not available and never matches.
            boolean avg_flat = (triggerPrice - average) > -0.00009F && (triggerPrice - average) <= 0.00009F && average != 0;
            boolean last_cheap = (triggerPrice - last) > 0.00009F;
            boolean avg_cheap = (triggerPrice - average) > 0.00009F && average != 0;
            if (last_cheap || avg_cheap) {
                return 3000;
            }

            if (last_flat || avg_flat) {
                if (record.HQRecord.currentCJ > 0) {
                    return 3000;
                }
                return 0;
            }
            return 0;
        } else {
            //购买
            if (record.HQRecord.buyPrice[0] < 1) {
                return 0;
            }

            boolean last_hgih = (last - triggerPrice) > 0.00009F;
            boolean avg_high = (average - triggerPrice) > 0.00009F && average != 0;

            if (last_hgih || avg_high) {
                return 3000;
            }

            boolean last_flat = (last - triggerPrice) > -0.00009F && (last - triggerPrice) <= 0.00009F;
            boolean avg_flat = (average - triggerPrice) > -0.00009F && (average - triggerPrice) <= 0.00009F && average != 0;
            if (last_flat || avg_flat) {
                //看是否有成交
                if (record.HQRecord.currentCJ > 0) {
                    return 3000;
                }
            } else {
                return 0;
            }
            return 0;
        }
    }

    /**
     * Shows a non-cancelable loading dialog and arms a timeout of getWtTimeout seconds. After
     * that, plus a further 500 ms on handler, the dialog is closed. If requestIdle is still false,
     * net message -2000 is dispatched for the current account.
     */
    protected void showProgress() {
        // Dismissing first also nulls a dialog that is still showing, so a new dialog is built on
        // the current activity.
        dissmissProgress();
        requestIdle = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The timer fires off the UI thread and the activity may be gone by
                            // then, so the UI work is skipped in that case.
                            if (getActivity() == null || getActivity().isFinishing()
                                    || getActivity().isDestroyed()) {
                                return;
                            }
                            dissmissProgress();
                            if (!requestIdle) {
                                handler.dispatchNetMsg(-2000, accountIndex,
                                        accountId, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }

                    }, 500);
                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Only a dialog that is showing is released. One that was created but not shown is kept and
     * reused.
     */
    protected void dissmissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Falls back to "委托失败" when json is null or its field "2" is missing or empty.
     */
    private String getOrderErrorText(JSONObject json) {
        String errorText = "委托失败";
        if (json != null) {
            errorText = json.getAsString("2");
        }
        if (errorText == null || errorText.isEmpty()) {
            errorText = "委托失败";
        }
        return errorText;
    }

    /**
     * Shows nothing while isBusy. The dialog is built once and reused. When already showing, only
     * its title and message change. Otherwise the title is set to "委托" and the title argument is
     * not used.
     */
    private void showTradeDialog(String title, String msg) {
        if (isBusy) {
            return;
        }
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        if (alertDialog.isShowing()) {
            alertDialog.setTitle(title).setMsg(msg);
        } else {
            alertDialog.setTitle("委托")
                    .setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    //默认的价格
    private void setPriceMode(int valueMode) {
        defaultOrderMode = valueMode;

        if (valueMode > -1 && valueMode < 3) {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(true);
            }
        } else {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(false);
            }
        }
        chaoJiaActive = false;
    }

    /**
     * <p>描述：重置开买开卖的字段ID</p>
     */
    private void resetKmslFieldIds() {
        // Assumes kmslFieldIds has at least 4 entries.
        if (null != kmslFieldIds) {
            kmslFieldIds[0] = 0;
            kmslFieldIds[1] = 0;
            kmslFieldIds[2] = 0;
            kmslFieldIds[3] = 0;
        }
    }

    public void updateKMSLView(int[] zlSLFieldIds) {

    }

    /**
     * A marketId of 0, or a market matching neither check, leaves currentMode unchanged.
     */
    private void updateMarketType(int marketId, int groupFlag) {
        if (0 != marketId) {
            if (PbDataTools.isStockCash_QH(marketId, groupFlag)) {
                currentMode = MODE_MX;
            } else if (PbDataTools.isStockCash_GuPiao(marketId)) {
                currentMode = MODE_LINEAR;
            }
        }
    }

    private int MODE_MX = 1000;
    private int MODE_LINEAR = 1001;

    private int currentMode = MODE_MX;

    @Deprecated
    private void getReconnectStateText() {
    }

    @Deprecated
    private void updateTime(long time) {
    }

    private void refreshView() {
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfos, int requestCode) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfos, int requestCode) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private boolean chaoJiaActive;
    private int defaultOrderMode;

    private float priceStep;
    private boolean requestIdle;

    private Timer progressTimer;
    int dealDepth;

    PbHandler handler;

    private PbCodeInfo currentCodeInfo;
    private PbStockRecord currentStockRecord;

    private ArrayList<PbTradeZJRecord> zjRecords;

    private ImageView clearButton;
    private TextView labelTop;
    private TextView labelBottom;
    private TextView valueText1;
    private TextView amountText;
    private TextView[] priceTexts;

    private long lastRefreshTime;
    private Timer pollTimer;

    ArrayList<PbStockSearchDataItem> filteredSearchItems;
    ArrayList<PbStockSearchDataItem> searchItems;
    private PbCodeInfo previousCodeInfo;
    private int accountIndex;
    private int accountId;

    boolean isBusy = false;
    private int[] requestCodes;

    ViewFlipper viewFlipper;

    private RadioGroup radioGroup;

    private PbAlertDialog alertDialog;

    private JSONObject holdStockJson;

    private char buySellFlag;

    private Dialog loadingDialog;

    private int[] kmslFieldIds;

    private PbQQCodePriceKeyBoard priceKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;

    private TextView bidPriceText;
    private TextView askPriceText;

}
