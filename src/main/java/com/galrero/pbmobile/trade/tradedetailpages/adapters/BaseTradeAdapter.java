package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * List adapter over a JSONArray of trade records.
 */
public abstract class BaseTradeAdapter extends BaseAdapter {
    protected Context mContext;
    protected JSONArray mData;

    protected BaseTradeAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data == null ? new JSONArray() : data;
    }

    public void setResultData(JSONArray data) {
        mData = data == null ? new JSONArray() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return (JSONObject) mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
