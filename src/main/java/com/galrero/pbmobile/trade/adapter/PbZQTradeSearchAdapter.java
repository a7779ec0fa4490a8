package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Stocks found for the code box of the securities order page, or the stocks searched before
 * (shown in the secondary text colour), the last of these being the row that clears them.
 */
public class PbZQTradeSearchAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PbStockSearchDataItem> items;
    private final boolean history;

    public PbZQTradeSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> items, boolean history) {
        this.context = context;
        this.items = items;
        this.history = history;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PbStockSearchDataItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 2);
        PbStockSearchDataItem item = items.get(position);
        if (item == null) {
            // The history list ends with a null entry: the row that clears the list.
            BaseTradeAdapter.bindRow(row, "清空列表", "");
            return row;
        }
        BaseTradeAdapter.bindRow(row, item.code, item.name);
        if (history) {
            int color = PbThemeManager.getInstance().getColorById("c_1_7");
            BaseTradeAdapter.cellAt(row, 0).setTextColor(color);
            BaseTradeAdapter.cellAt(row, 1).setTextColor(color);
        }
        return row;
    }
}
