package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Open orders of the option order page, with how many are buys and how many sells, for the
 * cancel-all, cancel-buys and cancel-sells buttons.
 */
public class PbQqKCListViewAdapter extends PbQhKCListViewAdapter {

    public PbQqKCListViewAdapter(Context context, JSONArray data, Handler handler) {
        super(context, data, handler);
    }

    public int getBuyDrawbackNum() {
        return countSide(true);
    }

    public int getSellDrawbackNum() {
        return countSide(false);
    }

    private int countSide(boolean buy) {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            JSONObject record = getItem(i);
            if ("0".equals(record.getAsString("112")) == buy) {
                count++;
            }
        }
        return count;
    }
}
