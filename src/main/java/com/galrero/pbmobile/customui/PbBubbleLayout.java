/*
 * Draws a rounded-rectangle bubble with a triangular pointer on one side, behind a FrameLayout's
 * children, filled and shadowed with colours looked up by name from the theme manager. XML
 * attributes set the colours, shadow size, corner radius, pointer side and pointer offset. The
 * padding on the chosen side both insets the rectangle and sets the pointer's size. onSizeChanged
 * works out the rectangle and the pointer's base point, onDraw adds both to one shared Path and
 * fills it, and onThemeChanged rebuilds the paint so new theme colours appear on the next draw.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbBubbleLayout extends FrameLayout implements PbOnThemeChangedListener {
    private static final String TAG = "PbBubbleLayout";
    /**
     * Pointer sides; the pbdirection attribute and the switches in onDraw, onSizeChanged and
     * applyTriangleOffset compare against these, and any other value draws no pointer.
     */
    public static final int LEFT = 1;
    public static final int TOP = 2;
    public static final int RIGHT = 3;
    public static final int BOTTOM = 4;
    private Path bubblePath;
    private RectF bubbleRect;
    private Point trianglePoint;
    private Paint paint;
    private int direction;//默认在下边
    private int radius;//圆角
    private String bgColorName;
    private String shadowColorName;
    private int shadowSize;
    private int defaultShadowSize;
    private int triangleOffset;//默认居中

    private @interface Direction {
    }

    public PbBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbBubbleLayout);
        bgColorName = a.getString(R.styleable.PbBubbleLayout_pbBgColor);
        shadowColorName = a.getString(R.styleable.PbBubbleLayout_shadow_color);
        // COMPLEX_UNIT_PX returns the number unchanged, so the fallback shadow radius is 4 pixels
        // on every screen density.
        defaultShadowSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 4, getResources().getDisplayMetrics());
        shadowSize = a.getDimensionPixelSize(R.styleable.PbBubbleLayout_shadow_size, defaultShadowSize);
        radius = a.getDimensionPixelSize(R.styleable.PbBubbleLayout_radius, 0);
        direction = a.getInt(R.styleable.PbBubbleLayout_pbdirection, BOTTOM);
        triangleOffset = a.getDimensionPixelOffset(R.styleable.PbBubbleLayout_offset, 0);
        a.recycle();
        // 初始化 paint
        updatePaint();

        bubblePath = new Path();
        bubbleRect = new RectF();
        trianglePoint = new Point();
        // FrameLayout skips onDraw by default; clearing this flag lets the bubble be painted under
        // the children.
        setWillNotDraw(false);
        // 阴影需要软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 更新paint
     */
    private void updatePaint() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        // Colour names are resolved through the theme manager on every call, so calling this again
        // after a theme switch picks up the new values; an empty background name falls back to
        // opaque white.
        if (!TextUtils.isEmpty(bgColorName)) {
            int color = PbThemeManager.getInstance().getColorById(bgColorName);
            paint.setColor(color);
        } else {
            paint.setColor(0xFFFFFFFF);
        }
        if (!TextUtils.isEmpty(shadowColorName)) {
            int colorShadow = PbThemeManager.getInstance().getColorById(shadowColorName);
            // The shadow has no x or y offset, so it spreads evenly around the whole shape with
            // blur radius shadowSize.
            paint.setShadowLayer(shadowSize, 0, 0, colorShadow);
        } else {
            paint.setShadowLayer(shadowSize, 0, 0, 0xFFFFFF);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The point stays at 0,0 until onSizeChanged places it, so nothing is drawn before the
        // first layout; a base point lying on x 0 or y 0 is also skipped.
        if (trianglePoint.x > 0 && trianglePoint.y > 0) {
            switch (direction) {
                case LEFT:
                    drawLeftTriangle(canvas);
                    break;
                case TOP:
                    drawTopTriangle(canvas);
                    break;
                case RIGHT:
                    drawRightTriangle(canvas);
                    break;
                case BOTTOM:
                    drawBottomTriangle(canvas);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绘制左边三角形
     */
    private void drawLeftTriangle(Canvas canvas) {
        // The left padding sets the triangle's base length; with zero padding there is no room for
        // a pointer, so neither it nor the rectangle is drawn.
        int triangleHeight = getPaddingLeft();
        if (triangleHeight == 0) return;
        //绘制矩形
        bubblePath.addRoundRect(bubbleRect, radius, radius, Path.Direction.CCW);
        //绘制三角型
        bubblePath.moveTo(trianglePoint.x, trianglePoint.y - triangleHeight / 2);
        // The base runs along the rectangle's left edge from half the padding above the point to
        // half below, and the tip sits half the padding further left; padding 20 at point (20, 50)
        // gives (20, 40), (10, 50), (20, 60).
        bubblePath.lineTo(trianglePoint.x - triangleHeight / 2, trianglePoint.y);
        bubblePath.lineTo(trianglePoint.x, trianglePoint.y + triangleHeight / 2);
        bubblePath.close();
        canvas.drawPath(bubblePath, paint);
    }

    /**
     * 绘制上边三角形
     */
    private void drawTopTriangle(Canvas canvas) {
        int triangleHeight = getPaddingTop();
        if (triangleHeight == 0) return;
        //绘制矩形
        bubblePath.addRoundRect(bubbleRect, radius, radius, Path.Direction.CCW);
        //绘制三角型
        bubblePath.moveTo(trianglePoint.x + triangleHeight / 2, trianglePoint.y);
        bubblePath.lineTo(trianglePoint.x, trianglePoint.y - triangleHeight / 2);
        bubblePath.lineTo(trianglePoint.x - triangleHeight / 2, trianglePoint.y);
        bubblePath.close();
        canvas.drawPath(bubblePath, paint);
    }

    /**
     * 绘制右边三角形
     */
    private void drawRightTriangle(Canvas canvas) {
        int triangleHeight = getPaddingRight();
        if (triangleHeight == 0) return;
        //绘制矩形
        bubblePath.addRoundRect(bubbleRect, radius, radius, Path.Direction.CCW);
        //绘制三角型
        bubblePath.moveTo(trianglePoint.x, trianglePoint.y - triangleHeight / 2);
        bubblePath.lineTo(trianglePoint.x + triangleHeight / 2, trianglePoint.y);
        bubblePath.lineTo(trianglePoint.x, trianglePoint.y + triangleHeight / 2);
        bubblePath.close();
        canvas.drawPath(bubblePath, paint);
    }

    /**
     * 绘制下边三角形
     */
    private void drawBottomTriangle(Canvas canvas) {
        int triangleHeight = getPaddingBottom();
        if (triangleHeight == 0) return;
        //绘制矩形
        bubblePath.addRoundRect(bubbleRect, radius, radius, Path.Direction.CCW);
        //绘制三角型
        bubblePath.moveTo(trianglePoint.x + triangleHeight / 2, trianglePoint.y);
        // With w 200, h 100 and bottom padding 20 the point is (100, 80), giving (110, 80), (100,
        // 90), (90, 80), so the tip uses only half of the padding band.
        bubblePath.lineTo(trianglePoint.x, trianglePoint.y + triangleHeight / 2);
        bubblePath.lineTo(trianglePoint.x - triangleHeight / 2, trianglePoint.y);
        bubblePath.close();
        canvas.drawPath(bubblePath, paint);
    }

    public void clearPath() {
        //清除之前绘制的三角形
        bubblePath = new Path();
        // A new Path drops every rectangle and triangle added by earlier draws before the next one
        // is built.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clearPath();
        bubbleRect.left = getPaddingLeft();
        bubbleRect.top = getPaddingTop();
        bubbleRect.right = w - getPaddingRight();
        bubbleRect.bottom = h - getPaddingBottom();
        //三角型
        switch (direction) {
            case LEFT:
                // Each case puts the base point at the middle of the chosen edge of the padded
                // rectangle; any offset is added afterwards.
                trianglePoint.x = getPaddingLeft();
                trianglePoint.y = h / 2;
                break;
            case TOP:
                trianglePoint.x = w / 2;
                trianglePoint.y = getPaddingTop();
                break;
            case RIGHT:
                trianglePoint.x = w - getPaddingRight();
                trianglePoint.y = h / 2;
                break;
            case BOTTOM:
                trianglePoint.x = w / 2;
                trianglePoint.y = h - getPaddingBottom();
                break;
            default:
                break;
        }
        // The point was just recomputed from the new size, so adding the stored offset here gives
        // centre plus offset once.
        if (triangleOffset != 0) {
            applyTriangleOffset();
        }

    }

    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;
        // The offset is added to the point's current position rather than to a recomputed centre;
        // the next onSizeChanged recomputes the centre and applies the stored offset again.
        applyTriangleOffset();
        invalidate();
    }

    /**
     * 应用三角型偏移量
     */
    private void applyTriangleOffset() {
        switch (direction) {
            // Left and right pointers slide vertically, top and bottom ones horizontally; a
            // positive offset moves down or right.
            case LEFT:
            case RIGHT:
                trianglePoint.y += triangleOffset;
                break;
            case TOP:
            case BOTTOM:
                trianglePoint.x += triangleOffset;
                break;
            default:
        }
    }

    @Override
    public void onThemeChanged() {
        // Re-resolves the stored colour names so the bubble follows the new theme, then queues a
        // redraw.
        updatePaint();
        invalidate();
    }
}
