/*
 * Reuses the stock-option exercise-order rows and adds a click on the cancel mark, which sends
 * 100011 with the position to the handler.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import net.minidev.json.JSONArray;

/**
 * Futures-option exercise orders, drawn like the stock-option ones; the cancel mark of a
 * cancellable order sends 100011 with the row.
 */
public class PbQHQQTradeXQCDListViewAdapter extends PbTradeXQCDListViewAdapter {
    private final Handler handler;

    public PbQHQQTradeXQCDListViewAdapter(Context context, JSONArray datas, Handler handler) {
        super(context, datas);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View cancel = view.findViewById(R.id.tv_xqcd_state2);
        // When the parent's row has no such view, no cancel click is set.
        if (cancel != null) {
            // Rebound on every draw, so a recycled row reports the position it now shows.
            cancel.setOnClickListener(v -> BaseTradeAdapter.sendMsg(handler, 100011, position));
        }
        return view;
    }
}
