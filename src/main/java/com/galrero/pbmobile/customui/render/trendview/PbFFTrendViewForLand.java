package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

/**
 * Landscape trend view: laid out and labelled as a landscape chart.
 */
public class PbFFTrendViewForLand extends PbFFTrendView {
    public PbFFTrendViewForLand(Context context, IPTrendData ipData) {
        super(context, ipData);
    }

    @Override
    protected boolean isPortrait() {
        return false;
    }
}
