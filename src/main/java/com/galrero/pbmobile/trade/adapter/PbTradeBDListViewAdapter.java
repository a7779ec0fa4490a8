/*
 * Feeds a plain list of JSON records to three-column rows. The holdings flag, fixed at
 * construction, decides which two record fields follow the name. Each row's name comes from
 * getTargetName. It maps the record's trade market and code to a quote market and code and looks
 * the stock up in the quote name table, falling back to the record itself.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbTradeData;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * Underlying-stock lock/unlock page lists: the holdings that can be locked (name, lockable,
 * unlockable) or today's lock orders (name, quantity, status).
 */
public class PbTradeBDListViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<JSONObject> records;
    /**
     * Fixed for the adapter's life: true binds fields 267 and 268 after the name, false binds 130
     * and 157.
     */
    private final boolean holdings;

    public PbTradeBDListViewAdapter(Context context, ArrayList<JSONObject> records, boolean holdings) {
        this.context = context;
        this.records = records;
        this.holdings = holdings;
    }

    /**
     * The stock's name from the quote name table, else the record's own name or code.
     */
    public static String getTargetName(JSONObject record) {
        // The conversion below fills this with the quote-side code; the quote market comes back as
        // its return value, narrowed to short for the name-table lookup.
        StringBuffer hqCode = new StringBuffer();
        short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(record.getAsString("54"), record.getAsString("63"), hqCode, null);
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(hqMarket, hqCode.toString());
        // A table entry whose name is null or empty counts as missing, so the record's own name or
        // code is used instead.
        if (item != null && !TextUtils.isEmpty(item.ContractName)) {
            return item.ContractName;
        }
        return BaseTradeAdapter.nameOf(record);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty one; getItem and getView still index the list directly.
        return records == null ? 0 : records.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 3);
        JSONObject record = records.get(position);
        if (holdings) {
            BaseTradeAdapter.bindRow(row, getTargetName(record), record.getAsString("267"), record.getAsString("268"));
        } else {
            BaseTradeAdapter.bindRow(row, getTargetName(record), record.getAsString("130"), record.getAsString("157"));
        }
        return row;
    }
}
