/*
 * Builds a vertical line's path from a single control point: an edge at that point's x that spans
 * the draw limit from top to bottom.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 垂直线: a vertical line through its point, from the top to the bottom of the chart.
 */
public class PbVerticalLine extends PbLineItem {
    public PbVerticalLine() {
        super(8);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        // An empty list means the point is not placed yet, so nothing is drawn. Only the first
        // point's x is used; its y plays no part.
        if (points.isEmpty()) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbLineMath.addEdge(this, mainPath, p0.x, limit.top, p0.x, limit.bottom);
    }

    @Override
    public int getTotalSteps() {
        return 1;
    }
}
