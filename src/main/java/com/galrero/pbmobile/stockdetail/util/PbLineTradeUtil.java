package com.galrero.pbmobile.stockdetail.util;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;

import java.util.ArrayList;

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
}
