/*
 * Filters a caller-owned contract list against typed text and publishes up to 50 matches into a
 * results list the page also holds. Android's Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread. So the search only reads contracts, through a copy, and only
 * publishResults changes results. It then refreshes the list and sends 100003 with the match count
 * to the handler. A picked row is turned back into its contract code for the text box.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.uimanager.data.PbStockSearchDataItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Drop-down of contracts for a code box: the tradable contracts whose code, exchange code, name
 * or initials start with the typed text. The results list is the page's own, so the page sees
 * the matches; after each search the handler gets 100003.
 */
public class PbFastSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Caps matches so a short key that hits many contracts stops scanning at the 50th match.
     */
    private static final int MAX_RESULTS = 50;

    private final Context context;
    /**
     * Shared with the page: what publishResults clears and refills is what the page sees, so it is
     * changed only there, on the UI thread.
     */
    private final ArrayList<PbStockSearchDataItem> results;
    private final ArrayList<PbStockSearchDataItem> contracts;
    private final Handler handler;
    /**
     * Built lazily on the first getFilter call and reused after that.
     */
    private Filter filter;

    public PbFastSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> results,
                               ArrayList<PbStockSearchDataItem> contracts, Handler handler) {
        this.context = context;
        this.results = results;
        this.contracts = contracts;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public PbStockSearchDataItem getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = BaseTradeAdapter.rowOf(context, convertView, 2);
        PbStockSearchDataItem item = results.get(position);
        BaseTradeAdapter.bindRow(row, item.code, item.name);
        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<PbStockSearchDataItem> matches = new ArrayList<PbStockSearchDataItem>();
                    // Trimmed and upper-cased with Locale.ROOT, as every field is in startsWith,
                    // so " cu" becomes "CU" and matches a code "cu1".
                    String key = constraint == null ? "" : constraint.toString().trim().toUpperCase(Locale.ROOT);
                    // An empty or blank key gives no matches rather than every contract.
                    if (!key.isEmpty() && contracts != null) {
                        // Iterates over a copy because this runs on a worker thread while the page
                        // may change contracts.
                        for (PbStockSearchDataItem item : new ArrayList<PbStockSearchDataItem>(contracts)) {
                            // A prefix match on any one of code, exchange code, name or initials
                            // is enough; a null field never matches.
                            if (startsWith(item.code, key) || startsWith(item.extcode, key)
                                    || startsWith(item.name, key) || startsWith(item.jianpin, key)) {
                                matches.add(item);
                                if (matches.size() >= MAX_RESULTS) {
                                    break;
                                }
                            }
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Cleared even when values is null, so an empty search empties the drop-down.
                    results.clear();
                    if (filterResults.values != null) {
                        results.addAll((ArrayList<PbStockSearchDataItem>) filterResults.values);
                    }
                    notifyDataSetChanged();
                    // Sent after notifyDataSetChanged, so the count the page receives matches the
                    // rows shown.
                    BaseTradeAdapter.sendMsg(handler, 100003, results.size());
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // Puts the code, not the name, into the text box when a row is picked.
                    return ((PbStockSearchDataItem) resultValue).code;
                }
            };
        }
        return filter;
    }

    private static boolean startsWith(String value, String key) {
        // Null-tolerant prefix test; the field is upper-cased with the same locale as the key.
        return value != null && value.toUpperCase(Locale.ROOT).startsWith(key);
    }
}
