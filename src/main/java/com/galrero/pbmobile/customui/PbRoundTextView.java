/*
 * Keeps one GradientDrawable with 4 dp corners, and setBackgroungColor recolours it and installs
 * it as the background.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Text on a rounded rectangle of one colour.
 */
public class PbRoundTextView extends PbTextView {
    private final GradientDrawable roundDrawable = new GradientDrawable();

    public PbRoundTextView(Context context) {
        this(context, null);
    }

    public PbRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundDrawable.setCornerRadius(PbViewTools.dip2px(context, 4));
    }

    /**
     * Only this method installs the rounded drawable; until it is called, the view keeps whatever
     * background PbTextView gives it.
     */
    public void setBackgroungColor(int color) {
        roundDrawable.setColor(color);
        setBackground(roundDrawable);
    }
}
