package com.galrero.uimanager.data.theme;

// GENERATED-STAGE
public interface PbOnThemeChangedListener {
    void onThemeChanged();
}
