/*
 * Shows orders through a CancellableListAdapter, using the same layout as the deal list. The
 * adapter exists only after bind, which builds it empty with the given handler, cancel message
 * 100012 and the change-price switch. setData and notifyDataSetChanged do nothing before bind,
 * while setStockOrders needs bind to have run.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.CancellableListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;

/**
 * Today's orders, each with cancel (message 100012) and change price (100013).
 */
public class EntrustViewHolder extends BaseViewHolder<Context> {
    private ListView listView;
    private CancellableListAdapter adapter;
    private View contentView;

    public EntrustViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_jy_qh_kc_view;
    }

    @Override
    protected void assignViews(View v) {
        contentView = v;
        listView = findViewById(R.id.pb_qh_trade_kc_listview);
        // Colours are applied as soon as the views are found, during the super constructor.
        initViewColors();
    }

    public void bind(PbHandler handler, boolean showGaiJia) {
        // Each call replaces the adapter, so rows set before a later bind are dropped and setData
        // must follow it.
        adapter = new CancellableListAdapter(mActivity, new JSONArray(), handler, true);
        adapter.setCancelMsgWhat(100012);
        adapter.setShowGaiJia(showGaiJia);
        listView.setAdapter(adapter);
    }

    public void setStockOrders(boolean stock) {
        adapter.setStockOrders(stock);
    }

    public void setData(JSONArray rows) {
        if (adapter != null) {
            // Rows go to the adapter as given; unlike the deal list, this holder does not sort
            // them.
            adapter.setResultData(rows);
        }
    }

    public void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.rl_qh_kc_tab, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.lLayout_order_list_header, "c_22_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_contract, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_direction, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_wt_price, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_kc_num, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.divider2, "c_4_12");
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
