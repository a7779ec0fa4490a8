package com.galrero.pbmobile.trade.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * One choice from a list of types (trade types, price types, detail types), the chosen one
 * marked.
 */
public class PbTradeLeiXingAdapter extends PbNameMiddleAdapter {

    public PbTradeLeiXingAdapter(Context context, ArrayList<String> names) {
        super(context, names, true);
    }
}
