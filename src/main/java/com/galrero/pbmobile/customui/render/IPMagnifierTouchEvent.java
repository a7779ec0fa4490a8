package com.galrero.pbmobile.customui.render;

import android.graphics.PointF;

/**
 * Receives the magnifier gesture of a chart: enter at a point, move, leave.
 */
public interface IPMagnifierTouchEvent {
    void intoMagnifyMode(PointF event, PbFFView sourceFrame);

    void magnifying(PointF event);

    void quitMagnifyMode(PointF event);
}
