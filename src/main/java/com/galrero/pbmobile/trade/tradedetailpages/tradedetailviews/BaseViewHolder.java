/*
 * Base for view holders. The constructor stores the context, inflates getViewResId() with no
 * parent, then calls assignViews and onFinishInstantiate. Those calls run before a subclass's
 * field initializers, so a field set in assignViews must not also have an initializer, which would
 * overwrite it afterwards.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates getViewResId() on construction, then calls assignViews and onFinishInstantiate.
 */
public abstract class BaseViewHolder<T extends Context> {
    protected T mActivity;
    public View rootView;

    protected BaseViewHolder(T activity) {
        mActivity = activity;
        rootView = LayoutInflater.from(activity).inflate(getViewResId(), null);
        assignViews(rootView);
        onFinishInstantiate();
    }

    protected abstract int getViewResId();

    protected abstract void assignViews(View v);

    protected void onFinishInstantiate() {
    }

    public T getActivity() {
        return mActivity;
    }

    /**
     * Does nothing for a view this layout lacks.
     */
    protected void setViewOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        // The cast is unchecked, so a wrong target type fails only where the result is used.
        return (V) rootView.findViewById(id);
    }
}
