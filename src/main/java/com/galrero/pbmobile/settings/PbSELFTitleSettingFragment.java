package com.galrero.pbmobile.settings;

import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the watch quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbSELFTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbNewSelfDataManager.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
