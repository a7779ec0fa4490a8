/*
 * Shows automatic-exercise strategies as four-cell rows and reports taps through the handler.
 * Tapping a row makes it the selected one, redraws, and sends 100101 with its position. The
 * selected row's fourth cell then reads "撤销" and sends 100102 with the same position.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoStrategy;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

/**
 * Automatic-exercise strategies already set: strategy, value, contract or underlying. A tap
 * chooses a strategy for editing (100101); the chosen one offers "撤销" (100102).
 */
public class PbOptionStrategyListAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    private List<PbOptionAutoStrategy> datas;
    /**
     * -1 means no strategy is chosen.
     */
    private int selected = -1;

    public PbOptionStrategyListAdapter(Context context, List<PbOptionAutoStrategy> datas, Handler handler) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
    }

    public void setDatas(List<PbOptionAutoStrategy> datas) {
        // Neither this nor resetIndex redraws; notifyDataSetChanged must follow for the change to
        // show.
        this.datas = datas;
    }

    public void resetIndex() {
        selected = -1;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PbOptionAutoStrategy getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 4);
        PbOptionAutoStrategy strategy = datas.get(position);
        // The contract name is preferred; a null or empty optionName falls back to targetCode.
        String target = strategy.optionName != null && !strategy.optionName.isEmpty() ? strategy.optionName : strategy.targetCode;
        boolean chosen = position == selected;
        // Unchosen rows keep the fourth cell blank, so only the chosen row offers the cancel
        // action.
        BaseTradeAdapter.bindRow(row, strategy.strategyName, strategy.strategyValue, target, chosen ? "撤销" : "");
        BaseTradeAdapter.markSelected(row, chosen);
        if (chosen) {
            TextView cancel = BaseTradeAdapter.cellAt(row, 3);
            cancel.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            cancel.setOnClickListener(v -> BaseTradeAdapter.sendMsg(handler, 100102, position));
        }
        row.setOnClickListener(v -> {
            selected = position;
            notifyDataSetChanged();
            BaseTradeAdapter.sendMsg(handler, 100101, position);
        });
        return row;
    }
}
