/*
 * Fibonacci-cycle line: takes the signed horizontal distance between its two points as one unit.
 * It draws full-height vertical lines at 0, 1, 2, 3, 5, 8, ... units from the first point, in the
 * unit's direction, until they leave the drawing area. Each line is labelled with its multiple.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 斐波那契周期: vertical lines at Fibonacci multiples (1, 2, 3, 5, 8, ...) of the distance between
 * its two points, from the first point to the right edge, each tagged with its number.
 */
public class PbFibonacciLine extends PbLineItem {
    public PbFibonacciLine() {
        super(15);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        if (points.size() < 2) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        // The unit is signed, so when the second point is left of the first, the lines go
        // leftward.
        float unit = p1.x - p0.x;
        PbLineMath.addEdge(this, mainPath, p0.x, limit.top, p0.x, limit.bottom);
        PbLineMath.addRefText(this, 0, p0.x, limit.top);
        // The line at the first point is drawn even when the unit is under one pixel; the sequence
        // is skipped then, because its lines would fall almost on top of one another.
        if (Math.abs(unit) < 1) {
            return;
        }
        // Starting from previous 1 and fib 1, the loop yields 1, 2, 3, 5, 8, 13, ... with no
        // repeated 1.
        int previous = 1;
        int fib = 1;
        while (true) {
            float x = p0.x + fib * unit;
            // Stops once a line passes the edge it is moving toward. Example: x 100, unit 20,
            // right 400 draws at 120, 140, 160, 200, 260, 360, then 520 ends the loop.
            if (unit > 0 ? x > limit.right : x < limit.left) {
                break;
            }
            // Lines still short of the area, when the first point lies outside it, are skipped but
            // keep the sequence going.
            if (x >= limit.left && x <= limit.right) {
                PbLineMath.addEdge(this, mainPath, x, limit.top, x, limit.bottom);
                PbLineMath.addRefText(this, fib, x, limit.top);
            }
            int next = previous + fib;
            previous = fib;
            fib = next;
        }
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }
}
