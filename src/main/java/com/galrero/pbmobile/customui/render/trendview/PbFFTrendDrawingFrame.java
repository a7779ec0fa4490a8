package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;

/**
 * The detail screen's trend chart, over which lines can be drawn: in drawing mode a drawing view
 * lies on the trend view and works in its price and time scale.
 */
public class PbFFTrendDrawingFrame extends PbFFTrendFrame {
    public PbFFTrendDrawingFrame(Context context, IPTrendData ipTrendData, boolean portrait) {
        super(context, ipTrendData, portrait);
    }

    @Override
    public void addDrawingView(PbLineDrawImpl controller) {
        if (mTrendView != null && controller != null) {
            controller.attachDrawingView(getContext(), horizontalLayout, mTrendView);
        }
    }

    @Override
    public void removeDrawingView(PbLineDrawImpl controller) {
        if (controller != null) {
            controller.detachDrawingView();
        }
        updateAllView();
    }
}
