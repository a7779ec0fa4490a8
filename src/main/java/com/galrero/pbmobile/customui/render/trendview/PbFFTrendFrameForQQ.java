package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

/**
 * Trend chart of the option detail screen: the option's trend with its underlying's price line
 * over it, and line drawing like the other detail charts.
 */
public class PbFFTrendFrameForQQ extends PbFFTrendDrawingFrame {
    public PbFFTrendFrameForQQ(Context context, IPTrendData ipTrendData, boolean portrait) {
        super(context, ipTrendData, portrait);
    }

    @Override
    protected PbFFTrendView createTrendView(Context context) {
        return new PbFFTrendViewForQQ(context, mTrendData, mBiaoDiData);
    }
}
