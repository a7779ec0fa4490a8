package com.galrero.pbmobile.utils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * Chart and trade display settings kept in the "MySettingConfig" preferences.
 */
public class PbSettingDataManager {
    private static final String PREF_FILE = "MySettingConfig";
    private static final String KEY_KLINE_FORM = "PREF_KEY_KLINE_FORM_TYPE";
    private static final String KEY_RIGHT_CJ_DETAIL = "PREF_KEY_RIGHT_CJ_DETAIL_INDEX";
    private static final String KEY_QH_KMKM_PRICE = "PREF_KEY_QH_KMKM_PRICE_INDEX";
    private static final String KEY_GPQQ_KMKM_PRICE = "PREF_KEY_GPQQ_KMKM_PRICE_INDEX";
    private static final String KEY_QH_TRADE_TAB_AUTO = "PREF_KEY_QH_TRADE_TAB_AUTO";

    /** order of the deal details beside the chart: 0 newest on top, 1 newest at the bottom */
    public static String[] sRightCjDetail = {"从上至下", "从下至上"};
    /** price of the quick buy/sell buttons for futures */
    public static String[] sKmkmPriceTypesQH = {"对手价", "最新价", "挂单价", "对手价超一", "停板价"};
    /** price of the quick buy/sell buttons for stock options */
    public static String[] sKmkmPriceTypesGPQQ = {"对手价", "最新价", "挂单价", "对手价超一"};

    /** CANDLE, CLOSE, BAR or TOWER */
    public static String getKlineFormType() {
        return PbPreferenceEngine.getInstance().getString(PREF_FILE, KEY_KLINE_FORM, "CANDLE");
    }

    public static void saveKlineFormType(String type) {
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_KLINE_FORM, type);
    }

    public static int getRightCjDetailIndex() {
        return index(KEY_RIGHT_CJ_DETAIL, sRightCjDetail.length);
    }

    public static void saveRightCjDetailIndex(int index) {
        PbPreferenceEngine.getInstance().saveInt(PREF_FILE, KEY_RIGHT_CJ_DETAIL, index);
    }

    public static int getQhKmkmPriceIndex() {
        return index(KEY_QH_KMKM_PRICE, sKmkmPriceTypesQH.length);
    }

    public static void saveQhKmkmPrice(int index) {
        PbPreferenceEngine.getInstance().saveInt(PREF_FILE, KEY_QH_KMKM_PRICE, index);
    }

    public static int getGPQQKmkmPriceIndex() {
        return index(KEY_GPQQ_KMKM_PRICE, sKmkmPriceTypesGPQQ.length);
    }

    public static void saveGPQQKmkmPrice(int index) {
        PbPreferenceEngine.getInstance().saveInt(PREF_FILE, KEY_GPQQ_KMKM_PRICE, index);
    }

    /** whether the futures order page picks its open/close tab by itself */
    public static boolean isQhTradeTabAuto() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, KEY_QH_TRADE_TAB_AUTO, false);
    }

    public static void setQhTradeTabAuto(boolean auto) {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, KEY_QH_TRADE_TAB_AUTO, auto);
    }

    private static int index(String key, int count) {
        int index = PbPreferenceEngine.getInstance().getInt(PREF_FILE, key, 0);
        return index >= 0 && index < count ? index : 0;
    }
}
