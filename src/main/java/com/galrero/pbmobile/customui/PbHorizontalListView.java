package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screens' tab row: a horizontal list.
 */
public class PbHorizontalListView extends HorizontalListView {
    public PbHorizontalListView(Context context) {
        super(context);
    }

    public PbHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
