package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

/**
 * Landscape trend chart of the option detail screen.
 */
public class PbFFTrendFrameForQQLand extends PbFFTrendFrameForQQ {
    public PbFFTrendFrameForQQLand(Context context, IPTrendData ipTrendData, boolean portrait) {
        super(context, ipTrendData, portrait);
    }
}
