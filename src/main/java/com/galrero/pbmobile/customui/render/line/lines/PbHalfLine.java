/*
 * Ray: draws from the first point through the second to the edge of the drawing area, clipped to
 * that area. Nothing is drawn when the two points coincide or the ray misses the area.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 射线: from its first point through the second to the edge of the chart.
 */
public class PbHalfLine extends PbLineItem {
    public PbHalfLine() {
        super(2);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        if (points.size() < 2) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        // With ray set, clipping never goes behind the first point; if that point lies outside the
        // area, the part drawn starts where the ray enters it.
        PbLineMath.addClippedLine(this, mainPath, PbLineMath.area(limit), p0.x, p0.y, p1.x, p1.y, true);
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }
}
