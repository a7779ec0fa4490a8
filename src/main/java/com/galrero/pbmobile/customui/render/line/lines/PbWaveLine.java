/*
 * Builds a wave line's path as edges joining neighbouring control points in the order they were
 * placed.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 波浪线: a wave of five legs through its six points.
 */
public class PbWaveLine extends PbLineItem {
    public PbWaveLine() {
        super(13);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        // The loop adds one leg fewer than there are placed points, so the wave grows a leg with
        // each new point; six points give the five legs.
        for (int i = 1; i < points.size(); i++) {
            PbPoint p0 = points.get(i - 1);
            PbPoint p1 = points.get(i);
            PbLineMath.addEdge(this, mainPath, p0.x, p0.y, p1.x, p1.y);
        }
    }

    @Override
    public int getTotalSteps() {
        return 6;
    }
}
