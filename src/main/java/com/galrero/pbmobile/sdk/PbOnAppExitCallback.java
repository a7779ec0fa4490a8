package com.galrero.pbmobile.sdk;

/**
 * Told by the activity stack just before the app exits (set through PbSystem by a host app).
 */
public interface PbOnAppExitCallback {
    void onAppExit();
}
