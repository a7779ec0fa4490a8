/*
 * Shows a one-message prompt with cancel and confirm buttons, recoloured for the current theme.
 * The base constructor calls setupBinding, which creates the DialogContent and sets this object as
 * the layout's presenter. Theme colours are applied next, and setContent writes the message into
 * the observable field.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityNormalPromptDialogBinding;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class NormalPromptDialog extends BaseEligibilityDialog<PbEligibilityNormalPromptDialogBinding> {

    /**
     * Assigned in setupBinding during super(). Because it has no initializer, that value is not
     * reset to null when this class's own fields are initialized.
     */
    private DialogContent dialogContent;

    public NormalPromptDialog(Activity activity) {
        super(activity);
        applyThemeColors();
    }

    /**
     * Runs after super() has set the content view, so the lookups by id find inflated views. The
     * black theme gets its own background drawable.
     */
    private void applyThemeColors(){
        View dialogView = dialog.findViewById(R.id.pb_eligibility_dialog);
        if(PbThemeManager.getInstance().isBlackTheme()){
            dialogView.setBackgroundResource(R.drawable.pb_personal_info_verify_background_black);
        }else {
            dialogView.setBackgroundResource(R.drawable.pb_personal_info_verify_background);
        }
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        TextView tvCancel = dialog.findViewById(R.id.tv_cancle);
        tvCancel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));

        TextView tvConfirm = dialog.findViewById(R.id.tv_confirm);
        tvConfirm.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));

        View divider = dialog.findViewById(R.id.divider);
        divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
        View dividerV = dialog.findViewById(R.id.divider_v);
        dividerV.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));

    }

    @Override
    public void setupBinding(PbEligibilityNormalPromptDialogBinding binding) {
        binding.setDialogContent(dialogContent = new DialogContent());
        binding.setPresenter(this);
    }

    /**
     * Example: new NormalPromptDialog(activity).setContent("text").setCancelable(false).show()
     * compiles, but putting setContent after setCancelable does not.
     */
    public NormalPromptDialog setContent(String content) {
        dialogContent.content.set(content);
        return this;
    }
}
