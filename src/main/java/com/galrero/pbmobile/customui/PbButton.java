/*
 * Reads two theme colour key names from the PbTextView styleable and applies them through
 * PbThemeManager, once at construction and again on each onThemeChanged call. Each key is
 * optional. The keys are stored as names, not colours, so every theme resolves them afresh.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Button. Its text and background colours are theme keys (pbTextColor, pbBgColor), applied again on a
 * theme change.
 */
public class PbButton extends AppCompatButton implements PbOnThemeChangedListener {
    /**
     * Null when the XML attribute is absent.
     */
    private String textColor;
    private String bgColor;

    public PbButton(Context context) {
        this(context, null);
    }

    public PbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        textColor = typedArray.getString(R.styleable.PbTextView_pbTextColor);
        bgColor = typedArray.getString(R.styleable.PbTextView_pbBgColor);
        // The TypedArray must be recycled after use; the strings were already copied out.
        typedArray.recycle();
        // Applies the colours once at creation, so a widget built in code with no attributes
        // changes nothing here.
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        // An unset key leaves the current colour alone rather than clearing it.
        if (textColor != null) {
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }
}
