/*
 * Turns each name-table entry into a PbCodeInfo and draws it with the option list's bindContract.
 * Both lists therefore share the layout, the quote cells and the watch-list toggle.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;

import java.util.ArrayList;

/**
 * Futures contracts of a choose-all list, drawn like the option lists.
 */
public class PbQHTradeSearchOptionListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PbNameTableItem> items;
    private final boolean showSelf;
    private final boolean showQuote;

    public PbQHTradeSearchOptionListAdapter(Context context, ArrayList<PbNameTableItem> items, boolean showSelf, boolean showQuote) {
        this.context = context;
        this.items = items;
        this.showSelf = showSelf;
        this.showQuote = showQuote;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PbNameTableItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PbNameTableItem item = items.get(position);
        // A new PbCodeInfo is built on each draw from the item's market, contract, group offset,
        // name and group flag.
        PbCodeInfo info = new PbCodeInfo(item.MarketID, item.ContractID, item.GroupOffset, item.ContractName, item.GroupFlag);
        // gzqq is passed as false, so names keep any "(中金)" text.
        return PbQQTradeSearchOptionListAdapter.bindContract(context, convertView, info, showSelf, showQuote, false);
    }
}
