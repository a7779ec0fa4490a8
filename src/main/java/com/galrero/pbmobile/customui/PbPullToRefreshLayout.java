/*
 * The last child is the content. dispatchTouchEvent tracks vertical moves and, while the content
 * is at its top and no refresh is running, shifts it down by half the finger's travel through
 * translationY. On release the pull either snaps to the threshold and starts a refresh, or springs
 * back through refreshFinish. The refreshing flag blocks new pulls until refreshFinish clears it
 * and returns the content to zero.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Layout that lets its content be pulled down; released past REFRESH_DISTANCE it calls the
 * refresh listener and stays open until refreshFinish.
 */
public class PbPullToRefreshLayout extends RelativeLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    private static final float REFRESH_DISTANCE_DP = 60;

    public interface OnRefreshListener {
        void onRefresh(PbPullToRefreshLayout layout);
    }

    private OnRefreshListener listener;
    private float downY;
    private float pullDistance;
    private boolean refreshing;
    private boolean childrenCancelled;

    public PbPullToRefreshLayout(Context context) {
        super(context);
    }

    public PbPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Whatever result is passed, the content returns to its rest position and pulling is allowed
     * again.
     */
    public void refreshFinish(int result) {
        refreshing = false;
        pullDistance = 0;
        applyPull();
    }

    /**
     * The last-added child is treated as the content, so earlier children stay put; with no
     * children there is nothing to move.
     */
    private View content() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private boolean contentAtTop() {
        View content = content();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // An empty list counts as at the top. Otherwise the first visible item must be
            // position 0 and must not be scrolled above the top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        if (content instanceof ScrollView) {
            return content.getScrollY() == 0;
        }
        // Any other kind of content is always considered at its top, so it can always be pulled.
        return true;
    }

    private void applyPull() {
        View content = content();
        if (content != null) {
            content.setTranslationY(pullDistance);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                childrenCancelled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && contentAtTop()) {
                    // Halving gives resistance, so a 200 px drag moves the content 100 px, and
                    // dragging above the down point clamps to 0.
                    pullDistance = Math.max(0, (ev.getY() - downY) / 2);
                    applyPull();
                    if (pullDistance > 0) {
                        // Children get a single ACTION_CANCEL the first time the pull turns
                        // positive, so a list drops its own press or scroll. Later moves are
                        // consumed here and never reach them.
                        if (!childrenCancelled) {
                            childrenCancelled = true;
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && pullDistance > 0) {
                    // Converts 60 dp to pixels: at density 3 the threshold is 180 px, which takes
                    // a 360 px drag.
                    float threshold = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    // With no listener the pull always springs back, however far it went.
                    if (pullDistance >= threshold && listener != null) {
                        refreshing = true;
                        // While refreshing, the content is held at exactly the threshold, not at
                        // the distance actually pulled.
                        pullDistance = threshold;
                        applyPull();
                        listener.onRefresh(this);
                    } else {
                        refreshFinish(SUCCEED);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
