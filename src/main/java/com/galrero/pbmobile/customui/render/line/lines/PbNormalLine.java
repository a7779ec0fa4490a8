/*
 * Straight line: the infinite line through its two points, cut to the drawing area so it runs from
 * edge to edge in both directions.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 直线: the whole line through its two points, across the chart.
 */
public class PbNormalLine extends PbLineItem {
    public PbNormalLine() {
        super(1);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        if (points.size() < 2) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        // Without the ray flag, the line extends both ways from the first point. Coinciding
        // points, or a line that misses the area, draw nothing.
        PbLineMath.addClippedLine(this, mainPath, PbLineMath.area(limit), p0.x, p0.y, p1.x, p1.y, false);
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }
}
