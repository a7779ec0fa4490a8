package com.galrero.pbkit.config.system;

import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * The quote-list columns of one market panel: every column the configuration offers, and the
 * user's own choice and order of them ("DZ").
 */
public interface IPbMarketTitleConfig {

    void initTitleSetting();

    ArrayList<PbMyTitleSetting> getTitleSettingArray();

    ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ_ALL();

    ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ();

    void updateDZMyTitleSettings(ArrayList<PbMyTitleSetting> myTitleSettings);
}
