/*
 * Takes pbBgColor from the shared PbTextView styleable in the constructor and paints it through
 * the theme manager. The key is kept so that onThemeChanged can repaint with the new theme's
 * colour for that key.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * RelativeLayout whose background is a theme colour key (pbBgColor), applied again on a theme change.
 */
public class PbRelativeLayout extends RelativeLayout implements PbOnThemeChangedListener {
    private String bgColor;

    public PbRelativeLayout(Context context) {
        this(context, null);
    }

    public PbRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the pbBgColor entry of this styleable is read, and the array is recycled before the
        // constructor returns.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        setPbBgColor(typedArray.getString(R.styleable.PbTextView_pbBgColor));
        typedArray.recycle();
    }

    public void setPbBgColor(String color) {
        // A null or empty key is ignored, and the previous key, if any, stays.
        if (!TextUtils.isEmpty(color)) {
            bgColor = color;
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    @Override
    public void onThemeChanged() {
        // Skipped until a key has been set, so a layout without pbBgColor keeps its own background
        // through theme changes.
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }
}
