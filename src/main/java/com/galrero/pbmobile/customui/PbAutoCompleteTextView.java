package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Contract input with a drop-down of matches. Its text and background colours are theme keys (pbTextColor, pbBgColor), applied again on a
 * theme change.
 */
public class PbAutoCompleteTextView extends AppCompatAutoCompleteTextView implements PbOnThemeChangedListener {
    private String textColor;
    private String bgColor;

    public PbAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public PbAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        textColor = typedArray.getString(R.styleable.PbTextView_pbTextColor);
        bgColor = typedArray.getString(R.styleable.PbTextView_pbBgColor);
        typedArray.recycle();
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        if (textColor != null) {
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    private boolean completeFlag = false;
    private int maxShowCount = 0;
    private int itemHeight = 0;

    /**
     * Marks whether the current text was completed from the drop-down (true) or typed.
     */
    public void setCompleteBooleanFlag(boolean flag) {
        completeFlag = flag;
    }

    public boolean getCompleteBooleanFlag() {
        return completeFlag;
    }

    /**
     * Sets the completed flag and moves the cursor to the given position (clamped to the text).
     */
    public void setCompleteBoolean(boolean flag, int selection) {
        completeFlag = flag;
        int length = getText() == null ? 0 : getText().length();
        setSelection(Math.max(0, Math.min(selection, length)));
    }

    public void setMaxShowCount(int count) {
        maxShowCount = count;
        updateDropDownHeight();
    }

    public void setItemHeight(int height) {
        itemHeight = height;
        updateDropDownHeight();
    }

    private void updateDropDownHeight() {
        if (maxShowCount > 0 && itemHeight > 0) {
            setDropDownHeight(maxShowCount * itemHeight);
        }
    }

    public void setPopOffsetTo0() {
        setDropDownHorizontalOffset(0);
        setDropDownVerticalOffset(0);
    }

    /**
     * Filters the drop-down by the given text without changing the input.
     */
    public void setFilterText(String text) {
        performFiltering(text == null ? "" : text, 0);
    }
}
