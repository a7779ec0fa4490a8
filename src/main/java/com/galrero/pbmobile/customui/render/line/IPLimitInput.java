package com.galrero.pbmobile.customui.render.line;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.pbmobile.customui.render.PbRenderView.PbDrawLimit;

/**
 * The chart a drawing view draws over: its area, price scale and K-line positions.
 */
public interface IPLimitInput {
    PbDrawLimit getLimit();

    PbStockRecord getStockRecord();

    int getCycle();

    boolean getKLineInfo(PbPoint pt);

    boolean locationPointByKLine(PbPoint point);

    boolean isPointOutOfDataBoundary(float x, float y);

    String getFormattedShowPrice(int price);

    String getFormattedShowPriceFromY(float y);

    PbFFView getMagnifierSourceKline();

    void onTuneVolume(PbPoint point, boolean isUp);
}
