/*
 * Menu view holder variant that uses the gp drawer layout, adds a time-zone toggle stored in a
 * shared preference, and opens the cycle settings page tagged "GJS". The base menu is completed
 * first, then the toggle is found in mRootView; each toggle change closes the drawer and then
 * notifies the optional listener.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;

public class PbMenuViewHolderGJS extends PbDefaultMenuViewHolder {

    private PbHqDrawerMenuItemToggle zoneTimeToggle;
    private OnWPZoneTimeToggleChangedListener zoneTimeListener;

    public PbMenuViewHolderGJS(Context context, PbStockRecord record) {
        super(context, record);
    }

    public void setZoneTimeToggleChangedListener(OnWPZoneTimeToggleChangedListener listener) {
        this.zoneTimeListener = listener;
    }

    @Override
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_gp;
    }

    @Override
    protected void setCompleteMenu() {
        super.setCompleteMenu();

        zoneTimeToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_wp_time_zone);
        // Made visible explicitly, so the toggle shows whatever visibility the layout gives it.
        zoneTimeToggle.setVisibility(View.VISIBLE);
        // Stores the toggle state under the time-zone key, defaulting to true when no value is
        // set.
        zoneTimeToggle.setPrefAttrs("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true);
        zoneTimeToggle.setOnCheckedListener(checked -> onSingleTapIndicatorChecked(checked));
    }

    @Override
    protected void commonCycleSettingClick() {
        super.commonCycleSettingClick();

        // Runs after the base handling; request code 1221 routes the result to the hosting
        // activity, so mContext must be an Activity.
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, "GJS", 1221);
    }

    /**
     * 外盘时区
     */
    private void onSingleTapIndicatorChecked(boolean isChecked) {
        // The drawer closes before the listener hears the new state; if no listener is set, only
        // the close happens.
        closeDrawer();
        if (zoneTimeListener != null) {
            zoneTimeListener.isChecked(isChecked);
        }
    }

    public interface OnWPZoneTimeToggleChangedListener {
        void isChecked(boolean isChecked);
    }

}
