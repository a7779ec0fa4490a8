/*
 * Lists shareholder accounts in two-column rows: a market label, then the account number from
 * mGdzh. The list is held as given, and a null list shows as empty.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbGdzhData;

import java.util.ArrayList;

/**
 * Shareholder accounts of a securities account, with their market.
 */
public class PbZqGdzhAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PbGdzhData> accounts;

    public PbZqGdzhAdapter(Context context, ArrayList<PbGdzhData> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public PbGdzhData getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 2);
        PbGdzhData account = accounts.get(position);
        // String.valueOf turns a null market into "null", so the comparisons below never throw.
        String market = String.valueOf(account.mTradeMarket);
        // Only the two A-share market codes get short labels. Any other code is shown as it is;
        // for example, "SZSE-B" stays "SZSE-B".
        if ("SHSE-A".equals(market)) {
            market = "沪A";
        } else if ("SZSE-A".equals(market)) {
            market = "深A";
        }
        BaseTradeAdapter.bindRow(row, market, account.mGdzh);
        return row;
    }
}
