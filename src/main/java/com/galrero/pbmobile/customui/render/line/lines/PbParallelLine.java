/*
 * Builds the path of a parallel-line drawing from up to three control points. The first two set a
 * direction and give a line clipped to the chart area. Once the third is placed, a second clipped
 * line with the same direction runs through it.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 平行线: the whole line through its first two points and its parallel through the third.
 */
public class PbParallelLine extends PbLineItem {
    public PbParallelLine() {
        super(7);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        // With fewer than two points there is no direction yet, so nothing is drawn.
        if (points.size() < 2) {
            return;
        }
        RectF area = PbLineMath.area(limit);
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        PbLineMath.addClippedLine(this, mainPath, area, p0.x, p0.y, p1.x, p1.y, false);
        if (points.size() > 2) {
            PbPoint p2 = points.get(2);
            // The parallel's second point is p2 shifted by p1 − p0, so both lines share one slope;
            // e.g. p0=(0,0), p1=(10,5), p2=(0,20) gives (10,25).
            PbLineMath.addClippedLine(this, mainPath, area, p2.x, p2.y, p2.x + p1.x - p0.x, p2.y + p1.y - p0.y, false);
        }
    }

    @Override
    public int getTotalSteps() {
        return 3;
    }
}
