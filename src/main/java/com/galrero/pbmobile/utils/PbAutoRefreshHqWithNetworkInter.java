package com.galrero.pbmobile.utils;

/**
 * A page that subscribes to quotes again when the quote connection comes back.
 */
public interface PbAutoRefreshHqWithNetworkInter {
    void requestHqPush();
}
