/*
 * Lists margin liabilities in three-column rows and reports a tap to the handler as 100003 with
 * the row's position.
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
 * Margin liabilities of a securities account: name, code, quantity owed. A tap chooses the stock (100003 with the row).
 */
public class PbZqTradeFZListViewAdapter extends BaseTradeAdapter {
    private final Handler handler;

    public PbZqTradeFZListViewAdapter(Context context, JSONArray data, Handler handler) {
        super(context, data);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject record = getItem(position);
        View row = rowOf(mContext, convertView, 3);
        String code = record.getAsString("512");
        // Field 512 fills the code column when present. Only a null 512 falls back to field 63; an
        // empty string is kept as it is.
        bindRow(row, nameOf(record), code == null ? record.getAsString("63") : code, record.getAsString("130"));
        row.setOnClickListener(v -> sendMsg(handler, 100003, position));
        return row;
    }
}
