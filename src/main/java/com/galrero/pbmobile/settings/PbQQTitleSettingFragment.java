package com.galrero.pbmobile.settings;

import com.galrero.pbkit.config.system.PbStockOptionConfigBean;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the stock option quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbQQTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbStockOptionConfigBean.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbStockOptionConfigBean.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
