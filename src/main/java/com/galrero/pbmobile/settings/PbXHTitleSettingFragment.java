package com.galrero.pbmobile.settings;

import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the spot quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbXHTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbSpotConfigBean.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbSpotConfigBean.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbSpotConfigBean.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
