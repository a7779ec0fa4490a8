/*
 * Paints a plain view with a theme background colour key read from the pbBgColor attribute of the
 * PbTextView styleable. The key is stored so that onThemeChanged can paint it again with the new
 * theme's colour.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * View (a divider or block) whose background is a theme colour key (pbBgColor), applied again on a theme change.
 */
public class PbThemeView extends View implements PbOnThemeChangedListener {
    private String bgColor;

    public PbThemeView(Context context) {
        this(context, null);
    }

    public PbThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute set is read once and recycled. getString returns null when pbBgColor is
        // absent, and setBgColor then ignores it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        setBgColor(typedArray.getString(R.styleable.PbTextView_pbBgColor));
        typedArray.recycle();
    }

    public void setBgColor(String color) {
        // A null or empty key is ignored, keeping the previous key and background.
        if (!TextUtils.isEmpty(color)) {
            bgColor = color;
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    @Override
    public void onThemeChanged() {
        // bgColor stays null until a non-empty key is set; until then a theme change repaints
        // nothing.
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }
}
