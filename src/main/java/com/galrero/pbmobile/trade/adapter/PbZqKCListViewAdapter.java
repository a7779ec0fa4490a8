/*
 * Shows each open order in a four-column row, with the side text coloured by direction. Every tap
 * goes to the handler as 100011 with the row's position, and the page decides what follows.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Open orders of the securities order page: name, side, price, quantity left. A tap asks the page to cancel the order (100011 with the row).
 */
public class PbZqKCListViewAdapter extends BaseTradeAdapter {
    private final Handler handler;

    public PbZqKCListViewAdapter(Context context, JSONArray data, Handler handler) {
        super(context, data);
        this.handler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JSONObject record = getItem(position);
        View row = rowOf(mContext, convertView, 4);
        // Quantity left is field 130 minus field 113, truncated to int. For example, 130 of "1000"
        // and 113 of "300" shows 700.
        int left = (int) (PbSTD.StringToValue(record.getAsString("130")) - PbSTD.StringToValue(record.getAsString("113")));
        bindRow(row, nameOf(record), PbTradeDetailUtils.getTradeDirection(record), PbTradeDetailUtils.getPrice(record, -1), String.valueOf(left));
        cellAt(row, 1).setTextColor(PbTradeDetailUtils.getTradeDirectionColor(record));
        // The position is captured at each bind, so a recycled row reports the row it now shows.
        row.setOnClickListener(v -> sendMsg(handler, 100011, position));
        return row;
    }
}
