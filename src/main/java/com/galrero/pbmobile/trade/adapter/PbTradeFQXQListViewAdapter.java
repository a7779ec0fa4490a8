/*
 * Reuses the parent's row for each futures-option position. It adds a click handler that reports
 * the row's position to the listener, if one is set.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.uimanager.data.PbOption;

import java.util.ArrayList;

/**
 * Futures-option positions whose exercise can be given up; a tap on a row asks to give it up.
 */
public class PbTradeFQXQListViewAdapter extends PbTradeXQListViewAdapter {
    /**
     * Optional: taps before setOnFangQiXQClickListener is called, or after it is given null, do
     * nothing.
     */
    private onFangQiXQClickListener listener;

    public interface onFangQiXQClickListener {
        void onClickFangQiXQ(int position);
    }

    public PbTradeFQXQListViewAdapter(Context context, ArrayList<PbOption> datas) {
        super(context, datas);
    }

    public void setOnFangQiXQClickListener(onFangQiXQClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set again on every getView call, so a recycled row reports the position it now shows,
        // not the one it was built for.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickFangQiXQ(position);
            }
        });
        return view;
    }
}
