/*
 * Static getters turn fixed dp sizes into pixels through PbViewTools and read colours from the
 * PbThemeManager singleton on every call, so a theme switch shows on the next call and nothing is
 * cached. Several getters alias others: volume and TJD buy/sell colours follow the candle colours,
 * and title colours follow the curve colours, so changing one changes its dependents. The
 * sub-chart count comes from the settings screen on every call.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;

import com.galrero.pbmobile.settings.PbSubViewSettingActivity;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Sizes, colours and limits shared by the chart views. Colours are theme keys with a fallback, so
 * a theme without a key still draws.
 */
public class PbFFConstants {
    /** Touch band (px) around an entrust line of line trading. */
    public static final int LINE_TRADE_DISTANCE = 60;
    /** Share of an indicator's range kept free above and below the curves. */
    public static final double index_kline_scale_rate = 0.95;
    /** Smallest price movement taken as valid. */
    public static final double min_valid_value = 0.0000001;

    private static int color(String key, int fallback) {
        return PbThemeManager.getInstance().getColorById(key, fallback);
    }

    /**
     * True only for the day, week and month K-line cycles; every other cycle gives false.
     */
    public static boolean isDayCycle(int cycle) {
        return cycle == PbViewTools.VIEW_KLINE_DAY || cycle == PbViewTools.VIEW_KLINE_WEEK
                || cycle == PbViewTools.VIEW_KLINE_MONTH;
    }

    /**
     * Font sizes come back in pixels as floats, except getTJDFontSize, which returns an int.
     */
    public static float getFont(Context context) {
        return PbViewTools.dip2pxF(context, 10);
    }

    public static float getLandFont(Context context) {
        return PbViewTools.dip2pxF(context, 11);
    }

    public static float getCountFont(Context context) {
        return PbViewTools.dip2pxF(context, 9);
    }

    public static int getTJDFontSize(Context context) {
        return PbViewTools.dip2px(context, 10);
    }

    public static int getHorizontalMargin(Context context) {
        return PbViewTools.dip2px(context, 2);
    }

    public static int getVerticalMargin(Context context) {
        return PbViewTools.dip2px(context, 2);
    }

    public static int getTitleAreaPadding(Context context) {
        return PbViewTools.dip2px(context, 6);
    }

    public static int getIndexTitlePadding(Context context) {
        return PbViewTools.dip2px(context, 5);
    }

    public static float getDefaultKlineWidth(Context context) {
        return PbViewTools.dip2pxF(context, 6);
    }

    /**
     * Bounds on the K-line bar width in pixels, 1 to 30 dp; the 6 dp default from
     * getDefaultKlineWidth lies between them. These two use the overloads without a context.
     */
    public static float getMaxKlineWidth() {
        return PbViewTools.dip2pxF(30);
    }

    public static float getMinKlineWidth() {
        return PbViewTools.dip2pxF(1);
    }

    public static float getMagnifierKLineItemWidth(Context context) {
        return PbViewTools.dip2pxF(context, 8);
    }

    public static float getMagnifierTrendItemWidth(Context context) {
        return PbViewTools.dip2pxF(context, 3);
    }

    public static int getLoupeTouchPointPadding(Context context) {
        return PbViewTools.dip2px(context, 40);
    }

    public static int getPinDistance(Context context) {
        return PbViewTools.dip2px(context, 20);
    }

    public static float getMinMoveDistanceY(Context context) {
        return PbViewTools.dip2pxF(context, 10);
    }

    public static float getLineTradeTouchDistance(Context context) {
        return PbViewTools.dip2pxF(context, 15);
    }

    /**
     * Returns dp, not pixels, unlike the size getters around it, so callers must convert it.
     */
    public static int getIconWidthDP() {
        return 20;
    }

    /** Height of the main chart in units of one sub chart. */
    public static float getMainSubViewHeightRatio() {
        return 3.0f;
    }

    public static float getLandMainSubHeightRation() {
        return 0.25f;
    }

    /**
     * The default of 1 sub chart lies within this maximum of 3.
     */
    public static int getMaxSubViewNum() {
        return 3;
    }

    public static int getDefaultSubViewNum() {
        return 1;
    }

