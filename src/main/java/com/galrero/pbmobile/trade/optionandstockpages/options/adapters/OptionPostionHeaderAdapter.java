/*
 * Lists the money totals above the positions as two-cell rows of name and value. The cells are the
 * position config entries whose isMoneyInfo is "true", picked once in the constructor in config
 * order. setValues swaps the value map and redraws.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * Totals above the option positions: one cell per isMoneyInfo entry of the position config.
 */
public class OptionPostionHeaderAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<JSONObject> cells = new ArrayList<JSONObject>();
    private JSONObject values = new JSONObject();

    public OptionPostionHeaderAdapter(Context context) {
        this.context = context;
        // The cells are fixed here, so config changes after construction do not change them.
        for (Object entry : OptionListConfigs.getInstance().getPositionJson()) {
            JSONObject cell = (JSONObject) entry;
            if ("true".equalsIgnoreCase(cell.getAsString("isMoneyInfo"))) {
                cells.add(cell);
            }
        }
    }

    /**
     * values maps each cell's subscriptionInfo key to its text.
     */
    public void setValues(JSONObject values) {
        // A null map becomes empty, so every cell shows "----".
        this.values = values == null ? new JSONObject() : values;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 2);
        JSONObject cell = cells.get(position);
        // The value is looked up by the cell's subscriptionInfo key, e.g. a cell keyed
        // floatingProfit shows the floatingProfit text of values.
        String value = values.getAsString(cell.getAsString("subscriptionInfo"));
        BaseTradeAdapter.bindRow(row, cell.getAsString("cellName"), value == null ? "----" : value);
        return row;
    }
}
