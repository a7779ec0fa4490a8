package com.galrero.pbmobile.settings;

import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the gold quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbGoldTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbGoldConfigBean.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbGoldConfigBean.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
