/*
 * Wraps a no-title, non-cancelable Android Dialog built from the link-accounts notification
 * layout, with chainable setters for the message text and for each button's label, boldness and
 * visibility. The wrapper is itself the click listener for both buttons: a click first goes to the
 * optional OnButtonClickedListener, which receives the wrapper, and then the dialog is dismissed.
 * Callers set the content, buttons and listener, then call show().
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbActivityUtils;

public class PbLinkAccountsDialogs implements View.OnClickListener {
    private final Dialog dialog;
    private final TextView contentText;
    private final Button leftButton;
    private final Button rightButton;
    private OnButtonClickedListener buttonClickedListener;
    public PbLinkAccountsDialogs(Context context) {
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor an outside touch closes it, so the dialog closes only through a
        // button or dismiss().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.pb_notification_link_accounts, null, false);
        dialog.setContentView(view);
        float percentWidth = 0.75f;
        float percentHeight = -1;
        PbActivityUtils.setupWindowSize(context, dialog.getWindow(), percentWidth, percentHeight);
        leftButton = ((Button) view.findViewById(R.id.btn_left_button));
        leftButton.setOnClickListener(this);
        rightButton = ((Button) view.findViewById(R.id.btn_right_button));
        rightButton.setOnClickListener(this);
        contentText = (TextView) view.findViewById(R.id.pb_notification_dialog_content);
    }
        /**
         * Returns the underlying Dialog rather than this wrapper, so a chain of setters has to end
         * with this call. It replaces any earlier listener, and null is allowed, in which case a
         * click only dismisses.
         */
        public Dialog setOnButtonClickedListener(OnButtonClickedListener buttonClickedListener) {
            this.buttonClickedListener = buttonClickedListener;
            return dialog;
        }

        public PbLinkAccountsDialogs setLeftButtonAppearance(String text, boolean bold) {
            leftButton.setText(text);
            TextPaint tp = leftButton.getPaint();
            // This changes the button's own paint, so bold is simulated on the current typeface
            // and stays until it is set again.
            tp.setFakeBoldText(bold);
            return this;
        }
        public PbLinkAccountsDialogs setRightButtonAppearance(String text, boolean bold) {
            rightButton.setText(text);
            TextPaint tp = rightButton.getPaint();
            tp.setFakeBoldText(bold);
            return this;
        }
        public PbLinkAccountsDialogs setContent(String text) {
            contentText.setText(text);
            return this;
        }
        public void show() {
            dialog.show();
        }
        public void dismiss() {
            dialog.dismiss();
        }
        public PbLinkAccountsDialogs shouldShowButtons(boolean left, boolean right) {
            // GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
            leftButton.setVisibility(left ? View.VISIBLE : View.GONE);
            rightButton.setVisibility(right ? View.VISIBLE : View.GONE);
            return this;
        }
        public interface OnButtonClickedListener {
            /**
             * Both callbacks receive the wrapper so the handler can reach it, and the dialog is
             * dismissed as soon as the callback returns.
             */
            void onLeftButtonClicked(View view, PbLinkAccountsDialogs dialog);
            void onRightButtonClicked(View view, PbLinkAccountsDialogs dialog);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The listener runs before dismiss(), so it still sees the dialog showing, and every
            // branch dismisses whether or not a listener is set.
            if (viewId == R.id.btn_right_button) {
                if (null != buttonClickedListener)
                    buttonClickedListener.onRightButtonClicked(v, this);
                dismiss();
            } else if (viewId == R.id.btn_left_button) {
                if (null != buttonClickedListener)
                    buttonClickedListener.onLeftButtonClicked(v, this);
                dismiss();
            } else {
                dismiss();
            }
        }

    }
