/*
 * A RecyclerView subclass that adds no behaviour of its own; the scroll table builds both of its
 * lists from it.
 */
package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A scrolling column of the scroll tables.
 */
public class PbRecycleView extends RecyclerView {
    public PbRecycleView(Context context) {
        super(context);
    }

    /**
     * This constructor lets the view be inflated from layout XML.
     */
    public PbRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
