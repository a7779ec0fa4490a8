/*
 * Shows one row per ranked stock with three cells: name, latest price and change. The rank list is
 * supplied by the caller and read directly. Each time a row is drawn, the quote is read into a new
 * record, so the shown values follow the quote cache at that moment.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * The leading rising or falling stocks of an index: name, latest price and change, from the
 * current quotes of the ranked contracts.
 */
public class PbGPListViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PbTopRankData> datas;

    public PbGPListViewAdapter(Context context, ArrayList<PbTopRankData> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, though getItem and getView do not guard against it.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PbTopRankData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a three-cell PbTextRow row.
        LinearLayout row = PbTextRow.rowOf(context, convertView, 3);
        PbTextRow.setBackground(row);
        PbTopRankData rank = datas.get(position);
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(record, rank.market, rank.code, 0);
        // The name comes from the rank entry, falls back to the quote's contract name, and then
        // falls back to the code when both are empty.
        String name = rank.name == null || rank.name.isEmpty() ? record.ContractName : rank.name;
        // The price and change cells share the colour computed for field 5, so both follow the
        // direction of the last price.
        int color = PbViewTools.getColorByFieldID(record, 5);
        PbTextRow.setCell(row, 0, name == null || name.isEmpty() ? rank.code : name, PbTextRow.textColor(), true);
        PbTextRow.setCell(row, 1, PbViewTools.getStringByFieldID(record, 5), color, true);
        PbTextRow.setCell(row, 2, PbViewTools.getStringByFieldID(record, 24), color, true);
        return row;
    }
}
