package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * Menu holder of the futures option detail screen: the futures menu, with cycle settings tagged "QQ".
 */
public class PbMenuViewHolderQHQQ extends PbMenuViewHolderQH {

    public PbMenuViewHolderQHQQ(Context context, PbStockRecord record) {
        super(context, record);
    }

    @Override
    protected String getCycleSettingKey() {
        return "QQ";
    }
}
