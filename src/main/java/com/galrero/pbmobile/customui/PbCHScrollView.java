package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Horizontal scroller of one quote-list row or header. The one the user touches becomes the
 * activity's mTouchView and reports its scrolling to the activity, which scrolls the others along.
 */
public class PbCHScrollView extends HorizontalScrollView {
    public PbCHScrollView(Context context) {
        super(context);
    }

    public PbCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getContext() instanceof PbBaseActivity) {
            ((PbBaseActivity) getContext()).mTouchView = this;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getContext() instanceof PbBaseActivity) {
            PbBaseActivity activity = (PbBaseActivity) getContext();
            if (activity.mTouchView == this) {
                activity.onScrollChanged(l, t, oldl, oldt);
            }
        }
    }
}
