/*
 * Binds an identity form layout to a VerifyBean. Two EditTexts show and edit the bean's idCardName
 * and idCardNum fields, and a button calls the presenter. Text typed into either box is copied
 * back into the bean by inverse listeners. Changes to those observable fields set dirty bits that
 * executeBindings uses to refresh only the matching EditText. The presenter is read at click time,
 * so it can be set before or after the first pass.
 */
package com.galrero.pbmobile.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.personalinfo.presenter.Presenter;
import com.welbevo.app.R;

/**
 * Dirty bits: 0x1 idCardNum changed, 0x2 idCardName changed, 0x4 presenter replaced, 0x8
 * idcardinfo replaced, 0x10 full invalidation. Observable slot 0 is idCardNum and slot 1 is
 * idCardName, the reverse of view order: mboundView1 shows the name and mboundView2 shows the
 * number.
 */
public class PbPersonalInfoVerifyNameIdBinding extends ViewDataBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no ids and no included layouts, all four views are found only through their binding
        // tags, in slots 0 to 3.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * mboundView1 edits idCardName, mboundView2 edits idCardNum, and mboundView3 is the button
     * that reaches the presenter.
     */
    @NonNull
    private final EditText mboundView1;
    @NonNull
    private final EditText mboundView2;
    @NonNull
    private final Button mboundView3;
    // variables
    @Nullable
    private VerifyBean mIdcardinfo;
    @Nullable
    private Presenter mPresenter;
    // listeners
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        // Fires on each text change in the name box and stores the current text as a String in
        // idCardName. The text is dropped when the bean or its field is null.
        @Override
        public void onChange() {
            // Inverse of ofIdcardinfo.idCardName.get()
            //         is ofIdcardinfo.idCardName.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView1);
            // ofIdcardinfo.idCardName != null
            boolean ofIdcardinfoIdCardNameJavaLangObjectNull = false;
            // ofIdcardinfo.idCardName
            ObservableField<String> ofIdcardinfoIdCardName = null;
            // ofIdcardinfo
            VerifyBean ofIdcardinfo = mIdcardinfo;
            // ofIdcardinfo != null
            boolean ofIdcardinfoJavaLangObjectNull = false;

            ofIdcardinfoJavaLangObjectNull = (ofIdcardinfo) != (null);
            if (ofIdcardinfoJavaLangObjectNull) {

                ofIdcardinfoIdCardName = ofIdcardinfo.idCardName;

                ofIdcardinfoIdCardNameJavaLangObjectNull = (ofIdcardinfoIdCardName) != (null);
                if (ofIdcardinfoIdCardNameJavaLangObjectNull) {

                    // set notifies observers, which sets bit 0x2 and schedules setText on this
                    // same box. TextViewBindingAdapter.setText leaves the view alone when the text
                    // is unchanged, so the edit does not loop.
                    ofIdcardinfoIdCardName.set(((callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        // Works like the name listener, but for the number box and idCardNum.
        @Override
        public void onChange() {
            // Inverse of ofIdcardinfo.idCardNum.get()
            //         is ofIdcardinfo.idCardNum.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView2);
            // ofIdcardinfo != null
            boolean ofIdcardinfoJavaLangObjectNull = false;
            // ofIdcardinfo.idCardNum != null
            boolean ofIdcardinfoIdCardNumJavaLangObjectNull = false;
            // ofIdcardinfo
            VerifyBean ofIdcardinfo = mIdcardinfo;
            // ofIdcardinfo.idCardNum
            ObservableField<String> ofIdcardinfoIdCardNum = null;

            ofIdcardinfoJavaLangObjectNull = (ofIdcardinfo) != (null);
            if (ofIdcardinfoJavaLangObjectNull) {

                ofIdcardinfoIdCardNum = ofIdcardinfo.idCardNum;

                ofIdcardinfoIdCardNumJavaLangObjectNull = (ofIdcardinfoIdCardNum) != (null);
                if (ofIdcardinfoIdCardNumJavaLangObjectNull) {

                    ofIdcardinfoIdCardNum.set(((callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = -1L;
    // Callback Methods
    private final View.OnClickListener mCallback2;

    /**
     * The 2 passed to super is the number of observable slots, and mapBindings collects 4 views.
     * Only one click callback exists, with source id 1.
     */
    public PbPersonalInfoVerifyNameIdBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (EditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 1);
        // Replaces the initial all-ones mask with 0x10. That bit is part of 0x1b, 0x19, 0x1a and
        // 0x10, so the first pass reads both fields and attaches the watchers and the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
        if (1 == variableId) {
            setPresenter((Presenter) variable);
        }
        else if (5 == variableId) {
            setIdcardinfo((VerifyBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x4 is in no mask of executeBindings, because the click handler reads mPresenter
     * directly.
     */
    public void setPresenter(@Nullable Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public Presenter getPresenter() {
        return mPresenter;
    }
    /**
     * Bit 0x8 re-reads and re-registers both fields. Passing null empties both boxes and releases
     * both slots, and later typing is stored nowhere.
     */
    public void setIdcardinfo(@Nullable VerifyBean Idcardinfo) {
        this.mIdcardinfo = Idcardinfo;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Nullable
    public VerifyBean getIdcardinfo() {
        return mIdcardinfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIdcardinfoIdCardNum((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeIdcardinfoIdCardName((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIdcardinfoIdCardNum(ObservableField<String> IdcardinfoIdCardNum, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIdcardinfoIdCardName(ObservableField<String> IdcardinfoIdCardName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // ofIdcardinfo
        VerifyBean ofIdcardinfo = mIdcardinfo;
        // ofIdcardinfo.idCardName
        ObservableField<String> ofIdcardinfoIdCardName = null;
        // ofIdcardinfo.idCardNum.get()
        String ofIdcardinfoIdCardNumGet = null;
        // ofIdcardinfo.idCardNum
        ObservableField<String> ofIdcardinfoIdCardNum = null;
        // ofIdcardinfo.idCardName.get()
        String ofIdcardinfoIdCardNameGet = null;

        if ((dirtyFlags & 0x1bL) != 0) {

            // Worked example: typing in the number box calls idCardNum.set and sets 0x1. 0x19 &
            // 0x1 is non-zero, so the number is re-read. 0x1a & 0x1 is zero, so the name box is
            // left alone.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (ofIdcardinfo != null) {
                        // read ofIdcardinfo.idCardNum
                        ofIdcardinfoIdCardNum = ofIdcardinfo.idCardNum;
                    }
                    // Points slot 0 at the bean's current number field, or releases it when null,
                    // so a field from a replaced bean no longer marks this binding dirty.
                    updateRegistration(0, ofIdcardinfoIdCardNum);

                    if (ofIdcardinfoIdCardNum != null) {
                        // read ofIdcardinfo.idCardNum.get()
                        ofIdcardinfoIdCardNumGet = ofIdcardinfoIdCardNum.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (ofIdcardinfo != null) {
                        // read ofIdcardinfo.idCardName
                        ofIdcardinfoIdCardName = ofIdcardinfo.idCardName;
                    }
                    updateRegistration(1, ofIdcardinfoIdCardName);

                    if (ofIdcardinfoIdCardName != null) {
                        // read ofIdcardinfo.idCardName.get()
                        ofIdcardinfoIdCardNameGet = ofIdcardinfoIdCardName.get();
                    }
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, ofIdcardinfoIdCardNameGet);
        }
        // The watchers and click listener are attached only on full invalidation. They look up
        // mIdcardinfo and mPresenter when fired, so replacing either variable needs no
        // re-attachment.
        if ((dirtyFlags & 0x10L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.mboundView1, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView2, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            this.mboundView3.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, ofIdcardinfoIdCardNumGet);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        Presenter presenter = mPresenter;

        // presenter
        presenter = mPresenter;
        // presenter != null
        presenterJavaLangObjectNull = (presenter) != (null);
        // Neither sourceId nor the clicked view is used, since the button is the only click
        // source. With no presenter set, the click does nothing.
        if (presenterJavaLangObjectNull) {
            presenter.onPersonalInfoConfirmedClicked();
        }
    }
    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<PbPersonalInfoVerifyNameIdBinding>inflate(inflater, R.layout.pb_personal_info_verify_name_id, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates the layout unattached and with no parent, then binds it through the tag check
        // below.
        return bind(inflater.inflate(R.layout.pb_personal_info_verify_name_id, null, false), bindingComponent);
    }
    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbPersonalInfoVerifyNameIdBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's tag, including an untagged view, with a
        // RuntimeException naming the tag found.
        if (!"layout/pb_personal_info_verify_name_id_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbPersonalInfoVerifyNameIdBinding(bindingComponent, view);
    }
}
