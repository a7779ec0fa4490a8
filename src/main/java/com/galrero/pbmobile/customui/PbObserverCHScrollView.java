/*
 * Touch events drive a small state machine. A move marks TOUCH_SCROLL, and lifting the finger
 * turns that into FLING and starts checkStop. checkStop compares scrollX every 50 ms until two
 * readings match, then sets IDLE and calls onScrollStoped. Separately, every onScrollChanged
 * reports whether the visible window touches the left edge, the right edge of the first child, or
 * neither.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A PbCHScrollView that also tells its listener how it scrolls (touch, fling) and when it has come
 * to rest (IDLE), so a list can refresh only the columns now shown, and whether it is at an edge.
 */
public class PbObserverCHScrollView extends PbCHScrollView {
    private static final int CHECK_DELAY = 50;

    public enum ScrollType {IDLE, TOUCH_SCROLL, FLING}

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);

        default void onScrollStoped() {
        }

        void onScrollToLeftEdge();

        void onScrollToRightEdge();

        void onScrollToMiddle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScrollViewListener listener;
    /**
     * Reset to -1 on release so that the first check after lifting normally records the position
     * and waits one more round instead of stopping at once.
     */
    private int lastScrollX = -1;
    private ScrollType scrollType = ScrollType.IDLE;

    private final Runnable checkStop = new Runnable() {
        @Override
        public void run() {
            // Two equal readings 50 ms apart count as rest: 120 then 120 gives IDLE, while 120
            // then 180 stores 180 and checks again.
            if (getScrollX() == lastScrollX) {
                setScrollType(ScrollType.IDLE);
                if (listener != null) {
                    listener.onScrollStoped();
                }
            } else {
                lastScrollX = getScrollX();
                handler.postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public PbObserverCHScrollView(Context context) {
        super(context);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStopListner(ScrollViewListener listener) {
        this.listener = listener;
    }

    private void setScrollType(ScrollType type) {
        // Only real transitions are reported, so the many ACTION_MOVE events of one drag fire
        // onScrollChanged(TOUCH_SCROLL) once.
        if (scrollType != type) {
            scrollType = type;
            if (listener != null) {
                listener.onScrollChanged(type);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || getChildCount() == 0) {
            return;
        }
        if (l <= 0) {
            listener.onScrollToLeftEdge();
        } else if (l + getWidth() >= getChildAt(0).getWidth()) {
            listener.onScrollToRightEdge();
        } else {
            listener.onScrollToMiddle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A new drag cancels any pending check, so a poll still running from the last
                // release cannot report IDLE mid-gesture.
                handler.removeCallbacks(checkStop);
                setScrollType(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release with no move before it skips FLING, but the poll still runs and still
                // ends with onScrollStoped.
                if (scrollType == ScrollType.TOUCH_SCROLL) {
                    setScrollType(ScrollType.FLING);
                }
                lastScrollX = -1;
                handler.postDelayed(checkStop, CHECK_DELAY);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
