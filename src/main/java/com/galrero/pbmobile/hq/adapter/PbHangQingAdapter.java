/*
 * Lists a sector's contracts, one three-cell row each. The name comes from the name table item.
 * The latest price and change are read from the quote cache into a new record at draw time, and
 * both take the colour of the price field.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Contracts of a sector: name, latest price and change, read from the quotes when drawn.
 */
public class PbHangQingAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PbNameTableItem> datas;

    public PbHangQingAdapter(Context context, ArrayList<PbNameTableItem> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, though getItem and getView do not guard against it.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PbNameTableItem getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = PbTextRow.rowOf(context, convertView, 3);
        PbTextRow.setBackground(row);
        PbNameTableItem item = datas.get(position);
        PbStockRecord record = new PbStockRecord();
        // The item's own group flag is passed to the quote lookup.
        PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, item.GroupFlag);
        int color = PbViewTools.getColorByFieldID(record, 5);
        // The name comes from the name table only, with no fallback; a null name shows as empty
        // because setCell maps null to "".
        PbTextRow.setCell(row, 0, item.ContractName, PbTextRow.textColor(), true);
        PbTextRow.setCell(row, 1, PbViewTools.getStringByFieldID(record, 5), color, true);
        PbTextRow.setCell(row, 2, PbViewTools.getStringByFieldID(record, 24), color, true);
        return row;
    }
}
