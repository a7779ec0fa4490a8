/*
 * Builds and sends line trades, the condition orders a user draws as a price line on a chart, and
 * queries the server for open ones. The default order price and validity are kept as ids in the
 * "MySettingConfig" preferences and copied into each new model. The PRICE_ and VALID_ ids are both
 * what the choice lists show and what the model carries. A new model starts empty, with id "" and
 * volume 1. setTradePrice, setOperator and reviseLiveTime fill its pricing fields, and
 * commitLineTradeRequest sends them all with the current trade account id. Queries go through the
 * bound-account manager and report back through small callbacks carrying a success flag.
 */
package com.galrero.pbmobile.stockdetail.util;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.OnQueryInterface;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeInterface;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Line trades (condition orders drawn on the chart): their default order price and validity, and
 * the requests to the condition-order server.
 */
public class PbLineTradeUtil {

    private static final String CONFIG = "MySettingConfig";
    private static final String KEY_WT_PRICE = "line_trade_wt_price";
    private static final String KEY_VALID_TIME = "line_trade_valid_time";

    /** order price ids, as sent in LimitPriceType */
    public static final String PRICE_DSJ = "1";
    public static final String PRICE_ZXJ = "2";
    public static final String PRICE_PDJ = "3";
    public static final String PRICE_CFJ = "4";

    /** validity ids, as sent in TimeCondition */
    public static final String VALID_TODAY = "1";
    public static final String VALID_FOREVER = "2";

    /**
     * Builds a fresh list on every call. getItemName in PbContractDetailUtil looks names up here,
     * so 对手价 as the first item is its fallback.
     */
    public static ArrayList<PbChoiceItem> getPriceItems() {
        ArrayList<PbChoiceItem> items = new ArrayList<>();
        items.add(newItem(PRICE_DSJ, "对手价"));
        items.add(newItem(PRICE_ZXJ, "最新价"));
        items.add(newItem(PRICE_PDJ, "排队价"));
        items.add(newItem(PRICE_CFJ, "触发价"));
        return items;
    }

    public static ArrayList<PbChoiceItem> getValidItems() {
        ArrayList<PbChoiceItem> items = new ArrayList<>();
        items.add(newItem(VALID_TODAY, "当日有效"));
        items.add(newItem(VALID_FOREVER, "永久有效"));
        return items;
    }

    private static PbChoiceItem newItem(String id, String name) {
        PbChoiceItem item = new PbChoiceItem();
        item.itemId = id;
        item.itemName = name;
        return item;
    }

    public static String getDefaultWTPrice() {
        // Defaults to PRICE_DSJ. setDefaultWTPrice stores whatever id it is given, with no check
        // against the PRICE_ ids.
        return PbPreferenceEngine.getInstance().getString(CONFIG, KEY_WT_PRICE, PRICE_DSJ);
    }

    public static void setDefaultWTPrice(String id) {
        PbPreferenceEngine.getInstance().saveString(CONFIG, KEY_WT_PRICE, id);
    }

    public static String getDefaultValidTime() {
        return PbPreferenceEngine.getInstance().getString(CONFIG, KEY_VALID_TIME, VALID_TODAY);
    }

    public static void setDefaultValidTime(String id) {
        PbPreferenceEngine.getInstance().saveString(CONFIG, KEY_VALID_TIME, id);
    }

    /**
     * The comparison sent as the model's operator; setOperator picks between the two.
     */
    private static final String OPERATOR_UP = ">=";
    private static final String OPERATOR_DOWN = "<=";

    public interface OnLineTradeReturn {
        void onReturn(boolean success, PbLineTradeModel model);
    }

    public interface OnListReturn {
        void onReturn(boolean success, List<Object> list);
    }

    /**
     * A new, not yet submitted line trade on the trade contract of codeInfo, named after record.
     */
    public static PbLineTradeModel createEmptyLineTradeModel(PbCodeInfo codeInfo, PbStockRecord record) {
        PbLineTradeModel model = new PbLineTradeModel();
        model.id = "";
        model.tradeMarket = PbTradeUtils.getTradeMarketCode(codeInfo);
        model.tradeCode = PbTradeUtils.getTradeStockCode(codeInfo);
        // The name comes from record first, then from codeInfo, and is otherwise empty.
        model.contractName = record != null ? record.ContractName : (codeInfo != null ? codeInfo.ContractName : "");
        model.type = CloudTradeInterface.TYPE_CONDI;
        model.subType = CloudTradeInterface.SUB_TYPE_LINE;
        model.volume = 1;
        model.limitPriceType = getDefaultWTPrice();
        // The validity id is stored as text, but the model holds it as a number.
        model.timeCondition = PbSTD.StringToInt(getDefaultValidTime());
        // Stays marked empty until a server query returns the model; getUntriggerLineTrades clears
        // the flag.
        model.setEmpty(true);
        return model;
    }

    public static PbLineTradeModel createEmptyLineTradeModel(PbStockRecord record) {
        // The record serves both as the source of the trade market and code and as the source of
        // the name.
        return createEmptyLineTradeModel(record, record);
    }

    /**
     * The order price: priceId is one of the PRICE_ ids; the trigger price value goes with it as
     * the limit price.
     */
    public static void setTradePrice(PbLineTradeModel model, String priceId, String value) {
        if (model == null) {
            return;
        }
        model.limitPriceType = priceId;
        model.limitPrice = value;
        // Any earlier offset is cleared, so the limit price is exactly the value given.
        model.limitPriceOffset = 0;
    }

