package com.galrero.pbmobile.trade;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGjsKCView;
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

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String chaoYiTag = "超一";

    LinearLayout contentLayout;
    View buttonLayout;
    ViewFlipper viewFlipper;

    private PbAutoScaleTextView nameText;
    private ImageView arrowImage2;

    private PbGjsKCView kcView;

    private EditText priceEdit;
    private EditText countEdit;
    private TextView priceLabel;
    private TextView changeLabel;
    private TextView askLabel;
    private TextView codeText;
    private TextView buyOpenLabel;
    private TextView amountLabel2;
    private TextView availableLabel2;
    private TextView firstTextView;
    private TextView buyOpenCount;
    private TextView amountValueLabel;
    private TextView availableView;
    private TextView frozenView;
    private TextView availableLabel;
    private TextView availableAmountText;
    private TextView[] labelTextViews;
    private TextView[] bottomLabels;
    private JSONObject firstJson;
    private JSONObject holdStockData;
    private JSONObject fifthJson;
    private int[] holdCounts;
    private ArrayList<PbTradeZJRecord> zjRecords;

    int maxRows = 25;

    private int currentTab = 1;

    private boolean dataReady = false;
    private PbCodeInfo currentCode2 = null;
    private PbStockRecord stockRecord = null;

    public boolean mbFok = false;

    private int defaultCheckId = 201;

    private int closeOrderType = 203;

    private int priceDecimals = 4;

    private Timer kmslTimer = null;

    private int holdDisplayMode = 0;

    private Timer heartbeatTimer = null;

    /**
     * 0 disables hold polling in startHoldTimer.
     */
    private long holdRefreshInterval = 0L;

    ArrayList<PbStockSearchDataItem> searchResults;
    ArrayList<PbStockSearchDataItem> filteredSearchResults;

    /**
     * Rebuilds the list on every call. When there is no current trade data, the list stays empty.
     */
    private void loadZJRecords() {
        zjRecords = new ArrayList<>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) return;
        if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
            zjRecords.addAll(tradeData.m_ZJDataList);
        } else {
            // Reads "icount" entries named "item1".."itemN" from the config. Each entry is
            // comma-separated: title, then a primary field value, then a backup field value. An
            // entry with no title is skipped. An entry with missing values is still kept, with its
            // remaining step values left at their defaults.
            JSONObject jsonObject = PbTradeConfigJson.getInstance().getGoldMoneyWt();
            if (jsonObject != null) {
                int iCount = PbSTD.StringToInt(jsonObject.getAsString("icount"));
                for (int i = 0; i < iCount; i++) {
                    String section = jsonObject.getAsString(String.format("item%d", i + 1));
                    if (TextUtils.isEmpty(section)) {
                        continue;
                    }
                    String title = PbSTD.GetValue(section, 1, ',');
                    if (title.isEmpty()) {
                        continue;
                    }
                    PbTradeZJRecord zjRecord = new PbTradeZJRecord();
                    zjRecord.mTitle = title;

                    String subStr = PbSTD.GetValue(section, 2, ',');
                    if (subStr.isEmpty()) {
                        // Records are stored on the shared trade data, so the next call takes the
                        // first branch and does not parse the config again.
                        tradeData.m_ZJDataList.add(zjRecord);
                        continue;
                    }
                    zjRecord.mStepVaules[0] = PbSTD.StringToInt(subStr);

                    subStr = PbSTD.GetValue(section, 3, ',');
                    if (subStr.isEmpty()) {
                        tradeData.m_ZJDataList.add(zjRecord);
                        continue;
                    }
                    zjRecord.mStepVaules[1] = PbSTD.StringToInt(subStr);
                    tradeData.m_ZJDataList.add(zjRecord);
                }
            }
            // When the config yields nothing, two default rows are used so the panel is never
            // empty.
            if (tradeData.m_ZJDataList.size() <= 0) {
                String titles[] = {"总资产", "可用资金"};
                int values[] = {97, 93};
                int values_backup[] = {0, 0};
                for (int i = 0; i < 2; i++) {
                    PbTradeZJRecord zjRecord = new PbTradeZJRecord();
                    zjRecord.mTitle = titles[i];
                    zjRecord.mStepVaules[0] = values[i];
                    zjRecord.mStepVaules[1] = values_backup[i];
                    tradeData.m_ZJDataList.add(zjRecord);
                }
            }
            zjRecords.addAll(tradeData.m_ZJDataList);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateAllData();
            refreshPriceStep();
            updateAllView();
            // Only tab 2 shows the KC view, so it is refreshed only there.
            if (currentTab == 2) {
                refreshKCView();
            }
            requestHoldStock(null, null);
            requestMoneyInfo();
            subscribeQuotes(currentCode2, null);
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onResume() {
        if (!isHidden()) {
            updateAllData();
            refreshPriceStep();
            updateAllView();
            updateViewsForStock(stockRecord);
            requestHoldStock(null, null);
            requestMoneyInfo();
            subscribeQuotes(currentCode2, null);
            refreshOrderCountKeyboard();
        }
        // The handler is registered even while hidden, so trade messages keep arriving here.
        PbJYDataManager.getInstance().setHandler(messageHandler);
        // Hides the soft keyboard for the price box before the fragment becomes interactive.
        hideSoftInputMethod(priceEdit);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        dissmissProgress();
        super.onDestroy();
    }

    public void updateAllView() {
        updateHQView("", false, false);
        updateKMSLView(holdCounts);
        updateHoldItemViews();
    }

    /**
     * kmsl must hold at least 4 entries. Entries 0–3 map to buyOpenCount, availableView,
     * amountValueLabel and frozenView. A value of 0 or less leaves that view's previous text in
     * place.
     */
    public void updateKMSLView(int[] kmsl) {
        if (!dataReady) {
            return;
        }
        String str = "";

        if (kmsl[0] > 0) {
            str = str + String.format("买开：%d", kmsl[0]);
            buyOpenCount.setText(String.valueOf(kmsl[0]));
        }
        if (kmsl[1] > 0) {
            str = str + String.format(" 卖平：%d", kmsl[1]);
            availableView.setText(String.valueOf(kmsl[1]));
        }
        if (kmsl[2] > 0) {
            str = str + String.format(" 卖开：%d", kmsl[2]);
            amountValueLabel.setText(String.valueOf(kmsl[2]));
        }
        if (kmsl[3] > 0) {
            str = str + String.format(" 买平：%d", kmsl[3]);
            frozenView.setText(String.valueOf(kmsl[3]));
        }
    }

    /**
     * labelTextViews and bottomLabels must be at least as long as zjRecords. When there are
     * several data rows, each one overwrites the labels, so the last row is what stays on screen.
     */
    private void updateHoldItemViews() {
        if (fifthJson == null || !dataReady) {
            return;
        }
        JSONArray accountInfoData = (JSONArray) fifthJson.get("data");
        if (accountInfoData != null) {
            int dataCount = accountInfoData.size();
            for (int i = 0; i < dataCount; i++) {
                JSONObject json = (JSONObject) accountInfoData.get(i);
                for (int j = 0; j < zjRecords.size(); j++) {
                    PbTradeZJRecord zjRecord = zjRecords.get(j);
                    labelTextViews[j].setText(zjRecord.mTitle + ":");
                    // Reads the primary field and falls back to the backup field. An empty result
                    // shows "--".
                    String value = PbTradeData.GetFieldValueStringWithBackup(zjRecord.mStepVaules[0], zjRecord.mStepVaules[1], json);
                    if (value != null && !value.isEmpty()) {
                        bottomLabels[j].setText(value);
                    } else {
                        bottomLabels[j].setText("--");
                    }
                }
            }
        } else {
            availableAmountText.setText("--");
            availableLabel.setText("--");
        }
    }

    /**
     * Truncates rather than rounds, so "12.3456" becomes "12.34". "12.3", integers, null and empty
     * strings come back unchanged.
     */
    private String trimToTwoDecimals(String number) {
        if (number == null || number.isEmpty()) {
            return number;
        }
        int len = number.length();
        int index = number.indexOf(".");
        if (index != -1) {
            if (len - index > 2) {
                return number.substring(0, index + 3);
            }
        }
        return number;
    }

    /**
     * Shows the account total plus the floating profit of all positions, formatted to 2 decimals.
     * Only the first account row is used. Field "98" wins when present; otherwise three fields are
     * summed.
     */
    private void updateFloatProfit() {
        if (fifthJson == null || holdStockData == null) {
            return;
        }
        JSONArray accountInfoData = (JSONArray) fifthJson.get("data");
        String sGoldMoneyTotal;
        double iGoldMoneyTotal = 0;
        double iGoldMoneyFrozen = 0;
        double iGoldMoneyAvailable = 0;
        double iGoldMoneyPandL = 0;
        double floatProfit = 0;
        double finalResult;
        if (accountInfoData != null) {
            JSONObject json = (JSONObject) accountInfoData.get(0);
            sGoldMoneyTotal = json.getAsString("98");
            iGoldMoneyTotal = PbSTD.StringToValue(json.getAsString("93"));
            iGoldMoneyAvailable = PbSTD.StringToValue(json.getAsString("94"));
            iGoldMoneyPandL = PbSTD.StringToValue(json.getAsString("152"));

            if (sGoldMoneyTotal == null || sGoldMoneyTotal.isEmpty()) {
                finalResult = iGoldMoneyTotal + iGoldMoneyAvailable + iGoldMoneyPandL;
            } else {
                finalResult = PbSTD.StringToDouble(sGoldMoneyTotal);
            }
        } else {
            finalResult = iGoldMoneyTotal + iGoldMoneyFrozen;
        }
        detailHoldListJustMSSL();
        JSONArray data = (JSONArray) holdStockData.get("data");
        if (data == null) {
            return;
        }
        // Iterates over a copy so the shared hold data is not walked directly.
        JSONArray mydata = (JSONArray) data.clone();
        for (int i = 0; i < mydata.size(); i++) {
            JSONObject json = (JSONObject) mydata.get(i);
            //合约代码
            String sContractID = json.getAsString("63");
            //市场代码
            String sMarketID = json.getAsString("54");
            //买卖方向
            boolean isBuy = PbSTD.StringToValue(json.getAsString("112")) == 0;

            PbStockRecord stockRecord = new PbStockRecord();
            StringBuffer hqNameTableKey = new StringBuffer();

            PbNameTableItem item = PbTradeData.GetNameTableItemFromTradeMarketAndCode(sMarketID, sContractID);
            if (item != null) {
                PbHQDataManager.getInstance().getHQData(stockRecord,
                        item.MarketID, item.ContractID, item.GroupFlag);
            }

            boolean isPingJin = PbTradeData.IsTradeMarketSupportPingJin(sMarketID);
            int ipingjinType = 0;
            String orderStatus;
            if (isPingJin) {
                orderStatus = json.getAsString("742");
                int orderPingJinType = 1;
                if (orderStatus != null) {
                    orderPingJinType = (int) PbSTD.StringToValue(orderStatus);
                }
                if (orderPingJinType == 2) {
                    ipingjinType = 2;
                } else if (orderPingJinType == 1) {
                    ipingjinType = 1;
                }
            }

            String sOrderPrice;
            String sOrderCount;
            if (ipingjinType == 2) {
                sOrderCount = json.getAsString("135");
            } else {
                sOrderCount = json.getAsString("135");
            }

            short iPriceDecimal = 0;
            if (item != null) {
                iPriceDecimal = stockRecord.PriceDecimal;
            }

            // A price that cannot be parsed is printed and skipped. The position is still counted
            // below.
            try {
                if (ipingjinType == 2) {
                    sOrderPrice = json.getAsString("136");
                } else {
                    sOrderPrice = json.getAsString("136");
                }
                sOrderPrice = String.format(String.format("%%.%df", (iPriceDecimal + 1)), Float.valueOf(Float.valueOf(sOrderPrice).floatValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String dOrderStatus;
            if (ipingjinType == 2) {
                dOrderStatus = json.getAsString("137");
            } else {
                dOrderStatus = json.getAsString("137");
            }

            // Positions without a name-table entry have no quote and add nothing to the profit.
            if (item != null) {
                double dOrderPrice;
                if (ipingjinType == 2) {
                    dOrderPrice = PbSTD.StringToDouble(json.getAsString("136"));
                } else {
                    dOrderPrice = PbSTD.StringToDouble(json.getAsString("136"));
                }
                int iCount = (int) PbSTD.StringToValue(sOrderCount);

                double markeetPrice = PbViewTools.getPriceByFieldNo(5, stockRecord);
                int contractMult = (int) PbSTD.StringToValue(json.getAsString("244"));
                // Long: (market − cost) × multiplier × count. Short is the reverse. For example, 2
                // lots bought at 400 with a market price of 402 and a multiplier of 1000 gives
                // +4000.
                if (isBuy) {
                    floatProfit += (markeetPrice - dOrderPrice) * contractMult * iCount;
                } else {
                    floatProfit += iCount * ((dOrderPrice - markeetPrice) * contractMult);
                }
            }
        }
        availableLabel.setText(String.format("%.2f", finalResult + floatProfit));
    }

    /**
     * An interval of 0 or less disables polling. The old timer is stopped first, so two timers
     * never run together.
     */
    private void startHoldTimer() {
        if (holdRefreshInterval <= 0) {
            return;
        }
        stopHoldTimer();
        heartbeatTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                requestHoldStock(null, null);
                onHoldTimerTick();
            }
        };
        heartbeatTimer.schedule(timerTask, holdRefreshInterval, holdRefreshInterval);
    }

    private void stopHoldTimer() {
        // Reads the field once into a local, because the timer thread may replace it between the
        // check and the cancel.
        Timer timer = heartbeatTimer;
        if (timer != null) {
            timer.cancel();
        }
        heartbeatTimer = null;
    }

    /**
     * Every tick cancels the timer, so after each start the hold request fires only once per
     * interval before the order query runs.
     */
    private void onHoldTimerTick() {
        stopHoldTimer();
        requestDRWT();
    }

    /**
     * Cancels any pending request first, so at most one quantity request is queued. Nothing is
     * scheduled while the price box is empty or no contract is selected.
     */
    private void scheduleKMSLRequest(final long delay) {
        cancelKMSLTimer();
        if (priceEdit.getText().length() > 0 && stockRecord != null && !stockRecord.ContractID.isEmpty()) {
            kmslTimer = new Timer();
            kmslTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, not the UI thread. The direction flag is read
                    // once, before any waiting.
                    char flag = getDirectionFlag();
                    String buyPrice = getOrderPriceText('0');
                    String sellPrice = getOrderPriceText('1');
                    int retryCount = 0;
                    // 价格未就绪时最多重试10次，每次等待500毫秒
                    while (flag != '1' &&
                            (buyPrice.equalsIgnoreCase("0") || buyPrice.equalsIgnoreCase("----")) &&
                            (sellPrice.equalsIgnoreCase("0") || sellPrice.equalsIgnoreCase("----")) &&
                            retryCount < 10) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        buyPrice = getOrderPriceText('0');
                        sellPrice = getOrderPriceText('1');
                        retryCount++;
                    }
                    // Waits at most 10 × 500 ms = 5 s. When the retry count reaches 10, no request
                    // is sent.
                    if (retryCount < 10 && stockRecord != null) {
                        requestKMSL(buyPrice, sellPrice, stockRecord, flag);
                    }
                }
            }, delay);
        }
    }

    /**
     * Returns a delay in milliseconds that depends on where the order price sits against the
     * market. It is 0 when there is no opposite quote (below 1) or when the price is on the
     * passive side. It is 1000 when the price crosses the latest or average price, or equals it
     * and a trade has printed. Order types other than '0' or empty always get 2000.
     */
    private long calcRequestDelay(JSONObject orderJson, PbStockRecord record) {
        String orderType = orderJson.getAsString("127");
        char type;
        if (orderType != null && orderType.length() > 0) {
            type = orderType.charAt(0);
        } else {
            type = '0';
        }
        if (type == '0' || type == '\0') {
            boolean isBuy = (PbSTD.StringToValue(orderJson.getAsString("117")) == 0);
            float orderPrice = PbSTD.StringToValue(orderJson.getAsString("129"));
            float newPrice = PbViewTools.getPriceByFieldNo(5, record);
            float avgPrice = (float) record.HQRecord.currentCJAveragePrice;
            if (isBuy) {
                if (record.HQRecord.sellPrice[0] < 1) {
                    return 0;
                }
                float subPrice = orderPrice - newPrice;
                float subAvgPrice = orderPrice - avgPrice;
                // Prices within 0.00009 count as equal. For example, a buy at 10.50 against a
                // latest price of 10.48 gives subPrice 0.02, which returns 1000. An average price
                // of 0 is ignored.
                if (subPrice > 0.00009f || (subAvgPrice > 0.00009f && avgPrice != 0)) {
                    //委买价格高于市场价
                    return 1000;
                } else if ((subPrice <= 0.00009f && subPrice > -0.00009f) || (subAvgPrice <= 0.00009f && subAvgPrice > -0.00009f && avgPrice != 0)) {
                    //委买价格等于市场价
                    if (record.HQRecord.currentCJ > 0) {
                        return 1000;
                    } else {
                        return 0;
                    }
                } else {
                    //委买价格低于市场价
                    return 0;
                }
            } else {
                if (record.HQRecord.buyPrice[0] < 1) {
                    return 0;
                }
                // Mirrors the buy branch with the differences reversed. A sell below the latest or
                // average price counts as crossing.
                float subPrice = newPrice - orderPrice;
                float subAvgPrice = avgPrice - orderPrice;
                if (subPrice > 0.00009f || (subAvgPrice > 0.00009f && avgPrice != 0)) {
                    //委卖价格低于市场价
                    return 1000;
                } else if ((subPrice <= 0.00009f && subPrice > -0.00009f) || (subAvgPrice <= 0.00009f && subAvgPrice > -0.00009f && avgPrice != 0)) {
                    //委卖价格等于市场价
                    if (record.HQRecord.currentCJ > 0) {
                        return 1000;
                    } else {
                        return 0;
                    }
                } else {
                    //委卖价格高于市场价
                    return 0;
                }
            }
        }
        return 2000;
    }

    private void cancelKMSLTimer() {
        // Reads the field once into a local, because it can be replaced between the check and the
        // cancel.
        Timer timer = kmslTimer;
        if (timer != null) {
            timer.cancel();
        }
        kmslTimer = null;
    }


    /**
     * With no contract selected, every count view is hidden. Otherwise firstJson must be non-null.
     */
    private void updateHoldCountViews() {
        if (stockRecord == null) {
            buyOpenLabel.setVisibility(View.INVISIBLE);
            amountLabel2.setVisibility(View.INVISIBLE);
            availableLabel2.setVisibility(View.INVISIBLE);
            firstTextView.setVisibility(View.INVISIBLE);
            buyOpenCount.setVisibility(View.INVISIBLE);
            amountValueLabel.setVisibility(View.INVISIBLE);
            availableView.setVisibility(View.INVISIBLE);
            frozenView.setVisibility(View.INVISIBLE);
            return;
        }
        JSONArray data = (JSONArray) firstJson.get("data");
        if (data == null) {
            return;
        }
        JSONArray mydata = (JSONArray) data.clone();
        int buyCount = 0;
        int sellCount = 0;
        for (int i = 0; i < mydata.size(); i++) {
            JSONObject json = (JSONObject) mydata.get(i);
            //合约代码
            String sContractID = json.getAsString("63");
            //市场代码
            String sMarketID = json.getAsString("54");

            //买卖方向
            String sOrderDir = json.getAsString("112");

            //市场代码+合约代码 确定该记录是否是当前合约明细
            {
                StringBuffer stringBuffer = new StringBuffer();
                // Converts the trade market and code to quote market and code, so only rows for
                // the selected contract are counted.
                int iMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(sMarketID, sContractID, stringBuffer, null);
                if (!stockRecord.ContractID.equalsIgnoreCase(stringBuffer.toString()) || stockRecord.MarketID != iMarketID) {
                    continue;
                }
            }

            boolean isBuy = (PbSTD.StringToValue(sOrderDir) == 0);

            String sCanChengJiao = json.getAsString("137");
            int iSupportPingJin = 0;
            {
                boolean bSupportPingJin = PbTradeData.IsTradeMarketSupportPingJin(sMarketID);
                if (bSupportPingJin) {
                    String orderStatus = json.getAsString("742");
                    if (orderStatus != null) {
                        // Field "742" must be an integer string when present, or Integer.valueOf
                        // throws.
                        iSupportPingJin = Integer.valueOf(orderStatus).intValue();
                    }
                }
            }
            if (isBuy) {
                // Field "137" must be an integer string on every matching row. A null or
                // non-numeric value throws and aborts the whole refresh.
                buyCount += Integer.valueOf(sCanChengJiao).intValue();
            } else {
                sellCount += Integer.valueOf(sCanChengJiao).intValue();
            }
        }

        // Shanghai gold spot, type 204 and type 203 with mode 0 share one layout. Sell counts
        // always go to availableView and buy counts to frozenView, whether or not those views are
        // visible.
        if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            buyOpenLabel.setVisibility(View.VISIBLE);
            amountLabel2.setVisibility(View.VISIBLE);
            availableLabel2.setVisibility(View.INVISIBLE);
            firstTextView.setVisibility(View.INVISIBLE);
            buyOpenCount.setVisibility(View.VISIBLE);
            amountValueLabel.setVisibility(View.VISIBLE);
            availableView.setVisibility(View.INVISIBLE);
            frozenView.setVisibility(View.INVISIBLE);
            availableView.setText(sellCount + "");
            frozenView.setText(buyCount + "");
            return;
        } else if (closeOrderType == 205) {
            buyOpenLabel.setVisibility(View.INVISIBLE);
            amountLabel2.setVisibility(View.INVISIBLE);
            availableLabel2.setVisibility(View.VISIBLE);
            firstTextView.setVisibility(View.VISIBLE);
            buyOpenCount.setVisibility(View.INVISIBLE);
            amountValueLabel.setVisibility(View.INVISIBLE);
            availableView.setVisibility(View.VISIBLE);
            frozenView.setVisibility(View.VISIBLE);
            availableView.setText(sellCount + "");
            frozenView.setText(buyCount + "");
            return;
        } else if (closeOrderType == 204) {
            buyOpenLabel.setVisibility(View.VISIBLE);
            amountLabel2.setVisibility(View.VISIBLE);
            availableLabel2.setVisibility(View.INVISIBLE);
            firstTextView.setVisibility(View.INVISIBLE);
            buyOpenCount.setVisibility(View.VISIBLE);
            amountValueLabel.setVisibility(View.VISIBLE);
            availableView.setVisibility(View.INVISIBLE);
            frozenView.setVisibility(View.INVISIBLE);
            availableView.setText(sellCount + "");
            frozenView.setText(buyCount + "");
            return;
        } else if (closeOrderType == 203) {
            // Only display modes 0–3 are handled. Any other mode leaves visibility as it was.
            if (holdDisplayMode == 0) {
                buyOpenLabel.setVisibility(View.VISIBLE);
                amountLabel2.setVisibility(View.VISIBLE);
                availableLabel2.setVisibility(View.INVISIBLE);
                firstTextView.setVisibility(View.INVISIBLE);
                buyOpenCount.setVisibility(View.VISIBLE);
                amountValueLabel.setVisibility(View.VISIBLE);
                availableView.setVisibility(View.INVISIBLE);
                frozenView.setVisibility(View.INVISIBLE);
                availableView.setText(sellCount + "");
                frozenView.setText(buyCount + "");
                return;
            } else if (holdDisplayMode == 3) {
                buyOpenLabel.setVisibility(View.INVISIBLE);
                amountLabel2.setVisibility(View.INVISIBLE);
                availableLabel2.setVisibility(View.VISIBLE);
                firstTextView.setVisibility(View.VISIBLE);
                buyOpenCount.setVisibility(View.INVISIBLE);
                amountValueLabel.setVisibility(View.INVISIBLE);
                availableView.setVisibility(View.VISIBLE);
                frozenView.setVisibility(View.VISIBLE);
                availableView.setText(sellCount + "");
                frozenView.setText(buyCount + "");
                return;
            } else if (holdDisplayMode == 1) {
                buyOpenLabel.setVisibility(View.VISIBLE);
                amountLabel2.setVisibility(View.INVISIBLE);
                availableLabel2.setVisibility(View.INVISIBLE);
                firstTextView.setVisibility(View.VISIBLE);
                buyOpenCount.setVisibility(View.VISIBLE);
                amountValueLabel.setVisibility(View.INVISIBLE);
                availableView.setVisibility(View.INVISIBLE);
                frozenView.setVisibility(View.VISIBLE);
                availableView.setText(sellCount + "");
                frozenView.setText(buyCount + "");
                return;
            } else if (holdDisplayMode == 2) {
                buyOpenLabel.setVisibility(View.INVISIBLE);
                amountLabel2.setVisibility(View.VISIBLE);
                availableLabel2.setVisibility(View.VISIBLE);
                firstTextView.setVisibility(View.INVISIBLE);
                buyOpenCount.setVisibility(View.INVISIBLE);
                amountValueLabel.setVisibility(View.VISIBLE);
                availableView.setVisibility(View.VISIBLE);
                frozenView.setVisibility(View.INVISIBLE);
                availableView.setText(sellCount + "");
                frozenView.setText(buyCount + "");
                return;
            }
        }
    }


    /**
     * When dataIsEmpty is true, the code and name texts keep their current contents.
     */
    public void updateHQView(String countText, boolean needUpdateOrderPriceBtn, boolean dataIsEmpty) {
        if (stockRecord != null) {
            int nTradeMarketID = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, 0);
            if (!dataIsEmpty) {
                codeText.setText(stockRecord.ExchContractID);
                nameText.setText(stockRecord.ContractName);
            }
        } else {
            if (!dataIsEmpty) {
                codeText.setText("");
            }
        }
        if (stockRecord != null && needUpdateOrderPriceBtn) {
            updateOrderPriceBtn();
            // An empty count falls back to the saved "DefaultOrderCount_GJS" preference, which
            // defaults to 1.
            if (!countText.isEmpty()) {
                countEdit.setText(countText);
            } else {
                int defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
                countEdit.setText(String.valueOf(defaultOrderCount));
            }

            // Switching contract clears FOK and returns the check selection to 201.
            mbFok = false;
            setFokChecked(false);

            findMatchedCodeIndex(new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID));

            defaultCheckId = 201;

            updateViewsForStock(stockRecord);
        } else {
            updateOrderPriceBtn();
        }
        // Keeps the price precision in step with the selected contract. When no contract is
        // selected, the previous value stays.
        if (stockRecord != null) {
            priceDecimals = stockRecord.PriceDecimal;
        }

    }

    private void refreshKCView() {
        if (kcView != null) {
            kcView.updateData();
        }
    }
}
