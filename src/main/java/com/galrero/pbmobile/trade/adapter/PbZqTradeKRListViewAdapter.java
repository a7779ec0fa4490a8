package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Securities holdings that can be sold: name, holding, available, cost price. A tap chooses the stock (100000 with the row).
 */
public class PbZqTradeKRListViewAdapter extends BaseTradeAdapter {
    private final Handler handler;

    public PbZqTradeKRListViewAdapter(Context context, JSONArray data, Handler handler) {
        super(context, data);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject record = getItem(position);
        View row = rowOf(mContext, convertView, 4);
        bindRow(row, nameOf(record), record.getAsString("135"), record.getAsString("137"), PbTradeDetailUtils.roundDecimal(record.getAsString("136")));
        row.setOnClickListener(v -> sendMsg(handler, 100000, position));
        return row;
    }
}
