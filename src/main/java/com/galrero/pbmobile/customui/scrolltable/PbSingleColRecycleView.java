package com.galrero.pbmobile.customui.scrolltable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The fixed middle column of the T-shaped scroll table.
 */
public class PbSingleColRecycleView extends RecyclerView {
    public PbSingleColRecycleView(Context context) {
        super(context);
    }

    public PbSingleColRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
