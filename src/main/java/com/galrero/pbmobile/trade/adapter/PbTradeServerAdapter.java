package com.galrero.pbmobile.trade.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Trade servers to choose from, the current one marked.
 */
public class PbTradeServerAdapter extends PbNameMiddleAdapter {

    public PbTradeServerAdapter(Context context, ArrayList<String> serverNames) {
        super(context, serverNames, true);
    }

    public void setCurrentSelection(int position) {
        setSelection(position);
    }
}
