package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;

/**
 * Holdings tab of the stock order screen: the positions list of the trade reply's "data" rows,
 * as on the spot order screen.
 */
public class PbZqCCView extends PbXhCCView {
    public PbZqCCView(Context context, Handler handler) {
        super(context, handler);
    }
}
