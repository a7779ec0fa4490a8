/*
 * Keeps several column lists vertically aligned. The list that receives ACTION_DOWN marks itself
 * touched and clears touched on each related PbTXBJTListView. While touched, its scroll listener
 * copies its first visible position and that row's top offset to every related list. Touched is
 * cleared when scrolling goes idle, and followers never have it set, so their onScroll returns
 * early and their programmatic scrolls are not pushed back. The same touch handling sets
 * mbNegation once the finger moves beyond the system touch slop.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * One column list of the option T table. Lists added with addRelatedListView follow its vertical
 * scrolling. mbNegation is set while a drag is under way, so the drag is not taken for a click.
 */
public class PbTXBJTListView extends ListView {
    public View mListHead;
    public boolean mbNegation = false;
    protected boolean leftToRight = true;
    protected int screenItemNum = 1;
    private final ArrayList<ListView> relatedListViews = new ArrayList<>();
    private float downX, downY;
    private boolean touched = false;

    public PbTXBJTListView(Context context) {
        this(context, null);
    }

    public PbTXBJTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    touched = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the touched list drives the others. An empty list has no child 0 to read an
                // offset from.
                if (!touched || getChildCount() == 0) {
                    return;
                }
                // The first visible row's top is zero or negative when that row is partly scrolled
                // off. setSelectionFromTop reproduces the same pixel offset: if row 7 shows with
                // 20px cut off, top is -20 and each related list shows row 7 at -20.
                int top = getChildAt(0).getTop();
                for (ListView related : relatedListViews) {
                    related.setSelectionFromTop(firstVisibleItem, top);
                }
            }
        });
    }

    public void addRelatedListView(ListView listView) {
        // Null, this list itself and duplicates are refused, so each followed list is moved once
        // per scroll event and never drives itself.
        if (listView != null && listView != this && !relatedListViews.contains(listView)) {
            relatedListViews.add(listView);
        }
    }

    public void removeAllRelatedListView() {
        relatedListViews.clear();
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }

    public void setScreenItemNum(int num) {
        // The count is kept at 1 or more; zero or negative input becomes 1.
        screenItemNum = Math.max(1, num);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                for (ListView related : relatedListViews) {
                    if (related instanceof PbTXBJTListView) {
                        ((PbTXBJTListView) related).touched = false;
                    }
                }
                // Reset at every touch-down, so a previous drag does not mark the next tap as a
                // drag.
                mbNegation = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The system's scaled touch slop is the distance a finger may wander before a drag
                // begins. Exceeding it on either axis counts as a drag.
                int slop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    mbNegation = true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
