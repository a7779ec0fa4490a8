package com.galrero.pbmobile.stockdetail;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Switches the detail screen to the next or previous contract on a vertical fling.
 */
public class PbOptionChangeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final float MIN_FLING_DISTANCE = 120f;
    private static final float MIN_FLING_VELOCITY = 300f;

    public interface VerticalChange {
        /** the finger went up: next contract */
        void onUp();

        /** the finger went down: previous contract */
        void onDown();

        boolean enableVerticalChange();

        /** areas where a vertical gesture belongs to another view */
        Rect[] getDisableVerticalChangeRect();
    }

    private VerticalChange mListener;

    public void setVerticalChangeListener(VerticalChange listener) {
        mListener = listener;
    }

    /** a scroll that goes more up or down than sideways */
    public static boolean isVerticalScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceY) > Math.abs(distanceX) * 2;
    }

    /** a fling that goes clearly up or down, far and fast enough to change the contract */
    public static boolean isVerticalFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getRawX() - e1.getRawX();
        float dy = e2.getRawY() - e1.getRawY();
        return Math.abs(dy) > MIN_FLING_DISTANCE && Math.abs(dy) > Math.abs(dx) * 2
                && Math.abs(velocityY) > MIN_FLING_VELOCITY;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mListener == null || !isVerticalFling(e1, e2, velocityX, velocityY) || !mListener.enableVerticalChange()) {
            return false;
        }
        Rect[] disabled = mListener.getDisableVerticalChangeRect();
        if (disabled != null) {
            for (Rect rect : disabled) {
                if (rect != null && rect.contains((int) e1.getRawX(), (int) e1.getRawY())) {
                    return false;
                }
            }
        }
        if (e2.getRawY() < e1.getRawY()) {
            mListener.onUp();
        } else {
            mListener.onDown();
        }
        return true;
    }
}
