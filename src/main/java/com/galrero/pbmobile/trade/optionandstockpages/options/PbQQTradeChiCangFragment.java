/*
 * Shows option positions with a totals header. requestData asks OptionDataManager for money and
 * stock. Each updateList rebuilds rows and totals on a pooled worker thread, then hands them to
 * both adapters on the UI thread. Tapping a row toggles its extra fields through the position
 * adapter.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.content.Context;
import android.view.View;

import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionDataManager;
import com.galrero.pbmobile.trade.optionandstockpages.options.views.OptionPositionViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailBaseFragment;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Positions of the option account (902206) with their total floating profit and market value.
 * Rows are prepared off the main thread by OptionDataManager; a tap opens a row's extra fields.
 */
public class PbQQTradeChiCangFragment extends PbTradeDetailBaseFragment {
    private OptionPositionViewHolder<Context> holder;
    private OptionPositionAdapter adapter;
    private OptionPostionHeaderAdapter headerAdapter;

    @Override
    public View initView() {
        holder = new OptionPositionViewHolder<Context>(mActivity);
        adapter = new OptionPositionAdapter(mActivity, new JSONArray());
        headerAdapter = new OptionPostionHeaderAdapter(mActivity);
        holder.setAdapter(adapter);
        holder.setAdapter(headerAdapter);
        holder.setOnItemClickedListener((parent, view, position, id) -> adapter.toggleRow(position));
        return holder.rootView;
    }

    @Override
    protected int getDefaultPagerId() {
        return 902206;
    }

    @Override
    protected int[] getRefreshFunctions() {
        return new int[]{6014, 6012};
    }

    @Override
    protected void requestData(int cid) {
        // The cid argument is not used; every refresh makes the same request.
        OptionDataManager.getInstance().setOwnerAndReceiver(mOwner, mReceiver).requestMoneyAndStock();
    }

    @Override
    protected void updateList(PbTradeData tradeData) {
        // Results that arrive before initView has built the holder are dropped.
        if (holder == null) {
            return;
        }
        PbPublicExecutorServices.getPubService().execute(() -> {
            JSONArray rows = OptionDataManager.getInstance().refreshPositionData();
            String[] totals = OptionDataManager.getInstance().calFloatingGain(rows, true);
            // Rows are copied into a fresh array so the adapter gets its own list; a null result
            // shows an empty list.
            JSONArray shown = new JSONArray();
            if (rows != null) {
                shown.addAll(rows);
            }
            JSONObject values = new JSONObject();
            // totals[0] is stored as floatingProfit and totals[1] as marketValue. Only header
            // cells whose subscriptionInfo is one of those keys show them.
            values.put("floatingProfit", totals[0]);
            values.put("marketValue", totals[1]);
            // If the fragment is no longer attached, the computed rows are discarded.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    adapter.setResultData(shown);
                    headerAdapter.setValues(values);
                });
            }
        });
    }
}
