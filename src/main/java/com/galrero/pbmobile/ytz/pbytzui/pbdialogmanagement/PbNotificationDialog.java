/*
 * Shows a map of notices, keyed by message id, in a Dialog that neither the back key nor an
 * outside touch can close. The constructor builds the PbDialogViewHolder, gives it the map, makes
 * its root view the content, wires the left, right and close clicks, and sizes the window. Each
 * click goes to the listener if one is set, and otherwise dismisses the dialog. The setters return
 * this so they can be chained before show().
 */
package com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.ytz.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;

import java.util.Map;

/**
 * The notice dialog: one page per notice (by message id), up to two buttons and a close icon.
 */
public class PbNotificationDialog extends Dialog {

    private final PbDialogViewHolder viewHolder;
    /**
     * Null until setOnClickListener is called. It is read at each click, so setting it after
     * construction still takes effect.
     */
    private PbDialogViewHolder.OnButtonClickedListener buttonListener;

    public PbNotificationDialog(Activity activity, Map<Long, PbNotificationBean> notificationMap) {
        super(activity, R.style.AlertDialogStyle);
        viewHolder = new PbDialogViewHolder(activity);
        // fromRolling is ignored: every callback reapplies the same width and wrap-content height.
        viewHolder.setAdjustWindowHeightAfterViewPagerIndicatorListener(fromRolling -> fitWindow());
        viewHolder.setNotificationMap(notificationMap);
        setContentView(viewHolder.mRootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        viewHolder.btnLeft.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onLeftClicked(v, this);
            } else {
                dismiss();
            }
        });
        viewHolder.btnRight.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onRightClicked(v, this);
            } else {
                dismiss();
            }
        });
        viewHolder.imgViewClose.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onCloseClicked(v, this);
            } else {
                dismiss();
            }
        });
        fitWindow();
    }

    private void fitWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a 1080 px wide screen gives (int)(1080 * 0.85f) = 918 px.
        lp.width = (int) (dm.widthPixels * 0.85f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public PbNotificationDialog setButtonsShown(boolean btnLeftShown, boolean btnRightShown) {
        viewHolder.setButtonsShown(btnLeftShown, btnRightShown);
        return this;
    }

    public PbNotificationDialog setButtonsAppearance(boolean btnLeftBold, String btnLeftTxt, boolean btnRightBold, String btnRightTxt) {
        viewHolder.setButtonsAppearance(btnLeftBold, btnLeftTxt, btnRightBold, btnRightTxt);
        return this;
    }

    public PbNotificationDialog setOnClickListener(PbDialogViewHolder.OnButtonClickedListener listener) {
        this.buttonListener = listener;
        return this;
    }

    /**
     * Only delegates to the view holder. fitWindow is not called here; the window is refitted only
     * through the holder's callback.
     */
    public void updateDialogContent() {
        viewHolder.updateDialogContent();
    }
}
