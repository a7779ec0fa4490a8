/*
 * Shrinks the font 1 px at a time from initTextSize until the measured text width fits inside the
 * padded view width, stopping near MIN_TEXT_SIZE_PX. Refitting runs on text changes, on width
 * changes and on a new initial size. initTextSize holds the ceiling, so a later refit for shorter
 * text can grow back up to it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Single-line text that shrinks its font until the text fits the width, never above the initial
 * size.
 */
public class PbAutoScaleTextView extends PbTextView {
    /**
     * The loop stops once the size is at or below this, so a start such as 6.5 px can end at 5.5
     * px.
     */
    private static final float MIN_TEXT_SIZE_PX = 6;
    private float initTextSize;
    private final Paint measurePaint = new Paint();

    public PbAutoScaleTextView(Context context) {
        this(context, null);
    }

    public PbAutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTextSize returns pixels, so initTextSize is kept in pixels throughout.
        initTextSize = getTextSize();
    }

    /**
     * The size is in sp, like setTextSize(float).
     */
    public void setInitTextSize(float size) {
        // Converts sp to px so the value matches getTextSize and the px unit used in refitText.
        initTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        refitText(getText().toString(), getWidth());
    }

    private void refitText(String text, int width) {
        // Before layout getWidth is 0, so refit waits for onSizeChanged; this early return also
        // runs before measurePaint is touched while the superclass constructor is still setting
        // text.
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || initTextSize <= 0) {
            return;
        }
        float size = initTextSize;
        // Measures on a copy of the view's paint so trial sizes don't change the drawn text.
        // Example: initTextSize 20 px, 100 px available, text 120 px wide at 20 px: it tries 19,
        // 18 and so on until the text fits.
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        while (size > MIN_TEXT_SIZE_PX && measurePaint.measureText(text) > available) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        // The two-argument setTextSize is not overridden, so applying the fitted size leaves the
        // initTextSize ceiling unchanged.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // An explicit size set by a caller becomes the new ceiling.
        initTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
