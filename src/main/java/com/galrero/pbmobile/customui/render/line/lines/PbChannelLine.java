package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 通道线: the segment between its first two points, the same segment moved through the third
 * point, and the band between them filled.
 */
public class PbChannelLine extends PbLineItem {
    public PbChannelLine() {
        super(6);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> points,
                                               Path mainPath, Path subPath, Path refPath, Path dashPath, Path pointPath) {
        if (points.size() < 2) {
            return;
        }
        PbPoint p0 = points.get(0);
        PbPoint p1 = points.get(1);
        PbLineMath.addEdge(this, mainPath, p0.x, p0.y, p1.x, p1.y);
        if (points.size() > 2) {
            // The third point gives the offset of the parallel side from the first point.
            float dx = points.get(2).x - p0.x;
            float dy = points.get(2).y - p0.y;
            PbLineMath.addEdge(this, mainPath, p0.x + dx, p0.y + dy, p1.x + dx, p1.y + dy);
            dashPath.moveTo(p0.x, p0.y);
            dashPath.lineTo(p1.x, p1.y);
            dashPath.lineTo(p1.x + dx, p1.y + dy);
            dashPath.lineTo(p0.x + dx, p0.y + dy);
            dashPath.close();
        }
    }

    @Override
    public int getTotalSteps() {
        return 3;
    }
}
