/*
 * Settings come from two places: fixed values read from the configuration JSON through the base
 * class, and order-book flags the user chooses, kept in the app's preferences under fixed keys.
 * The JSON is read once, when the singleton is first built, using PbGlobalData's context. If that
 * context is still null then, every read returns its default until reloadConfig runs. Preference
 * reads and writes go straight to PbPreferenceEngine each time, with nothing cached here.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

/**
 * Singleton over PbHQConfig.json: quote markets per login type, trading-status texts, outer-market
 * quote purchase links and the flow-price refresh interval. The order-book (wudang) open flags are
 * the user's and live in preferences.
 */
public class PbHQConfigJson extends PbConfigBaseJson {
    private static final String FILE_NAME = "PbHQConfig.json";
    private static final String PREF_SHOW_WUDANG = "hq_show_wudang_price";
    private static final String PREF_WUDANG_OPEN_TREND = "hq_wudang_open_trend";
    private static final String PREF_WUDANG_OPEN_KLINE = "hq_wudang_open_kline";

    private static PbHQConfigJson instance = null;

    /**
     * Made on first use with the global context of that moment.
     */
    public static PbHQConfigJson getInstance() {
        if (instance == null) {
            instance = new PbHQConfigJson(PbGlobalData.getInstance().getContext(), FILE_NAME);
        }
        return instance;
    }

    private PbHQConfigJson(Context context, String fileName) {
        super(context, fileName);
    }

    public void reloadConfig() {
        super.reloadConfig(FILE_NAME);
    }

    public ArrayList<String> getStockMarkets() {
        return readStringList("stockMarkets");
    }

    public ArrayList<String> getOptionMarkets() {
        return readStringList("optionMarkets");
    }

    /**
     * A missing key or non-array value gives an empty list. Null items are skipped, and other
     * items become their toString text, so a number 101 becomes "101".
     */
    private ArrayList<String> readStringList(String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = readSectionJSONArray(key);
        if (array != null) {
            for (Object item : array) {
                if (item != null) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    /**
     * The text shown before the update time for a trading-status code; the code itself when the
     * file has no text for it.
     */
    public String getTradeStatus(String status) {
        // The status code is both the field name inside the tradeStatus section and the fallback
        // value.
        return readFieldString("tradeStatus", status, status);
    }

    /**
     * Seconds; 0 when not configured.
     */
    public int getFlowPriceRequestIntervals() {
        // An empty or missing value gives 0.
        return readSectionInt("flowPriceRequestIntervals", 0);
    }

    public String getWaiPanBuyHQBtnTitle() {
        return readFieldString("waipan", "buyHQBtnTitle", "");
    }

    public String getWaiPanBuyHQUrl() {
        return readFieldString("waipan", "buyHQUrl", "");
    }

    public String getWaiPanRegisterBtnTitle() {
        return readFieldString("waipan", "registerBtnTitle", "");
    }

    public String getWaiPanRegisterHqUrl() {
        return readFieldString("waipan", "registerHqUrl", "");
    }

    /**
     * Defaults to true when the user has never set it.
     */
    public boolean getShowWudangPricePrefSetting() {
        return PbPreferenceEngine.getInstance().getBoolean(PbGlobalData.getInstance().getAppPreferenceName(), PREF_SHOW_WUDANG, true);
    }

    public void setShowWudangPricePrefSetting(boolean show) {
        PbPreferenceEngine.getInstance().saveBoolean(PbGlobalData.getInstance().getAppPreferenceName(), PREF_SHOW_WUDANG, show);
    }

    /**
     * The trend chart and the kline chart each keep their own flag; both default to true.
     */
    public boolean isShowWuDangFromPrefSetting(boolean isTrend) {
        return PbPreferenceEngine.getInstance().getBoolean(PbGlobalData.getInstance().getAppPreferenceName(),
                isTrend ? PREF_WUDANG_OPEN_TREND : PREF_WUDANG_OPEN_KLINE, true);
    }

    public void setWudangOpenToPrefSetting(boolean open, boolean isTrend) {
        PbPreferenceEngine.getInstance().saveBoolean(PbGlobalData.getInstance().getAppPreferenceName(),
                isTrend ? PREF_WUDANG_OPEN_TREND : PREF_WUDANG_OPEN_KLINE, open);
    }
}
