package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * Menu holder of the stock option detail screen: the stock menu, with cycle settings tagged "QQ".
 */
public class PbMenuViewHolderGPQQ extends PbMenuViewHolderGP {

    public PbMenuViewHolderGPQQ(Context context, PbStockRecord record) {
        super(context, record);
    }

    @Override
    protected String getCycleSettingKey() {
        return "QQ";
    }
}
