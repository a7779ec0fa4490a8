package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Head row of the T table: it follows its list's scroll view and takes no touches itself.
 */
public class PbTHScrollViewNoDispatch extends PbTHScrollView {
    public PbTHScrollViewNoDispatch(Context context) {
        super(context);
    }

    public PbTHScrollViewNoDispatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
