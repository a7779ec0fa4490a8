package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.PbNewTradeOrderFragment;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Positions tab of the futures order page: name, holding, available, average price, floating
 * profit, and the number of stop orders attached. A tap checks the row and chooses it
 * (100008, which also collapses the list); the checked row offers close (100001), reverse
 * (100002) and stop-loss/take-profit (100006).
 */
public class PbQHQQNewCCListViewAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    private final PbNewTradeOrderFragment orderFragment;
    private ArrayList<PbFutureOption> datas;
    private int checkedIndex = -1;

    public PbQHQQNewCCListViewAdapter(Context context, ArrayList<PbFutureOption> datas, Handler handler,
                                      PbNewTradeOrderFragment orderFragment) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
        this.orderFragment = orderFragment;
    }

    public void setDatas(ArrayList<PbFutureOption> datas) {
        this.datas = datas;
    }

    public ArrayList<PbFutureOption> getDatas() {
        return datas;
    }

    public void setCheckedIndex(int index) {
        checkedIndex = index;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PbFutureOption getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 8);
        PbFutureOption option = datas.get(position);
        boolean checked = position == checkedIndex;
        String stops = option.zszyCount == null ? "" : String.valueOf(option.zszyCount);
        if ("0".equals(stops)) {
            stops = "";
        }
        BaseTradeAdapter.bindRow(row, option.getHyName(), option.getCcNum(), option.getKyNum(), option.getAveragePrice(),
                option.getFDYK(), checked ? "平仓" : stops, checked ? "反手" : "", checked ? "止盈止损" : "");
        CharSequence profit = option.getFDYK();
        BaseTradeAdapter.cellAt(row, 4).setTextColor(PbViewTools.getColor(PbSTD.StringToValue(profit == null ? "" : profit.toString())));
        BaseTradeAdapter.markSelected(row, checked);
        if (checked) {
            actionCell(row, 5, 100001, position);
            actionCell(row, 6, 100002, position);
            actionCell(row, 7, 100006, position);
        }
        row.setOnClickListener(v -> {
            checkedIndex = position;
            notifyDataSetChanged();
            if (orderFragment != null && orderFragment.isContentExpanded()) {
                BaseTradeAdapter.sendMsg(handler, 100008, position);
            } else {
                BaseTradeAdapter.sendMsg(handler, 100000, position);
            }
        });
        return row;
    }

    private void actionCell(View row, int index, int what, int position) {
        TextView cell = BaseTradeAdapter.cellAt(row, index);
        cell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        cell.setOnClickListener(v -> BaseTradeAdapter.sendMsg(handler, what, position));
    }
}
