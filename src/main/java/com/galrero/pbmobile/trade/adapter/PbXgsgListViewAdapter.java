/*
 * Shows each subscribable share with a check mark read from the record's own "SGCHECK" field, so
 * the check state lives in the JSON data, not in the adapter. The quantity shown is field 563,
 * capped by the Shanghai limit for SHSE-A records and by the Shenzhen limit for all others. Until
 * setEd is called both limits are 0, so a positive quantity shows as 0.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * New shares open for subscription: check, name, code, price, quantity (capped by the market's
 * subscription limit). A tap checks or unchecks the share ("SGCHECK") and sends 100020 with the
 * number now checked.
 */
public class PbXgsgListViewAdapter extends BaseTradeAdapter {
    private final Handler handler;
    private int szLimit;
    private int shLimit;

    public PbXgsgListViewAdapter(Context context, JSONArray data, Handler handler) {
        super(context, data);
        this.handler = handler;
    }

    /**
     * The Shenzhen and Shanghai subscription limits.
     */
    public void setEd(int szLimit, int shLimit) {
        this.szLimit = szLimit;
        this.shLimit = shLimit;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject record = getItem(position);
        View row = rowOf(mContext, convertView, 5);
        // Example: a 563 of "10000" with a Shanghai limit of 5000 shows 5000; the cast drops any
        // fraction.
        int quantity = (int) PbSTD.StringToValue(record.getAsString("563"));
        int limit = "SHSE-A".equals(record.getAsString("54")) ? shLimit : szLimit;
        quantity = Math.min(quantity, limit);
        boolean checked = "1".equals(record.getAsString("SGCHECK"));
        bindRow(row, checked ? "☑" : "☐", nameOf(record), record.getAsString("512"), record.getAsString("562"), String.valueOf(quantity));
        row.setOnClickListener(v -> {
            // Toggles the flag on the record itself; a missing flag counts as unchecked and
            // becomes "1".
            record.put("SGCHECK", "1".equals(record.getAsString("SGCHECK")) ? "0" : "1");
            notifyDataSetChanged();
            // The count is recomputed over all rows after the toggle, so the message carries the
            // new total.
            sendMsg(handler, 100020, countChecked());
        });
        return row;
    }

    private int countChecked() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if ("1".equals(getItem(i).getAsString("SGCHECK"))) {
                count++;
            }
        }
        return count;
    }
}
