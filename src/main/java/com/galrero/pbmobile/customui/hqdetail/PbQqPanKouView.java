package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;

/**
 * Quote panel of a futures option: the rows of the futures panel.
 */
public class PbQqPanKouView extends PbQhPanKouView {
    public PbQqPanKouView(Context context, boolean isxhLayout) {
        super(context, isxhLayout);
    }
}
