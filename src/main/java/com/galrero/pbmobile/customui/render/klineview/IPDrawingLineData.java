package com.galrero.pbmobile.customui.render.klineview;

import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

import java.util.ArrayList;

/**
 * Supplies the drawn lines shown over a chart.
 */
public interface IPDrawingLineData {
    ArrayList<PbLineItem> getDrawingLines();
}
