/*
 * Shows watch-list contracts with quotes pulled from PbHQDataManager into a new PbStockRecord on
 * each draw, so a redraw picks up the latest price and change. The list can start empty and be
 * swapped with setDatas, which does not notify, so the page redraws after it. A tap sends 100020
 * with the row position to the handler.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Watch-list contracts on an order page: name, latest price, change. A tap chooses the contract
 * for the order (100020 with the row).
 */
public class PbQhSelfListViewAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    private ArrayList<PbNameTableItem> datas;

    public PbQhSelfListViewAdapter(Context context, Handler handler) {
        // Starts from an empty list, so the count is 0 before data arrives.
        this(context, new ArrayList<PbNameTableItem>(), handler);
    }

    public PbQhSelfListViewAdapter(Context context, ArrayList<PbNameTableItem> datas, Handler handler) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
    }

    public void setDatas(ArrayList<PbNameTableItem> datas) {
        this.datas = datas;
    }

    public ArrayList<PbNameTableItem> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 3);
        PbNameTableItem item = datas.get(position);
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(record, item.MarketID, item.ContractID, item.GroupFlag);
        // The name comes from the table item, not the quote record; price and change come from
        // fields 5 and 17 of the record.
        BaseTradeAdapter.bindRow(row, item.ContractName, PbViewTools.getStringByFieldID(record, 5), PbViewTools.getStringByFieldID(record, 17));
        BaseTradeAdapter.cellAt(row, 1).setTextColor(PbViewTools.getColorByFieldID(record, 5));
        BaseTradeAdapter.cellAt(row, 2).setTextColor(PbViewTools.getColorByFieldID(record, 17));
        // The position is captured on each bind, so a recycled row reports the contract it now
        // shows.
        row.setOnClickListener(v -> BaseTradeAdapter.sendMsg(handler, 100020, position));
        return row;
    }
}
