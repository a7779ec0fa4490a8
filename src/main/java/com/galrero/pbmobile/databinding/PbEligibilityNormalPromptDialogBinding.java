/*
 * Drives the pb_eligibility_normal_prompt_dialog views from two variables. The first is a
 * BaseEligibilityDialog.DialogContent whose observable content string is shown in tvTitle. The
 * second is a NormalPromptDialog presenter that receives clicks: tvCancle calls onNegBtnClicked
 * and tvConfirm calls onPosBtnClicked. The setters and onFieldChange record pending work as bits
 * in mDirtyFlags, and executeBindings reads and clears those bits under the object lock before it
 * touches any view. Only the content text is bound to data; the presenter is read at click time,
 * so replacing it changes no view. Instances come from the static inflate and bind methods, which
 * reject a root whose tag does not name this layout.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.galrero.pbmobile.trade.eligibility.BaseEligibilityDialog;
import com.galrero.pbmobile.trade.eligibility.NormalPromptDialog;

/**
 * Acts as the Listener for both of its click callbacks and tells them apart by source id in
 * _internalCallbackOnClick.
 */
public class PbEligibilityNormalPromptDialogBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The divider and divider_v need id lookups and go into slots 4 and 5 of the mapped array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.galrero.pbkit.R.id.divider, 4);
        sViewsWithIds.put(com.welbevo.app.R.id.divider_v, 5);
    }
    // views
    @NonNull
    public final View divider;
    @NonNull
    public final View dividerV;
    @NonNull
    public final LinearLayout pbEligibilityDialog;
    @NonNull
    public final TextView tvCancle;
    @NonNull
    public final TextView tvConfirm;
    @NonNull
    public final TextView tvTitle;
    // variables
    private BaseEligibilityDialog.DialogContent mDialogContent;
    private NormalPromptDialog mPresenter;
    /**
     * This is a bit set of pending updates, decoded by the flag mapping at the end of the class.
     * The constructor's invalidateAll replaces the all-ones start value with 0x8.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    public PbEligibilityNormalPromptDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A single observable slot, local field id 0, tracks dialogContent.content.
        super(bindingComponent, root, 1);
        // The array has six slots: 0 is the root, 1 to 3 are the title, cancel and confirm text
        // views, and 4 and 5 are the dividers.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.divider = (View) bindings[4];
        this.dividerV = (View) bindings[5];
        this.pbEligibilityDialog = (LinearLayout) bindings[0];
        this.pbEligibilityDialog.setTag(null);
        this.tvCancle = (TextView) bindings[2];
        this.tvCancle.setTag(null);
        this.tvConfirm = (TextView) bindings[3];
        this.tvConfirm.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        mCallback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
        // Without this first full pass, neither button would receive its listener, because only
        // bit 0x8 attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 is inside mask 0xb and is also the listener check, so this single bit
                // redoes every view step.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bit 0x4 from setPresenter counts as pending here, even though no view step reads it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3: dialogContent
        if (3 == variableId) {
            setDialogContent((BaseEligibilityDialog.DialogContent) variable);
        }
        // 8: presenter
        else if (8 == variableId) {
            setPresenter((NormalPromptDialog) variable);
        }
        else {
            // Ids other than 3 and 8 are left unhandled and reported with false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only one registered, so any other localFieldId returns false and causes no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDialogContentContent((ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogContentContent(ObservableField<java.lang.String> DialogContentContent, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Setting 0x1 passes mask 0xb, so the next pass re-reads the content into
                    // tvTitle.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change flagged during this
            // pass sets fresh bits and is handled by a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The content object is read once into a local, so a concurrent setDialogContent cannot
        // change it halfway through the pass.
        com.galrero.pbmobile.trade.eligibility.BaseEligibilityDialog.DialogContent dialogContent = mDialogContent;
        ObservableField<java.lang.String> dialogContentContent = null;
        java.lang.String dialogContentContentGet = null;

        // 0xb covers bits 0x1, 0x2 and 0x8: a content change, a new DialogContent or a full
        // invalidate. Flags of 0x4 alone give 0x4 & 0xb = 0, so the read is skipped and tvTitle is
        // left as it was.
        if ((dirtyFlags & 0xbL) != 0) {



                if (dialogContent != null) {
                    // read dialogContent.content
                    dialogContentContent = dialogContent.content;
                }
                // This runs even with null. It moves slot 0 to the current object's content field,
                // so an earlier DialogContent's field stops marking this binding dirty.
                updateRegistration(0, dialogContentContent);


                // With no DialogContent or no content field, null reaches setText below.
                if (dialogContentContent != null) {
                    // read dialogContent.content.get()
                    dialogContentContentGet = dialogContentContent.get();
                }
        }
        // Both listeners are attached only on a full invalidate. The presenter they call is looked
        // up when each click happens.
        if ((dirtyFlags & 0x8L) != 0) {

            this.tvCancle.setOnClickListener(mCallback1);
            this.tvConfirm.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.tvTitle, dialogContentContentGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        switch(sourceId) {
            case 1: {
                // presenter
                com.galrero.pbmobile.trade.eligibility.NormalPromptDialog presenter1 = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull1 = false;



                // Each case reads mPresenter at click time, so a click that comes before any
                // presenter is set is ignored.
                presenterJavaLangObjectNull1 = (presenter1) != (null);
                if (presenterJavaLangObjectNull1) {



                    presenter1.onNegBtnClicked(callbackArg_0);
                }
                break;
            }
            case 2: {
                // presenter
                com.galrero.pbmobile.trade.eligibility.NormalPromptDialog presenter2 = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull2 = false;



                presenterJavaLangObjectNull2 = (presenter2) != (null);
                if (presenterJavaLangObjectNull2) {



                    presenter2.onPosBtnClicked(callbackArg_0);
                }
                break;
            }
        }
    }
    // dialogContent
    public com.galrero.pbmobile.trade.eligibility.BaseEligibilityDialog.DialogContent getDialogContent() {
        return mDialogContent;
    }
    public void setDialogContent(@Nullable com.galrero.pbmobile.trade.eligibility.BaseEligibilityDialog.DialogContent DialogContent) {
        this.mDialogContent = DialogContent;
        synchronized(this) {
            // Bit 0x2 is inside mask 0xb, so the next pass re-registers slot 0 and shows the new
            // object's content.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    // presenter
    public com.galrero.pbmobile.trade.eligibility.NormalPromptDialog getPresenter() {
        return mPresenter;
    }
    public void setPresenter(@Nullable com.galrero.pbmobile.trade.eligibility.NormalPromptDialog Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x4 is outside every mask that executeBindings checks, so this schedules a pass
            // that changes no view. The new presenter still takes effect through the click path.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @NonNull
    public static PbEligibilityNormalPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityNormalPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (PbEligibilityNormalPromptDialogBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.welbevo.app.R.layout.pb_eligibility_normal_prompt_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PbEligibilityNormalPromptDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityNormalPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then hands the root to bind for the tag
        // check.
        return bind(inflater.inflate(com.welbevo.app.R.layout.pb_eligibility_normal_prompt_dialog, null, false), bindingComponent);
    }
    @NonNull
    public static PbEligibilityNormalPromptDialogBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityNormalPromptDialogBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // A root with any other tag, or with none, is rejected with a RuntimeException before the
        // constructor runs.
        if (!"layout/pb_eligibility_normal_prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityNormalPromptDialogBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): dialogContent.content
        flag 1 (0x2L): dialogContent
        flag 2 (0x4L): presenter
        flag 3 (0x8L): null
    flag mapping end*/
}
