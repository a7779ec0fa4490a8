/*
 * Swaps the plain colour background for one GradientDrawable with 4 dp corners. Each
 * setBackgroundColor(int) call recolours that drawable and sets it as the background. The String
 * overload hands a theme key to setPbBgColor, so the key is stored and reapplied on theme changes.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * A PbRelativeLayout drawn as a rounded rectangle in its colour; disabled it is drawn half
 * transparent.
 */
public class PbRoundColorRelativeLayout extends PbRelativeLayout {
    private final GradientDrawable roundDrawable = new GradientDrawable();

    public PbRoundColorRelativeLayout(Context context) {
        this(context, null);
    }

    public PbRoundColorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundDrawable.setCornerRadius(PbViewTools.dip2px(context, 4));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Reusing the one drawable keeps the corner radius across colour changes.
        roundDrawable.setColor(color);
        setBackground(roundDrawable);
    }

    public void setBackgroundColor(String colorId) {
        setPbBgColor(colorId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled layouts are drawn at half opacity, and enabling restores full opacity.
        setAlpha(enabled ? 1.0f : 0.5f);
    }
}
