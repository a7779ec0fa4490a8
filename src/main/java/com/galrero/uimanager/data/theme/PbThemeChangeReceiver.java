/*
 * Turns the theme-change broadcast into one call on the screen's listener given at construction.
 */
package com.galrero.uimanager.data.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the theme-change broadcast of PbThemeManager and tells its screen to repaint.
 */
public class PbThemeChangeReceiver extends BroadcastReceiver {

    public static final String ACTION_CHANGE_THEME = "com.galrero.pbmobile.action.CHANGE_THEME";

    private final PbOnThemeChangedListener listener;

    public PbThemeChangeReceiver(PbOnThemeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, any other action or a receiver built with a null listener is ignored, so
        // nothing repaints.
        if (intent != null && ACTION_CHANGE_THEME.equals(intent.getAction()) && listener != null) {
            listener.onThemeChanged();
        }
    }
}
