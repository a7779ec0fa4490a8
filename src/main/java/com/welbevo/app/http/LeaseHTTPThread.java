package com.welbevo.app.http;

import android.os.HandlerThread;

/**
 * The looper thread LeaseHTTPClient runs its request timeouts on.
 */
public class LeaseHTTPThread extends HandlerThread {
    public LeaseHTTPThread(String name) {
        super(name);
    }
}
