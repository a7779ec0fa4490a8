/*
 * Watches connectivity broadcasts for one web view and calls doReload on it only on a change from
 * disconnected to connected. The lost flag is the only state and records that a disconnect has
 * been seen since the last reload.
 */
package com.galrero.h5browser.engine.pbnetworkbroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.h5browser.view.PbWebView;

/**
 * Registered by a web screen for CONNECTIVITY_ACTION: when the network comes back after a loss,
 * the page is told to reload.
 */
public class PbNetworkBroadcastReceiver extends BroadcastReceiver {
    private final PbWebView webView;
    /**
     * Starts false, so a connected broadcast that arrives while the network was never lost, such
     * as the first one after registering, does not reload.
     */
    private boolean lost = false;

    public PbNetworkBroadcastReceiver(PbWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores any other action the receiver might also be registered for.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            lost = true;
        } else if (lost) {
            lost = false;
            if (webView != null) {
                webView.doReload();
            }
        }
    }
}
