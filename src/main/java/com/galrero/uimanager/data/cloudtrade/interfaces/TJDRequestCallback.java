/*
 * Receives the outcome of a request: success flag and message.
 */
package com.galrero.uimanager.data.cloudtrade.interfaces;

public interface TJDRequestCallback {
    void onRequestBack(boolean success, String message);
}
