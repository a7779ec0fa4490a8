package com.galrero.pbmobile.customui.render.line;

import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

/**
 * What a touch tracker reads from and writes back to the view holding the lines.
 */
public interface ITrackDataSaver {
    boolean isOutOfBoundary(float x, float y);

    void saveNewLineItem(PbLineItem item);

    PbLineItem getNewLine();

    /**
     * Places the point on the K-line under it (date, time, price); null when there is none.
     */
    PbPoint attachKlineInfoToPoint(PbPoint point);

    PbLineItem getSelected();

    void setDrawingPel(PbLineItem item);

    void setDrawFinish();

    void findSelectedLine(PbLineItem selectedLine);
}
