package com.galrero.uimanager.data.cloudtrade.interfaces;

import net.minidev.json.JSONObject;

/**
 * The answer to one cloud-trade request sent over the trade link: the reply body, or the end of
 * the request without one (stopped by a server error, the link dropping or no reply in time).
 */
public interface PbCloudRequestInterface {

    void onReturn(JSONObject response);

    void onStop();

    /**
     * Whether a reply with an error code is handled as a server error instead of being returned.
     */
    default boolean isProcessServerError() {
        return true;
    }

    /**
     * Whether a server error is handled without telling the user.
     */
    default boolean isServerErrorKeepSilent() {
        return false;
    }

    default void onDisconnect() {
        onStop();
    }

    default void onTimeOut() {
        onStop();
    }
}