    /**
     * A line above the latest price triggers when the price rises to it, one below when it falls
     * to it.
     */
    public static void setOperator(PbLineTradeModel model, PbStockRecord record) {
        if (model == null) {
            return;
        }
        double value = PbSTD.StringToDouble(model.value);
        // Compares against the record's price field 5 read as text; with no record the comparison
        // is against 0.
        double last = record == null ? 0 : PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5, record));
        // e.g. against a price of 3480, a line at 3500 gets ">=" and one at 3450 gets "<="; a line
        // equal to the price counts as above.
        model.operator = value >= last ? OPERATOR_UP : OPERATOR_DOWN;
    }

    /**
     * Reloads the validity from the saved default, dropping whatever the model held.
     */
    public static void reviseLiveTime(PbLineTradeModel model) {
        if (model != null) {
            model.timeCondition = PbSTD.StringToInt(getDefaultValidTime());
        }
    }

    public static boolean isLineTradeSameId(PbNotificationBean bean, PbLineTradeModel model) {
        // An empty model id, as on a new unsubmitted model, never matches.
        return bean != null && model != null && !TextUtils.isEmpty(model.id) && model.id.equals(bean.msgNumber);
    }

    /**
     * Whether a trigger notice (trade market and code) is about the trade contract of record.
     */
    public static boolean isCurrentContract(String code, String marketCode, PbStockRecord record) {
        if (record == null || TextUtils.isEmpty(code)) {
            return false;
        }
        String tradeCode = PbTradeUtils.getTradeStockCode(record);
        String tradeMarket = PbTradeUtils.getTradeMarketCode(record);
        // The code may be either the trade code or the quote contract id, ignoring case. The
        // market is compared only when both sides have one.
        boolean sameCode = code.equalsIgnoreCase(tradeCode) || code.equalsIgnoreCase(record.ContractID);
        return sameCode && (TextUtils.isEmpty(marketCode) || TextUtils.isEmpty(tradeMarket) || marketCode.equalsIgnoreCase(tradeMarket));
    }

    /**
     * Sends a new line trade (empty id) or the revision of a submitted one to the condition-order
     * server, as a stop-loss/stop-profit order when isZSZY.
     */
    public static void commitLineTradeRequest(boolean isZSZY, PbLineTradeModel model, TJDRequestCallback callback) {
        if (model == null) {
            if (callback != null) {
                // A null model reports failure at once, and nothing is sent.
                callback.onRequestBack(false, "");
            }
            return;
        }
        String type = isZSZY ? CloudTradeInterface.TYPE_ZSZY : CloudTradeInterface.TYPE_CONDI;
        // Sent with the current trade account id; every order field is passed exactly as the model
        // holds it.
        PbLineTradeInterface.requestYunTJDWithCID(PbJYDataManager.getInstance().getCurrentCid(), model.tjdName, type,
                model.tradeMarket, model.tradeCode, model.direction, model.kpbz, model.volume, model.operator, model.value,
                model.limitPriceType, model.limitPrice, model.limitPriceOffset, model.timeCondition, model.source,
                model.id, callback);
    }

    public static void deleteLineTrade(String id, TJDRequestCallback callback) {
        // The id is handed unchanged to the bound-account manager.
        PbBindAccountManager.getInstance().postDeleteTJD(id, callback);
    }

    /**
     * The running line trade of a contract, or null when it has none.
     */
    public static void getUntriggerLineTrades(PbCodeInfo codeInfo, OnLineTradeReturn callback) {
        PbBindAccountManager.getInstance().queryUnTriggeredLine(new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
                PbLineTradeModel model = null;
                // Only the first returned item is used, and only if it is a line trade model. An
                // empty answer still reports success, with a null model.
                if (list != null && !list.isEmpty() && list.get(0) instanceof PbLineTradeModel) {
                    model = (PbLineTradeModel) list.get(0);
                    model.setEmpty(false);
                }
                callback.onReturn(true, model);
            }

            @Override
            public void onQueryError(Throwable error) {
                // A query error reports failure with null, and the error itself is dropped. The
                // callback is called without a null check, so one must be given.
                callback.onReturn(false, null);
            }
        }, PbTradeUtils.getTradeStockCode(codeInfo));
    }

    public static void getUntriggerZSZY(PbCodeInfo codeInfo, OnListReturn callback) {
        PbBindAccountManager.getInstance().queryUnTriggeredZSZY(listQuery(callback), PbTradeUtils.getTradeStockCode(codeInfo));
    }

    public static void getUntriggerTJD(PbCodeInfo codeInfo, OnListReturn callback) {
        PbBindAccountManager.getInstance().queryUnTriggeredTJD(listQuery(callback), PbTradeUtils.getTradeStockCode(codeInfo));
    }

    /**
     * The live prices of the trailing stops whose ids are listed, comma separated.
     */
    public static void getSimpleZSZY(PbCodeInfo codeInfo, String ids, OnListReturn callback) {
        PbBindAccountManager.getInstance().querySimpleZSZY(listQuery(callback), ids);
    }

    /**
     * Wraps a list callback: a successful query passes its list on unchanged, while an error
     * passes false and null.
     */
    private static OnQueryInterface listQuery(OnListReturn callback) {
        return new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
                callback.onReturn(true, list);
            }

            @Override
            public void onQueryError(Throwable error) {
                callback.onReturn(false, null);
            }
        };
    }
}
