package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * ImageView whose background is a theme colour key (pbBgColor) and whose image may be a themed
 * drawable name, both applied again on a theme change.
 */
public class PbImageView extends AppCompatImageView implements PbOnThemeChangedListener {
    private String bgColor;
    private String imageResName;

    public PbImageView(Context context) {
        this(context, null);
    }

    public PbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        bgColor = typedArray.getString(R.styleable.PbTextView_pbBgColor);
        typedArray.recycle();
        onThemeChanged();
    }

    /**
     * Shows the drawable of that base name in the current theme's variant.
     */
    public void setImageResource(String resName) {
        imageResName = resName;
        PbThemeManager.getInstance().setImageResource(this, resName);
    }

    @Override
    public void onThemeChanged() {
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
        if (imageResName != null) {
            PbThemeManager.getInstance().setImageResource(this, imageResName);
        }
    }
}
