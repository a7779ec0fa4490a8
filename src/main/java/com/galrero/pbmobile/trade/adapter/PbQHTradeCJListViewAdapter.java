/*
 * Renders tick records as five-cell rows, formatting the time and colouring the price and
 * open/close cells with colours stored on each tick. setDatas swaps the list without notifying, so
 * the page redraws after it.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbCJListData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Ticks of the order page's detail tab: time, price, volume, open-interest change, open/close.
 */
public class PbQHTradeCJListViewAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<PbCJListData> datas;

    public PbQHTradeCJListViewAdapter(Context context, ArrayList<PbCJListData> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setDatas(ArrayList<PbCJListData> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PbCJListData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 5);
        PbCJListData tick = datas.get(position);
        // Tick times are HHmmss numbers.
        String time = String.format(Locale.ROOT, "%02d:%02d:%02d", tick.time / 10000, tick.time / 100 % 100, tick.time % 100);
        BaseTradeAdapter.bindRow(row, time, tick.now, String.valueOf(tick.xianshou), String.valueOf(tick.zengcang), tick.kaiping);
        // Price and direction colours are not computed here; they are read from the tick.
        BaseTradeAdapter.cellAt(row, 1).setTextColor(tick.color);
        BaseTradeAdapter.cellAt(row, 4).setTextColor(tick.tradeDirectColor);
        return row;
    }
}
