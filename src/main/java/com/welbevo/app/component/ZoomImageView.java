/*
 * Feeds every touch to a pinch detector and a gesture detector and always consumes it. Pinching
 * and dragging switch the view to MATRIX scale type, first copying the current fit matrix so the
 * picture does not jump, then post-apply the scale or shift; a double tap sets scale back to 1 and
 * returns to FIT_CENTER. The scale field tracks the total zoom so pinches stay between 1x and 4x
 * and dragging only acts above 1x.
 */
package com.welbevo.app.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture that can be pinched (1x–4x), dragged and double-tapped back to fit; a single tap and a
 * long press go to the listeners the screen sets.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Total zoom relative to the fit; only a double tap resets it, not setting a new image.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnClickListener singleClickListener;
    private OnLongClickListener longClickListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The clamped target is turned back into the factor actually applied: at scale 3.5
                // a pinch factor of 2 gives target 4 and an applied factor of about 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                useMatrix();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleClickListener != null) {
                    singleClickListener.onClick(ZoomImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Only the scale field and type are reset; the matrix keeps old values until
                // useMatrix copies the fit matrix again on the next gesture.
                scale = 1f;
                setScaleType(ScaleType.FIT_CENTER);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(ZoomImageView.this);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    useMatrix();
                    // The detector's distances run from the previous scroll event to this one,
                    // opposite to finger motion, hence the minus signs.
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    private void useMatrix() {
        // Copying only on the switch to MATRIX keeps the accumulated transform across later
        // gestures.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    public void setMySingleClickListener(OnClickListener listener) {
        this.singleClickListener = listener;
    }

    public void setMyLongClickListener(OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so both detectors receive every later event,
        // including the taps passed to the listeners.
        return true;
    }
}
