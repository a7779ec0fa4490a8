/*
 * Registers a local theme-change receiver when the fragment attaches and removes it when it
 * detaches, so subclasses only implement PbOnThemeChangedListener.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;

/**
 * A page that repaints itself when the theme changes, while it is attached to its activity.
 */
public abstract class PbBaseThemeFragment extends PbBaseFragment implements PbOnThemeChangedListener {
    private PbThemeChangeReceiver themeChangeReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The null check stops a second registration if onAttach runs twice without an onDetach in
        // between.
        if (themeChangeReceiver == null) {
            themeChangeReceiver = new PbThemeChangeReceiver(this);
            LocalBroadcastManager.getInstance(activity).registerReceiver(themeChangeReceiver,
                    new IntentFilter(PbThemeChangeReceiver.ACTION_CHANGE_THEME));
        }
    }

    @Override
    public void onDetach() {
        if (themeChangeReceiver != null && getActivity() != null) {
            // Unregistered before super.onDetach, because getActivity still returns the activity
            // at this point.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(themeChangeReceiver);
        }
        // Cleared so that the next attach creates and registers a fresh receiver.
        themeChangeReceiver = null;
        super.onDetach();
    }
}
