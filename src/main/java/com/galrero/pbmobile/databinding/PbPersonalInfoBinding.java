/*
 * Keeps a personal-info screen's views in step with three variables: a PersonalInfoBean holding
 * the user's fields, an Editeable holding edit-state flags, and a Presenter that receives clicks.
 * Setters and observable-field callbacks only OR bits into mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits, re-reads just the affected fields,
 * re-registers observers on them, and writes text, colours, enabled state and visibility to the
 * views. Typed text flows back into the bean through inverse listeners, and clicks reach the
 * Presenter through numbered callbacks. The static inflate and bind methods are the entry points
 * that build an instance.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.galrero.pbmobile.trade.personalinfo.data.Editeable;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean;
import com.galrero.pbmobile.trade.personalinfo.data.StringUtils;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;
import com.welbevo.app.R;

/**
 * Implements OnClickListener.Listener so the three click callbacks all funnel into
 * _internalCallbackOnClick, each carrying its own source id.
 */
public class PbPersonalInfoBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 11 to 17 of the bindings array. These views have ids but no bound
     * expressions, so the constructor only reads them and never clears their tags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_status, 11);
        sViewsWithIds.put(com.galrero.pbmobile.R.id.tv_customer_id, 12);
        sViewsWithIds.put(com.galrero.pbmobile.R.id.tv_cellphone_number, 13);
        sViewsWithIds.put(com.galrero.pbmobile.R.id.tv_tel, 14);
        sViewsWithIds.put(com.galrero.pbmobile.R.id.tv_post_code, 15);
        sViewsWithIds.put(com.galrero.pbmobile.R.id.tv_address, 16);
        sViewsWithIds.put(com.galrero.pbmobile.R.id.tv_email, 17);
    }

    // views
    public final Button btnModify;
    public final Button btnSave;
    public final EditText etAddress;
    public final EditText etCellphoneNumber;
    public final EditText etCustomerId;
    public final EditText etEmail;
    public final EditText etPostCode;
    public final EditText etTel;
    public final ImageView ivBack;
    /**
     * ivStatus and the tv fields below come from the id-only slots and are never updated by
     * executeBindings. Only the Button fields, the five editable EditText fields, etCustomerId and
     * ivBack are bound.
     */
    public final ImageView ivStatus;
    public final LinearLayout pbLlParent;
    public final TextView tvAddress;
    public final TextView tvCellphoneNumber;
    public final TextView tvCustomerId;
    public final TextView tvEmail;
    public final TextView tvPostCode;
    public final TextView tvTel;
    // variables
    private Presenter mPresenter;
    /**
     * mUserinfo and mIsEditable may both be null. Every read in executeBindings and in the inverse
     * listeners null-checks them, which leaves text null and edit flags false.
     */
    private PersonalInfoBean mUserinfo;
    private Editeable mIsEditable;
    // Inverse binding: writes the edited text back into mUserinfo.address
    private InverseBindingListener etAddressandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs on each text change of etAddress. If the bean or its address field is null, the
            // edit is dropped rather than stored.
            String text = TextViewBindingAdapter.getTextString(etAddress);
            PersonalInfoBean mUserinfo = PbPersonalInfoBinding.this.mUserinfo;
            if (mUserinfo != null) {
                ObservableField<String> mUserinfoAddress = mUserinfo.address;
                if (mUserinfoAddress != null) {
                    mUserinfoAddress.set(text);
                }
            }
        }
    };
    /**
     * Writing the cellNumber field triggers onChangeUserinfoCellNumber, which marks bit 0x1 so the
     * next rebind re-reads the value.
     */
    private InverseBindingListener etCellphoneNumberandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(etCellphoneNumber);
            PersonalInfoBean mUserinfo = PbPersonalInfoBinding.this.mUserinfo;
            if (mUserinfo != null) {
                ObservableField<String> mUserinfoCellNumber = mUserinfo.cellNumber;
                if (mUserinfoCellNumber != null) {
                    mUserinfoCellNumber.set(text);
                }
            }
        }
    };
    /**
     * This is the same write-back for email; its change callback marks bit 0x80.
     */
    private InverseBindingListener etEmailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(etEmail);
            PersonalInfoBean mUserinfo = PbPersonalInfoBinding.this.mUserinfo;
            if (mUserinfo != null) {
                ObservableField<String> mUserinfoEmail = mUserinfo.email;
                if (mUserinfoEmail != null) {
                    mUserinfoEmail.set(text);
                }
            }
        }
    };
    /**
     * This is the same write-back for the post code; its change callback marks bit 0x200.
     */
    private InverseBindingListener etPostCodeandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(etPostCode);
            PersonalInfoBean mUserinfo = PbPersonalInfoBinding.this.mUserinfo;
            if (mUserinfo != null) {
                ObservableField<String> mUserinfoPostCode = mUserinfo.postCode;
                if (mUserinfoPostCode != null) {
                    mUserinfoPostCode.set(text);
                }
            }
        }
    };
    /**
     * This is the same write-back for tel; its change callback marks bit 0x8.
     */
    private InverseBindingListener etTelandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(etTel);
            PersonalInfoBean mUserinfo = PbPersonalInfoBinding.this.mUserinfo;
            if (mUserinfo != null) {
                ObservableField<String> mUserinfoTel = mUserinfo.tel;
                if (mUserinfoTel != null) {
                    mUserinfoTel.set(text);
                }
            }
        }
    };
    /**
     * This RelativeLayout at slot 8 has no public field; its visibility follows canModified.
     */
    private final RelativeLayout mboundView8;
    // OnClickListeners
    private final View.OnClickListener mCallback9;
    /**
     * Each callback carries a source id (mCallback7 = 1, mCallback8 = 2, mCallback9 = 3), and
     * _internalCallbackOnClick switches on that id.
     */
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback7;
    /**
     * Bit set of pending updates. Bits 0x1 to 0x200 follow the ten observed fields in
     * onFieldChange order. Bits 0x400, 0x800 and 0x1000 stand for the presenter, userinfo and
     * isEditable variables, and 0x2000 for a full invalidation. It starts at all ones until the
     * constructor's invalidateAll replaces it with 0x2000, and every access holds the lock on
     * this.
     */
    private long mDirtyFlags = -1L;

    public PbPersonalInfoBinding(DataBindingComponent bindingComponent, View root) {
        // The 10 is the number of observable fields this binding can watch, matching local ids 0
        // to 9 in onFieldChange.
        super(bindingComponent, root, 10);
        // Slots 0 to 10 hold views tagged for binding and slots 11 to 17 hold the id-only views
        // from sViewsWithIds, for 18 in total.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.btnModify = (Button) bindings[9];
        // Each bound view has its lookup tag cleared once it is captured; the id-only views below
        // keep theirs untouched.
        this.btnModify.setTag(null);
        this.btnSave = (Button) bindings[10];
        this.btnSave.setTag(null);
        this.etAddress = (EditText) bindings[6];
        this.etAddress.setTag(null);
        this.etCellphoneNumber = (EditText) bindings[3];
        this.etCellphoneNumber.setTag(null);
        this.etCustomerId = (EditText) bindings[2];
        this.etCustomerId.setTag(null);
        this.etEmail = (EditText) bindings[7];
        this.etEmail.setTag(null);
        this.etPostCode = (EditText) bindings[5];
        this.etPostCode.setTag(null);
        this.etTel = (EditText) bindings[4];
        this.etTel.setTag(null);
        this.ivBack = (ImageView) bindings[1];
        this.ivBack.setTag(null);
        this.ivStatus = (ImageView) bindings[11];
        this.mboundView8 = (RelativeLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.pbLlParent = (LinearLayout) bindings[0];
        this.pbLlParent.setTag(null);
        this.tvAddress = (TextView) bindings[16];
        this.tvCellphoneNumber = (TextView) bindings[13];
        this.tvCustomerId = (TextView) bindings[12];
        this.tvEmail = (TextView) bindings[17];
        this.tvPostCode = (TextView) bindings[15];
        this.tvTel = (TextView) bindings[14];
        // Attaches this binding to the root view, so DataBindingUtil can later find the binding
        // from that view.
        setRootTag(root);
        // listeners
        mCallback9 = new OnClickListener(this, 3);
        mCallback8 = new OnClickListener(this, 2);
        mCallback7 = new OnClickListener(this, 1);
        // Schedules the first full bind. Click listeners and text watchers are attached only in
        // that 0x2000 pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This replaces the flags rather than ORing into them. Because 0x2000 appears in every
            // mask in executeBindings, it alone forces every view to be rewritten and every
            // watcher to be attached again.
            mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit is still set, that is, between a setter or field change
            // and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // These ids match the notifyPropertyChanged ids used in each setter. An unknown id returns
        // false and leaves all state unchanged.
        if (1 == variableId) {
            setPresenter((Presenter) variable);
        } else if (13 == variableId) {
            setUserinfo((PersonalInfoBean) variable);
        } else if (7 == variableId) {
            setIsEditable((Editeable) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized (this) {
            // No mask in executeBindings includes 0x400, so a new presenter changes no view;
            // clicks read mPresenter at the moment they happen.
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public Presenter getPresenter() {
        return mPresenter;
    }

    public void setUserinfo(PersonalInfoBean Userinfo) {
        this.mUserinfo = Userinfo;
        synchronized (this) {
            // 0x800 is in all six text masks but not in 0x3116. A new bean therefore re-reads
            // every text field without recomputing colours or visibility.
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    public PersonalInfoBean getUserinfo() {
        return mUserinfo;
    }

    public void setIsEditable(Editeable IsEditable) {
        this.mIsEditable = IsEditable;
        synchronized (this) {
            // 0x1000 is in all four edit-state masks, so a new Editeable recomputes visibility,
            // colours and enabled state but leaves text alone.
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public Editeable getIsEditable() {
        return mIsEditable;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings, and each slot
        // maps to dirty bit 1 << id; for example, slot 5 (address) maps to 0x20. Returning true
        // asks the base class for a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeUserinfoCellNumber((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeIsEditableCanModified((ObservableField<Boolean>) object, fieldId);
            case 2:
                return onChangeIsEditableIsEditable((ObservableField<Boolean>) object, fieldId);
            case 3:
                return onChangeUserinfoTel((ObservableField<String>) object, fieldId);
            case 4:
                return onChangeIsEditableIsInEditingMode((ObservableField<Boolean>) object, fieldId);
            case 5:
                return onChangeUserinfoAddress((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeUserinfoCustomerId((ObservableField<String>) object, fieldId);
            case 7:
                return onChangeUserinfoEmail((ObservableField<String>) object, fieldId);
            case 8:
                return onChangeIsEditableIsModifyBtnClickable((ObservableField<Boolean>) object, fieldId);
            case 9:
                return onChangeUserinfoPostCode((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeUserinfoCellNumber(ObservableField<String> UserinfoCellNumber, int fieldId) {
        // ObservableField reports set() with field id 0. Any other id is ignored, and returning
        // false tells the base class that no rebind is needed.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeIsEditableCanModified(ObservableField<Boolean> IsEditableCanModified,
            int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    /**
     * Bit 0x4 drives the enabled state and text colour of the five editable fields, plus the save
     * button's background.
     */
    private boolean onChangeIsEditableIsEditable(ObservableField<Boolean> IsEditableIsEditable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }

    private boolean onChangeUserinfoTel(ObservableField<String> UserinfoTel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        return true;
    }

    /**
     * Bit 0x10 decides which of the modify and save buttons is shown.
     */
    private boolean onChangeIsEditableIsInEditingMode(ObservableField<Boolean> IsEditableIsInEditingMode,
            int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        return true;
    }

    private boolean onChangeUserinfoAddress(ObservableField<String> UserinfoAddress, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        return true;
    }

    /**
     * Bit 0x40 covers the only text field whose value goes through StringUtils.hideCustomerId
     * before display.
     */
    private boolean onChangeUserinfoCustomerId(ObservableField<String> UserinfoCustomerId, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        return true;
    }

    private boolean onChangeUserinfoEmail(ObservableField<String> UserinfoEmail, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }
        return true;
    }

    /**
     * Bit 0x100 drives the modify button's background and enabled state.
     */
    private boolean onChangeIsEditableIsModifyBtnClickable(ObservableField<Boolean> IsEditableIsModifyBtnClickable,
            int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        return true;
    }

    private boolean onChangeUserinfoPostCode(ObservableField<String> UserinfoPostCode, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x200L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes a snapshot and clears the flags under the lock, so a change that arrives
            // during the bind sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        PersonalInfoBean mUserinfo = this.mUserinfo;
        Editeable mIsEditable = this.mIsEditable;
        // Each text value stays null unless its mask matches; with a null bean or field, setText
        // receives null.
        String mUserinfoCellNumber = null;
        String mUserinfoTel = null;
        String mUserinfoAddress = null;
        String mUserinfoCustomerId = null;
        String mUserinfoEmail = null;
        String mUserinfoPostCode = null;
        // 0x2ae9 is the union of the six text bits plus 0x800 (bean replaced) and 0x2000 (full
        // bind). For example, after setUserinfo the flags are 0x800, which matches every inner
        // mask, so all six fields are re-read.
        if ((dirtyFlags & 0x2ae9L) != 0) {
            if ((dirtyFlags & 0x2801L) != 0) {
                ObservableField<String> cellNumber = mUserinfo != null ? mUserinfo.cellNumber : null;
                // Re-registering moves the observer from the old bean's field to the new one, or
                // drops it when the field is null.
                updateRegistration(0, cellNumber);
                if (cellNumber != null) {
                    mUserinfoCellNumber = cellNumber.get();
                }
            }
            if ((dirtyFlags & 0x2808L) != 0) {
                ObservableField<String> tel = mUserinfo != null ? mUserinfo.tel : null;
                updateRegistration(3, tel);
                if (tel != null) {
                    mUserinfoTel = tel.get();
                }
            }
            if ((dirtyFlags & 0x2820L) != 0) {
                ObservableField<String> address = mUserinfo != null ? mUserinfo.address : null;
                updateRegistration(5, address);
                if (address != null) {
                    mUserinfoAddress = address.get();
                }
            }
            if ((dirtyFlags & 0x2840L) != 0) {
                ObservableField<String> customerId = mUserinfo != null ? mUserinfo.customerId : null;
                updateRegistration(6, customerId);
                // Unlike the other fields, customerId is passed through StringUtils.hideCustomerId
                // even when it is null. etCustomerId also has no inverse listener, so edits there
                // never reach the bean.
                mUserinfoCustomerId = StringUtils.hideCustomerId(customerId != null ? customerId.get() : null);
            }
            if ((dirtyFlags & 0x2880L) != 0) {
                ObservableField<String> email = mUserinfo != null ? mUserinfo.email : null;
                updateRegistration(7, email);
                if (email != null) {
                    mUserinfoEmail = email.get();
                }
            }
            if ((dirtyFlags & 0x2a00L) != 0) {
                ObservableField<String> postCode = mUserinfo != null ? mUserinfo.postCode : null;
                updateRegistration(9, postCode);
                if (postCode != null) {
                    mUserinfoPostCode = postCode.get();
                }
            }
        }

        // These defaults are never written out, because each apply block below uses the same mask
        // as the block that computes its value.
        int addressColor = 0;
        int cellphoneNumberColor = 0;
        int emailColor = 0;
        int postCodeColor = 0;
        int telColor = 0;
        int saveBtnColor = 0;
        int modifyBtnColor = 0;
        int modifyBtnVisibility = 0;
        int saveBtnVisibility = 0;
        int modifyLayoutVisibility = 0;
        boolean fieldsEnabled = false;
        boolean modifyBtnClickable = false;
        // 0x3116 is the union of the four edit-state bits plus 0x1000 and 0x2000. For example, a
        // change to only isInEditingMode (0x10) recomputes button visibility and nothing else in
        // this block.
        if ((dirtyFlags & 0x3116L) != 0) {
            if ((dirtyFlags & 0x3002L) != 0) {
                ObservableField<Boolean> canModified = mIsEditable != null ? mIsEditable.canModified : null;
                updateRegistration(1, canModified);
                // safeUnbox turns a null Boolean into false, so a missing Editeable or a missing
                // field hides the modify layout.
                boolean canModifiedValue = ViewDataBinding.safeUnbox(canModified != null ? canModified.get() : null);
                dirtyFlags |= canModifiedValue ? 0x200000L : 0x100000L;
                modifyLayoutVisibility = canModifiedValue ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x3004L) != 0) {
                ObservableField<Boolean> isEditable = mIsEditable != null ? mIsEditable.isEditable : null;
                updateRegistration(2, isEditable);
                // When fieldsEnabled is false (including when the value is null), the fields get
                // pb_color47 text and the save button a pb_color47 background. When it is true,
                // they get pb_color_black text and a pb_color1 background.
                fieldsEnabled = ViewDataBinding.safeUnbox(isEditable != null ? isEditable.get() : null);
                if (fieldsEnabled) {
                    dirtyFlags |= 0x8000L | 0x20000L | 0x80000L | 0x8000000L | 0x20000000L | 0x80000000L;
                } else {
                    dirtyFlags |= 0x4000L | 0x10000L | 0x40000L | 0x4000000L | 0x10000000L | 0x40000000L;
                }
                addressColor = fieldsEnabled
                        ? getColorFromResource(etAddress, com.galrero.pbmobile.R.color.pb_color_black)
                        : getColorFromResource(etAddress, R.color.pb_color47);
                cellphoneNumberColor = fieldsEnabled
                        ? getColorFromResource(etCellphoneNumber, com.galrero.pbmobile.R.color.pb_color_black)
                        : getColorFromResource(etCellphoneNumber, R.color.pb_color47);
                postCodeColor = fieldsEnabled
                        ? getColorFromResource(etPostCode, com.galrero.pbmobile.R.color.pb_color_black)
                        : getColorFromResource(etPostCode, R.color.pb_color47);
                emailColor = fieldsEnabled
                        ? getColorFromResource(etEmail, com.galrero.pbmobile.R.color.pb_color_black)
                        : getColorFromResource(etEmail, R.color.pb_color47);
                telColor = fieldsEnabled
                        ? getColorFromResource(etTel, com.galrero.pbmobile.R.color.pb_color_black)
                        : getColorFromResource(etTel, R.color.pb_color47);
                saveBtnColor = fieldsEnabled
                        ? getColorFromResource(btnSave, R.color.pb_color1)
                        : getColorFromResource(btnSave, R.color.pb_color47);
            }
            if ((dirtyFlags & 0x3010L) != 0) {
                ObservableField<Boolean> isInEditingMode = mIsEditable != null ? mIsEditable.isInEditingMode : null;
                updateRegistration(4, isInEditingMode);
                // Both visibilities come from this one value, so exactly one of the two buttons is
                // visible at a time. A null field counts as not editing, which shows the modify
                // button.
                boolean inEditingMode = ViewDataBinding.safeUnbox(isInEditingMode != null ? isInEditingMode.get() : null);
                dirtyFlags |= inEditingMode ? 0x2000000L : 0x1000000L;
                // the modify button shows outside editing mode, the save button inside it
                modifyBtnVisibility = inEditingMode ? View.GONE : View.VISIBLE;
                boolean notInEditingMode = !inEditingMode;
                if ((dirtyFlags & 0x3010L) != 0) {
                    dirtyFlags |= notInEditingMode ? 0x800000L : 0x400000L;
                }
                saveBtnVisibility = notInEditingMode ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x3100L) != 0) {
                ObservableField<Boolean> isModifyBtnClickable = mIsEditable != null ? mIsEditable.isModifyBtnClickable : null;
                updateRegistration(8, isModifyBtnClickable);
                // A null flag leaves the modify button disabled, with a pb_color47 background.
                modifyBtnClickable = ViewDataBinding.safeUnbox(isModifyBtnClickable != null ? isModifyBtnClickable.get() : null);
                dirtyFlags |= modifyBtnClickable ? 0x200000000L : 0x100000000L;
                modifyBtnColor = modifyBtnClickable
                        ? getColorFromResource(btnModify, R.color.pb_color1)
                        : getColorFromResource(btnModify, R.color.pb_color47);
            }
        }

        // batch finished
        if ((dirtyFlags & 0x3100L) != 0) {
            // The colour int becomes a drawable through Converters before it is set as the
            // background.
            ViewBindingAdapter.setBackground(this.btnModify, Converters.convertColorToDrawable(modifyBtnColor));
            this.btnModify.setEnabled(modifyBtnClickable);
        }
        if ((dirtyFlags & 0x2000L) != 0) {
            // Listeners and text watchers are attached only on the full pass; later partial
            // rebinds keep reusing them.
            this.btnModify.setOnClickListener(mCallback8);
            this.btnSave.setOnClickListener(mCallback9);
            // The three nulls skip the before, on and after text-change hooks, leaving only the
            // inverse listener that copies text into the bean.
            TextViewBindingAdapter.setTextWatcher(this.etAddress, (null), (null), (null),
                    etAddressandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etCellphoneNumber, (null), (null), (null),
                    etCellphoneNumberandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etEmail, (null), (null), (null),
                    etEmailandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etPostCode, (null), (null), (null),
                    etPostCodeandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etTel, (null), (null), (null),
                    etTelandroidTextAttrChanged);
            this.ivBack.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x3010L) != 0) {
            // Both visibilities are written in the same pass, so the buttons switch together.
            this.btnModify.setVisibility(modifyBtnVisibility);
            this.btnSave.setVisibility(saveBtnVisibility);
        }
        if ((dirtyFlags & 0x3004L) != 0) {
            ViewBindingAdapter.setBackground(this.btnSave, Converters.convertColorToDrawable(saveBtnColor));
            // Enabled state and colour are set together from the same fieldsEnabled value, so a
            // disabled field always shows the pb_color47 colour.
            this.etAddress.setEnabled(fieldsEnabled);
            this.etAddress.setTextColor(addressColor);
            this.etCellphoneNumber.setEnabled(fieldsEnabled);
            this.etCellphoneNumber.setTextColor(cellphoneNumberColor);
            this.etEmail.setEnabled(fieldsEnabled);
            this.etEmail.setTextColor(emailColor);
            this.etPostCode.setEnabled(fieldsEnabled);
            this.etPostCode.setTextColor(postCodeColor);
            this.etTel.setEnabled(fieldsEnabled);
            this.etTel.setTextColor(telColor);
        }
        if ((dirtyFlags & 0x2820L) != 0) {
            // Text writes come after the enabled and colour updates. Each setText runs only when
            // its field bit, a bean change or a full bind is pending.
            TextViewBindingAdapter.setText(this.etAddress, mUserinfoAddress);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            TextViewBindingAdapter.setText(this.etCellphoneNumber, mUserinfoCellNumber);
        }
        if ((dirtyFlags & 0x2840L) != 0) {
            TextViewBindingAdapter.setText(this.etCustomerId, mUserinfoCustomerId);
        }
        if ((dirtyFlags & 0x2880L) != 0) {
            TextViewBindingAdapter.setText(this.etEmail, mUserinfoEmail);
        }
        if ((dirtyFlags & 0x2a00L) != 0) {
            TextViewBindingAdapter.setText(this.etPostCode, mUserinfoPostCode);
        }
        if ((dirtyFlags & 0x2808L) != 0) {
            TextViewBindingAdapter.setText(this.etTel, mUserinfoTel);
        }
        if ((dirtyFlags & 0x3002L) != 0) {
            // The modify layout stays hidden unless canModified is true.
            this.mboundView8.setVisibility(modifyLayoutVisibility);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // localize variables for thread safety
        Presenter mPresenter = this.mPresenter;

        // Reads mPresenter at click time, so a presenter set after binding still receives clicks;
        // with none set, a click does nothing.
        switch (sourceId) {
            case 3: {
                if (mPresenter != null) {
                    // Only the save action receives the clicked view.
                    mPresenter.onSaveClicked(view);
                }
                break;
            }
            case 2: {
                if (mPresenter != null) {
                    mPresenter.onModifyBtnClicked();
                }
                break;
            }
            case 1: {
                if (mPresenter != null) {
                    mPresenter.onBackPressed();
                }
                break;
            }
        }
    }

    public static PbPersonalInfoBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        // Delegates to the four-argument overload with the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static PbPersonalInfoBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and creates the binding in one step, honouring root
        // and attachToRoot.
        return DataBindingUtil.<PbPersonalInfoBinding>inflate(inflater, R.layout.pb_personal_info,
                root, attachToRoot, bindingComponent);
    }

    public static PbPersonalInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static PbPersonalInfoBinding inflate(LayoutInflater inflater,
            DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the resulting view is unattached and is checked by bind
        // before the binding is built.
        return bind(inflater.inflate(R.layout.pb_personal_info, null, false), bindingComponent);
    }

    public static PbPersonalInfoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PbPersonalInfoBinding bind(View view,
            DataBindingComponent bindingComponent) {
        // Rejects any view whose tag isn't this layout's marker, such as the root of another
        // layout, with a RuntimeException that names the tag found.
        if (!"layout/pb_personal_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbPersonalInfoBinding(bindingComponent, view);
    }
}
