package com.galrero.pbmobile.settings;

import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the outer-market quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbWPTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbOutsideConfigBean.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbOutsideConfigBean.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
