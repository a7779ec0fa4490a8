package com.galrero.uimanager.data.theme;

/**
 * A screen that repaints itself when the app theme changes.
 */
public interface PbOnThemeChangedListener {
    void onThemeChanged();
}
