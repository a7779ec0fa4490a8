/*
 * Keeps the pb_eligibility_inadequecy_inform_dialog views in step with a PbInadequecyDialog
 * handler. setDialogHandler stores the handler and marks it dirty. executeBindings later reads the
 * handler's dialogTitle and dialogContent observable fields into tvTitle and tvContent, and a
 * click on tvConfirm is passed back to the handler's onPosBtnClicked. Pending work is kept as bits
 * in mDirtyFlags: onFieldChange, setDialogHandler and invalidateAll set them under the object
 * lock, and executeBindings reads and clears them in one step. The static inflate and bind methods
 * build instances, and bind rejects any root whose tag does not name this layout.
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

import com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog;

/**
 * Acts as the Listener for its own click callback object, so a click reaches
 * _internalCallbackOnClick together with that callback's source id.
 */
public class PbEligibilityInadequecyInformDialogBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the divider needs an id lookup, and it goes into slot 4 of the array that
        // mapBindings returns.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.galrero.pbkit.R.id.divider, 4);
    }
    // views
    @NonNull
    public final View divider;
    @NonNull
    public final LinearLayout pbEligibilityInadequecyDialog;
    @NonNull
    public final TextView tvConfirm;
    @NonNull
    public final TextView tvContent;
    @NonNull
    public final TextView tvTitle;
    // variables
    private PbInadequecyDialog mDialogHandler;
    /**
     * This is a bit set of pending updates, decoded by the flag mapping at the end of the class.
     * It starts with all bits set, and the constructor's invalidateAll narrows it to 0x8.
     */
    private long mDirtyFlags = -1L;
    // listeners
    private final View.OnClickListener mCallback1;

    public PbEligibilityInadequecyInformDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 reserves two observable slots: local field id 0 for dialogTitle and 1 for
        // dialogContent, used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 2);
        // The array has five slots: index 0 is the root LinearLayout, 1 to 3 are the title,
        // content and confirm text views, and 4 is the divider.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.divider = (View) bindings[4];
        this.pbEligibilityInadequecyDialog = (LinearLayout) bindings[0];
        this.pbEligibilityInadequecyDialog.setTag(null);
        this.tvConfirm = (TextView) bindings[3];
        this.tvConfirm.setTag(null);
        this.tvContent = (TextView) bindings[2];
        this.tvContent.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Schedules the first full pass. The confirm listener is attached only when bit 0x8 is
        // set, and nothing else sets that bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 on its own gives a full pass, because the masks 0xd and 0xe in
                // executeBindings both include it, and so does the listener check.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit counts as pending, including one that no view step reads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4: dialogHandler
        if (4 == variableId) {
            // The cast throws ClassCastException if a non-null value of another type is passed
            // under id 4.
            setDialogHandler((PbInadequecyDialog) variable);
        }
        else {
            // Any id other than 4 is left unhandled and reported with false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was passed to updateRegistration. Returning true marks the
        // change as needing a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDialogHandlerDialogTitle((ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDialogHandlerDialogContent((ObservableField<java.lang.CharSequence>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDialogHandlerDialogTitle(ObservableField<java.lang.String> DialogHandlerDialogTitle, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Only bit 0x1 is set, so the next pass re-reads the title and leaves
                    // tvContent alone, since 0x1 & 0xe is 0.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDialogHandlerDialogContent(ObservableField<java.lang.CharSequence> DialogHandlerDialogContent, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x2 is inside mask 0xe but not 0xd, so only tvContent is refreshed.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change flagged while the views
            // are being updated sets fresh bits and gets its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ObservableField<java.lang.String> dialogHandlerDialogTitle = null;
        ObservableField<java.lang.CharSequence> dialogHandlerDialogContent = null;
        java.lang.String dialogHandlerDialogTitleGet = null;
        // The handler is read once into a local, so a concurrent setDialogHandler cannot swap it
        // halfway through this pass.
        com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog dialogHandler = mDialogHandler;
        java.lang.CharSequence dialogHandlerDialogContentGet = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd covers bits 0x1, 0x4 and 0x8: a title change, a new handler or a full
            // invalidate. For example, after setDialogHandler the flags are 0x4, which passes both
            // this mask and 0xe, so both title and content are re-read.
            if ((dirtyFlags & 0xdL) != 0) {

                if (dialogHandler != null) {
                    // read dialogHandler.dialogTitle
                    dialogHandlerDialogTitle = dialogHandler.dialogTitle;
                }
                // This runs even when the field is null. It moves slot 0 to the current handler's
                // field, so changes to an earlier handler's field stop marking the title dirty.
                updateRegistration(0, dialogHandlerDialogTitle);


                // With no handler or no field, the value stays null and that null is still passed
                // to setText below.
                if (dialogHandlerDialogTitle != null) {
                    // read dialogHandler.dialogTitle.get()
                    dialogHandlerDialogTitleGet = dialogHandlerDialogTitle.get();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {

                if (dialogHandler != null) {
                    // read dialogHandler.dialogContent
                    dialogHandlerDialogContent = dialogHandler.dialogContent;
                }
                updateRegistration(1, dialogHandlerDialogContent);


                if (dialogHandlerDialogContent != null) {
                    // read dialogHandler.dialogContent.get()
                    dialogHandlerDialogContentGet = dialogHandlerDialogContent.get();
                }
            }
        }
        // The listener is attached only on a full invalidate. A handler change needs no re-attach,
        // because the click path reads mDialogHandler at click time.
        if ((dirtyFlags & 0x8L) != 0) {

            this.tvConfirm.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            TextViewBindingAdapter.setText(this.tvContent, dialogHandlerDialogContentGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.tvTitle, dialogHandlerDialogTitleGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // dialogHandler
        com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog dialogHandler = mDialogHandler;
        // dialogHandler != null
        boolean dialogHandlerJavaLangObjectNull = false;



        dialogHandlerJavaLangObjectNull = (dialogHandler) != (null);
        if (dialogHandlerJavaLangObjectNull) {




            // When no handler is set, the click is ignored.
            dialogHandler.onPosBtnClicked(callbackArg_0);
        }
    }
    // dialogHandler
    public com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog getDialogHandler() {
        return mDialogHandler;
    }
    public void setDialogHandler(@Nullable com.galrero.pbmobile.trade.eligibility.PbInadequecyDialog DialogHandler) {
        // The field is assigned before the bit is set, so the pass scheduled by requestRebind sees
        // the new handler.
        this.mDialogHandler = DialogHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // 4 is the same variable id that setVariable accepts.
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @NonNull
    public static PbEligibilityInadequecyInformDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityInadequecyInformDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (PbEligibilityInadequecyInformDialogBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, com.welbevo.app.R.layout.pb_eligibility_inadequecy_inform_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PbEligibilityInadequecyInformDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityInadequecyInformDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then hands the new root to bind for the
        // tag check.
        return bind(inflater.inflate(com.welbevo.app.R.layout.pb_eligibility_inadequecy_inform_dialog, null, false), bindingComponent);
    }
    @NonNull
    public static PbEligibilityInadequecyInformDialogBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityInadequecyInformDialogBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // A view with a different tag, or with no tag, is rejected with a RuntimeException before
        // any binding is built.
        if (!"layout/pb_eligibility_inadequecy_inform_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityInadequecyInformDialogBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): dialogHandler.dialogTitle
        flag 1 (0x2L): dialogHandler.dialogContent
        flag 2 (0x4L): dialogHandler
        flag 3 (0x8L): null
    flag mapping end*/
}
