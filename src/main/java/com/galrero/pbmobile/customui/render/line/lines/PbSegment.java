/*
 * Holds the two end points of one straight edge; both points are final and are changed in place by
 * the setters.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.PointF;

/**
 * One straight edge of a drawn line.
 */
public class PbSegment {
    public final PointF start = new PointF();
    public final PointF end = new PointF();

    public void setStart(float x, float y) {
        start.set(x, y);
    }

    public void setEnd(float x, float y) {
        end.set(x, y);
    }
}
