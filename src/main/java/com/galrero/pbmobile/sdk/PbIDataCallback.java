package com.galrero.pbmobile.sdk;

/**
 * Gets data (JSON text) asked for by a host app or an H5 page.
 */
public interface PbIDataCallback {
    void onGetData(String data);
}
