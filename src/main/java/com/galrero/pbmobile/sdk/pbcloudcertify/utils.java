package com.galrero.pbmobile.sdk.pbcloudcertify;

import android.os.Looper;

/**
 * Guards for the blocking cloud-certify calls.
 */
class utils {

    /** The calls do network I/O and wait for it, so they must not run on the main thread. */
    static void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("PbLogin calls block on the network: call them off the main thread");
        }
    }
}
