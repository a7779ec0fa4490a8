package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

public class PbFFTrendDrawingFrame extends PbFFTrendFrame {
}
