package com.galrero.pbmobile.sdk.pbcloudcertify;

/**
 * Gets the reply text of a cloud-certify request (null when there was none).
 */
public interface OnRequestReturned {
    void onRequestReturned(String response);
}
