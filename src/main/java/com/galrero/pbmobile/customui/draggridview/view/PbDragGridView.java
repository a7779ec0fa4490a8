/*
 * Reorders the items of its PbDragBaseAdapter by long press and drag. A long press records
 * dragPosition and calls startDrag. While dragPosition is set, the grid intercepts every touch,
 * and each move over another cell calls exchange and updates dragPosition to the cell the item now
 * occupies. Lifting or cancelling clears dragPosition and shows the dropped item again.
 */
package com.galrero.pbmobile.customui.draggridview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.galrero.pbmobile.customui.draggridview.adapter.PbDragBaseAdapter;

/**
 * A grid showing all its rows whose items are put in a new order by a long press and drag: the
 * pressed item follows the finger from cell to cell and stays where it is released.
 */
public class PbDragGridView extends PbMyGridView {
    private int dragPosition = INVALID_POSITION;

    public PbDragGridView(Context context) {
        this(context, null);
    }

    public PbDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this::onItemLongClick);
    }

    private boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // With any other adapter the long press is not consumed and no drag starts.
        if (!(getAdapter() instanceof PbDragBaseAdapter)) {
            return false;
        }
        dragPosition = position;
        ((PbDragBaseAdapter<?>) getAdapter()).startDrag(position);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag has started, children get no events, so every move reaches onTouchEvent.
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION || !(getAdapter() instanceof PbDragBaseAdapter)) {
            return super.onTouchEvent(ev);
        }
        PbDragBaseAdapter<?> adapter = (PbDragBaseAdapter<?>) getAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // pointToPosition gives INVALID_POSITION in gaps and outside cells, and those
                // moves are ignored. Dragging from cell 1 over cell 4 moves the item to index 4,
                // shifts items 2 to 4 back by one and sets dragPosition to 4.
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    adapter.exchange(dragPosition, position);
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag state is reset before the item is shown, so later touches take the
                // normal grid path.
                dragPosition = INVALID_POSITION;
                adapter.setShowDropItem(true);
                break;
            default:
                break;
        }
        // Every event during a drag is consumed here.
        return true;
    }
}
