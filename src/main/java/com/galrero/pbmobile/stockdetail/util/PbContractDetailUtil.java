/*
 * Keeps the contract detail screen's display settings in the "MySettingConfig" preference file and
 * supplies small derived values. These include icon and background resources, position direction
 * text, display names of the line-trade defaults stored by PbLineTradeUtil, and time-zone
 * corrections of trend and deal times. Reads fall back to fixed defaults when a key was never
 * written: landscape sub view shown, band high/low off with rate 10, multi K-line gear 2, and the
 * default candle width. Time shifting happens only when global time-zone support is on and the
 * contract's market info is known, and it edits the passed records in place.
 */
package com.galrero.pbmobile.stockdetail.util;

import android.content.Context;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Settings and small helpers of the contract detail screen.
 */
public class PbContractDetailUtil {

    private static final String CONFIG = "MySettingConfig";
    private static final String KEY_LAND_SUB_VIEW = "landscape_sub_view_show";
    /**
     * Stored as text; getKLineWidthAfterScale parses it back and clamps it.
     */
    private static final String KEY_KLINE_WIDTH = "kline_width_after_scale";
    private static final String KEY_MULTI_KLINE_GEAR = "multi_kline_width_gear";
    private static final String KEY_MULTI_KLINE_WIDTH = "multi_kline_width_after_adjust";
    private static final int DEFAULT_BAND_RATE = 10;

    public static boolean isLandscapeSubViewShow() {
        return PbPreferenceEngine.getInstance().getBoolean(CONFIG, KEY_LAND_SUB_VIEW, true);
    }

    public static void openLandscapeSubView() {
        PbPreferenceEngine.getInstance().saveBoolean(CONFIG, KEY_LAND_SUB_VIEW, true);
    }

    public static void closeLandscapeSubView() {
        PbPreferenceEngine.getInstance().saveBoolean(CONFIG, KEY_LAND_SUB_VIEW, false);
    }

    /**
     * Read under the keys the band setting screen writes.
     */
    public static boolean isBandHighLowPriceOpen() {
        return PbPreferenceEngine.getInstance().getBoolean(CONFIG, "BandHighLowPriceSetting", false);
    }

    public static int getBandHighLowPriceBandRate() {
        return PbPreferenceEngine.getInstance().getInt(CONFIG, "band_highlow_rate_value", DEFAULT_BAND_RATE);
    }

    public static void saveKLineWidthAfterScale(float width) {
        PbPreferenceEngine.getInstance().saveString(CONFIG, KEY_KLINE_WIDTH, String.valueOf(width));
    }

    /**
     * The candle width the user last zoomed to, within the allowed range; the default width before
     * any zoom.
     */
    public static float getKLineWidthAfterScale(Context context) {
        // Starting from the default means a missing or empty saved value still gives a width.
        float width = PbFFConstants.getDefaultKlineWidth(context);
        String saved = PbPreferenceEngine.getInstance().getString(CONFIG, KEY_KLINE_WIDTH, "");
        try {
            if (saved != null && !saved.isEmpty()) {
                width = Float.parseFloat(saved);
            }
        } catch (NumberFormatException e) {
            // An unparsable saved value returns the default width without clamping.
            return width;
        }
        // Clamped into the min..max range; e.g. if the max were 40, a saved 100 would give 40.
        return Math.max(PbFFConstants.getMinKlineWidth(), Math.min(PbFFConstants.getMaxKlineWidth(), width));
    }

    public static int getMultiKLineWidthGear() {
        return PbPreferenceEngine.getInstance().getInt(CONFIG, KEY_MULTI_KLINE_GEAR, 2);
    }

    public static void saveMultiKLineWidthGear(int gear) {
        PbPreferenceEngine.getInstance().saveInt(CONFIG, KEY_MULTI_KLINE_GEAR, gear);
    }

    public static void saveMultiKLineWidthAfterAdjust(int widthPx) {
        PbPreferenceEngine.getInstance().saveInt(CONFIG, KEY_MULTI_KLINE_WIDTH, widthPx);
    }

    public static int getBaoIconResId() {
        return R.drawable.pb_position_bao;
    }

    public static int getBeiIconResId() {
        return R.drawable.pb_position_beidui;
    }

    public static int getQiIconResId() {
        return R.drawable.pb_position_qi;
    }

