package com.galrero.pbmobile.customui.render.line;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Sizes and paints shared by the views that draw lines.
 */
public class PbLineConstants {
    /**
     * The fewest points a poly line may be confirmed with, or keep after a node is deleted.
     */
    public static final int Poly_Line_Point_Least = 3;

    private static final float TEXT_SIZE_DP = 11;

    public static float getTouchRangeWidth() {
        return PbViewTools.dip2px(8);
    }

    public static float getPointTouchRangeWidth() {
        return PbViewTools.dip2px(16);
    }

    public static float getSelectedPointRadius() {
        return PbViewTools.dip2px(12);
    }

    public static float getDrawDotRadius() {
        return PbViewTools.dip2px(3);
    }

    public static int getLockedDotWidth() {
        return PbViewTools.dip2px(3);
    }

    public static int getFontHeight(Context context) {
        Paint paint = new Paint();
        paint.setTextSize(PbViewTools.dip2px(context, TEXT_SIZE_DP));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    public static Paint getInitTextPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(PbViewTools.dip2px(TEXT_SIZE_DP));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint getInitPathPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(PbViewTools.dip2px(1));
        return paint;
    }

    public static Paint getInitFillPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint getInitGuildPathPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        float dash = PbViewTools.dip2px(4);
        paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        return paint;
    }

    public static Paint getInitControlDotsPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Puts a line's pen on the shared paints: its colour on all four, its width and dash style on
     * the main path, and its colour at a fifth of the opacity on the fill.
     */
    public static void setPaintAttr(Paint pathPaint, Paint fillPaint, Paint guildPaint, Paint textPaint, Pen pen) {
        if (pen == null) {
            return;
        }
        pathPaint.setColor(pen.color);
        pathPaint.setStrokeWidth(PbViewTools.dip2px(pen.width));
        if (pen.style == Pen.STYLE_DASH) {
            float dash = PbViewTools.dip2px(5);
            pathPaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        } else {
            pathPaint.setPathEffect(null);
        }
        fillPaint.setColor(pen.color);
        fillPaint.setAlpha(51);
        guildPaint.setColor(pen.color);
        textPaint.setColor(pen.color);
    }
}
