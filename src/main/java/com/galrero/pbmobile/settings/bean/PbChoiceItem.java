package com.galrero.pbmobile.settings.bean;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * One choice in a settings list; whether its "new" mark has been seen is kept per item id.
 */
public class PbChoiceItem {
    private static final String PREF_FILE = "MySettingConfig";

    public String itemId;
    public String itemName;
    public boolean isSelected;

    public boolean getGuideShowed() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_FILE, guideKey(), false);
    }

    public void setGuideShowed() {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_FILE, guideKey(), true);
    }

    private String guideKey() {
        return "PbChoiceGuideShowed_" + itemId;
    }
}
