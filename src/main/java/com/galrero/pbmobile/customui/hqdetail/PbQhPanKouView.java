package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;

/**
 * Quote panel of a futures contract: latest, open, change, high, range, low, volume, average,
 * last volume, previous settlement, open interest and its change, limits and outer/inner volume,
 * the same rows as the spot gold panel.
 */
public class PbQhPanKouView extends PbGoldPanKouView {
    public PbQhPanKouView(Context context, boolean isxhLayout) {
        super(context, isxhLayout);
    }
}
