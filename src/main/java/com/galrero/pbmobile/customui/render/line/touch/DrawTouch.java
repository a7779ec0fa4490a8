package com.galrero.pbmobile.customui.render.line.touch;

import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

/**
 * Draws a new line of the chosen kind. A press places a point and dragging moves it; a line of
 * two or three points gets its next point on each press, and is saved once it has all. A poly
 * line (type 5) gets a point per press and is saved by completeDrawing.
 */
public class DrawTouch extends TouchTracker {
    private static final int POLY_LINE = 5;
    private PbLineItem drawing;

    public void drawReady() {
        drawing = null;
        resetState();
    }

    @Override
    public void down1() {
        super.down1();
        PbPoint point = attachPoint(new PbPoint(curPoint.x, curPoint.y));
        if (point == null) {
            return;
        }
        if (drawing == null) {
            drawing = trackSaver.getNewLine();
            drawing.addControlPoint(point);
            trackSaver.setDrawingPel(drawing);
            if (drawing.lineType == POLY_LINE || drawing.isControlPointsEnough()) {
                return;
            }
            // The second point follows the finger from the press on.
            point = point.clone();
        }
        drawing.addControlPoint(point);
    }

    @Override
    public void move() {
        super.move();
        if (drawing == null || drawing.controlPoints.isEmpty() || !isEnoughDistance()) {
            return;
        }
        PbPoint point = attachPoint(new PbPoint(curPoint.x, curPoint.y));
        if (point != null) {
            drawing.replaceControlPoint(point, drawing.controlPoints.size() - 1);
        }
    }

    @Override
    public void up() {
        if (drawing != null && drawing.lineType != POLY_LINE) {
            int size = drawing.controlPoints.size();
            // A tap on the first press leaves both points together: the next press places the second.
            if (size == 2 && isSingleTapped() && drawing.getTotalSteps() > 1
                    && drawing.controlPoints.get(0).equals(drawing.controlPoints.get(1).x, drawing.controlPoints.get(1).y)) {
                drawing.controlPoints.removeLast();
            } else if (drawing.isControlPointsEnough()) {
                finish();
            }
        }
        super.up();
    }

    public void onSingleTapped() {
        if (drawing != null && drawing.lineType != POLY_LINE && drawing.isControlPointsEnough()) {
            finish();
        }
    }

    public void completeDrawing() {
        if (drawing != null && drawing.controlPoints.size() > 1) {
            finish();
        } else {
            cancelDrawing();
        }
    }

    public void cancelDrawing() {
        drawing = null;
        if (trackSaver != null) {
            trackSaver.setDrawingPel(null);
        }
    }

    private void finish() {
        PbLineItem line = drawing;
        drawing = null;
        trackSaver.setDrawingPel(null);
        trackSaver.saveNewLineItem(line);
        trackSaver.setDrawFinish();
    }
}
