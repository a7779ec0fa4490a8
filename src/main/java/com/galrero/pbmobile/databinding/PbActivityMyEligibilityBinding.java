/*
 * Connects the eligibility screen's views to a PbMyRiskTestPresenter. Changes are recorded as bits
 * in mDirtyFlags: setPresenter and the presenter's property notifications set them through
 * onFieldChange, and invalidateAll sets a bit that refreshes everything. executeBindings takes and
 * clears the flags, calls only the presenter getters whose bits are set, and pushes the results
 * into the matching views. Instances come from the static inflate and bind methods, which check
 * the root view's layout tag. Both the back area and the main button send their clicks to the
 * presenter's onBtnClick.
 */
package com.galrero.pbmobile.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.galrero.pbmobile.trade.eligibility.PbMyRiskTestPresenter;
import com.welbevo.app.R;

public class PbActivityMyEligibilityBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_status, 7);
        sViewsWithIds.put(R.id.rl_title, 8);
        sViewsWithIds.put(com.galrero.pbkit.R.id.tv_title, 9);
        sViewsWithIds.put(com.galrero.pbmobile.R.id.rl_circle, 10);
    }
    // views
    public final ImageView ivStatus;
    /**
     * ImageView at index 3, whose background comes from the presenter's image getter.
     */
    private final ImageView mboundView3;
    public final Button pbBtnBtnMyEligibilityTest;
    public final RelativeLayout pbIbBackMyEligibilityTest;
    public final TextView pbTvHintBtnMyEligibilityTest;
    public final RelativeLayout rlCircle;
    public final RelativeLayout rlMyEligibilityBg;
    public final RelativeLayout rlTitle;
    public final TextView tvDeadline;
    public final TextView tvTestResult;
    public final TextView tvTitle;
    // variables
    private PbMyRiskTestPresenter mPresenter;
    private OnClickListenerImpl mPresenterOnBtnClickAndroidViewViewOnClickListener;
    /**
     * All bits are set at construction; the constructor's call to invalidateAll immediately
     * replaces this with 0x40.
     */
    private long mDirtyFlags = -1L;

    public PbActivityMyEligibilityBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument reserves one observed-object slot, used as slot 0 for the presenter.
        super(bindingComponent, root, 1);
        // Collects 11 views from the root. Indices 0 to 6 are the views marked for binding, whose
        // tags are cleared below, and indices 7 to 10 come from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.ivStatus = (ImageView) bindings[7];
        this.mboundView3 = (ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.pbBtnBtnMyEligibilityTest = (Button) bindings[6];
        this.pbBtnBtnMyEligibilityTest.setTag(null);
        this.pbIbBackMyEligibilityTest = (RelativeLayout) bindings[1];
        this.pbIbBackMyEligibilityTest.setTag(null);
        this.pbTvHintBtnMyEligibilityTest = (TextView) bindings[2];
        this.pbTvHintBtnMyEligibilityTest.setTag(null);
        this.rlCircle = (RelativeLayout) bindings[10];
        this.rlMyEligibilityBg = (RelativeLayout) bindings[0];
        this.rlMyEligibilityBg.setTag(null);
        this.rlTitle = (RelativeLayout) bindings[8];
        this.tvDeadline = (TextView) bindings[5];
        this.tvDeadline.setTag(null);
        this.tvTestResult = (TextView) bindings[4];
        this.tvTestResult.setTag(null);
        this.tvTitle = (TextView) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is part of every mask in executeBindings, so this refreshes every bound
                // view on the next pass.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any pending bit, including the one set by invalidateAll, means a rebind is still
            // owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 8, the presenter, is accepted; any other id returns false, telling the
        // caller nothing was set.
        if (8 == variableId) {
            setPresenter((PbMyRiskTestPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable PbMyRiskTestPresenter Presenter) {
        // Observes the new presenter in slot 0 so that its property notifications reach
        // onFieldChange; a null presenter leaves the slot empty.
        updateRegistration(0, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            // 0x1 is in every mask, so swapping the presenter refreshes all views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public PbMyRiskTestPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePresenter((PbMyRiskTestPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangePresenter(PbMyRiskTestPresenter Presenter, int fieldId) {
        // Each field id sets one bit that only one view's mask contains: 11 marks the hint text
        // (0x2, mask 0x43), 6 the image (0x4, 0x45), 12 the result text (0x8, 0x49), 10 the
        // deadline (0x10, 0x51) and 9 the button text (0x20, 0x61). Id 0 marks everything.
        // Returning true reports that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so notifications arriving during this pass
        // are kept for the next one instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String testDeadline = null;
        android.graphics.drawable.Drawable img_src = null;
        java.lang.String testBtn = null;
        java.lang.String testResult = null;
        java.lang.String testHint = null;
        com.galrero.pbmobile.databinding.PbActivityMyEligibilityBinding.OnClickListenerImpl presenterOnBtnClickAndroidViewViewOnClickListener = null;
        // Read once into a local so every getter in this pass uses the same presenter.
        PbMyRiskTestPresenter presenter = mPresenter;

        if ((dirtyFlags & 0x7fL) != 0) {

                // Example: a notification for field id 10 leaves dirtyFlags at 0x10. 0x10 & 0x51
                // is non-zero, so only getTestDeadline runs and only tvDeadline is updated, while
                // every other mask gives 0.
                if ((dirtyFlags & 0x51L) != 0) {
                        // With no presenter the values stay null, so the views are emptied rather
                        // than left showing old data.
                        if (presenter != null) {
                            testDeadline = presenter.getTestDeadline();
                        }
                }
                if ((dirtyFlags & 0x45L) != 0) {
                        if (presenter != null) {
                            img_src = presenter.getImg_src();
                        }
                }
                if ((dirtyFlags & 0x61L) != 0) {
                        if (presenter != null) {
                            testBtn = presenter.getTestBtn();
                        }
                }
                if ((dirtyFlags & 0x49L) != 0) {
                        if (presenter != null) {
                            testResult = presenter.getTestResult();
                        }
                }
                if ((dirtyFlags & 0x43L) != 0) {
                        if (presenter != null) {
                            testHint = presenter.getTestHint();
                        }
                }
                if ((dirtyFlags & 0x41L) != 0) {
                        if (presenter != null) {
                            // The listener object is created once and reused, and setValue points
                            // it at the current presenter. Inside this branch the presenter is
                            // non-null, so the result here is never null.
                            presenterOnBtnClickAndroidViewViewOnClickListener = (((mPresenterOnBtnClickAndroidViewViewOnClickListener == null) ? (mPresenterOnBtnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mPresenterOnBtnClickAndroidViewViewOnClickListener).setValue(presenter));
                        }
                }
        }
        if ((dirtyFlags & 0x45L) != 0) {
            // The background is replaced with the presenter's drawable, or removed when that
            // drawable is null.
            ViewBindingAdapter.setBackground(this.mboundView3, img_src);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.pbBtnBtnMyEligibilityTest, testBtn);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // When the presenter is null the listener is null too, which removes click handling
            // from both views.
            this.pbBtnBtnMyEligibilityTest.setOnClickListener(presenterOnBtnClickAndroidViewViewOnClickListener);
            this.pbIbBackMyEligibilityTest.setOnClickListener(presenterOnBtnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            TextViewBindingAdapter.setText(this.pbTvHintBtnMyEligibilityTest, testHint);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            TextViewBindingAdapter.setText(this.tvDeadline, testDeadline);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(this.tvTestResult, testResult);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Presenter that clicks are forwarded to, replaced on each rebind that touches the 0x41
         * mask.
         */
        private PbMyRiskTestPresenter value;
        public OnClickListenerImpl setValue(PbMyRiskTestPresenter value) {
            this.value = value;
            // Returns null for a null presenter, so callers end up with no listener rather than
            // one that would fail on click.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is attached, because setValue returns null
            // otherwise.
            this.value.onBtnClick(arg0); 
        }
    }
    @NonNull
    public static PbActivityMyEligibilityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbActivityMyEligibilityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflation with a parent goes through DataBindingUtil, which inflates the layout and
        // returns its binding.
        return DataBindingUtil.<PbActivityMyEligibilityBinding>inflate(inflater, com.welbevo.app.R.layout.pb_activity_my_eligibility, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static PbActivityMyEligibilityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbActivityMyEligibilityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds the new view directly, so the tag check in bind
        // applies.
        return bind(inflater.inflate(com.welbevo.app.R.layout.pb_activity_my_eligibility, null, false), bindingComponent);
    }
    @NonNull
    public static PbActivityMyEligibilityBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PbActivityMyEligibilityBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a root whose tag differs from this layout's tag, a null tag included, and puts
        // the tag it found in the exception message.
        if (!"layout/pb_activity_my_eligibility_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PbActivityMyEligibilityBinding(bindingComponent, view);
    }
}
