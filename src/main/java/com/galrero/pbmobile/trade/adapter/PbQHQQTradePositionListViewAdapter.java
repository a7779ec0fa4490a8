/*
 * Binds futures and option positions into a two-line row: a five-cell value line, and a two-cell
 * action line shown only under the checked row. checkedIndex is shared between the page, through
 * setCheckedIndex, and the row tap, which sets it, redraws and tells the handler. Each draw reads
 * from PbGlobalData whether this is an outer-market login. That flag hides the available cell and
 * the action line and changes the tap message. setDatas and setCheckedIndex do not notify, so the
 * page redraws after them.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Futures and futures-option positions: name (in the side's colour), holding, available, average
 * price, floating profit. A tap checks the row and chooses it (100000); the checked row offers
 * close (100001) and reverse (100002) under its values.
 */
public class PbQHQQTradePositionListViewAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    private ArrayList<PbFutureOption> datas;
    /**
     * -1 leaves every row unchecked and every action line hidden.
     */
    private int checkedIndex = -1;

    public PbQHQQTradePositionListViewAdapter(Context context, ArrayList<PbFutureOption> datas, Handler handler) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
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
        // Five value cells over two action cells; child 0 is the value line and child 1 the action
        // line.
        LinearLayout row = BaseTradeAdapter.linesOf(context, convertView, 5, 2);
        View line = row.getChildAt(0), actions = row.getChildAt(1);
        PbFutureOption option = datas.get(position);
        boolean checked = position == checkedIndex;
        BaseTradeAdapter.bindRow(line, option.getHyName(), option.getCcNum(), option.getKyNum(), option.getAveragePrice(), option.getFDYK());
        BaseTradeAdapter.bindRow(actions, "平仓", "反手");
        CharSequence profit = option.getFDYK();
        // A true side flag takes the theme's up colour, false its down colour.
        BaseTradeAdapter.cellAt(line, 0).setTextColor(option.getMMBZ() ? PbThemeManager.getInstance().getUpColor() : PbThemeManager.getInstance().getDownColor());
        // The floating-profit text is parsed to a number to choose its colour; a null profit is
        // parsed as an empty string.
        BaseTradeAdapter.cellAt(line, 4).setTextColor(PbViewTools.getColor(PbSTD.StringToValue(profit == null ? "" : profit.toString())));
        // The outer-market page hides 可用 in its header and takes only the row's choice (100008, which also collapses the list);
        // the gold and self-hedge pages take 100000.
        boolean wp = PbGlobalData.getInstance().isWPLogin();
        // INVISIBLE keeps the cell's space, so the average price and profit stay in their columns.
        BaseTradeAdapter.cellAt(line, 2).setVisibility(wp ? View.INVISIBLE : View.VISIBLE);
        BaseTradeAdapter.markSelected(line, checked);
        BaseTradeAdapter.markSelected(actions, checked);
        // E.g. with checkedIndex 2 on a non-outer-market login, only row 2 shows its actions; on
        // an outer-market login no row does.
        actions.setVisibility(checked && !wp ? View.VISIBLE : View.GONE);
        // Action listeners are bound only on the checked row, the only one whose action line can
        // be visible.
        if (checked) {
            actionCell(actions, 0, 100001, position);
            actionCell(actions, 1, 100002, position);
        }
        row.setOnClickListener(v -> {
            // Set before notifying, so the redraw already shows this row as checked.
            checkedIndex = position;
            notifyDataSetChanged();
            BaseTradeAdapter.sendMsg(handler, wp ? 100008 : 100000, position);
        });
        return row;
    }

    /**
     * Colours one action cell and makes it send what, with the row position, to the handler.
     */
    private void actionCell(View row, int index, int what, int position) {
        TextView cell = BaseTradeAdapter.cellAt(row, index);
        cell.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        cell.setOnClickListener(v -> BaseTradeAdapter.sendMsg(handler, what, position));
    }
}
