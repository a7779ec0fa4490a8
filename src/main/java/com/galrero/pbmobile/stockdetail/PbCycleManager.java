/*
 * Each instance is bound to one kind and reads keys named "cycle_<section>_<kind>". The common
 * list comes from the saved value or the kind's defaults. The hidden list comes from the saved
 * value or is empty, and it is always empty for "multi". The more list holds every entry of
 * ALL_CYCLES that is neither common nor hidden, in saved order, with unsaved cycles appended.
 * Every getter re-reads preferences, so a save takes effect on the next read. Callers pass saved
 * lists as comma-separated view types.
 */
package com.galrero.pbmobile.stockdetail;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * The cycles a detail screen offers, per market kind ("QH", "WP", "GJS", "GP", "ZS", "QQ",
 * "multi"): the common ones shown in the cycle bar, the "more" ones in its pop-up and the hidden
 * ones. The order is kept as comma separated view types in "MySettingConfig".
 */
public class PbCycleManager {

    private static final String CONFIG = "MySettingConfig";

    /**
     * Common default for every kind except "multi" and "QQ".
     */
    private static final int[] DEFAULT_COMMON = {PbViewTools.VIEW_TRENDLINE, PbViewTools.VIEW_KLINE_DAY,
            PbViewTools.VIEW_KLINE_5M, PbViewTools.VIEW_KLINE_60M};
    /**
     * "QQ" is the only kind that offers the gain/loss view.
     */
    private static final int[] DEFAULT_COMMON_QQ = {PbViewTools.VIEW_TRENDLINE, PbViewTools.VIEW_GAINLOSSVIEW,
            PbViewTools.VIEW_KLINE_DAY, PbViewTools.VIEW_KLINE_5M};
    private static final int[] DEFAULT_COMMON_MULTI = {PbViewTools.VIEW_TRENDLINE, PbViewTools.VIEW_KLINE_DAY,
            PbViewTools.VIEW_KLINE_5M, PbViewTools.VIEW_KLINE_15M, PbViewTools.VIEW_KLINE_60M};
    /**
     * Every cycle the bar can offer; cycles not in any saved list are added to "more" in this
     * order.
     */
    private static final int[] ALL_CYCLES = {PbViewTools.VIEW_TRENDLINE, PbViewTools.VIEW_GAINLOSSVIEW,
            PbViewTools.VIEW_KLINE_DAY, PbViewTools.VIEW_KLINE_5M, PbViewTools.VIEW_KLINE_60M,
            PbViewTools.VIEW_KLINE_1M, PbViewTools.VIEW_KLINE_3M, PbViewTools.VIEW_KLINE_10M,
            PbViewTools.VIEW_KLINE_15M, PbViewTools.VIEW_KLINE_30M, PbViewTools.VIEW_KLINE_120M,
            PbViewTools.VIEW_KLINE_180M, PbViewTools.VIEW_KLINE_240M, PbViewTools.VIEW_KLINE_WEEK,
            PbViewTools.VIEW_KLINE_MONTH, PbViewTools.VIEW_KLINE_SEASON, PbViewTools.VIEW_KLINE_YEAR};
    /**
     * A fixed list for technical signals that saved settings do not change.
     */
    private static final int[] SIGNAL_CYCLES = {PbViewTools.VIEW_KLINE_1M, PbViewTools.VIEW_KLINE_5M,
            PbViewTools.VIEW_KLINE_15M, PbViewTools.VIEW_KLINE_30M, PbViewTools.VIEW_KLINE_60M,
            PbViewTools.VIEW_KLINE_DAY};

    private final String type;

    public PbCycleManager(String type) {
        // A null kind is treated as "", which gives keys such as "cycle_common_".
        this.type = type == null ? "" : type;
    }

    public static ArrayList<PbCycleBean> getTechSignalCycles() {
        ArrayList<PbCycleBean> cycles = new ArrayList<>();
        for (int viewType : SIGNAL_CYCLES) {
            cycles.add(new PbCycleBean(viewType));
        }
        return cycles;
    }

    private boolean isMulti() {
        return "multi".equals(type);
    }

    private boolean hasGainLoss() {
        return "QQ".equals(type);
    }

    private ArrayList<Integer> defaultCommon() {
        // "multi" takes the five-entry default, "QQ" its own four, and any other kind
        // DEFAULT_COMMON.
        int[] defaults = isMulti() ? DEFAULT_COMMON_MULTI : (hasGainLoss() ? DEFAULT_COMMON_QQ : DEFAULT_COMMON);
        ArrayList<Integer> list = new ArrayList<>();
        for (int viewType : defaults) {
            list.add(viewType);
        }
        return list;
    }

    private ArrayList<Integer> read(String key, ArrayList<Integer> defaults) {
        // A missing key means never saved, so the defaults apply. A saved empty string gives an
        // empty list, which lets the user clear a section.
        if (!PbPreferenceEngine.getInstance().containsKey(CONFIG, key)) {
            return defaults;
        }
        ArrayList<Integer> list = new ArrayList<>();
        String saved = PbPreferenceEngine.getInstance().getString(CONFIG, key, "");
        if (TextUtils.isEmpty(saved)) {
            return list;
        }
        for (String item : saved.split(",")) {
            try {
                // Items are trimmed, non-numbers are skipped and repeats are dropped; "5, x,5,7"
                // reads as [5, 7].
                int viewType = Integer.parseInt(item.trim());
                if (!list.contains(viewType)) {
                    list.add(viewType);
                }
            } catch (NumberFormatException e) {
                // a damaged entry is skipped
            }
        }
        return list;
    }

