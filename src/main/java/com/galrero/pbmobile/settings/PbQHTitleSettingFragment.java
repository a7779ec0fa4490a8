package com.galrero.pbmobile.settings;

import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the futures quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbQHTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbFuturesConfigBean.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbFuturesConfigBean.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
