package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Securities owed to the broker (returned directly): name, code, quantity owed, quantity held.
 */
public class PbRzrqXQHQListViewAdapter extends BaseTradeAdapter {

    public PbRzrqXQHQListViewAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    /**
     * Redraws after the list or its quotes changed.
     */
    public void updateData() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject record = getItem(position);
        View row = rowOf(mContext, convertView, 4);
        bindRow(row, nameOf(record), record.getAsString("63"), record.getAsString("130"), record.getAsString("137"));
        return row;
    }
}
