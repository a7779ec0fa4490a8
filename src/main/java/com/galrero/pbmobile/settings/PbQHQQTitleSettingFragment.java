package com.galrero.pbmobile.settings;

import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the futures option quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbQHQQTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbFuturesOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbFuturesOptionConfigBean.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbFuturesOptionConfigBean.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
