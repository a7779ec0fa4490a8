package com.galrero.pbmobile.customui.draggridview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PbMyGridView extends GridView {
    public PbMyGridView(Context context) {
        super(context);
    }

    public PbMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
