/*
 * Works the same way as the other confirm dialog, but inflates a different layout and never calls
 * setCancelable. It therefore keeps Dialog's default, where back and outside taps close it without
 * calling doCancel. The text setters, single-button mode and 80% width behave identically.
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

public class ConfirmDialog2 extends Dialog {
    private Context context;
    private String title;
    private ClickListenerInterface clickListenerInterface;
    private TextView tvConfirm,tvCancel;
    private boolean isTwo;

    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }

    public ConfirmDialog2(Context context, String title, boolean isTwo, ClickListenerInterface clickListenerInterface) {
        super(context, R.style.customDialog);
        this.context = context;
        this.title = title;
        this.clickListenerInterface = clickListenerInterface;
        this.isTwo = isTwo;
        init();
    }

    /**
     * Sets the confirm button's text; the view already exists because the constructor ran init. It
     * returns this for chaining.
     */
    public ConfirmDialog2 setLeftText(String text) {
        tvConfirm.setText(text);
        return this;
    }
    public ConfirmDialog2 setRightText(String text) {
        tvCancel.setText(text);
        return this;
    }

    public void init() {
        // No setCancelable call here, so the dialog can be dismissed without either callback
        // running.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_xiangce_dialog2, null);
        setContentView(view);
        TextView tvTitle = view.findViewById(R.id.text);
        tvConfirm = view.findViewById(R.id.queren);
        tvCancel = view.findViewById(R.id.quxiao);
        tvTitle.setText(title);
        if(!isTwo){
            tvCancel.setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.GONE);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when a listener is set does a press run the callback and then close the
                // dialog.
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
        // For example, a 720px-wide display yields a 576px dialog.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.8);
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
