/*
 * Listens for the local CHANGE_THEME broadcast from onPreCreated to onDestroy, and on each change
 * reapplies the default status bar tint through the base class's system bar engine.
 */
package com.galrero.pbmobile;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;

public class PbThemeBaseActivity extends PbBaseActivity implements PbOnThemeChangedListener {

    private PbThemeChangeReceiver themeChangeReceiver;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(this).registerReceiver(themeChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onPreCreated; the receiver is then dropped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        mSystemBarEngine.setDefaultStatusBarTint();
    }
}
