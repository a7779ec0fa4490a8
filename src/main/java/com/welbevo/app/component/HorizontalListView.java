/*
 * Lays out every adapter item side by side inside one horizontal LinearLayout that the scroll view
 * wraps, rebuilding the whole row whenever the adapter reports a change. setAdapter moves the
 * observer from the old adapter to the new one and fills at once; fill drops all children and asks
 * for fresh views with no recycling, so cost grows with item count.
 */
package com.welbevo.app.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of adapter items that scrolls sideways (the news tabs and 7x24 channels of the home).
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    /**
     * Both change and invalidation rebuild the row, so the children always match the adapter's
     * current count.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow wider than the screen, which gives the scroll view
        // something to scroll.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the replaced adapter from calling fill on this view later.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter must build a new view for every position.
            row.addView(adapter.getView(i, null, row));
        }
    }

    /**
     * Scrolls the row to horizontal offset x.
     */
    public void scrollTo(int x) {
        smoothScrollTo(x, 0);
    }
}
