package com.galrero.pbmobile.selfstock;

/**
 * Told when the watch list's contracts or its groups have been changed.
 */
public interface PbOnSelfChangeListener {
    void onSelfContractChange();

    void onSelfGroupChange();
}
