package com.galrero.pbmobile.customui.render.line.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.galrero.pbmobile.customui.render.line.Distance;
import com.galrero.pbmobile.customui.render.line.ITrackDataSaver;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Follows one touch gesture over the drawing view: the current point of the first and second
 * finger, and whether the first finger moved far enough from its press to count as a drag.
 */
public class TouchTracker {
    protected ITrackDataSaver trackSaver;
    protected final PointF curPoint = new PointF();
    protected final PointF secPoint = new PointF();
    private final PointF pressPoint = new PointF();
    private boolean moved;

    public void setTrackSaver(ITrackDataSaver saver) {
        trackSaver = saver;
    }

    public void setCurrentPoints(MotionEvent event) {
        curPoint.set(event.getX(0), event.getY(0));
        if (event.getPointerCount() > 1) {
            secPoint.set(event.getX(1), event.getY(1));
        }
    }

    public void down1() {
        pressPoint.set(curPoint);
        moved = false;
    }

    public void down2() {
    }

    public void move() {
        if (!moved && Distance.distance(pressPoint, curPoint) > PbViewTools.dip2px(5)) {
            moved = true;
        }
    }

    public void up() {
        resetState();
    }

    protected boolean isEnoughDistance() {
        return moved;
    }

    protected boolean isSingleTapped() {
        return !moved;
    }

    protected void resetState() {
        moved = false;
    }

    /**
     * Places the point on the K-line under it, in place; null when there is none.
     */
    protected PbPoint attachPoint(PbPoint point) {
        return trackSaver == null ? null : trackSaver.attachKlineInfoToPoint(point);
    }

    protected void attachLinePoints(PbLineItem line) {
        if (line == null || line.controlPoints == null) {
            return;
        }
        for (PbPoint point : line.controlPoints) {
            attachPoint(point);
        }
    }
}
