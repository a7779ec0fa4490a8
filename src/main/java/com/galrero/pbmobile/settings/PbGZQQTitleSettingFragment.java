package com.galrero.pbmobile.settings;

import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the index option quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbGZQQTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbIndexOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbIndexOptionConfigBean.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbIndexOptionConfigBean.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
