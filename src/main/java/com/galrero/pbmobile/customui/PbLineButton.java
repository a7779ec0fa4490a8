package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PbLineButton extends LinearLayout {
    public PbLineButton(Context context) {
        super(context);
    }

    public PbLineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
