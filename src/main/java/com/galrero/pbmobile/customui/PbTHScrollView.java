package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One half of the two-sided option T table: left of the strike column it rests scrolled fully
 * right (setLeftToRight(false)), right of it fully left. The side the user touches gets
 * sleftouched, its related side loses it; the table's listeners let only the touched side drive.
 */
public class PbTHScrollView extends PbHScrollView {
    public boolean sleftouched = false;
    public View mListHead;
    protected PbTHScrollView relatedScrollView;
    protected boolean leftToRight = true;
    private int viewWidth;

    public PbTHScrollView(Context context) {
        super(context);
    }

    public PbTHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRelatedScrollView(PbTHScrollView view) {
        relatedScrollView = view;
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }

    public void setWidth(int width) {
        viewWidth = width;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null && content.getLayoutParams() != null) {
            content.getLayoutParams().width = width;
            content.requestLayout();
        }
    }

    public void resetToDefaultPos() {
        fullScroll(leftToRight ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
    }

    public void resetToDefaultPosWithDelay(int delayMillis) {
        postDelayed(this::resetToDefaultPos, delayMillis);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            sleftouched = true;
            if (relatedScrollView != null) {
                relatedScrollView.sleftouched = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
