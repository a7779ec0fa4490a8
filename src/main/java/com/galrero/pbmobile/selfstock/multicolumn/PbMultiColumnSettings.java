package com.galrero.pbmobile.selfstock.multicolumn;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;

import java.util.ArrayList;

/**
 * Saved choices of the multi-column watch list: whether indicators are shown, the checked cycle
 * button and the cycles on the buttons (set on the multi-cycle settings screen).
 */
public class PbMultiColumnSettings {
    private static final String CONFIG = "MySettingConfig";
    private static final String KEY_SHOW_INDEX = "multi_column_show_index";
    private static final String KEY_RADIO_INDEX = "multi_column_radio_index";

    public static boolean getShowIndexFlag() {
        return PbPreferenceEngine.getInstance().getBoolean(CONFIG, KEY_SHOW_INDEX, false);
    }

    public static void saveShowIndexFlag(boolean show) {
        PbPreferenceEngine.getInstance().saveBoolean(CONFIG, KEY_SHOW_INDEX, show);
    }

    /**
     * The checked cycle button, 0..4.
     */
    public static int getRadioCheckIndex() {
        int index = PbPreferenceEngine.getInstance().getInt(CONFIG, KEY_RADIO_INDEX, 0);
        return index < 0 || index > 4 ? 0 : index;
    }

    public static void saveRadioCheckIndex(int index) {
        PbPreferenceEngine.getInstance().saveInt(CONFIG, KEY_RADIO_INDEX, index);
    }

    public static ArrayList<PbCycleBean> getCycles() {
        return new PbCycleManager("multi").getCommonCycles();
    }
}
