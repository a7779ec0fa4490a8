/*
 * Turns connection status codes into callbacks on a single registered listener. Status comes in
 * two ways: the connection manager's current value is replayed when a listener is set, and later
 * values arrive as an int extra on received broadcasts. Both paths go through handleHqStatus,
 * which reports nothing unless the activity stack has a current activity. It fires one
 * code-specific callback and then passes the derived boolean to getNewConnectState.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbmobile.utils.PbNetworkUtils;

public class PbBroadCastReceiver extends BroadcastReceiver
{
    /**
     * Used when a broadcast has no status extra. It matches no case, so it reaches the listener as
     * connected: -200 → default → getNewConnectState(true).
     */
    public static final int NOT_HQ_VALUE = -200;
    NetworkConnectListener connectListener;

    public void setNetworkConnectListener(NetworkConnectListener listener)
    {
        this.connectListener = listener;
        // Replays the current status with isReceive false, so a new listener learns the state at
        // once without onReConnected firing.
        handleHqStatus(PbHQConnectManager.getInstance().hqStatus, false);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int recStatus = intent.getIntExtra("hqConnectStatus", NOT_HQ_VALUE);
        handleHqStatus(recStatus, true);
    }

    private void handleHqStatus(int hqStatus, boolean isReceive)
    {
        // With no current activity the method returns before any callback, including
        // getNewConnectState.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null)
        {
            return;
        }
        boolean isConnectedState = PbNetworkUtils.isNetworkConnected(activity);

        // Only codes 2 and 1 clear this, so 20 and any unknown code, NOT_HQ_VALUE included, report
        // connected.
        boolean isConnected = true;
        switch (hqStatus)
        {
            // onConnecting fires only while the device network reports connected, but the state
            // becomes false either way.
            case 2:
                // connecting
                if (isConnectedState)
                {
                    if (connectListener != null)
                    {
                        connectListener.onConnecting();
                    }
                }
                isConnected = false;
                break;
            case 1:
                // disconnected
                if (connectListener != null)
                {
                    connectListener.onDisConnected();
                }
                isConnected = false;
                break;
            case 20:
                // hqs_com_serready: only a status delivered by broadcast counts as a reconnect
                if (isReceive)
                {
                    if (connectListener != null)
                    {
                        connectListener.onReConnected();
                        PbLog.d("HQCONNECT", " hqs_com_serready when reconnected. listener:" + connectListener);
                    }
                }
                break;
            default:
                break;
        }
        // Runs after the switch for every code, once the activity check has passed.
        if (connectListener != null)
        {
            connectListener.getNewConnectState(isConnected);
        }
    }

    public interface NetworkConnectListener
    {
        void onConnecting();

        void onReConnected();

        void onDisConnected();

        void getNewConnectState(boolean isConnect);
    }
}
