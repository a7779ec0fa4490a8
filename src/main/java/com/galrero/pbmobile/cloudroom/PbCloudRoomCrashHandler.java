package com.galrero.pbmobile.cloudroom;

import android.os.Looper;
import android.util.Log;

/**
 * Keeps a crash on the video thread from taking the app down: the exception is logged and, when
 * asked, the thread's looper goes on with the next message.
 */
public class PbCloudRoomCrashHandler {

    private static final String TAG = "PbCloudRoomCrash";

    /**
     * Installs the handler for the calling thread, which must have a looper when keepLooping is
     * true.
     */
    public static void initThreadCrashHandler(boolean keepLooping) {
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) ->
                Log.e(TAG, "uncaught on " + thread.getName(), e));
        if (!keepLooping || Looper.myLooper() == null) {
            return;
        }
        while (true) {
            try {
                Looper.loop();
                return;
            } catch (Throwable e) {
                Log.e(TAG, "video thread error", e);
            }
        }
    }
}
