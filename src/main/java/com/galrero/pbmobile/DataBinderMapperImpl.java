/*
 * Maps this module's bound layouts to their generated binding classes for androidx data binding.
 * getDataBinder creates the binding from a layout id, and getLayoutId turns a root view's tag into
 * that id through the static table. The table and the if-chain must list the same six layouts: a
 * layout present in only one of them either cannot be found by tag or finds no binder.
 */
package com.galrero.pbmobile;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galrero.pbmobile.databinding.PbActivityMyEligibilityBinding;
import com.galrero.pbmobile.databinding.PbEligibilityInadequecyInformDialogBinding;
import com.galrero.pbmobile.databinding.PbEligibilityNormalPromptDialogBinding;
import com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding;
import com.galrero.pbmobile.databinding.PbPersonalInfoBinding;
import com.galrero.pbmobile.databinding.PbPersonalInfoVerifyNameIdBinding;

import java.util.HashMap;

/**
 * This module's data-binding mapper: the binding class of each of its bound layouts, found by the
 * layout id or by the root view's "layout/NAME_0" tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by the tag string that data binding places on a bound layout's root view, for example
     * "layout/pb_personal_info_0".
     */
    private static final HashMap<String, Integer> LAYOUTS = new HashMap<>();

    static {
        LAYOUTS.put("layout/pb_activity_my_eligibility_0", R.layout.pb_activity_my_eligibility);
        LAYOUTS.put("layout/pb_eligibility_inadequecy_inform_dialog_0", R.layout.pb_eligibility_inadequecy_inform_dialog);
        LAYOUTS.put("layout/pb_eligibility_normal_prompt_dialog_0", R.layout.pb_eligibility_normal_prompt_dialog);
        LAYOUTS.put("layout/pb_eligibility_risk_prompt_dialog_0", R.layout.pb_eligibility_risk_prompt_dialog);
        LAYOUTS.put("layout/pb_personal_info_0", R.layout.pb_personal_info);
        LAYOUTS.put("layout/pb_personal_info_verify_name_id_0", R.layout.pb_personal_info_verify_name_id);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Compared one by one, because resource ids are not compile-time constants in a library
        // module and cannot be used in a switch.
        if (layoutId == R.layout.pb_activity_my_eligibility) {
            return PbActivityMyEligibilityBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.pb_eligibility_inadequecy_inform_dialog) {
            return PbEligibilityInadequecyInformDialogBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.pb_eligibility_normal_prompt_dialog) {
            return PbEligibilityNormalPromptDialogBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.pb_eligibility_risk_prompt_dialog) {
            return PbEligibilityRiskPromptDialogBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.pb_personal_info) {
            return PbPersonalInfoBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.pb_personal_info_verify_name_id) {
            return PbPersonalInfoVerifyNameIdBinding.bind(view, bindingComponent);
        }
        // Any other layout id gets no binding from this mapper.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Bindings whose layout has several root views are not supported here; every call returns
        // null.
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No id is converted to a name; null comes back for every id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag is handled before the lookup, since the tag comes from whatever the root view
        // carries.
        Integer id = tag == null ? null : LAYOUTS.get(tag);
        // 0 means unknown, because no valid Android resource id is 0.
        return id == null ? 0 : id;
    }
}
