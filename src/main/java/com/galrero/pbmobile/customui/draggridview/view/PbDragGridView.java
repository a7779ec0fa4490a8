package com.galrero.pbmobile.customui.draggridview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PbDragGridView extends GridView {
    public PbDragGridView(Context context) {
        super(context);
    }

    public PbDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
