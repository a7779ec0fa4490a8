/*
 * Draws the JSON records held by BaseTradeAdapter as four-cell rows and reports a tap to the
 * handler as 100011 with the position.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Self-hedge and position-limit settings made today: name, kind, quantity, status. A tap asks
 * to cancel the setting (100011 with the row).
 */
public class PbQHQQZdcCDListViewAdapter extends BaseTradeAdapter {
    private final Handler handler;

    public PbQHQQZdcCDListViewAdapter(Context context, JSONArray data, Handler handler) {
        super(context, data);
        this.handler = handler;
    }

    public void setDatas(JSONArray data) {
        // A null array becomes an empty one, so later reads see no records. This does not notify,
        // so the caller refreshes the list.
        mData = data == null ? new JSONArray() : data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject record = getItem(position);
        View row = rowOf(mContext, convertView, 4);
        // The first cell comes from nameOf; the other three are the raw strings of fields "252",
        // "130" and "157", in that order.
        bindRow(row, nameOf(record), record.getAsString("252"), record.getAsString("130"), record.getAsString("157"));
        row.setOnClickListener(v -> sendMsg(handler, 100011, position));
        return row;
    }
}
