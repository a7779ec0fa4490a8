/*
 * Shows a caller-owned list of PbCodeInfo as two-cell rows, name then contract ID, and marks the
 * row whose index was last given to setSelection.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import java.util.ArrayList;

/**
 * Gold-exchange contracts to choose from, the chosen one marked.
 */
public class PbGoldListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PbCodeInfo> contracts;
    /**
     * -1 marks no row until a choice is made.
     */
    private int selection = -1;

    public PbGoldListAdapter(Context context, ArrayList<PbCodeInfo> contracts) {
        this.context = context;
        this.contracts = contracts;
    }

    public void setSelection(int position) {
        selection = position;
        // Redraws at once, so the mark moves without the caller refreshing the list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list draws as empty.
        return contracts == null ? 0 : contracts.size();
    }

    @Override
    public PbCodeInfo getItem(int position) {
        return contracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 2);
        // The name goes in the first cell and the ID in the second, the reverse of their order in
        // the PbCodeInfo constructor.
        PbCodeInfo info = contracts.get(position);
        BaseTradeAdapter.bindRow(row, info.ContractName, info.ContractID);
        BaseTradeAdapter.markSelected(row, position == selection);
        return row;
    }
}
