/*
 * Draws one stroked line from the left edge to the right edge at half the view's height, dashed by
 * a DashPathEffect. The constructor applies a grey, 1 px, 8-on 5-off default through
 * setLineAttribute, which later calls can replace; each change invalidates so the next onDraw uses
 * it.
 */
package com.welbevo.app.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal dashed line across the view's middle.
 */
public class ImaginaryLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ImaginaryLineView(Context context) {
        this(context, null);
    }

    public ImaginaryLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // STROKE is needed: a path of a single segment encloses no area, so FILL would draw
        // nothing.
        paint.setStyle(Paint.Style.STROKE);
        setLineAttribute(0xFFBFBFBF, 1.0f, new float[]{8, 5});
    }

    /**
     * @param color     line colour
     * @param width     stroke width in px
     * @param intervals dash and gap lengths
     */
    public void setLineAttribute(int color, float width, float[] intervals) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // A null array removes the dash and gives a solid line; otherwise DashPathEffect needs an
        // even count of at least two entries.
        paint.setPathEffect(intervals == null ? null : new DashPathEffect(intervals, 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a height of 10 px, y is 5.0, so the stroke is centred vertically.
        float y = getHeight() / 2f;
        path.reset();
        path.moveTo(0, y);
        path.lineTo(getWidth(), y);
        canvas.drawPath(path, paint);
    }
}
