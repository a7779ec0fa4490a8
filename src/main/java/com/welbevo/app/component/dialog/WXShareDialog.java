/*
 * Slides up a full-width share sheet at the bottom of the screen with two share buttons. Each
 * button calls the matching ClickListenerInterface method and then dismisses. Back or outside taps
 * close it with no callback.
 */
package com.welbevo.app.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbevo.app.R;

public class WXShareDialog extends Dialog {
    private Context context;
    private String title;
    private ClickListenerInterface clickListenerInterface;
    private TextView shareWX,shareWXF;
    private boolean isTwo;

    public interface ClickListenerInterface {

        void doShareWX();

        void doShareWXF();

    }

    public WXShareDialog(Context context, ClickListenerInterface clickListenerInterface) {
        super(context, R.style.customDialog);
        this.context = context;
        this.clickListenerInterface = clickListenerInterface;
        init();
    }

    public void init() {
        // A user can close the sheet without sharing, and then neither callback runs.
        setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        setContentView(view);
        shareWX = view.findViewById(R.id.share_weixin);
        shareWXF = view.findViewById(R.id.share_wxcircle);

        shareWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press with no listener set leaves the sheet open; otherwise the callback runs
                // before dismiss.
                if(clickListenerInterface != null) {
                    clickListenerInterface.doShareWX();
                    dismiss();
                }
            }
        });

        shareWXF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListenerInterface != null) {
                    clickListenerInterface.doShareWXF();
                    dismiss();
                }
            }
        });


        Window dialogWindow = getWindow();
        // Bottom gravity, full display width and the slide animation together make the window act
        // as a bottom sheet.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (context.getResources().getDisplayMetrics().widthPixels);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.sharebottomsheetdialog_animation);
    }

    /**
     * Swaps the listener for both buttons; this affects only later presses.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
