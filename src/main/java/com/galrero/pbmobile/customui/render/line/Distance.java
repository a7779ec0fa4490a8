/*
 * Stateless static helpers for point distance, point-to-segment distance and the mean of a line's
 * control points.
 */
package com.galrero.pbmobile.customui.render.line;

import android.graphics.PointF;

import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.lines.PbSegment;

/**
 * Plane geometry for hit-testing drawn lines.
 */
public class Distance {
    public static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * Distance from (x, y) to the segment (not the infinite line through it).
     */
    public static float pointToLine(float x, float y, PbSegment segment) {
        float dx = segment.end.x - segment.start.x;
        float dy = segment.end.y - segment.start.y;
        float lengthSq = dx * dx + dy * dy;
        // t is where (x, y) projects along the segment, as a fraction of its length; a zero-length
        // segment takes t = 0 and so measures to start.
        float t = lengthSq == 0 ? 0 : ((x - segment.start.x) * dx + (y - segment.start.y) * dy) / lengthSq;
        // Clamping measures to the nearer end when the projection falls outside: start (0,0), end
        // (10,0) and point (15,3) give t = 1.5, clamped to 1, so the distance is hypot(5, 3) ≈
        // 5.83.
        t = Math.max(0, Math.min(1, t));
        return (float) Math.hypot(x - (segment.start.x + t * dx), y - (segment.start.y + t * dy));
    }

    /**
     * Centre of a line's control points.
     */
    public static PointF calPelCenterPoint(PbLineItem item) {
        PointF center = new PointF();
        if (item == null || item.controlPoints == null || item.controlPoints.isEmpty()) {
            return center;
        }
        for (PbPoint point : item.controlPoints) {
            center.x += point.x;
            center.y += point.y;
        }
        center.x /= item.controlPoints.size();
        center.y /= item.controlPoints.size();
        return center;
    }
}
