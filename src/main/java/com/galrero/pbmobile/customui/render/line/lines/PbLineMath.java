package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;

/**
 * Geometry shared by the line kinds: adding a straight edge to a path and the line's hit edges,
 * and stretching a line through two points to the chart area.
 */
class PbLineMath {

    static RectF area(PbRenderView.PbDrawLimit limit) {
        return new RectF(limit.left, limit.top, limit.right, limit.bottom);
    }

    static void addEdge(PbLineItem item, Path path, float x0, float y0, float x1, float y1) {
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        item.addEdgeSegment(x0, y0, x1, y1);
    }

    /**
     * The part inside the area of the line from (x0, y0) through (x1, y1): from the first point on
     * for a ray, both ways otherwise (Liang-Barsky clipping). Null when it misses the area or the
     * points coincide.
     */
    static float[] clip(RectF area, float x0, float y0, float x1, float y1, boolean ray) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        if (dx == 0 && dy == 0) {
            return null;
        }
        double tMin = ray ? 0 : Double.NEGATIVE_INFINITY;
        double tMax = Double.POSITIVE_INFINITY;
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {x0 - area.left, area.right - x0, y0 - area.top, area.bottom - y0};
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return null;
                }
            } else {
                double t = q[i] / p[i];
                if (p[i] < 0) {
                    tMin = Math.max(tMin, t);
                } else {
                    tMax = Math.min(tMax, t);
                }
            }
        }
        if (tMin > tMax || Double.isInfinite(tMin) || Double.isInfinite(tMax)) {
            return null;
        }
        return new float[]{(float) (x0 + tMin * dx), (float) (y0 + tMin * dy),
                (float) (x0 + tMax * dx), (float) (y0 + tMax * dy)};
    }

    static void addClippedLine(PbLineItem item, Path path, RectF area, float x0, float y0, float x1, float y1,
                               boolean ray) {
        float[] c = clip(area, x0, y0, x1, y1, ray);
        if (c != null) {
            addEdge(item, path, c[0], c[1], c[2], c[3]);
        }
    }

    static void addRefText(PbLineItem item, float value, float x, float y) {
        if (item.refStrings == null) {
            item.refStrings = new java.util.ArrayList<>();
        }
        PbLineRefText text = new PbLineRefText();
        text.value = value;
        text.x = x;
        text.y = y;
        item.refStrings.add(text);
    }
}
