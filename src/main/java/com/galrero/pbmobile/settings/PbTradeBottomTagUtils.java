/*
 * Keeps the order of the futures order panel's bottom tabs as comma-joined names in preferences.
 * getBottomStrings keeps saved names that are known, drops unknown and repeated ones, then appends
 * each missing known name in NAMES order, so the result always holds all six names exactly once.
 * getTradeBottoms turns that order into BottomTag objects whose tag is the name's index in NAMES.
 */
package com.galrero.pbmobile.settings;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs under the futures order panel (positions, cancellable, orders, deals, watch list,
 * ticks) in the order the user arranged them.
 */
public class PbTradeBottomTagUtils {
    private static final String PREF_FILE = "MySettingConfig";
    private static final String PREF_KEY = "PREF_KEY_QH_TRADE_BOTTOM_TAGS";

    /**
     * A name's index here is its tag, so reordering this array changes which page each tab opens.
     */
    private static final String[] NAMES = {"持仓", "可撤", "委托", "成交", "自选", "明细"};

    public static class BottomTag {
        /** the page the tab shows: 0 positions, 1 cancellable, 2 orders, 3 deals, 4 watch list, 5 ticks */
        public int tag;
        public String name;

        BottomTag(int tag, String name) {
            this.tag = tag;
            this.name = name;
        }
    }

    public static ArrayList<BottomTag> getTradeBottoms() {
        ArrayList<BottomTag> tags = new ArrayList<BottomTag>();
        for (String name : getBottomStrings()) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    tags.add(new BottomTag(i, name));
                }
            }
        }
        return tags;
    }

    public static ArrayList<String> getBottomStrings() {
        ArrayList<String> names = new ArrayList<String>();
        // No saved value yields the NAMES order.
        String saved = PbPreferenceEngine.getInstance().getString(PREF_FILE, PREF_KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String name : saved.split(",")) {
                // Example: saved "成交,foo,持仓,成交" keeps 成交 and 持仓, then appends 可撤, 委托, 自选 and 明细.
                if (isKnown(name) && !names.contains(name)) {
                    names.add(name);
                }
            }
        }
        for (String name : NAMES) {
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Null is ignored. The names are saved as given; unknown or repeated ones are dropped when
     * read back.
     */
    public static void saveRelocated(List<String> names) {
        if (names == null) {
            return;
        }
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, PREF_KEY, TextUtils.join(",", names));
    }

    private static boolean isKnown(String name) {
        for (String known : NAMES) {
            if (known.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
