/*
 * Small dialog helpers for the video screens. Progress dialogs are cached per activity so that
 * show and hide pair up, while message dialogs are built fresh on every call and are not tracked.
 */
package com.galrero.pbmobile.cloudroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * The video call's dialogs: one progress dialog per activity and a two-button message.
 */
public class PbUITool {

    public interface ConfirmDialogCallback {
        void onOk();

        void onCancel();
    }

    /**
     * Weak keys let a destroyed activity be collected together with its cached dialog, even if
     * hideProcessDialog is never called.
     */
    private static final WeakHashMap<Activity, ProgressDialog> progressDialogs = new WeakHashMap<>();

    public static void showProcessDialog(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A repeated show on the same activity reuses the existing dialog and only swaps its text.
        ProgressDialog dialog = progressDialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            // Not cancelable, so only hideProcessDialog closes it; the back key does not.
            dialog.setCancelable(false);
            progressDialogs.put(activity, dialog);
        }
        dialog.setMessage(text);
        dialog.show();
    }

    public static void hideProcessDialog(Activity activity) {
        // Removed from the cache on hide, so the next show builds a new dialog.
        ProgressDialog dialog = progressDialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showMessageDialog(Activity activity, String text, ConfirmDialogCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable either: the user has to press one of the two buttons, and each press
        // closes the dialog before running its callback.
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (callback != null) {
                        callback.onOk();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
