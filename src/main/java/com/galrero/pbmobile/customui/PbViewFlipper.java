package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The order screens' flipper between input panels; plain ViewFlipper behaviour.
 */
public class PbViewFlipper extends ViewFlipper {
    public PbViewFlipper(Context context) {
        super(context);
    }

    public PbViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
