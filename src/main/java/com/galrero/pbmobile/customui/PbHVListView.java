/*
 * Keeps one shared horizontal offset, offsetX, and scrolls the header and the matching part of
 * each visible row to it. The view takes over a drag only when it moves farther sideways than
 * vertically and past the touch slop. Such a drag changes offsetX within 0 to contentWidth minus
 * the view width; other gestures go to ListView's vertical scrolling. layoutChildren reapplies the
 * offset, so newly shown or recycled rows line up.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are wider than the screen: a sideways drag moves the row part with id itemId
 * of every row, and the head mListHead, by the same offset.
 */
public class PbHVListView extends ListView {
    public LinearLayout mListHead;
    /**
     * 0 means the whole row is scrolled rather than one child view.
     */
    private int itemId;
    /**
     * Total row content width; if it is never set, maxOffset is 0 and a sideways drag moves
     * nothing.
     */
    private int contentWidth;
    private int screenItemNum = 1;
    private int offsetX = 0;
    private float lastX, downX, downY;
    private boolean horizontalDrag = false;

    public PbHVListView(Context context) {
        super(context);
    }

    public PbHVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidth(int width) {
        contentWidth = width;
    }

    public void setItemId(int id) {
        itemId = id;
    }

    public void setScreenItemNum(int num) {
        screenItemNum = Math.max(1, num);
    }

    public void resetToDefaultPos() {
        offsetX = 0;
        applyOffset();
    }

    private void applyOffset() {
        if (mListHead != null) {
            mListHead.scrollTo(offsetX, 0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Rows lacking a view with itemId are skipped.
            View part = itemId != 0 ? row.findViewById(itemId) : row;
            if (part != null) {
                part.scrollTo(offsetX, 0);
            }
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        applyOffset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Once set, the decision holds for the rest of the gesture, even if the finger
                // later moves mostly vertically.
                if (!horizontalDrag && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && Math.abs(dx) > android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    horizontalDrag = true;
                }
                if (horizontalDrag) {
                    // Example: contentWidth 1200 and width 720 keep offsetX within 0 to 480.
                    int maxOffset = Math.max(0, contentWidth - getWidth());
                    // A finger moving left raises offsetX; for example, offset 100 with the finger
                    // going from 300 to 260 gives 100 - (-40) = 140.
                    offsetX = (int) Math.max(0, Math.min(maxOffset, offsetX - (ev.getX() - lastX)));
                    lastX = ev.getX();
                    applyOffset();
                    // Consumed here so this move never reaches ListView's vertical scrolling.
                    return true;
                }
                // lastX advances even before the drag is recognised, so the first applied step is
                // only the latest movement, not the whole slop distance.
                lastX = ev.getX();
                break;
            default:
                // The up or cancel event that ends a sideways drag is consumed and never reaches
                // ListView.
                if (horizontalDrag) {
                    horizontalDrag = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
