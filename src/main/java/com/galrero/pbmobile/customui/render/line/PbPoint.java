package com.galrero.pbmobile.customui.render.line;

import android.graphics.PointF;

/**
 * A point of a drawn line: its screen position and the K-line it sits on (cycle, date, time) with
 * the price at that height, so it can be placed again after the chart moves.
 */
public class PbPoint extends PointF {
    public int cycle;
    public int date;
    public int time;
    public int price;

    public PbPoint() {
    }

    public PbPoint(float x, float y) {
        super(x, y);
    }

    @Override
    public PbPoint clone() {
        PbPoint point = new PbPoint(x, y);
        point.cycle = cycle;
        point.date = date;
        point.time = time;
        point.price = price;
        return point;
    }
}
