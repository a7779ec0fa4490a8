/*
 * Wraps the stock-option exercise rows and turns a tap anywhere on a row into onClickXingQuan with
 * that position, on the listener the page sets.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.uimanager.data.PbOption;

import java.util.ArrayList;

/**
 * Futures-option positions that can be exercised, drawn like the stock-option ones; a tap on a
 * row asks to exercise it.
 */
public class PbQHQQTradeXQListViewAdapter extends PbTradeXQListViewAdapter {
    /**
     * Null until setOnXingQuanButtonClickListener is called; taps before then do nothing.
     */
    private onXingQuannButtonClickListener listener;

    public interface onXingQuannButtonClickListener {
        void onClickXingQuan(int position);
    }

    public PbQHQQTradeXQListViewAdapter(Context context, ArrayList<PbOption> datas) {
        super(context, datas);
    }

    public void setOnXingQuanButtonClickListener(onXingQuannButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(v -> {
            // Checked at tap time, so a listener set after the rows are drawn still gets the taps.
            if (listener != null) {
                listener.onClickXingQuan(position);
            }
        });
        return view;
    }
}
