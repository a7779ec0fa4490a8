/*
 * A themed risk-prompt dialog with a title, a content and an agree-checkbox state, bound to this
 * object through data binding. The constructor lets the base class build the dialog, then
 * recolours the background, texts, checkbox, both buttons and both dividers for the current theme.
 * It then clears the agree flag. setupBinding gives the binding this object as both presenter and
 * content, so the layout reaches the same fields and methods through either variable.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.ObservableField;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class RiskPromptDialog extends BaseEligibilityDialog<PbEligibilityRiskPromptDialogBinding> {

    public RiskPromptDialog(Activity activity) {
        super(activity);
        initTheme();
        // An ObservableField starts out holding null, so setting false gives readers and bindings
        // a definite unchecked state. The field already exists here because initializers run right
        // after super returns.
        isAgreeChecked.set(false);
    }

    private void initTheme() {
        View rl_dialog = dialog
                .findViewById(R.id.pb_risk_dialog);
        // Dark and light themes differ only in the background drawable. The colour lookups below
        // apply in both cases.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            rl_dialog
                    .setBackgroundResource(R.drawable.pb_personal_info_verify_background_black);
        } else {
            rl_dialog
                    .setBackgroundResource(R.drawable.pb_personal_info_verify_background);
        }
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        CheckBox cb_title = (CheckBox) dialog.findViewById(R.id.cb_risk_confirm);
        cb_title.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        TextView tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
        // Cancel and confirm share colour c_1_1, while both dividers use c_7_2.
        tv_cancle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));

        View divider = dialog.findViewById(R.id.divider);
        divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
        View divider_v = dialog.findViewById(R.id.divider_v);
        divider_v.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pb_eligibility_risk_prompt_dialog;
    }

    @Override
    public void setupBinding(PbEligibilityRiskPromptDialogBinding binding) {
        // Both binding variables receive the same object, so a field changed through one is seen
        // through the other.
        binding.setPresenter(this);
        binding.setContent(this);
    }

    public ObservableField<String> dialogTitle = new ObservableField<>();
    public ObservableField<CharSequence> dialogContent = new ObservableField<>();
    /**
     * Boolean rather than boolean, because the value can be null until it is set, which the
     * constructor avoids by setting false.
     */
    public ObservableField<Boolean> isAgreeChecked = new ObservableField<>();

}
