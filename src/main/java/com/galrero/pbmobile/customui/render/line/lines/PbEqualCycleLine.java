/*
 * Equal-cycle line: draws full-height vertical lines from the leftmost of its two points to the
 * right edge of the drawing area, spaced by their horizontal distance, each labelled with its
 * index k.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 等周期线: vertical lines repeating the distance between its two points to the right edge, each
 * numbered with how many periods it is from the first.
 */
public class PbEqualCycleLine extends PbLineItem {
    public PbEqualCycleLine() {
        super(14);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        if (points.size() < 2) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        // The direction of the two points does not matter; only the distance and the leftmost x
        // are used.
        float step = Math.abs(p1.x - p0.x);
        float start = Math.min(p0.x, p1.x);
        // With a step under one pixel, the loop below would hardly advance, and not at all at 0,
        // so a single line is drawn at the point.
        if (step < 1) {
            PbLineMath.addEdge(this, mainPath, start, limit.top, start, limit.bottom);
            return;
        }
        // Example: start 50, step 30, right 200 gives lines at 50, 80, 110, 140, 170 and 200,
        // labelled 0 to 5. No lines are drawn left of the start.
        for (int k = 0; start + k * step <= limit.right; k++) {
            float x = start + k * step;
            PbLineMath.addEdge(this, mainPath, x, limit.top, x, limit.bottom);
            PbLineMath.addRefText(this, k, x, limit.top);
        }
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }
}
