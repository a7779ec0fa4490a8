/*
 * Binds a list of PbOption positions to two-cell rows showing name and available quantity.
 * Replacing the list with setDatas redraws it.
 */
package com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbOption;

import java.util.List;

/**
 * Option positions to pick one leg of a merged exercise from: name and available quantity.
 */
public class PbHBXQSimpleAdapter extends BaseAdapter {
    private final Context context;
    private List<PbOption> datas;

    public PbHBXQSimpleAdapter(Context context, List<PbOption> datas) {
        this.context = context;
        this.datas = datas;
    }

    public List<PbOption> getDatas() {
        return datas;
    }

    public void setDatas(List<PbOption> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show until setDatas supplies one.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PbOption getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 2);
        PbOption option = datas.get(position);
        // Line breaks in the name are removed so it fits one cell; a null name shows as empty
        // text.
        String name = option.getMname() == null ? "" : option.getMname().toString().replace("\n", "");
        BaseTradeAdapter.bindRow(row, name, option.getMcangcha());
        return row;
    }
}
