/*
 * Supplies the futures drawer layout to the default holder. After the default cycle-setting
 * handling, it opens the cycle-setting screen for a result, keyed by getCycleSettingKey.
 * Subclasses override that key to reuse this menu.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;

/**
 * Menu holder of the futures detail screen: the qh layout, with cycle settings tagged "QH".
 */
public class PbMenuViewHolderQH extends PbDefaultMenuViewHolder {

    public PbMenuViewHolderQH(Context context, PbStockRecord record) {
        super(context, record);
    }

    @Override
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_qh;
    }

    @Override
    protected void commonCycleSettingClick() {
        super.commonCycleSettingClick();
        // mContext is cast to Activity, so this holder must be built with an Activity context.
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, getCycleSettingKey(), 1221);
    }

    protected String getCycleSettingKey() {
        return "QH";
    }
}
