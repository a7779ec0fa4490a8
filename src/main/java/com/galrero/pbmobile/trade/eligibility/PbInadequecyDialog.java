/*
 * A themed dialog whose layout binding receives this object, exposing a title and a content
 * through observable fields. The inherited dialog and binding come from the base class. This class
 * names the layout resource and passes itself to the binding as dialog handler. Once the base
 * constructor returns, it recolours the background, title, content, confirm text and divider for
 * the dark or light theme.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ObservableField;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbEligibilityInadequecyInformDialogBinding;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbInadequecyDialog extends BaseEligibilityDialog<PbEligibilityInadequecyInformDialogBinding> {

    @Override
    public void setupBinding(PbEligibilityInadequecyInformDialogBinding binding) {
        // Hands this object to the generated binding as its dialog handler, which gives the layout
        // access to the public observable fields below.
        binding.setDialogHandler(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pb_eligibility_inadequecy_inform_dialog;
    }

    /**
     * Field initializers run after super(activity) returns, so these fields are non-null by the
     * time initTheme runs, but still null during the base constructor.
     */
    public ObservableField<String> dialogTitle = new ObservableField<>();
    /**
     * CharSequence lets callers pass styled text as well as plain strings.
     */
    public ObservableField<CharSequence> dialogContent = new ObservableField<>();

    public PbInadequecyDialog(Activity activity) {
        super(activity);
        // Needs the inherited dialog, already built by super, because every view lookup in
        // initTheme goes through it.
        initTheme();
    }

    private void initTheme() {
        View rl_dialog = dialog
                .findViewById(R.id.pb_eligibility_inadequecy_dialog);
        // Only the background drawable depends on the theme check. Text and divider colours come
        // from theme lookups in both cases.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            rl_dialog
                    .setBackgroundResource(R.drawable.pb_personal_info_verify_background_black);
        } else {
            rl_dialog
                    .setBackgroundResource(R.drawable.pb_personal_info_verify_background);
        }
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        tv_content.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));

        View divider = dialog.findViewById(R.id.divider);
        divider.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
    }

}
