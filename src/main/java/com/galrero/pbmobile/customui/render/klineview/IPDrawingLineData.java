package com.galrero.pbmobile.customui.render.klineview;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

import java.util.List;

/**
 * Supplies the drawn lines shown over a chart: those of the given contract and cycle.
 */
public interface IPDrawingLineData {
    List<PbLineItem> getDrawingLines(PbStockRecord record, int cycle);
}
