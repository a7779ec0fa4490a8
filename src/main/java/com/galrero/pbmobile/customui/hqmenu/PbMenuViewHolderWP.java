/*
 * Menu view holder variant built on the wp drawer layout; it adds a time-zone toggle stored in a
 * shared preference and opens the cycle settings page tagged "WP". The base class completes the
 * menu before the toggle is looked up in mRootView. Each toggle change closes the drawer and then
 * notifies the optional listener.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;

public class PbMenuViewHolderWP extends PbDefaultMenuViewHolder {

    private PbHqDrawerMenuItemToggle zoneTimeToggle;
    private OnWPZoneTimeToggleChangedListener zoneTimeListener;

    public PbMenuViewHolderWP(Context context, PbStockRecord record) {
        super(context, record);
    }

    public void setZoneTimeToggleChangedListener(OnWPZoneTimeToggleChangedListener listener) {
        this.zoneTimeListener = listener;
    }

    @Override
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_wp;
    }

    @Override
    protected void setCompleteMenu() {
        super.setCompleteMenu();

        // Unlike the GJS holder, this leaves visibility as the layout defines it; the toggle
        // defaults to true when its preference is unset.
        zoneTimeToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_wp_time_zone);
        zoneTimeToggle.setPrefAttrs("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true);
        zoneTimeToggle.setOnCheckedListener(checked -> onSingleTapIndicatorChecked(checked));
    }

    private void onSingleTapIndicatorChecked(boolean isChecked) {
        // The drawer closes first; if no listener is set, nothing else happens.
        closeDrawer();
        if (zoneTimeListener != null) {
            zoneTimeListener.isChecked(isChecked);
        }
    }

    @Override
    protected void commonCycleSettingClick() {
        super.commonCycleSettingClick();

        // Request code 1221 sends the settings result to the hosting activity, so mContext must be
        // an Activity.
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, "WP", 1221);
    }

    public interface OnWPZoneTimeToggleChangedListener {
        void isChecked(boolean isChecked);
    }

}
