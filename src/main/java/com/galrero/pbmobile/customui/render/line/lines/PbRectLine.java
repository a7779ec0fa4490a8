/*
 * Builds a rectangle from two opposite corners. It adds the four edges to the main path and the
 * filled area to the point path, and routes hit tests to the rectangle's inside.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 矩形: the rectangle with its two points as opposite corners; filled while selected, and hit
 * anywhere inside.
 */
public class PbRectLine extends PbLineItem {
    public PbRectLine() {
        super(10);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        // A single placed corner gives no rectangle yet, so nothing is drawn.
        if (points.size() < 2) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        // The edges walk p0 → (p1.x,p0.y) → p1 → (p0.x,p1.y) → p0, so the outline closes whichever
        // corner is top-left.
        PbLineMath.addEdge(this, mainPath, p0.x, p0.y, p1.x, p0.y);
        PbLineMath.addEdge(this, mainPath, p1.x, p0.y, p1.x, p1.y);
        PbLineMath.addEdge(this, mainPath, p1.x, p1.y, p0.x, p1.y);
        PbLineMath.addEdge(this, mainPath, p0.x, p1.y, p0.x, p0.y);
        // addRect needs left ≤ right and top ≤ bottom, hence min and max; corners (50,10) and
        // (20,40) give the rectangle 20,10 to 50,40.
        pointPath.addRect(Math.min(p0.x, p1.x), Math.min(p0.y, p1.y), Math.max(p0.x, p1.x), Math.max(p0.y, p1.y),
                Path.Direction.CW);
    }

    @Override
    protected boolean isInsideArea(float x, float y) {
        return isInRectArea(x, y);
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }
}
