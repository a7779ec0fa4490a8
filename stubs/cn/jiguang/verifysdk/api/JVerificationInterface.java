// Stand-in for the JVerification one-tap sign-in SDK (cn.jiguang.verifysdk.api.JVerificationInterface). One-tap
// sign-in needs the carrier's mobile-data network and the vendor's server; with neither, init and pre-fetch report
// failure, verification is not available and a sign-in attempt fails, so the callers fall back to SMS sign-in.
// Results come back on the main thread, as from the SDK.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    /** Sign-in token could not be had. */
    public static final int CODE_LOGIN_FAILED = 6001;
    /** Number pre-fetch failed. */
    public static final int CODE_PRELOGIN_FAILED = 7001;
    /** The SDK could not reach its server to start. */
    public static final int CODE_INIT_FAILED = 8004;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static JVerifyUIConfig sUIConfig;

    public static void init(Context context, final RequestCallback<String> callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(CODE_INIT_FAILED, "init failed: verification server not reachable");
            }
        });
    }

    public static boolean isInitSuccess() {
        return false;
    }

    /** Whether the current network lets the carrier verify the number: no mobile-data SIM here. */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_PRELOGIN_FAILED, "pre-login failed: no mobile-data network");
            }
        });
    }

    public static void loginAuth(Context context, LoginSettings settings, final VerifyListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_LOGIN_FAILED, "get token failed: no mobile-data network", null);
            }
        });
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        sUIConfig = config;
    }

    public static void dismissLoginAuthActivity() {
    }
}
