package com.galrero.pbmobile.settings;

import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Column titles of the stock quote list: the ones shown, in order, and the ones that can be added.
 */
public class PbGPTitleSettingFragment extends PbBaseTitleSettingFragment {

    @Override
    protected void loadTitleData() {
        mMyTitleSettingArray = PbStockConfigBean.getInstance().getTitleSettingArray_DZ();
        mMyTitleSettingArray_DZ_ALL = PbStockConfigBean.getInstance().getTitleSettingArray_DZ_ALL();
    }

    @Override
    protected void saveTitleSetting(ArrayList<PbMyTitleSetting> settingArray) {
        PbStockConfigBean.getInstance().updateDZMyTitleSettings(settingArray);
    }
}
