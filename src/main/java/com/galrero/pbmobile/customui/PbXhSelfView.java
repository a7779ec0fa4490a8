/*
 * Lists the watch-list contracts that are spot contracts in a ListView inflated from
 * pb_jy_qh_self_view. The rows are built from PbNewSelfDataManager's list and PbHQDataManager's
 * name table. updateData must be called to fill or refresh them: it refills nameItems and hands
 * that list to the adapter. onItemClick reads the same list by the clicked position.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQhSelfListViewAdapter;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

/**
 * Watch-list tab of the spot order screen: the watch-list contracts that are spot contracts, in
 * watch-list order. A tapped row is handed to the item click listener.
 */
public class PbXhSelfView extends LinearLayout implements AdapterView.OnItemClickListener {

    public interface onSelfItemClickListenner {
        void onItemClickListener(PbNameTableItem item, int id);
    }

    private final ArrayList<PbNameTableItem> nameItems = new ArrayList<>();
    private PbQhSelfListViewAdapter adapter;
    private onSelfItemClickListenner itemClickListener;

    public PbXhSelfView(Context context) {
        super(context);
        // The layout is inflated without a parent, so its layout params are set by hand before
        // addView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.pb_jy_qh_self_view, null);
        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ListView listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
        listView.setOnItemClickListener(this);
        // The adapter starts with no data; rows appear only after updateData.
        adapter = new PbQhSelfListViewAdapter(context, null);
        listView.setAdapter(adapter);
        setFocusable(true);
        setFocusableInTouchMode(true);
        addView(rootView);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(onSelfItemClickListenner listener) {
        itemClickListener = listener;
    }

    /**
     * Rebuilds the rows from the watch list and the name table.
     */
    public void updateData() {
        // The list is cleared first, so repeated calls do not duplicate rows.
        nameItems.clear();
        ArrayList<PbCodeInfo> selfCodes = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        if (selfCodes != null) {
            for (PbCodeInfo codeInfo : selfCodes) {
                // Codes missing from the name table (null) are skipped, as are items that
                // isStockXH rejects for their market and group flag. The rest keep watch-list
                // order.
                PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
                if (item != null && PbDataTools.isStockXH(item.MarketID, item.GroupFlag)) {
                    nameItems.add(item);
                }
            }
        }
        // The same nameItems instance is passed on every call.
        adapter.setDatas(nameItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click is ignored when no listener is set or the position lies outside nameItems, for
        // example if the list changed after the row was drawn.
        if (itemClickListener != null && position >= 0 && position < nameItems.size()) {
            // The adapter's row id is narrowed to int before it reaches the listener.
            itemClickListener.onItemClickListener(nameItems.get(position), (int) id);
        }
    }
}
