/*
 * Binds exercisable PbOption positions to four-cell rows. When reportTaps is on, as the
 * three-argument constructor sets it, each row click sends message 100100 with the row's position
 * through the handler. Otherwise no click listener is set here.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbOption;

import java.util.List;

/**
 * Option positions that can be exercised: name, holding, available, latest price. On the
 * auto-exercise page a tap chooses the position (100100 with the row); where the list handles
 * its own taps the rows leave them to it.
 */
public class PbOptionAutoExerciseHoldingAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    private final boolean reportTaps;
    private List<PbOption> datas;

    public PbOptionAutoExerciseHoldingAdapter(Context context, List<PbOption> datas, Handler handler) {
        // Defaults reportTaps to true.
        this(context, datas, handler, true);
    }

    public PbOptionAutoExerciseHoldingAdapter(Context context, List<PbOption> datas, Handler handler, boolean reportTaps) {
        this.context = context;
        this.datas = datas;
        this.handler = handler;
        this.reportTaps = reportTaps;
    }

    public void setDatas(List<PbOption> datas) {
        // Does not redraw; the list changes on screen only after notifyDataSetChanged.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 4);
        PbOption option = datas.get(position);
        BaseTradeAdapter.bindRow(row, option.getMname(), option.getMchicang(), option.getMcangcha(), option.getMlatestprice());
        if (reportTaps) {
            row.setOnClickListener(v -> BaseTradeAdapter.sendMsg(handler, 100100, position));
        }
        return row;
    }
}
