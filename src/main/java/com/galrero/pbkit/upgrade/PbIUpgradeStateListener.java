package com.galrero.pbkit.upgrade;

/**
 * Upgrade progress. State 1001 ends an upgrade session; 1010, 1011 and 1012 ask for the resource,
 * optional APK and forced APK upgrade dialogs.
 */
public interface PbIUpgradeStateListener {

    void onStart();

    void onUpgradeStateChanged(int state, String updateTip, PbUpgradeManager.PbUpdateInfo updateInfo, boolean isShowResUpdateTip, int updateSize);
}
