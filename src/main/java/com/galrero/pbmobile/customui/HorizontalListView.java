/*
 * Shows every adapter item as a child in one horizontal row and scrolls them sideways by shifting
 * the children with offsetX. A change of adapter or data sets dataChanged and requests layout. The
 * next onMeasure (or onLayout) then rebuilds all children through fillChildren and measures them,
 * and onLayout clamps the offset and places the children. Touches go to one GestureDetector: a
 * drag moves the offset directly, and a fling starts the Scroller, which computeScroll polls on
 * each frame. Every scroll state change goes through setScrollState, which tells the listener only
 * when the state really changes.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls and flings sideways. Every item of the adapter is
 * made into a child (the lists here are short tab rows); a tap on an item calls the item click
 * listener, and scroll state changes go to the OnScrollStateChangedListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private ListAdapter adapter;
    /**
     * Pixels the content is shifted left; scrollToOffset and onLayout keep it within
     * 0..getMaxOffset().
     */
    private int offsetX;
    /**
     * Only setSelection writes this, and getSelectedView reads it as a child index; nothing else
     * moves it.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * Starts true so that the first measure builds the children.
     */
    private boolean dataChanged = true;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private OnScrollStateChangedListener scrollStateListener;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    /**
     * Both callbacks only mark the children stale; they are rebuilt on the next measure or layout
     * pass.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so the new touch takes over; returning true makes the
                // detector report the down as handled, so onTouchEvent receives the rest of the
                // gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                // distanceX is the previous x minus the current x, so a finger moving 10 px left
                // gives +10 and the content follows the finger.
                scrollToOffset(offsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
                // A leftward fling has a negative velocityX, which must raise the offset, hence
                // the negation; the bounds 0..getMaxOffset stop it overshooting, and the
                // invalidate drives computeScroll.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, getMaxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The hit test checks x only, and child i is passed as adapter position i, which
                // holds because fillChildren adds every item in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // Unregistering here keeps the old adapter's changes from rebuilding this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter always starts scrolled to the far left.
        offsetX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
    }

    @Override
    public void setSelection(int position) {
        selectedPosition = position;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    /**
     * Repeated calls with the same state, such as one per onScroll, reach the listener once.
     */
    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (scrollState != state) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    /**
     * Scrolls so the item at index is fully in view.
     */
    public void scrollToIndex(int index) {
        // Children match adapter items one to one after fillChildren, so the child count bounds
        // the index.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        View child = getChildAt(index);
        // Adding offsetX undoes the shift, giving content coordinates. Example: padding 0, inner
        // width 300, offsetX 100, child at 350..450 in content; it is past the right edge (450 >
        // 400), so the offset becomes 150 and the child ends at 300.
        int left = child.getLeft() + offsetX;
        int right = child.getRight() + offsetX;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (left - getPaddingLeft() < offsetX) {
            scrollToOffset(left - getPaddingLeft());
        } else if (right - getPaddingLeft() > offsetX + width) {
            scrollToOffset(right - getPaddingLeft() - width);
        }
        // The jump is immediate, not animated, so the state is reported as idle.
        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
    }

    /**
     * Relies on measure having run; gives 0 with no children.
     */
    private int getContentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    /**
     * Example: content 500, width 320, padding 10 and 10, gives 500 - 300 = 200; content narrower
     * than the view gives 0, so it cannot scroll.
     */
    private int getMaxOffset() {
        return Math.max(0, getContentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * Moves the children in place without requestLayout, which keeps each drag and fling frame
     * cheap.
     */
    private void scrollToOffset(int offset) {
        offsetX = Math.max(0, Math.min(offset, getMaxOffset()));
        positionChildren();
        invalidate();
    }

    @Override
    public int getFirstVisiblePosition() {
        for (int i = 0; i < getChildCount(); i++) {
            // The first child whose right edge is past the left padding, so a partly shown child
            // counts.
            if (getChildAt(i).getRight() > getPaddingLeft()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public int getLastVisiblePosition() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getLeft() < getWidth() - getPaddingRight()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fillChildren();
        // Children get an unconstrained height unless the parent fixes the height, in which case
        // each gets exactly the inner height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
                    - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is measured against an unconstrained spec, so WRAP_CONTENT children take their
            // natural width and fixed widths stay exact.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize takes the parent's exact width, or caps the summed width at an AT_MOST
        // limit.
        int width = resolveSize(getContentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void fillChildren() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        // The InLayout variants change children without requesting another layout, which matters
        // because this runs during measure and layout.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView means no view is reused; each rebuild inflates every item again.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            fillChildren();
            // Data changed after the last measure, so the new children are measured to the exact
            // bounds before they are placed.
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        // Content or width may have shrunk; e.g. offset 200 with a new maximum of 50 becomes 50.
        offsetX = Math.max(0, Math.min(offsetX, getMaxOffset()));
        positionChildren();
    }

    private void positionChildren() {
        // Children sit edge to edge with no spacing, starting offsetX to the left of the left
        // padding.
        int x = getPaddingLeft() - offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Takes the fling's current position and asks for another frame until the Scroller
            // finishes.
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event feeds the detector, but only a move it handled, i.e. an actual scroll, is
        // taken from the children, so taps still reach them.
        return gestureDetector.onTouchEvent(ev) && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector runs first, so on an up that flings, onFling has already set FLING and this
        // check leaves it for computeScroll to end.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        return handled || super.onTouchEvent(event);
    }
}
