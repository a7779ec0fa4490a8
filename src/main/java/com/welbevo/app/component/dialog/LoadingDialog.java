/*
 * Builds the dialog in code: the Builder collects a message and two cancel flags, and create makes
 * a vertical centred layout holding a spinner and, only when a message was set, a centred text
 * below it. Both flags default to true, so without explicit calls the back key and outside taps
 * dismiss it.
 */
package com.welbevo.app.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading..." dialog of the white-label screens: a spinner and a message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // 16 dp converted to pixels by truncation; at density 2.75 that is 44 px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(context));
            // A null message leaves only the spinner; an empty string still adds an empty text
            // view.
            if (message != null) {
                TextView text = new TextView(context);
                text.setText(message);
                text.setGravity(Gravity.CENTER);
                layout.addView(text);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // On Dialog, passing true here also turns cancelable on, so cancelOutside true wins
            // over cancelable false.
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
