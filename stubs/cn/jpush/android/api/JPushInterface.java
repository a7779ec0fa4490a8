// Stand-in for the JPush push SDK's entry point (cn.jpush.android.api.JPushInterface). With no vendor push server
// the device is never given a registration id and no message ever arrives; init and stop only switch local state.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean sDebug;
    private static boolean sLbsEnable = true;
    private static boolean sStarted;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void setLbsEnable(Context context, boolean enable) {
        sLbsEnable = enable;
    }

    public static void init(Context context) {
        sStarted = true;
        if (sDebug) {
            Log.d(TAG, "init: push started, no push server to register with");
        }
    }

    public static void stopPush(Context context) {
        sStarted = false;
    }

    /** The id the push server assigns on registration; empty, as no server is reached. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
