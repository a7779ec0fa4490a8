/*
 * Builds a poly line's path as one edge for each pair of neighbouring control points, in the order
 * they were placed.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 折线: segments joining its points in order; it has as many points as the user places.
 */
public class PbPolyLine extends PbLineItem {
    public PbPolyLine() {
        super(5);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        // Starting at index 1 pairs each point with the one before it. Zero or one point adds no
        // edge, and n points add n − 1 edges.
        for (int i = 1; i < points.size(); i++) {
            PbPoint p0 = points.get(i - 1);
            PbPoint p1 = points.get(i);
            PbLineMath.addEdge(this, mainPath, p0.x, p0.y, p1.x, p1.y);
        }
    }
}
