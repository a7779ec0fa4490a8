/*
 * Maps chart view types to their Chinese cycle names through a static table filled once when the
 * class loads. Each bean keeps its name from the moment it is built. Types not in the table get an
 * empty name.
 */
package com.galrero.pbmobile.stockdetail;

import android.util.SparseArray;

import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * One chart cycle of the detail screen: a view type (PbViewTools.VIEW_*) and its name. -1 and -2
 * are the section rows of the cycle settings list.
 */
public class PbCycleBean {

    /**
     * Keyed by PbViewTools view type; a key that is not present returns null, which getCycleName
     * turns into "".
     */
    public static final SparseArray<String> typeMap = new SparseArray<>();

    static {
        typeMap.put(PbViewTools.VIEW_TRENDLINE, "分时");
        typeMap.put(PbViewTools.VIEW_GAINLOSSVIEW, "盈亏");
        typeMap.put(PbViewTools.VIEW_KLINE_DAY, "日K");
        typeMap.put(PbViewTools.VIEW_KLINE_WEEK, "周K");
        typeMap.put(PbViewTools.VIEW_KLINE_MONTH, "月K");
        typeMap.put(PbViewTools.VIEW_KLINE_SEASON, "季K");
        typeMap.put(PbViewTools.VIEW_KLINE_YEAR, "年K");
        typeMap.put(PbViewTools.VIEW_KLINE_1M, "1分");
        typeMap.put(PbViewTools.VIEW_KLINE_3M, "3分");
        typeMap.put(PbViewTools.VIEW_KLINE_5M, "5分");
        typeMap.put(PbViewTools.VIEW_KLINE_10M, "10分");
        typeMap.put(PbViewTools.VIEW_KLINE_15M, "15分");
        typeMap.put(PbViewTools.VIEW_KLINE_30M, "30分");
        typeMap.put(PbViewTools.VIEW_KLINE_60M, "60分");
        typeMap.put(PbViewTools.VIEW_KLINE_120M, "120分");
        typeMap.put(PbViewTools.VIEW_KLINE_180M, "180分");
        typeMap.put(PbViewTools.VIEW_KLINE_240M, "240分");
    }

    public int viewType;
    public String viewTypeString;

    public PbCycleBean(int viewType) {
        this.viewType = viewType;
        // The name is fixed here; assigning viewType later does not update it.
        this.viewTypeString = getCycleName(viewType);
    }

    public static String getCycleName(int viewType) {
        String name = typeMap.get(viewType);
        // For example, VIEW_KLINE_DAY gives "日K", and any unmapped type gives "".
        return name == null ? "" : name;
    }

    public static boolean isQHTrendView(int viewType) {
        // Only the view type is checked, whatever the market.
        return PbViewTools.isTrendViewType(viewType);
    }
}
