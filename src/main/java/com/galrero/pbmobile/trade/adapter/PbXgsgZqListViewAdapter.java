/*
 * Binds each winning-lot record into a four-column row. The name comes from nameOf, then fields
 * 512 and 562 as in the other new-share lists, and 567 for the quantity won. Rows have no click
 * handler.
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
 * Winning new-share lots: name, code, price, quantity won.
 */
public class PbXgsgZqListViewAdapter extends BaseTradeAdapter {

    public PbXgsgZqListViewAdapter(Context context, JSONArray data, Handler handler) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject record = getItem(position);
        View row = rowOf(mContext, convertView, 4);
        // Fields are shown as received, with no formatting or rounding.
        bindRow(row, nameOf(record), record.getAsString("512"), record.getAsString("562"), record.getAsString("567"));
        return row;
    }
}
