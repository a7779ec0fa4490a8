/*
 * One shared instance works with whichever activity and handler were last given to setUIHandler,
 * and the check, the prompt and the reply all use them. startFingerprintAuthentication checks
 * readiness, then shows a dialog that cannot be dismissed by back or outside taps and starts the
 * platform fingerprint listener. Success, an error or the dialog's cancel button each send one
 * reply when a handler is set. Starting again cancels any listening still running.
 */
package com.galrero.pbmobile.fingerprint;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;

import com.galrero.pbmobile.customui.PbAlertDialog;

/**
 * Fingerprint checks for trade login and H5 pages. The result goes to the UI handler of the page
 * in front as message 1000 with functionNO 104001 and authReply: 2 recognised, 1 cancelled by the
 * user, -1 failed.
 */
public class PbFingerPrintManager {
    public static final int AUTH_SUCCESS = 2;
    public static final int AUTH_CANCEL = 1;
    public static final int AUTH_FAIL = -1;

    private static PbFingerPrintManager instance;
    private Handler uiHandler;
    private Activity activity;
    private CancellationSignal cancellationSignal;
    private PbAlertDialog dialog;

    public static synchronized PbFingerPrintManager getInstance() {
        if (instance == null) {
            instance = new PbFingerPrintManager();
        }
        return instance;
    }

    /**
     * Must be called before a check. With no activity, canFingerprintAuthentication reports no
     * hardware; with no handler, results are dropped.
     */
    public void setUIHandler(Handler handler, Activity activity) {
        this.uiHandler = handler;
        this.activity = activity;
    }

    /**
     * 1 ready, -2 no fingerprint hardware, -1 no screen lock set, -3 no fingerprint enrolled.
     */
    public int canFingerprintAuthentication() {
        // Below Android 6.0 the platform has no fingerprint API, so this is reported as missing
        // hardware.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return -2;
        }
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            return -2;
        }
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // The screen lock is checked before enrolment, so a device with neither gets -1.
        if (keyguard == null || !keyguard.isKeyguardSecure()) {
            return -1;
        }
        if (!manager.hasEnrolledFingerprints()) {
            return -3;
        }
        return 1;
    }

    /**
     * Shows the prompt and starts listening; returns the check of {@link #canFingerprintAuthentication}.
     */
    public int startFingerprintAuthentication(String title, String desc) {
        int ret = canFingerprintAuthentication();
        if (ret != 1) {
            return ret;
        }
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        // Cancels any listening still in progress, so only one callback set is active; that
        // callback then receives FINGERPRINT_ERROR_CANCELED, and it sends nothing.
        cancelAuthentication();
        cancellationSignal = new CancellationSignal();
        dialog = new PbAlertDialog(activity).builder().setTitle(title).setMsg(desc)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", v -> {
                    // Listening is cancelled before the reply, so the cancel error that follows
                    // sends no second reply.
                    cancelAuthentication();
                    sendReply(AUTH_CANCEL);
                });
        dialog.show();
        // No crypto object is passed, so the check only confirms a recognised finger; flags are 0.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dismissDialog();
                sendReply(AUTH_SUCCESS);
            }

            // A finger that is not recognised goes to onAuthenticationFailed, which is not
            // overridden, so the prompt stays open for another try.
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancellation, including the one made by cancelAuthentication, is ignored here;
                // other errors, such as too many attempts, close the dialog and reply AUTH_FAIL.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                dismissDialog();
                sendReply(AUTH_FAIL);
            }
        }, null);
        return ret;
    }

    private void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void sendReply(int reply) {
        if (uiHandler == null) {
            return;
        }
        Message msg = uiHandler.obtainMessage(1000);
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", 104001);
        bundle.putInt("authReply", reply);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }
}
