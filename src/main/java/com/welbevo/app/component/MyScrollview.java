/*
 * NestedScrollView that, while isBreak is set, passes vertical drags between itself and an
 * embedded XListView and calls show() on the owning SywgqhHomeFragment as the threshold is
 * crossed. The caller must set fragment, listView and y before touches arrive with isBreak true,
 * because the move handling calls into them. The method only toggles the disallow-intercept flag;
 * every event still ends in the normal NestedScrollView dispatch.
 */
package com.welbevo.app.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.welbevo.app.component.xListView.XListView;
import com.welbevo.app.fragment.SywgqhHomeFragment;

public class MyScrollview extends NestedScrollView {

    public MyScrollview(Context context) {
        super(context);
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Static, so all instances share one last-touch Y.
     */
    private static float mLastY;

    public SywgqhHomeFragment fragment;
    public boolean isBreak;

    public int y;
    public Activity activity;
    public boolean isShow;
    public LinearLayout mNav;
    public XListView listView;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int scrollY = getScrollY();

        // y is a scroll threshold in pixels. For y = 600, a scrollY of 400 sets isShow true on
        // touch-down, while a scrollY of 700 makes each move call fragment.show(true).
        if (isBreak) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mLastY = event.getRawY();
                    if (scrollY < y) {
                        isShow = true;
                    } else {
                        isShow = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // A positive distance means the finger moved down since the last event, and a
                    // negative one means it moved up.
                    float distance = event.getRawY() - mLastY;
                    mLastY = event.getRawY();
                    if (scrollY >= y) {
                        fragment.show(true);
                        //将事件拦截交给顶部的X
                        if (distance < 0) {
                            // When the finger moves up past the threshold, this view stops
                            // intercepting so the drag reaches the list.
                            requestDisallowInterceptTouchEvent(true);
                        } else if (distance > 0) {
                            //获取第一个可见的元素
                            int firstVisiblePosition = listView.getFirstVisiblePosition();
                            //如果是第一
                            if (firstVisiblePosition == 0) {
                                // Once the list shows its first item, a downward drag is handed
                                // back to this view so it can scroll back up, and the fragment is
                                // told show(false).
                                requestDisallowInterceptTouchEvent(false);
                                fragment.show(false);
                            } else {
                                requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // With isBreak off, only the last Y is tracked and interception is left to
            // NestedScrollView.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mLastY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    float distance = event.getRawY() - mLastY;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }
}
