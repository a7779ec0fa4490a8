package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 百分比线: levels at the set percentages of the move from its first point to the second, each
 * drawn from the left point to the right edge and tagged with its ratio. The move itself is the
 * dashed guide of the selected line.
 */
public class PbPercentLine extends PbLineItem {
    public PbPercentLine() {
        super(12);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        if (points.size() < 2) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        float left = Math.min(p0.x, p1.x);
        for (double ratio : setting.ratios) {
            float y = (float) (p0.y + (p1.y - p0.y) * ratio);
            PbLineMath.addEdge(this, mainPath, left, y, limit.right, y);
            PbLineMath.addRefText(this, (float) ratio, left, y);
        }
        refPath.moveTo(p0.x, p0.y);
        refPath.lineTo(p1.x, p1.y);
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }
}
