/*
 * Wraps LocalBroadcastManager in a lazily created singleton. send fires an Intent that carries
 * only the action. register wraps a SettingReceiver in a BroadcastReceiver filtered on one action.
 * unRegisterBroadcast removes that receiver, so callers must keep what register returns.
 */
package com.galrero.pbmobile.settings.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;

/**
 * In-process broadcasts by action name (setting changed, account bound, ...).
 */
public class PbBroadcast {
    private static PbBroadcast instance;

    public interface SettingReceiver {
        void onReceive(Context context, Intent intent);
    }

    /**
     * Synchronized so that two threads calling at the same moment still create only one instance.
     */
    public static synchronized PbBroadcast getInstance() {
        if (instance == null) {
            instance = new PbBroadcast();
        }
        return instance;
    }

    public void send(Context context, String action) {
        if (context == null) {
            return;
        }
        // The Intent has no extras, so a receiver can tell events apart only by their action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        PbLog.d("PbBroadcast", "send broadcast. action:" + action);
    }

    /**
     * Returns the registered receiver, to be handed back to {@link #unRegisterBroadcast}.
     */
    public BroadcastReceiver register(Context context, String action, final SettingReceiver callback) {
        // Nothing is registered here, and the null this returns is accepted by
        // unRegisterBroadcast, which then does nothing.
        if (context == null || callback == null) {
            return null;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Passes the context and intent of the delivery on to the caller's callback.
                callback.onReceive(c, intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        return receiver;
    }

    public void unRegisterBroadcast(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
