/*
 * Decides at ACTION_DOWN whether a touch is a drag. If the row under the finger has a visible drag
 * handle under that point, the list intercepts the gesture and records the row. While dragging,
 * onTouchEvent moves that row's view with the finger, and on release it finds the target row and
 * calls drop. Any other gesture goes through ListView's own handling, except a wide horizontal
 * release, which cancels that handling and calls remove. Both actions need dragEnabled and their
 * listener set.
 */
package com.galrero.pbmobile.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.R;

/**
 * A ListView whose rows are reordered by dragging their drag handle (R.id.drag_handle) and
 * removed by swiping a row sideways. The adapter's owner does the move in {@link DropListener}
 * and the removal in {@link RemoveListener}.
 */
public class PbDragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;

    /**
     * Position of the row being dragged, or INVALID_POSITION when no drag is in progress;
     * onTouchEvent checks it to choose drag handling.
     */
    private int dragFrom = INVALID_POSITION;
    private View dragView;
    private float downX;
    private float downY;
    /**
     * Row under the finger at ACTION_DOWN, kept for a swipe; it is reset once a removal fires.
     */
    private int swipePosition = INVALID_POSITION;

    public PbDragSortListView(Context context) {
        super(context);
    }

    public PbDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PbDragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * getHitRect gives the handle's box in its parent's coordinates. Adding each ancestor's left
     * and top, up to the row, turns that box into row coordinates, and the touch point is shifted
     * by the row's own position to match. For example, a handle at 10,5 inside a container at
     * 200,0, in a row whose top is 120, gives a box starting at 210,5, which a touch at 215,126
     * hits.
     */
    private boolean onDragHandle(View row, float x, float y) {
        View handle = row.findViewById(R.id.drag_handle);
        if (handle == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        View parent = (View) handle.getParent();
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return rect.contains((int) x - row.getLeft(), (int) y - row.getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swipePosition = pointToPosition((int) downX, (int) downY);
            int position = swipePosition;
            if (dragEnabled && dropListener != null && position != INVALID_POSITION) {
                // getChildAt counts only visible rows, so the adapter position becomes a child
                // index by subtracting the first visible position.
                View row = getChildAt(position - getFirstVisiblePosition());
                if (row != null && onDragHandle(row, downX, downY)) {
                    dragFrom = position;
                    dragView = row;
                    // Returning true takes the gesture from the children, so the rest of this
                    // gesture goes to onTouchEvent.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom != INVALID_POSITION) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    dragView.setTranslationY(ev.getY() - downY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragView.setTranslationY(0);
                    // The target is looked up at the list's horizontal middle, so only the
                    // finger's height counts. A release above the list maps to the first visible
                    // row, and one below the list or over a gap maps to the last.
                    int to = pointToPosition(getWidth() / 2, (int) ev.getY());
                    if (to == INVALID_POSITION) {
                        to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    int from = dragFrom;
                    dragFrom = INVALID_POSITION;
                    dragView = null;
                    // A cancelled gesture only resets the row. drop is called only on a real
                    // release onto another row, with adapter positions, and the listener moves the
                    // data.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && to != from && to != INVALID_POSITION) {
                        dropListener.drop(from, to);
                    }
                    return true;
                default:
                    return true;
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragEnabled && removeListener != null
                && swipePosition != INVALID_POSITION) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // A swipe counts when the horizontal travel is more than half the list's width and
            // more than twice the vertical travel. On a list 1080 pixels wide, a 600-pixel move
            // with 250 vertical qualifies; one with 350 vertical does not.
            if (Math.abs(dx) > getWidth() / 2f && Math.abs(dx) > 2 * Math.abs(dy)) {
                int which = swipePosition;
                swipePosition = INVALID_POSITION;
                // The list first receives a cancel, so its own press and click handling ends
                // before the row is removed.
                super.onTouchEvent(obtainCancel(ev));
                removeListener.remove(which);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private static MotionEvent obtainCancel(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        return cancel;
    }
}
