// Stand-in for the CFFEX look-through supervision SDK (org.skylark.deepsupervise.UserApi). The SDK asks the
// exchange's certificate service for a certificate over the terminal's details; that service is not reachable
// here, so the request completes with a failure status and no certificate, on a worker thread as from the SDK.
package org.skylark.deepsupervise;

import android.content.Context;

public class UserApi {
    /** The certificate service could not be reached. */
    public static final int STATUS_SERVICE_UNREACHABLE = -1;

    private static UserApi sInstance;

    public interface Listener {
        void onPrepared(int status, String certificate_base64);

        void onCompleted(int status, String certificate_base64);
    }

    private UserApi() {
    }

    public static synchronized UserApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserApi();
        }
        return sInstance;
    }

    public void cffexit_staticGetSystemInfo(final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onPrepared(STATUS_SERVICE_UNREACHABLE, "");
                listener.onCompleted(STATUS_SERVICE_UNREACHABLE, "");
            }
        }, "deepsupervise").start();
    }
}
