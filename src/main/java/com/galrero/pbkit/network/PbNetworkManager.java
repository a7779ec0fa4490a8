/*
 * Reports online state through a lazily made singleton, reading the ConnectivityManager of the app
 * context held by PbGlobalData; a missing context, service or active network counts as offline.
 */
package com.galrero.pbkit.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.uimanager.data.PbGlobalData;

public class PbNetworkManager {

    private static PbNetworkManager instance;

    public static synchronized PbNetworkManager getInstance() {
        if (instance == null) {
            instance = new PbNetworkManager();
        }
        return instance;
    }

    /**
     * True when the system reports a connected network.
     */
    public boolean getNetWorkStatus() {
        Context context = PbGlobalData.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // A network that is known but not yet connected also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
