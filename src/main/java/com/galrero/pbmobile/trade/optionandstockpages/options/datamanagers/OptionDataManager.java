/*
 * Prepares an account's option positions for display and starts the money and position requests.
 * One shared instance is given owner and receiver ids, and optionally a Handler, before use.
 * requestMoneyAndStock sends both trade requests on a shared executor. refreshPositionData takes
 * the current hold-stock rows and fills each one with quote-derived display fields.
 * calFloatingGain then sums the profit and value fields that refreshPositionData wrote, and
 * requestPositionHQPushData subscribes to quote pushes for the same rows.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class OptionDataManager
{

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * object to other threads.
     */
    private static volatile OptionDataManager instance = null;
    /**
     * Target for sendMessage; while it is null, messages are dropped.
     */
    private Handler handler = null;
    /**
     * Taken from PbPublicExecutorServices in the constructor, so request work shares that pool
     * with other users of it.
     */
    private ExecutorService executor = null;
    /**
     * Passed to every trade request and to the quote subscription; both stay 0 until
     * setOwnerAndReceiver is called.
     */
    private int owner, receiver;

    private OptionDataManager()
    {
        executor = PbPublicExecutorServices.getPubService();
    }

    /**
     * Both setters return this so they can be chained after getInstance; because the instance is
     * shared, the values from the last caller apply to every user.
     */
    public OptionDataManager setOwnerAndReceiver(int owner, int receiver)
    {
        this.owner = owner;
        this.receiver = receiver;
        return this;
    }

    public OptionDataManager setHandler(Handler handler)
    {
        this.handler = handler;
        return this;
    }

    public static OptionDataManager getInstance()
    {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from building two instances.
        if (instance == null)
        {
            synchronized (OptionDataManager.class)
            {
                if (instance == null)
                {
                    instance = new OptionDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Request ids returned by the last Request_HoldStock and Request_Money calls, written on the
     * executor thread; both stay 0 until the first request task has run.
     */
    public int requestPosition, requestMoney;

    public void requestMoneyAndStock()
    {
        // Returns at once, so the request ids are set only after the task runs.
        executor.execute(() -> fetchMoneyAndPosition());
    }

    private void fetchMoneyAndPosition()
    {
        requestMoney = PbJYDataManager.getInstance().Request_Money(-1, owner, receiver, "", "");
        requestPosition = PbJYDataManager.getInstance().Request_HoldStock(-1, owner, receiver, "", "");
    }

    /**
     * Sums field 141 (floating profit) and, if asked, field 518 (market value), both written by
     * refreshPositionData. Returns {profit, value} as plain strings, the value rounded to the
     * profit's decimals: 12.5 and -3 give "9.5". The value stays 0 when needCalCurrentProfit is
     * false. A null or empty array gives two "----"
     * placeholders. Shares the instance lock with refreshPositionData, so a sum never runs during
     * a refresh.
     */
    public synchronized String[] calFloatingGain(JSONArray dataArray, boolean needCalCurrentProfit)
    {
        OptionStockUtils.checkIfMainThread("calFloatingGain invoked in main thread");
        if (OptionStockUtils.isEmpty(dataArray))
        {
            return new String[]{"----", "----",};
        }
        BigDecimal currentValue = BigDecimal.ZERO, floatingProfit = BigDecimal.ZERO;
        for (JSONObject holdStock : (Iterable<JSONObject>) (Iterable) dataArray)
        {
            floatingProfit = floatingProfit.add(new BigDecimal(holdStock.getAsString("141")));
            if (needCalCurrentProfit)
            {
                currentValue = currentValue.add(new BigDecimal(holdStock.getAsString("518")));
            }
        }
        return new String[]{floatingProfit.toPlainString(), currentValue.setScale(floatingProfit.scale(), BigDecimal.ROUND_HALF_UP).toPlainString()};
    }

    /**
     * Changes each hold-stock row in place and returns that same array object. Returns null when
     * there is no current trade data, no hold-stock object or no "data" array. calFloatingGain
     * reads fields 141 and 518, which are written here, so this must run first.
     */
    public synchronized JSONArray refreshPositionData()
    {
        OptionStockUtils.checkIfMainThread("refreshPositionData invoked in main thread");
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (pbTradeData == null)
            return null;

        JSONObject jsonObject = pbTradeData.GetHoldStock();

        if (jsonObject == null)
            return null;

        JSONArray array = (JSONArray) jsonObject.get("data");
        if (array == null)
            return null;
        int size = array.size();
        for (int i = 0; i < size; i++)
        {
            JSONObject item = (JSONObject) array.get(i);
            // The flag is 1 only when field 125 parses to exactly 1; any other value gives 0.
            int bdbz = PbSTD.StringToValue(item.getAsString("125")) == 1 ? 1 : 0;


            // The "bdbz" key receives an icon resource id, not the 0/1 flag.
            item.put("bdbz",
                    bdbz != 0 ? PbContractDetailUtil.getBeiIconResId() : PbContractDetailUtil.getBaoIconResId());


            // Field 112 equal to 0 marks a buy; isBuy then drives the side icon, profit, value,
            // rate and day text below.
            boolean isBuy = PbSTD.StringToValue(item.getAsString("112")) == 0;
            // The flag takes precedence: a flagged row gets the beidui drawable whatever its side;
            // otherwise a buy gets quanli and a sell gets yiwu.
            item.put("mmbz",
                    (bdbz != 0 ?
                            R.drawable.pb_position_beidui :

                            isBuy ?
                                    R.drawable.pb_position_quanli :
                                    R.drawable.pb_position_yiwu));

            String curNum = item.getAsString("135");
            // The quantity in 135 is cast to int, so 12.7 would be shown as "12".
            item.put("currentNum", PbSTD.IntToString((int) PbSTD.StringToValue(curNum)));

            // New record for each row, filled by getHQData below.
            PbStockRecord stockRecord = new PbStockRecord();

            String tradeCode = item.getAsString("63");
            String tradeMarket = item.getAsString("54");
            // The trade data's own mapping is preferred; the static conversion is used only when
            // that returns null, and only that path can also supply a name.
            PbCodeInfo hqCodeInfoFromTrade = pbTradeData.getHQCodeInfoFromTrade(tradeMarket, tradeCode);
            short hqmarketid;
            String hqContractId;
            String hqName = "";
            if (hqCodeInfoFromTrade != null)
            {
                hqmarketid = hqCodeInfoFromTrade.MarketID;
                hqContractId = hqCodeInfoFromTrade.ContractID;
            } else
            {
                StringBuffer sbHQCode = new StringBuffer();
                StringBuffer sbHQName = new StringBuffer();
                hqmarketid = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, sbHQCode, sbHQName);
                hqContractId = sbHQCode.toString();
                hqName = sbHQName.toString();
            }
            // The name falls back from the converted name, to the row's field 64, to the trade
            // code in 63. The result is trimmed and written back to 64.
            if (TextUtils.isEmpty(hqName))
            {
                hqName = item.getAsString("64");
            }
            if (TextUtils.isEmpty(hqName))
            {
                hqName = item.getAsString("63");
            }
            item.put("64", hqName.trim());


            // Fills the fresh record with the quote for the mapped contract; every quote-based
            // value below reads from this record.
            PbHQDataManager.getInstance().getHQData(stockRecord, hqmarketid, hqContractId, 0);
            item.put("reservedDecimal", stockRecord.PriceDecimal);

            // Field 5 is the last price; when it is not numeric, the last base price is formatted
            // with the record's decimals and rate instead.
            String last = PbViewTools.getStringByFieldID(stockRecord, 5);
            if (!PbTradeDetailUtils.isNumeric(last))
            {
                int LastBase = PbDataTools.getLastBasePrice(stockRecord);
                last = PbViewTools.getStringByPrice(LastBase, LastBase, stockRecord.PriceDecimal, stockRecord.PriceRate);
            }

            item.put("138", last); // 现价
            String floatProfit = "0";
            // Rows without an option record keep "0" profit, so they add nothing to
            // calFloatingGain's total, while the market value below is still computed for every
            // row.
            if (stockRecord.OptionRecord != null)
            {
                floatProfit = PbTradeDetailUtils.calFloatingGain(isBuy, last, item.getAsString("136"),
                        PbSTD.IntToString(stockRecord.Multiplier), curNum);
            }
            item.put("141", floatProfit);

            String marketValue = String.valueOf(PbTradeDetailUtils.calShiZhi(isBuy, last, stockRecord.Multiplier, curNum));
            item.put("518", marketValue);

            // "-" stays unless the row is an option, is a buy and has a non-zero average price in
            // 136; a sold option or an average price of 0 both show "-".
            String profitRate = "-";
            // 期权必须是买才可以算浮动收益率
            if (stockRecord.OptionRecord != null && isBuy)
            {
                String avgPrice = item.getAsString("136");
                if (PbSTD.StringToValue(avgPrice) != 0)
                {
                    profitRate = PbTradeDetailUtils.calFloatingGainPercent(isBuy, last, avgPrice);
                }
            }

            item.put("1010", profitRate);

            // Every row gets the same icon from getQiIconResId, whatever the contract.
            int iconId = PbContractDetailUtil.getQiIconResId();
            item.put("optionType", iconId);

            // The due date comes from quote field 308 only for options; other rows get an empty
            // string.
            String dueDate = "";
            if (stockRecord.OptionRecord != null)
            {
                dueDate = PbViewTools.getStringByFieldID(stockRecord, 308);
            }
            item.put("dueDate", dueDate);

            // "-99999999" in 137 means the available quantity must be derived: field 135 minus
            // GetDJSL, floored at 0. With 10 and 3 the result is "7"; with 10 and 12 it is "0".
            // Any other value is kept as it is.
            String KYSL = item.getAsString("137");
            if (KYSL.equalsIgnoreCase("-99999999") == true)
            {
                // Here field 125 goes through Integer.valueOf, so text that is not an integer
                // throws NumberFormatException.
                int MaiMaiFX = Integer.valueOf(item.getAsString("125"));
                int DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(tradeCode, tradeMarket, isBuy, MaiMaiFX);
                int KYSLi = (int) PbSTD.StringToValue(item.getAsString("135")) - DJSL;
                KYSLi = KYSLi >= 0 ? KYSLi : 0;
                KYSL = PbSTD.IntToString(KYSLi);
            }
            item.put("137", KYSL);


            // Field 152 is read here and written back at the end of the loop, emptied for flagged
            // rows.
            String bdly = item.getAsString("152");
            int remainDays = 0;
            if (stockRecord.OptionRecord != null)
            {
                // Days are counted from the market's trade date to the strike date; non-options
                // keep 0.
                remainDays = PbViewTools.getDaysDruationFromToday(PbHQDataManager.getInstance().getMarketTradeDate(stockRecord.MarketID), stockRecord.OptionRecord.StrikeDate);
            }
            item.put("daysLeft", remainDays);
            // A positive count reads "剩余N天", e.g. 3 gives "剩余3天". A zero count with a known strike
            // date gives "剩余0天" for buyers and the exercise-wait text for sellers. Zero without a
            // strike date, including every non-option, gives "剩余--天", and a negative count gives
            // an empty string.
            if (remainDays > 0)
            {
                item.put("daysExpression", String.format("剩余%d天", remainDays));
            } else if (remainDays == 0)
            {
                if (stockRecord.OptionRecord != null && stockRecord.OptionRecord.StrikeDate > 0)
                {
                    item.put("daysExpression", isBuy ? "剩余0天" : "等待权利方行权");
                } else
                {
                    item.put("daysExpression", "剩余--天");
                }
            } else
            {
                item.put("daysExpression", "");
            }

            if (bdbz != 0)//标的改为空
            {
                bdly = "";
            }
            item.put("152", bdly);
        }
        return array;
    }

    private void sendMessage(int msgId, Object data)
    {
        // With no handler set, the message is silently dropped.
        if (handler == null)
            return;

        // obtainMessage binds the message to the handler, so sendToTarget delivers it on that
        // handler's thread.
        Message msg_ui = handler.obtainMessage();
        msg_ui.what = msgId;
        msg_ui.obj = data;
        msg_ui.sendToTarget();
    }


    /**
     * Returns -1 when there is no current trade data; otherwise returns the result of HQSubscribe
     * for all mappable positions.
     */
    public int requestPositionHQPushData()
    {
        OptionStockUtils.checkIfMainThread("requestPositionHQPushData can not be called from main thread");
        PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (jyData == null)
        {
            return -1;
        }
        List<PbCodeInfo> stocklist = new ArrayList<>();
        JSONObject jsonObject = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (jsonObject != null)
        {
            JSONArray array = (JSONArray) jsonObject.get("data");
            if (array != null)
            {
                int size = array.size();
                for (int i = 0; i < size; i++)
                {
                    JSONObject item = (JSONObject) array.get(i);
                    PbCodeInfo codeInfo = jyData.getHQCodeInfoFromTrade(item.getAsString(
                            "54"), item.getAsString("63"));
                    // Rows whose trade code has no quote mapping are skipped and get no pushes,
                    // unlike refreshPositionData, which falls back to the static conversion.
                    if (codeInfo != null)
                    {
                        stocklist.add(codeInfo);
                    }
                }
            }
        }

        // Each entry holds the market id under "2" and the contract under "3"; the list is placed
        // under "1". With no positions, an empty list is still sent to HQSubscribe.
        PbJSONArray codeArray = new PbJSONArray();
        for (int i = 0; i < stocklist.size(); i++)
        {
            PbCodeInfo codeInfo = stocklist.get(i);
            PbJSONObject obj = new PbJSONObject();
            obj.put("2", PbSTD.IntToString((int) codeInfo.MarketID), false);
            obj.put("3", codeInfo.ContractID, false);
            codeArray.add(obj.getString());
        }
        PbJSONObject obj = new PbJSONObject();

        obj.put("1", codeArray.getString(), true);
        final String titles = obj.toJSONString();

        return PbHQController.getInstance().HQSubscribe(owner,
                receiver, 0, titles);
    }

}
