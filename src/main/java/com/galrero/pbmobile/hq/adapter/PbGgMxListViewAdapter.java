package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galrero.uimanager.data.PbCJListData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Ticks of a detail page: time and price, then either volume, open-interest change and open/close
 * kind, or (for stocks, and the second tab of precious metals) volume and buy/sell.
 */
public class PbGgMxListViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PbCJListData> datas;
    private boolean showZengCang;
    private boolean hideZengCangColumn;

    /**
     * simple: rows start with volume and buy/sell only.
     */
    public PbGgMxListViewAdapter(Context context, ArrayList<PbCJListData> datas, boolean simple) {
        this.context = context;
        this.datas = datas;
        this.showZengCang = !simple;
    }

    public void showZengCang(boolean show) {
        showZengCang = show;
        notifyDataSetChanged();
    }

    /**
     * Spot contracts have no open interest: the change column goes.
     */
    public void linearXhqh() {
        hideZengCangColumn = true;
        notifyDataSetChanged();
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
        LinearLayout row = PbTextRow.rowOf(context, convertView, 5);
        PbTextRow.setBackground(row);
        PbCJListData tick = datas.get(position);
        int textColor = PbTextRow.textColor();
        String time = String.format(Locale.ROOT, "%02d:%02d:%02d", tick.time / 10000, tick.time / 100 % 100, tick.time % 100);
        PbTextRow.setCell(row, 0, time, textColor, true);
        PbTextRow.setCell(row, 1, tick.now, tick.color, true);
        PbTextRow.setCell(row, 2, String.valueOf(tick.xianshou), textColor, true);
        PbTextRow.setCell(row, 3, String.valueOf(tick.zengcang), textColor, showZengCang && !hideZengCangColumn);
        PbTextRow.setCell(row, 4, tick.kaiping, tick.tradeDirectColor, true);
        return row;
    }
}
