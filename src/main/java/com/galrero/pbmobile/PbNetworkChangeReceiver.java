/*
 * Forwards changes in device connectivity to PbTradeReconnectManager, with repeated broadcasts of
 * the same state filtered out.
 */
package com.galrero.pbmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.utils.PbNetworkUtils;

/**
 * Tells the trade reconnect manager when the device network comes up or goes down.
 */
public class PbNetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Null until the first broadcast, so the first state seen is always forwarded.
     */
    private Boolean lastConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = PbNetworkUtils.isNetworkConnected(context);
        // A broadcast that repeats the last state seen by this receiver instance is dropped, so
        // the manager hears only changes.
        if (lastConnected != null && lastConnected == connected) {
            return;
        }
        lastConnected = connected;
        if (connected) {
            PbTradeReconnectManager.getInstance().jyOnNetworkConnected();
        } else {
            PbTradeReconnectManager.getInstance().jyOnNetworkDisconnectd();
        }
    }
}
