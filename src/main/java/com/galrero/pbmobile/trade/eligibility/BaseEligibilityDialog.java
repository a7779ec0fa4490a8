/*
 * Wraps an Android Dialog whose content view is inflated by data binding from the layout that
 * getLayoutRes returns. Subclasses fill the binding in setupBinding. Callers construct the dialog,
 * chain setters for the two button listeners and the cancel behaviour, then call show. Each button
 * handler dismisses the dialog before calling its listener.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.galrero.pbmobile.R;

public abstract class BaseEligibilityDialog<T extends ViewDataBinding> {

    protected T          binding;
    protected Dialog     dialog;
    protected Activity   activity;

    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;

    /**
     * Holds the message text that a subclass passes to its binding, so setting the text later
     * updates the shown layout.
     */
    public static class DialogContent {
        public ObservableField<String> content = new ObservableField<>();
    }

    /**
     * getLayoutRes and setupBinding both run inside this constructor, before any subclass
     * constructor body or field initializer, so their overrides must not rely on subclass fields.
     */
    public BaseEligibilityDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.ConfirmDialog);
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), getLayoutRes(), null, false);
        dialog.setContentView(binding.getRoot());

        setupBinding(binding);
    }

    /**
     * Returns the raw base type, so subclass-only setters must come earlier in a chain.
     */
    public BaseEligibilityDialog setOnPositiveBtnClicked(View.OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public BaseEligibilityDialog setOnNegativeBtnClicked(View.OnClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public BaseEligibilityDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public BaseEligibilityDialog setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        return this;
    }

    public abstract void setupBinding(T binding);

    /**
     * With no listener set, this only closes the dialog.
     */
    public void onPosBtnClicked(View view) {
        Utils.dismissDialog(dialog);
        if (positiveClickListener == null) return;
        positiveClickListener.onClick(view);
    }

    public void onNegBtnClicked(View view) {
        Utils.dismissDialog(dialog);
        if (negativeClickListener == null) return;
        negativeClickListener.onClick(view);
    }

    public void show() {
        dialog.show();
    }

    protected int getLayoutRes() {
        return R.layout.pb_eligibility_normal_prompt_dialog;
    }
}
