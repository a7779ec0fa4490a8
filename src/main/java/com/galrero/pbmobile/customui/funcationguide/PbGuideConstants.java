package com.galrero.pbmobile.customui.funcationguide;

import android.app.Activity;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The function guides: which guide numbers each screen offers, in the order it tries them, with
 * the guide image of each, and whether a guide has been shown (saved per guide number, so each
 * shows once).
 */
public class PbGuideConstants {
    private static final String PREF_GUIDE = "hq_detail_guide";

    /**
     * Guides of the quote detail screen: 1 switch contract (animation), 3 add to watch list, 4 more
     * of the head panel, 5 more chart periods, 6 order book, 14 head panel, 15 sub-chart index,
     * 23 K-line main chart; 8 is the landscape contract list.
     */
    public static Map<Integer, String> getHqDetailGuideSparseArray() {
        Map<Integer, String> map = new LinkedHashMap<>();
        map.put(1, "pb_hq_detail_guide_switch_contract_anim_frame");
        map.put(3, "pb_detail_guide_add_self_img");
        map.put(4, "pb_detail_guide_pankou_more_img");
        map.put(5, "pb_detail_guide_period_more_img");
        map.put(6, "pb_detail_guide_wudang_img");
        map.put(14, "pb_detail_guide_pankou_img");
        map.put(15, "pb_detail_guide_sub_index_img");
        map.put(23, "pb_detail_guide_kline_main_img");
        map.put(8, "pb_detail_guide_contract_list_img");
        return map;
    }

    /**
     * Guides of the futures detail drawer menu: 9 chart settings, 11 trade details, 20 condition
     * orders, 21 quick trade.
     */
    public static Map<Integer, String> getHQMenuMap() {
        Map<Integer, String> map = new LinkedHashMap<>();
        map.put(9, "pb_detail_guide_menu_setting_img");
        map.put(11, "pb_detail_guide_menu_cjmx_img");
        map.put(20, "pb_detail_guide_condition_img");
        map.put(21, "pb_detail_guide_quick_trade_img");
        return map;
    }

    /**
     * A guide may only be shown over a screen that is still alive.
     */
    public static boolean isValidContext(Object owner) {
        if (owner instanceof Activity) {
            return !((Activity) owner).isFinishing();
        }
        if (owner instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) owner;
            return fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
        }
        if (owner instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) owner;
            return fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
        }
        return false;
    }

    public static boolean hasShowed(int funNo) {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_GUIDE, String.valueOf(funNo), false);
    }

    /**
     * Records the guide as shown only when its pop is actually showing, so a guide whose anchor was
     * missing is offered again next time.
     */
    public static boolean setShowed(PbGuidePop guidePop, int funNo) {
        if (guidePop != null && guidePop.isShowed()) {
            PbPreferenceEngine.getInstance().saveBoolean(PREF_GUIDE, String.valueOf(funNo), true);
            return true;
        }
        return false;
    }
}
