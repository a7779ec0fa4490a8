/*
 * Shows a message in a themed dialog and schedules its closing on the caller's Handler after a
 * fixed delay. The dialog is built and shown at once. The Handler's looper runs the later check
 * and dismiss, so the dialog stays up until that delayed message is processed.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * A short message shown in a dialog that closes itself after SHOW_TIME ms.
 */
public class PbAutoDismissDialog {
    private static final long SHOW_TIME = 1500;

    public static void autoDismiss(Context context, String message, Handler handler) {
        // A null handler leaves no way to schedule the dismissal, so the method returns before
        // building anything; a finishing activity is skipped the same way.
        if (context == null || handler == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        TextView textView = new TextView(context);
        int padding = PbViewTools.dip2px(context, 16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(message);
        // Colours are resolved once by theme key here; a theme change while the dialog is up does
        // not repaint it.
        textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        textView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        dialog.setContentView(textView);
        dialog.show();
        // Runs SHOW_TIME (1500 ms) after show; it does nothing once the activity is destroyed or
        // the user has already closed the dialog.
        handler.postDelayed(() -> {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, SHOW_TIME);
    }
}
