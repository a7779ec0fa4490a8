/*
 * Turns the trade connection-status broadcast into calls on one listener. The listener is
 * registered with setJYConnectListener, onReceive reads the status codes from the intent extras,
 * and each known code is dispatched to one listener method.
 */
package com.galrero.pbmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the trade connection state broadcast ("jyConnectStatusChange", sent by PbTradeData) to one
 * listener.
 */
public class PbJYConnectStateReceiver extends BroadcastReceiver {

    public interface JYConnectListener {
        void onJYConnected();

        void onJYConnecting();

        void onJYDisConnected(boolean isLocal);

        void onJyReconnectWait();
    }

    /**
     * Only one listener is kept; a later set replaces the earlier one, and while it is null every
     * broadcast is ignored.
     */
    private JYConnectListener listener;

    public void setJYConnectListener(JYConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        // A missing extra reads as -1, which matches no case below.
        int status = intent.getIntExtra("jyConnectStatus", -1);
        int extStatus = intent.getIntExtra("jyConnectExtStatus", -1);
        // Example: status 1705 with extra status 1709 calls onJYConnected. Status 1705 without the
        // extra stays 1705, which matches no case, so nothing is called.
        if (status == 1705 && extStatus != -1) {
            // a network-state broadcast: the connect state is in the second extra
            status = extStatus;
        }
        switch (status) {
            case 1709:
                listener.onJYConnected();
                break;
            case 1708:
                listener.onJYConnecting();
                break;
            case 1710:
                listener.onJyReconnectWait();
                break;
            case 1706:
                // isLocal is true only for 1706; 1707 and 1711 both report it as false.
                listener.onJYDisConnected(true);
                break;
            case 1707:
            case 1711:
                listener.onJYDisConnected(false);
                break;
            // Unknown codes are dropped silently.
            default:
                break;
        }
    }
}
