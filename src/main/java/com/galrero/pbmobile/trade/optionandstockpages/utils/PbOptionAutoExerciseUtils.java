package com.galrero.pbmobile.trade.optionandstockpages.utils;

import com.galrero.uimanager.data.PbTradeData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Choices of the automatic-exercise page. The counter kind (ppf type 1 to 4) decides which
 * scopes a strategy may have; every kind offers the same two strategies, exercise when the
 * option is in the money by an amount (yuan) or by a percentage.
 */
public class PbOptionAutoExerciseUtils {
    public static final int STRATEGY_AMOUNT = 1;
    public static final int STRATEGY_PERCENT = 2;

    public static final int[] sStrategys_HengSheng = {STRATEGY_AMOUNT, STRATEGY_PERCENT};
    public static final int[] sStrategys_DingDian = {STRATEGY_AMOUNT, STRATEGY_PERCENT};
    public static final int[] sStrategys_JinShiDa = {STRATEGY_AMOUNT, STRATEGY_PERCENT};
    public static final int[] sStrategys_JinZheng = {STRATEGY_AMOUNT, STRATEGY_PERCENT};

    /** Scopes: 1 market and type, 3 underlying, 4 contract, 5 account, 6 whole market. */
    public static final int[] sStrategyScopes_HengSheng = {4, 6};
    public static final int[] sStrategyScopes_DingDian = {4, 3, 5};
    public static final int[] sStrategyScopes_JinShiDa = {5};
    public static final int[] sStrategyScopes_JinZheng = {1, 4};

    public static final String[] sMarketCodes = {"SHQQ-A", "SZQQ-A"};
    private static final String[] sMarketNames = {"上证", "深证"};
    public static final String[] sOptionTypes = {"C", "P"};
    public static final String[] sOptionTypeNames = {"认购", "认沽"};

    /**
     * 1 HengSheng, 2 DingDian, 3 JinShiDa, 4 JinZheng, from the counter kind reported at login
     * (its number or its name); 0 when unknown.
     */
    public static int getJygtByPPFType(String jygt) {
        if (jygt == null) {
            return 0;
        }
        String kind = jygt.trim().toUpperCase(Locale.ROOT);
        if (kind.equals("1") || kind.contains("HS") || kind.contains("恒生")) {
            return 1;
        }
        if (kind.equals("2") || kind.contains("DD") || kind.contains("顶点")) {
            return 2;
        }
        if (kind.equals("3") || kind.contains("JSD") || kind.contains("金仕达")) {
            return 3;
        }
        if (kind.equals("4") || kind.contains("JZ") || kind.contains("金证")) {
            return 4;
        }
        return 0;
    }

    public static String getMarketCode(int index) {
        return index >= 0 && index < sMarketCodes.length ? sMarketCodes[index] : sMarketCodes[0];
    }

    public static String getMarketName(int index) {
        return index >= 0 && index < sMarketNames.length ? sMarketNames[index] : sMarketNames[0];
    }

    public static ArrayList<String> getMarketNames() {
        return new ArrayList<String>(Arrays.asList(sMarketNames));
    }

    public static ArrayList<String> getOptionTypeNames() {
        return new ArrayList<String>(Arrays.asList(sOptionTypeNames));
    }

    /**
     * Exchange name of an underlying given by its quote market.
     */
    public static String getTargetMarketName(short hqMarket) {
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(hqMarket, (short) 0);
        if (tradeMarket != null && tradeMarket.startsWith("SZ")) {
            return sMarketNames[1];
        }
        return sMarketNames[0];
    }

    public static String getStrategyName(int strategy) {
        switch (strategy) {
            case STRATEGY_AMOUNT:
                return "实值金额";
            case STRATEGY_PERCENT:
                return "实值比例";
            default:
                return "";
        }
    }

    /** The name of a strategy code as the counter returns it (text). */
    public static String getStrategyName(String strategy) {
        return getStrategyName((int) com.galrero.commutils.strbuf.PbSTD.StringToValue(strategy));
    }

    public static boolean isStrategyPercent(int strategy) {
        return strategy == STRATEGY_PERCENT;
    }

    /**
     * Text before the value field, e.g. "实值≥" then the amount.
     */
    public static String getPrefixByStrategy(int strategy) {
        return strategy == STRATEGY_AMOUNT || strategy == STRATEGY_PERCENT ? "实值≥" : "";
    }

    public static String getStrategyScopeName(int scope) {
        switch (scope) {
            case 1:
                return "市场和类型";
            case 3:
                return "标的";
            case 4:
                return "合约";
            case 5:
                return "账户";
            case 6:
                return "全市场";
            default:
                return "";
        }
    }
}
