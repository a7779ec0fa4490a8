package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;

public class PbFFKLineDrawingFrame extends PbFFKLineFrame {
}
