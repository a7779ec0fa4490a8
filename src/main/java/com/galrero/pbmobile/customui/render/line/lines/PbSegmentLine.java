/*
 * Builds a line segment's path as the single edge between its first two control points.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 线段: the segment between its two points.
 */
public class PbSegmentLine extends PbLineItem {
    public PbSegmentLine() {
        super(3);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        // Until the second point exists there is only one point, so nothing is drawn; points past
        // the second are ignored.
        if (points.size() < 2) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        PbLineMath.addEdge(this, mainPath, p0.x, p0.y, p1.x, p1.y);
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }
}
