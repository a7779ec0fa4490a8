package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PbLineWidget extends LinearLayout {
    public PbLineWidget(Context context) {
        super(context);
    }

    public PbLineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
