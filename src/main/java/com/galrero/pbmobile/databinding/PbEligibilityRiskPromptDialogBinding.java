/*
 * Binds a risk-prompt dialog layout to a RiskPromptDialog: a title text, a content text, an
 * agreement checkbox, and cancel and confirm text buttons. Setting the content object, or changing
 * any of its three observable fields, sets bits in a shared dirty mask. executeBindings then reads
 * that mask under a lock, clears it, and pushes only the affected values into the views. Ticking
 * the checkbox writes back into the content's isAgreeChecked field, which on the next pass
 * re-enables and recolors the confirm button. Clicks on both buttons go through one callback
 * method to the presenter object, which is read at click time.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.galrero.pbkit.R;
import com.galrero.pbmobile.trade.eligibility.RiskPromptDialog;

/**
 * Dirty mask bits used throughout: 0x1 dialogContent changed, 0x2 dialogTitle changed, 0x4
 * isAgreeChecked changed, 0x8 content replaced, 0x10 presenter replaced, 0x20 full invalidation.
 * 0x40 and 0x80 are only ever set on the local copy inside executeBindings.
 */
public class PbEligibilityRiskPromptDialogBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the two divider views are looked up by id, into slots 6 and 7 of the array
        // mapBindings returns. The six bound views fill slots 0 to 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 6);
        sViewsWithIds.put(com.welbevo.app.R.id.divider_v, 7);
    }
    // views
    public final CheckBox cbRiskConfirm;
    public final View divider;
    public final View dividerV;
    @NonNull
    public final LinearLayout pbRiskDialog;
    public final TextView tvCancle;
    public final TextView tvConfirm;
    public final TextView tvContent;
    public final TextView tvTitle;
    // variables
    @Nullable
    private RiskPromptDialog mContent;
    /**
     * No mask in executeBindings checks this variable's bit. It is read fresh on each click, so
     * replacing it needs no view update.
     */
    @Nullable
    private RiskPromptDialog mPresenter;
    // listeners
    private InverseBindingListener cbRiskConfirmandroidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the checkbox's checked state changes and copies the new state into
        // content.isAgreeChecked. If content or its field is null, the change is dropped and only
        // the view keeps the new state.
        @Override
        public void onChange() {
            // Inverse of ofDialog.isAgreeChecked.get()
            //         is ofDialog.isAgreeChecked.set((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = cbRiskConfirm.isChecked();
            // ofDialog.isAgreeChecked != null
            boolean ofDialogIsAgreeCheckedJavaLangObjectNull = false;
            // ofDialog
            RiskPromptDialog ofDialog = mContent;
            // ofDialog != null
            boolean ofDialogJavaLangObjectNull = false;
            // ofDialog.isAgreeChecked
            ObservableField<Boolean> ofDialogIsAgreeChecked = null;

            ofDialogJavaLangObjectNull = (ofDialog) != (null);
            if (ofDialogJavaLangObjectNull) {

                ofDialogIsAgreeChecked = ofDialog.isAgreeChecked;

                ofDialogIsAgreeCheckedJavaLangObjectNull = (ofDialogIsAgreeChecked) != (null);
                if (ofDialogIsAgreeCheckedJavaLangObjectNull) {

                    // set notifies the field's observers. Because this binding is registered on
                    // the field as slot 2, that sets dirty bit 0x4 and schedules a pass that
                    // enables or disables the confirm button to match.
                    ofDialogIsAgreeChecked.set(((callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = -1L;

    // Callback Methods
    private final View.OnClickListener mCallback4;

    /**
     * mCallback3 carries source id 1 (cancel) and mCallback4 carries id 2 (confirm). Both forward
     * to _internalCallbackOnClick with that id.
     */
    private final View.OnClickListener mCallback3;

    /**
     * Reached through bind after the root tag check. The 3 passed to super is the number of
     * observable slots (0 to 2) available to updateRegistration, and mapBindings collects 8 views.
     */
    public PbEligibilityRiskPromptDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.cbRiskConfirm = (CheckBox) bindings[3];
        this.cbRiskConfirm.setTag(null);
        this.divider = (View) bindings[6];
        this.dividerV = (View) bindings[7];
        this.pbRiskDialog = (LinearLayout) bindings[0];
        this.pbRiskDialog.setTag(null);
        this.tvCancle = (TextView) bindings[4];
        this.tvCancle.setTag(null);
        this.tvConfirm = (TextView) bindings[5];
        this.tvConfirm.setTag(null);
        this.tvContent = (TextView) bindings[2];
        this.tvContent.setTag(null);
        this.tvTitle = (TextView) bindings[1];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 1);
        // Marks everything dirty with 0x20, so the first pass sets the texts, the checkbox state
        // and all listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setContent((RiskPromptDialog) variable);
        }
        else if (8 == variableId) {
            setPresenter((RiskPromptDialog) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x8 belongs to 0x29, 0x2a and 0x2c, so a new content object forces all three fields to
     * be re-read and re-registered. Passing null clears both texts, unchecks the box and disables
     * confirm.
     */
    public void setContent(@Nullable RiskPromptDialog Content) {
        this.mContent = Content;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Nullable
    public RiskPromptDialog getContent() {
        return mContent;
    }
    /**
     * Bit 0x10 is in no mask of executeBindings, so this only schedules a pass that changes no
     * view. The new presenter takes effect at the next click.
     */
    public void setPresenter(@Nullable RiskPromptDialog Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Nullable
    public RiskPromptDialog getPresenter() {
        return mPresenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeContentDialogContent((ObservableField<CharSequence>) object, fieldId);
            case 1 :
                return onChangeContentDialogTitle((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeContentIsAgreeChecked((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the whole-value notice an ObservableField sends on set, marks the field
     * dirty; any other id is ignored. The title and agree handlers below follow the same rule.
     */
    private boolean onChangeContentDialogContent(ObservableField<CharSequence> ContentDialogContent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeContentDialogTitle(ObservableField<String> ContentDialogTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeContentIsAgreeChecked(ObservableField<Boolean> ContentIsAgreeChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // content
        RiskPromptDialog content = mContent;
        // content.dialogContent.get()
        CharSequence contentDialogContentGet = null;
        // content.dialogContent
        ObservableField<CharSequence> contentDialogContent = null;
        // content.dialogTitle
        ObservableField<String> contentDialogTitle = null;
        // content.isAgreeChecked
        ObservableField<Boolean> contentIsAgreeChecked = null;
        // content.dialogTitle.get()
        String contentDialogTitleGet = null;
        // content.isAgreeChecked.get() ? tvConfirm.getResources().getColor(R.color.pb_color1) : tvConfirm.getResources().getColor(R.color.pb_color47)
        int contentIsAgreeCheckedTvConfirmGetResourcesGetColorPbColor1TvConfirmGetResourcesGetColorPbColor47 = 0;
        // content.isAgreeChecked.get()
        Boolean contentIsAgreeCheckedGet = null;
        boolean contentIsAgreeCheckedGetBoolean = false;

        // 0x2f is the union of the three read masks. When only 0x10 is set, no field is read at
        // all.
        if ((dirtyFlags & 0x2fL) != 0) {

            // Entered when dialogContent changed, when content was replaced, or on full
            // invalidation. updateRegistration points slot 0 at the current field, or releases the
            // slot when the field is null, so a field from an old content object stops driving
            // this binding.
            if ((dirtyFlags & 0x29L) != 0) {

                    if (content != null) {
                        // read content.dialogContent
                        contentDialogContent = content.dialogContent;
                    }
                    updateRegistration(0, contentDialogContent);

                    if (contentDialogContent != null) {
                        // read content.dialogContent.get()
                        contentDialogContentGet = contentDialogContent.get();
                    }
            }
            if ((dirtyFlags & 0x2aL) != 0) {

                    if (content != null) {
                        // read content.dialogTitle
                        contentDialogTitle = content.dialogTitle;
                    }
                    updateRegistration(1, contentDialogTitle);

                    if (contentDialogTitle != null) {
                        // read content.dialogTitle.get()
                        contentDialogTitleGet = contentDialogTitle.get();
                    }
            }
            // Worked example: if content is present and isAgreeChecked holds null, safeUnbox gives
            // false, so the box is unchecked, confirm is disabled and its color is pb_color47. If
            // it holds TRUE, the box is checked, confirm is enabled and its color is pb_color1.
            if ((dirtyFlags & 0x2cL) != 0) {

                    if (content != null) {
                        // read content.isAgreeChecked
                        contentIsAgreeChecked = content.isAgreeChecked;
                    }
                    updateRegistration(2, contentIsAgreeChecked);

                    if (contentIsAgreeChecked != null) {
                        // read content.isAgreeChecked.get()
                        contentIsAgreeCheckedGet = contentIsAgreeChecked.get();
                    }

                    // read safeUnbox(content.isAgreeChecked.get())
                    contentIsAgreeCheckedGetBoolean = ViewDataBinding.safeUnbox(contentIsAgreeCheckedGet);
                // 0x80 or 0x40 records which color branch was taken. Nothing later in the pass
                // tests these bits.
                if((dirtyFlags & 0x2cL) != 0) {
                    if(contentIsAgreeCheckedGetBoolean) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                    // read content.isAgreeChecked.get() ? tvConfirm.getResources().getColor(R.color.pb_color1) : tvConfirm.getResources().getColor(R.color.pb_color47)
                    contentIsAgreeCheckedTvConfirmGetResourcesGetColorPbColor1TvConfirmGetResourcesGetColorPbColor47 = contentIsAgreeCheckedGetBoolean ? getColorFromResource(tvConfirm, com.welbevo.app.R.color.pb_color1) : getColorFromResource(tvConfirm, com.welbevo.app.R.color.pb_color47);
            }
        }
        // The checkbox, confirm's enabled state and confirm's color all come from the same
        // boolean. The confirm button is therefore clickable only while isAgreeChecked holds true.
        if ((dirtyFlags & 0x2cL) != 0) {

            // setChecked skips the call when the box already has that state. This keeps the
            // inverse listener's write-back from looping.
            CompoundButtonBindingAdapter.setChecked(this.cbRiskConfirm, contentIsAgreeCheckedGetBoolean);
            this.tvConfirm.setEnabled(contentIsAgreeCheckedGetBoolean);
            this.tvConfirm.setTextColor(contentIsAgreeCheckedTvConfirmGetResourcesGetColorPbColor1TvConfirmGetResourcesGetColorPbColor47);
        }
        // Listeners are attached only on full invalidation. They read mContent and mPresenter when
        // fired, so later variable changes need no re-attachment. The plain checked-change
        // listener is null, so the inverse listener is the only one set.
        if ((dirtyFlags & 0x20L) != 0) {

            CompoundButtonBindingAdapter.setListeners(this.cbRiskConfirm, (CompoundButton.OnCheckedChangeListener)null, cbRiskConfirmandroidCheckedAttrChanged);
            this.tvCancle.setOnClickListener(mCallback3);
            this.tvConfirm.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            TextViewBindingAdapter.setText(this.tvContent, contentDialogContentGet);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            TextViewBindingAdapter.setText(this.tvTitle, contentDialogTitleGet);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        RiskPromptDialog presenter = mPresenter;

        // sourceId is the id given to each OnClickListener in the constructor: 1 for tvCancle, 2
        // for tvConfirm. A null presenter makes the click a no-op.
        switch(sourceId) {
            case 1: {
                // presenter
                presenter = mPresenter;
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onNegBtnClicked(callbackArg_0);
                }
                break;
            }
            case 2: {
                // presenter
                presenter = mPresenter;
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.onPosBtnClicked(callbackArg_0);
                }
                break;
            }
        }
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PbEligibilityRiskPromptDialogBinding>inflate(inflater, com.welbevo.app.R.layout.pb_eligibility_risk_prompt_dialog, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates the layout with no parent and unattached, then binds it through the tag check
     * below.
     */
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.welbevo.app.R.layout.pb_eligibility_risk_prompt_dialog, null, false), bindingComponent);
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbEligibilityRiskPromptDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must be this layout's tag. A view from another layout, or an untagged one
        // (whose message then ends in "null"), throws instead of being bound.
        if (!"layout/pb_eligibility_risk_prompt_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbEligibilityRiskPromptDialogBinding(bindingComponent, view);
    }
}
