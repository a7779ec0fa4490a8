/*
 * Shows a non-cancelable title prompt about 80% of the screen wide, with a confirm button and,
 * when isTwo is true, a cancel button and divider. Each button reports to the
 * ClickListenerInterface and then dismisses.
 */
package com.welbevo.app.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbevo.app.R;

public class ConfirmDialog extends Dialog {
    private Context context;
    private String title;
    private ClickListenerInterface clickListenerInterface;
    private TextView tvConfirm,tvCancel;
    private boolean isTwo;

    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }

    public ConfirmDialog(Context context,String title, boolean isTwo, ClickListenerInterface clickListenerInterface) {
        super(context, R.style.customDialog);
        this.context = context;
        this.title = title;
        this.clickListenerInterface = clickListenerInterface;
        this.isTwo = isTwo;
        init();
    }

    /**
     * Sets the confirm button's text; this works right after construction because the constructor
     * has already run init. It returns this for chaining.
     */
    public ConfirmDialog setLeftText(String text) {
        tvConfirm.setText(text);
        return this;
    }
    /**
     * Sets the cancel button's text, even when isTwo has hidden that button.
     */
    public ConfirmDialog setRightText(String text) {
        tvCancel.setText(text);
        return this;
    }

    public void init() {
        // Back and outside taps are ignored, so the dialog closes only through a button press with
        // a listener set.
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_xiangce_dialog, null);
        setContentView(view);
        TextView tvTitle = view.findViewById(R.id.text);
        tvConfirm = view.findViewById(R.id.queren);
        tvCancel = view.findViewById(R.id.quxiao);
        tvTitle.setText(title);
        // In single-button mode, the divider between the buttons is hidden too.
        if(!isTwo){
            tvCancel.setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.GONE);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a press does nothing and the dialog stays open; with one, the
                // callback runs before dismiss.
                if(clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                    dismiss();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListenerInterface != null) {
                    clickListenerInterface.doCancel();
                    dismiss();
                }
            }
        });


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is cut to an int, e.g. a 1080px display gives 864px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.8);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Replaces the listener used by both buttons; this takes effect on the next press.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