    public static int getMoreBackgroundResId() {
        // The black theme gets its own menu background; all other themes share the default one.
        return PbThemeManager.getInstance().isBlackTheme() ? R.drawable.pb_detail_more_menu_bg_black : R.drawable.pb_detail_more_menu_bg;
    }

    /**
     * Direction text of a position: long/short for futures, right/duty for options, followed by
     * "今" or "昨" where the market closes today's and older positions apart (field 742: 2 today,
     * 1 older).
     */
    public static String getJzFlagStr(boolean isBuy, boolean isOption, String market, JSONObject position) {
        String str;
        if (isOption) {
            str = isBuy ? "权" : "义";
        } else {
            str = isBuy ? "多" : "空";
        }
        // The 今/昨 suffix needs both position data and a market that closes today's and older
        // positions apart. For example, a futures buy with 742 set to "2" gives "多今", while any
        // other value of 742 leaves "多".
        if (position != null && PbTradeData.IsTradeMarketSupportPingJin(market)) {
            String jzbz = position.getAsString("742");
            if ("2".equals(jzbz)) {
                str += "今";
            } else if ("1".equals(jzbz)) {
                str += "昨";
            }
        }
        return str;
    }

    /**
     * Name of the default order price of line trades; with shortName, without the word "价".
     */
    public static String getLineTradePrice(boolean shortName) {
        String name = getItemName(PbLineTradeUtil.getPriceItems(), PbLineTradeUtil.getDefaultWTPrice());
        // e.g. id "1" names "对手价": the full form keeps it and the short form drops the last
        // character, giving "对手". A name lacking "价" gets it appended only in the full form.
        if (!shortName && !name.endsWith("价")) {
            name += "价";
        } else if (shortName && name.endsWith("价")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    public static String getLineTradeValidTime() {
        return getItemName(PbLineTradeUtil.getValidItems(), PbLineTradeUtil.getDefaultValidTime());
    }

    /**
     * Ids match ignoring case. An unknown or null id falls back to the first item's name, and only
     * a null or empty list gives "".
     */
    private static String getItemName(ArrayList<PbChoiceItem> items, String id) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        for (PbChoiceItem item : items) {
            if (item.itemId.equalsIgnoreCase(id)) {
                return item.itemName;
            }
        }
        return items.get(0).itemName;
    }

    /**
     * Moves trend times (hhmm) of an outer-market contract from its market's zone to UTC+8 when
     * the time zone setting is on.
     */
    public static void changeTrendTimeZone(PbStockRecord record, ArrayList<PbTrendRecord> trends) {
        int hours = getZoneShift(record);
        // A zero shift means the setting is off, the market is unknown, or the market is already
        // in UTC+8.
        if (hours == 0 || trends == null) {
            return;
        }
        for (PbTrendRecord trend : trends) {
            // hourUnit 100 splits hhmm into hour and minutes.
            trend.time = shiftTime(trend.time, hours, 100);
        }
    }

    /**
     * The same for deal times (hhmmss).
     */
    public static void changeDetailTimeZone(PbStockRecord record, ArrayList<PbDealRecord> deals) {
        int hours = getZoneShift(record);
        if (hours == 0 || deals == null) {
            return;
        }
        for (PbDealRecord deal : deals) {
            // hourUnit 10000 splits hhmmss into hour and minutes-with-seconds.
            deal.time = shiftTime(deal.time, hours, 10000);
        }
    }

    private static int getZoneShift(PbStockRecord record) {
        if (record == null || !PbGlobalData.getInstance().isTimeZoneSupport()) {
            return 0;
        }
        PbMarketInfoRecord info = PbHQDataManager.getInstance().getMarketInfoByMarket(record.MarketID);
        // a failed look-up gives an empty record, which has no code
        if (info == null || info.Code == null || info.Code.isEmpty()) {
            return 0;
        }
        // Hours to add to reach UTC+8; e.g. a market at UTC-5 gives 13, and one at UTC+9 gives -1.
        return 8 - info.TimeZone;
    }

    /**
     * Only the hour moves and wraps into 0..23, with no carry to the date. For example, 2130
     * (hhmm) shifted by +13 becomes 1030, and 0030 shifted by -1 becomes 2330.
     */
    private static int shiftTime(int time, int hours, int hourUnit) {
        int hour = time / hourUnit;
        int rest = time % hourUnit;
        // Adding 24 after the first modulo turns the negative remainder of a negative shift into a
        // valid hour.
        hour = ((hour + hours) % 24 + 24) % 24;
        return hour * hourUnit + rest;
    }
}
