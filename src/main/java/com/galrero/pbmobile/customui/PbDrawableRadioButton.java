/*
 * Two optional colour key names are read from the PbTextView styleable, stored, and resolved by
 * PbThemeManager at construction and on each onThemeChanged. changeDrawableRight loads a drawable
 * by resource id and replaces only the right slot of the compound drawables, leaving the other
 * three as they are.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Radio button with an arrow drawable on its right. Its text and background colours are theme keys (pbTextColor, pbBgColor), applied again on a
 * theme change.
 */
public class PbDrawableRadioButton extends AppCompatRadioButton implements PbOnThemeChangedListener {
    /**
     * Theme key names, null when the XML attribute is absent.
     */
    private String textColor;
    private String bgColor;

    public PbDrawableRadioButton(Context context) {
        this(context, null);
    }

    public PbDrawableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        textColor = typedArray.getString(R.styleable.PbTextView_pbTextColor);
        bgColor = typedArray.getString(R.styleable.PbTextView_pbBgColor);
        // Recycled after reading; the key strings stay valid in the fields.
        typedArray.recycle();
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        // A missing key keeps whatever colour the style or XML gave.
        if (textColor != null) {
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    /**
     * Swaps the right drawable, keeping the others.
     */
    public void changeDrawableRight(int resId) {
        // If the id yields null, the right slot ends up empty.
        android.graphics.drawable.Drawable right = androidx.core.content.ContextCompat.getDrawable(getContext(), resId);
        if (right != null) {
            // setCompoundDrawables uses the drawable's bounds as they are, unlike the
            // WithIntrinsicBounds variant, so they are set to its intrinsic size here.
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        // The array is ordered left, top, right, bottom; slots 0, 1 and 3 are passed back
        // unchanged.
        android.graphics.drawable.Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