    /** The sub chart count the user chose in the settings. */
    public static int getSubViewNum() {
        // The setting is stored as text. Anything unparsable, including null, which parseInt
        // rejects with NumberFormatException, gives the default of 1. A parsed value is returned
        // as is, without clamping to getMaxSubViewNum.
        try {
            return Integer.parseInt(PbSubViewSettingActivity.getSubViewNum());
        } catch (NumberFormatException e) {
            return getDefaultSubViewNum();
        }
    }

    public static int getTitleNumInIndexSelectionRect() {
        return 6;
    }

    /** 0: day session, 1: night session. */
    public static int getDefaultNightMode() {
        return 0;
    }

    /** Night session runs from 21:00 to 03:00 (hours). */
    public static int getNightMarketStartTime() {
        // The session crosses midnight, so the end hour 3 is below the start hour 21. A test for
        // being inside must wrap: hour 23 or hour 1 is in, hour 12 is out.
        return 21;
    }

    public static int getNightMarketEndTime() {
        return 3;
    }

    public static int[] getCurveColors() {
        // Builds a new array on every call, filled in key order c_9_1 to c_9_6, so a caller may
        // change it without affecting other callers.
        return new int[]{color("c_9_1", 0xFFFFA500), color("c_9_2", 0xFF1E90FF), color("c_9_3", 0xFFDA70D6),
                color("c_9_4", 0xFF32CD32), color("c_9_5", 0xFFFF4500), color("c_9_6", 0xFF808080)};
    }

    public static int[] getTitleColors() {
        // Same sequence as the curve colours, so title i is drawn in the colour of curve i.
        return getCurveColors();
    }

    public static int getBackgroundBorderColor() {
        return color("c_8_1", 0xFFDDDDDD);
    }

    public static int getBaseLineColor() {
        return color("c_8_2", 0xFFE5E5E5);
    }

    public static int getBaseCenterLineColor() {
        return color("c_8_3", 0xFFCCCCCC);
    }

    public static int getBaseKlineColor() {
        return color("c_8_4", 0xFFE5E5E5);
    }

    public static int getRuleLineColor() {
        return color("c_8_5", 0xFF888888);
    }

    public static int getCrossStarColor() {
        return color("c_8_6", 0xFF666666);
    }

    public static int getDividerPriceColor() {
        return color("c_8_7", 0xFF999999);
    }

    public static int getZDCenterTextColor() {
        return color("c_1_2", 0xFF999999);
    }

    public static int getDayNightCoverColor() {
        return color("c_8_8", 0x10000000);
    }

    public static int getDayNightTextColor() {
        return color("c_1_2", 0xFF999999);
    }

    public static int getIndexTitleColor() {
        return color("c_1_6", 0xFF333333);
    }

    public static int getTitleParamsColor() {
        return color("c_1_2", 0xFF999999);
    }

    public static int getLoupeBorderColor() {
        return color("c_8_9", 0xFF999999);
    }

    public static int getLoupePriceBGColor() {
        return color("c_8_10", 0xFF4C4C4C);
    }

    public static int getTrendCurveColor() {
        return color("c_9_7", 0xFF3A7BD5);
    }

    public static int getStockTrendCurveColor() {
        return color("c_9_8", 0xFFFFA500);
    }

    public static int getTrendAverageCurveColor() {
        return color("c_9_9", 0xFFFFB400);
    }

    public static int getTrendFillColor() {
        return color("c_9_10", 0x203A7BD5);
    }

    public static int getTrendVolumeColor1() {
        // Volume colours 1 and 2 follow the yang and yin candle colours.
        return getYangCandleColor();
    }

    public static int getTrendVolumeColor2() {
        return getYinCandleColor();
    }

    public static int getTrendVolumeColor3() {
        return color("c_1_2", 0xFF999999);
    }

    public static int getYangCandleColor() {
        // Shares key c_1_2 with several text colours and differs only in its fallback, so whenever
        // the theme defines that key they all draw in the same colour.
        return color("c_1_2", 0xFFF24957);
    }

    public static int getYinCandleColor() {
        return color("c_1_3", 0xFF1DBF60);
    }

    public static int getTJDBuyRectColor() {
        // TJD buy and sell rectangles follow the yang and yin candle colours.
        return getYangCandleColor();
    }

    public static int getTJDSellRectColor() {
        return getYinCandleColor();
    }

    public static int getTJDOffsetRectColor() {
        return color("c_9_11", 0xFF3A7BD5);
    }

    public static int getTJDCircleColor() {
        return color("c_7_1", 0xFFFFFFFF);
    }
}
