/*
 * Horizontal line: a level across the full width of the drawing area at the height of its single
 * point, labelled with that point's saved price at the point's own position.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 水平线: a level across the whole chart at its point's price, tagged with that price.
 */
public class PbHorizontalLine extends PbLineItem {
    public PbHorizontalLine() {
        super(4);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        if (points.isEmpty()) {
            return;
        }
        PbPoint p0 = points.get(0);
        // Only the y of the point is used for the edge, so its x places the price label and
        // nothing else.
        PbLineMath.addEdge(this, mainPath, limit.left, p0.y, limit.right, p0.y);
        PbLineMath.addRefText(this, p0.price, p0.x, p0.y);
    }

    @Override
    public int getTotalSteps() {
        // One step, matching the single point this kind reads.
        return 1;
    }
}
