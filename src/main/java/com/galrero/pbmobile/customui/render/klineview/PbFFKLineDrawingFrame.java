package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;
import android.graphics.Rect;

import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;

/**
 * The detail screen's K-line chart, over which lines can be drawn: in drawing mode a drawing view
 * lies on the K-line view and works in its price and time scale.
 */
public class PbFFKLineDrawingFrame extends PbFFKLineFrame {
    public PbFFKLineDrawingFrame(Context context, IPKlineData klineData, boolean portrait) {
        super(context, klineData, portrait);
    }

    @Override
    public void addDrawingView(PbLineDrawImpl lineDrawImpl) {
        if (klineView != null && lineDrawImpl != null) {
            lineDrawImpl.attachDrawingView(getContext(), horizontalLayout, klineView);
        }
    }

    @Override
    public void removeDrawingView(PbLineDrawImpl lineDrawImpl) {
        if (lineDrawImpl != null) {
            lineDrawImpl.detachDrawingView();
        }
        updateAllView();
    }

    /**
     * The K-line area of the main chart, in the chart's coordinates.
     */
    public Rect getMainRect() {
        if (klineView == null || klineView.getLimit() == null) {
            return null;
        }
        return klineView.getLimit().getRect();
    }
}