    private String key(String section) {
        return "cycle_" + section + "_" + type;
    }

    private ArrayList<Integer> commonTypes() {
        return read(key("common"), defaultCommon());
    }

    private ArrayList<Integer> hiddenTypes() {
        // "multi" has no hidden section, so any saved hidden value is ignored.
        if (isMulti()) {
            return new ArrayList<>();
        }
        return read(key("hidden"), new ArrayList<Integer>());
    }

    private ArrayList<Integer> moreTypes() {
        ArrayList<Integer> common = commonTypes();
        ArrayList<Integer> hidden = hiddenTypes();
        ArrayList<Integer> rest = new ArrayList<>();
        for (int viewType : ALL_CYCLES) {
            // Kinds other than "QQ" never offer the gain/loss view.
            if (viewType == PbViewTools.VIEW_GAINLOSSVIEW && !hasGainLoss()) {
                continue;
            }
            if (!common.contains(viewType) && !hidden.contains(viewType)) {
                rest.add(viewType);
            }
        }
        // With no saved "more", rest is the answer. With the default common list and nothing
        // hidden, rest for a non-QQ kind is 1M, 3M, 10M, 15M, 30M, 120M, 180M, 240M, week, month,
        // season and year.
        ArrayList<Integer> more = read(key("more"), rest);
        // cycles not yet in any saved section are shown under "more"
        for (int viewType : rest) {
            if (!more.contains(viewType)) {
                more.add(viewType);
            }
        }
        // A cycle also saved in common or hidden is dropped here, so it shows in one section only,
        // and common and hidden win.
        more.removeAll(common);
        more.removeAll(hidden);
        return more;
    }

    private static ArrayList<PbCycleBean> toBeans(ArrayList<Integer> types) {
        ArrayList<PbCycleBean> beans = new ArrayList<>();
        for (int viewType : types) {
            beans.add(new PbCycleBean(viewType));
        }
        return beans;
    }

    private static ArrayList<String> toNames(ArrayList<Integer> types) {
        ArrayList<String> names = new ArrayList<>();
        for (int viewType : types) {
            names.add(PbCycleBean.getCycleName(viewType));
        }
        return names;
    }

    private static ArrayList<Integer> without(ArrayList<Integer> types, int excluded) {
        ArrayList<Integer> list = new ArrayList<>(types);
        // Integer.valueOf makes this remove by value; remove(int) would remove by position
        // instead.
        list.remove(Integer.valueOf(excluded));
        return list;
    }

    public ArrayList<PbCycleBean> getCommonCycles() {
        return toBeans(commonTypes());
    }

    public ArrayList<PbCycleBean> getMoreCycles() {
        return toBeans(moreTypes());
    }

    public ArrayList<PbCycleBean> getHiddenCycles() {
        return toBeans(hiddenTypes());
    }

    public ArrayList<Integer> getCommonCycleTypes() {
        return commonTypes();
    }

    public ArrayList<String> getCommonCycleStrings() {
        return toNames(commonTypes());
    }

    public ArrayList<Integer> getMoreCycleTypes() {
        return moreTypes();
    }

    public ArrayList<String> getMoreCycleStrings() {
        return toNames(moreTypes());
    }

    /**
     * The same lists without the view type a screen cannot show (the landscape option screen has no
     * gain/loss view).
     */
    public ArrayList<Integer> getCommonCycleTypes(int excludedType) {
        // Works on a copy, so the list from commonTypes is left unchanged.
        return without(commonTypes(), excludedType);
    }

    public ArrayList<String> getCommonCycleStrings(int excludedType) {
        return toNames(without(commonTypes(), excludedType));
    }

    public ArrayList<Integer> getMoreCycleTypes(int excludedType) {
        return without(moreTypes(), excludedType);
    }

    public ArrayList<String> getMoreCycleStrings(int excludedType) {
        return toNames(without(moreTypes(), excludedType));
    }

    /**
     * The string is stored unchecked; read parses it later and skips bad items.
     */
    public void saveCommonCycleSetting(String types) {
        PbPreferenceEngine.getInstance().saveString(CONFIG, key("common"), types);
    }

    public void saveMoreCycleSetting(String types) {
        PbPreferenceEngine.getInstance().saveString(CONFIG, key("more"), types);
    }

    public void saveHiddenCycleSetting(String types) {
        PbPreferenceEngine.getInstance().saveString(CONFIG, key("hidden"), types);
    }

    /**
     * No separate storage is needed for "multi", because the kind is already part of the key.
     */
    public void saveMultiCommonCycleSetting(String types) {
        saveCommonCycleSetting(types);
    }

    public void saveMultiMoreCycleSetting(String types) {
        saveMoreCycleSetting(types);
    }
}
